/*
 * Dialog-like reply editor pinned to the bottom of the screen, for answering a post or a single
 * comment. onCreate reads the post and comment from JSON intent extras and can show the quoted
 * comment. It also sets a hint naming whom the reply goes to. As a TextWatcher, the activity keeps
 * the send button enabled only while the input holds text. sendComment works out the thread's
 * parent id and posts the reply through CommunityApi. On success it broadcasts
 * CommentChangedEvent, returns RESULT_OK and closes.
 */
package com.belvotia.community.activity;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belvotia.base.BaseActivity;
import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.CommentBean;
import com.belvotia.community.model.CommentChangedEvent;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.User;

import org.greenrobot.eventbus.EventBus;

public final class CommentEditorActivity extends BaseActivity implements TextWatcher {
    /**
     * Both fields are deserialized from the "post" and "comment" extras in onCreate, and at least
     * one must be non-null or the activity finishes at once. comment is the comment being answered
     * and stays null when the reply goes to the post itself.
     */
    private PostBean post;
    private CommentBean comment;
    /**
     * CommentEditorActivity_ViewBinding fills these fields after setContentView. Each read below
     * checks for null and throws UninitializedPropertyAccessException if binding has not run.
     */
    @BindView(R.id.input)
    public EditText mInputView;
    @BindView(R.id.btn_send)
    public Button mSendBtn;
    @BindView(R.id.comment_container)
    public ViewGroup mCommentContainer;
    @BindView(R.id.tv_comment_user)
    public TextView mCommentUserNickView;
    @BindView(R.id.tv_comment_content)
    public TextView mCommentContentView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.comment_editor_layout);
        // Full width and wrapped height at the bottom of the screen.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.post = GsonUtils.Companion.fromJson(this.getIntent().getStringExtra("post"), PostBean.class);
        this.comment = GsonUtils.Companion.fromJson(this.getIntent().getStringExtra("comment"), CommentBean.class);
        // With neither a post nor a comment there is nothing to reply to, so the editor closes
        // without attaching any listener.
        if (this.post == null && this.comment == null) {
            this.finish();
        } else {
            EditText inputView = this.mInputView;
            if (inputView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mInputView");
            }

            // Each edit now reaches onTextChanged, which toggles the send button.
            inputView.addTextChangedListener(this);
            CommentBean quoted = this.comment;
            if (quoted != null) {
                // The quote box is made visible only when the caller passes show_quote as true;
                // otherwise its visibility is left as the layout sets it.
                if (this.getIntent().getBooleanExtra("show_quote", false)) {
                    ViewGroup commentContainer = this.mCommentContainer;
                    if (commentContainer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mCommentContainer");
                    }

                    commentContainer.setVisibility(View.VISIBLE);
                    TextView textView = this.mCommentUserNickView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mCommentUserNickView");
                    }

                    textView.setText(
                        quoted.getUser().getNickname()
                    );
                    textView = this.mCommentContentView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mCommentContentView");
                    }

                    textView.setText(
                        quoted.getContent()
                    );
                }
            }

            inputView = this.mInputView;
            if (inputView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mInputView");
            }

            // The hint names the reply target: the comment author's nickname when a comment with
            // one is given, otherwise the post author's. If neither is available, nickname is
            // still null when it is passed to reply_to.
            Object[] hintArgs = new Object[1];
            CommentBean replyTo = this.comment;
            User replyUser = replyTo != null ? replyTo.getUser() : null;
            String nickname = replyUser != null ? replyUser.getNickname() : null;
            if (nickname == null) {
                // fall back to the author of the post
                User postUser = this.post != null ? this.post.getUser() : null;
                nickname = postUser != null ? postUser.getNickname() : null;
            }
            hintArgs[0] = nickname;
            inputView.setHint(
                this.getString(R.string.reply_to, hintArgs)
            );
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        EditText inputView = this.mInputView;
        if (inputView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mInputView");
        }

        // Focus returns to the input each time the screen comes back to the foreground.
        inputView.requestFocus();
    }

    @OnClick(R.id.btn_close)
    public final void close() {
        this.finish();
    }

    @OnClick(R.id.btn_send)
    public final void sendComment() {
        // Replies are kept two levels deep, so parent is the id of the thread's top-level comment.
        // Replying to top-level comment 42 (parentId "0") gives parent 42. Replying to comment 57
        // whose parentId is 42 also gives parent 42. Replying to the post gives "0".
        CommentBean target = this.comment;
        String parent;
        String id;
        if (target != null) {
            if (Intrinsics.areEqual(target.getParentId(), "0")) {
                id = target.getId();
                parent = id;
            } else {
                id = target.getParentId();
                // A missing parentId falls back to "0", the top-level marker.
                parent = id != null ? id : "0";
            }
        } else {
            parent = "0";
        }

        CommunityApi api = RetrofitClient.createService(CommunityApi.class);
        PostBean currentPost = this.post;
        String postId = currentPost != null ? currentPost.getId() : null;
        EditText inputView = this.mInputView;
        if (inputView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mInputView");
        }

        String content = inputView.getText().toString();
        // parent only names the thread, while to_uid and to_comment_id name the exact comment and
        // author being answered. Both are null when replying to the post.
        target = this.comment;
        User toUser = target != null ? target.getUser() : null;
        String toUid = toUser != null ? toUser.getUid() : null;
        target = this.comment;
        api.addComment(postId, content, parent, toUid, target != null ? target.getId() : null)
            .enqueue(new BaseHttpCallback2<Object>() {
                @Override
                public final void onSuccess(Object data) {
                    // The change is broadcast on the bus before finishing so other subscribers can
                    // react, and RESULT_OK reports success to a caller that started this for a
                    // result. Only this success path closes the editor after sending.
                    EventBus.getDefault().post(new CommentChangedEvent());
                    CommentEditorActivity.this.setResult(RESULT_OK);
                    CommentEditorActivity.this.finish();
                }
            });
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Button sendBtn = this.mSendBtn;
        if (sendBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSendBtn");
        }

        // empty is true for null or zero-length text, which disables send; any single character
        // enables it.
        boolean empty;
        label17:
        {
            if (s != null) {
                int length = s.length();

                if (length != 0) {
                    empty = false;
                    break label17;
                }
            }

            empty = true;
        }

        sendBtn.setEnabled(!empty);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
