/*
 * Shows a forum post in a WebView and lets a signed-in user like, comment on, share and favourite
 * it through calls to a remote API. initData reads the post id, comment id and title from the
 * launching intent, loads the post page, and starts the favourite-status and share-data requests.
 * Their callbacks fill ifSc, title and content, which the menu popup and share window read later.
 * Links tapped inside the page are intercepted and turned into native actions. Each request builds
 * a Retrofit client with a scalars converter, posts a map keyed by "action", and parses the raw
 * string reply with Gson.
 */
package com.android.syxy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.activity.mineActivity.PersonInfoActivity;
import com.android.syxy.activity.mineActivity.UserInfoActivity;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.AddLikeBean;
import com.android.syxy.bean.CollectDataBean;
import com.android.syxy.bean.InvitationReplyBean;
import com.android.syxy.bean.ShareInvitationBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.AndroidBug5497Workaround;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.NoDoubleClickListener;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.xiao.ablepsia.Ablepsia;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * initData relies on the views and the progress dialog that initView sets up, so initView has to
 * have run first.
 */
public class InvitationDetailsActivity extends BaseActivity{
    private ImageView iv_copyright_back;
    private ImageView iv_invitation_menu;
    private TextView tv_invitation_title;
    private String top_title;
    private String uid;
    private WebView wv_invitation_webview;
    private ProgressDialog dialog;
    /**
     * Turns taps on page links into native actions; the page is only used for display and
     * navigation is never handed back to the WebView.
     */
    WebViewClient interceptor = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The id is whatever follows the last '=' in the link, e.g. a link ending "&uid=42"
            // gives "42". With no '=', lastIndexOf returns -1 and the whole link becomes the id.
            String id = url.substring(url.lastIndexOf("=") + 1, url.length());
            Log.e("TAG","url--->"+url);
            // Any intercepted link from a signed-out user opens the login screen instead of its
            // action.
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)){
                startActivity(new Intent(InvitationDetailsActivity.this, LoginActivity.class));
            }else{
                // The checks run in order and the first matching substring wins, so a link
                // containing both "add_like" and "add_comment" only likes.
                if (url.contains("add_like")){
                    addLike();
                }else if (url.contains("add_comment")){
                    // The reply box must be focusable and focused before showSoftInput, otherwise
                    // the keyboard request is ignored.
                    et_invitation_reply.setFocusable(true);
                    et_invitation_reply.setFocusableInTouchMode(true);
                    et_invitation_reply.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) et_invitation_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_invitation_reply, 0);
                }else if (url.contains("user_info")){
                    personInfo(id);
                }
            }
            // Returning true stops the WebView from loading the link itself, including links that
            // match none of the three actions.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs on every page load, including the reloads after a like or a comment, so each
            // one shows the loading dialog.
            dialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dialog.dismiss();
        }
    };
    private TextView tv_send_reply;
    private EditText et_invitation_reply;
    private String content;
    private String title;
    private String comment_id;
    private PopupWindow popupWindow;
    private TextView tv_invitation_share;
    private TextView tv_invitation_collect;
    /**
     * Favourite flag from the server: 1 means already favourited, 0 means not. It stays 0 until
     * processCollect sets it, and stays 0 for a signed-out user because the status request is
     * never sent.
     */
    private int ifSc;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitation_details);
        AndroidBug5497Workaround.assistActivity(this);
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage("正在光速加载...");

        iv_copyright_back = (ImageView) findViewById(R.id.iv_copyright_back);
        iv_invitation_menu = (ImageView) findViewById(R.id.iv_invitation_menu);
        tv_invitation_title = (TextView) findViewById(R.id.tv_invitation_title);
        tv_send_reply = (TextView) findViewById(R.id.tv_send_reply);
        et_invitation_reply = (EditText) findViewById(R.id.et_invitation_reply);


        wv_invitation_webview = (WebView) findViewById(R.id.wv_invitation_webview);

        StatService.bindJSInterface(this,wv_invitation_webview);
        iv_copyright_back.setOnClickListener(back);
        tv_send_reply.setOnClickListener(reply);
        iv_invitation_menu.setOnClickListener(menu);
    }

    /**
     * Passed unchanged to ShareSelectWindow as its last argument.
     */
    private String tag="3";
    NoDoubleClickListener menu = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)){
                startActivity(new Intent(InvitationDetailsActivity.this, LoginActivity.class));
            }else{
                alertPopupwindow();
            }
        }
    };
    NoDoubleClickListener share =new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // popupWindow is non-null here because this listener is only attached inside
            // alertPopupwindow, which creates the popup.
            popupWindow.dismiss();
            hideKeyboard();
            shareInvitation();
        }
    };

    NoDoubleClickListener collect =new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // A signed-out user is routed to login through Ablepsia rather than a plain
            // startActivity.
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)){
                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.open(getApplicationContext(), LoginActivity.class);
            }else{
                collectInvitation();
            }
        }
    };

    NoDoubleClickListener reply = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // This local hides the content field, so the share text fetched in processShare is not
            // overwritten by the comment.
            String content = et_invitation_reply.getText().toString().trim();
            if (TextUtils.isEmpty(content)){
                setToast("请输入评论内容");
            }else{
                Map<String, String> map = new HashMap<String, String>();
                map.put("content",content);
                // uid holds the post id read from the intent, not a user id.
                map.put("id",uid);
                map.put("action","add_comment");
                map.put("userId",GlobalConstant.USER_ID);
                Retrofit retrofit = new Retrofit.Builder().
                        baseUrl("http://api.forum.example/").
                        addConverterFactory(ScalarsConverterFactory.create()).
                        build();
                APIService service = retrofit.create(APIService.class);
                Call<String> call = service.call(map);
                // enqueue runs the request off the main thread; Retrofit on Android delivers the
                // callbacks on the main thread, so processJson can touch views directly.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.e("TAG","评论请求成功--->"+response.body());
                        processJson(response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("TAG","评论错误信息--->"+t.toString());

                    }
                });
            }
        }
    };

    /**
     * Gson returns null for a null or empty body, which is why the null check comes first.
     * Statuses other than 200 and 500 are ignored without feedback.
     */
    private void processJson(String json) {
        InvitationReplyBean invitationReplyBean = new Gson().fromJson(json, InvitationReplyBean.class);
        if (invitationReplyBean == null) {
            return;
        }
        int status = invitationReplyBean.getStatus();
        String errmsg = invitationReplyBean.getErrmsg();
        if (status == 200){
            setToast(errmsg);
            // Reloading makes the page fetch the post again, so the new comment appears; the box
            // is then cleared and the keyboard hidden.
            wv_invitation_webview.reload();
            et_invitation_reply.setText("");
            hideKeyboard();
        }else if (status == 500){
            setToast(errmsg);
        }
    }


    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

    @Override
    protected void initData() {
        super.initData();
        // The extras are read before the page URL is built; a missing extra is concatenated into
        // the URL as the text "null".
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        comment_id = intent.getStringExtra("comment_id");
        top_title = intent.getStringExtra("title");
        tv_invitation_title.setText(top_title);
        Log.e("TAG","toptitle--->"+top_title);
        wv_invitation_webview.loadUrl("http://api.forum.example/H5/SyServer/?action=topic_info&id="+uid+"&userId="+GlobalConstant.USER_ID+"&comment="+comment_id);
        // Back first walks the WebView's own history; returning false when there is no history
        // lets the activity handle the key normally.
        wv_invitation_webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (wv_invitation_webview.canGoBack()) {
                            wv_invitation_webview.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        wv_invitation_webview.getSettings().setJavaScriptEnabled(true);
        wv_invitation_webview.setVisibility(View.VISIBLE);
        wv_invitation_webview.getSettings().setUseWideViewPort(true);
        wv_invitation_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv_invitation_webview.setWebChromeClient(new WebChromeClient());
        wv_invitation_webview.setWebViewClient(interceptor);
        // The favourite status depends on the current user, so it is only requested when someone
        // is signed in.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)){
            invitationIsCollect();
        }
        // Share data is fetched for every visitor, so title and content are ready by the time the
        // share item is tapped.
        getShareData();
    }

    /**
     * The dialog is dismissed before the activity goes away so that no window stays attached to
     * it; the WebView is destroyed last to release its resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        if (share!=null){
            share=null;
        }
        if (collect !=null){
            collect=null;
        }
        if (menu!=null){
            menu=null;
        }
        wv_invitation_webview.destroy();
    }

    /**
     * 获取帖子分享的数据
     */
    private void getShareData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action","topic_share");
        map.put("id",uid);
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("http://api.forum.example/").
                addConverterFactory(ScalarsConverterFactory.create()).
                build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG","帖子分享数据成功--->"+response.body());
                processShare(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG","帖子分享数据失败--->"+t.toString());

            }
        });
    }

    /**
     * On any status other than 200, or a missing list, title and content keep their previous
     * values, null at first, and are passed to the share window as they are.
     */
    private void processShare(String json) {
        ShareInvitationBean shareInvitationBean = new Gson().fromJson(json, ShareInvitationBean.class);
        if (shareInvitationBean == null) {
            return;
        }
        int status = shareInvitationBean.getStatus();
        if (status == 200){
            ShareInvitationBean.ListBean list = shareInvitationBean.getList();
            if (list!=null){
                title = list.getTitle();
                content = list.getInfo();
            }
        }
    }

    /**
     * 帖子是否被收藏
     */
    private void invitationIsCollect() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action","topic_if_favorite");
        map.put("userId",GlobalConstant.USER_ID);
        map.put("id",uid);
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("http://api.forum.example/").
                addConverterFactory(ScalarsConverterFactory.create()).
                build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG","帖子是否收藏成功--->"+response.body());
                processCollect(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG","帖子是否收藏信息--->"+t.toString());

            }
        });
    }

    /**
     * Only a status of 200 with a non-null list updates ifSc; every other reply leaves the
     * previous value in place.
     */
    private void processCollect(String json) {
        CollectDataBean collectDataBean = new Gson().fromJson(json, CollectDataBean.class);
        if (collectDataBean == null) {
            return;
        }
        int status = collectDataBean.getStatus();
        if (status == 200){
            CollectDataBean.ListBean list = collectDataBean.getList();
            if (list!=null){
                ifSc = list.getIfSc();
            }
        }
    }

    /**
     * 右上角按钮出现的弹框
     */
    private void alertPopupwindow() {
        // A new popup and content view are inflated on every menu tap, and the star icon is chosen
        // from the current ifSc.
        View contentView = LayoutInflater.from(this).inflate(R.layout.invitation_details_window,null);

        tv_invitation_share = (TextView) contentView.findViewById(R.id.tv_invitation_share);
        tv_invitation_collect = (TextView) contentView.findViewById(R.id.tv_invitation_collect);
        // For a value other than 0 or 1 neither branch runs, and the layout's default icon is
        // kept.
        if (ifSc == 1){
            Drawable drawable = getResources().getDrawable(R.drawable.video_stared);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_invitation_collect.setCompoundDrawables(drawable, null, null, null);
        }else if (ifSc == 0){
            Drawable drawable = getResources().getDrawable(R.drawable.video_star);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_invitation_collect.setCompoundDrawables(drawable, null, null, null);
        }
        tv_invitation_share.setOnClickListener(share);
        tv_invitation_collect.setOnClickListener(collect);
        // Passing true makes the popup focusable, so the back key and outside touches dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);
        // contentView has not been laid out yet, so getWidth() returns 0 and the x offset works
        // out to -100 pixels, with 15 pixels down from the menu icon.
        popupWindow.showAsDropDown(iv_invitation_menu, -contentView.getWidth()-100,15 );
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A touch on the popup background that no child consumes closes it; returning true marks
        // the event as handled.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    popupWindow.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * 弹出popupWindow
     */
    private void shareInvitation() {
        // title and content come from processShare and may still be null if the share request has
        // not returned or has failed.
        ShareSelectWindow menuWindow = new ShareSelectWindow(this,title,content,uid,tag);
        menuWindow.showAtLocation((View) findViewById(R.id.iv_invitation_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 收藏帖子传递的uid
     */
    private void collectInvitation() {
        // The request is sent even when ifSc is already 1; processCollectData then decides what
        // the user sees.
        Map<String, String> map = new HashMap<String, String>();
        map.put("action","addtopic_favorite");
        map.put("userId",GlobalConstant.USER_ID);
        map.put("type","3");
        map.put("id",uid);
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("http://api.forum.example/").
                addConverterFactory(ScalarsConverterFactory.create()).
                build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG","收藏帖子成功--->"+response.body());
                processCollectData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG","收藏帖子信息--->"+t.toString());

            }
        });
    }

    /**
     * When ifSc is 1 the reply is not parsed at all: the user is told the post is already
     * favourited and the filled star is shown again.
     */
    private void processCollectData(String json) {
        if (ifSc == 1){
            setToast("您已收藏过");
            Drawable drawable = getResources().getDrawable(R.drawable.video_stared);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_invitation_collect.setCompoundDrawables(drawable, null, null, null);
        }else{
            InvitationReplyBean invitationReplyBean = new Gson().fromJson(json, InvitationReplyBean.class);
            if (invitationReplyBean == null) {
                return;
            }
            int status = invitationReplyBean.getStatus();
            String errmsg = invitationReplyBean.getErrmsg();
            // On success ifSc becomes 1, so the next popup opens with the filled star and a
            // repeated tap takes the branch above.
            if (status == 200){
                setToast(errmsg);
                Drawable drawable = getResources().getDrawable(R.drawable.video_stared);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_invitation_collect.setCompoundDrawables(drawable, null, null, null);
                ifSc = 1;
            }else if (status == 500){
                setToast(errmsg);
            }
        }
    }
    /**
     * The id taken from the tapped link is compared with the signed-in user's id: your own id
     * opens PersonInfoActivity, any other id opens UserInfoActivity, and both get the id under the
     * "uid" key.
     */
    private void personInfo(String uid) {
        if (uid.equals(GlobalConstant.USER_ID)){
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.kv("uid",uid).open(this, PersonInfoActivity.class);
        }else{
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.kv("uid",uid).open(this, UserInfoActivity.class);
        }
    }

    /**
     * 点赞请求数据
     */
    private void addLike() {
        // Only reached from the link interceptor, after it has checked that a user is signed in,
        // so userId is non-empty.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id",uid);
        map.put("action","add_like");
        map.put("userId",GlobalConstant.USER_ID);
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("http://api.forum.example/").
                addConverterFactory(ScalarsConverterFactory.create()).
                build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG","点赞成功--->"+response.body());
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG","点赞失败--->"+t.toString());

            }
        });
    }

    /**
     * After a successful like the page is reloaded so that it shows the server's updated state; a
     * 500 reply only shows the server's message.
     */
    private void processData(String json) {
        AddLikeBean addLikeBean = new Gson().fromJson(json, AddLikeBean.class);
        if (addLikeBean == null) {
            return;
        }
        String errmsg = addLikeBean.getErrmsg();
        int status = addLikeBean.getStatus();
        if (status == 200){
            setToast(errmsg);
            wv_invitation_webview.reload();
        }else if (status == 500){
            setToast(errmsg);
        }

    }
}
