package com.belvotia.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.adapter.ChatAdapter;
import com.belvotia.community.model.Message;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.utils.LoginUtils;
import com.belvotia.community.utils.SettingsStore;
import com.belvotia.stub.server.Store;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;

import io.socket.client.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Messages: Main's message tab (replies, likes, counts, empty state), push, and the private chat. */
public class MessageTest extends AppTestBase {

    /** What another user does, through the stand-in's REST API. */
    private static void act(String uid, String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Form values come in name/value pairs. An odd count throws on the last name.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "Bearer " + server.tokenFor(uid)).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String answer = response.body().string();
            // The whole reply is the failure message, so the server's error shows.
            assertTrue(answer, answer.contains("\"errno\":0"));
        }
    }

    /** Like waitFor, but the main looper's clock moves on with the real one (delays, layout frames). */
    private static void waitWithClock(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            // idleFor moves the looper clock 10 ms and the sleep gives background threads 10 ms of
            // real time, so posted delays and network replies advance together.
            idleFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static MainActivity openMessageTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        // Runs the tab switch so the child pages exist before page() looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Null unless the message tab has been opened, so call this only after a click on
        // tab_message.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("message");
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Exact class match, so subclasses are not found. The first match is returned.
            if (f.getClass() == type) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only after layout, which needs the looper clock to move.
        waitWithClock(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String unreadOf(MainActivity main, int tabId) {
        TextView count = main.findViewById(tabId).findViewById(R.id.tv_unread_dot);
        // A hidden count reads as "", so "" means no count shown, not a zero.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void messageTabShowsRepliesAndLikesWithTheirCountsAndOpensThem() throws IOException {
        act("10001", "comment/addComment", "post_id", "201", "content", "Nice match");
        act("10003", "comment/addComment", "post_id", "202", "parent", "303", "content", "Agreed");
        act("10003", "post/likePost", "post_id", "204");
        act("10004", "article/vote", "id", "401", "type", "upvote");
        loginAs("10002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The unread counts are fetched after login. Waiting here means the tab opens with them in
        // place.
        waitFor(() -> main.mBottomNaviView.unreadDot.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts come only from the acts above: two replies, and a post like and an article vote.
        assertEquals("2", unreadOf(main, R.id.tab_reply));
        assertEquals("2", unreadOf(main, R.id.tab_like));
        MessageTabsFragment.ReplyMsgListFragment replies = page(main, MessageTabsFragment.ReplyMsgListFragment.class);
        // The seed's replies and likes are read already; the page comes whole.
        waitFor(() -> !replies.adapter.getData().isEmpty());
        // Newest first: the reply to the comment, opened at that comment.
        assertEquals("Agreed", ((TextView) row(replies.mRecyclerView, 0).findViewById(R.id.tv_content)).getText().toString());
        row(replies.mRecyclerView, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailFragment.class.getName(), opened.getStringExtra("fragment_class"));
        assertEquals("202", opened.getStringExtra("id"));
        assertEquals("303", opened.getStringExtra("comment_id"));
        // Opening a reply marks it read in the adapter's own data.
        assertFalse(replies.adapter.getData().get(0).getUnread());

        main.findViewById(R.id.tab_like).performClick();
        LikeMsgListFragment likes = page(main, LikeMsgListFragment.class);
        waitFor(() -> !likes.adapter.getData().isEmpty());
        row(likes.mRecyclerView, 0).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailFragment.class.getName(), opened.getStringExtra("fragment_class"));
        assertEquals("401", opened.getStringExtra("id"));
        // Likes are newest first, so the vote at row 0 is followed by the earlier post like. A
        // post like has no comment to open.
        row(likes.mRecyclerView, 1).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailFragment.class.getName(), opened.getStringExtra("fragment_class"));
        assertEquals("204", opened.getStringExtra("id"));
        assertNull(opened.getStringExtra("comment_id"));
    }

    @Test
    public void repliesPageLoadsTheNextPage() throws IOException {
        for (int i = 1; i <= 12; i++) {
            act("10001", "comment/addComment", "post_id", "201", "content", "Comment " + i);
        }
        loginAs("10002");
        MainActivity main = openMessageTab();
        MessageTabsFragment.ReplyMsgListFragment replies = page(main, MessageTabsFragment.ReplyMsgListFragment.class);
        // The first page holds 10. Scrolling to position 10, past the last loaded row, asks for
        // page 2.
        waitFor(() -> replies.adapter.getData().size() == 10);
        replies.mRecyclerView.scrollToPosition(10);
        // 12 new replies and the seed's one.
        waitWithClock(() -> replies.adapter.getData().size() == 13);
        // Newest first: Comment 12 is at index 0 and Comment 1 at 11, with the seed reply last at
        // 12.
        assertEquals("Comment 1", replies.adapter.getData().get(11).getContent());
        assertTrue(server.requestLog().contains("GET /notify/comments?page=2"));
    }

    @Test
    public void emptyStateOffersANewPostOrALinkPost() {
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        loginAs("10004");
        MainActivity main = openMessageTab();
        LikeMsgListFragment likes = page(main, LikeMsgListFragment.class);
        waitFor(() -> likes.adapter.getEmptyView() != null);
        CommonEmptyView empty = (CommonEmptyView) likes.adapter.getEmptyView();
        assertEquals(app().getString(R.string.no_like_data), empty.getHintView().getText().toString());

        empty.getButton().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_link).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(ShareLinkFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("fragment_class"));

        empty.getButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_image).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedActivity consumes the intent, so the first non-null one is kept in the
        // reference instead of being lost on the next poll.
        waitFor(() -> started.updateAndGet(i -> i != null ? i : shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(NewPostFragment.class.getName(), started.get().getStringExtra("fragment_class"));
    }

    @Test
    public void loggedOutTabPromptsForLoginAndLoadsOnceLoggedIn() throws IOException {
        act("10001", "comment/addComment", "post_id", "201", "content", "Nice match");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View prompt = main.findViewById(R.id.login_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Logged out, no notify request is made at all.
        assertTrue(server.requestLog().stream().noneMatch(r -> r.contains("/notify/")));
        ((CommonEmptyView) prompt).getButton().performClick();
        assertEquals(PhoneInputFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("fragment_class"));

        // Back from the login screen, logged in.
        loginAs("10002");
        waitFor(() -> "1".equals(unreadOf(main, R.id.tab_reply)));
        assertEquals(View.VISIBLE, main.mBottomNaviView.unreadDot.getVisibility());
        // The prompt is hidden only on resume. The counts above update without it.
        controller.pause().resume();
        assertEquals(View.GONE, prompt.getVisibility());
        MessageTabsFragment.ReplyMsgListFragment replies = page(main, MessageTabsFragment.ReplyMsgListFragment.class);
        // The new reply and the seed's one.
        waitFor(() -> replies.adapter.getData().size() == 2);

        // Logged out, none of the counts stay; the next user's come at once, not a minute later.
        act("10002", "post/likePost", "post_id", "203");
        LoginUtils.logout();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The dot goes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.mBottomNaviView.unreadDot.getVisibility());
        assertEquals("", unreadOf(main, R.id.tab_reply));
        loginAs("10001");
        waitFor(() -> "1".equals(unreadOf(main, R.id.tab_like)));
        // The reply count of the previous user is not carried over to the next one.
        assertEquals("", unreadOf(main, R.id.tab_reply));
        assertEquals(View.VISIBLE, main.mBottomNaviView.unreadDot.getVisibility());
    }

    @Test
    public void pushCountsAndItsSoundAndVibrationFollowTheSettings() throws IOException {
        // Sound on, vibration off, stored on the server for 10001 and fetched after login.
        act("10001", "user/changeSetting", "sound", "true", "vibration", "false");
        // The device: a notification sound that plays, at a volume above zero.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Keeps the shadow of the last MediaPlayer created. Resetting it to null later shows
        // whether another was created.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // A ring volume above zero, so the sound setting alone decides whether it plays.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        loginAs("10001");
        MainActivity main = openMessageTab();
        waitFor(() -> SettingsStore.getPrefs().getBoolean("sound", false));
        // The push register id was fetched and kept.
        AtomicReference<String> registrationId = new AtomicReference<>();
        MobPush.getRegistrationId(registrationId::set);
        waitFor(() -> registrationId.get() != null);
        assertEquals(registrationId.get(), KeyValueStore.getString("key_register_id"));

        HashMap<String, String> extras = new HashMap<>();
        extras.put("like", "3");
        extras.put("reply", "1");
        MobPush.deliverNotification(app(), new MobPushNotifyMessage("Likes", "Someone liked your post", extras));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.mBottomNaviView.unreadDot.getVisibility());
        assertEquals("1", unreadOf(main, R.id.tab_reply));
        assertEquals("3", unreadOf(main, R.id.tab_like));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
        assertFalse(shadowOf(vibrator).isVibrating());

        player.set(null);
        // Changed only in the local store. The next push follows these values, not the server's.
        SettingsStore.getPrefs().putBoolean("sound", false).putBoolean("vibration", true);
        // No like or reply extras, so both counts clear and the dot hides.
        MobPush.deliverNotification(app(), new MobPushNotifyMessage("Reply", "Someone replied", new HashMap<>()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player.get());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(View.INVISIBLE, main.mBottomNaviView.unreadDot.getVisibility());

        // Logged out, the receiver is gone: pushes change nothing.
        LoginUtils.logout();
        MobPush.deliverNotification(app(), new MobPushNotifyMessage("Likes", "", extras));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, main.mBottomNaviView.unreadDot.getVisibility());
    }

    @Test
    public void chatShowsHistoryLiveMessagesSendsAndLoadsOlder() {
        for (int i = 1; i <= 20; i++) {
            // Even i goes from 10001 to 10002 and odd i the other way. Message 20 is 10001's own
            // (TYPE_MY_TEXT_MSG), and Message 19 is the other user's.
            server.sendChatMessage(i % 2 == 0 ? "10001" : "10002", i % 2 == 0 ? "10002" : "10001", "Message " + i);
        }
        loginAs("10001");
        // Chatting with oneself gives no fragment, only a toast.
        assertNull(ChatDetailFragment.Companion.newInstance("10001", "me"));
        assertEquals(app().getString(R.string.error_chat_with_self), ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentLauncher.launchFragment(main, ChatDetailFragment.Companion.newInstance("10002", "Old Zhang"));
        ContainerActivity container = openStarted(main);
        ChatDetailFragment chat = (ChatDetailFragment) container.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = chat.mRecyclerView;
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        List<Message> messages = adapter.getData();
        // The latest 20 of the 23 (3 in the seed), newest first (at the bottom).
        waitWithClock(() -> messages.size() == 20);
        assertEquals("Message 20", messages.get(0).getContent());
        assertEquals(Message.TYPE_MY_TEXT_MSG, messages.get(0).getItemType());
        assertEquals(Message.TYPE_OTHER_TEXT_MSG, messages.get(1).getItemType());
        assertEquals("Old Zhang", ((TextView) chat.mTitleBar.findViewById(R.id.title)).getText().toString());

        // The other user writes: it comes over the socket and is read.
        Store.Message live = server.sendChatMessage("10002", "10001", "Are you there?");
        waitWithClock(() -> "Are you there?".equals(messages.get(0).getContent()));
        // The server marks the live message read once the chat shows it.
        waitWithClock(() -> server.locked(st -> live.read));

        // Sending: shown as the server stored it (its ack), the input cleared.
        chat.mInputView.setText("On my way");
        // Send is enabled only while the input holds text.
        assertTrue(chat.mSendBtn.isEnabled());
        chat.mSendBtn.performClick();
        waitWithClock(() -> "On my way".equals(messages.get(0).getContent()));
        assertEquals("", chat.mInputView.getText().toString());
        assertFalse(chat.mSendBtn.isEnabled());
        assertTrue(server.locked(st -> st.messages.stream().anyMatch(m -> m.uid.equals("10001") && "On my way".equals(m.content))));

        // Older messages load at the top; the 3 left are the last of them.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitWithClock(() -> messages.size() == 25);
        assertEquals("周末一起看球？", messages.get(24).getContent());
        // With nothing older left, more idle time must not fire a second load, so only one
        // direction=old request is logged.
        idleFor(500);
        assertEquals(25, adapter.getItemCount());
        assertEquals(1, server.requestLog().stream().filter(r -> r.contains("direction=old")).count());
    }

    /** The chat with 10002, opened by 10001 from the application as a push would. */
    private static ChatDetailFragment openChat() {
        // Launched from the application context, not an activity, so openStarted gets null.
        FragmentLauncher.launchFragment(app(), ChatDetailFragment.Companion.newInstance("10002", "Old Zhang"));
        ContainerActivity container = openStarted(null);
        return (ChatDetailFragment) container.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void chatOpenedOfflineSendsOnceTheNetworkIsBack() {
        loginAs("10001");
        setOnline(false);
        ChatDetailFragment chat = openChat();
        assertEquals(app().getString(R.string.no_available_network), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        chat.mInputView.setText("Back online");
        chat.mSendBtn.performClick();
        List<Message> messages = ((ChatAdapter) chat.mRecyclerView.getAdapter()).getData();
        waitWithClock(() -> !messages.isEmpty() && "Back online".equals(messages.get(0).getContent()));
    }

    @Test
    public void chatSocketConnectingLateGetsMessagesAndIsTheOnlyOne() throws Exception {
        loginAs("10001");
        // Both login fetches must have run exactly once before the clock moves, so later counts
        // are not mixed with them.
        waitFor(() -> count("GET /user/setting") == 1 && count("GET /notify/unread") == 1);
        settle();
        // The chat server refuses the socket while the token is out of date, so it connects after its 20 s.
        long month = 31L * 24 * 3600;
        server.advanceClock(month);
        ChatDetailFragment chat = openChat();
        // The socket's 20 s connect timeout runs out on the looper clock.
        idleFor(20_000);
        assertEquals(app().getString(R.string.socket_timeout), ShadowToast.getTextOfLatestToast());
        // A send tries a new socket, which fails as well.
        chat.mInputView.setText("Anyone?");
        chat.mSendBtn.performClick();
        idleFor(500);
        assertEquals(app().getString(R.string.error_chat_socket_issue), ShadowToast.getTextOfLatestToast());

        // With the token good again the socket gets through, and what the other user writes shows, once.
        server.advanceClock(-month);
        // Read by reflection, so renaming or retyping mSocket breaks this test at runtime, not at
        // compile time.
        Field field = ChatDetailFragment.class.getDeclaredField("mSocket");
        field.setAccessible(true);
        waitWithClock(() -> {
            try {
                return ((Socket) field.get(chat)).connected();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Long enough for a socket left from the first try to get through as well (it waits up to 5 s a try).
        Thread.sleep(6_000);
        server.sendChatMessage("10002", "10001", "Yes, here");
        List<Message> messages = ((ChatAdapter) chat.mRecyclerView.getAdapter()).getData();
        waitWithClock(() -> !messages.isEmpty() && "Yes, here".equals(messages.get(0).getContent()));
        // Real time for a late duplicate to arrive, then an idle so it would reach the list before
        // the count.
        Thread.sleep(300);
        idleFor(10);
        // Exactly one copy must arrive. A second socket still subscribed would add a duplicate.
        assertEquals(1, messages.stream().filter(m -> "Yes, here".equals(m.getContent())).count());
    }
}
