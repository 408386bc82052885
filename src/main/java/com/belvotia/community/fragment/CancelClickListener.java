/*
 * Dialog button handler that throws away a pending switch change: it reads the stored
 * "key_use_debug_host" flag and sets the panel's test-host switch back to that value, so the
 * switch again matches what is saved.
 */
package com.belvotia.community.fragment;

import android.content.DialogInterface;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.view.SwitchView;

final class CancelClickListener implements DialogInterface.OnClickListener {
   final DebugPanelFragment fragment;

   CancelClickListener(DebugPanelFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      DebugPanelFragment panel = this.fragment;
      SwitchView switchView = DebugPanelFragment.getSwitchTestHost(panel);
      KeyValueStore spUtils = KeyValueStore.INSTANCE;
      switchView.setChecked(KeyValueStore.getBoolean("key_use_debug_host"));
   }
}
