/*
 * Lets a logged-in user change the password. The finish button reads and trims three fields, then
 * runs a chain of checks that includes a comparison with the cached MD5 of the current password.
 * Only when every check passes is a "user_edit_pwd" request sent, carrying MD5 hashes of both
 * passwords, the user id and a token. On a status 200 reply the user id is cleared in memory and
 * in the cache, the new password's MD5 is cached, and the login screen opens. On status 500 only
 * the server message is shown.
 */
package com.android.syxy.activity.mineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.SyxyApplication;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.ChangePasswordBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.utils.MD5Encoder;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.NoDoubleClickListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ChangePasswordActivity extends BaseActivity {

    private ImageView iv_change_password_back;
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_sure_password;
    private Button btn_change_password_finish;

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_change_password);
        initializeView();
    }

    private void initializeView() {
        iv_change_password_back = (ImageView) findViewById(R.id.iv_change_password_back);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_sure_password = (EditText) findViewById(R.id.et_sure_password);
        btn_change_password_finish = (Button) findViewById(R.id.btn_change_password_finish);

    }

    @Override
    protected void setListener() {
        super.setListener();
        iv_change_password_back.setOnClickListener(back);
        btn_change_password_finish.setOnClickListener(change);
    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };
    NoDoubleClickListener change = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            changePassword();
        }
    };

    private void changePassword() {
        // Trimming means leading and trailing spaces are never part of a password that is checked
        // or sent.
        String old_password = et_old_password.getText().toString().trim();
        String new_password = et_new_password.getText().toString().trim();
        String sure_password = et_sure_password.getText().toString().trim();
        isMeetCondition(old_password, new_password, sure_password);
    }

    private void isMeetCondition(String old_password, String new_password, String sure_password) {
        // the login keeps the password's MD5 only
        String pwd = CacheUtils.getString(SyxyApplication.getInstance(), "password");
        String old_md5 = null;
        // The MD5 of the typed old password is compared with the cached value below; if encoding
        // throws, old_md5 stays null and the old-password check shows its mismatch toast.
        try {
            old_md5 = MD5Encoder.encode(old_password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The checks run in order and stop at the first failure, showing one toast. The order is:
        // empty old password, old password not matching the cache, empty new password, new
        // password shorter than 6, new equal to old, empty confirmation, and confirmation
        // different from new. For example, "abc12" (5 chars) is rejected and "abc123" passes the
        // length check.
        if (TextUtils.isEmpty(old_password)) {
            setToast("请输入密码");
        } else if (!pwd.equals(old_md5)) {
            setToast("原密码输入有误");
        } else if (TextUtils.isEmpty(new_password)) {
            setToast("请输入新密码");
        } else if (new_password.length() < 6) {
            setToast("密码长度为6~20个字符");
        } else if (new_password.equals(old_password)) {
            setToast("您未修改密码");
        } else if (TextUtils.isEmpty(sure_password)) {
            setToast("请确认密码");
        } else if (!new_password.equals(sure_password)) {
            setToast("新密码和确认密码输入不一致");
        } else {

            Map<String, String> map = null;
            try {
                map = new HashMap<>();
                map.put("action", "user_edit_pwd");
                map.put("old", MD5Encoder.encode(old_password));
                map.put("new", MD5Encoder.encode(new_password));
                map.put("userId", GlobalConstant.USER_ID);
                // The token is the MD5 of the action name, the user id, the MD5 of the new
                // password and a fixed suffix, joined in that order, so it changes with either the
                // user id or the new password.
                map.put("token", MD5Encoder.encode("user_edit_pwd" + GlobalConstant.USER_ID + MD5Encoder.encode(new_password) + "YOUR_API_SECRET"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            changeFinish(map, new_password);

        }
    }

    private void changeFinish(Map<String, String> map, String new_password) {
        // A new Retrofit client with the scalars converter is built for each request, so the reply
        // arrives as the raw JSON string that processData parses.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.videoapp.example/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        // The callback runs asynchronously; on failure only a log line is written and the screen
        // stays open with the fields as typed.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "onResponse--->" + response.body());

                processData(response.body(), new_password);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "onFailure--->" + t.toString());
            }
        });


    }

    private void processData(String body, String new_password) {
        // Gson returns null for a null or empty body, which ends processing here without any
        // toast.
        ChangePasswordBean changePasswordBean = new Gson().fromJson(body, ChangePasswordBean.class);
        if (changePasswordBean == null) {
            return;
        }
        int status = changePasswordBean.getStatus();
        String errmsg = changePasswordBean.getErrmsg();
        // Status 200 logs the user out: USER_ID is set to null and that null is written under
        // "userid" before LoginActivity opens and this activity finishes.
        if (status == 200) {

            setToast(errmsg);
            GlobalConstant.USER_ID = null;
            CacheUtils.putString(SyxyApplication.getInstance(), "userid", GlobalConstant.USER_ID);
            try {
                // The cached password becomes the new MD5, so the next old-password check on this
                // screen compares against the new password.
                CacheUtils.putString(SyxyApplication.getInstance(), "password", MD5Encoder.encode(new_password));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, LoginActivity.class));
            finish();

        } else if (status == 500) {
            setToast(errmsg);
        }


    }
}
