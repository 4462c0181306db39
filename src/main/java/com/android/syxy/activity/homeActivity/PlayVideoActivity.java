/*
 * Plays one on-demand video at the top of the screen, with a two-tab pager below it. Three server
 * calls keep the share sheet and the collect star in step with the current xid. onCreate looks up
 * the views and reads title, url, vuid, xid and vid from the launching Intent. It then starts
 * playback, builds the tabs and asks whether the signed-in user has collected xid. playVideo tears
 * down any earlier player before making a new one, which lets setUrl switch videos in place; the
 * activity forwards its lifecycle and configuration callbacks to the player. Each network call
 * builds its own Retrofit client, sends an action map, and hands the raw string body to a Gson
 * parser that updates the views.
 */
package com.android.syxy.activity.homeActivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.activity.liveActivity.fragment.DetailsFragment;
import com.android.syxy.activity.liveActivity.fragment.MenuFragment;
import com.android.syxy.base.BaseFragment;
import com.android.syxy.bean.CollectVideoBean;
import com.android.syxy.bean.IsCollectVideoBean;
import com.android.syxy.bean.ShareDataBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.NoDoubleClickListener;
import com.android.syxy.widget.VideoLayoutParams;
import com.google.gson.Gson;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.xiao.ablepsia.Ablepsia;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PlayVideoActivity extends AppCompatActivity {

    /**
     * Current player; playVideo replaces it on every switch, and it is non-null from onCreate
     * onward.
     */
    private IMediaDataVideoView videoView;
    /**
     * Sent unchanged in every data source bundle, alongside the per-video vuid.
     */
    private String uuid = "YOUR_LECLOUD_UUID";
    private String pu = "YOUR_LECLOUD_PU";
    private AutoRelativeLayout videoContainer;
    private TabLayout tl_play_video_title;
    private ViewPager vp_play_video_content;
    private ContentPagerAdapter contentPagerAdapter;
    /**
     * Tab titles; their length is also the pager's page count, so it must match the size of list.
     */
    private String[] tab = {"目录", "详情"};
    /**
     * Fragments shown by the pager, in tab order: menu at index 0, details at 1.
     */
    private List<BaseFragment> list;
    private MenuFragment menu;
    private DetailsFragment details;
    private AutoLinearLayout ll_video_back, ll_video_share, ll_video_collect;
    private String title;
    private String url;
    //判断分享源
    public String tag = "5";
    /**
     * Id sent as id by the share, collect and is-collected requests; setUrl replaces it.
     */
    private String xid;
    /**
     * Handed to the menu fragment together with xid when the tabs are built.
     */
    private String vid;
    /**
     * Its left compound drawable is the collect star, and its window is used to show the share
     * popup.
     */
    private TextView tv_play_video;
    private View mBottomLayout;

    /**
     * Switches playback to another vuid on this screen, and share, collect and the star to its xid.
     * It needs videoContainer, so it works only after onCreate has looked up the views.
     */
    public void setUrl(String vuid, String xid) {
        this.xid = xid;
        videoContainer.setBackgroundColor(Color.BLACK);
        playVideo(vuid);
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the content view is attached; keep-screen-on stops the display from sleeping
        // while this screen is shown.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // Must run before initData, because it reads the xid that isCollection sends.
        invalidataView();
        initData();
    }

    private void initData() {
        // Only a non-empty USER_ID, meaning a signed-in user, has a collect state to ask about.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            isCollection();
        }
    }

    private void invalidataView() {
        videoContainer = (AutoRelativeLayout) findViewById(R.id.videoContainer);
        tl_play_video_title = (TabLayout) findViewById(R.id.tl_play_video_title);
        vp_play_video_content = (ViewPager) findViewById(R.id.vp_play_video_content);
        ll_video_back = (AutoLinearLayout) findViewById(R.id.ll_video_back);
        ll_video_share = (AutoLinearLayout) findViewById(R.id.ll_video_share);
        ll_video_collect = (AutoLinearLayout) findViewById(R.id.ll_video_collect);
        tv_play_video = (TextView) findViewById(R.id.tv_play_video);
        mBottomLayout = findViewById(R.id.bottom_layout);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        String vuid = intent.getStringExtra("vuid");
        // VideoMenuActivity sends the tapped item's xid here, its url as vuid, and the list's own
        // xid as vid.
        xid = intent.getStringExtra("xid");
        vid = intent.getStringExtra("vid");
        // Playback starts before the tabs exist; initTab then passes xid and vid to the menu
        // fragment.
        playVideo(vuid);
        initTab();


        ll_video_back.setOnClickListener(back);
        ll_video_share.setOnClickListener(share);
        ll_video_collect.setOnClickListener(collect);
    }

    private void playVideo(String vuid) {
        // On a second call, as from setUrl, the old view is removed and its player reset, so only
        // one player sits in the container.
        if (videoView != null) {
            videoContainer.removeAllViews();
            videoView.resetPlayer();
            videoView = null;
        }
        Log.e("TAG", "vuid--->" + vuid);
        videoView = new UIVodVideoView(this);
        // The container size comes from VideoLayoutParams given a 16 by 9 ratio.
        videoContainer.addView((View) videoView, VideoLayoutParams.computeContainerSize(this, 16, 9));
        Bundle mBundle = new Bundle();
        mBundle.putInt("playMode", 10000);
        mBundle.putString("uuid", uuid);
        mBundle.putString("vuid", vuid);
        mBundle.putString("pu", pu);
        // The listener is attached after the data source, and its state events go to
        // handlePlayerEvent.
        videoView.setDataSource(mBundle);
        videoView.setVideoViewListener(videoViewListener);
    }

    VideoViewListener videoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            handlePlayerEvent(event, bundle);
        }

        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> linkedHashMap) {
            return null;
        }
    };

    /**
     * Only one event code is acted on; all other codes, and the bundle, are ignored.
     */
    private void handlePlayerEvent(int state, Bundle bundle) {
        switch (state) {
            // player event 208: start playback
            case 208:
                if (videoView != null) {
                    videoView.onStart();
                }
                break;
            default:
                break;
        }
    }

    @Override

    protected void onResume() {
        super.onResume();
        // On first start this runs right after initData, so the is-collected request is sent
        // twice. On later resumes it lets the star follow a USER_ID set while the screen was away.
        videoView.onResume();
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
            isCollection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Forwarded so the player sees the new orientation; Android only calls this for changes
        // the manifest declares as handled by the activity.
        if (videoView != null) {
            videoView.onConfigurationChanged(config);
        }
    }


    /**
     * Creates the two fragments with this activity as argument, binds them to the pager and the
     * tab strip, then gives the menu fragment xid and vid.
     */
    private void initTab() {
        list = new ArrayList<>();
        menu = new MenuFragment(this);
        details = new DetailsFragment(this);
        list.add(menu);
        list.add(details);

        contentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        vp_play_video_content.setAdapter(contentPagerAdapter);

        // The tabs take their text from getPageTitle, so tab supplies both the labels and the
        // count.
        tl_play_video_title.setupWithViewPager(vp_play_video_content);
        tl_play_video_title.setTabsFromPagerAdapter(contentPagerAdapter);
        menu.setXid(xid);
        menu.setVid(vid);

    }

    /**
     * getItem indexes list while getCount uses tab.length, and both are two. FragmentPagerAdapter
     * keeps created fragments in the FragmentManager and calls getItem only for a position it has
     * not built yet.
     */
    private class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return tab.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tab[position];
        }
    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };

    NoDoubleClickListener share = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            showShare();
        }
    };

    NoDoubleClickListener collect = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // With no user id, LoginActivity is handed to Ablepsia.open and no collect request is
            // sent.
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.open(getApplicationContext(), LoginActivity.class);
            } else {
                collectVideo();
            }
        }
    };

    /**
     * Requests share text for xid; a reply goes to processShare, and a failed call is only logged.
     */
    private void showShare() {

        Map<String, String> map = new HashMap<>();
        map.put("action", "study_share");
        map.put("id", xid);
        Retrofit retrofit = new Retrofit.Builder().
                addConverterFactory(ScalarsConverterFactory.create()).
                baseUrl("http://api.course-host.example/").build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "视频分享成功--->" + response.body());
                // body() is null for a non-2xx reply; Gson.fromJson returns null for a null
                // string, so processShare stops early.
                processShare(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "视频分享失败--->" + t.toString());
            }
        });
    }

    private void processShare(String body) {
        Gson gson = new Gson();
        // A body that is not valid JSON makes fromJson throw JsonSyntaxException, which nothing
        // here catches.
        ShareDataBean shareDataBean = gson.fromJson(body, ShareDataBean.class);
        if (shareDataBean == null) {
            return;
        }
        // The popup opens only for status 200 with a list; any other reply is dropped without a
        // message.
        if (shareDataBean.getStatus() == 200) {
            ShareDataBean.ListBean list = shareDataBean.getList();
            if (list != null) {
                String content = list.getContent();
                String title = list.getTitle();
                // The local title, taken from the reply, shadows the title field read from the
                // Intent.
                ShareSelectWindow menuWindow = new ShareSelectWindow(this, title, content, xid, tag);
                // With BOTTOM and CENTER_HORIZONTAL the popup sits at the bottom centre of the
                // window; tv_play_video only supplies the window token.
                menuWindow.showAtLocation((View) findViewById(R.id.tv_play_video), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }


    /**
     * Sends type 1 and the user id with xid; the reply goes to processData, and a failure is only
     * logged.
     */
    private void collectVideo() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "study_sc");
        map.put("type", "1");
        map.put("userId", GlobalConstant.USER_ID);
        map.put("id", xid);
        Retrofit retrofit = new Retrofit.Builder().
                addConverterFactory(ScalarsConverterFactory.create()).
                baseUrl("http://api.course-host.example/").build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "视频收藏成功--->" + response.body());
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "视频收藏失败--->" + t.toString());
            }
        });
    }

    /**
     * Status 200 swaps in the filled star and toasts errmsg, status 500 only toasts errmsg, and
     * any other status changes nothing. The outline star is set only by processJson.
     */
    private void processData(String body) {
        Gson gson = new Gson();
        CollectVideoBean collectVideoBean = gson.fromJson(body, CollectVideoBean.class);
        if (collectVideoBean == null) {
            return;
        }
        String errmsg = collectVideoBean.getErrmsg();
        int status = collectVideoBean.getStatus();
        if (status == 200) {
            Drawable drawable = getResources().getDrawable(R.drawable.video_stared);
            // setCompoundDrawables draws with the drawable's own bounds, which start empty, so
            // they are set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
            tv_play_video.setCompoundDrawables(drawable, null, null, null);
            Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
        } else if (status == 500) {
            Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks whether USER_ID has collected xid, and processJson sets the star from the reply. It is
     * called from initData and onResume, only when USER_ID is non-empty.
     */
    private void isCollection() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "study_ifsc");
        map.put("userId", GlobalConstant.USER_ID);
        map.put("id", xid);
        Retrofit retrofit = new Retrofit.Builder().
                addConverterFactory(ScalarsConverterFactory.create()).
                baseUrl("http://api.course-host.example/").build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "视频是否收藏成功--->" + response.body());
                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "视频是否收藏失败--->" + t.toString());
            }
        });
    }

    /**
     * ifSc 1 shows the filled star and 0 shows the outline star. Any other value, a status other
     * than 200, or a reply without list leaves the icon as it was.
     */
    private void processJson(String body) {
        Gson gson = new Gson();
        IsCollectVideoBean isCollectVideoBean = gson.fromJson(body, IsCollectVideoBean.class);
        if (isCollectVideoBean == null) {
            return;
        }
        int status = isCollectVideoBean.getStatus();
        if (status == 200 && isCollectVideoBean.getList() != null) {
            int ifSc = isCollectVideoBean.getList().getIfSc();
            if (ifSc == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.video_stared);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
                tv_play_video.setCompoundDrawables(drawable, null, null, null);
            } else if (ifSc == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.video_star);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
                tv_play_video.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

}
