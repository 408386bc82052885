/*
 * Shows six notification switches, each tagged with the preference key it is stored under, and
 * saves every toggle locally at once. Initial states come from SettingsStore with a default for
 * each key, and the master "allow" switch also shows or hides the container of sub-settings. When
 * the fragment becomes invisible after at least one change and the user is logged in, the states
 * of all the switches are sent to the server in one background call.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import butterknife.BindView
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.utils.SettingsStore
import com.belvotia.community.view.SwitchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap

class NotificationSettingsFragment : BaseFragment(), SwitchView.OnSwitchChangedListener {
    @BindView(R.id.switch_receive_msg)
    lateinit var mSwitchPush: SwitchView
    @BindView(R.id.switch_push_sound)
    lateinit var mSwitchSound: SwitchView
    @BindView(R.id.switch_push_vibrate)
    lateinit var mSwitchVibrate: SwitchView
    @BindView(R.id.switch_push_like)
    lateinit var mSwitchPushLike: SwitchView
    @BindView(R.id.switch_push_comment)
    lateinit var mSwitchPushComment: SwitchView
    // 接收推送时是否展示消息详情
    @BindView(R.id.switch_show_detail)
    lateinit var mSwitchShowDetail: SwitchView
    @BindView(R.id.sub_settings_container)
    lateinit var mSubSettingsContainer: LinearLayout
    /**
     * Holds the switches in the order they were added; onSupportInvisible walks this list to build
     * the upload, so a switch not added here is never sent.
     */
    private val switchViews: MutableList<SwitchView> = ArrayList()
    /**
     * Set by the first toggle and not cleared in this class, so each later onSupportInvisible
     * uploads again.
     */
    private var settingsChanged = false
    override fun onSwitchChanged(switchView: SwitchView, checked: Boolean) {
        // Every switch gets a String tag in onViewCreated, so this early return only covers views
        // without one.
        val tag = switchView.tag as? String ?: return
        settingsChanged = true
        if ("allow" == tag) {
            // Only the master switch carries the "allow" tag, so its widget state here equals
            // checked.
            mSubSettingsContainer.visibility =
                if (mSwitchPush.switchWidget.isChecked) View.VISIBLE else View.GONE
        }
        SettingsStore.getPrefs().putBoolean(tag, checked)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (!settingsChanged) {
            return
        }
        // Upload the current switch states, keyed by each switch's tag
        if (KeyValueStore.isLoggedIn()) {
            // LinkedHashMap keeps the list order; with all defaults untouched, this gives
            // {allow=true, like=false, comment=true, detail=true, sound=false, vibration=true}.
            val arg: MutableMap<String, String> = LinkedHashMap()
            for (sw in switchViews) {
                val tag = sw.getTag() as String
                arg[tag] = sw.switchWidget.isChecked.toString()
            }
            // execute() blocks, so it runs on the IO dispatcher, off the main thread. An
            // IOException is dropped, which leaves the local preferences as the only record of the
            // change.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    RetrofitClient.createService(CommunityApi::class.java).changeSettings(arg).execute()
                } catch (e: IOException) {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.notification_settings_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSwitchPush.tag = "allow"
        // Defaults differ by key: allow, comment, detail and vibration start on, while like and
        // sound start off.
        mSwitchPush.setChecked(SettingsStore.getPrefs().getBoolean("allow", true))
        switchViews.add(mSwitchPush)
        mSubSettingsContainer.visibility =
            if (mSwitchPush.switchWidget.isChecked) View.VISIBLE else View.GONE
        mSwitchPushLike.tag = "like"
        mSwitchPushLike.setChecked(SettingsStore.getPrefs().getBoolean("like", false))
        switchViews.add(mSwitchPushLike)
        mSwitchPushComment.tag = "comment"
        mSwitchPushComment.setChecked(
            SettingsStore.getPrefs().getBoolean("comment", true)
        )
        switchViews.add(mSwitchPushComment)
        mSwitchShowDetail.tag = "detail"
        mSwitchShowDetail.setChecked(
            SettingsStore.getPrefs().getBoolean("detail", true)
        )
        switchViews.add(mSwitchShowDetail)
        mSwitchSound.tag = "sound"
        mSwitchSound.setChecked(
            SettingsStore.getPrefs().getBoolean("sound", false)
        )
        switchViews.add(mSwitchSound)
        mSwitchVibrate.tag = "vibration"
        mSwitchVibrate.setChecked(
            SettingsStore.getPrefs().getBoolean("vibration", true)
        )
        switchViews.add(mSwitchVibrate)
        // Listeners are attached only after every initial setChecked, so loading stored values
        // never reaches onSwitchChanged or sets settingsChanged.
        for (sw in switchViews) {
            sw.setOnSwitchChangedListener(this)
        }
    }
}
