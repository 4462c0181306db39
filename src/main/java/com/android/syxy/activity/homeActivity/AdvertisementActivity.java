/*
 * Shows one advertisement chosen by the "xid" intent extra. A WebView loads the ad page from a URL
 * built with that id, while a separate asynchronous ad_info request fills in only the title text.
 * The two loads run independently, so the page may appear before or after the title. onDestroy
 * tears down the WebView and drops the listener and the id.
 */
package com.android.syxy.activity.homeActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.AdvertisementBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.NoDoubleClickListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AdvertisementActivity extends BaseActivity {


    private ImageView iv_ad_back;
    private WebView mwebview;
    private TextView tv_ad_title;
    private String xid;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_advertisement);
        iv_ad_back = (ImageView) findViewById(R.id.iv_ad_back);
        mwebview = (WebView) findViewById(R.id.mwebview);
        tv_ad_title = (TextView) findViewById(R.id.tv_ad_title);
    }

    @Override
    protected void initData() {
        super.initData();
        // xid must be read before both the request and the URL below, since both embed it; if the
        // extra is absent, string concatenation makes the URL end in the text null.
        xid = getIntent().getStringExtra("xid");
        getDataFromNet();
        mwebview.loadUrl("http://api.demo-app.example/H5/SyServer/?action=ad_info&id=" + xid);
        // The back listener is attached here rather than in a setListener override.
        iv_ad_back.setOnClickListener(back);
    }

    private void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "ad_info");
        map.put("id", xid);
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            map.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.demo-app.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        // Retrofit calls back on the main thread on Android, so processData may set the TextView
        // directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "请求数据成功--->" + response.body());
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "请求数据失败--->" + t.toString());
            }
        });
    }

    private void processData(String body) {
        Gson gson = new Gson();
        AdvertisementBean advertisementBean = gson.fromJson(body, AdvertisementBean.class);
        // Gson yields null for a null or empty body, which this check absorbs.
        if (advertisementBean == null) {
            return;
        }
        int status = advertisementBean.getStatus();
        // Only a 200 status reads the reply's list object for its title; any other status leaves
        // the title text unchanged.
        if (status == 200) {
            String title = advertisementBean.getList().getTitle();
            tv_ad_title.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy releases the WebView's internal state once the screen is finished; the listener
        // and id fields are then cleared.
        mwebview.destroy();
        back = null;
        xid = null;
    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };
}
