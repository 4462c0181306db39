/*
 * Exercises the older topic screens under Robolectric, each test against a fresh Backend: topic
 * details with replies, likes, favorites and sharing, the 干货 list, the user's own topics and
 * replies, the community page and a circle. For pages shown in a WebView, page() fetches the HTML
 * at the URL the WebView last loaded. link() pulls an address out of that HTML, and tap() hands
 * the address to the WebViewClient, which is how taps on page links are exercised. Assertions
 * mostly read rows the screens wrote to the backend's store, or the intent a screen started next.
 */
package com.android.syxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.syxy.advisorpager.CircleActivity;
import com.android.syxy.homepager.Community;
import com.android.syxy.livepager.DryCargoActivity;
import com.android.syxy.mineActivity.InvitationDetailsActivity;
import com.android.syxy.mineActivity.MyTopicActivity;
import com.android.syxy.mineActivity.PersonInfoActivity;
import com.android.syxy.mineActivity.UserInfoActivity;
import com.android.syxy.view.ShareSelectWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.Store;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** The older topic screens: topic details, the 干货 list, my topics and replies, the community page and a circle. */
@RunWith(RobolectricTestRunner.class)
public class OldTopicTest {

    private Backend backend;
    /**
     * Gives access to the latest popup window, which the collect and share menus use.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        backend = Stage.fresh();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The page a WebView last loaded, fetched from the stand-in. */
    private static String page(WebView webView) throws Exception {
        // Opens a stream on the last loaded URL, so the test reads the same HTML the WebView was
        // pointed at. Without any loaded URL, constructing the URL throws.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first link of the page whose address holds the given text. */
    private static String link(String html, String part) {
        // The part is quoted so that characters such as & or ? match literally, and the group
        // captures the whole double-quoted href value. For example, part add_like returns the full
        // address of the first href containing add_like.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
        // A missing link fails with the searched text as the message.
        assertTrue(part, m.find());
        return m.group(1);
    }

    private static void tap(WebView webView, String url) {
        // The boolean result is dropped; callers check the effect, such as a started intent or a
        // toast.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private InvitationDetailsActivity openTopic(String id) {
        Stage.loginAs("2");
        // The topic id goes in the uid extra, the key the other tests also see carrying topic ids.
        Intent intent = new Intent().putExtra("uid", id);
        return Robolectric.buildActivity(InvitationDetailsActivity.class, intent).setup().get();
    }

    private static WebView topicPage(InvitationDetailsActivity activity) {
        ListView list = activity.findViewById(R.id.lv_listview);
        // The topic body is row 0 of the list and is itself a WebView, built straight from the
        // adapter.
        return (WebView) list.getAdapter().getView(0, null, list);
    }

    @Test
    public void topicReplyIsPostedAndToastedOnce() {
        InvitationDetailsActivity activity = openTopic("4");
        Stage.type(activity, R.id.et_invitation_reply, "试过了，很好用");
        Stage.click(activity, R.id.tv_send_reply);
        Stage.waitForToast("评论成功");
        // Exactly one toast has been shown, so the success message is not shown twice.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("试过了，很好用", backend.store.findAll("topic_comments", "topic_id", "4").get(0).get("content"));
    }

    @Test
    public void topicLikedFromItsPageAndCollected() throws Exception {
        InvitationDetailsActivity activity = openTopic("4");
        WebView webView = topicPage(activity);
        // The like address is taken from the rendered page, so the test follows the address the
        // page itself builds.
        tap(webView, link(page(webView), "add_like"));
        Stage.waitForToast("点赞成功");
        assertEquals("2", Store.text(backend.store.findAll("topic_likes", "topic_id", "4").get(0).get("uid")));

        // The function icon opens a popup whose collect item stores a favorite for user 2 pointing
        // at topic 4.
        Stage.click(activity, R.id.iv_circle_details_function);
        app.getLatestPopupWindow().getContentView().findViewById(R.id.tv_invitation_collect).performClick();
        Stage.waitForToast("收藏成功！");
        assertEquals("4", Store.text(backend.store.findAll("favorites", "uid", "2").get(0).get("item_id")));
    }

    @Test
    public void topicShared() {
        InvitationDetailsActivity activity = openTopic("4");
        Map<String, Object> shared = new HashMap<>();
        activity.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                shared.putAll(res);
            }

            public void onError(Platform platform, int action, Throwable t) {
            }

            public void onCancel(Platform platform, int action) {
            }
        });
        Stage.click(activity, R.id.ll_community_share);
        // The share window may appear after the click returns, so the test waits for it before
        // tapping the friend option.
        Stage.waitFor(() -> app.getLatestPopupWindow() instanceof ShareSelectWindow);
        app.getLatestPopupWindow().getContentView().findViewById(R.id.tv_friend_share).performClick();
        assertEquals("小组工作中的破冰游戏", shared.get("title"));
    }

    @Test
    public void dryCargoListLikedAndOpened() {
        Stage.loginAs("2");
        DryCargoActivity activity = Robolectric.buildActivity(DryCargoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_course_dry_menu);
        // Waiting for the count of 2 and not just for an adapter avoids reading a list that is
        // still empty.
        Stage.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        TextView like = row.findViewById(R.id.tv_course_dry_like);
        assertEquals("社工考试复习资料分享", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Row 0 starts with one like; clicking raises the count on the same view to 2.
        assertEquals("1", like.getText().toString());

        like.performClick();
        Stage.waitForToast("点赞成功");
        assertEquals("2", like.getText().toString());
        // the row scrolled out and back is drawn again from the list's data
        View again = list.getAdapter().getView(0, null, list);
        // A row built anew must also show 2, so the like has to reach the adapter's data and not
        // only this TextView.
        assertEquals("2", ((TextView) again.findViewById(R.id.tv_course_dry_like)).getText().toString());
        // The reply icon opens topic 3's details, with the id in the uid extra.
        row.findViewById(R.id.tv_course_dry_reply).performClick();
        Intent opened = Stage.nextStarted(activity);
        assertEquals(InvitationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("uid"));
    }

    @Test
    public void dryCargoSendsALoggedOutUserToLogIn() {
        // With no loginAs, a row click starts the login screen instead of the topic.
        DryCargoActivity activity = Robolectric.buildActivity(DryCargoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_course_dry_menu);
        Stage.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        assertEquals(LoginActivity.class.getName(), Stage.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void myTopicsAndRepliesShownAndTheShowingTabRefreshedOnResume() {
        Stage.loginAs("2");
        ActivityController<MyTopicActivity> controller = Robolectric.buildActivity(MyTopicActivity.class).setup();
        MyTopicActivity activity = controller.get();
        ListView topics = activity.findViewById(R.id.lv_my_topic);
        Stage.waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 2);
        View row = topics.getAdapter().getView(0, null, topics);
        assertEquals("社工交流", ((TextView) row.findViewById(R.id.tv_circle_name)).getText().toString());

        // Switching to the replies tab loads the second list.
        Stage.click(activity, R.id.rl_mine_reply);
        ListView replies = activity.findViewById(R.id.lv_my_reply);
        Stage.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
        // A third comment by user 2 is inserted behind the screen's back. The test relies on
        // insert putting an id into this map, which is compared with the comment_id extra below.
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("topic_id", "2");
        comment.put("uid", "2");
        comment.put("content", "补充一点");
        comment.put("addtime", "2024-03-05 10:00");
        backend.store.insert("topic_comments", comment);
        // Pausing and resuming refreshes the tab that is showing, here replies, so its count goes
        // from 2 to 3.
        controller.pause().resume();
        Stage.waitFor(() -> replies.getAdapter().getCount() == 3);

        // Row 0 is the comment just inserted, so the intent carries topic 2 and that comment's id.
        replies.performItemClick(null, 0, 0);
        Intent opened = Stage.nextStarted(activity);
        assertEquals(InvitationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("uid"));
        assertEquals(Store.text(comment.get("id")), opened.getStringExtra("comment_id"));
    }

    @Test
    public void communityPageLinksOpenTheirScreensAndLike() throws Exception {
        Stage.loginAs("2");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No content view is set on the host, so the WebView is found through the page's mRootView
        // after initData has loaded the feed.
        Community community = new Community(host);
        community.initData();
        WebView webView = community.mRootView.findViewById(R.id.webview_home_community);
        String html = page(webView);
        assertTrue(html.contains("小组工作中的破冰游戏"));

        // Each link starts a screen from the host: topic 1 in the uid extra, circle 12 in the id
        // extra, the own profile for user 2, and another user's profile for user 1.
        tap(webView, link(html, "topic_info&id=1"));
        assertEquals("1", Stage.nextStarted(host).getStringExtra("uid"));
        tap(webView, link(html, "circle_index&id=12"));
        Intent circle = Stage.nextStarted(host);
        assertEquals(CircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("12", circle.getStringExtra("id"));
        tap(webView, link(html, "user_info&id=2"));
        assertEquals(PersonInfoActivity.class.getName(), Stage.nextStarted(host).getComponent().getClassName());
        tap(webView, link(html, "user_info&id=1"));
        assertEquals(UserInfoActivity.class.getName(), Stage.nextStarted(host).getComponent().getClassName());

        // Liking from the feed stores a like by user 2 on topic 4.
        tap(webView, link(html, "add_like&userId=2&id=4"));
        Stage.waitForToast("点赞成功");
        assertEquals("2", Store.text(backend.store.findAll("topic_likes", "topic_id", "4").get(0).get("uid")));
    }

    @Test
    public void communityLinkTappedLoggedOutOpensLogInAndKeepsTheFeed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Community community = new Community(host);
        community.initData();
        WebView webView = community.mRootView.findViewById(R.id.webview_home_community);
        // With nobody logged in, the like address carries userId=null. The client must return
        // true, claiming the address, and start login instead of loading it.
        String like = "http://api.server.example/Api2/SyServer?action=add_like&userId=null&id=4";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, like));
        assertEquals(LoginActivity.class.getName(), Stage.nextStarted(host).getComponent().getClassName());
    }

    @Test
    public void circleShowsItsTopicsAndOpensOne() throws Exception {
        Stage.loginAs("2");
        Intent intent = new Intent().putExtra("id", "13");
        CircleActivity activity = Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.wv_circle);
        String html = page(webView);
        // Circle 13 lists only its own topics, so a topic from another circle must be absent.
        assertTrue(html.contains("干货分享") && html.contains("社工考试复习资料分享"));
        assertFalse(html.contains("社区活动策划心得"));

        // The first topic link on this page is topic 3.
        tap(webView, link(html, "topic_info"));
        Intent opened = Stage.nextStarted(activity);
        assertEquals(InvitationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("uid"));
    }

    @Test
    public void myTopicsStayInStepWhenALaterAnswerIsAServerError() {
        Stage.loginAs("2");
        ActivityController<MyTopicActivity> controller = Robolectric.buildActivity(MyTopicActivity.class).setup();
        ListView topics = controller.get().findViewById(R.id.lv_my_topic);
        Stage.waitFor(() -> topics.getCount() == 2);
        // a topic the server cannot list makes it answer its error envelope, which has no list
        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("id", "9");
        topic.put("uid", "2");
        // Added straight to the table instead of through insert, with nothing but an id and a uid.
        backend.store.table("topics").add(topic);
        controller.pause().resume();
        Stage.settle();
        // After the error answer, the ListView's count must still equal its adapter's count.
        assertEquals(topics.getAdapter().getCount(), topics.getCount());
    }

    @Test
    public void aRecycledTopicRowKeepsItsOwnPicture() {
        Stage.loginAs("2");
        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("id", "9");
        topic.put("uid", "2");
        topic.put("title", "旧帖");
        topic.put("info", "图片已删除");
        topic.put("addtime", "2024-01-01 10:00");
        // Topic 9's picture is the one still coming in the reuse below. The wait on the image
        // loader makes sure topic 4's first picture is already cached.
        topic.put("pics", java.util.Collections.singletonList(Backend.fileUrl("gone.png")));
        backend.store.table("topics").add(topic);
        MyTopicActivity activity = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        ListView topics = activity.findViewById(R.id.lv_my_topic);
        Stage.waitFor(() -> topics.getCount() == 3);
        Stage.waitFor(() -> com.android.syxy.volley.VolleyManager.getImageLoader().isCached(Backend.fileUrl("topic4a.png"), 0, 0));
        int gone = 0;
        int shown = 0;
        // Finds the positions of topics 9 and 4 because the server decides the order; either stays
        // 0 if its id is absent.
        for (int i = 0; i < 3; i++) {
            String id = ((org.json.JSONObject) topics.getAdapter().getItem(i)).optString("id");
            gone = "9".equals(id) ? i : gone;
            shown = "4".equals(id) ? i : shown;
        }
        // a fast scroll hands the row of the post whose picture is still coming to the next post
        View row = topics.getAdapter().getView(gone, null, topics);
        // The row drawn for topic 9 is passed back as the convertView for topic 4, as a fast
        // scroll reuses rows.
        topics.getAdapter().getView(shown, row, topics);
        android.widget.ImageView first = row.findViewById(R.id.iv_first);
        android.graphics.drawable.Drawable picture = first.getDrawable();
        Stage.settle();
        // A late answer for topic 9's picture must not replace topic 4's picture in the reused
        // row.
        assertEquals(picture, first.getDrawable());
    }
}
