/*
 * Shares content to WeChat through the Tencent OpenSDK. A single shared instance creates and
 * registers the IWXAPI handle, and two companion functions each build a share request in a
 * GlobalScope coroutine and send it through that handle. Both load a thumbnail synchronously with
 * Glide on the IO dispatcher before sending. The link share goes to the timeline scene and sends
 * nothing if its cover fails to load. The mini program share goes to the chat scene, tries a
 * fallback image, shrinks the JPEG to 128 KiB or less, and still sends without a thumbnail if no
 * image loads.
 */
package com.belvotia.community.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The private constructor means the only instance is the one held by the companion object, so the
 * init block runs only for that instance.
 */
class WeiXinHelper private constructor()
{
    /**
     * Set once in init and used by both share functions through instance.
     */
    val api: IWXAPI

    init {
        Logger.debugWithTag("WeiXinHelper","init")
        val context=KeyValueStore.getContext()
        val apiId="YOUR_WEIXIN_APP_ID"
        api = WXAPIFactory.createWXAPI(context,apiId,true)
        api.registerApp(apiId)
        // 微信刷新时重新注册应用
        val filter = IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP)
        // This receiver calls registerApp again with the same id each time the refresh broadcast
        // arrives.
        context.registerReceiver(object: BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                val apiId="YOUR_WEIXIN_APP_ID"
                Logger.debugWithTag("WeiXinHelper","onReceive ${ConstantsAPI.ACTION_REFRESH_WXAPP}")
                api.registerApp(apiId)
            }
        },filter)
    }
    companion object{
        /**
         * This is created eagerly when the companion object is first loaded, so the first call to
         * either share function runs the init block on the calling thread.
         */
        val instance=WeiXinHelper()
        fun shareToWeixinLink(webpageUrl:String,title:String?, coverImageUrl:String?) {
            // The coroutine is not tied to any lifecycle, and the function returns before the
            // share is sent.
            GlobalScope.launch {
                val webpage = WXWebpageObject()
                webpage.webpageUrl = webpageUrl
                val msg = WXMediaMessage(webpage)
                msg.title = title
                // Without a cover URL, the message is sent with no thumbData.
                if (coverImageUrl!=null) {
                    // The Glide get() call blocks, so it runs on the IO dispatcher. Any exception
                    // here is printed and ends the coroutine before sendReq, so no share is sent.
                    try {
                        withContext(Dispatchers.IO) {
                            val thumbBmp = Glide.with(KeyValueStore.getContext())
                                .`as`(Bitmap::class.java)
                                .load(coverImageUrl)
                                .submit()
                                .get() // 同步获取 Bitmap（阻塞线程）
                            val opaqueBmp = ErrorHandler.applyAlpha(thumbBmp)
                            msg.thumbData = ErrorHandler.toJpegBytes(opaqueBmp)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@launch
                    }
                }
                val req = SendMessageToWX.Req()
                // The current time in milliseconds becomes the transaction id, so two requests
                // made in the same millisecond get the same id.
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                // This uses the timeline scene, unlike the chat scene used by the mini program
                // share.
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                instance.api.sendReq(req)
            }
        }
        fun shareToWeiXinMiniProgram(webpageUrl: String, path: String, title: String?, imageUrl: String, fallbackImageUrl: String?) {
            GlobalScope.launch {
                val miniProgramObj = WXMiniProgramObject().apply {
                    this.webpageUrl = webpageUrl // 兼容低版本的网页链接
                    miniprogramType = 0  // 正式版:0，测试版:1，体验版:2
                    userName = "YOUR_MINI_PROGRAM_ID"    // 小程序原始id
                    this.path = path // 小程序页面路径;对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
                }
                val msg = WXMediaMessage(miniProgramObj).apply {
                    this.title = title // 小程序消息 title
                }
                withContext(Dispatchers.IO) {
                    // A failed primary load is printed and becomes null, so the fallback URL can
                    // be tried instead of ending the share.
                    var bitmap = try {
                        Glide.with(KeyValueStore.getContext())
                            .`as`(Bitmap::class.java)
                            .load(imageUrl)
                            .submit()
                            .get() // 同步获取 Bitmap（阻塞线程）
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    if (bitmap == null && fallbackImageUrl != null) {
                        bitmap = try {
                            Glide.with(KeyValueStore.getContext())
                                .`as`(Bitmap::class.java)
                                .load(fallbackImageUrl)
                                .submit()
                                .get() // 同步获取 Bitmap（阻塞线程）
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }

                    // This leaves the IO block with thumbData unset, but the request below is
                    // still sent, without a thumbnail.
                    if (bitmap == null) return@withContext

                    val scaledBitmap = ErrorHandler.fitBitmap(bitmap)
                    val outputBitmap = ErrorHandler.applyAlpha(scaledBitmap)

                    // 压缩质量直到文件大小合适
                    var quality = 100
                    var compressedBytes: ByteArray
                    // Each pass re-encodes from the same bitmap, starting at quality 100 and
                    // dropping by 3. It stops at the first result of at most 131072 bytes (128 *
                    // 1024). After the pass at quality 1 the counter becomes -2, so that last
                    // encoding is kept whatever its size, which means at most 34 passes run.
                    while (true) {
                        val out = ByteArrayOutputStream()
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                        val size = out.toByteArray().size
                        quality -= 3 // 每次降低质量
                        // The counter is lowered before this check, so the kept bytes always come
                        // from the quality used in this pass, not the new value.
                        if (size <= 128 * 1024L || quality < 0) {
                            compressedBytes = out.toByteArray()
                            break
                        }
                        out.close()
                        if (quality <= 0) {
                            compressedBytes = ErrorHandler.toJpegBytes(outputBitmap)
                            break
                        }
                    }

                    // 使用压缩后的图片
                    msg.thumbData = compressedBytes
                }

                val req = SendMessageToWX.Req().apply {
                    transaction = System.currentTimeMillis().toString()
                    message = msg
                    scene = SendMessageToWX.Req.WXSceneSession  // 默认分享到对话
                }

                // 发送请求
                instance.api.sendReq(req)
            }
        }
    }
}
