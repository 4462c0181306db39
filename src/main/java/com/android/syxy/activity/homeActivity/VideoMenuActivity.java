/*
 * Shows one course's title and its list of videos, and opens PlayVideoActivity for the tapped
 * entry. The request uses the xid that initView reads from the Intent, so initView has to run
 * before initData. initData sends a study_info request keyed by xid, adding userId only when
 * someone is signed in. processData fills the title, caches the course content, and sets the list
 * adapter and item listener, so taps do nothing until a 200 reply arrives.
 */
package com.android.syxy.activity.homeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.SyxyApplication;
import com.android.syxy.adapter.VideoMenuAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.VideoMenuBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.NoDoubleClickListener;
import com.android.syxy.widget.NoDoubleItemClickListener;
import com.google.gson.Gson;
import com.xiao.ablepsia.Ablepsia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class VideoMenuActivity extends BaseActivity {
    private TextView tv_video_menu_content;
    private TextView tv_videomenu_title;
    private ImageView iv_videomenu_back;
    private ListView lv_videomenu;
    private String xid;
    private VideoMenuAdapter adapter;
    /**
     * Filled from the 200 reply; the item listener indexes it by position.
     */
    private List<VideoMenuBean.ListBeanX.ListBean> list;
    private String title;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_menu);
        invalidataView();
    }

    private void invalidataView() {
        tv_video_menu_content = (TextView) findViewById(R.id.tv_video_menu_content);
        tv_videomenu_title = (TextView) findViewById(R.id.tv_videomenu_title);
        iv_videomenu_back = (ImageView) findViewById(R.id.iv_videomenu_back);
        lv_videomenu = (ListView) findViewById(R.id.lv_videomenu);
        iv_videomenu_back.setOnClickListener(back);
        Intent intent = getIntent();
        xid = intent.getStringExtra("xid");
        title = intent.getStringExtra("title");
    }

    @Override
    protected void initData() {
        super.initData();
        getDataFromNet();
    }

    private void getDataFromNet() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "study_info");
        map.put("id", xid);
        Log.e("TAG", "xid--->" + xid);
        // userId is optional here, while the collect requests in PlayVideoActivity always send it.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            map.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder().
                addConverterFactory(ScalarsConverterFactory.create()).
                baseUrl("http://api.course-host.example/").build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "视频列表成功--->" + response.body());
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "视频列表失败--->" + t.toString());
            }
        });
    }

    private void processData(String body) {
        Gson gson = new Gson();
        VideoMenuBean videoMenuBean = gson.fromJson(body, VideoMenuBean.class);
        // A non-2xx reply has a null body, which parses to null and is ignored.
        if (videoMenuBean == null) {
            return;
        }
        int status = videoMenuBean.getStatus();
        if (status == 200) {
            VideoMenuBean.ListBeanX beanX = videoMenuBean.getList();
            // getList and getInfo are used without null checks, so a 200 reply must carry both.
            VideoMenuBean.ListBeanX.InfoBean infoBean = beanX.getInfo();

            String title = infoBean.getTitle();
            String content = infoBean.getContent();
            String xid = infoBean.getXid();
            tv_videomenu_title.setText(title);
            tv_video_menu_content.setText(title);
            // The content is stored under the key video_content through CacheUtils rather than
            // shown here.
            CacheUtils.putString(SyxyApplication.getInstance(),"video_content",content);
            list = beanX.getList();
            adapter = new VideoMenuAdapter(this, list);
            lv_videomenu.setAdapter(adapter);
            // The listener is set only after list is assigned, so every position indexes loaded
            // data.
            lv_videomenu.setOnItemClickListener(videomenu);

        }

    }

    NoDoubleItemClickListener videomenu = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item's url becomes vuid for the player and the item's xid becomes xid. This
            // course's xid is passed on as vid.
            VideoMenuBean.ListBeanX.ListBean listBean = list.get(position);
            String url = listBean.getUrl();
            String xid = listBean.getXid();
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.kv("xid",xid)
                    .kv("vuid",url)
                    .kv("vid",VideoMenuActivity.this.xid)
                    .open(VideoMenuActivity.this, PlayVideoActivity.class);
        }
    };

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

}
