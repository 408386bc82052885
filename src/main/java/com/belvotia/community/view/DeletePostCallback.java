/*
 * Once the server confirms a deletion, posts a DeletePost event carrying the post so that
 * subscribers can react to it. Failures are left to the base callback, since only onSuccess is
 * overridden.
 */
package com.belvotia.community.view;

import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.community.model.DeletePost;

import org.greenrobot.eventbus.EventBus;

public final class DeletePostCallback extends BaseHttpCallback2 {
    final PostOptionsDialog dialog;

    DeletePostCallback(PostOptionsDialog postOptionsDialog) {
        this.dialog = postOptionsDialog;
    }

    @Override
    public void onSuccess(Object obj) {
        EventBus.getDefault().post(new DeletePost(dialog.post));
    }
}
