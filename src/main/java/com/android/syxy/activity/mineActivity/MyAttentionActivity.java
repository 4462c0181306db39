/*
 * Shows the current user's followed users, fetched from the API with the action my_attention and
 * the user id in GlobalConstant.USER_ID. initData loads the first batch, and processJson builds
 * the adapter over the shared list field. When scrolling stops at the bottom, loadMore requests
 * the next page, and processData appends its rows to that same list and refreshes the adapter. The
 * flag field allows one load-more request at a time, and page holds the next page number to
 * request. Tapping a row opens UserInfoActivity for that entry's id.
 */
package com.android.syxy.activity.mineActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.syxy.R;
import com.android.syxy.adapter.AttentionAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.MyAttentionBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.NoDoubleClickListener;
import com.android.syxy.widget.NoDoubleItemClickListener;
import com.google.gson.Gson;
import com.xiao.ablepsia.Ablepsia;
import com.xiao.ablepsia.Symptom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 我的关注页面
 *
 */

@Symptom("需要登录才能打开")
public class MyAttentionActivity extends BaseActivity {

    private ListView lv_attention;
    private List<MyAttentionBean.ListBean> list;
    private AttentionAdapter adapter;
    private ImageView iv_attention_back;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_attention);
        iv_attention_back = (ImageView) findViewById(R.id.iv_attention_back);
        lv_attention = (ListView) findViewById(R.id.lv_attention);
        iv_attention_back.setOnClickListener(back);
        lv_attention.setOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables paging each time the screen returns to the foreground, including after a
        // status 500 reply from processData has switched it off.
        flag = true;
    }

    @Override
    protected void initData() {
        super.initData();
        getDataFromNet();
    }

    /**
     * The first request sends no page parameter; processJson then sets page to 2 so the next
     * request continues after it.
     */
    private void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "my_attention");
        map.put("userId", GlobalConstant.USER_ID);
        // A new Retrofit client is built for each request; the scalars converter hands the body
        // over as a raw String so it can be parsed with Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit runs these callbacks on the Android main thread, so processJson can
                // touch the ListView directly. The body is null for a non-2xx reply, and Gson
                // turns a null string into a null bean.
                Log.e("TAG", "我的关注数据成功--->" + response.body());
                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "我的关注数据失败--->" + t.toString());
            }
        });
    }

    private void processJson(String json) {
        MyAttentionBean bean = new Gson().fromJson(json, MyAttentionBean.class);
        if (bean == null) {
            return;
        }
        int status = bean.getStatus();
        // Only status 200 with a non-null list builds the adapter; the adapter keeps this same
        // list object, which processData later appends to in place.
        if (status == 200) {
            page = 2;
            list = bean.getList();
            if (list != null) {
                adapter = new AttentionAdapter(this, list);
                lv_attention.setAdapter(adapter);
                lv_attention.setOnItemClickListener(attention);
            }
        }
    }

    NoDoubleItemClickListener attention = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes list directly, which matches the rows shown because the adapter
            // holds the same list object.
            MyAttentionBean.ListBean listBean = list.get(position);
            String attentionid = listBean.getId();
            Log.e("TAG", "attentionid--->" + attentionid);
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.kv("uid",attentionid).open(MyAttentionActivity.this, UserInfoActivity.class);
        }
    };

    /**
     * flag is true when a load-more request may start; it is cleared before each request and set
     * again on failure or success.
     */
    private boolean flag = true;
    /**
     * page is the next page number to ask for: 2 after the first load, then raised by one after
     * each successful load-more.
     */
    private int page = 2;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Triggers only when scrolling stops with the last row visible: with 10 rows,
                // getCount() is 10, and loading starts when getLastVisiblePosition() returns 9.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (flag) {
                        flag = false;
                        loadMore();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private void loadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "my_attention");
        map.put("userId", GlobalConstant.USER_ID);
        map.put("page", page + "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "加载更多成功--->" + response.body());
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "加载更多失败--->" + t.toString());
                // Re-enabling paging on failure lets the user retry by scrolling to the bottom
                // again, and page is unchanged, so the same page is requested.
                flag = true;
            }
        });
    }

    private void processData(String json) {
        MyAttentionBean bean = new Gson().fromJson(json, MyAttentionBean.class);
        if (bean == null) {
            flag = true;
            return;
        }
        int status = bean.getStatus();
        String errmsg = bean.getErrmsg();
        // Starting at page 2, a successful reply appends its rows and page becomes 3 for the next
        // request.
        if (status == 200) {
            List<MyAttentionBean.ListBean> ll = bean.getList();
            for (int i = 0; i < ll.size(); i++) {
                list.add(ll.get(i));
            }
            adapter.notifyDataSetChanged();
            page++;
            flag = true;
        }else if(status == 500){
            // Status 500 keeps paging off and shows the server's errmsg; paging resumes only after
            // onResume sets flag again.
            flag = false;
            setToast(errmsg);
        }
    }



    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

}
