/*
 * Shows a password form that either changes an existing password or sets a first one, depending on
 * the "has_pwd" argument that show puts in the arguments bundle. onViewCreated reads that flag and
 * hides the old-password row when there is no password yet. It also registers this fragment as the
 * text watcher of both fields, so afterTextChanged calls updateButtonState and enables the
 * title-bar button only once the lengths are valid. Pressing the button runs submitPassword, which
 * sends a changePassword or setPassword call with request code 1; startLoading and stopLoading
 * show and hide the progress dialog around it. onSuccess shows a toast, returns RESULT_OK to the
 * caller and navigates back.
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
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import me.yokeyword.fragmentation.ISupportFragment;

import retrofit2.Call;

public final class ModifyPasswordFragment extends BaseFragment implements TextWatcher {
    /**
     * The byte constructor only delegates to the private no-argument one; Companion declares no
     * other members.
     */
    public static final Companion Companion = new Companion((byte) 0);

    /**
     * Filled from the layout by ModifyPasswordFragment_ViewBinding and set back to null by its
     * unbind, so they are usable only while the view exists.
     */
    @BindView(R.id.title_bar) public TitleBar mTitleBar;
    @BindView(R.id.tips_view) public TextView mTipsView;
    @BindView(R.id.ll_old_pwd) public View mOldPwdContainer;
    @BindView(R.id.et_old_pwd) public EditText mOldPwdEditView;
    @BindView(R.id.et_new_pwd) public EditText mNewPwdEditView;

    /**
     * Set once in onViewCreated and false when there are no arguments; it decides both the length
     * rule in updateButtonState and which API call submitPassword makes.
     */
    private boolean hasPassword;
    /**
     * Created lazily by findViewCached and emptied in onDestroyView, so views from a destroyed
     * layout are not handed out after the view is recreated.
     */
    private HashMap<Integer, View> viewCache;

    // Passwords need at least six characters; the old one only counts when one is already set.
    private void updateButtonState() {
        // Lengths are counted in characters: "12345" gives 5 and keeps the button disabled, while
        // "123456" passes.
        boolean oldPwdIsValid = mOldPwdEditView.getText().length() >= 6,
                newPwdIsValid = mNewPwdEditView.getText().length() >= 6;
        if (hasPassword) {
            mTitleBar.setButtonEnabled(oldPwdIsValid && newPwdIsValid);
        } else {
            mTitleBar.setButtonEnabled(newPwdIsValid);
        }
    }

    /**
     * A cache hit returns at once; on a miss the view is looked up under the fragment's root and
     * stored. Before onCreateView or after destruction getView() is null, and the method returns
     * null without caching anything.
     */
    @Override public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.modify_password_setting_layout, container, false);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so the cached views of this layout are dropped together
        // with the layout.
        clearViewCache();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing bundle or a missing key both give false, which puts the form in
        // set-first-password mode.
        hasPassword = getArguments() != null && getArguments().getBoolean("has_pwd");

        // One watcher serves both fields; updateButtonState rereads both, so it does not matter
        // which field changed.
        mOldPwdEditView.addTextChangedListener(this);
        mNewPwdEditView.addTextChangedListener(this);

        mTitleBar.setButtonClickListener(new ButtonClickAction());
        // In set mode only the new-password field is shown, with the tip view visible and a
        // different hint.
        if (!hasPassword) {
            mTipsView.setVisibility(View.VISIBLE);
            mOldPwdContainer.setVisibility(View.GONE);
            mNewPwdEditView.setHint(R.string.hint_input_pwd);
        }

        // Brings the button in line with the starting field contents before any typing; with empty
        // fields it starts disabled in both modes.
        updateButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
        updateButtonState();
    }

    private void submitPassword() {
        String oldPwd = mOldPwdEditView.getText().toString(),
                newPwd = mNewPwdEditView.getText().toString();
        Call<BaseHttpBody<Object>> call;

        // In set mode only newPwd is sent, even though the old field was read above.
        if (hasPassword) {
            call = RetrofitClient.createService(CommunityApi.class).changePassword(oldPwd, newPwd);
        } else {
            call = RetrofitClient.createService(CommunityApi.class).setPassword(newPwd);
        }

        // The code 1 is passed back to startLoading, stopLoading and onSuccess for this request.
        sendRequest(call, 1);
    }

    @Override public void startLoading(int reqCode) {
        super.startLoading(reqCode);
        getMProgressDialog().show();
    }

    @Override public void stopLoading(int reqCode) {
        super.stopLoading(reqCode);
        getMProgressDialog().dismiss();
    }

    @Override public void onSuccess(int reqCode, Object body, Map<String, ? extends Object> headers) {
        super.onSuccess(reqCode, body, headers);
        ToastUtils.showToast(R.string.set_password_success);
        // The result has no data bundle; it goes to the fragment that opened this one through
        // show, which used request code 6.
        setFragmentResult(ISupportFragment.RESULT_OK, (Bundle) null);
        // Navigates back from the form right after the result is set.
        _mActivity.onBackPressed();
    }

    /**
     * Wraps submitPassword as the Kotlin Function0 that TitleBar takes as its button listener; it
     * returns Unit.INSTANCE because a Kotlin function type must return Unit.
     */
    private final class ButtonClickAction implements Function0<Unit> {
        @Override public Unit invoke() {
            submitPassword();
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    /**
     * Opens the form from fragment, for result 6: "has_pwd" picks changing a password over setting
     * a first one.
     */
    public static void show(BaseFragment fragment, boolean hasPwd) {
        ModifyPasswordFragment modifyPasswordFragment = new ModifyPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("has_pwd", hasPwd);
        modifyPasswordFragment.setArguments(arguments);
        fragment.startForResult(modifyPasswordFragment, 6);
    }
}
