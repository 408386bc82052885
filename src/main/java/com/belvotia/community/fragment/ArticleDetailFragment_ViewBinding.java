/*
 * Connects an ArticleDetailFragment to its layout. It assigns the title bar, web view, user icon
 * and name, both vote buttons and the view container to the fragment's fields, and attaches
 * debounced click listeners. The icon and the name both call onShowUserDetailPage, the vote
 * buttons call clickVoteUp and clickVoteDown, and the group area calls onGroupClicked without
 * being stored on the fragment. The five clicked views are held here so that unbind can detach
 * their listeners.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;
import com.belvotia.community.view.IconButton;

public final class ArticleDetailFragment_ViewBinding
implements Unbinder {
    private ArticleDetailFragment target;
    private View view2131296602;
    private View view2131296603;
    private View view2131296608;
    private View view2131296611;
    private View view2131296767;

    public ArticleDetailFragment_ViewBinding(final ArticleDetailFragment articleDetailFragment, View view) {
        this.target = articleDetailFragment;
        articleDetailFragment.mTitleBarView = Utils.findRequiredViewAsType(view, R.id.title_bar, "field 'mTitleBarView'", TitleBar.class);
        articleDetailFragment.mWebView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'mWebView'", WebView.class);
        // Looked up once and then cast, so one view serves as both field and click target;
        // castView throws if the view is not an ImageView.
        View view2 = Utils.findRequiredView(view, R.id.iv_user_icon, "field 'mUserIconView' and method 'onShowUserDetailPage'");
        articleDetailFragment.mUserIconView = Utils.castView(view2, R.id.iv_user_icon, "field 'mUserIconView'", ImageView.class);
        this.view2131296608 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                articleDetailFragment.onShowUserDetailPage();
            }
        });
        // Clicking the name reaches the same user page as clicking the icon.
        view2 = Utils.findRequiredView(view, R.id.tv_user_name, "field 'mUserNameView' and method 'onShowUserDetailPage'");
        articleDetailFragment.mUserNameView = Utils.castView(view2, R.id.tv_user_name, "field 'mUserNameView'", TextView.class);
        this.view2131296611 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                articleDetailFragment.onShowUserDetailPage();
            }
        });
        // The vote buttons must be IconButton views in the layout, or castView fails.
        view2 = Utils.findRequiredView(view, R.id.btn_vote_up, "field 'mVoteUpBtn' and method 'clickVoteUp'");
        articleDetailFragment.mVoteUpBtn = Utils.castView(view2, R.id.btn_vote_up, "field 'mVoteUpBtn'", IconButton.class);
        this.view2131296603 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                articleDetailFragment.clickVoteUp();
            }
        });
        view2 = Utils.findRequiredView(view, R.id.btn_vote_down, "field 'mVoteDownBtn' and method 'clickVoteDown'");
        articleDetailFragment.mVoteDownBtn = Utils.castView(view2, R.id.btn_vote_down, "field 'mVoteDownBtn'", IconButton.class);
        this.view2131296602 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                articleDetailFragment.clickVoteDown();
            }
        });
        // This lookup has to come before the next step, which overwrites the root parameter.
        articleDetailFragment.mViewContainer = Utils.findRequiredViewAsType(view, R.id.view_container, "field 'mViewContainer'", ViewGroup.class);
        // The root parameter is reassigned here, so any lookup added after this point would search
        // only the group area and not the whole layout.
        view = Utils.findRequiredView(view, R.id.group_area, "method 'onGroupClicked'");
        this.view2131296767 = view;
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                articleDetailFragment.onGroupClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ArticleDetailFragment target = this.target;
        // Guards against a second unbind, which would otherwise call setOnClickListener on fields
        // that are already null and throw.
        if (target == null) {
            return;
        }
        this.target = null;
        // Removing the listeners cuts the link from each view back to the fragment; the fragment's
        // own fields keep their values.
        this.view2131296608.setOnClickListener(null);
        this.view2131296608 = null;
        this.view2131296611.setOnClickListener(null);
        this.view2131296611 = null;
        this.view2131296603.setOnClickListener(null);
        this.view2131296603 = null;
        this.view2131296602.setOnClickListener(null);
        this.view2131296602 = null;
        this.view2131296767.setOnClickListener(null);
        this.view2131296767 = null;
    }
}
