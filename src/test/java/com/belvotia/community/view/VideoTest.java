/*
 * Drives the home tabs of MainActivity under Robolectric against the test server. Helpers find a
 * feed fragment inside HomeTabsFragment, scroll a post's row to the top so the list's autoplay
 * acts on it, and switch Wi-Fi through the ConnectivityManager shadow. Playback is checked through
 * the server's request log, GSYVideoManager's play position and tag, TimestampCache, KeyValueStore
 * and VideoPlayerHolder. The second test opens VideoPlayActivity with a feed post serialized to
 * JSON and walks through the fullscreen and back handling.
 */
package com.belvotia.community.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.activity.VideoPlayActivity;
import com.belvotia.community.fragment.BasePostListFragment;
import com.belvotia.community.fragment.HomeTabsFragment;
import com.belvotia.community.fragment.JoinedPostListFragment;
import com.belvotia.community.fragment.RecommendFragment;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.utils.TimestampCache;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;


/** Video posts: autoplay in the feed (conversion, voice setting, remembered position) and the video screen. */
public class VideoTest extends AppTestBase {

    /**
     * Looks in the fragment tagged "home" and returns its first child fragment of the wanted
     * class; it fails if that fragment is not a HomeTabsFragment or has no such child.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        for (Fragment f : ((HomeTabsFragment) home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Scans the adapter's data for the id and fails with the id in the message, so a missing post
     * never turns into an index of -1.
     */
    private static int position(BasePostListFragment feed, String postId) {
        for (int i = 0; i < feed.adapter.getData().size(); i++) {
            if (feed.adapter.getData().get(i).getId().equals(postId)) return i;
        }
        throw new AssertionError("post " + postId + " not in the list");
    }

    /** Scrolls the row of this post to the top of the list and lets the list come to rest. */
    private static VideoPlayerView settleOn(BasePostListFragment feed, String postId) {
        // The index is looked up again on every call, so it stays correct if the data has shifted.
        int position = position(feed, postId);
        ((LinearLayoutManager) feed.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // scrollToPositionWithOffset jumps without passing through a settling state, so after a
        // short idle a one-pixel smooth scroll gives the list a real scroll that comes to rest;
        // the 1000 ms idle lets that finish.
        idleFor(50);
        feed.mRecyclerView.smoothScrollBy(0, 1);
        idleFor(1000);
        // Only works while the row is laid out, and the cast fails if the row is not a PostView.
        View row = feed.mRecyclerView.getLayoutManager().findViewByPosition(position);
        return ((PostView) row).videoView;
    }

    /**
     * Counts log lines that start with the prefix, so "GET /av/convertor" also counts lines that
     * carry a query string.
     */
    private static int requests(String prefix) {
        int n = 0;
        for (String line : server.requestLog()) {
            if (line.startsWith(prefix)) n++;
        }
        return n;
    }

    /**
     * Replaces the Wi-Fi NetworkInfo in the shadow: available, subtype 0, and either connected or
     * disconnected in both its detailed and coarse state.
     */
    private static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * getCreatedFromResId gives the drawable resource the icon was loaded from, so it can be
     * compared with R.drawable ids.
     */
    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedPlaysAWholeVideoOnWifiWithTheVoiceSettingAndResumesWhereItWas() {
        // The joined-posts feed is loaded for user 10001.
        loginAs("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        // The feed's first page from the server has 10 posts.
        waitFor(() -> feed.adapter.getData().size() == 10);
        // The user's setting (1, the server's default): Wi-Fi only.
        waitFor(() -> requests("GET /user/setting") == 1);

        // On mobile data nothing plays.
        VideoPlayerView video = settleOn(feed, "205");
        // Nothing has been converted yet, so autoplay did not even begin.
        assertEquals(0, requests("GET /av/convertor"));
        assertFalse(video.isInPlayingState());

        // On Wi-Fi the quoted link is converted first, then played.
        setWifi(true);
        VideoPlayerView playing = settleOn(feed, "205");
        // Either the position has moved on or the player reports that it is playing.
        waitFor(() -> playing.getCurrentPositionWhenPlaying() > 0 || playing.isInPlayingState());
        PostBean post = feed.adapter.getData().get(position(feed, "205"));
        // One conversion request; the converted URL is kept on the post's convertInfo and points
        // at the test server's video path.
        assertEquals(1, requests("GET /av/convertor?url="));
        String url = post.getConvertInfo().getVideo();
        assertTrue(url.startsWith(server.baseUrl() + "video/"));
        // The manager tracks which list row plays by its adapter position and a tag.
        assertEquals(position(feed, "205"), GSYVideoManager.instance().getPlayPosition());
        assertEquals("PostView", GSYVideoManager.instance().getPlayTag());

        // Playing in the list, the voice switch shows; muted by default, a tap turns the voice on.
        idleFor(100);
        ImageView voice = playing.findViewById(R.id.voice_switcher);
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals(R.drawable.icon_voice_mute, iconOf(voice));
        voice.performClick();
        // The voice choice is stored under key_enable_video_voice, and the icon flips from mute to
        // on.
        assertTrue(KeyValueStore.getBoolean("key_enable_video_voice"));
        assertEquals(R.drawable.icon_voice_on, iconOf(voice));

        // The position is remembered while it plays.
        idleFor(3000);
        // TimestampCache maps the converted video URL to a played position; after 3000 ms of idle,
        // at least 2000 ms must have been saved.
        long saved = TimestampCache.getInstance().getTimestamps().get(url);
        assertTrue("saved " + saved, saved >= 2000);

        // Scrolled out of the list it stops; back in view it goes on from there.
        settleOn(feed, "209");
        // Settling on post 209 moves 205 out of view, and the manager no longer holds 205's row
        // position.
        assertEquals(-22, GSYVideoManager.instance().getPlayPosition());
        assertFalse(playing.isInPlayingState());
        VideoPlayerView again = settleOn(feed, "205");
        waitFor(again::isInPlayingState);
        idleFor(100);
        // The new row's player picks up from the saved position instead of starting at zero.
        assertTrue(again.getCurrentPositionWhenPlaying() >= saved);
        // Still one conversion request, since the converted URL kept on the post is reused.
        assertEquals(1, requests("GET /av/convertor?url="));

        // A tap on the playing row opens the post and hands the playback over to it.
        feed.mRecyclerView.getLayoutManager().findViewByPosition(position(feed, "205")).performClick();
        // The post opens in a container screen, named by the fragment_class extra.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belvotia.community.fragment.PostDetailFragment", detail.getStringExtra("fragment_class"));
        // A new VideoPlayerView takes over the running playback through VideoPlayerHolder; restore
        // returns true and the player is already playing, with no new start.
        VideoPlayerView detailPlayer = new VideoPlayerView(main);
        assertTrue(VideoPlayerHolder.restore(detailPlayer));
        assertTrue(detailPlayer.isInPlayingState());
    }

    @Test
    public void videoScreenPlaysThePostsVideoAndBackLeavesFullscreenFirst() {
        // Not logged in, so the recommend tab supplies the post.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendFragment feed = page(main, RecommendFragment.class);
        waitFor(() -> feed.adapter.getData().size() == 10);
        PostBean post = feed.adapter.getData().get(position(feed, "207"));

        // The screen gets the whole post as JSON under "post", not just its video URL.
        Intent intent = new Intent(app(), VideoPlayActivity.class).putExtra("post", GsonUtils.Companion.toJson(post));
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoPlayerView player = screen.findViewById(R.id.video_player);
        waitFor(player::isInPlayingState);
        // The title bar shows the post's title and is visible.
        assertEquals("classic goals", player.getTitleTextView().getText().toString());
        assertEquals(View.VISIBLE, player.getTitleTextView().getVisibility());

        player.getFullscreenButton().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The first back only leaves fullscreen and returns to portrait; the screen stays open
        // until the back button is pressed.
        screen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertFalse(screen.isFinishing());
        player.getBackButton().performClick();
        assertTrue(screen.isFinishing());
    }
}
