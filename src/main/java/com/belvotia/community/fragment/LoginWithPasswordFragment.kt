package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ToastUtils
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.LoginBean
import com.belvotia.community.utils.LoginUtils
import com.belvotia.community.utils.MobPushHelper
import com.belvotia.community.utils.PhoneNumberTextWatcher

/**
 * Login with phone number and password (account/login), opened from PhoneInputFragment. It ends
 * the way the SMS login does: the screen closes, or a user without a nickname goes on to
 * PerfectUserInfoFragment.
 */
class LoginWithPasswordFragment : BaseFragment(), View.OnClickListener {
    private lateinit var phoneNumView: EditText
    private lateinit var passwordView: EditText
    private lateinit var loginButton: Button
    private val loginRequestCode = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.login_with_password_layout, null)
        loginButton = view.findViewById(R.id.btn_login)
        loginButton.setOnClickListener(this)
        passwordView = view.findViewById(R.id.et_password)
        phoneNumView = view.findViewById(R.id.et_phone)
        phoneNumView.addTextChangedListener(object : PhoneNumberTextWatcher(phoneNumView) {
            override fun onTextChanged(sequence: CharSequence?, startIndex: Int, removeCount: Int, addCount: Int) {
                super.onTextChanged(sequence, startIndex, removeCount, addCount)
                loginButton.isEnabled = ErrorHandler.isPhoneNumber(phoneNumView.text.toString())
            }
        })
        ErrorHandler.showKeyboard(phoneNumView)
        view.findViewById<View>(R.id.back).setOnClickListener { pop() }
        return view
    }

    override fun onClick(view: View?) {
        if (view?.id != R.id.btn_login) return
        val phone = phoneNumView.text.toString()
        if (!ErrorHandler.isPhoneNumber(phone)) {
            ToastUtils.showToast(R.string.error_wrong_phone_nummber)
            return
        }
        ErrorHandler.hideKeyboard(activity)
        val api = RetrofitClient.createService(CommunityApi::class.java)
        sendRequest(api.login(phone.replace(" ", ""), passwordView.text.toString(), MobPushHelper.getRegisterId()), loginRequestCode)
    }

    override fun onSuccess(code: Int, data: Any?, headers: Map<String, Any>?) {
        super.onSuccess(code, data, headers)
        if (loginRequestCode == code) {
            val result = data as? LoginBean ?: return
            LoginUtils.login(result.token)
            if (result.hasNickName) {
                activity?.finish()
            } else {
                start(PerfectUserInfoFragment())
            }
        }
    }

    override fun startLoading(code: Int) {
        super.startLoading(code)
        mProgressDialog.show()
    }

    override fun stopLoading(code: Int) {
        super.stopLoading(code)
        mProgressDialog.dismiss()
    }
}
