/*
 * Butter Knife binding for PostDetailView. The constructor finds each required child of source by
 * ID, casts it into the target's field and attaches debounced click handlers that call target
 * methods. unbind clears those fields and detaches the handlers. The profile image, author name
 * and time views all lead to onShowUserDetailPage, while the image, article area and group area
 * each have their own handler.
 */
package com.belvotia.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class PostDetailView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as already cleared.
   */
  private PostDetailView target;

  /**
   * These View fields keep the clicked views only so unbind can remove their listeners; the typed
   * target fields are cleared separately.
   */
  private View profileView;

  private View imageView;

  private View authorView;

  private View timeView;

  private View articleAreaView;

  public PostDetailView_ViewBinding(final PostDetailView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no child with this ID; the description string only
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_profile, "field 'mUserProfileView' and method 'onShowUserDetailPage'");
    target.mUserProfileView = Utils.castView(view, R.id.iv_profile, "field 'mUserProfileView'", ImageView.class);
    profileView = view;
    // DebouncingOnClickListener ignores further clicks on debounced views until its reset runs on
    // the main thread, so a quick double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onShowUserDetailPage();
      }
    });
    // Group icon, group name and content are bound only as fields; tapping them triggers no
    // handler here.
    target.mGroupIconView = Utils.findRequiredViewAsType(source, R.id.iv_group_icon, "field 'mGroupIconView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_author, "field 'mUserNameView' and method 'onShowUserDetailPage'");
    target.mUserNameView = Utils.castView(view, R.id.tv_author, "field 'mUserNameView'", TextView.class);
    authorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onShowUserDetailPage();
      }
    });
    target.mGroupNameView = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'mGroupNameView'", TextView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_time, "field 'mTimeView' and method 'onShowUserDetailPage'");
    target.mTimeView = Utils.castView(view, R.id.tv_time, "field 'mTimeView'", TextView.class);
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onShowUserDetailPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.image, "field 'mImageView' and method 'showImageDetail'");
    target.mImageView = Utils.castView(view, R.id.image, "field 'mImageView'", ImageView.class);
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.showImageDetail();
      }
    });
    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoPlayer'", VideoPlayerView.class);
    view = Utils.findRequiredView(source, R.id.article_area, "field 'mQuoteView' and method 'onArticleClicked'");
    target.mQuoteView = Utils.castView(view, R.id.article_area, "field 'mQuoteView'", PostQuoteView.class);
    articleAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onArticleClicked();
      }
    });
    // The group area has no target field; only its listener view is kept, in groupAreaView
    // declared at the end of the class.
    view = Utils.findRequiredView(source, R.id.group_area, "method 'onGroupClicked'");
    groupAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onGroupClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PostDetailView target = this.target;
    // A second unbind fails here instead of dereferencing view fields already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserProfileView = null;
    target.mGroupIconView = null;
    target.mUserNameView = null;
    target.mGroupNameView = null;
    target.mContentView = null;
    target.mTimeView = null;
    target.mImageView = null;
    target.mVideoPlayer = null;
    target.mQuoteView = null;
    
    // Removing each listener drops the anonymous handler, which captures target, from the view.
    profileView.setOnClickListener(null);
    profileView = null;
    authorView.setOnClickListener(null);
    authorView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    imageView.setOnClickListener(null);
    imageView = null;
    articleAreaView.setOnClickListener(null);
    articleAreaView = null;
    groupAreaView.setOnClickListener(null);
    groupAreaView = null;
  }

  private View groupAreaView;
}
