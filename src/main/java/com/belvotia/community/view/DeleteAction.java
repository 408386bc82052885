/*
 * Runs when the delete option is tapped. It shows a confirmation dialog whose red delete button
 * runs DeleteConfirmAction, so no request is sent until the user confirms.
 */
package com.belvotia.community.view;

import com.belvotia.base.util.TwoButtonDialog;
import com.belvotia.community.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeleteAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Read by DeleteConfirmAction to reach the post and the context.
     */
    final PostOptionsDialog owner;

    DeleteAction(PostOptionsDialog postOptionsDialog) {
        super(0);
        this.owner = postOptionsDialog;
    }

    @Override
    public Unit invoke() {
        TwoButtonDialog.setRedYesButton(new TwoButtonDialog(this.owner.context).setMessage(R.string.confirm_delete), R.string.delete, new DeleteConfirmAction(this)).show();
        return Unit.INSTANCE;
    }
}
