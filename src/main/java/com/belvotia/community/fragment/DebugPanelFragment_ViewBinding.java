/*
 * Links the debug panel's "setting_test" view to the fragment's test method through a debouncing
 * click listener. It holds the view so that unbind can detach the listener again.
 */
package com.belvotia.community.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class DebugPanelFragment_ViewBinding implements Unbinder {
  private DebugPanelFragment target;

  private View viewSettingTest;

  public DebugPanelFragment_ViewBinding(final DebugPanelFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setting_test, "method 'test'");
    viewSettingTest = view;
    viewSettingTest.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.test();
      }
    });
  }

  @Override
  public void unbind() {
    DebugPanelFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    // Removing the listener stops the view from keeping the fragment alive through the anonymous
    // listener's captured target.
    viewSettingTest.setOnClickListener(null);
    viewSettingTest = null;
  }
}
