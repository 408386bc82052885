/*
 * Commits the test-host choice from the confirmation dialog: it stores the switch state captured
 * when the dialog was built, resyncs the switch from storage, logs out, and then ends the process.
 */
package com.belvotia.community.fragment;

import android.content.DialogInterface;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.utils.LoginUtils;
import com.belvotia.community.view.SwitchView;

final class DebugOkListener implements DialogInterface.OnClickListener {
  final DebugPanelFragment panel;
  /**
   * The state the switch was toggled to, fixed when the dialog is created; it is the value OK
   * writes.
   */
  final boolean checked;
  
  DebugOkListener(DebugPanelFragment panel, boolean check) {
    this.panel = panel;
    this.checked = check;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    KeyValueStore.putBoolean("key_use_debug_host", this.checked);
    SwitchView switchView = DebugPanelFragment.getSwitchTestHost(this.panel);
    switchView.setChecked(KeyValueStore.getBoolean("key_use_debug_host"));
    LoginUtils.logout();
    System.exit(0);
    // System.exit does not return normally, so this throw runs only if it somehow did.
    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
  }
}
