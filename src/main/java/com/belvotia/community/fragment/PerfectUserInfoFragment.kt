/*
 * Collects a nickname and an optional avatar, then saves them. Tapping the avatar asks for storage
 * permission, opens an image picker, and passes the first chosen image to the system crop screen.
 * The cropped file's path is kept in avatarFile. Pressing Done either uploads that file first or
 * goes straight to the nickname request. Each request's success triggers the next one by request
 * code: avatar upload, then changeAvatar, then changeNickname, and finally the host activity is
 * closed.
 */
package com.belvotia.community.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import butterknife.BindView
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belvotia.base.BaseFragment
import com.belvotia.base.net.BaseHttpBody
import com.belvotia.base.util.AlphanumericInputFilter
import com.belvotia.base.util.CharLengthFilter
import com.belvotia.base.util.PermissionRequest
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.view.TitleBar
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.utils.AvatarUploader
import com.belvotia.community.utils.LightBorderCircleTransform
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import me.yokeyword.fragmentation.SupportActivity

import java.io.File

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * 完善用户信息界面
 */
class PerfectUserInfoFragment : BaseFragment(),
  TextWatcher, AvatarUploader.AvatarView {
  /**
   * Only this view is bound by ButterKnife; the other views are looked up by hand in onCreateView.
   */
  @field:BindView(R.id.iv_avatar)
  lateinit var mAvatarView: ImageView
  private lateinit var mNickEditText: EditText
  private lateinit var mDoneBtn: Button
  // 头像图片文件
  private var avatarFile: File? = null
  /**
   * Filled lazily by findViewCached and cleared in onDestroyView, so views from a destroyed layout
   * are not handed out again.
   */
  private var viewCache: HashMap<Int, View?>? = null
  /**
   * Codes 1, 4 and 5 tag sendRequest callbacks, and 2 and 3 tag activity results; all five values
   * are distinct.
   */
  private val TYPE_UPDATE_NICK = 1
  private val REQUEST_PICK_IMAGE = 2
  private val REQUEST_CROP_IMAGE = 3
  private val TYPE_SHOW_LOADING = 4
  private val TYPE_UPLOAD_AVATAR = 5
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val rootView: View = inflater.inflate(R.layout.perfect_user_info_layout, null)
    mNickEditText = rootView.findViewById(R.id.et_nick)
    mNickEditText.filters = arrayOf<InputFilter>(AlphanumericInputFilter(),
      CharLengthFilter()
    )
    // Each edit calls onTextChanged, which enables or disables the Done button.
    mNickEditText.addTextChangedListener(this)
    mDoneBtn = rootView.findViewById(R.id.btn_done)
    val titleBar = rootView.findViewById<TitleBar>(R.id.title_bar)
    titleBar.setOnBackListener { v -> getSupportHelper(this).finish() }
    return rootView
  }

  @OnClick(R.id.btn_done)
  fun onPerfectUserInfo() {
    // avatarFile gets its path before cropping starts, so a cancelled crop leaves a path with no
    // file behind it; the exists check then sends only the nickname.
    if (avatarFile != null && avatarFile!!.exists()) {
      // 显示Loading框，因为要上传头像
      getMProgressDialog().show()
      // 上传头像
      AvatarUploader(this).uploadFile(avatarFile!!)
    } else {
      updateNickname()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  override fun onError(
    requestCode: Int,
    result: BaseHttpBody<Any?>?,
    throwable: Throwable?,
    tag: Map<String, Any>?
  ): Boolean {
    getMProgressDialog()?.dismiss()
    return super.onError(requestCode, result, throwable, tag)
  }

  /**
   * Success callbacks form a chain: TYPE_UPLOAD_AVATAR starts the nickname request, and
   * TYPE_UPDATE_NICK closes the activity.
   */
  override fun onSuccess(requestCode: Int, data: Any?, tag: Map<String, Any>?) {
    super.onSuccess(requestCode, data, tag)
    when (requestCode) {
      // Nothing further is needed for this code.
      TYPE_SHOW_LOADING -> {
      }
      TYPE_UPLOAD_AVATAR -> {
        // 头像上传成功后再将昵称上传到服务器
        updateNickname()
      }
      TYPE_UPDATE_NICK -> {
        activity?.finish()
      }
    }
  }

  override fun startLoading(type: Int) {
    super.startLoading(type)
    if (type == TYPE_SHOW_LOADING) {
      getMProgressDialog().show()
    }
  }

  /**
   * The dialog opened before the avatar upload is dismissed only here, once the nickname request
   * stops, so it stays up across both the changeAvatar and changeNickname requests.
   */
  override fun stopLoading(type: Int) {
    super.stopLoading(type)
    if (type == TYPE_UPDATE_NICK) {
      getMProgressDialog().dismiss()
    }
  }

  /**
   * 更新用户昵称
   */
  private fun updateNickname() {
    // The text is sent as typed; the input filters and the empty check on the Done button are the
    // only limits on it.
    val nickname: String = mNickEditText.text.toString()
    val call: Call<BaseHttpBody<ResponseBody>> =
      RetrofitClient.createService(CommunityApi::class.java)
        .changeNickname(nickname)
    this.sendRequest(call as Call<Any>, TYPE_UPDATE_NICK)
  }

  @OnClick(R.id.iv_avatar)
  fun onPickAvatar() {
    // The picker opens only after the storage permission is granted.
    PermissionRequest(this, Permission.Group.STORAGE)
      .onGranted { openImagePicker(this) }
      .start()
  }

  override fun afterTextChanged(p0: Editable?) {}
  override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
  override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
    // For example, deleting the last character disables Done, and typing one character enables it
    // again.
    mDoneBtn.isEnabled = !TextUtils.isEmpty(text)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled results, and results with no data, are ignored for both the pick and the crop
    // request codes.
    if (data == null || resultCode != Activity.RESULT_OK) {
      return
    }
    if (requestCode == REQUEST_PICK_IMAGE) {
      // The selection list is read from the picker's result extra; only its first Uri is used.
      val mSelected: List<Uri> =
        data.getParcelableArrayListExtra<Uri>("extra_result_selection") ?: return
      if (mSelected.isEmpty()) {
        return
      }
      // 获取图片的Uri
      val imageUri: Uri? = mSelected[0]
      if (imageUri != null) {
        // 创建一个调用系统裁剪图片的意图
        val intent = Intent("com.android.camera.action.CROP")
        // 设置数据和类型
        intent.setDataAndType(imageUri, "image/*")
        // 头像保存的位置
        avatarFile = File(
          context!!.getExternalCacheDir(),
          "" + System.currentTimeMillis()
        )
        val outputUri: Parcelable? = Uri.fromFile(avatarFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        // 设置权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // 开启裁剪
        intent.putExtra("crop", "true")
        // 宽
        intent.putExtra("aspectX", 1)
        // 高
        intent.putExtra("aspectY", 1)
        // 裁剪图片宽度
        intent.putExtra("outputX", 200)
        // 裁剪图片高度
        intent.putExtra("outputY", 200)
        // 返回数据
        intent.putExtra("return-data", true)
        // 不需要面部识别
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, REQUEST_CROP_IMAGE)
      }
    } else if (requestCode == REQUEST_CROP_IMAGE) {
      // 获取返回的数据
      val uri: Uri? = data.getData()
      if (uri != null) {
        // 使用 Glide 加载头像
        Glide.with(this)
          .load(uri)
          .apply(RequestOptions.bitmapTransform(LightBorderCircleTransform()))
          .into(mAvatarView)
      } else {
        // 获取 Bitmap 图片
        val bitmap: Bitmap? = data.getParcelableExtra<Bitmap>("data")
        mAvatarView.setImageBitmap(bitmap)
      }
    }
  }

  /**
   * AvatarUploader calls this with the uploaded image URL; the changeAvatar request's success then
   * arrives in onSuccess as TYPE_UPLOAD_AVATAR.
   */
  override fun onSuccess(imageUrl: String) {
    val call =
      RetrofitClient.createService(CommunityApi::class.java)
        .changeAvatar(imageUrl)
    sendRequest(call, TYPE_UPLOAD_AVATAR)
  }

  /**
   * Returns null when the fragment has no view, and in that case caches nothing. A null lookup
   * result is stored, but the null check means that id is looked up again next time.
   */
  override fun findViewCached(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap<Int, View?>()
    }
    var view: View? = viewCache!!.get(id)
    if (view == null) {
      val rootView: View = getView() ?: return null
      view = rootView.findViewById<View?>(id)
      viewCache!!.put(id, view)
    }
    return view
  }

  /**
   * On upload failure the dialog is closed and no nickname request is sent.
   */
  override fun onFailure() {
    getMProgressDialog().dismiss()
  }

  override fun clearViewCache() {
    viewCache?.clear()
  }

  companion object {
    fun getSupportHelper(fragment: PerfectUserInfoFragment): SupportActivity {
      return fragment._mActivity
    }

    fun openImagePicker(fragment: PerfectUserInfoFragment) {
      // The result comes back to this fragment's onActivityResult under REQUEST_PICK_IMAGE.
      // Capture is enabled, with photos shared through the given file provider authority.
      Matisse.from(fragment)
        .choose(MimeType.ofImage())
        .capture(true)
        .captureStrategy(CaptureStrategy(true, "com.belvotia.community.fileProvider"))
        .countable(true)
        .showSingleMediaType(true)
        .imageEngine(GlideEngine())
        .forResult(fragment.REQUEST_PICK_IMAGE)
    }
  }
}
