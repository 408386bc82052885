/*
 * Runs when the server answers the can-edit check for a post, and opens NewPostFragment with a
 * Bundle describing that post. The bundle carries the mode, the group and the post as JSON, and a
 * type code. Video and article posts also get a link object, serialized from the post's converted
 * info or, when that is absent, rebuilt from its quote info. Image posts get type 1 and no link;
 * any other post type gets no type entry at all.
 */
package com.belvotia.community.view;

import android.os.Bundle;

import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.community.fragment.NewPostFragment;
import com.belvotia.community.model.PostType;
import com.belvotia.community.model.QuoteConvertBean;
import com.belvotia.community.model.QuoteInfo;
import com.belvotia.community.utils.FragmentLauncher;

import kotlin.jvm.internal.Intrinsics;

public final class EditPostCallback extends BaseHttpCallback2 {
    final PostOptionsDialog dialog;

    EditPostCallback(PostOptionsDialog postOptionsDialog) {
        this.dialog = postOptionsDialog;
    }

    @Override
    public void onSuccess(Object obj) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putString("extra_group", GsonUtils.Companion.toJson(dialog.post.getGroup()));
        bundle.putString("extra_post", GsonUtils.Companion.toJson(dialog.post));
        PostType type = dialog.post.getType();
        switch (type) {
            case IMAGE:
                bundle.putInt("type", 1);
                break;

            // Video and article posts share type code 2, and both carry a link entry.
            case VIDEO:
            case ARTICLE:
                bundle.putInt("type", 2);
                QuoteConvertBean convertInfo = dialog.post.getConvertInfo();
                // When converted info is present, it is serialized unchanged as the link, and the
                // quote info is never read.
                if (convertInfo != null) {
                    bundle.putString("link", GsonUtils.Companion.toJson(convertInfo));
                    break;
                } else {
                    // Without converted info, the link is built from the quoted content.
                    QuoteInfo quoteInfo = dialog.post.getQuoteInfo();
                    // A video or article post with neither converted info nor quote info ends in a
                    // NullPointerException from Intrinsics.throwNpe, and the editor is not opened.
                    // The repeated getQuoteInfo checks below throw the same way.
                    if (quoteInfo != null) {
                        String type2 = quoteInfo.getType();
                        QuoteInfo quoteInfo2 = dialog.post.getQuoteInfo();
                        if (quoteInfo2 != null) {
                            String url = quoteInfo2.getUrl();
                            QuoteInfo quoteInfo3 = dialog.post.getQuoteInfo();
                            if (quoteInfo3 != null) {
                                // The quote fields are copied one by one into a new
                                // QuoteConvertBean, so the link has the same shape as the one
                                // built from converted info.
                                bundle.putString("link", GsonUtils.Companion.toJson(new QuoteConvertBean(type2, url, quoteInfo3.getHasVideo(), dialog.post.getQuoteInfo().getVideo(), dialog.post.getQuoteInfo().getTitle(), dialog.post.getQuoteInfo().getDescription(), dialog.post.getQuoteInfo().getImage(), dialog.post.getQuoteInfo().getWidth(), dialog.post.getQuoteInfo().getHeight())));
                                break;
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
        }
        // Reached for every post type that did not throw; each break only leaves the switch.
        FragmentLauncher.launchFragment(dialog.context, NewPostFragment.class, bundle);
    }
}
