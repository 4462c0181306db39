/*
 * Builds the home screen from one home_index request whose list object carries three arrays: one
 * feeds an image banner, two a horizontal recycler and three a list of posts, with the banner and
 * recycler living in a header above that list. When the list is scrolled to the bottom and left
 * idle, loadMore requests the next page with index_tie_ajax and processData appends it to the same
 * third list. The banner, first, second and third lists are shared by the click handlers and
 * adapters; processJson replaces them on each home answer and onDestroy empties and nulls them.
 * Taps open activities, mostly by passing key-value pairs through Ablepsia.
 */
package com.android.syxy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.activity.InvitationDetailsActivity;
import com.android.syxy.activity.homeActivity.AdvertisementActivity;
import com.android.syxy.activity.homeActivity.AudioActivity;
import com.android.syxy.activity.homeActivity.PlayAudioActivity;
import com.android.syxy.activity.homeActivity.VideoMenuActivity;
import com.android.syxy.adapter.RecommendAdapter;
import com.android.syxy.adapter.RecycleAdapter;
import com.android.syxy.base.BaseFragment;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.NoDoubleClickListener;
import com.android.syxy.widget.NoDoubleItemClickListener;
import com.android.syxy.widget.SpaceItemDecoration;
import com.squareup.picasso.Picasso;
import com.stx.xhb.xbanner.XBanner;
import com.xiao.ablepsia.Ablepsia;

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

public class HomeFragment extends BaseFragment implements XBanner.XBannerAdapter {


    /**
     * Set by the constructor or by onAttach, and used for layouts, Retrofit callbacks' adapters,
     * Picasso and Intents.
     */
    private Context context;
    public HomeFragment(Context context) {
        this.context = context;
    }

    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private View view;
    private XBanner mBannerNet;
    private ListView lv_home;
    private TextView tv_advisor_more;
    private RecyclerView rv_home;
    private RecommendAdapter lvAdapter;
    private RecycleAdapter recycleAdapter;
    private List<JSONObject> banner;
    private List<JSONObject> second;
    private List<JSONObject> third;
    private List<String> first;
    /**
     * flag allows further loading until the server answers a page request with status 500. page is
     * the next page to request. It starts at 2, and goes back to 2 with each home answer, because
     * the first batch of list items comes with the home request.
     */
    private boolean flag = true;
    private int page = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context.setTheme(R.style.MainTheme);
        view = inflater.inflate(R.layout.home_fragment, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-enables loading. Items already held in third are kept, and so is page.
        flag = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header layout holds the banner, the more label and the recycler; as a ListView
        // header it scrolls with the posts and takes list position 0.
        View v = View.inflate(context, R.layout.home_header, null);

        lv_home = view.findViewById(R.id.lv_home);
        mBannerNet = v.findViewById(R.id.mBannerNet);
        tv_advisor_more = v.findViewById(R.id.tv_advisor_more);
        rv_home = v.findViewById(R.id.rv_home);
        // The header is added here, before showListview later calls setAdapter, which older
        // ListView versions require.
        lv_home.addHeaderView(v);
        // Seven is passed straight to SpaceItemDecoration as the gap between recycler items.
        int spacingInPixels = 7;
        rv_home.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        tv_advisor_more.setOnClickListener(more);
        lv_home.setOnScrollListener(scrollListener);
        initData();
    }

    NoDoubleClickListener more = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Relies on the home answer having filled second with at least one entry, since the
            // did comes from its first item.
            JSONObject object = second.get(0);
            try {
                String did = object.getString("did");
                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.kv("did", did).open(context, AudioActivity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //滚动到底部
            if (scrollState == SCROLL_STATE_IDLE) {
                // getCount includes the header, so with the header plus 10 posts the count is 11
                // and loading starts once position 10 is visible; flag stops it after a status 500
                // reply.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && flag) {
                    loadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    NoDoubleItemClickListener lvhome = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the list header
            if (position < 1) {
                return;
            }
            // List positions are shifted by the header: position 3 maps to third.get(2).
            JSONObject jsonObject = third.get(position - 1);
            // A post without id or title throws JSONException, which is ignored, so the tap does
            // nothing.
            try {
                String uid = jsonObject.getString("id");
                String title = jsonObject.getString("title");
                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.kv("title", title).kv("uid", uid).open(context, InvitationDetailsActivity.class);
            } catch (JSONException e) {
            }
        }
    };

    private void loadMore() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "index_tie_ajax");
        // page goes out as a decimal string, starting at 2 for the first scroll load.
        map.put("page", "" + page);
        // userId is added only when a user id is stored; otherwise the request carries just action
        // and page.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            map.put("userId", GlobalConstant.USER_ID);
        }
        // A new Retrofit client is built per request; the scalars converter returns the body as a
        // raw String that processData parses by hand.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.service.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit on Android delivers this callback on the main thread, so processData
                // may update the adapter directly.
                Log.e("TAG", "加载更多成功--->" + response.body());
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request only logs; page and flag stay as they are, so the next idle
                // scroll at the bottom retries the same page.
                Log.e("TAG", "加载更多失败--->" + t.toString());
            }
        });
    }

    /**
     * Appends to third and refreshes lvAdapter; a page that comes before the home answer or after
     * onDestroy (third is null) is dropped. errmsg is read before the status check, so a reply
     * without it is dropped even when status is 200. Status codes other than 200 and 500 change
     * nothing.
     */
    private void processData(String body) {
        if (body == null || third == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            String errmsg = jsonObject.getString("errmsg");
            int status = jsonObject.getInt("status");
            if (status == 200) {
                JSONArray array = jsonObject.getJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        third.add(array.getJSONObject(i));
                    }
                    lvAdapter.notifyDataSetChanged();
                    // page advances only after a 200 reply with a list, so a reply with another
                    // status leaves it on the same page.
                    page++;
                    flag = true;
                }
            } else if (status == 500) {
                flag = false;
                // The server's errmsg is shown through BaseFragment's toast helper.
                setToast(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the home request runs on start; later pages are requested from the scroll listener.
     */
    private void initData() {
        getDataFromNet();
    }

    private void getDataFromNet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "home_index");
        // Same rule as loadMore: userId is sent only when a user id is stored.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            map.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.service.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "请求成功--->" + response.body());
                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "错误信息--->" + t.toString());
            }
        });
    }

    private void processJson(String body) {
        if (body == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            // Only status 200 changes anything; any other status leaves the current lists and
            // views as they are.
            int status = jsonObject.getInt("status");
            if (status == 200) {
                JSONObject json = jsonObject.getJSONObject("list");
                if (json != null) {
                    // Fresh lists are created and page reset before the show methods run, because
                    // each of them adds into these lists.
                    banner = new ArrayList<>();
                    first = new ArrayList<>();
                    second = new ArrayList<>();
                    third = new ArrayList<>();
                    page = 2;
                    JSONArray one = json.getJSONArray("one");
                    JSONArray two = json.getJSONArray("two");
                    JSONArray three = json.getJSONArray("three");
                    showBanner(one);
                    showRecycle(two);
                    showListview(three);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also attaches the item click handler, so list taps work only after the first home answer.
     */
    private void showListview(JSONArray three) throws JSONException {
        for (int i = 0; i < three.length(); i++) {
            third.add(three.getJSONObject(i));
        }
        // The adapter wraps the third list itself, which is why processData can append to third
        // and just call notifyDataSetChanged.
        lvAdapter = new RecommendAdapter(context, third);
        lv_home.setAdapter(lvAdapter);
        lv_home.setOnItemClickListener(lvhome);

    }

    private void showRecycle(JSONArray two) throws JSONException {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);//设置为横向滚动
        rv_home.setLayoutManager(layoutManager);
        for (int i = 0; i < two.length(); i++) {
            second.add(two.getJSONObject(i));
        }
        recycleAdapter = new RecycleAdapter(context, second);
        rv_home.setAdapter(recycleAdapter);
        recycleAdapter.setOnItemClickListener(new RecycleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The recycler has no header, so position indexes second directly; did is
                    // passed on under the lid extra, and title and pic are only logged.
                    JSONObject jsonObject = second.get(position);
                    String xid = jsonObject.getString("xid");
                    String title = jsonObject.getString("title");
                    String pic = jsonObject.getString("pic");
                    String did = jsonObject.getString("did");
                    Log.e("TAG", xid + "<--->" + title + "<--->" + pic + "<--->" + did);
                    Intent intent = new Intent(context, PlayAudioActivity.class);
                    intent.putExtra("xid", xid);
                    intent.putExtra("lid", did);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showBanner(JSONArray one) throws JSONException {
        for (int i = 0; i < one.length(); i++) {
            banner.add(one.getJSONObject(i));
        }
        // first holds the pic URLs in the same order as banner, so one banner position indexes
        // both lists.
        for (int i = 0; i < banner.size(); i++) {
            String pic = banner.get(i).getString("pic");
            first.add(pic);
        }
        // setData gives the banner its page count; loadBanner is then called back for each page.
        mBannerNet.setData(first);
        mBannerNet.setmAdapter(this);

    }

    @Override
    public void loadBanner(XBanner mbanner, View view, int position) {
        // Loads the page picture at this position with Picasso; the click listener below is set
        // again on every call, with the same behaviour each time.
        String pic = first.get(position);
        Picasso.with(context).load(pic).into((ImageView) view);
        mBannerNet.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner mbanner, int position) {
                try {
                    JSONObject jsonObject = banner.get(position);
                    String type = jsonObject.getString("type");
                    String title = jsonObject.getString("title");
                    String xid = jsonObject.getString("xid");
                    // Type 2 opens AdvertisementActivity and type 4 opens VideoMenuActivity; any
                    // other type, or an item missing type, title or xid, does nothing.
                    if ("2".equals(type)) {
                        Ablepsia.setDoctor(new IsDoctor());
                        Ablepsia.kv("title", title).kv("xid", xid).open(context, AdvertisementActivity.class);
                    } else if ("4".equals(type)) {
                        Ablepsia.setDoctor(new IsDoctor());
                        Ablepsia.kv("title", title).kv("xid", xid).open(context, VideoMenuActivity.class);
                    }

                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying and nulling the lists lets processData drop page replies that arrive after
        // destruction, since it returns when third is null.
        if (banner != null) {
            banner.clear();
            banner = null;
        }
        if (first != null) {
            first.clear();
            first = null;
        }
        if (second != null) {
            second.clear();
            second = null;
        }
        if (third != null) {
            third.clear();
            third = null;
        }
    }

}
