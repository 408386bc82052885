/*
 * Connects CommentEditorActivity's annotated fields and click handlers to the views of its
 * inflated layout, and undoes that in unbind. The constructor finds each required view in source,
 * assigns five fields and wires two debounced click listeners to sendComment and close. unbind
 * clears all of this and may run only once per binding.
 */
package com.belvotia.community.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class CommentEditorActivity_ViewBinding implements Unbinder {
    private CommentEditorActivity target;
    private View sendView;
    private View closeView;

    public CommentEditorActivity_ViewBinding(final CommentEditorActivity target, View source) {
        super();
        this.target = target;
        // A required lookup fails with the quoted description when the id is missing from the
        // layout, so the layout ids and these field names must stay in step.
        target.mInputView = Utils.findRequiredViewAsType(source, R.id.input, "field 'mInputView'", EditText.class);
        // btn_send is both the mSendBtn field and the sendComment trigger, so it is looked up
        // once, then cast for the field and kept for the listener.
        View sendButton = Utils.findRequiredView(source, R.id.btn_send, "field 'mSendBtn' and method 'sendComment'");
        target.mSendBtn = Utils.castView(sendButton, R.id.btn_send, "field 'mSendBtn'", Button.class);
        this.sendView = sendButton;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not call
        // sendComment twice.
        this.sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sendComment();
            }
        });
        target.mCommentContainer = Utils.findRequiredViewAsType(source, R.id.comment_container, "field 'mCommentContainer'", ViewGroup.class);
        target.mCommentUserNickView = Utils.findRequiredViewAsType(source, R.id.tv_comment_user, "field 'mCommentUserNickView'", TextView.class);
        target.mCommentContentView = Utils.findRequiredViewAsType(source, R.id.tv_comment_content, "field 'mCommentContentView'", TextView.class);
        this.closeView = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        this.closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        CommentEditorActivity boundTarget = this.target;
        // A null target means unbind already ran, so a second call throws IllegalStateException.
        if (boundTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = (CommentEditorActivity) null;
            boundTarget.mInputView = (EditText) null;
            boundTarget.mSendBtn = (Button) null;
            boundTarget.mCommentContainer = (ViewGroup) null;
            boundTarget.mCommentUserNickView = (TextView) null;
            boundTarget.mCommentContentView = (TextView) null;
            // Clearing the listeners lets the views stop holding the activity through the
            // anonymous classes that capture target.
            this.sendView.setOnClickListener((View.OnClickListener) null);
            this.sendView = (View) null;
            this.closeView.setOnClickListener((View.OnClickListener) null);
            this.closeView = (View) null;
        }
    }
}
