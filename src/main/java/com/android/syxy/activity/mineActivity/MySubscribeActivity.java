/*
 * Shows the signed-in user's subscriptions in a list and loads more of them when the user scrolls
 * to the bottom. initData fetches the first batch through getDataFromNet, and processJson builds
 * the adapter over the returned list. After that, the scroll listener calls loadMore, and
 * processData appends each reply to that same list. The flag field allows only one load-more
 * request at a time, and page holds the next page number to ask for. Tapping a row opens
 * AudioActivity with that row's xid.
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
import com.android.syxy.activity.homeActivity.AudioActivity;
import com.android.syxy.adapter.SubAtnAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.SubScribeBean;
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

@Symptom("需要登录才能打开")
public class MySubscribeActivity extends BaseActivity {

    private ImageView iv_subscribe_back;
    private ListView lv_subscribe;
    private SubAtnAdapter adapter;
    /**
     * Same list object the adapter draws from: processJson replaces it with the first batch and
     * processData appends to it in place, so notifyDataSetChanged is enough to show new rows.
     */
    private List<SubScribeBean.ListBean> list;
    /**
     * Load-more gate: true means a new loadMore may start. It is cleared before each request and
     * set again on failure, on an unparseable body and on success. A status of 500 leaves it
     * false, so paging stops until onResume sets it back.
     */
    private boolean flag = true;
    /**
     * Next page to request in loadMore. The first request sends no page parameter, so paging
     * begins at 2 and rises by one after each appended batch.
     */
    private int page = 2;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_subscribe);
        initializeView();
    }

    private void initializeView() {
        iv_subscribe_back = (ImageView) findViewById(R.id.iv_subscribe_back);
        lv_subscribe = (ListView) findViewById(R.id.lv_subscribe);
        //Back键的监听
        iv_subscribe_back.setOnClickListener(back);
        lv_subscribe.setOnScrollListener(scrollListener);

    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only once scrolling stops and the last row is on screen: with 20 rows, the last
            // visible position 19 equals getCount() - 1.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (flag) {
                        // Clearing the gate before the request stops a second idle event from
                        // sending a duplicate request while the first is pending.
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

    /**
     * 加载更多
     */
    private void loadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "my_subscribe");
        map.put("userId", GlobalConstant.USER_ID);
        // Same query as getDataFromNet plus the page number, sent as a string.
        map.put("page", page + "");
        // The scalars converter returns the raw body as a String, which processData then parses
        // with Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "加载更多成功--->" + response.body());
                // Retrofit delivers this callback on the main thread, so processData may touch the
                // list and adapter directly. A non-2xx response has a null body, which Gson turns
                // into null.
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "加载更多失败--->" + t.toString());
                // Reopen the gate so the next scroll to the bottom retries the same page, since
                // page was not advanced.
                flag = true;
            }
        });
    }

    /**
     * 解析数据
     */
    private void processData(String body) {
        SubScribeBean subScribeBean = new Gson().fromJson(body, SubScribeBean.class);
        // Null or empty body: release the gate without changing page.
        if (subScribeBean == null) {
            flag = true;
            return;
        }
        int status = subScribeBean.getStatus();
        String errmsg = subScribeBean.getErrmsg();
        // Status 200 appends each item in order, redraws, then advances page; after page 2 is
        // appended, page becomes 3.
        if (status == 200) {
            List<SubScribeBean.ListBean> listBean = subScribeBean.getList();
            for (int i = 0; i < listBean.size(); i++) {
                list.add(listBean.get(i));
            }
            adapter.notifyDataSetChanged();
            page++;
            flag = true;
        } else if (status == 500) {
            flag = false;
            setToast(errmsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens paging each time the screen returns to the front, including after a 500 closed
        // it.
        flag = true;
    }

    @Override
    protected void initData() {
        super.initData();
        getDataFromNet();
    }

    /**
     * 请求网络
     */
    private void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "my_subscribe");
        map.put("userId", GlobalConstant.USER_ID);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "我的订阅数据成功--->" + response.body());
                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure no adapter is set, so the list stays empty.
                Log.e("TAG", "我的订阅数据失败--->" + t.toString());
            }
        });
    }

    /**
     * 接受请求回来的数据
     */
    private void processJson(String body) {
        SubScribeBean subScribe = new Gson().fromJson(body, SubScribeBean.class);
        if (subScribe == null) {
            return;
        }
        if (subScribe.getStatus() == 200) {
            // A fresh first batch restarts paging at page 2.
            page = 2;
            list = subScribe.getList();
            // The adapter and item click listener are only attached when the server returned a
            // list.
            if (list != null) {
                adapter = new SubAtnAdapter(this, list);
                lv_subscribe.setAdapter(adapter);
                lv_subscribe.setOnItemClickListener(subscribe);
            }
        }
    }

    NoDoubleItemClickListener subscribe = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes list directly, which matches the adapter rows because no header
            // views are added here.
            SubScribeBean.ListBean listBean = list.get(position);
            String xid = listBean.getXid();
            //点击跳转音频播放
            Ablepsia.setDoctor(new IsDoctor());
            // The selected row's xid is passed to AudioActivity under the key did.
            Ablepsia.kv("did", xid)
                    .open(MySubscribeActivity.this, AudioActivity.class);
        }
    };

}
