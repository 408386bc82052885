/*
 * Shows the app version and turns four settings rows into actions: an upgrade check through Beta,
 * the store page for rating this app, and two web pages opened in WebViewActivity.
 * AboutAppFragment_ViewBinding assigns mVersionView and wires the click handlers, so that binding
 * has to be in place before onViewCreated fills in the version text. findViewCached keeps
 * id-to-view lookups in a map, and onDestroyView empties that map so a recreated view hierarchy
 * never gets views from the old one.
 */
package com.belvotia.community.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belvotia.base.BaseFragment;
import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.activity.WebViewActivity;
import com.tencent.bugly.beta.Beta;

import java.util.HashMap;

public final class AboutAppFragment extends BaseFragment {
    /**
     * Created on the first lookup, and emptied rather than dropped when the view is destroyed.
     */
    private HashMap viewCache;
    @BindView(R.id.tv_version) public TextView mVersionView;


    @Override
    public final View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // Keys are boxed ints. A null found for an id is stored too, but get then returns null
        // again, so that id is looked up anew on each call.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            // Before onCreateView or after onDestroyView there is no root, so nothing is looked up
            // or cached.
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

    @OnClick(R.id.setting_update)
    public final void checkUpdate() {
        Beta.checkUpgrade(true, false);
    }

    @OnClick(R.id.setting_score)
    public final void makeScore() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("market://details?id=");
            Context context = this.getContext();
            // The id is this app's own package name, so the store opens this app's page.
            stringBuilder.append(context != null ? context.getPackageName() : null);
            Uri uri = Uri.parse(stringBuilder.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starts the store screen as a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market scheme; the user then sees a toast
            // instead of the app crashing.
            e.printStackTrace();
            ToastUtils.showToast(R.string.no_appstore_tips);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.about_app_layout, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Without this, findViewCached would hand back views of the destroyed layout after the
        // view is recreated.
        this.clearViewCache();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The version_is string gets the version name as its format argument.
        this.mVersionView.setText(this.getString(R.string.version_is, ErrorHandler.getVersionName()));
    }

    @OnClick(R.id.setting_agreement)
    public final void showAgreement() {
        WebViewActivity.Companion.start("https://app.example/agreement.html");
    }

    @OnClick(R.id.setting_privacy)
    public final void showPrivacy() {
        WebViewActivity.Companion.start("https://app.example/privacy.html");
    }

}
