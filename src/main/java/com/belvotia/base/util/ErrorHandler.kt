/*
 * Holds stateless helpers for the app, all reached through the object and most marked @JvmStatic
 * for Java callers. They cover the soft keyboard, bitmap flattening, scaling and JPEG encoding,
 * file-size text, phone-number and URL checks, network state, server error codes and image
 * dimensions. Most of them get their Context from KeyValueStore.getContext(), so that must be
 * ready before they run. getImageScale reads the bounds and the EXIF orientation, and
 * getExifOrientation calls getRealFilePath only below Android N. versionName is the only field
 * that changes, and it caches the package version after the first successful lookup.
 */
package com.belvotia.base.util

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import org.greenrobot.eventbus.EventBus
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.regex.Pattern

object ErrorHandler {


    /**
     * 显示输入法
     *
     * @param view 显示键盘的view
     */
    @JvmStatic
    fun showKeyboard(view: View) {
        // Focus is requested first, and the input method is only asked 100 ms later, through the
        // view's message queue.
        view.requestFocus()
        val imm = KeyValueStore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.postDelayed({
            imm.showSoftInput(view, 0)
        }, 100)
    }

    /**
     * 隐藏输入法
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) {
            return
        }
        val inputManager = activity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // If no view has focus, a null token is passed. HIDE_NOT_ALWAYS leaves open a keyboard
        // that the user opened explicitly.
        inputManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Blends one channel over a white background using integer division. Example: fg 0 with alpha
     * 128 gives 0 + 255*127/255 = 127, which is mid grey.
     */
    private fun blendChannel(fg: Int, alpha: Int): Int {
        val bg = 255
        val a = alpha
        val af = 255 - alpha
        val f = (fg * a / 255) + (bg * af / 255)
        return if (f > 255) 255 else f
    }

    /**
     * 转 RGB，透明部分按白色背景混合
     */
    @JvmStatic
    fun applyAlpha(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        var index = 0
        // Walks row by row, so pixels[y * width + x] matches the row-major layout that
        // createBitmap expects.
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = bitmap.getPixel(x, y)
                val a = Color.alpha(p)
                val r = Color.red(p)
                val g = Color.green(p)
                val b = Color.blue(p)
                val rf = blendChannel(r, a)
                val gf = blendChannel(g, a)
                val bf = blendChannel(b, a)
                // Color.rgb sets alpha to 255, so the returned bitmap is fully opaque even though
                // its config is ARGB_8888.
                pixels[index] = Color.rgb(rf, gf, bf)
                index++
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    @JvmStatic
    fun toJpegBytes(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // JPEG stores no alpha, and 100 is the highest quality setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * 等比缩放并居中裁剪到 648x518
     */
    @JvmStatic
    fun fitBitmap(source: Bitmap): Bitmap {
        val desWidth = 648f
        val desHeight = 518f

        val width = source.width
        val height = source.height

        // Takes the larger ratio so that the scaled image covers all of 648x518, and the overflow
        // is cropped evenly. Example: 1296x518 gives ratios 0.5 and 1.0, so the image is drawn
        // 1296 wide from left -324.
        val ratio = Math.max(desWidth / width, desHeight / height)
        val scaleWidth = width * ratio
        val scaleHeight = height * ratio
        val desTop = (desHeight - scaleHeight) / 2f
        val dsetLeft = (desWidth - scaleWidth) / 2f
        val destRectF = RectF(
                dsetLeft,
                desTop,
                dsetLeft + scaleWidth,
                desTop + scaleHeight
        )
        val des = Bitmap.createBitmap(desWidth.toInt(), desHeight.toInt(), source.config)
        val canvas = Canvas(des)
        canvas.drawBitmap(source, null, destRectF, null)
        return des
    }

    @JvmStatic
    fun formatFileSize(size: Long): String {
        val nf = DecimalFormat("0.00")
        val s: Float = size.toFloat()
        val kb: Float = 1024F
        val mb: Float = kb * kb
        val gb: Float = mb * kb
        val tb: Float = gb * kb
        // Sizes below 1024 print as a whole number of bytes. Larger ones get two decimals, for
        // example 1536 gives "1.50 KB".
        if (s < kb) {
            return "$size B"
        }
        if (s < mb) {
            return nf.format(s / kb) + " KB"
        }
        if (s < gb) {
            return nf.format(s / mb) + " MB"
        }
        if (s < tb) {
            return nf.format(s / gb) + " GB"
        }
        return nf.format(s / tb) + " TB"
    }

    //是否手机号码
    @JvmStatic
    fun isPhoneNumber(phone: String?): Boolean {
        if (phone == null) {
            return false
        }
        // Only spaces are removed. "138 0013 8000" passes, but dashes or a leading + fail the
        // digit check.
        val s = phone.replace(" ", "")
        return s.length == 11 && TextUtils.isDigitsOnly(s)
    }

    @JvmStatic
    fun isWifiConnected(): Boolean {
        val connectivityManager = KeyValueStore.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing Wi-Fi NetworkInfo counts as not connected.
        val wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiNetworkInfo != null) {
            return wifiNetworkInfo.isConnected
        }
        return false
    }

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = KeyValueStore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network, or one that is not connected, gives false.
        return activeNetworkInfo?.isConnected ?: false
    }


    @JvmStatic
    fun handleError(resultCode: Int, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg!!)
        }
        // The message is shown for any code. Result code 21301 also posts a LogoutEvent on the
        // default EventBus.
        when (resultCode) {
            21301 -> EventBus.getDefault().post(LogoutEvent())
        }
    }

    data class ImageScale(val width: Int, val height: Int)

    @JvmStatic
    fun getImageScale(uri: Uri): ImageScale {
        val context = KeyValueStore.getContext()
        val orientation = getExifOrientation(uri)
        var options = BitmapFactory.Options()
        /**
         * Only the header is decoded, so just outWidth and outHeight are filled and no pixels are
         * allocated. If the stream cannot be opened, both keep their initial values.
         */
        options.inJustDecodeBounds = true
        /**
         * The stream opened here is closed once the bounds are read.
         */
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        /**
         * At 90 or 270 degrees the stored width and height are swapped, so the returned size
         * matches the image as displayed.
         */
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return ImageScale(options.outHeight, options.outWidth)
        }
        return ImageScale(options.outWidth, options.outHeight)
    }

    private fun getExifOrientation(uri: Uri): Int {
        val context = KeyValueStore.getContext()
        try {
            val exif: ExifInterface
            // Below Android N the framework ExifInterface has no InputStream constructor, so a
            // file path is needed. A path that is missing or unresolved reads as
            // ORIENTATION_NORMAL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                val path = getRealFilePath(context, uri)
                if (TextUtils.isEmpty(path) || !File(path).exists()) {
                    return ExifInterface.ORIENTATION_NORMAL
                }
                exif = ExifInterface(path)
            } else {
                exif = (context.contentResolver.openInputStream(uri) ?: return ExifInterface.ORIENTATION_NORMAL)
                        .use { ExifInterface(it) }
            }
            return exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: IOException) {
            // Only IOException is caught here and ends as ORIENTATION_NORMAL. Any other exception
            // reaches the caller.
            e.printStackTrace()
        }
        return ExifInterface.ORIENTATION_NORMAL
    }

    private fun getRealFilePath(context: Context, uri: Uri?): String? {
        var data: String? = null
        // A URI with no scheme, or a file: URI, yields its path directly. A URI with another
        // scheme that is not content: yields null.
        if (uri?.scheme == null) {
            data = uri?.path
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            // For this authority the path is rebuilt from the last segment under the public
            // Pictures directory, without querying the provider.
            if (uri.authority == "com.belvotia.community.fileProvider") {
                // 本应用 FileProvider 的文件位于公共图片目录
                if (uri.lastPathSegment == null) return null
                data = File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                        ),
                        uri.lastPathSegment!!
                ).absolutePath
            } else {
                var cursor: Cursor? = null
                try {
                    // Other content URIs are resolved through the MediaStore DATA column. A
                    // missing cursor, empty result or absent column leaves data null.
                    cursor = context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
                    if (null != cursor && cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                        if (index > -1) {
                            data = cursor.getString(index)
                        }
                    }
                    cursor?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    cursor?.close()
                }

            }
        }
        Logger.debug("getRealFilePath get $uri return path $data")
        return data
    }

    private const val URL_PATTERN = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"

    @JvmStatic
    fun isUrl(urlStr: String?): Boolean {
        if (urlStr == null)
            return false
        val patten = Pattern.compile(URL_PATTERN)
        val match = patten.matcher(urlStr)
        // matches() needs the whole string to fit, so a URL inside other text fails. The pattern
        // is compiled on every call.
        return match.matches()
    }

    private var versionName: String? = null
    @JvmStatic
    fun getVersionName(): String {
        // A null or empty name is looked up again on each call, so only a non-empty name stays
        // cached.
        if (versionName.isNullOrEmpty()) {
            val app = KeyValueStore.getContext()
            val info = app.packageManager.getPackageInfo(app.packageName,0)
            versionName = info.versionName
        }
        return versionName?:""
    }

    /**
     * 判断app是否在前台
     *
     * @return true为在前台，false为不在前台
     */
    @JvmStatic
    fun isAppForeground(): Boolean {
        val context = KeyValueStore.getContext()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        // Only the first process named after the package is checked. It counts as foreground only
        // at IMPORTANCE_FOREGROUND, and having no matching process gives false.
        for (appProcess in appProcesses) {
            if (appProcess.processName == context.packageName) {
                return if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    false
                } else {
                    true
                }
            }
        }
        return false
    }

    /** The MD5 digest of the bytes (AvatarUploader names uploads by it). */
    @JvmStatic
    fun MD5(bytes: ByteArray): ByteArray? {
        // Returns the raw 16-byte digest, not hex text.
        return java.security.MessageDigest.getInstance("MD5").digest(bytes)
    }

    @JvmStatic
    fun decodeBase64(encodeStr: String): String {
        // URL_SAFE expects '-' and '_' in place of '+' and '/'. The bytes are read as UTF-8, and
        // invalid Base64 throws IllegalArgumentException.
        val bytes = Base64.decode(encodeStr, Base64.URL_SAFE)
        return String(bytes)
    }

}
