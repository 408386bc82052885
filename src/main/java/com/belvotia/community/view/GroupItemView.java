/*
 * A clickable row that shows one group's name, rounded icon and favorite star. bind stores the
 * group, loads its icon with Glide and sets the star from getFavorite. A star tap sends addFavor
 * or cancelFavor. When that succeeds, the shared GroupInfo is flipped in place, the star is
 * updated and an event is posted. A tap on the row opens the last bound group's detail screen. The
 * views are filled in by ButterKnife during construction. Calling bind or a getter before that
 * throws.
 */
package com.belvotia.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belvotia.base.net.BaseHttpBody;
import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.fragment.GroupDetailFragment;
import com.belvotia.community.model.GroupFavorStateChangedEvent;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.utils.GroupNavigator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public final class GroupItemView
extends FrameLayout {
   /**
    * Stays null until bind is called, and the row click does nothing until then.
    */
   private GroupInfo groupInfo;
   @BindView(R.id.iv_favor)
   public ImageView favorView;
   @BindView(R.id.icon)
   public ImageView iconView;
   @BindView(R.id.title)
   public TextView titleView;

   public GroupItemView(final Context context) {
      // Mask 6 sets bits 2 and 4, so the delegating constructor passes null attrs and a
      // defStyleAttr of 0.
      this(context, null, 0, 6, null);
   }

   public GroupItemView(final Context context, AttributeSet attrs) {
      // Mask 4 sets only bit 4, so the given attrs are kept and defStyleAttr becomes 0.
      this(context, attrs, 0, 4, null);
   }

   public GroupItemView(final Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      LayoutInflater.from(context).inflate(R.layout.group_item_layout, this);
      // Binding has to follow inflation, because ButterKnife looks up icon, title and iv_favor in
      // the children that were just added to this view.
      ButterKnife.bind(this);
      this.setOnClickListener(new OnClickListener() {
         public final void onClick(View clicked) {
            // groupInfo is read when the click happens, not when the listener is built, so a
            // recycled row opens whichever group was bound last.
            GroupInfo info = groupInfo;
            if(info != null) {
               GroupNavigator.openGroup(context, GroupDetailFragment.Companion.newInstance(info.getId()));
            }

         }
      });
   }

   public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      // Bit 2 of mask replaces attrs with null and bit 4 replaces defStyleAttr with 0. The marker
      // argument is not used.
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   public final void bind(final GroupInfo group) {
      Intrinsics.checkParameterIsNotNull(group, "group");
      this.groupInfo = group;
      TextView title = this.titleView;
      if(title == null) {
         Intrinsics.throwUninitializedPropertyAccessException("titleView");
      }

      title.setText(group.getDisplayName());
      RequestBuilder<Drawable> request = Glide.with(this).load(group.getIcon());
      // Corner radius is 3dp, turned into pixels for the current screen density before it goes to
      // RoundedCorners.
      request = request.apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dpToPx(3.0F))));
      ImageView imageView = this.iconView;
      if(imageView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iconView");
      }

      request.into(imageView);
      imageView = this.favorView;
      if(imageView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("favorView");
      }

      // The star is made visible on every bind, so a recycled row shows it even if something hid
      // it before.
      imageView.setVisibility(View.VISIBLE);
      imageView = this.favorView;
      if(imageView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("favorView");
      }

      boolean selected;
      // Only a value of exactly 1 counts as favorited. Any other value, such as 0 or 2, shows the
      // star unselected.
      if(group.getFavorite() == 1) {
         selected = true;
      } else {
         selected = false;
      }

      imageView.setSelected(selected);
      imageView = this.favorView;
      if(imageView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("favorView");
      }

      // Each bind replaces the star's listener, so a tap always acts on the group passed to the
      // latest bind.
      imageView.setOnClickListener(new OnClickListener() {
         public final void onClick(View clicked) {
            Call<BaseHttpBody<Object>> call;
            // Which request to send is decided from the favorite value at tap time, which a
            // previous successful tap may already have flipped.
            if(group.getFavorite() == 1) {
               call = RetrofitClient.createService(CommunityApi.class).cancelFavor(group.getId());
            } else {
               call = RetrofitClient.createService(CommunityApi.class).addFavor(group.getId());
            }

            call.enqueue(new BaseHttpCallback2<Object>() {
               @Override
               public final void onSuccess(Object result) {
                  // Flips the value in the shared GroupInfo object: 1 becomes abs(0) = 0 and 0
                  // becomes abs(-1) = 1. Other values do not toggle; for example 3 becomes 2.
                  group.setFavorite(Math.abs(group.getFavorite() - 1));
                  GroupItemView.this.getFavorView().setSelected(group.getFavorite() == 1);
                  // The event carries the same GroupInfo object that was just changed, so
                  // subscribers see the new favorite value.
                  EventBus.getDefault().post(new GroupFavorStateChangedEvent(group));
               }
            });
         }
      });
   }

   /**
    * Throws instead of returning null if ButterKnife has not set the view yet. The other two
    * getters work the same way.
    */
   public final ImageView getFavorView() {
      ImageView view = this.favorView;
      if(view == null) {
         Intrinsics.throwUninitializedPropertyAccessException("favorView");
      }

      return view;
   }

   public final ImageView getIconView() {
      ImageView view = this.iconView;
      if(view == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iconView");
      }

      return view;
   }

   public final TextView getTitleView() {
      TextView view = this.titleView;
      if(view == null) {
         Intrinsics.throwUninitializedPropertyAccessException("titleView");
      }

      return view;
   }

   public final void setFavorView(ImageView favorView) {
      Intrinsics.checkParameterIsNotNull(favorView, "<set-?>");
      this.favorView = favorView;
   }

   public final void setIconView(ImageView iconView) {
      Intrinsics.checkParameterIsNotNull(iconView, "<set-?>");
      this.iconView = iconView;
   }

   public final void setTitleView(TextView titleView) {
      Intrinsics.checkParameterIsNotNull(titleView, "<set-?>");
      this.titleView = titleView;
   }
}
