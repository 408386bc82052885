/*
 * Dialog button handler that commits the debug-host choice. It saves the flag, re-syncs the panel
 * switch from the store, logs the session out and ends the process.
 */
package com.belvotia.community.fragment;

import android.content.DialogInterface;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.utils.LoginUtils;
import com.belvotia.community.view.SwitchView;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
   final DebugPanelFragment fragment;
   final boolean checked;

   ConfirmClickListener(DebugPanelFragment fragment, boolean checked) {
      this.fragment = fragment;
      this.checked = checked;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      KeyValueStore spUtils = KeyValueStore.INSTANCE;
      // Saving comes before the read-back, so the switch shows the value that was actually
      // persisted.
      KeyValueStore.putBoolean("key_use_debug_host", this.checked);
      DebugPanelFragment panel = this.fragment;
      SwitchView switchView = DebugPanelFragment.getSwitchTestHost(panel);
      KeyValueStore spUtilsAgain = KeyValueStore.INSTANCE;
      switchView.setChecked(KeyValueStore.getBoolean("key_use_debug_host"));
      LoginUtils session = LoginUtils.INSTANCE;
      LoginUtils.logout();
      // The process ends right after logout, so nothing keeps running under the earlier host
      // setting.
      System.exit(0);
      // Only runs if System.exit returns.
      throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
   }
}
