/*
 * Lets the user type a new nickname and submit it to the community API from the title bar button.
 * The field runs through two input filters, and the button stays disabled while the field is
 * empty; this is checked again on every text change. The request carries REQ_CHANGE_NICKNAME. When
 * onSuccess sees that code, it broadcasts the name, returns it as the fragment result and leaves
 * the screen.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import butterknife.BindView
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.AlphanumericInputFilter
import com.belvotia.base.util.CharLengthFilter
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.view.TitleBar
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.NickNameChangeEvent
import me.yokeyword.fragmentation.ISupportFragment
import org.greenrobot.eventbus.EventBus
import retrofit2.Call

class NickNameSettingFragment : BaseFragment(), TextWatcher {
    @BindView(R.id.title_bar)
    lateinit var mTitleBar: TitleBar
    @BindView(R.id.et_nick)
    lateinit var mNickEditView: EditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.nickname_setting_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nickname is read when the button is tapped, not here, so the request sends whatever
        // the field holds at that moment.
        mTitleBar.setButtonClickListener {
            val nick = mNickEditView.text.toString()
            val call =
                RetrofitClient.createService(CommunityApi::class.java).changeNickname(nick)
            // The request code lets onSuccess tell this call apart from any other request that
            // goes through the same callbacks.
            sendRequest(call as Call<Any>, REQ_CHANGE_NICKNAME)
        }
        mNickEditView = view.findViewById(R.id.et_nick)
        mNickEditView.filters = arrayOf<InputFilter>(AlphanumericInputFilter(), CharLengthFilter())
        mNickEditView.addTextChangedListener(this)
        // Called once here because the text listener only fires on later edits, so an empty field
        // starts with the button disabled.
        updateButtonState()
        ErrorHandler.showKeyboard(mNickEditView)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateButtonState()
    }

    override fun afterTextChanged(s: Editable?) {}
    private fun updateButtonState() {
        mTitleBar.setButtonEnabled(!TextUtils.isEmpty(mNickEditView.text))
    }

    /**
     * The progress dialog is shown here and dismissed in stopLoading, which brackets each request.
     */
    override fun startLoading(requestCode: Int) {
        super.startLoading(requestCode)
        mProgressDialog.show()
    }

    override fun stopLoading(requestCode: Int) {
        super.stopLoading(requestCode)
        mProgressDialog.dismiss()
    }

    override fun onSuccess(requestCode: Int, result: Any?, extras: Map<String, Any?>?) {
        super.onSuccess(requestCode, result, extras)
        if (requestCode == REQ_CHANGE_NICKNAME) {
            // The name comes from the field, not from the server response, so it is the text as it
            // stands when the response arrives.
            val newName = mNickEditView.text.toString()
            val data = Bundle()
            // Callers get the name under the "name" key with RESULT_OK, and NickNameChangeEvent
            // subscribers get the same string through EventBus.
            data.putString("name", newName)
            EventBus.getDefault().post(NickNameChangeEvent(newName))
            setFragmentResult(ISupportFragment.RESULT_OK, data)
            // Runs after setFragmentResult so the result is stored before the fragment is popped.
            _mActivity.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val REQ_CHANGE_NICKNAME = 1
    }
}
