/*
 * Shows a live-course screen made of a banner header of images above a list of entries, both
 * filled from one network response. onActivityCreated inflates the header, attaches it to the
 * ListView and starts an asynchronous request. processData parses the reply with Gson into the
 * fields one (banner items) and two (list rows). The banner's picture URLs are copied into list,
 * which loadBanner reads by position, so list and one must stay index-aligned. Banner and row
 * clicks read the same fields to choose a target screen and pass on the item's title and xid.
 */
package com.android.syxy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.syxy.R;
import com.android.syxy.activity.homeActivity.CourseDetailsActivity;
import com.android.syxy.activity.homeActivity.VideoMenuActivity;
import com.android.syxy.adapter.LiveFragmentAdapter;
import com.android.syxy.base.BaseFragment;
import com.android.syxy.bean.LiveFragmentBean;
import com.android.syxy.chatroom.ChatActivity;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.NoDoubleItemClickListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.stx.xhb.xbanner.XBanner;
import com.xiao.ablepsia.Ablepsia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Implements XBanner.XBannerAdapter so the banner calls loadBanner to fill each page's view.
 */
public class LiveFragment extends BaseFragment implements XBanner.XBannerAdapter {


    /**
     * Set by the constructor or by onAttach; used for inflation, image loading, the adapter and
     * opening screens.
     */
    private Context context;
    private XBanner mBannerNet;
    private View view;
    private ListView lv_class_details;
    /**
     * Banner image URLs in the same order as one; a new list is built on every processed response.
     */
    private List<String> list;
    private List<LiveFragmentBean.ListBean.OneBean> one;
    private List<LiveFragmentBean.ListBean.TwoBean> two;
    private LiveFragmentAdapter adapter;
    /**
     * Codes compared in the row click handler: ifGl equal to 3, or ifBm equal to 1, opens the chat
     * screen, and ifBm equal to 0 opens course details.
     */
    private int manager = 3;
    private int sign_up = 1;
    private int no_sign_up = 0;

    /**
     * onAttach overwrites this value, so an instance created through the no-argument constructor
     * still gets a context.
     */
    public LiveFragment(Context context) {
        this.context = context;
    }

    public LiveFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks up the ListView inside it.
        view = inflater.inflate(R.layout.live_fragment, null);
        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is added here, before processData calls setAdapter, because older platform
        // versions require ListView headers to be added before the adapter.
        View v = View.inflate(context, R.layout.live_head, null);

        mBannerNet = (XBanner) v.findViewById(R.id.mBannerNet);
        lv_class_details = (ListView) view.findViewById(R.id.lv_class_details);
        lv_class_details.addHeaderView(v);

        initData();
    }

    private void initData() {
        getDataFromNet();


    }

    private void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        // userId is sent only when logged in, so guests make the same request without it.
        map.put("action", "live_line");
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            map.put("userId", GlobalConstant.USER_ID);
        }

        String baseUrl = "http://api.course-app.example/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        // Retrofit delivers these callbacks on the main thread on Android, so processData can
        // update views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "onResponse--->" + response.body());

                processData(response.body());

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure is only logged; the banner and list stay empty.
                Log.e("TAG", "onFailure--->" + t.toString());

            }
        });
    }

    private void processData(String body) {

        Gson gson = new Gson();
        // Gson returns null for a null body, which is what Retrofit gives for an unsuccessful
        // response; the check below then ends processing.
        LiveFragmentBean liveFragmentBean = gson.fromJson(body, LiveFragmentBean.class);
        if (liveFragmentBean == null) {
            return;
        }

        String errmsg = liveFragmentBean.getErrmsg();
        int status = liveFragmentBean.getStatus();


        // Reset before the status check, so a non-200 reply leaves the banner source empty.
        list = new ArrayList<>();

        // Status 200 fills both views, 500 shows errmsg as a toast, and any other status does
        // nothing.
        if (status == 200) {

            LiveFragmentBean.ListBean json = liveFragmentBean.getList();

            if (json != null) {

                one = json.getOne();
                two = json.getTwo();

                // Each banner item adds its pic URL, so list.get(i) matches one.get(i); loadBanner
                // and the banner click depend on this.
                for (int i = 0; i < one.size(); i++) {
                    String pic = one.get(i).getPic();
                    Log.e("TAG", "pic--->" + pic);
                    list.add(pic);

                }

                mBannerNet.setData(list);

                mBannerNet.setmAdapter(this);

                // The adapter covers two only; the header row shifts each row's ListView position
                // up by one.
                adapter = new LiveFragmentAdapter(context, two);

                lv_class_details.setAdapter(adapter);


                lv_class_details.setOnItemClickListener(details);

            }


        } else if (status == 500) {
            setToast(errmsg);
        }
    }

    /**
     * Row click routing: position 1 maps to two.get(0). Guests always open course details with key
     * classid. For a logged-in user the ifGl check runs first, so a row with ifGl 3 and ifBm 0
     * opens the chat. A row with ifGl 0 and ifBm 2 matches no branch and opens nothing.
     */
    NoDoubleItemClickListener details = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {


            // position 0 is the banner header
            LiveFragmentBean.ListBean.TwoBean twoBean = two.get(position - 1);

            String xid = twoBean.getXid();
            String title = twoBean.getTitle();
            Log.e("TAG", "title--->" + title);
            int ifBm = twoBean.getIfBm();
            int ifGl = twoBean.getIfGl();


            Ablepsia.setDoctor(new IsDoctor());

            if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {

                Ablepsia.kv("title", title)
                        .kv("classid", xid)
                        .open(context, CourseDetailsActivity.class);
            } else {

                if (manager == ifGl) {

                    // The chat screen receives the id under the key xid, while course details
                    // receives it under classid.
                    Ablepsia.kv("title", title)//聊天室标题
                            .kv("xid", xid)//聊天室编号
                            .open(context, ChatActivity.class);


                } else if (sign_up == ifBm) {

                    Ablepsia.kv("title", title)//聊天室标题
                            .kv("xid", xid)//聊天室编号
                            .open(context, ChatActivity.class);


                } else if (no_sign_up == ifBm) {
                    Ablepsia.kv("title", title)
                            .kv("classid", xid)
                            .open(context, CourseDetailsActivity.class);

                }
            }


        }
    };


    @Override
    public void loadBanner(XBanner banner, View view, int position) {
        // position indexes list, which is aligned with one.
        String img = list.get(position);
        Picasso.with(context)
                .load(img)
                .into((ImageView) view);

        // Each page load installs a new banner listener that replaces the previous one; every
        // version reads one by the clicked position.
        mBannerNet.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {

                LiveFragmentBean.ListBean.OneBean oneBean = one.get(position);
                String title = oneBean.getTitle();
                String xid = oneBean.getXid();

                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.kv("title", title)
                        .kv("xid", xid)
                        .open(context, VideoMenuActivity.class);

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the root view reference when the fragment is destroyed.
        view = null;
    }
}
