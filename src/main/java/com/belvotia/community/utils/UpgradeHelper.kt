package com.belvotia.community.utils

import android.content.Intent
import com.belvotia.base.util.KeyValueStore
import com.belvotia.community.activity.UpgradeActivity
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport

/**
 * Sets Bugly's upgrade service up before Bugly.init: when it finds a new version, the app's own
 * UpgradeActivity shows it (UpgradeActivity reads it back from Beta.getUpgradeInfo()).
 */
object UpgradeHelper {

    @JvmStatic
    fun init() {
        // The system property community.bugly.url points Bugly's reports and upgrade checks at
        // another server (the backend stand-in here).
        System.getProperty("community.bugly.url")?.let { CrashReport.setServerUrl(it) }
        Beta.upgradeListener = com.tencent.bugly.beta.upgrade.UpgradeListener { _, upgradeInfo, _, _ ->
            if (upgradeInfo != null) {
                val context = KeyValueStore.getContext()
                context.startActivity(Intent(context, UpgradeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
