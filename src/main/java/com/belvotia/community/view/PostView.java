/*
 * Shows one post as a card and turns taps on its parts into navigation. The constructor inflates
 * post_card_layout into this layout, lets Butter Knife fill previewView and videoView and attach
 * the click handlers, then looks up the other children by ID. The handlers read the public post
 * field and displayType at tap time. Avatar, team, time or author taps open a group or user page,
 * the comment count opens the post detail, the preview opens the first image full screen, and the
 * more and share buttons open dialogs.
 */
package com.belvotia.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvotia.base.util.CharLengthFilter;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.community.R;
import com.belvotia.community.activity.ImageShowActivity;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.fragment.GroupDetailFragment;
import com.belvotia.community.fragment.PostDetailFragment;
import com.belvotia.community.fragment.UserDetailFragment;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.model.ImageItem;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.User;

import java.util.List;

public final class PostView extends LinearLayout {
    /**
     * Handed to PostOptionsDialog when the options dialog is built; read only in showOptions.
     */
    private boolean showOptionQuitJoinGroup;
    /**
     * Chooses where toGroupDetailPage goes: 0 opens the group page, 1 the author's user page, and
     * any other value makes that tap do nothing.
     */
    public int displayType;
    public static final Companion companion = new Companion((byte)0);
    @BindView(R.id.video_view)
    public VideoPlayerView videoView;
    @BindView(R.id.img_preview)
    public ImageView previewView;
    public TextView timeView;
    /**
     * Not set by the constructor; until a caller assigns it, handlers send null IDs or skip, and
     * showOptions and onShareBtnClicked pass null straight to their dialogs.
     */
    public PostBean post;
    public ImageView avatarView;
    public TextView teamView;
    public TextView authorView;
    public TextView likeView;
    public PostQuoteView quoteView;
    public TextView contentView;
    public TextView commentCountView;
    public PostView(Context context) {
        this(context, null, 0);
    }

    public PostView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Passing this as root attaches the inflated children to this layout, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.post_card_layout, this);
        // Must run after inflate and before videoView is used below, since the binding is what
        // assigns videoView and previewView.
        ButterKnife.bind(this);
        View view = this.findViewById(R.id.avatar);
        ImageView imageView = (ImageView)view;
        this.avatarView = imageView;
        view = this.findViewById(R.id.tv_team);
        this.teamView = (TextView)view;
        view = this.findViewById(R.id.tv_time);
        this.timeView = (TextView)view;
        view = this.findViewById(R.id.tv_author);
        this.authorView = (TextView)view;
        // The author name is cut down by CharLengthFilter(21, "...") as text is set.
        this.authorView.setFilters(new CharLengthFilter[]{new CharLengthFilter(21, "...")});
        view = this.findViewById(R.id.tv_post);
        this.contentView = (TextView)view;
        this.videoView.setPageType(1);
        view = this.findViewById(R.id.quote_container);
        this.quoteView = (PostQuoteView)view;
        view = this.findViewById(R.id.tv_like);
        this.likeView = (TextView)view;
        view = this.findViewById(R.id.tv_comment_count);
        this.commentCountView = (TextView)view;
    }

    public PostView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public final ImageView getPreviewView() {
        return previewView;
    }

    public final VideoPlayerView getVideoView() {
        return videoView;
    }

    public final void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public final void setPreviewView(ImageView previewView) {
        this.previewView = previewView;
    }

    public final void setShowOptionQuitJoinGroup(boolean showOptionQuitJoinGroup) {
        this.showOptionQuitJoinGroup = showOptionQuitJoinGroup;
    }

    public final void setVideoView(VideoPlayerView videoView) {
        this.videoView = videoView;
    }

    @OnClick
    public final void toGroupDetailPage() {
        Bundle bundle = new Bundle();
        String value = null;
        // Example: displayType 0 with a post whose group is null still launches
        // GroupDetailFragment, with a null id.
        if (displayType == 0) {
            PostBean bean = post;
            if (bean != null) {
                GroupInfo group = bean.getGroup();
                if (group != null) {
                    value = group.getId();
                }
            }
            bundle.putString("id", value);
            FragmentLauncher.launchFragment(getContext(), GroupDetailFragment.class, bundle);
        } else {
            if (displayType != 1) {
                return;
            }
            Context context = getContext();
            PostBean bean = post;
            if (bean != null) {
                User user = bean.getUser();
                if (user != null) {
                    value = user.getUid();
                }
            }
            // The user page is built through a factory method instead of a Bundle; value stays
            // null when there is no post or user.
            FragmentLauncher.launchFragment(context, UserDetailFragment.Factory.newInstance(value, 0));
        }
    }

    @OnClick
    public final void toPostDetailPage() {
        Bundle bundle = new Bundle();
        PostBean bean = post;
        bundle.putString("id", bean != null ? bean.getId() : null);
        PostBean postBean = post;
        // Example: a post with 0 comments gets jump_comment true; a post with 3 comments, or a
        // null post, gets no such key.
        if (postBean != null && postBean.getCommentCount() == 0) {
            bundle.putBoolean("jump_comment", true);
        }

        FragmentLauncher.launchFragment(getContext(), PostDetailFragment.class, bundle);
    }

    @OnClick
    public final void showImageDetail() {
        Context context = getContext();
        // Only an Activity context can start the transition below; a view inflated with any other
        // context ignores the tap.
        Activity aty = context instanceof Activity ? (Activity)context : null;
        if (aty != null) {
            List<ImageItem> imageList;
            PostBean bean = post;
            ImageItem imageItem = null;
            if (bean != null) {
                imageList = bean.getImageList();
                if (imageList != null && !imageList.isEmpty()) {
                    // Only the first image is shown; an empty list leaves the tap ignored.
                    imageItem = imageList.get(0);
                }
            }

            if (imageItem != null) {
                Intent intent = new Intent(aty, ImageShowActivity.class);
                // previewView is the shared element, under the transition name read from
                // image_transaction_key.
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(aty, previewView, getResources().getString(R.string.image_transaction_key));
                // The image is sent as a JSON string in the "image" extra.
                intent.putExtra("image", GsonUtils.Companion.toJson(imageItem));
                aty.startActivity(intent, options.toBundle());
                // Passing 0 for both animations turns off the default window transition, leaving
                // only the shared-element one.
                aty.overridePendingTransition(0, 0);
            }
        }
    }

    @OnClick
    public final void showOptions() {
        Context context = getContext();
        PostBean post = this.post;
        new PostOptionsDialog(context, post, showOptionQuitJoinGroup, false, 8).panel.dialog.show();
    }

    @OnClick
    public final void onShareBtnClicked() {
        Context context = getContext();
        PostBean post = this.post;
        new SharePopup(context, post).panel.dialog.show();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
