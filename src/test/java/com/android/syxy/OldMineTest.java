package com.android.syxy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.syxy.activity.mineActivity.CompileActivity;
import com.android.syxy.mineActivity.CopyRightActivity;
import com.android.syxy.mineActivity.PersonInfoActivity;
import com.android.syxy.mineActivity.SexActivity;
import com.android.syxy.mineActivity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.Backend;
import backend.Store;

/** The older mineActivity screens, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OldMineTest {

    private Backend backend;

    @Before
    public void setUp() {
        // The store serves both as the source of expected text and as the place where follow
        // writes are checked.
        backend = Stage.fresh();
    }

    @Test
    public void copyRightShowsTheAgreement() {
        CopyRightActivity activity = Robolectric.buildActivity(CopyRightActivity.class).setup().get();
        // The expected agreement is read from the store, not written out, so it always matches the
        // starting data.
        String agreement = Store.text(backend.store.find("texts", "name", "copyright").get("content"));
        TextView text = activity.findViewById(R.id.tv_copy_right);
        Stage.waitFor(() -> agreement.equals(text.getText().toString()));

        Stage.click(activity, R.id.ll_copyright_back);
        // Waiting on isFinishing also covers a finish posted after the click.
        Stage.waitFor(activity::isFinishing);
    }

    @Test
    public void followAndUnfollowAnotherUser() {
        // User 2 views user 1's profile. The nickname wait makes sure the profile answer arrived
        // before button visibility is read.
        Stage.loginAs("2");
        Intent intent = new Intent().putExtra("uid", "1");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        View follow = activity.findViewById(R.id.iv_person_info_attention);
        View unfollow = activity.findViewById(R.id.iv_person_info_cancel_attention);
        TextView name = activity.findViewById(R.id.tv_person_info_nickname);
        Stage.waitFor(() -> "王老师".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, follow.getVisibility());

        Stage.click(activity, R.id.iv_person_info_attention);
        // Following writes one row for uid 2 whose target_uid is 1, and the two buttons swap
        // visibility.
        Stage.waitFor(() -> backend.store.findAll("follows", "uid", "2").size() == 1);
        assertEquals("1", Store.text(backend.store.findAll("follows", "uid", "2").get(0).get("target_uid")));
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        assertEquals(View.GONE, follow.getVisibility());

        Stage.click(activity, R.id.iv_person_info_cancel_attention);
        Stage.waitFor(() -> backend.store.findAll("follows", "uid", "2").isEmpty());
        assertEquals(View.VISIBLE, follow.getVisibility());

        // A follow row put straight into the store checks that a newly opened screen reads the
        // follow state from the backend, not from the earlier screen.
        Stage.add("follows", "uid", "2", "target_uid", "1");
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        TextView againName = again.findViewById(R.id.tv_person_info_nickname);
        Stage.waitFor(() -> "王老师".equals(againName.getText().toString()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_person_info_cancel_attention).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_person_info_attention).getVisibility());
    }

    @Test
    public void ownProfileShownAndEditOpensTheEditor() {
        Stage.loginAs("2");
        PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        TextView nickname = activity.findViewById(R.id.tv_person_info_nickname);
        Stage.waitFor(() -> "小李".equals(nickname.getText().toString()));
        // Only the nickname is awaited; the number is read right after it, from the same profile.
        assertEquals("10002", ((TextView) activity.findViewById(R.id.tv_person_info_num)).getText().toString());

        Stage.click(activity, R.id.ll_person_info_compile);
        Intent edit = Stage.nextStarted(activity);
        assertEquals(CompileActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is started with the profile's company in the company extra.
        assertEquals("阳光社工站", edit.getStringExtra("company"));
    }

    @Test
    public void sexChoiceIsReturned() {
        SexActivity activity = Robolectric.buildActivity(SexActivity.class).setup().get();
        Stage.click(activity, R.id.tv_sex_woman);
        // The choice comes back as a result extra named sex1, and the activity then finishes.
        assertEquals("女", Shadows.shadowOf(activity).getResultIntent().getStringExtra("sex1"));
        Stage.waitFor(activity::isFinishing);
    }
}
