/*
 * Runs when the quit option is tapped. It shows a confirmation dialog whose red quit button runs
 * QuitGroupRequestAction, so leaving a group takes a second tap.
 */
package com.belvotia.community.view;

import com.belvotia.base.util.TwoButtonDialog;
import com.belvotia.community.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class QuitGroupConfirmAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Read by QuitGroupRequestAction to reach the post and its group.
     */
    final PostOptionsDialog owner;

    QuitGroupConfirmAction(PostOptionsDialog postOptionsDialog) {
        super(0);
        this.owner = postOptionsDialog;
    }

    @Override
    public final Unit invoke() {
        TwoButtonDialog.setRedYesButton(new TwoButtonDialog(this.owner.context).setMessage(R.string.confirm_quit_group_msg), R.string.quit, new QuitGroupRequestAction(this)).show();
        return Unit.INSTANCE;
    }
}
