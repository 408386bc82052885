/*
 * Restores the debug panel's test-host switch from the stored "key_use_debug_host" value when the
 * confirmation dialog is cancelled. Storage is left unchanged, so the switch shows the setting
 * that is still in effect.
 */
package com.belvotia.community.fragment;

import android.content.DialogInterface;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.view.SwitchView;

final class DebugCancelListener implements DialogInterface.OnClickListener {
  final DebugPanelFragment panel;
  
  DebugCancelListener(DebugPanelFragment panel) {
    this.panel = panel;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    SwitchView switchView = DebugPanelFragment.getSwitchTestHost(this.panel);
    switchView.setChecked(KeyValueStore.getBoolean("key_use_debug_host"));
  }
}
