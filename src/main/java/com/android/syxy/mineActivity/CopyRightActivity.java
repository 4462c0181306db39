package com.android.syxy.mineActivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.utils.ConstantUtils;
import com.android.syxy.volley.VolleyManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CopyRightActivity
 * @Description: 版权声明的界面
 */
public class CopyRightActivity extends Activity {

    private LinearLayout ll_copyright_back;

    private TextView tv_copy_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_right);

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

        ll_copyright_back = (LinearLayout) findViewById(R.id.ll_copyright_back);
        tv_copy_right = (TextView) findViewById(R.id.tv_copy_right);

        ll_copyright_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reads the response stored by the listener in getDataFromNet under the same key, so a
        // later visit shows text before the network answers.
        String copyright = CacheUtils.getUserId(getApplicationContext(), "copyright");
        if(!TextUtils.isEmpty(copyright)) processJson(copyright);

        // Called after the cache render so that the fresh response overwrites the cached text.
        getDataFromNet();
    }

    /**
     * 从网络获取数据
     */
    private void getDataFromNet() {
        StringRequest request = new StringRequest(Request.Method.POST, ConstantUtils.POST_COPY_RIGHT, new Response.Listener<String>() {

            @Override
            public void onResponse(String string) {
                Log.e("TAG", "CopyRightActivity onResponse()版权声明" + string);
                // Stores the raw body before parsing it. A body that fails to parse is still
                // cached, and it fails the same way on the next visit.
                CacheUtils.putUserId(getApplicationContext(), "copyright", string);
                processJson(string);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", "CopyRightActivity onErrorResponse()" + volleyError);
            }
        });

        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * 解析并处理网络数据
     */
    private void processJson(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // A body that is not JSON, or has no "list" key, throws JSONException. It is caught
            // below, and the text view keeps whatever it already showed.
            String list = jsonObject.getString("list");
            tv_copy_right.setText(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
