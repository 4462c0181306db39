/*
 * Two-tab screen that switches one container between the user's topics and their replies. initData
 * commits the topics fragment into fl_my_topic and styles the topics tab as selected. Taps on
 * either tab row go through changeFragment, which restyles both tabs and replaces the container's
 * fragment. Each fragment is created once and reused on later switches, and every switch starts a
 * fresh transaction from the shared fm.
 */
package com.android.syxy.activity.mineActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.activity.mineActivity.fragment.MyReplyFragment;
import com.android.syxy.activity.mineActivity.fragment.MyTopFragment;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.widget.NoDoubleClickListener;
import com.xiao.ablepsia.Symptom;
import com.zhy.autolayout.AutoRelativeLayout;

@Symptom("需要登录才能打开")
public class MyTopicActivity extends BaseActivity {

    private ImageView iv_topic_back;
    private FrameLayout fl_my_topic;
    private TextView tv_my_topic;
    private TextView tv_my_topic_indicator;
    private TextView tv_my_reply;
    private TextView tv_my_reply_indicator;
    private MyTopFragment myTop;
    private MyReplyFragment myReply;
    private FragmentManager fm;
    /**
     * Holds only the latest transaction; a committed transaction cannot be committed again, so
     * each switch begins a new one before replace.
     */
    private FragmentTransaction ft;
    private AutoRelativeLayout rl_my_topic;
    private AutoRelativeLayout rl_my_reply;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_topic);
        initializeView();

    }

    @Override
    protected void initData() {
        super.initData();
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        myTop = new MyTopFragment(this);
        // The topics tab is the starting tab, so its fragment and its selected tab style are set
        // up together here.
        ft.replace(R.id.fl_my_topic, myTop).commit();
        initializeStatus();
    }

    @Override
    protected void setListener() {
        super.setListener();
        //返回键
        iv_topic_back.setOnClickListener(back);
        //切换的点击事件
        rl_my_topic.setOnClickListener(topic);
        rl_my_reply.setOnClickListener(reply);
    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };
    NoDoubleClickListener topic = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            changeFragment(v);

        }
    };
    NoDoubleClickListener reply = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            changeFragment(v);
        }
    };

    /**
     * fragment的切换
     */
    private void changeFragment(View v) {
        // Dispatches on the id of the tapped row; any other id does nothing.
        switch (v.getId()) {
            case R.id.rl_my_topic:
                initializeStatus();
                ft = fm.beginTransaction();
                // Reuse the instance made earlier, so switching back restores the same fragment
                // object rather than building a new one.
                if (myTop == null) {
                    myTop = new MyTopFragment(this);
                }
                ft.replace(R.id.fl_my_topic, myTop).commit();
                break;

            case R.id.rl_my_reply:
                myReply();
                ft = fm.beginTransaction();
                if (myReply == null) {
                    myReply = new MyReplyFragment(this);
                }
                ft.replace(R.id.fl_my_topic, myReply).commit();
                break;
        }
    }

    /**
     * 初始化初始数据
     */
    private void initializeStatus() {
        // Selected tab: disabled, accent color, indicator visible. The other tab is enabled, grey,
        // and its indicator is gone.
        tv_my_topic.setEnabled(false);
        tv_my_topic.setTextColor(Color.parseColor("#f75e53"));
        tv_my_topic_indicator.setVisibility(View.VISIBLE);
        tv_my_reply.setEnabled(true);
        tv_my_reply.setTextColor(Color.parseColor("#666666"));
        tv_my_reply_indicator.setVisibility(View.GONE);
    }

    /**
     * 我的回复的初始状态
     */
    private void myReply() {
        // Mirror of initializeStatus with the reply tab selected instead.
        tv_my_topic.setEnabled(true);
        tv_my_topic.setTextColor(Color.parseColor("#666666"));
        tv_my_topic_indicator.setVisibility(View.GONE);
        tv_my_reply.setEnabled(false);
        tv_my_reply.setTextColor(Color.parseColor("#f75e53"));
        tv_my_reply_indicator.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化view
     */
    private void initializeView() {
        iv_topic_back = (ImageView) findViewById(R.id.iv_topic_back);
        fl_my_topic = (FrameLayout) findViewById(R.id.fl_my_topic);
        tv_my_topic = (TextView) findViewById(R.id.tv_my_topic);
        tv_my_topic_indicator = (TextView) findViewById(R.id.tv_my_topic_indicator);
        tv_my_reply = (TextView) findViewById(R.id.tv_my_reply);
        tv_my_reply_indicator = (TextView) findViewById(R.id.tv_my_reply_indicator);
        rl_my_topic = (AutoRelativeLayout) findViewById(R.id.rl_my_topic);
        rl_my_reply = (AutoRelativeLayout) findViewById(R.id.rl_my_reply);
    }
}
