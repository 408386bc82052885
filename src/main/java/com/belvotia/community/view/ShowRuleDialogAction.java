/*
 * Reopens the first complaint list with the same rule content, and fetches nothing again.
 * ComplainChoiceHandler sets it as the cancel action of the group rule list, so the earlier rule
 * content is reused as it stands.
 */
package com.belvotia.community.view;

import com.belvotia.community.model.RuleContent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShowRuleDialogAction extends Lambda<Unit> implements Function0<Unit> {
    final PostOptionsDialog dialog;
    final RuleContent content;

    ShowRuleDialogAction(PostOptionsDialog postOptionsDialog, RuleContent ruleContent) {
        super(0);
        this.dialog = postOptionsDialog;
        this.content = ruleContent;
    }

    @Override
    public final Unit invoke() {
        PostOptionsDialog.showRuleDialog(dialog, content);
        return Unit.INSTANCE;
    }
}
