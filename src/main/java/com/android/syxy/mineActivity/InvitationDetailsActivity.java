/*
 * Shows a post as a web page inside a ListView header, with a reply bar, a share button and a menu
 * for favouriting. The page's links never navigate: the WebViewClient intercepts each URL. Like
 * links are posted to the server, comment links focus the reply box, circle links open
 * CircleActivity, and every other link opens a profile chosen by the id after the last '='. The
 * post id in uid, taken from the intent, is used for the page URL and for the comment, favourite
 * and share requests. Sharing fetches title and info first, then opens the share window, and
 * builds the share parameters from those fields.
 */
package com.android.syxy.mineActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.syxy.R;
import com.android.syxy.advisorpager.CircleActivity;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.volley.VolleyManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: InvitationDetailsActivity
 * @Description: 帖子详情界面
 */

public class InvitationDetailsActivity extends Activity implements View.OnClickListener{

    private WebView wv_invitation_webview;

    private PopupWindow popupWindow;

    private TextView tv_invitation_share;

    private TextView tv_invitation_collect;

    /**
     * Holds the "url" intent extra; it is handed to setListener from initView.
     */
    private String url;

    private ImageView ll_community_share;

    private ShareSelectWindow menuWindow;

    private EditText et_invitation_reply;

    private LinearLayout ll_invitation_reply;

    private LinearLayout ll_my_invitation_back;

    private TextView tv_send_reply;

    private ImageView iv_circle_details_function;

    /**
     * title and info are set by processJson from the share response and read by initShareParams.
     * They stay null until a share response has parsed.
     */
    private String title;

    private String info;

    private String invitation_id;

    /**
     * Sent as the "comment" query parameter of the post page URL.
     */
    private String comment_id;

    /**
     * Post id from the "uid" intent extra. It is used in the page URL and as "id" in the comment,
     * favourite and share requests.
     */
    private String uid;

    private String content;

    /**
     * Rebuilt by initShareParams before every share, so each share uses the latest title and info.
     */
    private Platform.ShareParams shareParams;

    /**
     * Optional callback set from outside. When it is null, shareContent attaches no listener to
     * the platform.
     */
    private PlatformActionListener platformActionListener;

    /**
     * Obtained in onCreate and used only by hideKeyboard.
     */
    private InputMethodManager manager;

    private ListView lv_listview;

    private InvitationAdapter adapter;

    /**
     * Backing data for the adapter rows. The header web view is not counted in it.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_details);
        // Initialises ShareSDK before any platform lookup in shareContent.
        ShareSDK.initSDK(this);

        // 设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        manager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loads the post page again with the same query as initView every time the activity
        // pauses, for example when a link opens another screen.
        wv_invitation_webview.loadUrl("http://api.server.example/H5/SyServer/?action=topic_info&id="
                + uid + "&userId=" + GlobalConstant.USER_ID + "&comment=" + comment_id);
    }

    /**
     * 加载视图
     */
    private void initView() {

        // 获取上个界面传递过来的参数
        Intent intent = getIntent();

        url = intent.getStringExtra("url");

        invitation_id = intent.getStringExtra("invitation_id");

        uid = intent.getStringExtra("uid");

        comment_id = intent.getStringExtra("comment_id");

        // 把网页和listview的headerview都加到listview中
        View view = View.inflate(this, R.layout.invitation_webview, null);

        wv_invitation_webview = (WebView) view.findViewById(R.id.wv_invitation_webview);
        et_invitation_reply = (EditText) findViewById(R.id.et_invitation_reply);
        ll_invitation_reply = (LinearLayout) findViewById(R.id.ll_invitation_reply);
        ll_community_share = (ImageView) findViewById(R.id.ll_community_share);  // 分享
        tv_send_reply = (TextView) findViewById(R.id.tv_send_reply);
        lv_listview = (ListView) findViewById(R.id.lv_listview);
        iv_circle_details_function = (ImageView) findViewById(R.id.iv_circle_details_function);


        lv_listview.setBackgroundColor(Color.parseColor("#ffffff"));
        // The header is added before setAdapter, because older Android versions throw if a header
        // is added after the adapter is set.
        lv_listview.addHeaderView(view);

        adapter = new InvitationAdapter();
        lv_listview.setAdapter(adapter);

        // Builds the page URL by string concatenation. A missing intent extra becomes the text
        // "null" in the query.
        wv_invitation_webview.loadUrl("http://api.server.example/H5/SyServer/?action=topic_info&id="
                + uid + "&userId=" + GlobalConstant.USER_ID + "&comment=" + comment_id);

        // 对回复的内容进行处理
        setListener(url);

        // While the web view has focus, a back key press steps back through its page history if
        // there is any. Returning false otherwise lets the activity handle back normally.
        wv_invitation_webview.setOnKeyListener(new View.OnKeyListener() {
            @Override

            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && wv_invitation_webview.canGoBack()) {
                        wv_invitation_webview.goBack(); //goBack()表示返回webView的上一页面
                        return true;
                    }
                }
                return false;
            }
        });

        // JavaScript is enabled for the post page, and the wide viewport lets it use its own page
        // width.
        wv_invitation_webview.getSettings().setJavaScriptEnabled(true);
        wv_invitation_webview.setVisibility(View.VISIBLE);
        wv_invitation_webview.getSettings().setUseWideViewPort(true);
        wv_invitation_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv_invitation_webview.setWebChromeClient(new WebChromeClient());
        wv_invitation_webview.setWebViewClient(new WebViewClient() {

            // 内部跳转方法 当页面请求打开新的页面时，系统会调用 shouldOverrideUrlLoading() 方法
            // 如果调用到此方法返回true，则次页面已有WebViewClient处理，不重新开启系统浏览器加载
            // 若回false，则有系统浏览器加载打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The id is the text after the last '=', so "...?action=circle_index&id=12" gives
                // "12". A URL with no '=' makes lastIndexOf return -1, so id becomes the whole
                // URL.
                String id = url.substring(url.lastIndexOf("=")+1, url.length());
                Log.e("TAG", "抓取链接--->" + url);
                Log.e("TAG", "截取最后参数--->" + id);

                // The checks run in this order: a URL containing "add_like" is never treated as a
                // comment, circle or profile link. Anything matching none of the three is treated
                // as a user link.
                if (url.contains("add_like")){
                    // A like URL that is not http or https on the API host is swallowed: the
                    // method returns true and sends no request.
                    if (!isServerUrl(url)) {
                        return true;
                    }
                    // Posts the page's own like URL. processData reloads the page only when the
                    // status is "200".
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String string) {
                            Log.e("TAG", "点赞--->" + string);
                            processData(string);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("TAG", "点赞失败--->" + volleyError.toString());
                        }
                    });
                    VolleyManager.getRequestQueue().add(request);
                } else if (url.contains("add_comment")){
                    // The reply box is made focusable in touch mode and given focus before
                    // showSoftInput, because the keyboard only opens for the focused view.
                    et_invitation_reply.setFocusable(true);
                    et_invitation_reply.setFocusableInTouchMode(true);
                    et_invitation_reply.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) et_invitation_reply.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_invitation_reply, 0);
                    // Registers a new send listener, which replaces the one installed by initView.
                    setListener(url);
                } else if (url.contains("circle_index")){
                    Intent intent = new Intent(InvitationDetailsActivity.this, CircleActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else{
                    // An id equal to the logged-in user's id opens PersonInfoActivity; any other
                    // id opens UserInfoActivity. Both receive the id as "uid".
                    if (id.equals(GlobalConstant.USER_ID)) {
                        Intent intent = new Intent(InvitationDetailsActivity.this, PersonInfoActivity.class);
                        intent.putExtra("uid", id);
                        Log.e("TAG","个人信息--->" + url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(InvitationDetailsActivity.this, UserInfoActivity.class);
                        intent.putExtra("uid", id);
                        Log.e("TAG","用户信息--->" + url);
                        startActivity(intent);
                    }
                }

                // Every URL returns true, so the web view never loads a clicked link itself.
                return true;
            }

        });

        ll_my_invitation_back = (LinearLayout) findViewById(R.id.ll_my_invitation_back);

        // 点击回退
        ll_my_invitation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击分享
        ll_community_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShareInfo();
            }
        });

        // 点击功能
        iv_circle_details_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built first so that tv_invitation_collect exists before
                // processCollect sets its icon.
                alertPopupWindow();

                // The cache key is the same for every post, so the icon first shows the last
                // stored answer. The network reply then replaces it and is cached in turn.
                String invitation_collect = CacheUtils.getUserId(InvitationDetailsActivity.this,
                        "invitation_collect");
                if(!TextUtils.isEmpty(invitation_collect)) processCollect(invitation_collect);

                StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example/Api2/SyServer", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("TAG", "帖子是否收藏--->" + s);
                        CacheUtils.putUserId(InvitationDetailsActivity.this, "invitation_collect", s);
                        processCollect(s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("TAG", "帖子收藏失败--->" + volleyError.toString());
                    }
                }) {
                    // Volley sends these pairs as the form-encoded POST body.
                    protected Map<String, String> getParams() throws
                            AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("action", "topic_if_favorite");
                        map.put("userId", GlobalConstant.USER_ID);
                        map.put("id",  uid);
                        return map;
                    }
                };
                VolleyManager.getRequestQueue().add(request);
            }
        });

    }

    /**
     * Returns true only for an http or https scheme whose host matches the API host, ignoring
     * case. An ftp URL, or one with no host, gives false, because equalsIgnoreCase(null) is false.
     */
    private static boolean isServerUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "api.server.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * An if_sc of "1" shows the starred icon and "0" the plain star. Any other value, or a parse
     * error, leaves the icon unchanged.
     */
    private void processCollect(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject list = jsonObject.getJSONObject("list");
            String if_sc = list.getString("if_sc");
            if ("1".equals(if_sc)) {
                Drawable video_stared = getResources().getDrawable(R.drawable.video_stared);
                // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
                // its minimum size first. Without them it would draw with empty bounds.
                video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
                tv_invitation_collect.setCompoundDrawables(video_stared, null, null, null);
            } else if ("0".equals(if_sc)){
                Drawable video_star = getResources().getDrawable(R.drawable.video_star);
                video_star.setBounds(0, 0, video_star.getMinimumWidth(), video_star.getMinimumHeight());
                tv_invitation_collect.setCompoundDrawables(video_star, null, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示功能
     */
    private void alertPopupWindow() {
        // Inflates a new popup and new menu views on every call, replacing the previous field
        // values.
        View view=LayoutInflater.from(this).inflate(R.layout.invitation_details_window, null);

        tv_invitation_share = (TextView) view.findViewById(R.id.tv_invitation_share);
        tv_invitation_collect = (TextView) view.findViewById(R.id.tv_invitation_collect);
        tv_invitation_share.setOnClickListener(this);
        tv_invitation_collect.setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setContentView(view);

        // The popup is dropped below the function icon, shifted left by its width plus 100 px and
        // down 15 px. The view is not laid out yet at this point, so getWidth() gives 0 and the
        // shift is 100 px.
        popupWindow.showAsDropDown(iv_circle_details_function,-view.getWidth()-100,15);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A touch-down that reaches the popup's root view dismisses it. The menu items' own click
        // listeners handle taps on them.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    popupWindow.dismiss();
                }

                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Share fetches the share info and then dismisses the menu; favourite dismisses it first
        // and then posts the request.
        switch (v.getId()) {
            case R.id.tv_invitation_share:
                getShareInfo();
                popupWindow.dismiss();
                break;
            case R.id.tv_invitation_collect:
                popupWindow.dismiss();
                addCollect();
                break;
        }
    }

    /**
     * 帖子收藏
     */
    private void addCollect() {
        // Posts the add-favourite action for this post with the given type value. The reply only
        // triggers a toast; the star icon is not changed here.
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example/Api2/SyServer", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("TAG", "帖子收藏--->" + s);
                processIsCollect(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", "帖子收藏失败--->" + volleyError.toString());
            }
        }) {
            protected Map<String, String> getParams() throws
                    AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "addtopic_favorite");
                map.put("userId", GlobalConstant.USER_ID);
                map.put("type",  "3");
                map.put("id",  uid);
                return map;
            }
        };
        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * A status of "500" means the post is already a favourite and "200" means it was added. Any
     * other status shows nothing.
     */
    private void processIsCollect(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String status = jsonObject.getString("status");
            if ("500".equals(status)) {
                Toast.makeText(this, "您已收藏过！", Toast.LENGTH_SHORT).show();
            } else if ("200".equals(status)) {
                Toast.makeText(this, "收藏成功！", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对回复的内容进行处理
     * @param url
     */
    private void setListener(final String url) {
        // Replaces the send button's click listener. Whitespace-only input counts as empty and
        // only shows a toast.
        tv_send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is kept in a field because getParams reads it later, when
                // Volley builds the request body.
                content = et_invitation_reply.getText().toString().trim();
                if(TextUtils.isEmpty(content)) {
                    Toast.makeText(InvitationDetailsActivity.this, "请输入内容！", Toast.LENGTH_SHORT).show();
                }else {
                    Log.e("TAG", "评论--->" + content);
                    StringRequest request = new StringRequest(
                            Request.Method.POST,
                            "http://api.server.example/Api2/SyServer",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String string) {
                                    Log.e("TAG", "接口评论--->" + string);
                                    processReply(string);
                                    // Runs whatever the status: it reloads the page to show
                                    // comments, clears the input and hides the keyboard.
                                    wv_invitation_webview.reload();
                                    et_invitation_reply.setText("");
                                    hideKeyboard();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Log.e("TAG", "Design onErrorResponse()" + volleyError.toString());
                                }
                            }) {
                        protected Map<String, String> getParams() throws
                                AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("content",content);
                            map.put("id",uid);
                            map.put("action","add_comment");
                            map.put("userId" ,GlobalConstant.USER_ID);
                            return map;
                        }
                    };
                    VolleyManager.getRequestQueue().add(request);
                }
            }
        });

    }

    /**
     * 解析并处理评论返回的数据
     * @param
     */
    private void processReply(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            String status = jsonObject.getString("status");
            // Only a "200" status gives feedback; anything else is silent.
            if("200".equals(status)){
                Toast.makeText(InvitationDetailsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析并处理数据
     * @param string
     */
    private void processData(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // getString throws when "status" is missing, so status is never null in the
            // comparisons below.
            String status = jsonObject.getString("status");

            // On success the page is reloaded so the new like count shows.
            if(status.equals("200")){
                wv_invitation_webview.reload();
                Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
            }else if(status.equals("500")){
                Toast.makeText(this, "您已点过赞", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分享的内容
     */
    private void getShareInfo() {
        // The share window opens only after this request succeeds and its body parses, because
        // processJson calls showShare.
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example/Api2/SyServer", new Response.Listener<String>() {

            @Override
            public void onResponse(String string) {
                Log.e("TAG", "分享数据" + string);
                processJson(string);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", "Design onErrorResponse()" + volleyError.toString());
            }

        }){

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action","topic_share");
                map.put("id", uid);
                Log.e("TAG", "分享帖子id--->" + uid);
                return map;
            }
        };
        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * 解析数据
     *
     * @param string
     */
    private void processJson(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // A missing "list", "title" or "info" throws, so showShare is skipped and no share
            // window appears.
            JSONObject list = jsonObject.getJSONObject("list");

            title = list.getString("title");
            info = list.getString("info");

            showShare();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    private void showShare() {
        menuWindow = new ShareSelectWindow(InvitationDetailsActivity.this, itemClick);
        // The share window is anchored to the function icon's window and placed at the bottom
        // centre of the screen.
        menuWindow.showAtLocation((View) InvitationDetailsActivity.this.findViewById(R.id.iv_circle_details_function),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
    }

    /**
     * Closes the share window first. The two share item ids choose a platform name; any other id
     * only closes the window.
     */
    private View.OnClickListener itemClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 隐藏弹出窗口
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_friend_share:
                    // 分享给微信好友
                    initName("Wechat");

                    break;
                case R.id.tv_circle_share:
                    // 分享到微信朋友圈
                    initName("WechatMoments");

                    break;
                default:
                    break;
            }
        }

    };

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(
            PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    private void initName(String name) {
        shareContent(name);
    }

    private void shareContent(String name) {
        // Looks up the platform by the name chosen in the share window. The parameters are rebuilt
        // just before sharing, so the current title and info are used.
        Platform plat = ShareSDK.getPlatform(getApplicationContext(), name);
        if (platformActionListener != null) {
            plat.setPlatformActionListener(platformActionListener);
        }
        initShareParams();
        plat.share(shareParams);
    }

    public void initShareParams() {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(info);
        sp.setSite(getString(R.string.app_name));

        // The shared link is the post's share page, built from uid.
        sp.setUrl("http://api.server.example/H5/SyServer/?action=topic_share_info&id="+uid+"&type=aos");

        File f = new File(getFilesDir(), "icon_sheyi_logo.png");

        // The logo is attached only if the file exists in the app's files directory; otherwise the
        // share has no image.
        if (f.exists()) {
            sp.setImagePath(f.getAbsolutePath());
        }

        shareParams = sp;

    }

    /**
     * 隐藏键盘的方法
     */
    private void hideKeyboard() {
        // Skips hiding when the window's soft input mode is already the hidden state. A focused
        // view is needed to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Supplies the rows under the web view header, one text row per string in list.
     */
    private class InvitationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated only when there is none to reuse. Its holder is stored as the
            // tag so recycled rows skip findViewById.
            if(convertView == null) {
                viewHolder = new ViewHolder();

                convertView = View.inflate(InvitationDetailsActivity.this, R.layout.listview_item, null);

                viewHolder.tv_search_item = (TextView) convertView.findViewById(R.id.tv_search_item);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_search_item.setText(list.get(position));

            return convertView;
        }
    }

    /**
     * Caches the row's text view for reuse through the row's tag.
     */
    class ViewHolder {
        TextView tv_search_item;
    }

}
