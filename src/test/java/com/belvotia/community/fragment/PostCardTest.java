/*
 * Tests for the post card in the home feeds, and for the sheets and screens reached from it,
 * against the app's test server. They cover what a card shows, liking, taps that open other
 * screens, the image viewer, reporting, leaving and joining groups, editing and deleting, and
 * sharing to WeChat. The static sheet helpers (`options`, `tapOption`, `confirmTwoButtonDialog`)
 * read whichever dialog ShadowDialog reports as the latest. A test must therefore open a sheet
 * before it queries one. `installWeChat` and `sentToWeChat` are package-visible, so other tests
 * can reuse the fake WeChat install and capture what is sent to it.
 */
package com.belvotia.community.fragment;

import static com.belvotia.community.fragment.HomeFeedTest.card;
import static com.belvotia.community.fragment.HomeFeedTest.ids;
import static com.belvotia.community.fragment.HomeFeedTest.openMain;
import static com.belvotia.community.fragment.HomeFeedTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvotia.base.view.CheckListDialog;
import com.belvotia.base.view.CheckboxView;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.ImageShowActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.view.PostView;
import com.belvotia.stub.server.Store;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The post card in the home feeds: what it shows, like, its taps, the image viewer and its menu. */
public class PostCardTest extends AppTestBase {

    /**
     * The joined feed of the given main screen, returned only once its adapter holds ten posts, so
     * cards can be looked up by id.
     */
    private static JoinedPostListFragment joinedFeed(MainActivity main) {
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        waitFor(() -> feed.adapter.getData().size() == 10);
        return feed;
    }

    /** The titles of the option rows of the sheet on screen. */
    static List<String> options() {
        // Collects every TextView under the dialog's decor view, however deeply nested.
        List<TextView> all = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        List<String> titles = new ArrayList<>();
        for (TextView t : all) {
            // Keeps only title views that are shown, attached and non-empty, so hidden or blank
            // rows do not appear in the list.
            if (t.getId() == R.id.title && t.isShown() && t.getParent() != null && !text(t).isEmpty()) titles.add(text(t));
        }
        // In view order, so tests can compare against the exact order of the sheet's rows.
        return titles;
    }

    /** Taps the option row with this title in the sheet on screen. */
    static void tapOption(int title) {
        List<TextView> all = new ArrayList<>();
        Dialog sheet = ShadowDialog.getLatestDialog();
        collect(sheet.getWindow().getDecorView(), all);
        for (TextView t : all) {
            // Matches on the resolved string, since the rows only hold text and not a resource id.
            if (t.getId() == R.id.title && text(t).equals(app().getString(title))) {
                View row = t;
                while (!row.hasOnClickListeners()) row = (View) row.getParent();
                row.performClick();
                // A tapped option must also close the sheet, so a later `getLatestDialog` returns
                // the next dialog.
                assertFalse(sheet.isShowing());
                return;
            }
        }
        // Reached only if no row matched; lists the titles that were there.
        throw new AssertionError("no option " + app().getString(title) + " in " + options());
    }

    static void confirmTwoButtonDialog() {
        // Taps "yes" on the latest dialog, which must be the confirm dialog that the previous step
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void cardShowsTextImageQuoteGroupAuthorAndTime() {
        // The lambda returns null only because `locked` takes a function with a result.
        server.locked(st -> {
            st.users.get("10003").nickname = "一个名字特别特别特别长的海风用户";
            StringBuilder longText = new StringBuilder();
            // Twenty copies of ten letters give a 200-character text, well past the card's cut.
            for (int i = 0; i < 20; i++) longText.append("abcdefghij");
            st.posts.get("209").content = longText.toString();
            return null;
        });
        loginAs("10001");
        JoinedPostListFragment feed = joinedFeed(openMain());

        PostView image = card(feed, "202");
        assertEquals("红魔球迷会", text(image.teamView));
        // The author line is cut to 21 display units (CJK counts 2), "..." included.
        assertEquals("by 一个名字特别特...", text(image.authorView));
        assertEquals("5 hours ago", text(image.timeView));
        // The post's text begins with eleven characters before "跑动很积极", so `substring(11)` leaves
        // just that ending.
        assertEquals("跑动很积极", text(image.contentView).substring(11));
        assertEquals(View.VISIBLE, image.previewView.getVisibility());
        assertEquals(View.GONE, image.videoView.getVisibility());
        assertEquals(View.GONE, image.quoteView.getVisibility());
        // 800x600: the preview keeps the ratio.
        int width = image.previewView.getLayoutParams().height * 800 / 600;
        // The recomputed width may differ by up to 2 px from rounding the height to whole pixels.
        assertTrue(Math.abs(width - (app().getResources().getDisplayMetrics().widthPixels
                - app().getResources().getDimensionPixelOffset(R.dimen.common_padding_horizontal))) <= 2);
        assertEquals("3", text(image.commentCountView));

        PostView quote = card(feed, "206");
        assertEquals(View.VISIBLE, quote.quoteView.getVisibility());
        assertEquals(View.GONE, quote.previewView.getVisibility());
        assertEquals("红魔新赛季战术浅析", text((TextView) quote.quoteView.findViewById(R.id.title)));
        // With no comments the count view shows the word "comment" instead of "0".
        assertEquals(app().getString(R.string.comment), text(quote.commentCountView));

        // A long text is cut to 157 units, and the "Full text" label is coloured as a link.
        PostView longPost = card(feed, "209");
        CharSequence content = longPost.contentView.getText();
        // The 157 units include the 12-character "...Full text", so 145 characters of the post are
        // kept.
        assertEquals(157, content.length());
        assertTrue(content.toString().endsWith("...Full text"));
        ForegroundColorSpan[] spans = ((Spanned) content).getSpans(0, content.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The only colour span starts exactly where "Full text" begins.
        assertEquals(content.toString().indexOf("Full text"), ((Spanned) content).getSpanStart(spans[0]));
    }

    @Test
    public void likeAndUnlikeChangeTheServerAndTheCount() {
        MainActivity loggedOut = openMain();
        RecommendFragment recommend = page(loggedOut, RecommendFragment.class);
        waitFor(() -> recommend.adapter.getData().size() == 10);
        card(recommend, "201").likeView.performClick();
        // Logged out, a tap on like only toasts and sends no request.
        assertEquals(app().getString(R.string.error_no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("POST /post/likePost"));

        loginAs("10001");
        JoinedPostListFragment feed = joinedFeed(openMain());
        // 10001 liked 201, its only like.
        PostView liked = card(feed, "201");
        assertEquals("1", text(liked.likeView));
        assertTrue(liked.likeView.isSelected());
        liked.likeView.performClick();
        waitFor(() -> !card(feed, "201").likeView.isSelected());
        // At zero likes the count shows the word "like" instead of "0".
        assertEquals(app().getString(R.string.like), text(card(feed, "201").likeView));
        // The server's store changes, not just the card.
        assertFalse(server.store().posts.get("201").likes.contains("10001"));

        card(feed, "201").likeView.performClick();
        waitFor(() -> card(feed, "201").likeView.isSelected());
        // Liking again brings the count back to one and re-selects the view.
        assertEquals("1", text(card(feed, "201").likeView));
        assertTrue(server.store().posts.get("201").likes.contains("10001"));
    }

    @Test
    public void cardTapsOpenGroupAuthorDetailAndImage() {
        loginAs("10001");
        MainActivity main = openMain();
        JoinedPostListFragment feed = joinedFeed(main);

        // In the home feeds the header is the group's.
        card(feed, "202").avatarView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The header tap in home feeds opens the group page, with the group's id as an extra.
        assertEquals("com.belvotia.community.fragment.GroupDetailFragment", started.getStringExtra("fragment_class"));
        assertEquals("101", started.getStringExtra("id"));

        // In a group's own post list (the group page's first tab) the header is the author's.
        Bundle group = new Bundle();
        group.putString("id", "101");
        // Launched from `main`, so the new screen's start is queued on main's shadow.
        FragmentLauncher.launchFragment(main, GroupPostListFragment.class, group);
        ContainerActivity groupPage = openStarted(main);
        // The group post list is the only fragment of its container, so index 0 is it.
        GroupPostListFragment groupPosts = (GroupPostListFragment) groupPage.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> groupPosts.adapter.getData().size() == 5);
        PostView byAuthor = card(groupPosts, "202");
        // In this list the header's team view shows the author's nickname instead of the group.
        assertEquals("海风", text(byAuthor.teamView));
        byAuthor.avatarView.performClick();
        started = shadowOf(groupPage).getNextStartedActivity();
        assertEquals("com.belvotia.community.fragment.UserDetailFragment", started.getStringExtra("fragment_class"));
        assertEquals("10003", started.getStringExtra("id"));

        // The comment count opens the detail, at the comment box when there is no comment yet.
        card(feed, "201").commentCountView.performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belvotia.community.fragment.PostDetailFragment", started.getStringExtra("fragment_class"));
        assertEquals("201", started.getStringExtra("id"));
        // jump_comment is true here because post 201 has no comment yet.
        assertTrue(started.getBooleanExtra("jump_comment", false));

        // The image opens the viewer, which shows it; a tap closes it.
        card(feed, "202").previewView.performClick();
        ImageShowActivity viewer = openStarted(main);
        waitFor(() -> viewer.getPhotoView().getDrawable() != null);
        assertEquals(View.VISIBLE, viewer.getPhotoView().getVisibility());
        // A normal-proportioned image uses the photo view, while the scale view stays hidden.
        assertEquals(View.GONE, viewer.mScaleImageView.getVisibility());
        View photo = viewer.getPhotoView();
        // Both events share the same base time, and the up comes 50 ms after the down, as a real
        // quick tap would.
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets delayed tap handling run before checking that the viewer finished.
        idleFor(500);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void tallImageOpensInTheScaleViewAndATapCloses() {
        // A 100x400 image, four times taller than wide, routes the viewer to the scale view.
        String image = "{\"id\":1,\"url\":\"" + server.imageUrl("tall.png") + "\",\"width\":100,\"height\":400,\"full\":\""
                + server.imageUrl("tall.png") + "\"}";
        // Copies the bytes stored under post-202.png to a new key, so the tall image has real
        // content to decode.
        server.locked(st -> st.images.put("tall.png", st.images.get("post-202.png")));
        Intent intent = new Intent(app(), ImageShowActivity.class).putExtra("image", image);
        ImageShowActivity viewer = org.robolectric.Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        waitFor(() -> viewer.mScaleImageView.hasImage());
        assertEquals(View.VISIBLE, viewer.mScaleImageView.getVisibility());
        assertEquals(View.GONE, viewer.getPhotoView().getVisibility());
        viewer.mScaleImageView.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerClosedRightAfterThePreviewLoadsNoOriginal() {
        // The preview and the original point at different files, so a load of the original shows
        // up as its own request.
        String image = "{\"id\":1,\"url\":\"" + server.imageUrl("post-202.png") + "\",\"width\":100,\"height\":100,\"full\":\""
                + server.imageUrl("post-211.png") + "\"}";
        Intent intent = new Intent(app(), ImageShowActivity.class).putExtra("image", image);
        ActivityController<ImageShowActivity> viewer = org.robolectric.Robolectric.buildActivity(ImageShowActivity.class, intent).setup();
        waitFor(() -> viewer.get().getPhotoView().getDrawable() != null);
        // Closed within the 350 ms after which the original would load.
        viewer.pause().stop().destroy();
        // 500 ms runs past the 350 ms delay, so the original's request would have been logged if
        // it had been scheduled.
        idleFor(500);
        assertEquals(0, count("GET /img/post-211.png"));
    }

    private static CheckListDialog checkList(int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is some other kind of dialog, or is not yet showing.
        assertTrue(dialog instanceof CheckListDialog && dialog.isShowing());
        CheckListDialog list = (CheckListDialog) dialog;
        // Each list's title is a format string filled with the group's name.
        assertEquals(app().getString(title, "红魔球迷会"), text(list.titleView));
        return list;
    }

    private static List<String> rows(CheckListDialog list) {
        List<String> rows = new ArrayList<>();
        // One checkbox row per child of the container, in display order.
        for (int i = 0; i < list.checkboxContainer.getChildCount(); i++) {
            rows.add(text((TextView) list.checkboxContainer.getChildAt(i).findViewById(R.id.title)));
        }
        return rows;
    }

    private static void openMenu(BasePostListFragment feed, String postId) {
        card(feed, postId).findViewById(R.id.iv_more).performClick();
        // The tap's debounce ends on the next turn of the main looper.
        idleFor(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportWithAGroupRuleThenAgain() {
        loginAs("10001");
        JoinedPostListFragment feed = joinedFeed(openMain());
        openMenu(feed, "202");
        // Not the author: no edit or delete; the joined feed offers leaving the group.
        assertEquals(List.of(app().getString(R.string.complain_post), app().getString(R.string.quit_group_title)), options());
        tapOption(R.string.complain_post);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckListDialog);
        CheckListDialog reasons = checkList(R.string.complain_post);
        // Group 101 has rules of its own: they come first, as one row leading to a second list.
        assertEquals(List.of(app().getString(R.string.violate_group_rules, "红魔球迷会"), "垃圾广告", "人身攻击", "色情低俗", "违法违规"), rows(reasons));
        reasons.checkboxContainer.getChildAt(0).performClick();
        // Choosing the group-rules row turns the yes button into "continue" because it leads to a
        // second list; a basic rule shows "commit", as below.
        assertEquals(app().getString(R.string.continue_it), text(reasons.yesButton));
        reasons.yesButton.performClick();
        CheckListDialog groupRules = checkList(R.string.violate_group_rules);
        assertEquals(List.of("禁止引战", "剧透请标注"), rows(groupRules));
        // Cancel goes back to the first list.
        groupRules.cancelButton.performClick();
        // The first list is shown again and its choice must be made afresh.
        reasons = checkList(R.string.complain_post);
        reasons.checkboxContainer.getChildAt(0).performClick();
        reasons.yesButton.performClick();
        groupRules = checkList(R.string.violate_group_rules);
        // The second group rule; the report below records that rule's id.
        groupRules.checkboxContainer.getChildAt(1).performClick();
        groupRules.yesButton.performClick();
        waitFor(() -> app().getString(R.string.complain_post_success).equals(ShadowToast.getTextOfLatestToast()));
        // The first report in the store is the only one so far.
        Store.Report report = server.store().reports.get(0);
        assertEquals("202", report.target);
        assertEquals("r1012", report.rule);
        assertEquals("10001", report.uid);

        // A second report of the same post, for a basic rule, is refused by the server.
        openMenu(feed, "202");
        tapOption(R.string.complain_post);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckListDialog && ShadowDialog.getLatestDialog().isShowing());
        reasons = checkList(R.string.complain_post);
        // Index 2 is "人身攻击", a basic rule, so the next step submits directly.
        reasons.checkboxContainer.getChildAt(2).performClick();
        assertEquals(app().getString(R.string.commit), text(reasons.yesButton));
        reasons.yesButton.performClick();
        waitFor(() -> "你已经举报过该帖子".equals(ShadowToast.getTextOfLatestToast()));
        // The refused report leaves the store unchanged.
        assertEquals(1, server.store().reports.size());
    }

    @Test
    public void quitAndJoinGroups() {
        // A post of group 102, which 10001 has not joined, near the top of the recommend feed.
        server.locked(st -> st.posts.get("212").date = System.currentTimeMillis() - 3_600_000L);
        loginAs("10001");
        MainActivity main = openMain();
        JoinedPostListFragment feed = joinedFeed(main);
        RecommendFragment recommend = page(main, RecommendFragment.class);
        waitFor(() -> recommend.adapter.getData().size() == 10);

        // Leaving group 101 from a post of the joined feed takes its posts out of the feed.
        openMenu(feed, "202");
        tapOption(R.string.quit_group_title);
        confirmTwoButtonDialog();
        // Waiting on the feed's ids means the quit has been applied locally.
        waitFor(() -> !ids(feed).contains("202"));
        assertEquals(app().getString(R.string.quit_group_success), ShadowToast.getTextOfLatestToast());
        // 201 is also a group 101 post, so it leaves with 202.
        assertFalse(ids(feed).contains("201"));
        // 203 belongs to another group that 10001 still has, so it stays.
        assertTrue(ids(feed).contains("203"));
        assertFalse(server.store().members.get("101").containsKey("10001"));

        // The recommend feed now offers joining it again.
        openMenu(recommend, "202");
        // After leaving, the recommend feed offers join in place of quit.
        assertEquals(List.of(app().getString(R.string.complain_post), app().getString(R.string.join_group)), options());
        tapOption(R.string.join_group);
        waitFor(() -> server.store().members.get("101").containsKey("10001"));
        waitFor(() -> app().getString(R.string.join_group_success).equals(ShadowToast.getTextOfLatestToast()));

        // Joined elsewhere meanwhile (20507): the post is marked joined all the same.
        server.locked(st -> st.members.get("102").put("10001", System.currentTimeMillis()));
        openMenu(recommend, "212");
        tapOption(R.string.join_group);
        waitFor(() -> "你已经加入了该帖圈".equals(ShadowToast.getTextOfLatestToast()));
        openMenu(recommend, "212");
        // The app treats the server's "already joined" refusal as joined and now offers quit.
        assertTrue(options().contains(app().getString(R.string.quit_group_title)));

        // Left elsewhere meanwhile (20508): the posts of group 103 leave the joined feed all the same.
        server.locked(st -> st.members.get("103").remove("10001"));
        openMenu(feed, "203");
        tapOption(R.string.quit_group_title);
        confirmTwoButtonDialog();
        waitFor(() -> !ids(feed).contains("203"));
        // The server's "not a member" message is shown, yet the posts were still removed.
        assertEquals("你还不是该帖圈的成员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAndDeleteOwnPosts() {
        postedNow("298", "10001", "101", "just posted");
        loginAs("10001");
        MainActivity main = openMain();
        JoinedPostListFragment feed = joinedFeed(main);
        RecommendFragment recommend = page(main, RecommendFragment.class);
        waitFor(() -> recommend.adapter.getData().size() == 10);

        // Within two minutes of posting, edit opens the new-post screen on the post.
        openMenu(feed, "298");
        // The author also gets edit and delete, after the two options every card has.
        assertEquals(List.of(app().getString(R.string.complain_post), app().getString(R.string.quit_group_title),
                app().getString(R.string.edit_post), app().getString(R.string.delete)), options());
        tapOption(R.string.edit_post);
        // Waits with peek so the intent stays in the queue for the read below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belvotia.community.fragment.NewPostFragment", started.getStringExtra("fragment_class"));
        // mode 1 opens the composer for editing, with the post and its group passed as JSON
        // strings.
        assertEquals(1, started.getIntExtra("mode", 0));
        assertTrue(started.getStringExtra("extra_post").contains("\"id\":\"298\""));
        assertTrue(started.getStringExtra("extra_group").contains("\"id\":\"101\""));

        // Later the server refuses, and nothing opens.
        openMenu(feed, "203");
        tapOption(R.string.edit_post);
        waitFor(() -> "发布超过两分钟的帖子不能编辑".equals(ShadowToast.getTextOfLatestToast()));
        // A refused edit starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Delete, once confirmed, takes the post out of both feeds.
        openMenu(feed, "203");
        tapOption(R.string.delete);
        confirmTwoButtonDialog();
        waitFor(() -> !ids(feed).contains("203"));
        // Deleting also removes the post from the other feed, not just the one it was deleted
        // from.
        assertFalse(ids(recommend).contains("203"));
        // The post is flagged deleted in the store instead of removed.
        assertTrue(server.store().posts.get("203").deleted);
    }

    /** The certificate of the WeChat app, which the OpenSDK checks before it talks to WeChat. */
    private static final String WECHAT_CERT =
            "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** A WeChat app on the device, of this OpenSDK level (0x21020001 and up can share to Moments). */
    static void installWeChat(int sdkLevel) {
        // A fake install: only the fields read by the SDK check are filled in.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature the SDK compares when it looks for WeChat.
        wechat.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // The SDK level is read from this meta-data key; 0x27000D00 used below is above
        // 0x21020001.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkLevel);
        // After this, package queries see WeChat as installed on the device.
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    static Intent sentToWeChat() {
        // Watches the application's start queue, because sends to WeChat are started from the app
        // context, not from an activity.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void shareToWeChatFriendAsMiniProgramAndToMomentsAsLink() {
        // Points group 105's icon at an image the server does not have, for the last share below.
        server.locked(st -> st.groups.get("105").image = "gone.png");
        MainActivity main = openMain();
        RecommendFragment feed = page(main, RecommendFragment.class);
        waitFor(() -> feed.adapter.getData().size() == 10);
        // Without a WeChat that supports Moments, only the friend share is offered.
        card(feed, "202").findViewById(R.id.tv_share).performClick();
        idleFor(10);
        // With no WeChat installed, the sheet has its header and the friend option only.
        assertEquals(List.of(app().getString(R.string.share_to), app().getString(R.string.wx_friend)), options());
        ShadowDialog.getLatestDialog().dismiss();

        installWeChat(0x27000D00);
        card(feed, "202").findViewById(R.id.tv_share).performClick();
        idleFor(10);
        assertEquals(List.of(app().getString(R.string.share_to), app().getString(R.string.wx_friend),
                app().getString(R.string.wx_circle)), options());
        tapOption(R.string.wx_friend);
        // A mini program card of the post, to a chat, with the post's image as its thumbnail.
        Bundle friend = sentToWeChat().getExtras();
        String link = server.baseUrl() + "share/post/202";
        // String.valueOf compares the scene as text whatever type the extra holds; "0" is a chat
        // and "1" is Moments.
        assertEquals("0", String.valueOf(friend.get("_wxapi_sendmessagetowx_req_scene")));
        assertTrue(friend.getString("_wxobject_identifier_").endsWith("WXMiniProgramObject"));
        assertEquals(link, friend.getString("_wxminiprogram_webpageurl"));
        assertEquals("pages/post/index.html?id=202", friend.getString("_wxminiprogram_path"));
        assertEquals("这赛季的新援表现不错，跑动很积极", friend.getString("_wxobject_title"));
        // The thumbnail bytes come from the post's image and must not be empty.
        assertTrue(friend.getByteArray("_wxobject_thumbdata").length > 0);

        card(feed, "202").findViewById(R.id.tv_share).performClick();
        idleFor(10);
        tapOption(R.string.wx_circle);
        // A link to the post, to Moments.
        Bundle moments = sentToWeChat().getExtras();
        assertEquals("1", String.valueOf(moments.get("_wxapi_sendmessagetowx_req_scene")));
        assertTrue(moments.getString("_wxobject_identifier_").endsWith("WXWebpageObject"));
        assertEquals(link, moments.getString("_wxwebpageobject_webpageUrl"));

        // A link whose cover (its group's icon, not on the server) can't be had is not shared, and the app goes on.
        int tries = count("GET /img/gone.png");
        card(feed, "204").findViewById(R.id.tv_share).performClick();
        idleFor(10);
        tapOption(R.string.wx_circle);
        waitFor(() -> count("GET /img/gone.png") > tries);
        // Lets the failed cover load finish its handling before checking that nothing was sent.
        settle();
        // peek does not consume, so this only checks that no send to WeChat was queued.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }
}
