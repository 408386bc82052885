/*
 * Handles the second step of SMS login: it shows the phone number from the "phone" argument and
 * sends the typed code with the device's push register id to smsLogin. It also lets the user
 * request a new code once a 60-second countdown ends. Two request tags separate the login call
 * from the resend call in onSuccess and startLoading. ResendTimer starts when the view is created,
 * restarts after each successful resend and is cancelled in onDestroyView. A successful login
 * stores the token, then either finishes the activity or moves on to PerfectUserInfoFragment,
 * depending on hasNickName.
 */
package com.belvotia.community.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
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
import com.belvotia.community.model.LoginBean
import com.belvotia.community.utils.ClickableTextBuilder
import com.belvotia.community.utils.LoginUtils
import com.belvotia.community.utils.MobPushHelper

class VerifyCodeFragment : BaseFragment(), View.OnClickListener {
    private lateinit var loginButton: Button
    private lateinit var resendButton: TextView
    private lateinit var smsCodeView: EditText
    private lateinit var phoneView: TextView
    private lateinit var agreementView: TextView
    private lateinit var countDownTimer: ResendTimer
    /**
     * Null when the fragment was started without a "phone" argument, and in that case the login
     * click does nothing.
     */
    private var phone: String? = null

    /**
     * These tags are passed with sendRequest and matched in onSuccess and startLoading, so the two
     * values must stay distinct.
     */
    private val loginRequestCode = 1
    private val resendRequestCode = 2


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.login_by_verify_code_layout, null)
        phoneView = view.findViewById(R.id.tv_phone)

        phone = arguments?.getString("phone")
        phoneView.text = phone

        smsCodeView = view.findViewById(R.id.et_code)
        smsCodeView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(e: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                loginButton.isEnabled = s?.length ?: 0 >= 4
                resendButton.visibility = if (s?.length ?: 0 >= 4) View.INVISIBLE else View.VISIBLE
            }
        })
        ErrorHandler.showKeyboard(smsCodeView)

        loginButton = view.findViewById(R.id.btn_login)
        loginButton.setOnClickListener(this)

        resendButton = view.findViewById(R.id.btn_resend)
        resendButton.setOnClickListener(this)

        agreementView= view.findViewById(R.id.tv_agreement)
        val tips = getString(R.string.agreement_tips)
        val agreement = getString(R.string.login_agreement)
        val text = ClickableTextBuilder(tips, agreement, R.color.agreement_clickable_color, "https://community.example/agreement.html")
        val privacy = getString(R.string.login_privacy)
        text.appendClickableSpan(privacy, R.color.agreement_clickable_color, "https://community.example/privacy.html")
        agreementView.movementMethod = LinkMovementMethod.getInstance()
        agreementView.highlightColor = Color.TRANSPARENT
        agreementView.text = text

        // Starting the timer here keeps the resend button disabled for the first minute after the
        // code was sent.
        countDownTimer = ResendTimer()
        countDownTimer.start()

        //获取设备注册ID
        MobPushHelper.ensureRegisterId()

        return view
    }

    override fun onClick(view: View?) {
        if (null == view) return
        when(view.id) {
            R.id.btn_login -> {
                // Spaces are removed before login, and a missing number makes the click return
                // without sending anything.
                val phone = phone?.replace(" ", "")
                if (null == phone) return
                if (!ErrorHandler.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_available_network)
                    return
                }

                // The register id is read at click time, after ensureRegisterId was called in
                // onCreateView.
                val registerId = MobPushHelper.getRegisterId()
                val code = smsCodeView.text.toString().trim()
                sendRequest(RetrofitClient.createService(CommunityApi::class.java).smsLogin(phone, code, registerId), loginRequestCode)
            }

            R.id.btn_resend -> {
                // Resend reads the number back from the displayed text rather than from phone,
                // validates it with its spaces and sends it without them.
                val phone = phoneView.text.toString()
                if (!ErrorHandler.isPhoneNumber(phone)) {
                    ToastUtils.showToast(R.string.error_wrong_phone_nummber)
                    return
                }

                ErrorHandler.hideKeyboard(activity)
                sendRequest(RetrofitClient.createService(CommunityApi::class.java).sendSms(phoneView.text.toString().replace(" ", "")), resendRequestCode)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops further ticks from touching resendButton after the view is destroyed.
        countDownTimer.cancel()
    }

    override fun onSuccess(code: Int, data: Any?, headers: Map<String, Any>?) {
        super.onSuccess(code, data, headers)
        if (loginRequestCode == code) {
            // A response that is not a LoginBean ends the handling with no token stored and no
            // navigation.
            val result = data as? LoginBean ?: return
            LoginUtils.login(result.token)
            if (result.hasNickName) {
                activity?.finish()
            } else {
                start(PerfectUserInfoFragment())
            }
        } else if (resendRequestCode == code) {
            ToastUtils.showToast(com.belvotia.community.R.string.toast_success_fetch_sms_code)
            // Restarting the timer disables the resend button again for another 60 seconds.
            countDownTimer.start()
        }
    }

    override fun startLoading(code: Int) {
        super.startLoading(code)
        if (code == loginRequestCode) {
            mProgressDialog.show()
        } else if (code == resendRequestCode) {
            // Both request tags show the same progress dialog, and stopLoading dismisses it
            // regardless of the tag.
            mProgressDialog.show()
        }
    }

    override fun stopLoading(code: Int) {
        super.stopLoading(code)
        mProgressDialog.dismiss()
    }

    /**
     * Counts down 60,000 ms in 1,000 ms steps. While it runs, the resend button stays disabled and
     * shows the remaining seconds, and onFinish re-enables it with the plain resend label.
     */
    inner class ResendTimer : CountDownTimer(60 * 1000L, 1000L) {
        override fun onFinish() {
            resendButton.isEnabled = true
            resendButton.setText(R.string.resend)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 45,300 ms left is shown as 45.
            resendButton.text = resources.getString(R.string.resend_after_mins, millisUntilFinished / 1000)
            resendButton.isEnabled = false
        }
    }
}
