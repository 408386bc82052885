/*
 * Butter Knife binding for PostView, run by ButterKnife.bind(this) in its constructor. It assigns
 * previewView and videoView and attaches debounced click handlers, and unbind reverses both.
 * Avatar, team, time and author taps all go to toGroupDetailPage, which picks a group or user page
 * from displayType. The comment count, more and share views each call their own method.
 */
package com.belvotia.community.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class PostView_ViewBinding implements Unbinder {
  private PostView target;

  /**
   * Kept apart from target.previewView so unbind can still remove the listener after nulling the
   * target field.
   */
  private View previewClickView;

  private View teamView;

  private View timeView;

  private View authorView;

  private View commentCountView;

  private View moreView;

  private View shareView;

  public PostView_ViewBinding(final PostView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if img_preview is missing and castView throws if it is not an
    // ImageView, each naming previewView in the message.
    view = Utils.findRequiredView(source, R.id.img_preview, "field 'previewView' and method 'showImageDetail'");
    target.previewView = Utils.castView(view, R.id.img_preview, "field 'previewView'", ImageView.class);
    previewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.showImageDetail();
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoPlayerView.class);
    // Only the click is bound here; PostView finds the avatar itself with findViewById, and this
    // binding's avatarView field, declared at the end of the class, holds the view just for its
    // listener.
    view = Utils.findRequiredView(source, R.id.avatar, "method 'toGroupDetailPage'");
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.toGroupDetailPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_team, "method 'toGroupDetailPage'");
    teamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.toGroupDetailPage();
      }
    });
    // Time and author taps lead to the same handler as avatar and team, so none of these four
    // opens the post detail.
    view = Utils.findRequiredView(source, R.id.tv_time, "method 'toGroupDetailPage'");
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.toGroupDetailPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_author, "method 'toGroupDetailPage'");
    authorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.toGroupDetailPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_count, "method 'toPostDetailPage'");
    commentCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.toPostDetailPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'showOptions'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.showOptions();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onShareBtnClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onShareBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PostView target = this.target;
    // Guards against a second unbind; without it the listener fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two fields this binding assigned are cleared; the views PostView found with
    // findViewById keep their references.
    target.previewView = null;
    target.videoView = null;
    
    previewClickView.setOnClickListener(null);
    previewClickView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    teamView.setOnClickListener(null);
    teamView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    authorView.setOnClickListener(null);
    authorView = null;
    commentCountView.setOnClickListener(null);
    commentCountView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }

  private View avatarView;
}
