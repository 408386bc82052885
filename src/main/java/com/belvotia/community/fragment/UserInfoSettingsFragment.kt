/*
 * Lets the signed-in user view and edit account settings. Each onStart requests the user's own
 * info (id 1), and onSuccess fills the nickname, phone, password state and avatar. The password
 * row's tag holds whether a password exists and gates opening the password screen. Changing the
 * avatar is a chain: storage permission, then the Matisse picker (request 2), then a system crop
 * intent that writes to a cache file (request 3), then AvatarUploader. Its onSuccess(imageUrl)
 * callback sends changeAvatar as request 4, and the new image is then shown. Nickname and password
 * screens report back through onFragmentResult with codes 5 and 6.
 */
package com.belvotia.community.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.PermissionRequest
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ToastUtils
import com.belvotia.base.util.TwoButtonDialog
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.UserInfoSettings
import com.belvotia.community.utils.AvatarUploader
import com.belvotia.community.utils.LightBorderCircleTransform
import com.belvotia.community.utils.LoginUtils
import com.belvotia.community.view.SettingItemView
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.ui.MatisseActivity
import retrofit2.Call
import java.io.File

class UserInfoSettingsFragment : BaseFragment(), AvatarUploader.AvatarView {

    companion object Factory {
        /**
         * Request code 2 routes the picked image to the matching branch of onActivityResult;
         * capture uses the given file-provider authority so camera shots can be returned too.
         */
        fun openGallery(fragment: UserInfoSettingsFragment) {
            Matisse.from(fragment)
                .choose(MimeType.ofImage())
                .countable(true)
                .capture(true)
                .showSingleMediaType(true)
                .captureStrategy(
                    CaptureStrategy(true, "com.belvotia.community.fileProvider")
                )
                .imageEngine(GlideEngine())
                .forResult(2)
        }
    }

    @BindView(R.id.nick_setting)
    lateinit var mNickView: SettingItemView

    @BindView(R.id.phone_setting)
    lateinit var mPhoneSetting: SettingItemView

    @BindView(R.id.password_setting)
    lateinit var mPasswordView: SettingItemView

    @BindView(R.id.iv_avatar)
    lateinit var mAvatarView: ImageView

    /**
     * Set when a crop is launched and checked when the crop answers; each crop gets a new file
     * named by the current time in the external cache directory.
     */
    private var avatarFile: File? = null

    /**
     * A user with a password sees the modify text in the normal color; otherwise the row shows the
     * unset text in red.
     */
    private fun updatePasswordState(hasPassword: Boolean) {
        if (hasPassword) {
            mPasswordView.setSubTitle(R.string.title_modify_pwd)
            mPasswordView.subTitleView.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.setting_item_sub_title_normal_color
                )
            )
        } else {
            mPasswordView.setSubTitle(R.string.unset_yet)
            mPasswordView.subTitleView.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.setting_item_sub_title_red_color
                )
            )
        }
    }

    override fun onFailure() {
        mProgressDialog.dismiss()
    }

    /**
     * Only OK results change the rows; cancelled sub-screens leave them as they were.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, args: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, args)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            // Code 5 comes from NickNameSettingFragment started in modifyNickName; the new name is
            // read from "name".
            5 -> {
                mNickView.setSubTitle(args?.getString("name"))
            }
            6-> {
                // The next tap on the row opens the change form.
                mPasswordView.tag = true
                // After the password screen succeeds, the row shows the normal state and the
                // modify text.
                updatePasswordState(true)
            }
        }
    }

    /**
     * Holds the last id 1 response; modifyPhoneNum does nothing while this or its phone is null.
     */
    private var userSettings: UserInfoSettings? = null

    /**
     * Called by AvatarUploader after an upload succeeds; the url goes into the args map so the id
     * 4 branch can show it without fetching the settings again.
     */
    override fun onSuccess(imageUrl: String) {
        val service = RetrofitClient.createService(CommunityApi::class.java)
        sendRequest(service.changeAvatar(imageUrl) as Call<Any>, 4, mutableMapOf("url" to imageUrl))
    }

    @OnClick(R.id.iv_avatar)
    fun changeAvatar() {
        // The gallery opens only after storage permission is granted.
        PermissionRequest(this, Permission.Group.STORAGE).onGranted {
            Factory.openGallery(this@UserInfoSettingsFragment)
        }.start()
    }

    override fun onStart() {
        super.onStart()
        val service = RetrofitClient.createService(CommunityApi::class.java)
        sendRequest(service.getMyInfo(), 1)
    }

    @OnClick(R.id.btn_quit)
    fun logout() {
        // Confirming logs out and then leaves this screen.
        TwoButtonDialog.setRedYesButton(
            TwoButtonDialog(context!!)
                .setMessage(R.string.logout_tip_msg),
            R.string.logout
        ) {
            LoginUtils.logout()
            _mActivity.onBackPressed()
        }.show()
    }

    @OnClick(R.id.nick_setting)
    fun modifyNickName() {
        startForResult(NickNameSettingFragment(), 5)
    }

    @OnClick(R.id.password_setting)
    fun modifyPassword(v: View) {
        // The tag stays null until the id 1 response sets it, or code 6 sets true. So taps before
        // loading, or when hasPassword is null, are ignored. Otherwise the tag tells the password
        // screen whether a password already exists.
        if (v.tag == null) {
            return
        }
        ModifyPasswordFragment.show(this, v.tag as Boolean)
    }

    @OnClick(R.id.phone_setting)
    fun modifyPhoneNum(v: View) {
        userSettings?.phone?.let { phoneNum ->
            start(ChangePhoneNumStep1Fragment().apply {
                val args = Bundle()
                args.putString("phone", phoneNum)
                arguments = args
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_info_settings_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A non-OK result is nothing to do; the crop (code 3) may answer OK with no intent.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when(requestCode) {
            2 -> {
                // A missing intent, a missing extra or an empty selection all end here.
                val results = data?.getParcelableArrayListExtra<Uri>(MatisseActivity.EXTRA_RESULT_SELECTION)
                if (results.isNullOrEmpty()) {
                    return
                }

                val uri = results[0] ?: return;

                val intent = Intent("com.android.camera.action.CROP")
                intent.setDataAndType(uri, "image/*")
                // The crop writes into this file; keeping it in avatarFile lets the code 3 branch
                // find it.
                avatarFile = File(context!!.externalCacheDir, System.currentTimeMillis().toString())
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
                intent.putExtra("aspectX", 1);// x:y=1:1
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 200);//图片输出大小
                intent.putExtra("outputY", 200);
                intent.putExtra("return-data", true);
                intent.putExtra("noFaceDetection", true);//取消人脸识别
                startActivityForResult(intent, 3)
            }
            3 -> {
                // The crop may answer OK without writing the file, so the file's existence is
                // checked before upload.
                if (avatarFile == null || !avatarFile!!.exists()) {
                    ToastUtils.showToast("裁剪图片失败")
                    return
                }

                // The dialog is dismissed either via onFailure or in the id 4 success branch.
                mProgressDialog.show()

                // The outcome arrives through onSuccess(imageUrl), which sends the id 4 request.
                AvatarUploader(this).uploadFile(avatarFile!!)
            }
        }
    }

    override fun onSuccess(id: Int, data: Any?, args: Map<String, Any?>?) {
        super.onSuccess(id, data, args)

        when (id) {
            1 -> {
                // Because onStart runs again after sub-screens return, this refreshes all rows
                // each time the fragment is started.
                userSettings = data as UserInfoSettings
                mNickView.setSubTitle(userSettings?.nickname)
                mPhoneSetting.setSubTitle(userSettings?.phone)
                // A null hasPassword leaves the tag null; the next line treats it as false, so the
                // row shows the red unset state.
                mPasswordView.tag = userSettings?.hasPassword
                updatePasswordState(userSettings?.hasPassword == true)

                // The current drawable stays visible as the placeholder until the server avatar
                // loads.
                Glide.with(this)
                    .load(userSettings?.avatar)
                    .placeholder(mAvatarView.drawable)
                    .apply(RequestOptions.bitmapTransform(LightBorderCircleTransform())).into(mAvatarView)
            }
            4 -> {
                mProgressDialog.dismiss()
                // The url comes from the map passed in onSuccess(imageUrl); it shows the uploaded
                // image without fetching the settings again.
                val url = args?.get("url")

                Glide.with(this)
                    .load(url)
                    .placeholder(mAvatarView.drawable)
                    .apply(RequestOptions.bitmapTransform(LightBorderCircleTransform()))
                    .into(mAvatarView)
            }
        }
    }
}
