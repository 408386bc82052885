/*
 * A horizontal tab that shows a title and a text badge for the unread count. The constructor
 * inflates msg_tab_layout and keeps the two text views. The setters then update them directly.
 */
package com.belvotia.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotia.community.R;

import kotlin.jvm.internal.Intrinsics;

public final class MsgTabView
extends LinearLayout {
   private final TextView titleView;
   private final TextView unreadDotView;

   public MsgTabView(Context context) {
      // Mask 6 sets bit 2, so attrs is passed as null. The byte argument only marks the overload.
      this(context, null, 6, (byte)0);
   }

   public MsgTabView(Context context, AttributeSet attrs) {
      // Mask 4 leaves bit 2 clear, so the given attrs are passed on.
      this(context, attrs, 4, (byte)0);
   }

   public MsgTabView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      LayoutInflater.from(context).inflate(R.layout.msg_tab_layout, this);
      this.setOrientation(HORIZONTAL);
      View found = this.findViewById(R.id.tv_title);
      Intrinsics.checkExpressionValueIsNotNull(found, "findViewById(R.id.tv_title)");
      this.titleView = (TextView)found;
      found = this.findViewById(R.id.tv_unread_dot);
      Intrinsics.checkExpressionValueIsNotNull(found, "findViewById(R.id.tv_unread_dot)");
      this.unreadDotView = (TextView)found;
   }

   public MsgTabView(Context context, AttributeSet attrs, int mask, byte marker) {
      // Whatever the mask, this overload passes defStyleAttr as 0. Only bit 2 is checked, and it
      // nulls attrs.
      this(context, (mask & 2) != 0 ? null : attrs, 0);
   }

   public final void setTitle(int resId) {
      this.titleView.setText(resId);
   }

   public final void setUnreadCount(int count) {
      // The count appears as plain decimal text with no upper limit, so 150 shows as "150".
      this.unreadDotView.setText(String.valueOf(count));
      // Only a count of exactly zero hides the dot, so negative counts are shown.
      this.unreadDotView.setVisibility(count == 0 ? GONE : VISIBLE);
   }
}
