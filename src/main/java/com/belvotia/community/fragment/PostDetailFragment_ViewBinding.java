/*
 * Connects the post detail layout to PostDetailFragment. It assigns the title bar, title text,
 * more button, talk title, bottom bar, the PostDetailView header and the NestedScrollView. Four
 * views are both fields and click targets: the back arrow calls onBack, the input box calls
 * startInputActivity, the like count calls likeIconClicked and the comment count calls
 * clickCommentIcon. Those four views are also kept in this binding's own fields. unbind nulls
 * every fragment field, but it leaves the listeners attached.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;
import com.belvotia.community.view.PostDetailView;

public final class PostDetailFragment_ViewBinding implements Unbinder {
  private PostDetailFragment target;
  
  private View backButton;
  
  private View inputView;
  
  private View likeView;
  
  private View commentView;
  
  public PostDetailFragment_ViewBinding(final PostDetailFragment t, View source) {
    this.target = t;
    
    // The title bar is typed as a plain RelativeLayout here, unlike the TitleBar class used on the
    // other screens.
    t.mTitlebar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitlebar'", RelativeLayout.class);
    t.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'mTitleView'", TextView.class);
    // The local view is reused for each field that also takes a click: it is found once, cast for
    // the fragment field, stored here and given its listener.
    View view = Utils.findRequiredView(source, R.id.iv_titlebar_back, "field 'mBackButton' and method 'onBack'");
    t.mBackButton = Utils.castView(view, R.id.iv_titlebar_back, "field 'mBackButton'", ImageView.class);
    this.backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.onBack();
        }
      });
    t.mMoreButton = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMoreButton'", ImageView.class);
    t.mTalkTitle = Utils.findRequiredViewAsType(source, R.id.tv_talk, "field 'mTalkTitle'", TextView.class);
    // Bound as a plain View, so only View methods are available on it without a cast.
    t.mBottomContainerView = Utils.findRequiredView(source, R.id.bottom, "field 'mBottomContainerView'");
    view = Utils.findRequiredView(source, R.id.input, "field 'mInputView' and method 'startInputActivity'");
    t.mInputView = Utils.castView(view, R.id.input, "field 'mInputView'", TextView.class);
    this.inputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.startInputActivity();
        }
      });
    // The like count text itself is the tap target, so tapping the count runs likeIconClicked.
    view = Utils.findRequiredView(source, R.id.tv_like, "field 'mLikeCountView' and method 'likeIconClicked'");
    t.mLikeCountView = Utils.castView(view, R.id.tv_like, "field 'mLikeCountView'", TextView.class);
    this.likeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.likeIconClicked();
        }
      });
    // The comment count text is likewise the tap target for clickCommentIcon.
    view = Utils.findRequiredView(source, R.id.tv_comment, "field 'mCommentCountView' and method 'clickCommentIcon'");
    t.mCommentCountView = Utils.castView(view, R.id.tv_comment, "field 'mCommentCountView'", TextView.class);
    this.commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.clickCommentIcon();
        }
      });
    // mPostDetalHeaderView is the field name the fragment declares, and the lookup must use that
    // exact name.
    t.mPostDetalHeaderView = Utils.findRequiredViewAsType(source, R.id.post_detail_view, "field 'mPostDetalHeaderView'", PostDetailView.class);
    t.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    PostDetailFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mTitlebar = null;
    target.mTitleView = null;
    target.mBackButton = null;
    target.mMoreButton = null;
    target.mTalkTitle = null;
    target.mBottomContainerView = null;
    target.mInputView = null;
    target.mLikeCountView = null;
    target.mCommentCountView = null;
    target.mPostDetalHeaderView = null;
    target.mScrollView = null;
  }
}
