/*
 * Copies six child views of a CommentMsgView into its fields by id, checking the type of each.
 * unbind nulls them all and can run only once.
 */
package com.belvotia.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class CommentMsgView_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private CommentMsgView target;

    public CommentMsgView_ViewBinding(CommentMsgView target, View source) {
        this.target = target;
        // Each lookup throws IllegalStateException naming the field when the id is missing or the
        // view is not the given class.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'avatarView'", ImageView.class);
        target.groupIconView = Utils.findRequiredViewAsType(source, R.id.iv_group_icon, "field 'groupIconView'", ImageView.class);
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'userNameView'", TextView.class);
        target.interactionView = Utils.findRequiredViewAsType(source, R.id.tv_interaction, "field 'interactionView'", TextView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentMsgView target = this.target;
        if (target == null) {
            // A second unbind throws rather than clearing fields that are already null.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.avatarView = null;
            target.groupIconView = null;
            target.userNameView = null;
            target.interactionView = null;
            target.contentView = null;
            target.timeView = null;
        }
    }
}
