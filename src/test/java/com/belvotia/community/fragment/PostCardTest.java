package com.belvotia.community.fragment;

import static com.belvotia.community.fragment.HomeFeedTest.card;
import static com.belvotia.community.fragment.HomeFeedTest.count;
import static com.belvotia.community.fragment.HomeFeedTest.ids;
import static com.belvotia.community.fragment.HomeFeedTest.idleFor;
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
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The post card in the home feeds: what it shows, like, its taps, the image viewer and its menu. */
public class PostCardTest extends AppTestBase {

    private static JoinedPostListFragment joinedFeed(MainActivity main) {
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        waitFor(() -> feed.adapter.getData().size() == 10);
        return feed;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The titles of the option rows of the sheet on screen. */
    private static List<String> options() {
        List<TextView> all = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        List<String> titles = new ArrayList<>();
        for (TextView t : all) {
            if (t.getId() == R.id.title && t.isShown()) titles.add(text(t));
        }
        return titles;
    }

    /** Taps the option row with this title in the sheet on screen. */
    private static void tapOption(int title) {
        List<TextView> all = new ArrayList<>();
        Dialog sheet = ShadowDialog.getLatestDialog();
        collect(sheet.getWindow().getDecorView(), all);
        for (TextView t : all) {
            if (t.getId() == R.id.title && text(t).equals(app().getString(title))) {
                View row = t;
                while (!row.hasOnClickListeners()) row = (View) row.getParent();
                row.performClick();
                assertFalse(sheet.isShowing());
                return;
            }
        }
        throw new AssertionError("no option " + app().getString(title) + " in " + options());
    }

    private static void confirmTwoButtonDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void cardShowsTextImageQuoteGroupAuthorAndTime() {
        server.locked(st -> {
            st.users.get("10003").nickname = "一个名字特别特别特别长的海风用户";
            StringBuilder longText = new StringBuilder();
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
        assertEquals("跑动很积极", text(image.contentView).substring(11));
        assertEquals(View.VISIBLE, image.previewView.getVisibility());
        assertEquals(View.GONE, image.videoView.getVisibility());
        assertEquals(View.GONE, image.quoteView.getVisibility());
        // 800x600: the preview keeps the ratio.
        int width = image.previewView.getLayoutParams().height * 800 / 600;
        assertTrue(Math.abs(width - (app().getResources().getDisplayMetrics().widthPixels
                - app().getResources().getDimensionPixelOffset(R.dimen.common_padding_horizontal))) <= 2);
        assertEquals("3", text(image.commentCountView));

        PostView quote = card(feed, "206");
        assertEquals(View.VISIBLE, quote.quoteView.getVisibility());
        assertEquals(View.GONE, quote.previewView.getVisibility());
        assertEquals("红魔新赛季战术浅析", text((TextView) quote.quoteView.findViewById(R.id.title)));
        assertEquals(app().getString(R.string.comment), text(quote.commentCountView));

        // A long text is cut to 157 units, and the "Full text" label is coloured as a link.
        PostView longPost = card(feed, "209");
        CharSequence content = longPost.contentView.getText();
        assertEquals(157, content.length());
        assertTrue(content.toString().endsWith("...Full text"));
        ForegroundColorSpan[] spans = ((Spanned) content).getSpans(0, content.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(content.toString().indexOf("Full text"), ((Spanned) content).getSpanStart(spans[0]));
    }

    @Test
    public void likeAndUnlikeChangeTheServerAndTheCount() {
        MainActivity loggedOut = openMain();
        RecommendFragment recommend = page(loggedOut, RecommendFragment.class);
        waitFor(() -> recommend.adapter.getData().size() == 10);
        card(recommend, "201").likeView.performClick();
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
        assertEquals(app().getString(R.string.like), text(card(feed, "201").likeView));
        assertFalse(server.store().posts.get("201").likes.contains("10001"));

        card(feed, "201").likeView.performClick();
        waitFor(() -> card(feed, "201").likeView.isSelected());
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
        assertEquals("com.belvotia.community.fragment.GroupDetailFragment", started.getStringExtra("fragment_class"));
        assertEquals("101", started.getStringExtra("id"));

        // In a group's own post list (the group page's first tab) the header is the author's.
        Bundle group = new Bundle();
        group.putString("id", "101");
        FragmentLauncher.launchFragment(main, GroupPostListFragment.class, group);
        ContainerActivity groupPage = openStarted(main);
        GroupPostListFragment groupPosts = (GroupPostListFragment) groupPage.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> groupPosts.adapter.getData().size() == 5);
        PostView byAuthor = card(groupPosts, "202");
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
        assertTrue(started.getBooleanExtra("jump_comment", false));

        // The image opens the viewer, which shows it; a tap closes it.
        card(feed, "202").previewView.performClick();
        ImageShowActivity viewer = openStarted(main);
        waitFor(() -> viewer.getPhotoView().getDrawable() != null);
        assertEquals(View.VISIBLE, viewer.getPhotoView().getVisibility());
        assertEquals(View.GONE, viewer.mScaleImageView.getVisibility());
        View photo = viewer.getPhotoView();
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(500);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void tallImageOpensInTheScaleViewAndATapCloses() {
        String image = "{\"id\":1,\"url\":\"" + server.imageUrl("tall.png") + "\",\"width\":100,\"height\":400,\"full\":\""
                + server.imageUrl("tall.png") + "\"}";
        server.locked(st -> st.images.put("tall.png", st.images.get("post-202.png")));
        Intent intent = new Intent(app(), ImageShowActivity.class).putExtra("image", image);
        ImageShowActivity viewer = org.robolectric.Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        waitFor(() -> viewer.mScaleImageView.hasImage());
        assertEquals(View.VISIBLE, viewer.mScaleImageView.getVisibility());
        assertEquals(View.GONE, viewer.getPhotoView().getVisibility());
        viewer.mScaleImageView.performClick();
        assertTrue(viewer.isFinishing());
    }
}
