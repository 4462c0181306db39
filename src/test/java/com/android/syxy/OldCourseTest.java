/*
 * Drives the course screens under Robolectric, each test against the Backend that Stage.fresh()
 * returns, whose store the tests read to check what the screens wrote. Details-screen tests go
 * through details(), which logs a user in, opens course 1 and waits for two finished requests
 * before checking the sign-up label. List tests go through coursePage() and scrollToEnd(), which
 * host the list page in a bare activity and drive its scroll listener by hand. The expected texts
 * and counts all come from the backend's starting data, so changing that data changes these
 * assertions.
 */
package com.android.syxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.syxy.chatroom.ChatActivity;
import com.android.syxy.homepager.Course;
import com.android.syxy.homepager.CourseDetailsActivity;
import com.android.syxy.mineActivity.UserInfoActivity;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.volley.VolleyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** The older course list page (a pager, hosted as a home page would) and the older course details. */
@RunWith(RobolectricTestRunner.class)
public class OldCourseTest {

    private Backend backend;

    @Before
    public void setUp() {
        // Taken before every test so each test reads the store of the backend it actually ran
        // against.
        backend = Stage.fresh();
    }

    /** Course 1's details, opened as a row of the list opens them. */
    private static CourseDetailsActivity details(String uid, String signUp) {
        // The login comes before the activity is built because the label asserted below depends on
        // the user: user 2 sees 立即上课 and user 3 sees 我要报名 in the tests here.
        Stage.loginAs(uid);
        // A one-element array lets the lambda count. Each call registers its own counter, so
        // opening two screens in one test keeps their counts apart. The listener is added before
        // the activity starts so neither of its requests is missed.
        int[] answered = {0};
        VolleyManager.getRequestQueue().addRequestFinishedListener(request -> answered[0]++);
        Intent intent = new Intent().putExtra("classid", "1").putExtra("title", "社会工作实务入门");
        CourseDetailsActivity activity = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
        // Waiting on the count rather than a fixed delay means the label is read only after both
        // answers have been applied.
        Stage.waitFor(() -> answered[0] == 2); // subject_ifbm and subject_notice
        assertEquals(signUp, ((TextView) activity.findViewById(R.id.tv_sign_up)).getText().toString());
        return activity;
    }

    @Test
    public void enrolThenARepeatGetsTheServerMessage() {
        // Both screens are opened before enrolling, so the second still shows 我要报名 and its click
        // later reaches the server as a repeat.
        CourseDetailsActivity first = details("3", "我要报名");
        CourseDetailsActivity second = details("3", "我要报名");
        Stage.click(first, R.id.tv_sign_up);
        Stage.waitForToast("报名成功");
        // After success the first screen's label switches to the in-class text, and exactly one
        // enrolment row exists for user 3.
        assertEquals("立即上课", ((TextView) first.findViewById(R.id.tv_sign_up)).getText().toString());
        assertEquals(1, backend.store.findAll("enrolments", "uid", "3").size());
        Stage.click(second, R.id.tv_sign_up);
        // The second screen was not refreshed, so its click sends another enrol request and the
        // toast is the server's refusal.
        Stage.waitForToast("您已报名");
    }

    @Test
    public void enterTheChatWithTheCourseAndItsNotice() {
        // User 2 is already enrolled, as the label shows, so the same button opens the chat
        // instead of enrolling.
        CourseDetailsActivity activity = details("2", "立即上课");
        Stage.click(activity, R.id.tv_sign_up);
        Intent chat = Stage.nextStarted(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets course 1's id under the xid key, plus the title and the course notice
        // text.
        assertEquals("1", chat.getStringExtra("xid"));
        assertEquals("社会工作实务入门", chat.getStringExtra("title"));
        assertEquals("请先读完第一章《接案与预估》。", chat.getStringExtra("notice"));
    }

    @Test
    public void shareTheCourse() {
        CourseDetailsActivity activity = details("3", "我要报名");
        Map<String, Object> shared = new HashMap<>();
        // Installed before sharing so that the result map given to onComplete is copied into
        // shared for the asserts. onError and onCancel do nothing.
        activity.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                shared.putAll(res);
            }

            public void onError(Platform platform, int action, Throwable t) {
            }

            public void onCancel(Platform platform, int action) {
            }
        });
        Stage.click(activity, R.id.ll_share_course);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // The share window may appear after the click returns, so the test waits until the latest
        // popup is a ShareSelectWindow before tapping the friend option.
        Stage.waitFor(() -> app.getLatestPopupWindow() instanceof ShareSelectWindow);
        app.getLatestPopupWindow().getContentView().findViewById(R.id.tv_friend_share).performClick();
        assertEquals("社会工作实务入门", shared.get("title"));
        // The link ends in roomid=3001, a value from the course's data rather than its class id 1.
        assertEquals("http://api.course-site.example/index.php/Nim/index.html?roomid=3001", shared.get("url"));
    }

    @Test
    public void anotherCourseShowsItsOwnStatusNotTheLastOnes() {
        // This leaves course 1's enrolled status on a screen. With course 2's status request then
        // made to fail, the new screen must keep its default 我要报名 rather than show the earlier
        // 立即上课.
        details("2", "立即上课");
        Stage.failing("subject_ifbm");
        Intent intent = new Intent().putExtra("classid", "2").putExtra("title", "个案工作方法");
        CourseDetailsActivity other = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
        Stage.settle();
        assertEquals("我要报名", ((TextView) other.findViewById(R.id.tv_sign_up)).getText().toString());
    }

    @Test
    public void aTeacherLinkOpensTheProfileAndOtherLinksLoadInThePage() {
        CourseDetailsActivity activity = details("3", "我要报名");
        WebView page = activity.findViewById(R.id.wv_course_details_webview);
        // The page's WebViewClient is called directly, as a tapped link would call it.
        Shadows.shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "http://api.course-site.example/Homepage/home/?uid=1");
        Intent profile = Stage.nextStarted(activity);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("uid"));
        // Any other address returns false, so the WebView loads it itself.
        assertFalse(Shadows.shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "http://api.course-site.example/H5/SyServer/?action=subject_info&id=2"));
    }

    /** The list page, constructed with an activity and started as a host starts its pages. */
    private static ListView coursePage() {
        // A bare activity acts as host. The page's root view becomes its content, so findViewById
        // on the host reaches the list.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Course page = new Course(host);
        host.setContentView(page.mRootView);
        // initData starts the load, and the method returns only once the list has an adapter.
        page.initData();
        ListView list = host.findViewById(R.id.lv_course);
        Stage.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Scrolls to the last row and lets the list settle, as a fling to the end does. */
    private static void scrollToEnd(ListView list) {
        // After the last row is visible, the idle state is sent to the list's scroll listener by
        // hand, since that listener is what reacts to reaching the end.
        list.setSelection(list.getCount() - 1);
        Stage.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void rowsLoadAndARowOpensTheDetails() {
        ListView list = coursePage();
        // Three rows, from the courses the backend starts with.
        assertEquals(3, list.getCount());
        // Position 1 with id 1 is the second row, which is course 2.
        list.performItemClick(null, 1, 1);
        Intent intent = Stage.nextStarted((Activity) list.getContext());
        assertEquals(CourseDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("classid"));
        assertEquals("个案工作方法", intent.getStringExtra("title"));
    }

    @Test
    public void theNextPageLoadsThenTheEndIsToldOnce() {
        // Eight more courses make eleven: the first page shows 10 and the next page the remaining
        // one.
        for (int i = 4; i <= 11; i++) {
            Map<String, Object> course = new LinkedHashMap<>();
            course.put("title", "课程" + i);
            course.put("pic", "http://api.app.example/files/course1.png");
            backend.store.insert("courses", course);
        }
        ListView list = coursePage();
        assertEquals(10, list.getCount());
        // First scroll loads row 11. The second gets an empty page and the 暂无更多内容! toast. The
        // third gets 没有更多数据了, so the empty-page toast is shown once and later attempts give the
        // other message.
        scrollToEnd(list);
        Stage.waitFor(() -> list.getCount() == 11);
        scrollToEnd(list);
        Stage.waitForToast("暂无更多内容!");
        scrollToEnd(list);
        Stage.waitForToast("没有更多数据了");
    }
}
