/*
 * Uploads an image to Qiniu storage and reports the resulting URL, or a failure, to an AvatarView.
 * uploadImage reads the stream into bytes on the IO dispatcher inside a GlobalScope coroutine,
 * fetches an upload token from the community API, then passes both to uploadBytes. uploadBytes
 * names the object by the MD5 hex of the bytes and sends it through one UploadManager that the
 * companion shares across all instances. On success the URL is the image host plus the key Qiniu
 * returns; every failure path ends in onFailure.
 */
package com.belvotia.community.utils

import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.Logger
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ToastUtils
import com.belvotia.community.api.CommunityApi
import com.qiniu.android.collect.Config
import com.qiniu.android.common.AutoZone
import com.qiniu.android.common.FixedZone
import com.qiniu.android.common.Zone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class AvatarUploader(private val callback: AvatarView) {
    companion object {
        /**
         * Created on the first upload and reused afterwards, so the zone that uploadZone picked
         * then applies to every later upload in the process.
         */
        private var uploadManager: UploadManager? = null

        fun getCallback(uploader: AvatarUploader): AvatarView {
            return uploader.callback
        }

        private suspend fun getToken(): String? {
            return withContext(Dispatchers.IO) {
                // A failed request (offline, timeout) gives no token, so the upload reports failure.
                return@withContext try {
                    // The blocking execute call runs on the IO dispatcher through withContext; the
                    // whole response body text becomes the token, and a null body also yields
                    // null.
                    RetrofitClient.createService(CommunityApi::class.java)
                            .uploadToken
                            .execute()
                            .body()
                            ?.string()
                } catch (e: IOException) {
                    null
                }
            }
        }

        /**
         * Qiniu finds its upload host itself, unless the setting community.upload.host names one
         * ("host:port", posted to as http://host:port/); then the SDK's statistics stay off too.
         */
        private fun uploadZone(): Zone {
            val host = System.getProperty("community.upload.host") ?: return AutoZone()
            Config.isRecord = false
            Config.isUpload = false
            return FixedZone(arrayOf(host))
        }

        fun uploadBytes(uploader: AvatarUploader, token: String?, bytes: ByteArray) {
            // A null token means the token fetch failed or gave no body, so report failure without
            // uploading.
            if (token == null) {
                getCallback(uploader).onFailure()
                return
            }
            // The upload key is the MD5 of the data, or the current time if no digest is available
            val sb = StringBuilder()
            val digest = ErrorHandler.MD5(bytes)
            if (digest != null && !digest.isEmpty()) {
                digest.forEach { b ->
                    val hex = Integer.toHexString(b.toInt() and 255)
                    if (hex.length < 2) {
                        sb.append(0)
                    }
                    sb.append(hex)
                }
            } else {
                // The fallback key is the decimal epoch milliseconds, so two such uploads in the
                // same millisecond would share a key.
                sb.append(System.currentTimeMillis())
            }
            val md5 = sb.toString()
            Logger.debugWithTag("QiniuImageUploadManager", "upload image md5: $md5")
            // Copying the property into a local lets the null check smart-cast it, since a mutable
            // property could change between reads.
            var um = uploadManager
            if (um == null) {
                um = UploadManager(Configuration.Builder().zone(uploadZone()).build())
                uploadManager = um
            }
            um.put(bytes, md5, token, object : UpCompletionHandler {
                override fun complete(fileKey: String?, info: ResponseInfo, obj: JSONObject?) {
                    if (info.isOK) {
                        // The final key comes from Qiniu's JSON reply rather than the md5 sent; a
                        // missing or empty key counts as failure even when the response was OK.
                        val key = obj!!["key"] as String?
                        if (key.isNullOrEmpty()) {
                            getCallback(uploader).onFailure()
                            return
                        }
                        // The key is appended directly to the host, so a host set through
                        // community.image.host needs its own trailing slash.
                        val url = System.getProperty("community.image.host", "http://img.photos.example/") + key
                        Logger.debugWithTag("QiniuImageUploadManager", "upload img success: $url")
                        getCallback(uploader).onSuccess(url)
                    } else {
                        val error = info.error
                        if (error.isNotEmpty()) {
                            // Qiniu's error text is shown to the user as a toast before the
                            // callback hears of the failure.
                            ToastUtils.showToast(error)
                        }
                        getCallback(uploader).onFailure()
                    }
                }
            }, null)
        }
    }

    interface AvatarView {
        fun onSuccess(updatedUrl: String)
        fun onFailure()
    }

    /**
     * Reads to end of stream in 1024-byte chunks, then closes the stream, so callers must not
     * reuse it.
     */
    suspend fun getBytes(stream: InputStream): ByteArray {
        return withContext(Dispatchers.IO) {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var n = stream.read(buffer);
            while (-1 != n) {
                output.write(buffer, 0, n)
                n = stream.read(buffer)
            }
            stream.close()
            return@withContext output.toByteArray()
        }
    }

    fun uploadFile(file: File) {
        // FileInputStream throws in the caller's thread if the file cannot be opened, before any
        // coroutine starts.
        uploadImage(FileInputStream(file))
    }

    fun uploadImage(stream: InputStream?) {
        if (stream == null) {
            Logger.warn("QiniuImageUploadManager", "stream is null")
            callback.onFailure()
            return
        }
        // The order is fixed: the bytes are read, then the token is fetched, and only then does
        // uploadBytes run with both.
        GlobalScope.launch {
            val bytes = getBytes(stream)
            val token = getToken()
            Logger.debugWithTag("QiniuImageUploadManager", "token $token");
            AvatarUploader.uploadBytes(this@AvatarUploader, token, bytes)
        }
    }
}
