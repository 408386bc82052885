/*
 * Builds a share dialog for one post. It offers a friend share that sends the post as a mini
 * program card. It also offers a link share to Moments when the installed client's reported
 * support level meets a threshold. The constructor fills an OptionDialog with options whose
 * actions are inner function objects, and each action reads the enclosing post only when it is
 * invoked.
 */
package com.belvotia.community.view;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import android.content.Context;

import com.belvotia.base.view.OptionDialog;
import com.belvotia.base.view.OptionPanelView;
import com.belvotia.community.R;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.utils.WeiXinHelper;

import java.util.ArrayList;
import java.util.List;

public final class SharePopup {
    private final Context context;
    OptionDialog panel;
    final PostBean post;

    /**
     * The Kotlin null checks throw if either argument is null, before any dialog is created.
     */
    public SharePopup(Context context, PostBean postBean) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(postBean, "post");
        this.context = context;
        this.post = postBean;
        this.panel = new OptionDialog(this.context);
        List list = new ArrayList();
        String string = this.context.getResources().getString(R.string.wx_friend);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "context.resources.getString(R.string.wx_friend)");
        WeChatFriendAction weChatFriendAction1 = new WeChatFriendAction();
        // Both options are built up front, but only the friend option is always added; list order
        // gives panel order, so friend comes first.
        OptionPanelView.Option option = new OptionPanelView.Option(R.drawable.icon_wx_friend, string, null, 0, weChatFriendAction1, 12);
        String string2 = this.context.getResources().getString(R.string.wx_circle);
        Intrinsics.checkExpressionValueIsNotNull((Object) string2, "context.resources.getString(R.string.wx_circle)");
        WeChatCircleAction weChatCircleAction1 = new WeChatCircleAction();
        OptionPanelView.Option option2 = new OptionPanelView.Option(R.drawable.icon_wx_circle, string2, null, 0, weChatCircleAction1, 12);
        list.add(option);
        // Only offer the Moments option when the installed WeChat supports it
        if (WeiXinHelper.Companion.getInstance().getApi().getWXAppSupportAPI() >= 553779201) {
            list.add(option2);
        }
        this.panel.setShareTitle();
        this.panel.setOptions(list);
    }

    final class WeChatFriendAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
        WeChatFriendAction() {
            super(0);
        }

        @Override
        public final Unit invoke() {
            // Takes the link, path and image from the post's share data, the text from the post
            // content and the icon from its group.
            WeiXinHelper.Companion.shareToWeiXinMiniProgram(post.getShare().getLink(), post.getShare().getPath(), post.getContent(), post.getShare().getImage(), post.getGroup().getIcon());
            return Unit.INSTANCE;
        }
    }

    final class WeChatCircleAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
        WeChatCircleAction() {
            super(0);
        }

        @Override
        public final Unit invoke() {
            // Unlike the friend share, this sends no path or share image, only the link, post text
            // and group icon.
            WeiXinHelper.Companion.shareToWeixinLink(post.getShare().getLink(), post.getContent(), post.getGroup().getIcon());
            return Unit.INSTANCE;
        }
    }
}
