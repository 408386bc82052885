/*
 * Base fragment that sets horizontal slide transitions, binds ButterKnife views, caches view
 * lookups and routes Retrofit calls through an HttpPresenterDelegate, whose callbacks it receives.
 * The delegate is created in onAttach and the progress dialog in onViewCreated, so requests must
 * be sent after attach, and the dialog is null until the view exists. onDestroyView cancels every
 * pending call and empties the view cache, because the cached views belong to the destroyed
 * hierarchy.
 */
package com.belvotia.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.belvotia.base.R;
import com.belvotia.base.net.BaseHttpBody;
import com.belvotia.base.net.HttpPresenterDelegate;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.base.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import retrofit2.Call;

public class BaseFragment extends SupportFragment implements HttpPresenterDelegate.INetCallback {
    private final FragmentAnimator transitionAnimator = new FragmentAnimator(
            R.anim.slide_right_in, R.anim.slide_right_out,
            R.anim.slide_left_in, R.anim.slide_left_out
    );

    public BaseFragment() {
        setFragmentAnimator(transitionAnimator);
    }

    private HashMap<Integer, View> viewCache;
    private HttpPresenterDelegate mHttpPresenterDelegate;

    protected ProgressDialog mProgressDialog;

    /**
     * Looks up a view once per id and reuses it. While the fragment has no view it returns null
     * without caching. An id that is not found stores null, so the lookup is tried again next
     * time.
     */
    public View findViewCached(int id) {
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

    public final ProgressDialog getMProgressDialog() {
        return mProgressDialog;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public boolean isAlive() {
        // The delegate is handed this fragment, which counts as alive only while it is added to an
        // activity.
        return isAdded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHttpPresenterDelegate = new HttpPresenterDelegate(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        FragmentActivity activity = getActivity();
        mProgressDialog = new ProgressDialog(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        mHttpPresenterDelegate.cancelAllCalls();
        clearViewCache();
    }

    public final void sendRequest(Call<?> call, int type) {
        // The raw cast lets a call of any response type reach the delegate, with no params.
        mHttpPresenterDelegate.sendRequest((Call) call, type, null);
    }

    @Override
    public void sendRequest(Call<Object> call, int type, Map<String, ? extends Object> params) {
        mHttpPresenterDelegate.sendRequest(call, type, params);
    }

    @Override
    public boolean onError(
            int requestType,
            BaseHttpBody<Object> httpBody,
            Throwable throwable,
            Map<String, ? extends Object> responseHeaders
    ) {
        // A non-null throwable means the request itself failed, so a network error toast is shown.
        // The return value still comes from the interface's default implementation.
        if (throwable != null) {
            ToastUtils.showToast(R.string.network_error);
        }
        return HttpPresenterDelegate.INetCallback.DefaultImpls.onError(this, requestType, httpBody, throwable, responseHeaders);
    }

    @Override
    public void onSuccess(
            int requestType,
            Object httpBody,
            Map<String, ? extends Object> responseHeaders
    ) {
    }

    @Override
    public void startLoading(int requestType) {
    }

    @Override
    public void stopLoading(int requestType) {
    }
}
