/*
 * Builds the option panel for a community post, and holds the post and context that every option
 * action reads. The constructor adds OptionPanelView options in display order: complain always
 * first, then join or quit when allowed, then edit and delete for the post's author, then WeChat
 * share entries when allowed. It then hands the list to the OptionDialog. The static helpers drive
 * the complaint flow: showRuleDialog lists the rules that ComplainAction fetched, and reportPost
 * sends the chosen rule id.
 */
package com.belvotia.community.view;

import android.content.Context;
import android.graphics.Color;

import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.base.view.CheckListDialog;
import com.belvotia.base.view.OptionDialog;
import com.belvotia.base.view.OptionPanelView;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.Rule;
import com.belvotia.community.model.RuleContent;
import com.belvotia.community.model.User;
import com.belvotia.community.utils.WeiXinHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PostOptionsDialog {
    /**
     * Filled with the options at construction; nothing in this class shows it.
     */
    public OptionDialog panel;
    /**
     * Used for resources and dialogs, and read directly by the action classes in this package.
     */
    final Context context;
    /**
     * The post's group, author and share data decide which options appear and what each action
     * sends.
     */
    final PostBean post;

    // Bits 4 and 8 of the mask make the matching flag fall back to false.
    public PostOptionsDialog(final Context context, final PostBean post, boolean showJoinQuitOption, boolean showShareOptions, int mask) {
        // Example: mask = 12 sets both bits, so the group and share options are both left out
        // whatever showJoinQuitOption and showShareOptions are.
        this(context, post, (mask & 4) != 0 ? false : showJoinQuitOption, (mask & 8) != 0 ? false : showShareOptions);
    }

    /**
     * Does the actual construction. It is reached only through the public constructor, which
     * applies the mask first.
     */
    private PostOptionsDialog(final Context context, PostBean postBean, boolean showJoinQuitOption, boolean showShareOptions) {
        this.context = context;
        this.post = postBean;
        this.panel = new OptionDialog(this.context);
        ArrayList arrayList = new ArrayList();
        String string = context.getResources().getString(R.string.complain_post);
        String string2 = context.getResources().getString(R.string.complain_post_summary);
        Function0 complainAction = new ComplainAction(this);
        // The complain entry is added first and unconditionally, so it always heads the panel.
        OptionPanelView.Option option = new OptionPanelView.Option(R.drawable.icon_complain, string, string2, 0, complainAction, 8);
        String string3 = context.getResources().getString(R.string.edit_post);
        String string4 = context.getResources().getString(R.string.edit_in_two_mins);

        // A local class, so it can reach the enclosing dialog's post. It asks the server whether
        // the post can still be edited, and EditPostCallback opens the editor from onSuccess.
        final class EditPostAction extends Lambda<Object> implements Function0<Object> {
            EditPostAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                // When offline, only a toast is shown and no request is sent.
                if (!ErrorHandler.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_available_network);
                } else {
                    RetrofitClient.createService(CommunityApi.class).canEditPost(PostOptionsDialog.this.post.getId()).enqueue(new EditPostCallback(PostOptionsDialog.this));
                }
                return Unit.INSTANCE;
            }
        }

        Function0 editPostAction = new EditPostAction();
        // The edit and delete options are built here for every post, but they are added only after
        // the author check below.
        OptionPanelView.Option option2 = new OptionPanelView.Option(R.drawable.icon_edit_post, string3, string4, 0, editPostAction, 8);
        String string5 = context.getResources().getString(R.string.delete);
        // The delete option has no summary and a fixed highlight color, and it uses the
        // constructor without the trailing argument that the other options pass.
        OptionPanelView.Option option3 = new OptionPanelView.Option(R.drawable.icon_delete_post, string5, null, Color.parseColor("#CF4E32"), new DeleteAction(this));
        arrayList.add(option);
        // showJoinQuitOption controls whether a join or quit option appears. Which one depends on
        // whether the user has already joined the post's group.
        if (showJoinQuitOption) {
            // The joined flag is read once at construction; the panel is not rebuilt when a later
            // join or quit changes it.
            if (this.post.getGroup().getJoined()) {
                String string6 = context.getResources().getString(R.string.quit_group_title);
                String string7 = context.getResources().getString(R.string.quit_group_summary);
                Function0 quitGroupAction = new QuitGroupConfirmAction(this);
                arrayList.add(new OptionPanelView.Option(R.drawable.icon_group_quit, string6, string7, 0, quitGroupAction, 8));
            } else {
                String string8 = context.getResources().getString(R.string.join_group);
                String string9 = context.getResources().getString(R.string.join_group_summary);
                Function0 joinGroupAction = new JoinGroupAction(this);
                arrayList.add(new OptionPanelView.Option(R.drawable.icon_group_join, string8, string9, 0, joinGroupAction, 8));
            }
        }
        // Editing and deleting are offered only to the author of the post.
        User user = this.post.getUser();
        String uid = user != null ? user.getUid() : null;
        // Intrinsics.areEqual compares null-safely, so a post without a user does not throw here.
        if (Intrinsics.areEqual(uid, KeyValueStore.getStringCompat("user_uid"))) {
            // Edit is added before delete, so delete closes the author block.
            arrayList.add(option2);
            arrayList.add(option3);
        }
        // showShareOptions controls whether the WeChat share options appear.
        if (showShareOptions) {
            String string10 = context.getResources().getString(R.string.wx_friend);

            final class ShareWxFriendAction extends Lambda<Unit> implements Function0<Unit> {
                ShareWxFriendAction() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    // The friend share sends the share link, mini-program path, post text, share
                    // image and group icon. ShareWxCircleAction below sends only the link, the
                    // text and the group icon.
                    WeiXinHelper.Companion.shareToWeiXinMiniProgram(PostOptionsDialog.this.post.getShare().getLink(), PostOptionsDialog.this.post.getShare().getPath(), PostOptionsDialog.this.post.getContent(), PostOptionsDialog.this.post.getShare().getImage(), PostOptionsDialog.this.post.getGroup().getIcon());
                    return Unit.INSTANCE;
                }
            }

            final class ShareWxCircleAction extends Lambda<Unit> implements Function0<Unit> {
                ShareWxCircleAction() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    WeiXinHelper.Companion.shareToWeixinLink(PostOptionsDialog.this.post.getShare().getLink(), PostOptionsDialog.this.post.getContent(), PostOptionsDialog.this.post.getGroup().getIcon());
                    return Unit.INSTANCE;
                }
            }

            OptionPanelView.Option option4 = new OptionPanelView.Option(R.drawable.icon_wx_friend, string10, null, 0, new ShareWxFriendAction(), 12);
            String string11 = context.getResources().getString(R.string.wx_circle);
            OptionPanelView.Option option5 = new OptionPanelView.Option(R.drawable.icon_wx_circle, string11, null, 0, new ShareWxCircleAction(), 12);
            // The friend entry is added whenever sharing is on; the circle entry also depends on
            // the support check below.
            arrayList.add(option4);
            // Sharing to the circle is offered only when the installed WeChat supports it.
            if (WeiXinHelper.Companion.getInstance().getApi().getWXAppSupportAPI() >= 553779201) {
                arrayList.add(option5);
            }
        }
        this.panel.setOptions(arrayList);
    }

    /**
     * Expects a non-null basic rule list, which ComplainAction checks before calling.
     * ShowRuleDialogAction calls this again with the same content to reopen the first list.
     */
    public static final void showRuleDialog(PostOptionsDialog postOptionsDialog, RuleContent ruleContent) {
        List<Rule> groupRuleList = ruleContent.getGroupRuleList();
        // Computed once and passed to both handlers, so the header offset in the list, the confirm
        // mapping and the button label all agree.
        boolean hasGroupRules = !(groupRuleList == null || groupRuleList.isEmpty());
        final ArrayList arrayList = new ArrayList();
        // With group rules, the first entry leads to the list of group rules.
        if (hasGroupRules) {
            // Example: with two group rules and three basic rules, the list has four entries: the
            // header at index 0 and the basic rules at 1 to 3.
            String string = postOptionsDialog.context.getString(R.string.violate_group_rules, postOptionsDialog.post.getGroup().getDisplayName());
            arrayList.add(string);
        }
        for (Rule rule : ruleContent.getBasicRuleList()) {
            arrayList.add(rule.getTitle());
        }
        final CheckListDialog checkListDialog = new CheckListDialog(postOptionsDialog.context);
        CheckListDialog confirmListener = checkListDialog.setDialogTitle(checkListDialog.getContext().getString(R.string.complain_post)).setOptionItems(arrayList).setConfirmListener(new ComplainChoiceHandler(postOptionsDialog, hasGroupRules, ruleContent));
        // Installed as checkedFunc, so RuleChoiceHandler can set the confirm label from the
        // checked index.
        Function1 ruleChoiceHandler = new RuleChoiceHandler(hasGroupRules, confirmListener);
        confirmListener.checkedFunc = ruleChoiceHandler;
        confirmListener.show();
    }

    /**
     * Sends the group id, post id and chosen rule id. ReportCallback only shows a success toast,
     * and failures fall to the base callback.
     */
    public static final void reportPost(PostOptionsDialog postOptionsDialog, String ruleId) {
        RetrofitClient.createService(CommunityApi.class).reportPost(postOptionsDialog.post.getGroup().getId(), postOptionsDialog.post.getId(), ruleId).enqueue(new ReportCallback());
    }
}
