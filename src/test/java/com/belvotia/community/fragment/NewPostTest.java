/*
 * Tests for the post composer, driven through Robolectric against the in-process test server that
 * `server` exposes. Each test logs in, reaches the composer the way a user does, then checks the
 * server's store and request log. The private helpers chain: `nextStarted` takes the next queued
 * activity start, `open` or `grantStorage` consumes it, and `shown` waits for the wanted fragment.
 * Order matters because each start intent can be taken from the queue only once. The permission
 * screen, the image picker and the system dialog therefore have to be consumed in the order the
 * app starts them.
 */
package com.belvotia.community.fragment;

import static com.belvotia.community.fragment.HomeFeedTest.card;
import static com.belvotia.community.fragment.HomeFeedTest.ids;
import static com.belvotia.community.fragment.HomeFeedTest.openMain;
import static com.belvotia.community.fragment.HomeFeedTest.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.activity.ShareReceiverActivity;
import com.belvotia.community.model.PostChangedEvent;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.stub.server.Store;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Composing a post, opened from where the app opens it: image and link posts from the group page
 * and the message tab's empty state, choosing a group, editing from the post menu, and an image
 * shared from another app; against the stand-in (uploads through the Qiniu SDK included).
 */
public class NewPostTest extends AppTestBase {
    /**
     * Both storage permissions, granted up front in tests that want to skip the permission bridge
     * screen entirely.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Records the PostChangedEvents the app posts. */
    public static class Events {
        /**
         * Appended on the posting thread, in arrival order; tests read it only after the composer
         * has finished.
         */
        final List<PostChangedEvent> changed = new ArrayList<>();

        /**
         * Registration on the default EventBus is what routes PostChangedEvent here; an
         * unregistered instance receives nothing.
         */
        @Subscribe
        public void onChanged(PostChangedEvent event) {
            changed.add(event);
        }
    }

    /**
     * Polls the shadow's start queue until some activity has been started from `from`, then
     * returns that intent. A successful read also removes it from the queue, so a second call
     * waits for a later start.
     */
    private static Intent nextStarted(Activity from) {
        // A one-slot array because the lambda can only capture effectively final locals but must
        // hand the intent out.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static ContainerActivity open(Intent intent) {
        // Fails fast if the app started some other screen, before Robolectric would build the
        // wrong activity.
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** AndPermission asks through its bridge screen; the user grants. */
    private static void grantStorage(Activity from) {
        // Must run before the composer is looked for: the bridge start is queued first, and the
        // composer's start only follows the grant.
        Intent ask = nextStarted(from);
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        // Taken off the queue and ignored so the next `nextStarted` call sees the screen that
        // follows the grant, not this dialog.
        shadowOf(from).getNextStartedActivity(); // the system's permission dialog
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Grants the permissions before the result is delivered, so any check the app makes on
        // receiving the result already passes.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    private static Uri imageFile(byte[] bytes) throws Exception {
        // System.nanoTime in the name keeps two images from the same test from overwriting each
        // other in the cache directory.
        File file = new File(app().getCacheDir(), "picked-" + System.nanoTime() + ".png");
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    /** The composer asks for the picker; the user picks this image. */
    private static void pick(ContainerActivity composer, byte[] image) throws Exception {
        // The picker is only asked for and never built; its result is faked below.
        Intent picker = nextStarted(composer);
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Uri> chosen = new ArrayList<>();
        chosen.add(imageFile(image));
        // Delivers RESULT_OK to the composer as if the picker returned, with the selection list
        // under the key the picker's own results use.
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
    }

    /**
     * The fragment is looked up by its class name used as the tag. It must be both added and
     * visible, so a fragment still behind another one is not returned yet.
     */
    private static <T extends Fragment> T shown(ContainerActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(type.getName())) != null
                && found[0].isVisible());
        return type.cast(found[0]);
    }

    /** Posts this test created (the seed's ids end at 215). */
    private static List<Store.Post> newPosts() {
        // Long.parseLong makes any non-numeric post id throw here. A post added by `postedNow`
        // with an id above 215, such as "298", would also be counted.
        return server.locked(st -> st.posts.values().stream().filter(p -> Long.parseLong(p.id) > 215)
                .collect(Collectors.toList()));
    }

    /** Requests the stand-in got for this method and path, whatever the query. */
    private static long requests(String line) {
        // Matches the exact line or the line followed by a query. For example, "GET
        // /av/convertor?url=x" counts for "GET /av/convertor", but "GET /av/convertorX" does not.
        return server.requestLog().stream().filter(r -> r.equals(line) || r.startsWith(line + "?")).count();
    }

    /** The group page of a joined group, its publish sheet open. */
    private static ContainerActivity publishSheetOfGroup(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        FragmentLauncher.launchFragment(app(), GroupDetailFragment.class, args);
        // Takes the screen the launcher just started; null is passed as the activity to watch.
        ContainerActivity group = openStarted(null);
        // The action button only reads publish_post once the group page has loaded and sees a
        // joined group, so clicking earlier would not open the sheet.
        waitFor(() -> app().getString(R.string.publish_post).equals(text(group.findViewById(R.id.btn_action))));
        group.findViewById(R.id.btn_action).performClick();
        return group;
    }

    /** The message tab's likes page with no likes, its empty state's sheet open. */
    private static MainActivity publishSheetOfMessageTab() {
        // Removes every notice of user 10001 so the likes list comes back empty and the adapter
        // installs its empty view with the publish button.
        server.locked(st -> st.notices.removeIf(n -> n.uid.equals("10001")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        // Lets the tab switch add the message fragment before it is looked up by tag.
        idleFor(10);
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("message");
        tabs.getView().findViewById(R.id.tab_like).performClick();
        // The likes page is a child fragment of the message tab; `get()` throws
        // NoSuchElementException if it has not been added yet.
        LikeMsgListFragment likes = (LikeMsgListFragment) tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LikeMsgListFragment).findFirst().get();
        // Waits for both the empty view and its button, since the empty view is set only after the
        // empty response arrives.
        waitFor(() -> likes.adapter.getEmptyView() != null && likes.adapter.getEmptyView().findViewById(R.id.button) != null);
        likes.adapter.getEmptyView().findViewById(R.id.button).performClick();
        return main;
    }

    /** A tap released over the title bar's disabled button, as the finger gives it. */
    private static void tapDisabledButton(TitleBar bar) {
        // performClick on a disabled view does nothing, so the tap is sent as touch events through
        // the bar instead.
        View button = bar.findViewById(R.id.button);
        assertFalse(button.isEnabled());
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        int[] barAt = new int[2];
        bar.getLocationOnScreen(barAt);
        // The button's centre in screen coordinates. For example, a 100x40 button at (900, 50)
        // gives (950, 70).
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            // dispatchTouchEvent expects the bar's own coordinates. With the bar at (0, 24) on
            // screen, (950, 70) becomes (950, 46).
            event.offsetLocation(-barAt[0], -barAt[1]);
            // Each event walks the bar's normal touch path, so handlers on the bar or its parents
            // see a down then an up over the disabled button.
            bar.dispatchTouchEvent(event);
        }
    }

    @Test
    public void imagePostFromTheGroupPage() throws Exception {
        loginAs("10001");
        // Granted ahead, so no permission bridge screen is started and the next start is the
        // composer itself.
        shadowOf(app()).grantPermissions(STORAGE);
        ContainerActivity group = publishSheetOfGroup("101");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_image).performClick();
        ContainerActivity composer = open(nextStarted(group));
        NewPostFragment screen = shown(composer, NewPostFragment.class);
        // Opened from group 101's page, so the group comes preselected.
        assertEquals("红魔球迷会", text(screen.mChooseGroupTextView));

        // The picked image is previewed at the padded screen width, in its own proportions.
        byte[] image = png(200, 100);
        pick(composer, image);
        // Matches the preview width: for example, 1080 px minus two 16 px paddings is 1048. A
        // 200x100 image then gets 1048 / 2 = 524 px height.
        int width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels
                - 2 * app().getResources().getDimensionPixelOffset(R.dimen.common_padding_horizontal);
        assertEquals(width / 2, screen.mImageView.getLayoutParams().height);
        // An image alone, with no text yet, still leaves send disabled.
        assertFalse(screen.mTitleBar.findViewById(R.id.button).isEnabled());

        screen.mContentEditView.setText("my first picture");
        screen.mTitleBar.findViewById(R.id.button).performClick();
        // Finishing is the composer's signal that upload and post both returned; the store is read
        // only after it.
        waitFor(composer::isFinishing);
        assertFalse(screen.getMProgressDialog().isShowing());
        List<Store.Post> created = newPosts();
        assertEquals(1, created.size());
        Store.Post post = created.get(0);
        assertEquals("10001", post.uid);
        assertEquals("101", post.team);
        assertEquals("my first picture", post.content);
        assertEquals(1, post.images.size());
        // The bytes stored under the post's first image key must equal the picked file, proving
        // the upload carried the real image.
        assertArrayEquals(image, server.locked(st -> st.images.get(post.images.get(0))));
        // One upload token for one image; a second token request would mean the upload was retried
        // or repeated.
        assertEquals(1, requests("GET /qiniu/upToken"));
        assertEquals(1, requests("POST /post/addPost"));
    }

    @Test
    public void imagePostFromTheMessageTabNeedsAGroup() throws Exception {
        loginAs("10001");
        MainActivity main = publishSheetOfMessageTab();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_image).performClick();
        // Storage is not pre-granted here, so the bridge screen comes first and must be consumed
        // before the composer's start.
        grantStorage(main);
        ContainerActivity composer = open(nextStarted(main));
        NewPostFragment screen = shown(composer, NewPostFragment.class);
        byte[] image = png(60, 60);
        pick(composer, image);
        screen.mContentEditView.setText("which group?");

        // Without a group the button stays off and says why.
        tapDisabledButton(screen.mTitleBar);
        // The toast is the only feedback the disabled button gives; `tapDisabledButton` is what
        // produces it.
        assertEquals(app().getString(R.string.prompt_choose_group), ShadowToast.getTextOfLatestToast());

        // The chooser lists my groups; a tap hands the group back.
        composer.findViewById(R.id.choose_group_container).performClick();
        GroupChooserFragment chooser = shown(composer, GroupChooserFragment.class);
        BaseQuickAdapter<?, ?> groups = (BaseQuickAdapter<?, ?>) chooser.mRecyclerView.getAdapter();
        // Three joined groups for 10001 in the seed; waiting on the adapter's data means the list
        // request has returned.
        waitFor(() -> groups.getData().size() == 3);
        // Lets the RecyclerView lay out its rows, since `getChildAt` below reads laid-out
        // children.
        idleFor(10);
        assertEquals(1, requests("GET /team/myteam"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(text(chooser.mRecyclerView.getChildAt(i).findViewById(R.id.title)));
        // Sorted because the server's order is not part of what is checked.
        assertEquals(Arrays.asList("峡谷开黑", "深夜食堂", "红魔球迷会"), names.stream().sorted().collect(Collectors.toList()));
        // The index of the name among the collected titles is also its child index, because both
        // come from the same 0..2 loop.
        chooser.mRecyclerView.getChildAt(names.indexOf("峡谷开黑")).performClick();
        // Picking a group pops the chooser, making the composer visible again.
        waitFor(() -> screen.isVisible());
        idleFor(10);
        assertEquals("峡谷开黑", text(screen.mChooseGroupTextView));
        assertTrue(screen.mTitleBar.findViewById(R.id.button).isEnabled());

        screen.mTitleBar.findViewById(R.id.button).performClick();
        waitFor(composer::isFinishing);
        List<Store.Post> created = newPosts();
        assertEquals(1, created.size());
        // "103" is the id of the group chosen above, showing that the chooser handed back the id
        // and not only the name.
        assertEquals("103", created.get(0).team);
        assertEquals("which group?", created.get(0).content);
        assertArrayEquals(image, server.locked(st -> st.images.get(created.get(0).images.get(0))));
    }

    @Test
    public void linkPostFromTheClipboardOnTheGroupPage() {
        loginAs("10001");
        String link = "https://www.bilibili.com/video/BV1ab411c7mD";
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, link));
        ContainerActivity group = publishSheetOfGroup("101");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_link).performClick();
        ContainerActivity activity = open(nextStarted(group));
        ShareLinkFragment share = shown(activity, ShareLinkFragment.class);

        // The clipboard's link is offered; a tap puts it in the field.
        waitFor(() -> activity.findViewById(R.id.ll_clip_content).getVisibility() == View.VISIBLE);
        assertEquals(link, text(activity.findViewById(R.id.tv_clipboard)));
        activity.findViewById(R.id.ll_clip_content).performClick();
        assertEquals(link, text(activity.findViewById(R.id.et_link)));
        // Once used, the clipboard offer is hidden so it is not offered twice.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_clip_content).getVisibility());
        activity.findViewById(R.id.button).performClick();

        // The converted link: a video, shown in the composer, which replaces the link screen.
        NewPostFragment screen = shown(activity, NewPostFragment.class);
        // The typed link goes through the convert request once before the composer appears.
        assertEquals(1, requests("GET /av/convertor"));
        assertFalse(share.isAdded());
        assertEquals(View.VISIBLE, screen.mVideoView.getVisibility());
        assertEquals("红魔球迷会", text(screen.mChooseGroupTextView));
        screen.mContentEditView.setText("watch this");

        // Offline, nothing is sent and the screen is not left blocked.
        setOnline(false);
        screen.mTitleBar.findViewById(R.id.button).performClick();
        assertEquals(app().getString(R.string.no_available_network), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.getMProgressDialog().isShowing());
        // Restored before the real send; without it the next click would toast again.
        setOnline(true);

        screen.mTitleBar.findViewById(R.id.button).performClick();
        waitFor(activity::isFinishing);
        List<Store.Post> created = newPosts();
        assertEquals(1, created.size());
        assertEquals("101", created.get(0).team);
        assertEquals("watch this", created.get(0).content);
        // A link post keeps the original link as its url and carries no images.
        assertEquals(link, created.get(0).url);
        assertTrue(created.get(0).images.isEmpty());
    }

    @Test
    public void linkTypedFromTheMessageTabThenDiscarded() {
        loginAs("10001");
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "see you at 8"));
        MainActivity main = publishSheetOfMessageTab();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_link).performClick();
        ContainerActivity activity = open(nextStarted(main));
        shown(activity, ShareLinkFragment.class);
        idleFor(10);
        // Clipboard text that is no link is not offered.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_clip_content).getVisibility());
        // With an empty field the confirm button is disabled.
        assertFalse(activity.findViewById(R.id.button).isEnabled());

        // A link the server cannot read: its message, and the screen stays.
        EditText field = activity.findViewById(R.id.et_link);
        // Not an http(s) link: the server's convert endpoint refuses it and returns the message
        // waited for below.
        field.setText("ftp://files.example/a.txt");
        activity.findViewById(R.id.button).performClick();
        waitFor(() -> "无法识别的链接".equals(ShadowToast.getTextOfLatestToast()));
        // No composer was added, so the link screen stays up for another try.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NewPostFragment.class.getName()));

        field.setText("https://www.zhihu.com/question/home-cooking");
        activity.findViewById(R.id.button).performClick();
        NewPostFragment screen = shown(activity, NewPostFragment.class);
        // A non-video link gets the quote card instead of the video view.
        assertEquals(View.VISIBLE, screen.mQuoteView.getVisibility());
        assertEquals("home cooking", text(screen.mQuoteView.findViewById(R.id.title)));
        assertEquals("链接 · zhihu", text(screen.mQuoteView.findViewById(R.id.desc)));
        assertEquals(View.GONE, screen.mVideoView.getVisibility());
        // Opened from the message tab, so no group is preset and the label shows the prompt.
        assertEquals(app().getString(R.string.choose_group), text(screen.mChooseGroupTextView));

        // Leaving with a draft asks first; discarding closes the screen and sends nothing.
        screen.mContentEditView.setText("half a thought");
        activity.onBackPressed();
        // A draft makes back ask first instead of closing.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
        // Nothing was ever sent, either before or after discarding.
        assertEquals(0, requests("POST /post/addPost"));
    }

    /** An own post, published just now in group 101, with the image keys given. */
    private static String freshPost(String content, String... images) {
        // Id "298" is above the seed's ids, user 10001 is the one the tests log in as, and "just
        // now" keeps the post inside the edit window.
        return postedNow("298", "10001", "101", content, images);
    }

    /** The composer that Edit in the post's menu on the joined feed opens. */
    private static ContainerActivity editFromThePostMenu(MainActivity main, String id) {
        // Opens on the joined feed, whose cards carry the more menu used below.
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        waitFor(() -> ids(feed).contains(id));
        card(feed, id).findViewById(R.id.iv_more).performClick();
        // Lets the menu's tap debounce pass so the sheet is on screen before its views are read.
        idleFor(10);
        List<TextView> rows = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rows);
        // `get()` throws if the sheet offers no edit row, for example on another user's post.
        View row = rows.stream().filter(t -> text(t).equals(app().getString(R.string.edit_post))).findFirst().get();
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // The composer opens in its own ContainerActivity, started from the main screen.
        return open(nextStarted(main));
    }

    @Test
    public void editAnImagePostFromThePostMenu() {
        String id = freshPost("before the match", "post-202.png");
        loginAs("10001");
        Events events = new Events();
        // Registered before the edit so the post-changed event fired on save is recorded.
        EventBus.getDefault().register(events);
        MainActivity main = openMain();
        ContainerActivity composer = editFromThePostMenu(main, id);
        NewPostFragment screen = shown(composer, NewPostFragment.class);
        assertEquals("before the match", screen.mContentEditView.getText().toString());
        assertEquals(View.VISIBLE, screen.mImageContainer.getVisibility());
        // In edit mode the edit view is hidden while the content and image stay visible.
        assertEquals(View.GONE, screen.mEditView.getVisibility());
        assertEquals("红魔球迷会", text(screen.mChooseGroupTextView));
        // The group and the image are fixed.
        composer.findViewById(R.id.choose_group_container).performClick();
        idleFor(10);
        composer.findViewById(R.id.iv_image).performClick();
        idleFor(10);
        // Neither tap opened anything: no chooser fragment and no picker start.
        assertNull(composer.getSupportFragmentManager().findFragmentByTag(GroupChooserFragment.class.getName()));
        assertNull(shadowOf(composer).getNextStartedActivity());

        screen.mContentEditView.setText("after the match");
        screen.mTitleBar.findViewById(R.id.button).performClick();
        waitFor(composer::isFinishing);
        // An edit uses the edit endpoint once, not addPost.
        assertEquals(1, requests("PUT /post/edit"));
        assertEquals("after the match", server.locked(st -> st.posts.get(id).content));
        // Editing text keeps the one existing image on the post.
        assertEquals(1, server.locked(st -> st.posts.get(id).images.size()).intValue());
        assertEquals(1, events.changed.size());
        assertEquals("after the match", events.changed.get(0).getPost().getContent());
        // The feed shows the new text.
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        // `endsWith` because the card's content view may put a prefix before the post's text.
        assertTrue(text(card(feed, id).contentView).endsWith("after the match"));
    }

    @Test
    public void editATextPost() {
        String id = freshPost("no picture here");
        loginAs("10001");
        ContainerActivity composer = editFromThePostMenu(openMain(), id);
        NewPostFragment screen = shown(composer, NewPostFragment.class);
        idleFor(10);
        // An edit of a post without images must not close the composer on its own.
        assertFalse(composer.isFinishing());
        assertEquals("no picture here", screen.mContentEditView.getText().toString());
        assertEquals(View.GONE, screen.mImageContainer.getVisibility());

        screen.mContentEditView.setText("");
        // Clearing the text disables send, since a text post with no text has nothing to post.
        assertFalse(screen.mTitleBar.findViewById(R.id.button).isEnabled());
        screen.mContentEditView.setText("still no picture");
        screen.mTitleBar.findViewById(R.id.button).performClick();
        waitFor(composer::isFinishing);
        assertEquals("still no picture", server.locked(st -> st.posts.get(id).content));
    }

    private static ShareReceiverActivity shareImage(Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        // Resolving through the package manager checks the manifest's intent filter, not just that
        // the class exists.
        List<android.content.pm.ResolveInfo> receivers = app().getPackageManager().queryIntentActivities(intent, 0);
        // The app's receiver must be the first match for an image/png ACTION_SEND.
        assertEquals(ShareReceiverActivity.class.getName(), receivers.get(0).activityInfo.name);
        return Robolectric.buildActivity(ShareReceiverActivity.class, intent).setup().get();
    }

    @Test
    public void sharedImageWhileLoggedOut() throws Exception {
        ShareReceiverActivity receiver = shareImage(imageFile(png(40, 40)));
        // With no login the receiver finishes at once with a toast and starts no composer.
        assertTrue(receiver.isFinishing());
        assertEquals(app().getString(R.string.error_no_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(receiver).getNextStartedActivity());
    }

    @Test
    public void sharedImageOpensTheComposerOnce() throws Exception {
        loginAs("10001");
        Uri image = imageFile(png(90, 30));
        ShareReceiverActivity receiver = shareImage(image);
        grantStorage(receiver);
        Intent started = nextStarted(receiver);
        // The receiver closes itself after handing on the image.
        waitFor(receiver::isFinishing);
        idleFor(10);
        // Only one composer start: a second start here would mean the share was handled twice.
        assertNull(shadowOf(receiver).getNextStartedActivity());
        // The receiver shows no fragment of its own; it only forwards.
        assertTrue(receiver.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(NewPostFragment.class.getName(), started.getStringExtra("fragment_class"));
        // The type extra tells the composer to start as an image post; 0 is the fallback if the
        // extra is absent.
        assertEquals(1, started.getIntExtra("type", 0));

        ContainerActivity composer = open(started);
        NewPostFragment screen = shown(composer, NewPostFragment.class);
        idleFor(10);
        // The image is there already: no picker.
        assertNull(shadowOf(composer).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.mImageContainer.getVisibility());
        int width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels
                - 2 * app().getResources().getDimensionPixelOffset(R.dimen.common_padding_horizontal);
        // A 90x30 image gets a height of one third of the preview width, for example 1048 / 3 =
        // 349 px.
        assertEquals(width / 3, screen.mImageView.getLayoutParams().height);
        assertEquals(app().getString(R.string.choose_group), text(screen.mChooseGroupTextView));
    }
}
