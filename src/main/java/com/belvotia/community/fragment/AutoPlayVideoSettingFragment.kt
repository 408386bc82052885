/*
 * Lets the user choose when videos auto-play: Wi-Fi only (1), Wi-Fi and cellular (2) or never (0).
 * Each checkbox carries its value as its tag. A check writes that value under "autoplay" in
 * SettingsStore and redraws all boxes from the stored value. When the screen is hidden after a
 * change, the value is also posted to the server for a logged-in user.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.view.CheckboxView
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.utils.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException

class AutoPlayVideoSettingFragment : BaseFragment(), CheckboxView.OnItemCheckedListener{

    @BindView(R.id.checkbox_wifi)
    lateinit var mCheckboxOnlyWifi: CheckboxView
    @BindView(R.id.checkbox_wifi_and_cellular)
    lateinit var mCheckboxWifiAndCellular: CheckboxView
    @BindView(R.id.checkbox_never_auto_play)
    lateinit var mNeverAutoPlay: CheckboxView
    /**
     * Filled in onViewCreated and cleared in onDestroyView; applyAutoPlaySetting walks through it.
     */
    private var mCheckboxes = ArrayList<CheckboxView>()

    /**
     * Checks only the box whose tag equals the stored value and unchecks the rest. With nothing
     * stored, the default 1 checks the Wi-Fi-only box. Example: a stored 2 checks only
     * mCheckboxWifiAndCellular.
     */
    private fun applyAutoPlaySetting() {
        val autoplay = SettingsStore.getPrefs().getInt("autoplay", 1)
        for (checkboxView in mCheckboxes) {
            checkboxView.setChecked(checkboxView.tag as Int == autoplay)
        }
    }

    /**
     * Set by any check and read when the screen is hidden to decide whether to upload the value.
     */
    private var settingChanged = false

    override fun onItemChecked(checkboxView: CheckboxView) {
        settingChanged = true
        val autoplay = checkboxView.tag as Int
        SettingsStore.getPrefs().putInt("autoplay", autoplay)
        applyAutoPlaySetting()
    }

    /**
     * Re-reads the stored value each time the screen becomes visible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        applyAutoPlaySetting()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (settingChanged) {
            if (KeyValueStore.isLoggedIn()) {
                val formData = LinkedHashMap<String, String>()
                formData["autoplay"] =
                    SettingsStore.getPrefs().getInt("autoplay", 1).toString()

                // execute() is a blocking call, so it runs on the IO dispatcher. The response is
                // ignored, and so is a failed request (offline).
                GlobalScope.launch(Dispatchers.IO) {
                    val call = RetrofitClient.createService(CommunityApi::class.java)
                        .changeSettings(formData)
                    try {
                        call.execute()
                    } catch (e: IOException) {
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.auto_play_video_settings_layout, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view adds its own checkboxes.
        mCheckboxes.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tags are the stored autoplay values that applyAutoPlaySetting compares against, and
        // they must be Int for its cast.
        mCheckboxOnlyWifi.tag = 1
        mCheckboxWifiAndCellular.tag = 2
        mNeverAutoPlay.tag = 0
        mCheckboxes.add(mCheckboxOnlyWifi)
        mCheckboxes.add(mCheckboxWifiAndCellular)
        mCheckboxes.add(mNeverAutoPlay)

        for (checkBoxView in mCheckboxes) {
            checkBoxView.setOnCheckedChangeListener(this)
        }
    }
}
