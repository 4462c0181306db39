/*
 * Shows topic search results for the keyword in the starting intent and opens a tapped result in
 * InvitationDetailsActivity. initData reads the "keyword" extra and sends one asynchronous request
 * with action find_topic_soso. processJson turns the JSON reply into a list, which is both the
 * adapter's data and the field the item click listener indexes into, so row clicks do nothing
 * useful until a reply with status 200 has arrived. A 500 status shows the server message as a
 * toast, and request failures are only logged.
 */
package com.android.syxy.activity.findActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.syxy.R;
import com.android.syxy.activity.InvitationDetailsActivity;
import com.android.syxy.adapter.SearchResultAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.SearchResultBean;
import com.android.syxy.globalconstant.GlobalConstant;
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

public class SearchResultActivity extends BaseActivity {

    private ImageView iv_search_result_back;
    private ListView lv_search_result;
    private String keyword;
    private SearchResultAdapter adapter;
    private List<SearchResultBean.ListBean> list;
    private boolean flag = true;
    private int page = 2;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_result);
        iv_search_result_back = (ImageView) findViewById(R.id.iv_search_result_back);
        lv_search_result = (ListView) findViewById(R.id.lv_search_result);
    }

    @Override
    protected void initData() {
        super.initData();
        // Read before getDataFromNet because the request sends this value under the title key.
        keyword = getIntent().getStringExtra("keyword");
        getDataFromNet();

    }

    private void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "find_topic_soso");
        map.put("title", keyword);
        // userId is added only when a user id is set, so a search without one sends just action
        // and title.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            map.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.demo-app.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        // enqueue runs the request in the background, and on Android Retrofit delivers these
        // callbacks on the main thread, which is why processJson can touch the ListView directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "帖子搜索成功--->" + response.body());
                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "帖子搜索失败--->" + t.toString());
            }
        });
    }

    private void processJson(String body) {
        Gson gson = new Gson();
        // Gson returns null for a null or empty body, for example when body() is null on an error
        // response, hence the early return.
        SearchResultBean searchResultBean = gson.fromJson(body, SearchResultBean.class);
        if (searchResultBean == null) {
            return;
        }
        String errmsg = searchResultBean.getErrmsg();
        int status = searchResultBean.getStatus();
        if (status == 200) {
            // Kept in a field because the item click listener reads list.get(position), and the
            // adapter is built over the same list so row positions match.
            list = searchResultBean.getList();
            adapter = new SearchResultAdapter(this, list);
            lv_search_result.setAdapter(adapter);
            lv_search_result.setOnItemClickListener(result);
        } else if (status == 500) {
            // Only status 500 shows the server's errmsg; any other non-200 status leaves the
            // screen unchanged.
            setToast(errmsg);
        }

    }


    @Override
    protected void setListener() {
        super.setListener();
        iv_search_result_back.setOnClickListener(back);
    }

    /**
     * Maps a tapped row back to its bean by position, then passes the bean's id under the key uid
     * and its title under title along with InvitationDetailsActivity to Ablepsia's open call.
     */
    NoDoubleItemClickListener result = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchResultBean.ListBean listBean = list.get(position);
            String uid = listBean.getId();
            String title = listBean.getTitle();
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.kv("title", title).kv("uid", uid).open(SearchResultActivity.this, InvitationDetailsActivity.class);
        }
    };

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

}
