/*
 * Signs a user in either with account and password or through QQ or WeChat authorization via
 * ShareSDK, then caches the returned profile and marks the app as signed in. The password path
 * runs loginApp, then an asynchronous Retrofit request, then processData. The third-party path
 * runs login and authorize, whose listener posts MSG_AUTH_COMPLETE through UIHandler to
 * handleMessage. handleMessage copies the platform's stored user data into the fields, and
 * loginDispose posts MSG_LOGIN, after which getDataFromNet sends those fields and processJson
 * saves the reply. The fields must be filled by handleMessage before getDataFromNet reads them.
 */
package com.android.syxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.LoginBean;
import com.android.syxy.bean.ThirdLoginBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.utils.MD5Encoder;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.JpushUtils;
import com.android.syxy.widget.SignInStatus;
import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.xiao.ablepsia.Anagraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Message codes for handleMessage: MSG_AUTH_COMPLETE and MSG_USERID_FOUND both copy the
     * platform data and lead to MSG_LOGIN, which starts the server request.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private ImageView iv_login_back;
    private ImageView iv_third_qq;
    private ImageView iv_third_weixin;
    private EditText et_login_username;
    private EditText et_login_password;
    private Button btn_login;
    private Button btn_register;

    /**
     * Platform chosen by the last QQ or WeChat tap; handleMessage reads its user database, so
     * login must set it before any auth message is handled.
     */
    private Platform platform;
    /**
     * Third-party profile values copied from platform by handleMessage and sent by getDataFromNet;
     * platCode is "qq" or "wx", and unionid is filled only for WeChat.
     */
    private String userName;
    private String userId;
    private String userIcon;
    private String platName;
    private String platCode;
    private String unionid;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        iv_login_back = (ImageView) findViewById(R.id.iv_login_back);
        // 第三方登录
        iv_third_qq = (ImageView) findViewById(R.id.iv_third_qq);
        iv_third_weixin = (ImageView) findViewById(R.id.iv_third_weixin);
        // 手机登录
        et_login_username = (EditText) findViewById(R.id.et_login_username);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    protected void setListener() {
        super.setListener();
        iv_login_back.setOnClickListener(this);
        iv_third_qq.setOnClickListener(this);
        iv_third_weixin.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_back:
                finish();
                break;
            case R.id.btn_login:
                loginApp();
                break;
            case R.id.btn_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
                break;
            case R.id.iv_third_qq:// QQ登录
                login(QQ.NAME);
                break;
            case R.id.iv_third_weixin:// 微信登录
                login(Wechat.NAME);
                break;
        }
    }

    /**
     * Keeps the looked-up platform in the field so the later message handling can read the same
     * instance's user data.
     */
    private void login(String plat) {
        platform = ShareSDK.getPlatform(plat);
        authorize(platform);
    }

    private void authorize(Platform plat) {
        if (plat == null) return;
        // Removes any still-valid stored authorization first, so each tap forces a fresh
        // authorization instead of reusing the previous account.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        // Only callbacks for the user-info action are forwarded; UIHandler delivers them with this
        // activity as the callback, so the follow-up work runs in handleMessage.
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action,
                                Throwable t) {
                if (action == Platform.ACTION_USER_INFOR) {
                    UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, LoginActivity.this);
                    Log.e("TAG", "LoginInActivity onError()" + "授权失败" + t.toString());
                }
                t.printStackTrace();
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                if (action == Platform.ACTION_USER_INFOR) {
                    UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, LoginActivity.this);
                    // These locals shadow the fields and are only logged; the field values used
                    // for the request are read again in handleMessage. platCode here is the field,
                    // set to "qq" or "wx" and left as it was for any other platform name.
                    String userName = platform.getDb().getUserName();
                    String userId = platform.getDb().getUserId();
                    String platName = platform.getName();
                    if ("QQ".equals(platName)) {
                        platCode = "qq";
                    } else if ("Wechat".equals(platName)) {
                        platCode = "wx";
                    }
                    Log.e("TAG", "LoginInActivity onComplete()" + userName + "   " + userId + "   " + platName);
                    //登陆操作
                    Log.e("TAG", "LoginInActivity onComplete()" + "授权成功");
                    Log.e("TAG", "LoginInActivity onComplete()" + res.toString());
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (action == Platform.ACTION_USER_INFOR) {
                    UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, LoginActivity.this);
                }
            }
        });
        plat.SSOSetting(false);
        // Starts the user-info request on the platform; its outcome arrives in the listener set
        // above.
        plat.showUser(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN: {
                Log.e("TAG", "LoginInActivity handleMessage()" + "QQ登录中...");
                Log.e("TAG", "LoginInActivity handleMessage()" + "第三方接口调用");
                getDataFromNet();
            }
            break;
            case MSG_AUTH_ERROR: {
                Log.e("TAG", "LoginInActivity handleMessage()" + "授权操作遇到错误，请阅读Logcat输出");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Log.e("TAG", "LoginInActivity handleMessage()" + "授权成功，正在跳转登录操作…");
                // The complete and user-found cases do the same copying: name, id, icon and
                // platform name go into the fields that getDataFromNet sends.
                userName = platform.getDb().getUserName();
                userId = platform.getDb().getUserId();
                userIcon = platform.getDb().getUserIcon();
                platName = platform.getName();
                if ("QQ".equals(platName)) {
                    platCode = "qq";
                } else if ("Wechat".equals(platName)) {
                    platCode = "wx";
                    // Only WeChat supplies the unionid that getDataFromNet adds for "wx"; after a
                    // QQ login it keeps whatever value it had before.
                    unionid = platform.getDb().get("unionid");
                    Log.e("TAG", "unionid--->" + unionid);
                }
                // The request is not started directly; loginDispose posts MSG_LOGIN and the
                // MSG_LOGIN case calls getDataFromNet.
                loginDispose(platName, userId, null);
            }
            break;
            case MSG_USERID_FOUND: {
                Log.e("TAG", "LoginInActivity handleMessage()" + "用户信息已存在，正在跳转登录操作......");
                userName = platform.getDb().getUserName();
                userId = platform.getDb().getUserId();
                userIcon = platform.getDb().getUserIcon();
                platName = platform.getName();
                if ("QQ".equals(platName)) {
                    platCode = "qq";
                } else if ("Wechat".equals(platName)) {
                    platCode = "wx";
                    unionid = platform.getDb().get("unionid");
                }
                loginDispose(platName, userId, null);
            }
            break;
        }
        return false;
    }

    /**
     * 联网请求登录接口，获取登录信息
     */
    private void getDataFromNet() {
        // Builds the third-party login form from the fields. Example: a WeChat login sends action,
        // userName, openId, iconURL, type "wx" and unionid; a QQ login sends the same keys without
        // unionid and with type "qq".
        Map<String, String> map = new HashMap<>();
        map.put("action", "user_authlogin");
        map.put("userName", userName);
        map.put("openId", userId);
        map.put("iconURL", userIcon);
        map.put("type", platCode);
        if ("wx".equals(platCode)) {
            map.put("unionid", unionid);
        }
        //1.先创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())//将请求结果转为基础数据类型
                .build();
        //2.创建了接口
        APIService apiService = retrofit.create(APIService.class);
        //3.调用接口方法，返回网络请求的Call方法
        Call<String> call = apiService.call(map);
        //4.发送入队请求（异步任务）
        call.enqueue(new retrofit2.Callback<String>() {
            // On Android, Retrofit delivers these callbacks on the main thread, so processJson can
            // write the cache and call finish directly.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //获取到了结果
                String result = response.body();
                Log.e("TAG", "登陆成功--->" + result);
                // body() is null for a non-2xx reply; Gson returns null for a null string, and
                // processJson stops on that.
                processJson(response.body());
            }

            // Failures are only logged; the user stays on this screen without any message.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //获取失败
                Log.e("TAG", "登陆失败--->" + t.toString());
            }
        });
    }

    /**
     * 第三方登录后数据处理
     *
     * @param body
     */
    private void processJson(String body) {
        //解析请求结果，返回成功，跳转页面
        ThirdLoginBean thirdLoginBean = new Gson().fromJson(body, ThirdLoginBean.class);
        // Gson yields null for a null or empty body, so nothing is saved then.
        if (thirdLoginBean == null) {
            return;
        }
        // Only status 200 is acted on; any other status leaves the screen unchanged and shows
        // nothing.
        int status = thirdLoginBean.getStatus();
        //登录成功
        if (status == 200) {
            //第三方登录成功
            CacheUtils.putString(SyxyApplication.getInstance(), "third_login", "1");

            // third_login has already been set to "1" above, marking a third-party session
            // (processData writes "2"), even when this list turns out null.
            ThirdLoginBean.ListBean listBean = thirdLoginBean.getList();
            if (listBean != null) {
                //用户头像
                String headimgurl = listBean.getHeadimgurl();
                //密码
                String pwd = listBean.getPassword();
                //用户id
                String userid = listBean.getUserid();
                //用户名
                String username = listBean.getUsername();
                //极光推送标签
                List<String> tags = listBean.getTags();
                //保存用户信息
                if (tags != null) {
                    // Tags are registered only when the server sends a list.
                    JpushUtils.myTag(tags);
                }
                CacheUtils.putString(SyxyApplication.getInstance(), "username", username);
                // This path caches the password string returned by the server, whereas processData
                // caches a hash of the typed password.
                CacheUtils.putString(SyxyApplication.getInstance(), "password", pwd);
                CacheUtils.putUserId(SyxyApplication.getInstance(), "headurl", headimgurl);
                // The user id is kept both in GlobalConstant.USER_ID for immediate use and through
                // CacheUtils.
                GlobalConstant.USER_ID = userid;
                CacheUtils.putString(SyxyApplication.getInstance(), "userid", userid);
                //登录状态
                SignInStatus.changeStatus(true);
                //透传一次登录状态
                Anagraph.detainedCompleting("先去登录");
                // The screen closes only after every value is saved and the signed-in status is
                // switched.
                finish();
            }
        }
    }

    /**
     * 木有的话就联网拉
     *
     * @param plat
     * @param userId
     */
    private void loginDispose(String plat, String userId, HashMap<String, Object> userInfo) {//用户登录请求（第三方用户数据获取）
        // Only the platform name travels in obj; the MSG_LOGIN case works from the fields, not
        // from obj.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 登录
     */
    private void loginApp() {
        // Both values are trimmed, so surrounding spaces never reach the server and an entry of
        // only spaces counts as empty.
        final String username = et_login_username.getText().toString().trim();
        final String password = et_login_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            // pwd is the MD5 of the password and token is MD5(MD5(password) + username + the fixed
            // suffix string), e.g. user "alice" with password "123456" hashes MD5("123456")
            // followed by "alice" and the suffix. If encoding throws, the request still goes out
            // with the entries put before the failure.
            Map<String, String> map = null;
            try {
                map = new HashMap<>();
                map.put("user", username);
                map.put("action", "user_login");
                map.put("pwd", MD5Encoder.encode(password));
                map.put("token", MD5Encoder.encode(MD5Encoder.encode(password) + username + "YOUR_API_SALT"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //1.先创建Retrofit对象
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://api.example/")
                    .addConverterFactory(ScalarsConverterFactory.create())//将请求结果转为基础数据类型
                    .build();
            //2.创建了接口
            APIService apiService = retrofit.create(APIService.class);
            //3.调用接口方法，返回网络请求的Call方法
            Call<String> call = apiService.call(map);
            //4.发送入队请求（异步任务）
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    //获取到了结果
                    String result = response.body();
                    Log.e("TAG", "登陆成功--->" + result);
                    // The typed password is passed on because processData caches its hash; the
                    // reply holds only the server's copy.
                    processData(response.body(), password);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    //获取失败
                    Log.e("TAG", "登陆失败--->" + t.toString());
                }
            });
        }
    }

    /**
     * Handles the password-login reply: status 200 with a list caches the profile and signs in,
     * 500 shows errmsg as a toast, and any other status is ignored.
     */
    private void processData(String body, String password) {
        LoginBean loginBean = new Gson().fromJson(body, LoginBean.class);
        if (loginBean == null) {
            return;
        }
        int status = loginBean.getStatus();
        String errmsg = loginBean.getErrmsg();
        if (status == 200) {
            //登陆成功
            LoginBean.ListBean listBean = loginBean.getList();
            if (listBean != null) {
                // "2" marks a password login, versus "1" written by processJson for a third-party
                // login.
                CacheUtils.putString(SyxyApplication.getInstance(), "third_login", "2");
                String headimgurl = listBean.getHeadimgurl();
                listBean.getIsYun();
                String nickname = listBean.getNickname();
                String pwd = listBean.getPassword();
                List<String> tags = listBean.getTags();
                String type = listBean.getType();
                String userid = listBean.getUserid();
                String username = listBean.getUsername();
                String xh = listBean.getXh();
                //保存用户信息
                if (tags != null) {
                    JpushUtils.myTag(tags);
                }

                // The same user id goes to the in-memory constant and to the cache.
                GlobalConstant.USER_ID = userid;
                CacheUtils.putString(SyxyApplication.getInstance(), "userid", userid);
                CacheUtils.putString(SyxyApplication.getInstance(), "xh", xh);
                CacheUtils.putString(SyxyApplication.getInstance(), "type", type);
                CacheUtils.putUserId(SyxyApplication.getInstance(), "nickname", nickname);
                CacheUtils.putUserId(SyxyApplication.getInstance(), "headurl", headimgurl);
                try {
                    // Caches MD5 of the typed password, the same hash loginApp sent as pwd; a
                    // hashing error only skips this write.
                    CacheUtils.putString(SyxyApplication.getInstance(), "password", MD5Encoder.encode(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CacheUtils.putString(SyxyApplication.getInstance(), "username", username);
                try {
                    CacheUtils.putString(SyxyApplication.getInstance(), "password", MD5Encoder.encode(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //改变登录状态
                SignInStatus.changeStatus(true);
                //透传一次登录状态
                Anagraph.detainedCompleting("先去登录");
                finish();
            }
        } else if (status == 500) {
            setToast(errmsg);
        }
    }
}
