/*
 * Binds the child views of a CommentBubbleView into its fields by id and wires three debounced
 * click handlers: the avatar calls onShowUserDetailPage, the quote container calls
 * showSubCommentList and the reply text calls onReplyTextClicked. The constructor does every
 * lookup at once and fails on the first required view that is missing or of the wrong type. unbind
 * reverses this by nulling every field and removing the listeners, and it may run only once.
 */
package com.belvotia.community.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class CommentBubbleView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and used to detect a second unbind.
     */
    private CommentBubbleView target;
    /**
     * The click views are kept apart from the target fields so unbind can still reach them to
     * remove listeners after those fields are nulled.
     */
    private View avatarClickView;
    private View quoteClickView;
    private View replyClickView;

    public CommentBubbleView_ViewBinding(CommentBubbleView target, View source) {
        this.target = target;
        // findRequiredView throws IllegalStateException when the id is absent, and the description
        // string names the field and method in that message.
        View view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'avatarView' and method 'onShowUserDetailPage'");
        // castView checks that the found view is an ImageView and reports the field on a mismatch.
        target.avatarView = Utils.castView(view, R.id.iv_avatar, "field 'avatarView'", ImageView.class);
        this.avatarClickView = view;
        // The debounced listener drops taps that arrive before the previous one is handled, so a
        // double tap calls the handler once.
        this.avatarClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onShowUserDetailPage();
            }
        });
        // One lookup serves both the quoteView field and the click view; the field is a plain
        // View, so no cast is needed.
        this.quoteClickView = target.quoteView = Utils.findRequiredView(source, R.id.quote_container,
                "field 'quoteView' and method 'showSubCommentList'");
        this.quoteClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.showSubCommentList();
            }
        });
        target.userNamesContainer = Utils.findRequiredViewAsType(source, R.id.user_name_container, "field 'userNamesContainer'", ViewGroup.class);
        target.nickNameView = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'nickNameView'", TextView.class);
        target.replyUserNameView = Utils.findRequiredViewAsType(source, R.id.tv_reply_user_name, "field 'replyUserNameView'", TextView.class);
        target.quoteUserNameView = Utils.findRequiredViewAsType(source, R.id.quote_user_name, "field 'quoteUserNameView'", TextView.class);
        target.quoteTextView = Utils.findRequiredViewAsType(source, R.id.tv_quote_content, "field 'quoteTextView'", TextView.class);
        target.bubbleView = Utils.findRequiredView(source, R.id.bubble_view, "field 'bubbleView'");
        target.timeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeView'", TextView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentView'", TextView.class);
        target.likeTextView = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'likeTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_reply, "field 'repleyView' and method 'onReplyTextClicked'");
        target.repleyView = Utils.castView(view, R.id.tv_reply, "field 'repleyView'", TextView.class);
        this.replyClickView = view;
        this.replyClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onReplyTextClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentBubbleView target = this.target;
        if (target == null) {
            // A second unbind throws instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.avatarView = null;
            target.quoteView = null;
            target.userNamesContainer = null;
            target.nickNameView = null;
            target.replyUserNameView = null;
            target.quoteUserNameView = null;
            target.quoteTextView = null;
            target.bubbleView = null;
            target.timeView = null;
            target.contentView = null;
            target.likeTextView = null;
            target.repleyView = null;
            // Listeners are removed so these views no longer call into the released target.
            this.avatarClickView.setOnClickListener((View.OnClickListener) null);
            this.avatarClickView = null;
            this.quoteClickView.setOnClickListener((View.OnClickListener) null);
            this.quoteClickView = null;
            this.replyClickView.setOnClickListener((View.OnClickListener) null);
            this.replyClickView = null;
        }
    }
}
