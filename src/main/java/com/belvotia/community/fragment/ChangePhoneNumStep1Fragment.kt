/*
 * Runs the first step of changing the account phone number, which is to collect a new number and
 * request an SMS for it. The current number comes from the "phone" argument and is shown above the
 * input. The title bar button stays enabled only while the field holds a valid number. Submitting
 * strips spaces, rejects a number equal to the current one, and sends request 1. Its success opens
 * ChangePhoneNumStep2Fragment as request 2, and a RESULT_OK from that step closes this screen too.
 */
package com.belvotia.community.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ToastUtils
import com.belvotia.base.view.TitleBar
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.utils.PhoneNumberTextWatcher
import retrofit2.Call

class ChangePhoneNumStep1Fragment: BaseFragment() {

    @BindView(R.id.title_bar)
    lateinit var mTitleBar: TitleBar

    @BindView(R.id.tv_phone)
    lateinit var mPhoneTextView: TextView

    @BindView(R.id.et_phone)
    lateinit var mPhoneNumView: EditText

    /**
     * Current number from the arguments, used only to reject an unchanged number; it is null if no
     * "phone" argument was passed.
     */
    private var phone: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.change_phone_step1_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTitleBar.setButtonClickListener {
            checkAndSubmit()
        }
        // The button starts disabled and is enabled only once the text watcher sees a valid
        // number.
        mTitleBar.setButtonEnabled(false)
        phone = arguments?.getString("phone")
        mPhoneTextView.text = getString(R.string.current_phone_is, phone)
        // This re-assigns the view bound through R.id.et_phone, so later code uses the view found
        // in this layout.
        mPhoneNumView = view.findViewById(R.id.et_phone)

        mPhoneNumView.addTextChangedListener(object: PhoneNumberTextWatcher(mPhoneNumView) {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(sequence, start, before, count)
                // The whole field is rechecked after every edit, so the button's state follows the
                // current text rather than the last change.
                mTitleBar.setButtonEnabled(ErrorHandler.isPhoneNumber(mPhoneNumView.text.toString()))
            }

        })
        ErrorHandler.showKeyboard(mPhoneNumView)
    }

    override fun onSuccess(reqId: Int, data: Any?, extData: Map<String, Any?>?) {
        super.onSuccess(reqId, data, extData)
        // Request 1 is the sendSms call made in checkAndSubmit, so step 2 opens only after the SMS
        // request succeeds.
        if (reqId == 1) {
            val args = Bundle()
            args.putString("phone", mPhoneNumView.text.toString())
            val fragment = ChangePhoneNumStep2Fragment()
            fragment.arguments = args
            // Request code 2 is the one onFragmentResult checks to close this screen after step 2.
            startForResult(fragment, 2)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // The second step finished successfully, so this screen is closed as well
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            activity?.onBackPressed()
        }
    }

    private fun checkAndSubmit() {
        val phone = mPhoneNumView.text.toString()
        // This check runs again on submit even though the button is gated by the same test.
        if (!ErrorHandler.isPhoneNumber(phone)) {
            ToastUtils.showToast(R.string.error_wrong_phone_nummber)
            return
        }
        ErrorHandler.hideKeyboard(activity)
        // Spaces are removed before comparing and sending, so an entry of "123 4567" matches a
        // stored "1234567" and is rejected as a duplicate.
        val phoneNum = mPhoneNumView.text.toString().replace(" ", "")
        if (phoneNum == this.phone) {
            ToastUtils.showToast(R.string.duplicate_phone_num)
            return
        }
        val call = RetrofitClient.createService(CommunityApi::class.java).sendSms(phoneNum)
        // The cast fits the generic sendRequest signature, and the result comes back through
        // onSuccess with id 1.
        sendRequest(call as Call<Any>, 1)
    }

    override fun stopLoading(requestId: Int) {
        super.stopLoading(requestId)
        // The dialog is dismissed for every request, although startLoading shows it only for
        // request 1.
        mProgressDialog.dismiss()
    }

    override fun startLoading(requestId: Int) {
        super.startLoading(requestId)
        if (requestId == 1) mProgressDialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
