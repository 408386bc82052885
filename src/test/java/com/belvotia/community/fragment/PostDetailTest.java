/*
 * Drives the post detail screen end to end under Robolectric against the server the test base
 * exposes. Each test logs in, opens the home feed, clicks a card, then builds the
 * ContainerActivity from the intent the feed started, because Robolectric records started
 * activities without launching them. Helpers find the detail fragment, comment rows with their
 * bubbles, and the comment editor. Assertions check both the views and the server's store and
 * request log. The editor is built the same way from its start-for-result intent, and its outcome
 * reaches the list either through a reload on resume or through the editor's result delivered by
 * hand.
 */
package com.belvotia.community.fragment;

import static com.belvotia.community.fragment.HomeFeedTest.card;
import static com.belvotia.community.fragment.HomeFeedTest.openMain;
import static com.belvotia.community.fragment.HomeFeedTest.page;
import static com.belvotia.community.fragment.PostCardTest.options;
import static com.belvotia.community.fragment.PostCardTest.tapOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvotia.base.BaseListFragment;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.CommentEditorActivity;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.model.CommentBean;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.view.CommentBubbleView;
import com.belvotia.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The post detail opened from a card of the home feed: the post, its comments, writing and replying, the replies screen. */
public class PostDetailTest extends AppTestBase {

    /** Taps the card of this post in the joined feed and opens the detail it starts. */
    private static ActivityController<ContainerActivity> openDetail(String postId) {
        // The joined feed is the default; the logged-out test passes the recommend feed instead.
        return openDetail(JoinedPostListFragment.class, postId);
    }

    /**
     * Waits for the feed's first ten posts so the card for postId is bound, clicks it, and builds
     * the recorded container through setup(), which runs create, start and resume and makes it
     * visible.
     */
    private static ActivityController<ContainerActivity> openDetail(Class<? extends BasePostListFragment> feedType, String postId) {
        MainActivity main = openMain();
        BasePostListFragment feed = page(main, feedType);
        waitFor(() -> feed.adapter.getData().size() == 10);
        card(feed, postId).performClick();
        // Robolectric only records the start, so the returned intent is what the new screen is
        // built from.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    }

    private static PostDetailFragment detail(ActivityController<ContainerActivity> screen) {
        // The container holds the detail as its only fragment at index 0; if it held another type,
        // the cast would throw.
        return (PostDetailFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Comment ids in adapter order, used to assert order and to locate a comment's row.
     */
    private static List<String> ids(BaseListFragment<CommentBean> list) {
        List<String> ids = new ArrayList<>();
        for (CommentBean c : list.adapter.getData()) ids.add(c.getId());
        return ids;
    }

    /** The bubble of this comment; the list scrolls to it first. */
    private static CommentBubbleView bubble(BaseListFragment<CommentBean> list, String commentId) {
        int position = ids(list).indexOf(commentId);
        // Checked before scrolling, so a missing comment fails with the ids that are present
        // rather than with a null bubble.
        assertTrue("comment " + commentId + " in " + ids(list), position >= 0);
        // A replies list has a header row above its data, so data index 0 sits at row 1; the
        // detail's rows start at 0.
        int row = list instanceof SubCommentListFragment ? position + 1 : position;   // below its header row
        ((LinearLayoutManager) list.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(row, 0);
        // Lets the RecyclerView lay out the scrolled-to row before the row is looked up by
        // position.
        idleFor(50);
        return (CommentBubbleView) list.mRecyclerView.getLayoutManager().findViewByPosition(row);
    }

    /**
     * Robolectric remembers which resource a drawable was loaded from, so icons and backgrounds
     * can be compared by id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Waits, letting frames pass (a bound footer row asks for the next page). */
    private static void waitForFrames(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll advances the looper by 16 ms, about one frame, so rows bound along the
            // way, such as the footer, can send their page requests.
            idleFor(16);
            return condition.getAsBoolean();
        });
    }

    /** A ButterKnife click, then the turn of the looper that ends its debounce. */
    private static void tap(View view) {
        view.performClick();
        idleFor(10);
    }

    /** Builds the editor the screen started (as a device would show it on top). */
    private static CommentEditorActivity openEditor(Activity from, ShadowActivity.IntentForResult[] started) {
        // Takes the next start-for-result from the screen and fails unless it targets the editor.
        // Callers that need the request code or the intent for a result pass a one-slot array; the
        // others pass null.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CommentEditorActivity.class.getName(), next.intent.getComponent().getClassName());
        if (started != null) started[0] = next;
        // setup() takes the editor through create, start and resume, so its views and send button
        // are ready to use.
        return Robolectric.buildActivity(CommentEditorActivity.class, next.intent).setup().get();
    }

    /** Types the text into the editor and sends it; waits until the editor closes. */
    private static void send(CommentEditorActivity editor, String content) {
        editor.mInputView.setText(content);
        // The button must be enabled once text is in; the comment-box test checks that an empty
        // box keeps it disabled.
        assertTrue(editor.mSendBtn.isEnabled());
        tap(editor.mSendBtn);
        // Waiting until the editor finishes means the send is done, so newest() afterwards sees
        // the stored comment.
        waitFor(editor::isFinishing);
    }

    /** The newest comment the stand-in holds. */
    private static Store.Comment newest() {
        // Walks every stored comment and keeps the last one, relying on the store's map to iterate
        // the most recently added comment last.
        return server.locked(st -> {
            Store.Comment last = null;
            for (Store.Comment c : st.comments.values()) last = c;
            return last;
        });
    }

    /**
     * Seeds n comments on a post, or replies under parent when parent is not null. Ids are 5000 +
     * post*100 + i, so post 208 with n = 12 gets 25801 to 25812. Each is written by user 10002 and
     * dated one hour back plus i seconds, which keeps them in the past and in order of i.
     */
    private static void addComments(String postId, String parent, int n) {
        server.locked(st -> {
            for (int i = 1; i <= n; i++) {
                Store.Comment c = new Store.Comment();
                c.id = String.valueOf(5000 + Integer.parseInt(postId) * 100 + i);
                c.post = postId;
                c.uid = "10002";
                c.content = "第" + i + "条";
                if (parent != null) {
                    c.parent = parent;
                    c.toComment = parent;
                    // A reply answers its parent directly, so the target and its author come from
                    // the parent already in the store; a parent id that is not stored makes this
                    // line throw.
                    c.toUid = st.comments.get(parent).uid;
                }
                c.date = System.currentTimeMillis() - 3_600_000L + i * 1000L;
                st.comments.put(c.id, c);
            }
            return null;
        });
    }

    @Test
    public void detailShowsThePostLikesAndOffersItsMenu() {
        loginAs("10001");
        ActivityController<ContainerActivity> screen = openDetail("202");
        PostDetailFragment detail = detail(screen);
        waitFor(() -> ids(detail).size() == 3);
        // Post 202 opens with comments 301 to 303, and the detail itself is fetched exactly once.
        assertEquals(List.of("301", "302", "303"), ids(detail));
        assertEquals(1, count("GET /post/detail?id=202"));

        // The post: author, group, text and its image at the padded width's ratio.
        assertEquals("海风", text(detail.mPostDetalHeaderView.mUserNameView));
        assertEquals("红魔球迷会", text(detail.mPostDetalHeaderView.mGroupNameView));
        assertEquals("这赛季的新援表现不错，跑动很积极", text(detail.mPostDetalHeaderView.mContentView));
        assertEquals(View.VISIBLE, detail.mPostDetalHeaderView.mImageView.getVisibility());
        assertEquals(View.GONE, detail.mPostDetalHeaderView.mVideoPlayer.getVisibility());
        // The image spans the screen width minus the horizontal padding on both sides, with height
        // = width * 600 / 800 in integer math; a padded width of 400 px gives 300.
        int width = app().getResources().getDisplayMetrics().widthPixels
                - 2 * app().getResources().getDimensionPixelOffset(R.dimen.common_padding_horizontal);
        assertEquals(width * 600 / 800, detail.mPostDetalHeaderView.mImageView.getLayoutParams().height);
        // Only the image's arrival is awaited, since its size was already fixed by the layout
        // params.
        waitFor(() -> detail.mPostDetalHeaderView.mImageView.getDrawable() != null);

        // The bars: the title bar stays opaque above the content; the box names the author.
        assertEquals(1f, detail.mTitleView.getAlpha(), 0f);
        // A nonzero BELOW rule places the scroll view under the title bar, unlike the video post,
        // whose content reaches under it.
        assertTrue(((RelativeLayout.LayoutParams) detail.mScrollView.getLayoutParams()).getRules()[RelativeLayout.BELOW] != 0);
        assertEquals(app().getString(R.string.reply_to, "海风"), text(detail.mInputView));
        assertEquals("3", text(detail.mCommentCountView));
        assertEquals("2", text(detail.mLikeCountView));
        // The logged-in user already likes this post, hence the selected icon and a count of 2.
        assertEquals(R.drawable.icon_like_selected, resId(detail.mLikeCountView.getCompoundDrawables()[0]));

        // Unlike, then like again: the server and the bar follow.
        tap(detail.mLikeCountView);
        // The first tap drops the count to 1 with the plain icon and removes the user from the
        // post's likes on the server; the second tap restores both.
        waitFor(() -> text(detail.mLikeCountView).equals("1"));
        assertEquals(R.drawable.icon_like, resId(detail.mLikeCountView.getCompoundDrawables()[0]));
        assertFalse(server.store().posts.get("202").likes.contains("10001"));
        tap(detail.mLikeCountView);
        waitFor(() -> text(detail.mLikeCountView).equals("2"));
        assertTrue(server.store().posts.get("202").likes.contains("10001"));

        // The comment icon scrolls the comments up to the top.
        tap(detail.mCommentCountView);
        // The scroll animates with each drawn frame; nothing draws here, so the frames are played by hand.
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            detail.mScrollView.computeScroll();
        }
        // Sixty 16 ms frames, about a second, let the smooth scroll settle. The comments then
        // start at the top because the scroll offset equals the header's full measured height.
        assertEquals(detail.mPostDetalHeaderView.getMeasuredHeight(), detail.mScrollView.getScrollY());

        // Group and author open their pages.
        ContainerActivity activity = screen.get();
        tap(activity.findViewById(R.id.group_area));
        // The group area opens group 101's page and the author name opens user 10003's page; both
        // go through the container with the fragment class and the id as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailFragment.class.getName(), started.getStringExtra("fragment_class"));
        assertEquals("101", started.getStringExtra("id"));
        tap(detail.mPostDetalHeaderView.mUserNameView);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailFragment.class.getName(), started.getStringExtra("fragment_class"));
        assertEquals("10003", started.getStringExtra("id"));

        // Someone else's post: report and the WeChat shares, no group option.
        detail.mMoreButton.performClick();
        // The list is compared whole, so any extra entry such as edit or delete would fail here.
        assertEquals(List.of(app().getString(R.string.complain_post), app().getString(R.string.wx_friend)), options());
    }

    @Test
    public void quotePostAndVideoPostWithItsFadingTitleBar() {
        loginAs("10001");
        PostDetailFragment quote = detail(openDetail("206"));
        // Post 206 has no comments, so the empty view appearing marks that loading has finished;
        // the same holds for the video post below.
        waitFor(() -> quote.adapter.getEmptyView() != null);
        assertEquals(View.VISIBLE, quote.mPostDetalHeaderView.mQuoteView.getVisibility());
        assertEquals("红魔新赛季战术浅析", text(quote.mPostDetalHeaderView.mQuoteView.findViewById(R.id.title)));
        tap(quote.mPostDetalHeaderView.mQuoteView);
        // The quote opens article 401's detail through the container.
        Intent started = shadowOf(quote.getActivity()).getNextStartedActivity();
        assertEquals(ArticleDetailFragment.class.getName(), started.getStringExtra("fragment_class"));
        assertEquals("401", started.getStringExtra("id"));

        PostDetailFragment video = detail(openDetail("205"));
        waitFor(() -> video.adapter.getEmptyView() != null);
        assertEquals(View.VISIBLE, video.mPostDetalHeaderView.mVideoPlayer.getVisibility());
        // The content reaches under a transparent title bar, which fades in as the player scrolls under it.
        assertEquals(0, ((RelativeLayout.LayoutParams) video.mScrollView.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertEquals(0f, video.mTitleView.getAlpha(), 0f);
        assertEquals(0, ((ColorDrawable) video.mTitlebar.getBackground()).getAlpha());
        // The fade runs over the distance at which the player's bottom meets the title bar's
        // bottom. Half that distance gives an alpha of about 0.5; twice it clamps the alpha at 1
        // and the bar's background at 255.
        int range = video.mPostDetalHeaderView.mVideoPlayer.getMeasuredHeight() - video.mTitlebar.getMeasuredHeight();
        video.mScrollView.scrollTo(0, range / 2);
        assertEquals(0.5f, video.mTitleView.getAlpha(), 0.02f);
        video.mScrollView.scrollTo(0, range * 2);
        assertEquals(1f, video.mTitleView.getAlpha(), 0f);
        assertEquals(255, ((ColorDrawable) video.mTitlebar.getBackground()).getAlpha());
    }

    /**
     * Post 203 belongs to the logged-in user, so the menu offers edit. Delete asks for
     * confirmation, then the server marks the post deleted and the screen finishes.
     */
    @Test
    public void deletingOwnPostFromTheMenuClosesTheDetail() {
        loginAs("10001");
        ActivityController<ContainerActivity> screen = openDetail("203");
        PostDetailFragment detail = detail(screen);
        waitFor(() -> ids(detail).size() == 1);
        detail.mMoreButton.performClick();
        assertTrue(options().contains(app().getString(R.string.edit_post)));
        tapOption(R.string.delete);
        // The latest dialog is the confirmation that the delete option raised, so its yes button
        // is clicked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> screen.get().isFinishing());
        assertTrue(server.store().posts.get("203").deleted);
    }

    @Test
    public void commentsPageToTheEndOrShowTheEmptyState() {
        // Twelve seeded comments, 25801 to 25812, need more than one page; the wait below ends
        // once the third page has been requested.
        addComments("208", null, 12);
        loginAs("10001");
        PostDetailFragment detail = detail(openDetail("208"));
        // All rows are laid out inside the scroll view, so the pages follow one another to the end.
        waitForFrames(() -> count("GET /comment/chatList?post_id=208&page=3") == 1);
        // Lets the answer to that last request arrive before the list is read.
        idleFor(100);
        assertEquals(12, ids(detail).size());
        assertEquals("25801", ids(detail).get(0));
        assertEquals("25812", ids(detail).get(11));
        // The empty third page, once its answer is in, takes the load-more row away.
        waitFor(() -> detail.adapter.getItemCount() == 12);
        assertNull(detail.adapter.getEmptyView());

        // Post 201 has no comments, so the empty view carries the no-comment text and is actually
        // on screen.
        PostDetailFragment none = detail(openDetail("201"));
        waitFor(() -> none.adapter.getEmptyView() != null);
        assertEquals(app().getString(R.string.no_comment), text((TextView) none.adapter.getEmptyView()));
        assertTrue(none.adapter.getEmptyView().isShown());
    }

    @Test
    public void commentBoxWritesACommentAndTheDetailRefreshes() {
        loginAs("10001");
        ActivityController<ContainerActivity> screen = openDetail("202");
        PostDetailFragment detail = detail(screen);
        waitFor(() -> ids(detail).size() == 3);

        tap(detail.mInputView);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The detail is paused before the editor is built, as it loses the foreground on a device;
        // the resume further down depends on this.
        screen.pause();
        CommentEditorActivity editor = openEditor(screen.get(), started);
        // Request code 2 identifies a request made from the comment box.
        assertEquals(2, started[0].requestCode);
        assertEquals(app().getString(R.string.reply_to, "海风"), editor.mInputView.getHint().toString());
        // A plain comment on the post quotes nothing, so the quoted-comment panel stays hidden.
        assertEquals(View.GONE, editor.mCommentContainer.getVisibility());
        // Nothing to send while the box is empty.
        assertFalse(editor.mSendBtn.isEnabled());
        // Typing and then clearing checks that the button follows the text, not just its starting
        // state.
        editor.mInputView.setText("a");
        editor.mInputView.setText("");
        assertFalse(editor.mSendBtn.isEnabled());

        send(editor, "说得对");
        Store.Comment added = newest();
        assertEquals("202", added.post);
        assertEquals("说得对", added.content);
        // A top-level comment is stored with parent "0" and no target comment.
        assertEquals("0", added.parent);
        assertNull(added.toComment);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Back on the detail, the changed comments load again.
        screen.resume();
        waitFor(() -> ids(detail).size() == 4);
        // The new comment comes last, after 301 to 303.
        assertEquals(added.id, ids(detail).get(3));
    }

    @Test
    public void replyToACommentAndToAReplyQuotesIt() {
        loginAs("10001");
        ActivityController<ContainerActivity> screen = openDetail("202");
        PostDetailFragment detail = detail(screen);
        waitFor(() -> ids(detail).size() == 3);

        // A tap on a top-level comment answers it in its own thread.
        bubble(detail, "303").bubbleView.performClick();
        // Tapping the bubble body opens the editor with the answered comment's author and text
        // shown above the box.
        CommentEditorActivity editor = openEditor(screen.get(), null);
        assertEquals(View.VISIBLE, editor.mCommentContainer.getVisibility());
        assertEquals("老张聊球", text(editor.mCommentUserNickView));
        assertEquals("期待下一场", text(editor.mCommentContentView));
        assertEquals(app().getString(R.string.reply_to, "老张聊球"), editor.mInputView.getHint().toString());
        send(editor, "一起看");
        Store.Comment reply = newest();
        // Parent and target are both 303, and the reply is addressed to its author, user 10002.
        assertEquals("303", reply.parent);
        assertEquals("303", reply.toComment);
        assertEquals("10002", reply.toUid);

        // "Reply" under a reply answers it in the thread of its top-level comment.
        tap(bubble(detail, "302").repleyView);
        // For reply 302, the thread stays that of 301 while the target is 302 and the addressee is
        // its author, 10003.
        editor = openEditor(screen.get(), null);
        assertEquals("海风", text(editor.mCommentUserNickView));
        send(editor, "同意");
        reply = newest();
        assertEquals("202", reply.post);
        assertEquals("301", reply.parent);
        assertEquals("302", reply.toComment);
        assertEquals("10003", reply.toUid);

        // The new reply shows the comment it answers.
        screen.pause().resume();
        // Both new replies join the detail list, making five rows; the second one quotes the
        // author and text of 302.
        waitFor(() -> ids(detail).size() == 5);
        CommentBubbleView shown = bubble(detail, reply.id);
        assertEquals(View.VISIBLE, shown.quoteView.getVisibility());
        assertEquals("海风", text(shown.quoteUserNameView));
        assertEquals("中场的拦截也很到位", text(shown.quoteTextView));
        assertEquals("海风", text(shown.replyUserNameView));
    }

    @Test
    public void bubbleLikeCopyReplyDeleteAndOpenReplies() {
        loginAs("10001");
        ActivityController<ContainerActivity> screen = openDetail("202");
        ContainerActivity activity = screen.get();
        PostDetailFragment detail = detail(screen);
        waitFor(() -> ids(detail).size() == 3);

        // The own comment is white and nameless; others are grey and named.
        CommentBubbleView own = bubble(detail, "301");
        assertEquals(R.drawable.comment_white_bg, resId(own.bubbleView.getBackground()));
        assertEquals(View.GONE, own.userNamesContainer.getVisibility());
        // The own comment shows one like, while 303 starts with none, as the empty text after
        // unliking shows.
        assertEquals("1", text(own.likeTextView));
        CommentBubbleView other = bubble(detail, "303");
        assertEquals(R.drawable.comment_grep_bg, resId(other.bubbleView.getBackground()));
        assertEquals("老张聊球", text(other.nickNameView));

        // Like and unlike.
        other.likeTextView.performClick();
        // Bubbles are fetched again through bubble() after each change rather than reused, so
        // assertions read whichever view now holds the row.
        waitFor(() -> text(bubble(detail, "303").likeTextView).equals("1"));
        assertTrue(server.store().comments.get("303").likes.contains("10001"));
        assertEquals(R.drawable.ic_comment_liked, resId(bubble(detail, "303").likeTextView.getCompoundDrawables()[0]));
        bubble(detail, "303").likeTextView.performClick();
        // With no likes left, the count text is empty rather than 0.
        waitFor(() -> text(bubble(detail, "303").likeTextView).isEmpty());
        assertFalse(server.store().comments.get("303").likes.contains("10001"));

        // Someone else's comment: reply and copy, no delete.
        assertTrue(bubble(detail, "303").bubbleView.performLongClick());
        // The long-press menu on 303, which is not the viewer's comment, holds reply and copy and
        // nothing else.
        assertEquals(List.of(app().getString(R.string.reply), app().getString(R.string.copy)), options());
        tapOption(R.string.copy);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("期待下一场", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        bubble(detail, "303").bubbleView.performLongClick();
        tapOption(R.string.reply);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentEditorActivity.class.getName(), editor.getComponent().getClassName());
        // Replying from the menu starts the editor with the comment in the "comment" extra; only
        // its text is checked.
        assertTrue(editor.getStringExtra("comment").contains("期待下一场"));

        // The quote of a reply opens its thread.
        tap(bubble(detail, "302").quoteView);
        // Tapping the quote inside reply 302 opens the replies screen of thread 301.
        Intent replies = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubCommentListFragment.class.getName(), replies.getStringExtra("fragment_class"));
        assertEquals("301", replies.getStringExtra("id"));

        // The own comment can be deleted, after a confirmation.
        bubble(detail, "301").bubbleView.performLongClick();
        assertEquals(List.of(app().getString(R.string.reply), app().getString(R.string.copy), app().getString(R.string.delete)), options());
        tapOption(R.string.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // After the confirmed delete, 301 leaves the list and 302 and 303 keep their order.
        waitFor(() -> !ids(detail).contains("301"));
        assertTrue(server.store().comments.get("301").deleted);
        assertEquals(List.of("302", "303"), ids(detail));
    }

    @Test
    public void repliesFromALikeMessagePageAndAReplyReturnsThroughTheEditorResult() {
        // Eleven replies under 301, ids 25201 to 25211, plus the existing reply 302 make twelve,
        // more than a first page of ten.
        addComments("202", "301", 11);
        loginAs("10001");
        // A like on a comment opens the post with the comment's thread, as the likes list does.
        MainActivity main = openMain();
        Bundle args = new Bundle();
        args.putString("id", "202");
        args.putString("comment_id", "301");
        // Launching with a comment_id makes the detail start the replies screen itself, so the
        // test waits for that start and builds the screen from its intent.
        FragmentLauncher.launchFragment(main, PostDetailFragment.class, args);
        ContainerActivity detailScreen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(detailScreen).peekNextStartedActivity() != null);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(detailScreen).getNextStartedActivity()).setup().get();
        SubCommentListFragment replies = (SubCommentListFragment) screen.getSupportFragmentManager().getFragments().get(0);

        waitFor(() -> replies.adapter.getData().size() == 10);
        assertEquals(app().getString(R.string.reply_to, "林间小鹿"), text(replies.mTitleBar.findViewById(R.id.title)));
        assertEquals(app().getString(R.string.reply_to, "林间小鹿"), text(replies.mInputView));
        assertEquals("302", ids(replies).get(0));
        // Paging to the end.
        replies.mRecyclerView.scrollToPosition(replies.adapter.getItemCount() - 1);
        // Scrolling to the last row binds the footer, which requests the next page. Two rounds
        // bring in all twelve replies and then the request for page 3.
        waitForFrames(() -> replies.adapter.getData().size() == 12);
        replies.mRecyclerView.scrollToPosition(replies.adapter.getItemCount() - 1);
        waitForFrames(() -> count("GET /comment/subCommentList?parent=301&page=3") == 1);

        // A reply from the box goes to the thread; the editor's result reloads the list.
        tap(replies.mInputView);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CommentEditorActivity editor = openEditor(screen, started);
        assertEquals(View.GONE, editor.mCommentContainer.getVisibility());
        send(editor, "顶一下");
        Store.Comment reply = newest();
        assertEquals("202", reply.post);
        assertEquals("301", reply.parent);
        // A reply from the box targets the thread's own comment, whose author here is the
        // logged-in user 10001.
        assertEquals("10001", reply.toUid);
        int before = count("GET /comment/subCommentList?parent=301&page=1");
        // The two activities were built separately, so the editor's result code and intent are
        // handed to the replies screen through its shadow, together with the intent that started
        // the editor.
        shadowOf(screen).receiveResult(started[0].intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The result reloads the first page, counted against the number of such requests seen
        // before it.
        waitFor(() -> count("GET /comment/subCommentList?parent=301&page=1") == before + 1);
        replies.mRecyclerView.scrollToPosition(replies.adapter.getItemCount() - 1);
        waitForFrames(() -> ids(replies).contains(reply.id));
        // The twelve earlier replies plus the new one.
        assertEquals(13, ids(replies).size());
    }

    @Test
    public void loggedOutReadsButCannotWriteOrLike() {
        ActivityController<ContainerActivity> screen = openDetail(RecommendFragment.class, "202");
        PostDetailFragment detail = detail(screen);
        waitFor(() -> ids(detail).size() == 3);
        // Clearing the log and the toasts here means the checks below count only what the four
        // taps cause.
        server.clearRequestLog();
        ShadowToast.reset();

        tap(detail.mInputView);
        assertEquals(app().getString(R.string.error_no_login), ShadowToast.getTextOfLatestToast());
        bubble(detail, "303").bubbleView.performClick();
        tap(detail.mLikeCountView);
        bubble(detail, "303").likeTextView.performClick();
        // None of the four taps starts a screen, the editor included.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        idleFor(200);
        // Nothing is written or liked (the list may still read its next page).
        assertTrue(server.requestLog().stream().allMatch(request -> request.startsWith("GET /comment/chatList")));
        // One toast for each blocked action; only the first one's text is checked above.
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
