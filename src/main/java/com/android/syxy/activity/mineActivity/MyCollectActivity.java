/*
 * Shows the current user's favorites as a list of raw JSONObject rows from the API action
 * my_favorite. getDataFromNet requests page 1, and processJson builds a new list and
 * MyCollectAdapter over it. When the list is left idle with its last row visible, loadMore fetches
 * the page held in page, and processData appends the rows to that same list and refreshes the
 * adapter. flag keeps at most one load-more request in flight, and page holds the next page to
 * fetch. Tapping a row opens a detail, video or audio screen chosen by the row's type field.
 */
package com.android.syxy.activity.mineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.syxy.R;
import com.android.syxy.activity.InvitationDetailsActivity;
import com.android.syxy.activity.homeActivity.PlayAudioActivity;
import com.android.syxy.activity.homeActivity.PlayVideoActivity;
import com.android.syxy.adapter.MyCollectAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.NoDoubleClickListener;
import com.android.syxy.widget.NoDoubleItemClickListener;
import com.xiao.ablepsia.Symptom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 我的收藏页面
 *
 */

@Symptom("需要登录才能打开")
public class MyCollectActivity extends BaseActivity {

    private ListView lv_collect;
    /**
     * Holds each favorite as the JSONObject from the response; the adapter and the click listener
     * both read this same list.
     */
    private List<JSONObject> list;
    private MyCollectAdapter adapter;
    private ImageView iv_collect_back;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_collect);
        // Only finds views and attaches the scroll listener; the back button's click listener is
        // attached in setListener.
        invalidataView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables paging each time the screen resumes; this is the only place a flag cleared by
        // a status 500 reply is set again.
        flag = true;
    }

    private void invalidataView() {
        iv_collect_back = (ImageView) findViewById(R.id.iv_collect_back);
        lv_collect = (ListView) findViewById(R.id.lv_collect);
        lv_collect.setOnScrollListener(scrollListener);
    }

    /**
     * flag is true while no load-more request is pending and paging is allowed.
     */
    private boolean flag = true;
    /**
     * page is the next page to request: processJson sets it to 2 after page 1, and each successful
     * load-more raises it by one, giving 2, 3, 4 and so on.
     */
    private int page = 2;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Loads only when scrolling has stopped with the final row visible; with 20 rows,
                // getLastVisiblePosition() must return 19.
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
        map.put("action", "my_favorite");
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
                // Clearing the pending state on failure lets the next scroll to the bottom retry
                // the same page, since page is unchanged.
                flag = true;
            }
        });
    }

    private void processData(String json) {
        // A null body comes from a non-2xx reply; paging is re-enabled so the next scroll can try
        // again.
        if (json == null) {
            flag = true;
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // The reply must carry errmsg as well as status; if either key is missing, getString
            // or getInt throws, the catch below runs and flag stays false, so no more pages load
            // until onResume.
            String errmsg = object.getString("errmsg");
            int status = object.getInt("status");
            if (status == 200) {
                JSONArray jsonArr = object.getJSONArray("list");
                if (jsonArr != null) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        // Rows are appended to the list the adapter already holds, so
                        // notifyDataSetChanged is enough to show them without a new adapter.
                        list.add(jsonArr.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    flag = true;
                }
            }else if(status == 500){
                // Status 500 turns paging off and shows the server's errmsg as a toast.
                flag = false;
                setToast(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        getDataFromNet();
    }

    @Override
    protected void setListener() {
        super.setListener();
        iv_collect_back.setOnClickListener(back);
    }

    private void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "my_favorite");
        map.put("userId", GlobalConstant.USER_ID);
        // The first load always asks for page 1, while loadMore sends the value held in page.
        map.put("page", "1");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "我的收藏数据成功--->" + response.body());
                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "我的收藏数据失败--->" + t.toString());
            }
        });
    }

    private void processJson(String json) {
        // Retrofit gives a null body for a non-2xx reply; the screen then keeps no adapter and no
        // item click listener.
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int status = object.getInt("status");
            if (status == 200) {
                JSONArray jsonArray = object.getJSONArray("list");
                if (jsonArray != null) {
                    // Resets paging so a reload continues from page 2, and replaces list and
                    // adapter rather than appending to them.
                    page = 2;
                    list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getJSONObject(i));
                    }
                    adapter = new MyCollectAdapter(this, list);
                    lv_collect.setAdapter(adapter);
                    lv_collect.setOnItemClickListener(collect);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

    NoDoubleItemClickListener collect = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject object = list.get(position);
                // Every row must have id, type, cid and title; a missing key throws JSONException,
                // which is caught below, and the tap does nothing.
                String xid = object.getString("id");
                String type = object.getString("type");
                String cid = object.getString("cid");
                String title = object.getString("title");
                // type selects the screen: 1 or 2 open InvitationDetailsActivity with id as uid, 3
                // opens PlayVideoActivity and 4 opens PlayAudioActivity; any other value is
                // ignored.
                if ("1".equals(type) || "2".equals(type)) {
                    Intent intent = new Intent(MyCollectActivity.this, InvitationDetailsActivity.class);
                    intent.putExtra("uid", xid);
                    intent.putExtra("title", title);
                    startActivity(intent);
                } else if ("3".equals(type)) {
                    // video_unique is read only for video rows, so other types need not carry it.
                    String vuid = object.getString("video_unique");
                    // cid is stored in CacheUtils under video_xid before the video screen starts,
                    // besides being passed as vid.
                    CacheUtils.putString(MyCollectActivity.this.getApplicationContext(), "video_xid", cid);
                    Intent intent = new Intent(MyCollectActivity.this, PlayVideoActivity.class);
                    intent.putExtra("xid", xid);
                    intent.putExtra("vuid", vuid);
                    intent.putExtra("vid", cid);
                    startActivity(intent);
                } else if ("4".equals(type)) {
                    Intent intent = new Intent(MyCollectActivity.this, PlayAudioActivity.class);
                    // For audio rows the row's cid is passed as lid.
                    intent.putExtra("xid", xid);
                    intent.putExtra("lid", cid);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
