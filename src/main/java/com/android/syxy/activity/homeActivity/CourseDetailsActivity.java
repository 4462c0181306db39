/*
 * Shows one course's detail page in a WebView, keyed by the "classid" intent extra, and drives a
 * single action button whose label and click behaviour depend on flags the server returns.
 * initView reads the id and title, requests share text and, when a user id is set, the enrollment
 * status; initData then loads the page and installs the back-key and link handlers. Three Retrofit
 * requests (share info, enrollment status, sign-up) each return a raw JSON string that Gson parses
 * into fields such as title, content, ifBm, ifGl and ifTime, which the click listeners read later.
 * Because the responses arrive asynchronously, a click before the status reply lands sees the
 * default value 0 in each flag.
 */
package com.android.syxy.activity.homeActivity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.activity.mineActivity.PersonInfoActivity;
import com.android.syxy.activity.mineActivity.UserInfoActivity;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.CourseDetailsBean;
import com.android.syxy.bean.ReplyBean;
import com.android.syxy.bean.ShareDataBean;
import com.android.syxy.chatroom.ChatActivity;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.JpushUtils;
import com.android.syxy.widget.NoDoubleClickListener;
import com.google.gson.Gson;
import com.xiao.ablepsia.Ablepsia;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CourseDetailsActivity extends BaseActivity {

    private ImageView iv_course_details_back;
    private WebView wv_course_details_webview;
    private LinearLayout ll_share_course;
    private ShareSelectWindow menuWindow;
    private TextView tv_sign_up;
    private WebSettings settings;
    private String classid;
    private String title;
    private String content;
    private TextView tv_course_details_title;
    private String top_title;
    /**
     * Enrollment flag from the status response: 1 means enrolled, 0 means not enrolled; it is also
     * set to 1 locally after a successful sign-up.
     */
    private int ifBm;
    /**
     * Compared against manager; when it equals 3 the user skips sign-up and goes straight to the
     * chat room.
     */
    private int ifGl;
    /**
     * Timing flag: 1 means the class can start now, 0 means only the review is available.
     */
    private int ifTime;
    private int manager = 3;
    /**
     * sign_up and no_sign_up hold the 1 and 0 values shared by both ifBm and ifTime, so
     * processJson compares each flag against them.
     */
    private int sign_up = 1;
    private int no_sign_up = 0;
    /**
     * Passed unchanged to ShareSelectWindow on every share.
     */
    private String tag="1";

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_course_details);

        iv_course_details_back = (ImageView) findViewById(R.id.iv_course_details_back);
        wv_course_details_webview = (WebView) findViewById(R.id.wv_course_details_webview);
        ll_share_course = (LinearLayout) findViewById(R.id.ll_share_course);
        tv_sign_up = (TextView) findViewById(R.id.tv_sign_up);
        tv_course_details_title = (TextView) findViewById(R.id.tv_course_details_title);


        //TODO 显示webview样式
        showAVStyle();


        //获取点击的课堂id
        Intent intent = getIntent();
        // If the extra is absent, classid is null, and string concatenation then puts the text
        // "null" into the page URL.
        classid = intent.getStringExtra("classid");

        //获取title
        top_title = intent.getStringExtra("title");
        tv_course_details_title.setText(top_title);


        //是否报名
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            isSignUp();
        }

        //获取分享信息
        getshareData();

    }

    @Override
    protected void initData() {


        //点击加载
        wv_course_details_webview.loadUrl("http://api.course-server.example/H5/SyServer/?action=subject_info&id=" + classid);


        //监听webview是否可以后退.如果有上一个页面,则直接返回上一个页面。如果已经是第一个页面了,则直接关闭
        wv_course_details_webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of the back press is consumed; returning false passes the
                // key on, so with no page history the press reaches the activity's default back
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && wv_course_details_webview.canGoBack()) {
                        wv_course_details_webview.goBack(); //goBack()表示返回webView的上一页面
                        return true;
                    }
                }
                return false;
            }
        });

        //TODO 拦截联系人条目的点击事件
        interceptEvent();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries status each time the activity returns, for example after login or sign-up
        // elsewhere; on first start this runs in addition to the call in initView, so the status
        // request is sent twice.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            isSignUp();
        }
    }

    private void getshareData() {
        //1.创建Retrofit对象
        Map<String, String> map = new HashMap<>();
        map.put("action", "subject_share");
        map.put("id", classid);

        // A new Retrofit instance is built per request; the scalars converter hands back the body
        // as a plain String, which is then parsed with Gson by hand.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.course-server.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 2.创建访问API的请求
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);

        //3.发送请求
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "分享数据成功--->" + response.body());

                //解析数据
                processShare(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "分享数据失败--->" + t.toString());
            }
        });
    }

    /**
     * 解析share数据
     *
     * @param body
     */
    private void processShare(String body) {
        Gson gson = new Gson();
        ShareDataBean shareDataBean = gson.fromJson(body, ShareDataBean.class);
        if (shareDataBean == null) {
            return;
        }
        int status = shareDataBean.getStatus();
        // Only status 200 fills title and content; otherwise they stay null and both sharing and
        // the chat room receive null.
        if (status == 200) {
            //解析数据
            ShareDataBean.ListBean list = shareDataBean.getList();
            if (list != null) {
                title = list.getTitle();
                content = list.getContent();
            }
        }


    }

    /**
     * 判断是否报名
     */
    private void isSignUp() {
        //1.创建Retrofit对象
        Map<String, String> map = new HashMap<>();
        map.put("action", "subject_ifbm");
        map.put("id", classid);
        map.put("userId", GlobalConstant.USER_ID);

        Retrofit retrofit = new Retrofit.Builder()

                .baseUrl("http://api.course-server.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 2.创建访问API的请求
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);

        //3.发送请求
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "课程详情成功--->" + response.body());

                //解析数据
                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "课程详情失败--->" + t.toString());
            }
        });

    }

    /**
     * 解析
     *
     * @param body
     */

    private void processJson(String body) {
        Gson gson = new Gson();
        CourseDetailsBean courseDetailsBean = gson.fromJson(body, CourseDetailsBean.class);
        if (courseDetailsBean == null) {
            return;
        }
        int status = courseDetailsBean.getStatus();
        String errmsg = courseDetailsBean.getErrmsg();
        if (status == 200) {
            CourseDetailsBean.ListBean list = courseDetailsBean.getList();
            if (list != null) {
                //立即查看
                ifBm = list.getIfBm();
                ifGl = list.getIfGl();
                ifTime = list.getIfTime();
                String roomid = list.getRoomid();

                // Manager branch ignores ifBm. Example: ifGl=3, ifTime=0 shows the review label
                // even if ifBm=0; ifGl=1, ifBm=1, ifTime=1 shows the begin-class label.
                if (manager == ifGl) {//1.则管理员操作。。。。

                    if (sign_up == ifTime) {//可以上课
                        tv_sign_up.setText(getResources().getText(R.string.right_now_class_begin));
                    } else if (no_sign_up == ifTime) {//1，可以上课。0，直接回顾
                        tv_sign_up.setText(getResources().getText(R.string.class_review));
                    }
                } else {//非管理员

                    if (sign_up == ifBm) {//已报名
                        if (sign_up == ifTime) {//可以上课
                            tv_sign_up.setText(getResources().getText(R.string.right_now_class_begin));
                        } else if (no_sign_up == ifTime) {//1，可以上课。0，直接回顾
                            tv_sign_up.setText(getResources().getText(R.string.class_review));
                        }
                    } else if (no_sign_up == ifBm) { //0，未报名，1，报名
                        tv_sign_up.setText(getResources().getText(R.string.i_am_sign_up));
                    }
                }

            }
        }
    }

    /**
     * 离开页面时重新加载课程详情页
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Runs whenever another screen covers this one (login, profile, chat), putting the WebView
        // back on the course page even if the user had navigated inside it.
        wv_course_details_webview.loadUrl("http://api.course-server.example/H5/SyServer/?action=subject_info&id=" + classid);

    }


    /**
     * 拦截联系人条目的点击事件
     */
    private void interceptEvent() {
        //给webview的加载地址设置监听
        wv_course_details_webview.setWebViewClient(new WebViewClient() {

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果是用户信息链接就跳转用户界面

                Log.e("TAG", "url--->" + url);
                // Takes everything after the last '='; for a link ending in "uid=42" that gives
                // "42". With no '=' in the URL, lastIndexOf returns -1 and the whole URL becomes
                // uid.
                String uid = url.substring(url.lastIndexOf("=") + 1, url.length());
                Log.e("TAG", "点击的地址----->" + url);
                Log.e("TAG", "截取下来的id--->" + uid);
                // Clicks on links without "user_info" are still consumed by the return true below,
                // so the WebView never navigates to any clicked link itself.
                if (url.contains("user_info")) {
                    // Comparing with the logged-in id decides between the own-profile screen and
                    // another user's profile, which needs the uid extra.
                    if (uid.equals(GlobalConstant.USER_ID)) {
                        //个人页面
                        Intent intent = new Intent(CourseDetailsActivity.this, PersonInfoActivity.class);
                        startActivity(intent);
                    } else {//显示其他用户页面
                        Intent intent = new Intent(CourseDetailsActivity.this, UserInfoActivity.class);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }

                }
                //如果返回的是true,就截取当前界面的点击，
                //如果返回false,就不截取当前界面的点击
                return true;
            }
        });

    }


    @Override
    protected void setListener() {
        super.setListener();

        iv_course_details_back.setOnClickListener(back);
        ll_share_course.setOnClickListener(course);
        tv_sign_up.setOnClickListener(signup);


    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };


    NoDoubleClickListener course = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            showShare();
        }
    };

    NoDoubleClickListener signup = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {


            //先判断是否有login_id
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                //没有登录！提示登录
                Intent intent = new Intent(CourseDetailsActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                //判断是否为管理员
                if (ifGl == manager) {
                    //操作聊天室
                    if (ifTime == 0) {//直接回顾
                        tv_sign_up.setText("课程回顾");

                        //进入详情
                        enterChat();
                    } else if (ifTime == 1) {//1，可以上课。0，直接回顾
                        tv_sign_up.setText("立即上课");
                        //进入详情
                        enterChat();
                    }

                } else {
                    // ifBm 0 sends the sign-up request; once processBM sets ifBm to 1, the next
                    // click takes the enrolled branch and enters the chat room.
                    if (ifBm == 0) {
                        //已登录,去报名
                        reply();
                    } else if (ifBm == 1) {
                        //进入详情
                        if (ifTime == 0) {//直接回顾
                            tv_sign_up.setText("课程回顾");
                            //进入详情
                            enterChat();

                        } else if (ifTime == 1) {//1，可以上课。0，直接回顾
                            tv_sign_up.setText("立即上课");
                            //进入详情
                            enterChat();
                        }
                    }
                }


            }
        }
    };

    /**
     * 报名请求
     */
    private void reply() {

        //1.创建Retrofit对象
        Map<String, String> map = new HashMap<>();
        // Same endpoint and parameter shape as the status request, differing only in the action
        // value.
        map.put("action", "subject_add");
        map.put("id", classid);
        map.put("userId", GlobalConstant.USER_ID);

        Retrofit retrofit = new Retrofit.Builder()

                .baseUrl("http://api.course-server.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // 2.创建访问API的请求
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);

        //3.发送请求
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "报名成功--->" + response.body());

                processBM(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "报名失败--->" + t.toString());
            }
        });

    }

    /**
     * 处理报名返回的数据
     *
     * @param body
     */
    private void processBM(String body) {
        Gson gson = new Gson();
        ReplyBean replyBean = gson.fromJson(body, ReplyBean.class);
        if (replyBean == null) {
            return;
        }
        int status = replyBean.getStatus();
        String errmsg = replyBean.getErrmsg();
        // Status 200 and 500 both show the server's errmsg as a toast; any other status, or a null
        // parse, is silent.
        if (status == 200) {
            setToast(errmsg);
            ReplyBean.ListBean list = replyBean.getList();
            // The label and the local enrollment flag are only updated when the reply carries a
            // list object; a 200 reply without one changes nothing after the toast.
            if (list != null) {
                String id = list.getId();
                String roomid = list.getRoomid();
                String tags = list.getTags();
                //极光推送的标签机制
                JpushUtils.addTag(tags);

                //判断课程是否可以回顾还是可以上课
                if (ifTime == 0) {//直接回顾
                    tv_sign_up.setText("课程回顾");
                } else if (ifTime == 1) {//1，可以上课。0，直接回顾
                    tv_sign_up.setText("立即上课");
                }

                //标记为已报名
                ifBm = 1;

                //刷新视图
                wv_course_details_webview.reload();


            }

        } else if (status == 500) {
            //报名失败
            setToast(errmsg);
        }

    }

    /**
     * xid：房间号
     * title：房间title
     */
    private void enterChat() {
        //进入聊天室
        Ablepsia.kv("title", title).kv("xid", classid).open(this, ChatActivity.class);

    }

    private void showAVStyle() {
        //显示AV样式

        settings = wv_course_details_webview.getSettings();

        //不显示缩放控件
        settings.setBuiltInZoomControls(false);

        //自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Wide viewport together with overview mode scales the page out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // JavaScript and DOM storage are enabled for the H5 course page loaded from the server.
        settings.setJavaScriptEnabled(true);

        // enable navigator.geolocation
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);

        wv_course_details_webview.requestFocus();

        wv_course_details_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


    }

    private void showShare() {


        // A new window is built on every click from the current title and content, so sharing
        // before the share response arrives passes null text.
        menuWindow = new ShareSelectWindow(this, title, content, classid, tag);
        //显示窗口
        //设置Popupwindow显示位置（从底部弹出）
        menuWindow.showAtLocation((View) findViewById(R.id.ll_share_course), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


}
