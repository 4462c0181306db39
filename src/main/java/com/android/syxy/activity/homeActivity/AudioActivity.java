/*
 * Shows one audio series identified by the "did" intent extra: a header with title, description,
 * cover image and subscription state, plus the episode list, with buttons to share, subscribe or
 * unsubscribe, and reverse the list order. Two independent asynchronous requests, daka_list_index
 * for details and daka_list_data for the list, are sent from initData and again in onResume.
 * Shared fields tie the steps together: processList fills list, which processDetails and the item
 * listener read; sort_audio picks both the requested order and the sort icon; and isDy carries the
 * subscription state from the details reply through the toggle request to processSubscribe.
 */
package com.android.syxy.activity.homeActivity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.adapter.AudioListAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.AudioDetailsBean;
import com.android.syxy.bean.AudioListBean;
import com.android.syxy.bean.AudioSubscribeBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.JpushUtils;
import com.android.syxy.widget.NoDoubleClickListener;
import com.android.syxy.widget.NoDoubleItemClickListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.xiao.ablepsia.Ablepsia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AudioActivity extends BaseActivity {

    private ImageView iv_more_background;
    private ImageView iv_more_back;
    private ImageView iv_more_share;
    private TextView tv_more_title;
    private TextView tv_more_content;
    private TextView tv_more_subscribe;
    private TextView tv_more_audio_list;
    private TextView tv_more_sort;
    private ListView lv_more_audio_list;
    /**
     * Episodes from the latest list reply, replaced on each list or sort response and indexed by
     * row position in audiolist.
     */
    private List<AudioListBean.ListBeanX.ListBean> list;
    private String did;
    private AudioListAdapter adapter;
    private String title;
    private String content;
    /**
     * Subscription state: 1 means subscribed and 2 means not subscribed once details have loaded;
     * it stays 0 until then. getSubscribeFromNet flips it before sending.
     */
    private int isDy;
    /**
     * Sent as the sort parameter: it starts at "2" and toggles with "1", and processList also uses
     * it to choose the arrow icon on tv_more_sort.
     */
    private String sort_audio = "2";
    /**
     * Passed to ShareSelectWindow; processSubscribe declares its own local tag, so this field
     * always stays "2".
     */
    private String tag = "2";


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_audio);

        iv_more_background = (ImageView) findViewById(R.id.iv_more_background);
        iv_more_back = (ImageView) findViewById(R.id.iv_more_back);
        iv_more_share = (ImageView) findViewById(R.id.iv_more_share);

        tv_more_title = (TextView) findViewById(R.id.tv_more_title);
        tv_more_content = (TextView) findViewById(R.id.tv_more_content);
        tv_more_subscribe = (TextView) findViewById(R.id.tv_more_subscribe);
        tv_more_audio_list = (TextView) findViewById(R.id.tv_more_audio_list);
        tv_more_sort = (TextView) findViewById(R.id.tv_more_sort);
        lv_more_audio_list = (ListView) findViewById(R.id.lv_more_audio_list);

        /*获取焦点*/
        iv_more_background.setFocusable(true);
        iv_more_background.setFocusableInTouchMode(true);
        iv_more_background.requestFocus();

    }

    @Override
    protected void initData() {
        super.initData();
        did = getIntent().getStringExtra("did");
        //获取音频信息
        Log.e("TAG", "did--->" + did);
        // Both requests start together and their replies may arrive in either order.
        getAudioListFromNet();
        getDataFromNet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching here refreshes the list and the subscription state each time the screen
        // returns to the foreground, for example after LoginActivity or PlayAudioActivity.
        getAudioListFromNet();
        getDataFromNet();
    }

    //请求音频详情的网络
    private void getDataFromNet() {

        Map<String, String> map = new HashMap<>();
        map.put("action", "daka_list_index");
        // The details request carries userId when one is set, while the list request never sends
        // it.
        map.put("id", did);
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            map.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.demo-app.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        // Retrofit runs these callbacks on the main thread on Android, so the process methods may
        // update views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频介绍成功--->" + response.body());
                processDetails(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频介绍失败--->" + t.toString());
            }
        });
    }

    //请求音频列表的网络
    private void getAudioListFromNet() {

        Map<String, String> map = new HashMap<>();
        map.put("action", "daka_list_data");
        map.put("id", did);
        map.put("sort", sort_audio);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.demo-app.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频列表成功--->" + response.body());
                processList(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频列表失败--->" + t.toString());
            }
        });
    }

    private void processList(String body) {
        Gson gson = new Gson();
        AudioListBean audioListBean = gson.fromJson(body, AudioListBean.class);
        if (audioListBean == null) {
            return;
        }
        int status = audioListBean.getStatus();
        if (status == 200) {
            AudioListBean.ListBeanX listBeanX = audioListBean.getList();
            if (listBeanX != null) {
                // The reply nests the episodes two levels deep; a null at either level leaves the
                // previous adapter and list on screen.
                list = listBeanX.getList();
                if (list != null) {
                    adapter = new AudioListAdapter(this, list);
                    lv_more_audio_list.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(lv_more_audio_list);
                    // The icon follows sort_audio: "1" shows icon_time_up and "2" shows
                    // icon_time_dowm. After sortByTime flips the value, the arrow changes only
                    // when the new list arrives.
                    if (sort_audio.equals("1")) {
                        Drawable video_stared = getResources().getDrawable(R.drawable.icon_time_up);
                        video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
                        tv_more_sort.setCompoundDrawables(video_stared, null, null, null);
                    } else if (sort_audio.equals("2")) {
                        Drawable video_stared = getResources().getDrawable(R.drawable.icon_time_dowm);
                        video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
                        tv_more_sort.setCompoundDrawables(video_stared, null, null, null);
                    }
                    // Attached here, after list is assigned, because audiolist reads
                    // list.get(position).
                    lv_more_audio_list.setOnItemClickListener(audiolist);

                }
            }
        }

    }

    private void processDetails(String body) {
        Gson gson = new Gson();
        AudioDetailsBean audioDetailsBean = gson.fromJson(body, AudioDetailsBean.class);
        if (audioDetailsBean == null) {
            return;
        }
        String errmsg = audioDetailsBean.getErrmsg();
        int status = audioDetailsBean.getStatus();
        if (status == 200) {
            AudioDetailsBean.ListBean listBean = audioDetailsBean.getList();
            if (listBean != null) {
                content = listBean.getContent();
                listBean.getId();
                isDy = listBean.getIsDy();
                listBean.getNum();
                String pic = listBean.getPic();
                title = listBean.getTitle();

                tv_more_content.setText(content);
                tv_more_title.setText(title);
                // The episode count is filled in only if the list reply has already arrived; when
                // details arrive first, this path leaves the count text unset.
                if (list != null) {
                    tv_more_audio_list.setText("共" + list.size() + "集");
                }
                Picasso.with(AudioActivity.this).load(pic).into(iv_more_background);

                // The server's 0 (not subscribed) is stored as 2, so that getSubscribeFromNet can
                // simply swap between 1 and 2.
                if (isDy == 1) {//1是已订阅，0是未订阅
                    alreadySubscribe();
                    isDy = 1;
                } else if (isDy == 0) {
                    subscribe();
                    isDy = 2;
                }
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        iv_more_back.setOnClickListener(back);
        iv_more_share.setOnClickListener(share);
        tv_more_subscribe.setOnClickListener(subscribe);
        tv_more_sort.setOnClickListener(sort);
    }

    //点击跳转到详情
    NoDoubleItemClickListener audiolist = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            AudioListBean.ListBeanX.ListBean audiolistBean = list.get(position);
            String xid = audiolistBean.getXid();
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.kv("xid", xid).kv("lid", did).open(AudioActivity.this, PlayAudioActivity.class);
        }
    };

    //返回
    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

    //分享
    NoDoubleClickListener share = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {

            // Shares with the title and content cached by processDetails; they are null until
            // details have arrived.
            ShareSelectWindow menuWindow = new ShareSelectWindow(AudioActivity.this, title, content, did, tag);
            menuWindow.showAtLocation((View) findViewById(R.id.iv_more_share),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
    };

    //点击订阅
    NoDoubleClickListener subscribe = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Users without a user id are sent to LoginActivity instead, and onResume reloads the
            // details when they come back.
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.open(AudioActivity.this, LoginActivity.class);
            } else {
                getSubscribeFromNet();
            }

        }
    };

    //订阅或取消订阅的网络请求
    private void getSubscribeFromNet() {
        // Flipping first makes the request ask for the opposite of the current state: subscribed
        // (1) sends type 2, and not subscribed (2) sends type 1. While isDy is still 0, neither
        // branch runs and type 0 is sent.
        if (isDy == 1) {
            isDy = 2;
        } else if (isDy == 2) {
            isDy = 1;
        }
        Map<String, String> map = new HashMap<>();
        map.put("action", "daka_dy");
        map.put("id", did);
        map.put("type", isDy + "");
        // USER_ID is non-empty here because the subscribe listener checks it before calling this
        // method.
        map.put("userId", GlobalConstant.USER_ID);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.demo-app.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频订阅成功--->" + response.body());
                processSubscribe(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频订阅失败--->" + t.toString());
            }
        });
    }

    private void processSubscribe(String body) {
        Gson gson = new Gson();
        AudioSubscribeBean audioSubscribeBean = gson.fromJson(body, AudioSubscribeBean.class);
        if (audioSubscribeBean == null) {
            return;
        }
        int status = audioSubscribeBean.getStatus();
        String errmsg = audioSubscribeBean.getErrmsg();
        // This local tag comes from the reply, may be null, and shadows the field used for
        // sharing.
        String tag = audioSubscribeBean.getList() == null ? null : audioSubscribeBean.getList().getTag();
        // isDy already holds the requested state, so a 200 reply applies it: 1 shows the
        // subscribed look and adds the push tag, while 2 restores the subscribe button and removes
        // the tag. On 500, only the message is shown and isDy keeps the flipped value.
        if (status == 200) {
            if (isDy == 1) {
                alreadySubscribe();
                JpushUtils.addTag(tag);
            } else if (isDy == 2) {
                subscribe();
                JpushUtils.delTag(tag);
            }
            setToast(errmsg);
        } else if (status == 500) {
            setToast(errmsg);
        }
    }

    //订阅
    private void subscribe() {
        // setBounds is needed because setCompoundDrawables draws using the drawable's own bounds;
        // the second argument places the icon above the text.
        Drawable video_stared = getResources().getDrawable(R.drawable.icon_unsubscribe);
        video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
        tv_more_subscribe.setCompoundDrawables(null, video_stared, null, null);
        tv_more_subscribe.setText("订阅");
    }

    //已订阅
    private void alreadySubscribe() {
        // Same placement as subscribe, with the subscribed icon and label.
        Drawable video_stared = getResources().getDrawable(R.drawable.icon_subscribe);
        video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
        tv_more_subscribe.setCompoundDrawables(null, video_stared, null, null);
        tv_more_subscribe.setText("已订阅");
    }

    //根据时间排序
    NoDoubleClickListener sort = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {

            sortByTime();
        }
    };

    //排序的网络请求
    private void sortByTime() {
        //排序
        if ("1".equals(sort_audio)) {
            // Toggles between "1" and "2"; any other value is left as it is.
            sort_audio = "2";
        } else if ("2".equals(sort_audio)) {
            sort_audio = "1";
        }
        //请求网络
        Map<String, String> map = new HashMap<>();
        // Same request as getAudioListFromNet but with the flipped order; its reply goes through
        // processList, which replaces the adapter and moves the arrow icon.
        map.put("action", "daka_list_data");
        map.put("id", did);
        map.put("sort", sort_audio);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.demo-app.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频排序成功--->" + response.body());
                processList(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频排序失败--->" + t.toString());
            }
        });
    }
}
