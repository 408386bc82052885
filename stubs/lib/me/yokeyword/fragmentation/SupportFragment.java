/*
 * Stand-in for Fragmentation's SupportFragment (not served by Maven Central): starts fragments in
 * the same container on a back stack (the current one hidden), hands results back to the
 * fragment that asked for them when the started one is popped, and reports visibility. Only the
 * members this app calls, on AndroidX fragments.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    private static final String KEY_REQUEST_CODE = "fragmentation_request_code";
    private static final String KEY_RESULT_FROM = "fragmentation_result_from";

    protected SupportActivity _mActivity;

    private FragmentAnimator fragmentAnimator;
    private int resultCode;
    private Bundle resultData;
    private boolean supportVisible;

    public void setFragmentAnimator(FragmentAnimator animator) {
        this.fragmentAnimator = animator;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        FragmentManager manager = requireFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (fragmentAnimator != null) {
            transaction.setCustomAnimations(fragmentAnimator.getEnter(), fragmentAnimator.getExit(),
                    fragmentAnimator.getPopEnter(), fragmentAnimator.getPopExit());
        }
        String tag = to.getClass().getName();
        transaction.add(getId(), to, tag).hide(this).addToBackStack(tag).commit();
    }

    /** Starts toFragment; this one receives onFragmentResult when toFragment is popped. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        Fragment to = (Fragment) toFragment;
        Bundle args = to.getArguments() != null ? to.getArguments() : new Bundle();
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putString(KEY_RESULT_FROM, getTag());
        to.setArguments(args);
        start(toFragment);
    }

    /** Starts toFragment in place of this one, which leaves the stack. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager manager = requireFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            ISupportFragment top = SupportActivity.topFragment(manager);
            if (top instanceof SupportFragment) {
                ((SupportFragment) top).start(toFragment);
                return;
            }
        }
        Fragment to = (Fragment) toFragment;
        manager.beginTransaction().remove(this).add(getId(), to, to.getClass().getName()).commit();
    }

    public void pop() {
        requireFragmentManager().popBackStack();
    }

    /** Kept until this fragment is popped, then handed to the fragment that started it for a result. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /** Runs the runnable on the main thread, after what is already queued there. */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void hideSoftInput() {
        View view = getView();
        if (view != null && getContext() != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    private void dispatchVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bundle args = getArguments();
        if (!isRemoving() || args == null || !args.containsKey(KEY_REQUEST_CODE) || getFragmentManager() == null) {
            return;
        }
        Fragment from = getFragmentManager().findFragmentByTag(args.getString(KEY_RESULT_FROM));
        if (from instanceof ISupportFragment) {
            ((ISupportFragment) from).onFragmentResult(args.getInt(KEY_REQUEST_CODE), resultCode, resultData);
        }
    }
}
