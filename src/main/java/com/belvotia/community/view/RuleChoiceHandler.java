/*
 * Sets the confirm label of the first complaint list from the checked index. The group-rules
 * header at index 0 gets the continue label because confirming it opens a second list. Every other
 * entry gets the commit label because confirming it reports at once.
 */
package com.belvotia.community.view;

import com.belvotia.base.view.CheckListDialog;
import com.belvotia.community.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RuleChoiceHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    final boolean hasGroupRules;
    final CheckListDialog checkList;

    RuleChoiceHandler(boolean hasGroupRules, CheckListDialog checkListDialog) {
        super(1);
        this.hasGroupRules = hasGroupRules;
        this.checkList = checkListDialog;
    }

    @Override
    public final Unit invoke(Integer i) {
        if (!hasGroupRules || i != 0) {
            this.checkList.setConfirmText(R.string.commit);
        } else {
            this.checkList.setConfirmText(R.string.continue_it);
        }
        return Unit.INSTANCE;
    }
}
