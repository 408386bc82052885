/*
 * Second step of changing the phone number: it shows the number passed in the "phone" argument,
 * waits for a verification code of at least four characters, and then runs two requests one after
 * the other. The title bar button sends verifySms as request 1. Success of request 1 sends
 * changePhone as request 2, and success of request 2 sets RESULT_OK and goes back. The progress
 * dialog appears when request 1 starts and stays up until request 2 stops or either request fails.
 */
package com.belvotia.community.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.belvotia.base.BaseFragment;
import com.belvotia.base.net.BaseHttpBody;
import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import me.yokeyword.fragmentation.ISupportFragment;

public final class ChangePhoneNumStep2Fragment extends BaseFragment {
    /**
     * Shared instance of the nested Companion, which has no members beyond its constructors.
     */
    public static final ChangePhoneNumStep2Fragment.Companion Companion = new ChangePhoneNumStep2Fragment.Companion((byte) 0);
    @BindView(R.id.tv_phone) public TextView mPhoneTextView;
    @BindView(R.id.title_bar) public TitleBar mTitleBar;
    @BindView(R.id.et_code) public EditText mVerifyCodeView;
    /**
     * Read from the arguments in onViewCreated. It may contain spaces, which are removed before
     * each request.
     */
    private String phone;
    private HashMap viewCache;

    // Sends the entered code together with the phone number stripped of spaces (request 1)
    public static final void submitVerifyCode(ChangePhoneNumStep2Fragment fragment) {
        String phone = fragment.phone;
        // For example "123 456 789" becomes "123456789"; with no phone argument, null is passed
        // on.
        String number = phone != null ? phone.replace(" ", "") : null;
        CommunityApi api = RetrofitClient.createService(CommunityApi.class);
        // The button that calls this is enabled only once this field holds four or more
        // characters.
        EditText verifyCodeView = fragment.mVerifyCodeView;
        fragment.sendRequest(api.verifySms(number, verifyCodeView.getText().toString()), 1);
    }

    @Override
    public final View findViewCached(int id) {
        // The map is created on first use and emptied in onDestroyView.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public final void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.change_phone_step2_layout, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public final boolean onError(int requestId, BaseHttpBody<Object> baseHttpBody, Throwable throwable, Map<String, ? extends Object> extData) {
        // Dismisses the dialog on failure of either request, because the dialog shown for request
        // 1 would otherwise stay open; super then decides the return value.
        this.getMProgressDialog().dismiss();
        return super.onError(requestId, baseHttpBody, throwable, extData);
    }

    @Override
    public final void onSuccess(int requestId, Object object, Map<String, ? extends Object> map) {
        super.onSuccess(requestId, object, map);
        // On success of request 2, an OK result with no data is set and then onBackPressed is
        // called on _mActivity. Ids other than 1 and 2 are ignored.
        if (requestId != 1) {
            if (requestId == 2) {
                this.setFragmentResult(ISupportFragment.RESULT_OK, (Bundle) null);
                this._mActivity.onBackPressed();
            }
            return;
        }
        // Sends the same number as request 1, again stripped of spaces, so both calls use one
        // number.
        this.sendRequest(RetrofitClient.createService(CommunityApi.class).changePhone(this.phone != null ? this.phone.replace(" ", "") : null), 2);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TitleBar titleBar = this.mTitleBar;
        titleBar.setButtonClickListener(() -> {
            ChangePhoneNumStep2Fragment.submitVerifyCode(this);
            return Unit.INSTANCE;
        });
        // Stays disabled until the text watcher sees at least four characters.
        this.mTitleBar.setButtonEnabled(false);
        // The saved-state parameter is not used after super, so it is reused for the arguments;
        // without arguments, phone stays null.
        bundle = this.getArguments();
        this.phone = bundle != null ? bundle.getString("phone") : null;
        this.mPhoneTextView.setText(this.phone);
        this.mVerifyCodeView.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                TitleBar titleBar = ChangePhoneNumStep2Fragment.this.mTitleBar;
                // For example "123" keeps the button off and "1234" turns it on; deleting back to
                // three characters turns it off again.
                titleBar.setButtonEnabled(charSequence != null && charSequence.length() >= 4);
            }
        });
        // Opens the keyboard on the code field so the user can type at once.
        ErrorHandler.showKeyboard(this.mVerifyCodeView);
    }

    @Override
    public final void startLoading(int requestId) {
        super.startLoading(requestId);
        // Only request 1 shows the dialog; request 2 starts while it is still up.
        if (requestId != 1) {
            return;
        }
        this.getMProgressDialog().show();
    }

    @Override
    public final void stopLoading(int requestId) {
        super.stopLoading(requestId);
        // The dialog stays up when request 1 stops because request 2 follows, and only the stop of
        // request 2 closes it.
        if (requestId != 2) {
            return;
        }
        this.getMProgressDialog().dismiss();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The byte argument only selects this overload; it is ignored and the private constructor
         * runs.
         */
        public Companion(byte marker) {
            this();
        }
    }

}
