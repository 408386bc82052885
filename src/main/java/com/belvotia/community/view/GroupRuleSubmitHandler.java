/*
 * Reports the post against the group rule the user confirmed in the second check list, which
 * ComplainChoiceHandler opens. The confirmed index is used directly on the group rule list because
 * that list has no header entry. A null group list throws a NullPointerException through
 * Intrinsics.throwNpe.
 */
package com.belvotia.community.view;

import com.belvotia.community.model.Rule;
import com.belvotia.community.model.RuleContent;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class GroupRuleSubmitHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    final PostOptionsDialog dialog;
    final RuleContent content;

    GroupRuleSubmitHandler(PostOptionsDialog postOptionsDialog, RuleContent ruleContent) {
        super(1);
        this.dialog = postOptionsDialog;
        this.content = ruleContent;
    }

    @Override
    public final Unit invoke(Integer i) {
        PostOptionsDialog postOptionsDialog = dialog;
        List<Rule> groupRuleList = content.getGroupRuleList();
        if (groupRuleList != null) {
            PostOptionsDialog.reportPost(postOptionsDialog, groupRuleList.get(i).getId());
            return Unit.INSTANCE;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
