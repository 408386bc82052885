/*
 * Runs when deletion is confirmed. With a network available it asks the server to delete the
 * dialog's post, and DeletePostCallback announces the result; without a network it only shows a
 * toast.
 */
package com.belvotia.community.view;

import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeleteConfirmAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * The delete action that created this one; its owner supplies the post to delete.
     */
    final DeleteAction action;

    DeleteConfirmAction(DeleteAction deleteAction) {
        super(0);
        this.action = deleteAction;
    }

    @Override
    public Unit invoke() {
        PostOptionsDialog dialog = this.action.owner;
        // The offline case ends here with a toast, and no request is sent.
        if (!ErrorHandler.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_available_network);
        } else {
            RetrofitClient.createService(CommunityApi.class).deletePost(dialog.post.getId()).enqueue(new DeletePostCallback(dialog));
        }
        return Unit.INSTANCE;
    }
}
