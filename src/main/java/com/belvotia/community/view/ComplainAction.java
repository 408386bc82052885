/*
 * Runs when the complain option is tapped. For a logged-in user it asks the server for the report
 * reasons of the post's group, and the rule dialog opens later through
 * PostOptionsDialog.showRuleDialog once they arrive. A user who is not logged in gets a toast, and
 * no request is sent.
 */
package com.belvotia.community.view;

import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.Rule;
import com.belvotia.community.model.RuleContent;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ComplainAction extends Lambda<Object> implements Function0<Object> {
    /**
     * Dialog whose post supplies the group id and which is passed on to showRuleDialog.
     */
    final PostOptionsDialog owner;

    ComplainAction(PostOptionsDialog postOptionsDialog) {
        super(0);
        this.owner = postOptionsDialog;
    }

    @Override
    public final Object invoke() {
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login);
        } else {
            // The request is asynchronous, so invoke returns before the reasons arrive. Failures
            // go to the base callback because only onSuccess is overridden.
            RetrofitClient.createService(CommunityApi.class).getReportReasons(this.owner.post.getGroup().getId()).enqueue(new BaseHttpCallback2() {
                @Override
                public final void onSuccess(Object obj) {
                    RuleContent ruleContent = (RuleContent) obj;
                    if (ruleContent != null) {
                        List<Rule> basicRuleList2 = ruleContent.getBasicRuleList();
                        // A null body, or a null or empty basic rule list, opens nothing. This
                        // guard matters because showRuleDialog iterates the basic list with no
                        // null check of its own.
                        boolean z = basicRuleList2 == null || basicRuleList2.isEmpty();
                        if (!z) {
                            PostOptionsDialog.showRuleDialog(owner, ruleContent);
                        }
                    }
                }
            });
        }
        return Unit.INSTANCE;
    }
}
