/*
 * Runs a one-to-one chat screen that keeps a socket.io connection for live messages and pages the
 * history over REST. onViewCreated sets up a reversed list, reads the peer uid and calls connect.
 * When the socket connects, connect requests the newest page, and onSuccess stores the room id and
 * appends each page. Scrolling calls onLoadMoreRequested for older pages. Incoming "action" events
 * and acks of sent messages go in at index 0, and onDestroyView disconnects the socket and removes
 * its listeners.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import butterknife.BindView
import butterknife.OnClick
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.ApiConfig
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.utils.LinearLayoutManagerWithScrollTop
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.Logger
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ToastUtils
import com.belvotia.base.view.TitleBar
import com.belvotia.community.R
import com.belvotia.community.adapter.ChatAdapter
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.ChatList
import com.belvotia.community.model.Message
import com.belvotia.community.model.MessageBean
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class ChatDetailFragment : BaseFragment(), TextWatcher, BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * Returns null after a toast when uid equals the stored "user_uid", so callers must handle
         * null. Otherwise uid and name go into the arguments that onViewCreated reads back.
         */
        fun newInstance(uid: String, name: String?): ChatDetailFragment? {
            if (uid == KeyValueStore.getStringCompat("user_uid")) {
                ToastUtils.showToast(R.string.error_chat_with_self)
                return null
            }
            val fragment = ChatDetailFragment()
            val b = Bundle().apply {
                putString("uid", uid)
                putString("name", name)
            }
            fragment.arguments = b
            return fragment
        }
    }

    @BindView(R.id.title_bar)
    lateinit var mTitleBar: TitleBar
    @BindView(R.id.input)
    lateinit var mInputView: EditText
    @BindView(R.id.recycler_view)
    lateinit var mRecyclerView: RecyclerView
    @BindView(R.id.btn_send)
    lateinit var mSendBtn: Button
    /**
     * Created inside connect(), so it stays uninitialized when the network check fails; that is
     * why other methods test isInitialized first.
     */
    private lateinit var mSocket: Socket
    /**
     * Set from each chat-list response in onSuccess and sent inside every outgoing MessageBean.
     */
    private var roomId: String? = null
    private var userId: String? = null
    private lateinit var mChatAdapter: ChatAdapter

    /**
     * Socket callbacks arrive off the main thread, so only the adapter update is posted. The
     * "read" emit with the message id goes out right away, before the UI update.
     */
    private val messageListener = Emitter.Listener { args ->
        GsonUtils.Companion.fromJson(args[0].toString(), Message::class.java)?.let { message ->
            Logger.debug("get msg $message")
            //ack
            mSocket.emit("read", message.id)
            post {
                mChatAdapter.addData(0, message)
                scrollToLatest()
            }
        }
    }

    private val disconnectListener = Emitter.Listener {
        Logger.warn("app-warn", "socket disconnected: ${it[0]}")
    }

    /**
     * When no network is available, neither success nor fail runs; only the toast shows. The
     * timeout is in milliseconds, as withTimeoutOrNull takes it.
     */
    private fun connect(timeout: Long, success: () -> Unit, fail: () -> Unit) {
        if (!ErrorHandler.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_available_network)
            return
        }

        val options = IO.Options()
        // The query carries the stored token and the peer's uid, so userId must be set before the
        // first call; onViewCreated sets it just before calling connect.
        options.query = "token=${KeyValueStore.getString("user_token")}&other_uid=$userId"
        GlobalScope.launch(Dispatchers.Main) {
            val client = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
            // These are global IO defaults, so they also apply to any socket created later in the
            // process.
            IO.setDefaultOkHttpCallFactory(client)
            IO.setDefaultOkHttpWebSocketFactory(client)
            // A socket of an earlier try (still trying to reconnect) is closed before the new one.
            if (::mSocket.isInitialized) mSocket.disconnect()
            // When the system property "community.chat.url" is set, it replaces the base URL.
            mSocket = IO.socket(System.getProperty("community.chat.url", ApiConfig.getBaseUrl()), options)
            mSocket.on("action", messageListener)
            mSocket.on("disconnect", disconnectListener)
            mSocket.connect()
            // Checks every 10 ms on the main thread until connected; if the timeout passes first
            // the block yields null and fail() runs, but the socket stays open and keeps trying,
            // and its messages are shown once it connects.
            withTimeoutOrNull(timeout) {
                // wait until the socket reports itself connected
                while (!mSocket.connected()) {
                    delay(10)
                }
                Logger.debug("socket connected")
                success()
            } ?: fail()
        }
    }

    /**
     * When no connected socket exists, this reconnects with a 500 ms limit and calls itself again
     * on success, so the check repeats before anything is emitted.
     */
    private fun sendText(text: String) {
        // no socket exists when connect() stopped at the network check
        if (!::mSocket.isInitialized || !mSocket.connected()) {
            connect(500, { sendText(text) }, { ToastUtils.showToast(R.string.error_chat_socket_issue) })
            return
        }
        // The button stays disabled after sending, because the ack clears the input and
        // onTextChanged then sees empty text.
        view!!.findViewById<Button>(R.id.btn_send).isEnabled = false
        val message = MessageBean(roomId, text)
        // The ack's first argument is parsed as the server's Message and inserted at index 0, the
        // same way incoming messages are.
        mSocket.emit("action", GsonUtils.Companion.toJson(message), Ack {
            GsonUtils.Companion.fromJson(it[0].toString(), Message::class.java)?.let { r ->
                post {
                    mChatAdapter.addData(0, r)
                    scrollToLatest()
                    mInputView.setText(null)
                }
            }
        })
    }

    /**
     * Position 0 is the newest message because the layout manager uses reverseLayout.
     */
    private fun scrollToLatest() {
        mRecyclerView.smoothScrollToPosition(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The adapter is built here so the socket listener and onSuccess can use it once the view
        // exists.
        mChatAdapter = ChatAdapter(_mActivity)
        return inflater.inflate(R.layout.chat_detail_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // no socket exists when connect() stopped at the network check
        if (::mSocket.isInitialized) {
            mSocket.disconnect()
            // Removes the listeners added in connect, so they no longer touch the adapter after
            // the view is gone.
            mSocket.off("action")
            mSocket.off("disconnect")
        }
    }

    /**
     * The first page and older pages both come back with request code 1. With a page size of 20, a
     * page of 20 calls loadMoreComplete, while a page of 7 calls setHasMore(false). addData
     * appends to the end, which is the top of the reversed list, where older messages belong.
     */
    override fun onSuccess(code: Int, data: Any?, mHeaders: Map<String, Any>?) {
        super.onSuccess(code, data, mHeaders)
        if (code == 1 && data is ChatList) {
            roomId = data.room.id
            // A missing, empty or short page is the oldest one: there is no more to load.
            if (data.messageList?.isEmpty() != false || data.messageList.size < 20) {
                mChatAdapter.setHasMore(false)
            } else {
                mChatAdapter.loadMoreComplete()
            }
            if (data.messageList?.isNotEmpty() == true) {
                mChatAdapter.addData(data.messageList)
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Keeps the send button enabled only while the input holds text.
        mSendBtn.isEnabled = !s.isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * The last adapter item is the oldest message shown, and its id is the cursor for fetching the
     * "old" page before it.
     */
    override fun onLoadMoreRequested() {
        sendRequest(
            RetrofitClient.createService(CommunityApi::class.java).getChatList(
                userId,
                mChatAdapter.data.last().id,
                "old"
            ), 1
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // reverseLayout puts item 0 at the bottom, so newest messages sit above the input.
        mRecyclerView.layoutManager =
            LinearLayoutManagerWithScrollTop(activity).apply {
                orientation = LinearLayoutManager.VERTICAL
                reverseLayout = true
            }
        (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mChatAdapter.bindToRecyclerView(mRecyclerView)
        mChatAdapter.setUpFetchEnable(true)
        mChatAdapter.setOnLoadMoreListener(this, mRecyclerView)
        mInputView.addTextChangedListener(this)
        // Must be read before the connect call below, because connect puts userId into the socket
        // query.
        userId = arguments?.getString("uid")
        mTitleBar.setTitle(arguments?.getString("name"))

        // Waits up to 20 s for the socket, then requests the newest page with id 0 and direction
        // "new".
        connect(20000, {
            sendRequest(
                RetrofitClient.createService(CommunityApi::class.java).getChatList(userId, 0, "new"), 1
            )
        }, {
            post { ToastUtils.showToast(R.string.socket_timeout) }
        })
    }

    @OnClick(R.id.btn_send)
    fun sendMessage() {
        sendText(mInputView.text.toString())
    }
}
