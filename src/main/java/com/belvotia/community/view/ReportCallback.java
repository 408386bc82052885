/*
 * Shows a success toast once the server accepts a complaint sent by reportPost; failures are
 * handled by the base callback.
 */
package com.belvotia.community.view;

import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;

public final class ReportCallback extends BaseHttpCallback2<Object> {
    ReportCallback() {
    }

    @Override
    public void onSuccess(Object body) {
        ToastUtils.showToast(R.string.complain_post_success);
    }
}
