/*
 * Opens the content a post quotes. When the quote's URL passes ErrorHandler.isUrl it starts
 * WebViewActivity with that URL; otherwise a non-empty article ID opens ArticleDetailFragment, and
 * in any other case the tap does nothing. The PostView only supplies the Context for the fragment
 * launch.
 */
package com.belvotia.community.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvotia.base.util.ErrorHandler;
import com.belvotia.community.activity.WebViewActivity;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.fragment.ArticleDetailFragment;
import com.belvotia.community.model.PostBean;

public final class QuoteClickListener implements View.OnClickListener {
    final PostView postView;
    final PostBean post;

    public QuoteClickListener(PostView postView, PostBean postBean) {
        super();
        this.postView = postView;
        post = postBean;
    }

    @Override
    public final void onClick(View v) {
        // post must not be null since it is dereferenced directly; a null quote info sends null to
        // isUrl.
        if (ErrorHandler.isUrl(post.getQuoteInfo() != null ? post.getQuoteInfo().getUrl() : null)) {
            WebViewActivity.Companion.start(post.getQuoteInfo().getUrl());
        } else {
            String articleId = post.getQuoteInfo() != null ? post.getQuoteInfo().getArticleId() : null;
            // TextUtils.isEmpty is true for both null and "", so a missing article ID ends the
            // click with no action.
            if (!TextUtils.isEmpty(articleId)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", post.getQuoteInfo().getArticleId());
                FragmentLauncher.launchFragment(postView.getContext(), ArticleDetailFragment.class, bundle);
            }
        }
    }
}
