/*
 * Handles the confirmed choice in the first complaint list that showRuleDialog builds. When group
 * rules exist, index 0 opens a second check list of the group's rule titles: confirming there
 * reports against a group rule, and cancelling reopens the first list. Every other index reports
 * the post at once against a basic rule.
 */
package com.belvotia.community.view;

import com.belvotia.base.view.CheckListDialog;
import com.belvotia.community.R;
import com.belvotia.community.model.Rule;
import com.belvotia.community.model.RuleContent;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ComplainChoiceHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    final PostOptionsDialog dialog;
    /**
     * Must match the flag showRuleDialog used when it built the list, or indexes map to the wrong
     * rule.
     */
    final boolean hasGroupRules;
    final RuleContent content;

    ComplainChoiceHandler(PostOptionsDialog postOptionsDialog, boolean hasGroupRules, RuleContent ruleContent) {
        super(1);
        this.dialog = postOptionsDialog;
        this.hasGroupRules = hasGroupRules;
        this.content = ruleContent;
    }

    @Override
    public final Unit invoke(Integer i) {
        // Example: with group rules, index 3 reports basic rule 2; without them, index 3 reports
        // basic rule 3.
        if (!hasGroupRules || i != 0) {
            // The group rules entry shifts the basic rules down by one.
            PostOptionsDialog.reportPost(dialog, content.getBasicRuleList().get(hasGroupRules ? i - 1 : i).getId());
            return Unit.INSTANCE;
        }
        PostOptionsDialog postOptionsDialog = dialog;
        RuleContent ruleContent = content;
        ArrayList<String> arrayList = new ArrayList();
        List<Rule> groupRuleList = ruleContent.getGroupRuleList();
        // This branch runs only when hasGroupRules is true, which showRuleDialog sets only for a
        // non-null, non-empty group list, so the loop always has titles to add.
        if (groupRuleList != null) {
            for (Rule rule : groupRuleList) {
                arrayList.add(rule.getTitle());
            }
        }
        CheckListDialog checkListDialog = new CheckListDialog(postOptionsDialog.context).setDialogTitle(postOptionsDialog.context.getString(R.string.violate_group_rules, postOptionsDialog.post.getGroup().getDisplayName()));
        // No header entry is added to this second list, so the confirmed index maps one-to-one
        // onto the group rule list.
        CheckListDialog optionItems = checkListDialog.setOptionItems(arrayList).setConfirmListener(new GroupRuleSubmitHandler(postOptionsDialog, ruleContent));
        // Cancelling returns to the first rule list.
        ShowRuleDialogAction showruleDialogAction = new ShowRuleDialogAction(postOptionsDialog, ruleContent);
        optionItems.cancelFunc = showruleDialogAction;
        optionItems.show();
        return Unit.INSTANCE;
    }
}
