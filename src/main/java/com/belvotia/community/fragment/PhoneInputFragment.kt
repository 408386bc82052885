/*
 * Collects a phone number, asks the server to send an SMS code to it, and on success opens
 * VerifyCodeFragment with the number as its "phone" argument. onCreateView wires up the input
 * field, the fetch-code button, back navigation, the password-login link and the clickable
 * agreement text. onClick validates the number and sends the request tagged with requestCode, and
 * onSuccess and startLoading react only when that tag comes back. The fetch button's enabled state
 * follows the field's validity on every edit.
 */
package com.belvotia.community.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ToastUtils
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.utils.ClickableTextBuilder
import com.belvotia.community.utils.PhoneNumberTextWatcher

class PhoneInputFragment : BaseFragment(), View.OnClickListener {
    private lateinit var backView: View
    private lateinit var phoneNumView: EditText
    private lateinit var fetchCodeButton: Button
    private lateinit var agreementView: TextView
    private lateinit var loginByPwdView: View
    /**
     * Tags the SMS request so that onSuccess and startLoading can tell its callbacks apart from
     * those of any other request.
     */
    private val requestCode = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.login_input_phone_layout, null)
        loginByPwdView = view.findViewById(R.id.tv_login_with_pwd)
        loginByPwdView.setOnClickListener(this)

        fetchCodeButton = view.findViewById<Button>(R.id.btn_fetch_code)
        phoneNumView = view.findViewById(R.id.et_phone)
        phoneNumView.addTextChangedListener(object : PhoneNumberTextWatcher(phoneNumView) {
            override fun onTextChanged(sequence: CharSequence?, startIndex: Int, removeCount: Int, addCount: Int) {
                // The parent watcher's handling runs first, so the check below sees the field only
                // after the parent has handled this edit.
                super.onTextChanged(sequence, startIndex, removeCount, addCount)
                // Re-evaluated on every edit, so the button is disabled as soon as the text stops
                // passing isPhoneNumber.
                fetchCodeButton.isEnabled = ErrorHandler.isPhoneNumber(phoneNumView.text.toString())
            }
        })
        ErrorHandler.showKeyboard(phoneNumView)

        fetchCodeButton.setOnClickListener(this)

        backView = view.findViewById(R.id.back)
        backView.setOnClickListener {
            _mActivity.onBackPressed()
        }

        agreementView= view.findViewById(R.id.tv_agreement)
        val tips = getString(R.string.agreement_tips)
        val agreement = getString(R.string.login_agreement)
        val text = ClickableTextBuilder(tips, agreement, R.color.agreement_clickable_color, "https://community.example/agreement.html")
        val privacy = getString(R.string.login_privacy)
        text.appendClickableSpan(privacy, R.color.agreement_clickable_color, "https://community.example/privacy.html")
        // Without LinkMovementMethod the clickable spans would not respond to taps, and the
        // transparent highlight hides the tap background.
        agreementView.movementMethod = LinkMovementMethod.getInstance()
        agreementView.highlightColor = Color.TRANSPARENT
        agreementView.text = text

        return view
    }

    override fun onClick(view: View?) {
        if (null == view) return
        when(view.id) {
            R.id.btn_fetch_code -> {
                val phone = phoneNumView.text.toString()
                // Validated again at click time rather than relying only on the button's enabled
                // state.
                if (!ErrorHandler.isPhoneNumber(phone)) {
                    ToastUtils.showToast(R.string.error_wrong_phone_nummber)
                    return
                }

                ErrorHandler.hideKeyboard(activity)
                // Spaces are stripped from the number sent to the server, while the check above
                // used the text as typed.
                sendRequest(RetrofitClient.createService(CommunityApi::class.java).sendSms(phoneNumView.text.toString().replace(" ", "")), requestCode)
            }

            R.id.tv_login_with_pwd -> {
                start(LoginWithPasswordFragment())
            }
        }
    }

    override fun onSuccess(code: Int, data: Any?, headers: Map<String, Any>?) {
        super.onSuccess(code, data, headers)
        if (requestCode == code) {
            ToastUtils.showToast(R.string.toast_success_fetch_sms_code)
            val verifyCodeFragment = VerifyCodeFragment()
            val args = Bundle()
            // The number is passed with any spaces still in it, and VerifyCodeFragment shows it as
            // is and strips the spaces itself before logging in.
            args.putString("phone", phoneNumView.text.toString())
            verifyCodeFragment.arguments = args
            start(verifyCodeFragment)
        }
    }

    override fun startLoading(code: Int) {
        super.startLoading(code)
        if (code == requestCode) {
            mProgressDialog.show()
        }
    }

    override fun stopLoading(code: Int) {
        super.stopLoading(code)
        // Dismisses for every code, although startLoading shows the dialog only for requestCode.
        mProgressDialog.dismiss()
    }

}
