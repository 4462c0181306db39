package com.android.syxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.syxy.activity.InvitationDetailsActivity;
import com.android.syxy.activity.mineActivity.AboutUsActivity;
import com.android.syxy.activity.mineActivity.ChangePasswordActivity;
import com.android.syxy.activity.mineActivity.CopyRightActivity;
import com.android.syxy.activity.mineActivity.FeedBackActivity;
import com.android.syxy.activity.mineActivity.MyAttentionActivity;
import com.android.syxy.activity.mineActivity.MySettingActivity;
import com.android.syxy.activity.mineActivity.MyStudyActivity;
import com.android.syxy.activity.mineActivity.MyTopicActivity;
import com.android.syxy.activity.mineActivity.UserInfoActivity;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Stage.fresh();
        Stage.loginAs("2");
    }

    /** Waits for a list's rows and returns the text of one view of the given row. */
    private static String rowText(ListView list, int position, int id) {
        Stage.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void assertStarted(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), Stage.nextStarted(activity).getComponent().getClassName());
    }

    private void add(String table, String... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        backend.store.table(table).add(row);
    }

    /** Scrolls the list to its end as a user would, once its rows are laid out. */
    private static void scrollToEnd(ListView list) {
        Stage.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void studiesListEnrolledCoursesWithTheirTeacher() {
        MyStudyActivity activity = Robolectric.buildActivity(MyStudyActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_study);
        assertEquals("社会工作实务入门", rowText(list, 0, R.id.tv_study_who));
        assertEquals("王老师", rowText(list, 0, R.id.tv_study_name));
        assertEquals("社易咨询", rowText(list, 0, R.id.tv_study_company));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void followsOpenTheUserAndPageOnScroll() {
        add("follows", "uid", "2", "target_uid", "1");
        add("follows", "uid", "2", "target_uid", "3");
        MyAttentionActivity activity = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_attention);
        assertEquals("张同学", rowText(list, 1, R.id.tv_subatn_title));

        list.performItemClick(null, 1, 0);
        Intent user = Stage.nextStarted(activity);
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("3", user.getStringExtra("uid"));

        scrollToEnd(list);
        Stage.waitForToast("没有更多了");
    }

    @Test
    public void topicsAndRepliesOpenTheTopicAndTheTabsSwitch() {
        MyTopicActivity activity = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        ListView topics = activity.findViewById(R.id.lv_mytopic);
        assertEquals("小组工作中的破冰游戏", rowText(topics, 0, R.id.tv_invitation_title));
        topics.performItemClick(null, 0, 0);
        Intent topic = Stage.nextStarted(activity);
        assertEquals(InvitationDetailsActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("4", topic.getStringExtra("uid"));
        assertEquals("小组工作中的破冰游戏", topic.getStringExtra("title"));

        Stage.click(activity, R.id.rl_my_reply);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_my_reply_indicator).getVisibility());
        Stage.waitFor(() -> activity.findViewById(R.id.lv_myreply) != null);
        ListView replies = activity.findViewById(R.id.lv_myreply);
        assertEquals("资料收藏了！", rowText(replies, 0, R.id.tv_myreply_content));
        replies.performItemClick(null, 0, 0);
        Intent reply = Stage.nextStarted(activity);
        assertEquals("3", reply.getStringExtra("uid"));
        assertEquals("3", reply.getStringExtra("comment_id"));

        Stage.click(activity, R.id.rl_my_topic);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_my_reply_indicator).getVisibility());
        Stage.waitFor(() -> activity.findViewById(R.id.lv_mytopic) != null);
    }

    @Test
    public void settingsReachAboutUsTheAgreementPasswordAndFeedback() {
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        Stage.click(settings, R.id.tv_setting_about);
        assertStarted(settings, AboutUsActivity.class);
        Stage.click(settings, R.id.tv_setting_password);
        assertStarted(settings, ChangePasswordActivity.class);
        Stage.click(settings, R.id.tv_setting_feedback);
        assertStarted(settings, FeedBackActivity.class);

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Stage.click(about, R.id.tv_about_us_copyright);
        assertStarted(about, CopyRightActivity.class);
    }

    private ChangePasswordActivity changePassword(String old, String next) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        Stage.type(activity, R.id.et_old_password, old);
        Stage.type(activity, R.id.et_new_password, next);
        Stage.type(activity, R.id.et_sure_password, next);
        Stage.click(activity, R.id.btn_change_password_finish);
        return activity;
    }

    @Test
    public void changeThePasswordThenLogInAgain() {
        CacheUtils.putString(SyxyApplication.getInstance(), "pwd", "123456");
        ChangePasswordActivity activity = changePassword("123456", "12345");
        Stage.waitForToast("密码长度为6~20个字符");

        activity = changePassword("123456", "654321");
        Stage.waitFor(activity::isFinishing);
        assertEquals("c33367701511b4f6020ec61ded352059", backend.store.find("users", "id", "2").get("password"));
        assertNull(GlobalConstant.USER_ID);
        assertStarted(activity, LoginActivity.class);
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        CacheUtils.putString(SyxyApplication.getInstance(), "pwd", "123456");
        changePassword("111111", "654321");
        Stage.waitForToast("原密码输入有误");

        backend.store.find("users", "id", "2").put("password", "0");
        ChangePasswordActivity activity = changePassword("123456", "654321");
        Stage.waitForToast("原密码错误");
        assertEquals("2", GlobalConstant.USER_ID);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void sendFeedback() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Stage.type(activity, R.id.et_feed_back, "希望增加夜间模式");
        Stage.click(activity, R.id.btn_feed_back_send);
        Stage.waitForToast("意见反馈发送成功");
        assertTrue(activity.isFinishing());
        Map<String, Object> row = backend.store.table("feedback").get(0);
        assertEquals("2", row.get("uid"));
        assertEquals("希望增加夜间模式", row.get("info"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Stage.click(activity, R.id.btn_feed_back_send);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.table("feedback").isEmpty());
        assertTrue(!activity.isFinishing());
    }
}
