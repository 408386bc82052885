/*
 * Implements a list-item view for one comment message. The constructor inflates comment_msg_layout
 * into itself, and ButterKnife.bind fills the six @BindView fields. After that, bind copies one
 * CommentMsg onto them: it loads the avatar with a circle transform and the group icon with
 * rounded corners through Glide, and sets the name, interaction, content and relative time text.
 * It also hides empty content and picks the background by unread state. Any read of an unfilled
 * field throws, naming that field, and the setters reject null.
 */
package com.belvotia.community.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belvotia.base.util.DateUtils;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.community.R;
import com.belvotia.community.model.CommentMsg;
import com.belvotia.community.utils.LightBorderCircleTransform;

public final class CommentMsgView extends RelativeLayout {
    /**
     * Filled by CommentMsgView_ViewBinding using these ids; the fields are non-private because
     * that class assigns them directly.
     */
    @BindView(R.id.iv_avatar)
    public ImageView avatarView;
    @BindView(R.id.iv_group_icon)
    public ImageView groupIconView;
    @BindView(R.id.tv_user_name)
    public TextView userNameView;
    @BindView(R.id.tv_interaction)
    public TextView interactionView;
    @BindView(R.id.tv_content)
    public TextView contentView;
    @BindView(R.id.tv_time)
    public TextView timeView;

    /**
     * Getters throw, naming the field, when the view has not been bound.
     */
    public final ImageView getAvatarView() {
        ImageView avatarView = this.avatarView;
        if (avatarView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("avatarView");
        }

        return avatarView;
    }

    /**
     * The setters reject null, and the check names the parameter "<set-?>".
     */
    public final void setAvatarView(ImageView imageView) {
        Intrinsics.checkParameterIsNotNull(imageView, "<set-?>");
        this.avatarView = imageView;
    }

    public final ImageView getGroupIconView() {
        ImageView groupIconView = this.groupIconView;
        if (groupIconView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupIconView");
        }

        return groupIconView;
    }

    public final void setGroupIconView(ImageView imageView) {
        Intrinsics.checkParameterIsNotNull(imageView, "<set-?>");
        this.groupIconView = imageView;
    }

    public final TextView getUserNameView() {
        TextView userNameView = this.userNameView;
        if (userNameView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userNameView");
        }

        return userNameView;
    }

    public final void setUserNameView(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.userNameView = textView;
    }

    public final TextView getInteractionView() {
        TextView interactionView = this.interactionView;
        if (interactionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("interactionView");
        }

        return interactionView;
    }

    public final void setInteractionView(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.interactionView = textView;
    }

    public final TextView getContentView() {
        TextView contentView = this.contentView;
        if (contentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
        }

        return contentView;
    }

    public final void setContentView(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.contentView = textView;
    }

    public final TextView getTimeView() {
        TextView timeView = this.timeView;
        if (timeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeView");
        }

        return timeView;
    }

    public final void setTimeView(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.timeView = textView;
    }

    public final void bind(CommentMsg item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Glide.with(View) ties both requests to the lifecycle of the fragment or activity that
        // holds this view.
        View view = this;
        // Loads the user's avatar URL, circle-cropped by LightBorderCircleTransform.
        RequestBuilder<Drawable> avatarRequest = Glide.with(view).load(item.getUser().getAvatar())
                .apply(RequestOptions.bitmapTransform(new LightBorderCircleTransform()));
        ImageView avatarView = this.avatarView;
        if (avatarView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("avatarView");
        }
        // into() cancels any earlier request on the same ImageView, so a reused item does not end
        // up showing the previous item's avatar.
        avatarRequest.into(avatarView);
        RequestBuilder<Drawable> groupIconRequest = Glide.with(view).load(item.getGroup().getIcon());
        // The radius comes from ScreenUtils.dpToPx(3.0F), and RoundedCorners takes it as a pixel
        // radius.
        int cornerRadius = ScreenUtils.dpToPx(3.0F);
        RequestBuilder<Drawable> roundedGroupIconRequest = groupIconRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)));
        ImageView groupIconView = this.groupIconView;
        if (groupIconView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupIconView");
        }
        roundedGroupIconRequest.into(groupIconView);
        TextView userNameView = this.userNameView;
        if (userNameView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userNameView");
        }
        userNameView.setText(item.getUser().getNickname());
        TextView interactionView = this.interactionView;
        if (interactionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("interactionView");
        }
        interactionView.setText(item.getInteraction());
        TextView contentView = this.contentView;
        if (contentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
        }
        contentView.setText(item.getContent());
        TextView contentVisibilityView = this.contentView;
        if (contentVisibilityView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
        }
        // TextUtils.isEmpty is true for both null and "", so a message without text gets GONE and
        // takes no layout space; for example, "" gives GONE and "hi" gives VISIBLE.
        contentVisibilityView.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        TextView timeView = this.timeView;
        if (timeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeView");
        }
        // The time text is whatever DateUtils.formatRelativeTime returns for item.getTime().
        timeView.setText(DateUtils.formatRelativeTime(item.getTime()));
        // Both branches set the background, so a reused view never keeps the previous item's
        // unread color. The early return stops the selector from replacing the color.
        if (item.getUnread()) {
            setBackgroundColor(Color.parseColor("#1AEB3F25"));
            return;
        }
        setBackgroundResource(R.drawable.list_item_selector);
    }

    public CommentMsgView(Context context) {
        // Mask 6 makes attrs null and defStyleAttr 0.
        this(context, null, 0, 6, null);
    }

    public CommentMsgView(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and defaults only defStyleAttr.
        this(context, attrs, 0, 4, null);
    }

    public CommentMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The layout must be inflated into this before ButterKnife.bind, because the required
        // lookups throw if the ids are not yet children.
        LayoutInflater.from(context).inflate(R.layout.comment_msg_layout, this);
        ButterKnife.bind(this);
    }

    // Bits 2 and 4 of mask select the default value for attrs and defStyleAttr.
    public CommentMsgView(Context context, AttributeSet attrs, int defStyleAttr, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
