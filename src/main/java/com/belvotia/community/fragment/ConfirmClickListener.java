package com.belvotia.community.fragment;

import android.content.DialogInterface;

import com.belvotia.base.utils.SpUtils;
import com.belvotia.community.utils.UserSession;
import com.belvotia.community.view.SwitchView;

/**
 * Stores the new host choice, clears the user session and exits the process, so the next launch
 * starts on the chosen host.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
   final DebugPanelFragment fragment;
   final boolean checked;

   ConfirmClickListener(DebugPanelFragment fragment, boolean checked) {
      this.fragment = fragment;
      this.checked = checked;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      SpUtils spUtils = SpUtils.INSTANCE;
      // The preference is written before exit so the choice survives the restart.
      SpUtils.putBoolean("key_use_debug_host", this.checked);
      DebugPanelFragment panel = this.fragment;
      SwitchView switchView = DebugPanelFragment.access$getSwitchTestServer$p(panel);
      SpUtils spUtilsAgain = SpUtils.INSTANCE;
      switchView.setChecked(SpUtils.getBoolean("key_use_debug_host"));
      UserSession session = UserSession.INSTANCE;
      // The session is cleared because it belongs to the host that was in use before the switch.
      UserSession.clear();
      System.exit(0);
      // Never reached, because System.exit does not return normally.
      throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
   }
}
