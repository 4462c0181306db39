/*
 * Registers a new account by phone number, SMS code and password. Tapping the send-code button
 * validates the phone and calls getMessage; processMessage keeps the returned code in msg and
 * starts a 60-second countdown on the button. Tapping register reads the form and meetCondition
 * checks it against msg and the phone the code was sent to. getRegisterInfo then submits it, and
 * processRegisterInfo caches the returned profile, marks the user signed in and closes the screen.
 * The fields phone and msg link the two steps, so a code must be received before registration can
 * pass.
 */
package com.android.syxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.syxy.activity.mineActivity.CopyRightActivity;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.RegistBean;
import com.android.syxy.bean.SmsBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.utils.MD5Encoder;
import com.android.syxy.utils.NormalUtils;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.SignInStatus;
import com.google.gson.Gson;
import com.xiao.ablepsia.Anagraph;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_register_back;
    private EditText et_register_phone;
    private EditText et_register_password;
    private EditText et_reply_password;
    private EditText et_register_sms;
    private Button btn_send_sms;
    private Button btn_now_register;
    private TextView tv_agree;
    /**
     * Countdown for the send-code button; a new one is created for each successful code response.
     */
    private MyCount count;
    /**
     * Verification code returned by the server, null until a status-200 code response arrives;
     * meetCondition compares the typed code with it.
     */
    private String msg;
    /**
     * Phone number the code was requested for; registration sends this value, not the retyped one.
     */
    private String phone;
    private String password;
    private String replypwd;
    private String sms;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);

        iv_register_back = (ImageView) findViewById(R.id.iv_register_back);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        et_reply_password = (EditText) findViewById(R.id.et_reply_password);
        et_register_sms = (EditText) findViewById(R.id.et_register_sms);
        btn_send_sms = (Button) findViewById(R.id.btn_send_sms);
        btn_now_register = (Button) findViewById(R.id.btn_now_register);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
    }

    @Override
    protected void setListener() {
        super.setListener();
        iv_register_back.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        btn_send_sms.setOnClickListener(this);
        btn_now_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_back:
                finish();
                break;
            case R.id.btn_send_sms:
                sendMessage();
                break;
            case R.id.btn_now_register:
                registerUsername();
                break;
            case R.id.tv_agree:
                startActivity(new Intent(RegisterActivity.this, CopyRightActivity.class));
                break;
        }
    }

    /**
     * 获取短信
     */
    private void sendMessage() {
        // Stored in the field so registration later checks against the number that received the
        // code.
        phone = et_register_phone.getText().toString().trim();
        phoneIsLegal();
    }

    /**
     * 注册
     */
    private void registerUsername() {
        // The phone stays local so meetCondition can compare it with the phone field; the other
        // inputs go into fields.
        String rephone = et_register_phone.getText().toString().trim();
        password = et_register_password.getText().toString().trim();
        replypwd = et_reply_password.getText().toString().trim();
        sms = et_register_sms.getText().toString().trim();
        meetCondition(rephone);
    }

    private void getRegisterInfo() {
        Map<String, String> map = null;
        try {
            map = new HashMap<>();
            map.put("action", "user_regist");
            map.put("phone", phone);
            // token is MD5(MD5(password) + phone + the fixed suffix string); on a hashing error
            // the map keeps only the entries put before it.
            map.put("pwd", MD5Encoder.encode(password));
            map.put("token", MD5Encoder.encode(MD5Encoder.encode(password) + phone + "YOUR_API_SALT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
//1
//先创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())//将请求结果转为基础数据类型
                .build();
        //2
//创建了接口
        APIService apiService = retrofit.create(APIService.class);
        //3
//调用接口方法，返回网络请求的Call方法
        Call<String> call = apiService.call(map);
        //4
//发送入队请求（异步任务）
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //获取到了结果
                String result = response.body();
                Log.e("TAG", "注册成功--->" + result);
                // body() is null for a non-2xx reply; Gson turns that into null, which
                // processRegisterInfo ignores.
                processRegisterInfo(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //获取失败
                Log.e("TAG", "注册失败--->" + t.toString());
            }
        });
    }

    /**
     * 处理注册信息
     *
     * @param body
     */
    private void processRegisterInfo(String body) {
        RegistBean registBean = new Gson().fromJson(body, RegistBean.class);
        if (registBean == null) {
            return;
        }
        int status = registBean.getStatus();
        String errmsg = registBean.getErrmsg();
        // Only 200 with a list caches and signs in; 500 shows the server's errmsg; other statuses
        // do nothing.
        if (status == 200) {
            RegistBean.ListBean listBean = registBean.getList();
            if (listBean != null) {
                String userid = listBean.getUserid();
                String nickname = listBean.getNickname();
                listBean.getIsYun();
                int type = listBean.getType();
                String xh = listBean.getXh();

                //保存用户信息
                GlobalConstant.USER_ID = userid;
                CacheUtils.putString(SyxyApplication.getInstance(), "userid", userid);
                CacheUtils.putString(SyxyApplication.getInstance(), "xh", xh);
                // type is an int here and is cached as its decimal text, e.g. 2 becomes "2".
                CacheUtils.putString(SyxyApplication.getInstance(), "type", type + "");
                CacheUtils.putUserId(SyxyApplication.getInstance(), "nickname", nickname);
                try {
                    // The hash of the password typed at registration is what gets cached.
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

    /**
     * 符合注册的条件
     */
    private void meetCondition(String rephone) {
        // Checks run in order and only the first failure is shown, so the code request is never
        // sent while any field is invalid.
        if (TextUtils.isEmpty(rephone)) {
            setToast("请输入手机号码");
        } else if (!NormalUtils.isPhoneNum(rephone)) {
            setToast("手机号码输入错误");
        } else if (TextUtils.isEmpty(password)) {
            setToast("请输入密码");
            Log.e("TAG", "密码-->" + password);
        } else if (password.length() < 6 || password.length() > 20) {
            setToast("密码长度为6~20位");
        } else if (TextUtils.isEmpty(replypwd)) {
            setToast("请再次输入密码");
        } else if (!password.equals(replypwd)) {
            setToast("两次密码输入不一致");
        } else if (TextUtils.isEmpty(sms)) {
            setToast("请输入验证码");
        } else if (msg != null && !msg.equals(sms)) {
            setToast("验证码输入有误");
        } else if (TextUtils.isEmpty(msg)) {
            setToast("验证码过期");
        } else if (!rephone.equals(phone)) {
            setToast("手机号码有误");
        } else {
            //符合条件去注册
            getRegisterInfo();
        }
    }

    /**
     * 校验手机号码，合法则获取验证码
     */
    private void phoneIsLegal() {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            setToast("请输入手机号码");
        } else if (!NormalUtils.isPhoneNum(phone)) {
            setToast("手机号码输入错误");
            Log.e("TAG", "手机号码-->" + phone);
        } else {
            getMessage();
        }
    }

    /**
     * 获取短信验证码
     */
    private void getMessage() {
        Map<String, String> map = null;
        try {
            map = new HashMap<>();
            map.put("action", "user_verify");
            map.put("phone", phone);
            // The code request's token is MD5(phone + the fixed suffix string); no password is
            // involved.
            map.put("token", MD5Encoder.encode(phone + "YOUR_API_SALT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
//1
//先创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())//将请求结果转为基础数据类型
                .build();
        //2
//创建了接口
        APIService apiService = retrofit.create(APIService.class);
        //3
//调用接口方法，返回网络请求的Call方法
        Call<String> call = apiService.call(map);
        //4
//发送入队请求（异步任务）
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //获取到了结果
                String result = response.body();
                Log.e("TAG", "获取短信成功--->" + result);
                processMessage(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //获取失败
                Log.e("TAG", "获取短信失败--->" + t.toString());
            }
        });
    }

    /**
     * 处理短信信息
     *
     * @param body
     */
    private void processMessage(String body) {
        SmsBean smsBean = new Gson().fromJson(body, SmsBean.class);
        if (smsBean == null) {
            return;
        }
        int status = smsBean.getStatus();
        String errmsg = smsBean.getErrmsg();
        if (status == 200) {
            // Only a non-empty code starts the countdown; an empty one leaves the button
            // clickable.
            msg = smsBean.getList();
            if (!TextUtils.isEmpty(msg)) {
                // 60000 ms with 1000 ms ticks gives about one tick per second for a minute.
                count = new MyCount(60000, 1000);
                count.start();
            }
        } else if (status == 500) {
            setToast(errmsg);
        }
    }

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_send_sms.setText("获取验证码");
            btn_send_sms.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows as 59; the button stays
            // unclickable until onFinish restores its text and clickability.
            btn_send_sms.setText("倒计时(" + millisUntilFinished / 1000 + ")秒");
            btn_send_sms.setClickable(false);
        }
    }
}
