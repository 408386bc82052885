/*
 * Lets the user type or paste a link, sends it to a conversion endpoint, and on success replaces
 * this screen with a new-post screen carrying the converted result. The fragment watches its own
 * edit text so that the title-bar button, which starts the conversion, is enabled only while the
 * field holds text. After layout, clipboard text that ErrorHandler.isUrl accepts is shown in a
 * tappable row, and tapping it copies the clipboard into the field. Request code 1 ties the
 * conversion call to the progress dialog in startLoading and stopLoading and to the result
 * handling in onSuccess.
 */
package com.belvotia.community.fragment

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.view.TitleBar
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.QuoteConvertBean

class ShareLinkFragment : BaseFragment(), TextWatcher {

    @BindView(R.id.title_bar)
    internal lateinit var mTitleBar: TitleBar
    @BindView(R.id.et_link)
    internal lateinit var mLinkEditText: EditText
    @BindView(R.id.ll_clip_content)
    internal lateinit var mClipView: View
    @BindView(R.id.tv_clipboard)
    internal lateinit var mClipTextView: TextView

    /**
     * Reads the first item of the primary clip as text, or null when there is no clip or the item
     * has no text. It throws if the fragment is detached, because context is forced non-null.
     */
    private val clipboardText: String?
        get() {
            val context = this.context!!
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val data = cm.primaryClip
            return data?.getItemAt(0)?.getText()?.toString()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.share_link_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mLinkEditText.addTextChangedListener(this)
        // Called once here because the watcher only reacts to later edits, so an empty field
        // starts with the button disabled.
        updateButtonState()

        // The title-bar button is the only trigger for the conversion request.
        mTitleBar.setButtonClickListener(View.OnClickListener { convertLink() })

        // Offer the clipboard content once the view is laid out
        mTitleBar.post(object : Runnable {
            override fun run() {
                val url = clipboardText
                // The offer row stays hidden unless isUrl accepts the clipboard text, which
                // includes null.
                if (ErrorHandler.isUrl(url)) {
                    mClipView.setVisibility(View.VISIBLE)
                    mClipTextView.setText(url)
                }
            }
        })
    }


    override fun startLoading(requestCode: Int) {
        super.startLoading(requestCode)
        // Only the conversion request (code 1) shows the dialog; other codes get just the base
        // handling.
        if (requestCode == 1) {
            mProgressDialog.show()
        }
    }

    override fun stopLoading(requestCode: Int) {
        super.stopLoading(requestCode)
        if (requestCode == 1) {
            mProgressDialog.dismiss()
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    /**
     * Runs on every edit, so clearing the field disables the button again.
     */
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        updateButtonState()
    }

    override fun afterTextChanged(editable: Editable?) {

    }

    /**
     * Reads the clipboard again at tap time instead of using the shown text, then hides the row so
     * the offer is not repeated.
     */
    @OnClick(R.id.ll_clip_content)
    fun pasteClipText() {
        val url = clipboardText
        mLinkEditText.setText(url)
        mClipView.setVisibility(View.GONE)
    }

    private fun convertLink() {
        // The field text is sent unchanged; when triggered from the title bar it is non-empty
        // because the button is disabled otherwise.
        val link = mLinkEditText.getText().toString()
        val call = RetrofitClient.createService(CommunityApi::class.java)
                .convertQuote(link)
        sendRequest(call, 1)
    }

    private fun updateButtonState() {
        mTitleBar.setButtonEnabled(!TextUtils.isEmpty(mLinkEditText.getText()))
    }

    override fun onSuccess(requestCode: Int, data: Any?, extras: Map<String, Any>?) {
        super.onSuccess(requestCode, data, extras)
        if (requestCode == 1) {
            // A response that is not a QuoteConvertBean is ignored and the screen stays open.
            val bean = data as? QuoteConvertBean ?: return
            val fragment = NewPostFragment()
            val args = Bundle()
            // The converted bean travels as a JSON string under "link" with type 2, and
            // "extra_group" is forwarded as received, null if absent; startWithPop replaces this
            // fragment with the new one.
            args.putString("link", GsonUtils.toJson(bean))
            args.putInt("type", 2)
            args.putString("extra_group", arguments?.getString("extra_group"))
            fragment.arguments = args
            startWithPop(fragment)
        }
    }

    companion object
}
