/*
 * Plays an on-demand video in a LeCloud player view, with two tabbed fragments below it and
 * buttons to go back, favorite the video and share it. The player gets its data-source bundle in
 * onCreate and again whenever a VideoPlayBean arrives on the EventBus, which switches the playing
 * video in the same view. The "playing_xid" cache entry is the shared state: every switch writes
 * it, and isVideoCollect reads it into videoId before asking the server whether the video is
 * favorited. Sharing runs as a chain: getShareInfo fetches title and text, processJson stores them
 * and opens the share window, and a tap there calls initName, shareContent and initShareParams
 * before the ShareSDK platform shares.
 */
package com.android.syxy.livepager;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.syxy.R;
import com.android.syxy.activity.liveActivity.fragment.DetailsFragment;
import com.android.syxy.bean.VideoPlayBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.widget.VideoLayoutParams;
import com.android.syxy.volley.VolleyManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.videoview.vod.UIVodVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoActivity extends FragmentActivity implements View.OnClickListener {
    private String title;
    private String url;
    /**
     * Video id from the launching intent, used only for the first data source; onEvent takes the
     * id from VideoPlayBean.url and leaves this field as it was.
     */
    private String vuid1;
    private IMediaDataVideoView videoView;
    TabLayout     tl_play_video_title;
    ViewPager     vp_play_video_content;
    List<Fragment> list;
    /**
     * Its length sets the page count in ContentPagerAdapter, and getItem indexes list by the same
     * position, so list must hold at least as many fragments as there are titles.
     */
    String[] tab = new String[]{"目录", "详情"};
    ContentPagerAdapter contentPagerAdapter;
    LinearLayout ll_video_back;
    LinearLayout ll_video_share;
    LinearLayout ll_video_collect;
    private RelativeLayout videoContainer;
    View           mBottomLayout;
    private int cachedHeight;
    LinearLayout ll_function;
    private String video_list;
    /**
     * Refreshed from the cache on every isVideoCollect call, so addVideoCollect sends the id of
     * the video last checked.
     */
    private String videoId;
    TextView tv_play_video;
    /**
     * The server answers "1" or "0"; any other value leaves the star icon unchanged.
     */
    private String if_sc;
    private String share_title;
    private String share_content;
    /**
     * Rebuilt by initShareParams right before each share, so it always carries the latest
     * share_title and share_content.
     */
    private Platform.ShareParams shareParams;
    private ShareSelectWindow menuWindow;
    /**
     * Stays null unless setPlatformActionListener is called; while null, shareContent does not
     * touch the platform's listener.
     */
    private PlatformActionListener platformActionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window settings are made before the content view is inflated; keep-screen-on lasts
        // while this window is visible.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
        // Paired with unregister in onDestroy; while registered, every posted VideoPlayBean
        // reaches onEvent on the main thread.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        vuid1 = intent.getStringExtra("vuid");
        // The opened video's xid (extra "xid", as the player's callers send it) is collected until
        // onEvent switches videos, and is the one shared: a switch does not change which id is shared.
        CacheUtils.putUserId(PlayVideoActivity.this, "playing_xid", intent.getStringExtra("xid"));
        video_list = intent.getStringExtra("xid");

        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        // 在调用此接口前构建UIVodVideoView对象
        videoView = new UIVodVideoView(this);
        String uuid = "YOUR_LECLOUD_UUID";
        String vuid = vuid1;
        Log.e("TAG", "播放器--->" + vuid);
        String pu = "0";
        // The player reads its configuration from these four keys; onEvent builds the same bundle
        // and only the vuid value changes.
        Bundle mBundle = new Bundle();
        mBundle.putInt("playMode", 10000);
        mBundle.putString("uuid", uuid);
        mBundle.putString("vuid", vuid);
        mBundle.putString("pu", pu);// 点播必填字段pu  缺省为0
        videoView.setDataSource(mBundle);
        Log.e("TAG", "播放视频--->" + mBundle);
        // Routes every state callback from the player to handlePlayerEvent.
        videoView.setVideoViewListener(videoViewListener);
        RelativeLayout content = (RelativeLayout) findViewById(R.id.videoContainer);
        // The player view is added with size computed for a 16 by 9 ratio.
        content.addView((View) videoView, VideoLayoutParams.computeContainerSize(this, 16, 9));
        ll_video_back = (LinearLayout) findViewById(R.id.ll_video_back);
        ll_video_share = (LinearLayout) findViewById(R.id.ll_video_share);
        ll_video_collect = (LinearLayout) findViewById(R.id.ll_video_collect);
        ll_function = (LinearLayout) findViewById(R.id.ll_function);
        tv_play_video = (TextView) findViewById(R.id.tv_play_video);
        vp_play_video_content = (ViewPager) findViewById(R.id.vp_play_video_content);
        tl_play_video_title = (TabLayout) findViewById(R.id.tl_play_video_title);
        mBottomLayout = findViewById(R.id.bottom_layout);
        // Must run after the ViewPager and TabLayout are found, because it sets the adapter on
        // them.
        initTab();

        // Reads the cache entry written just above, so it has to come after that write.
        isVideoCollect();

        ll_video_back.setOnClickListener(this);
        ll_video_share.setOnClickListener(this);
        ll_video_collect.setOnClickListener(this);

    }

    /**
     * 注册视频的播放器监听器
     */
    VideoViewListener videoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            PlayVideoActivity.this.handlePlayerEvent(event, bundle);
        }
    };

    /**
     * 处理播放器事件回调
     */
    private void handlePlayerEvent(int state, Bundle bundle) {
        // Only state 208 triggers an action; every other state is ignored.
        switch (state) {
            case 208://开始播放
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
        // videoView is always set in onCreate, so these forwarded lifecycle calls need no null
        // check; they pause and resume playback along with the activity.
        videoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, no onEvent can call setDataSource on the player destroyed below.
        EventBus.getDefault().unregister(this);
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            // Android calls this only for changes the manifest lets the activity handle itself;
            // the player then adapts to the new orientation.
            videoView.onConfigurationChanged(newConfig);
        }
    }

    private void isVideoCollect() {
        videoId = CacheUtils.getUserId(PlayVideoActivity.this, "playing_xid");
        Log.e("TAG", "menufragment--->" + videoId);
        // Volley delivers the response on the main thread, so processData can change the icon
        // directly.
        StringRequest isVideoCollect = new StringRequest(Request.Method.POST, "http://api.app.example/Api2/SyServer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "视频是否收藏--->" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the star icon keeps its current state.
                Log.e("TAG", "视频是否收藏失败--->" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "study_ifsc");
                map.put("userId", GlobalConstant.USER_ID);
                map.put("id", videoId);
                return map;
            }
        };
        VolleyManager.getRequestQueue().add(isVideoCollect);
    }

    private void processData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Expects {"list":{"if_sc":...}}; a missing key throws JSONException, which is printed
            // and leaves the icon unchanged.
            JSONObject list = jsonObject.getJSONObject("list");
            if_sc = list.getString("if_sc");
            if ("1".equals(if_sc)) {
                Drawable stared_video = getResources().getDrawable(R.drawable.video_stared);
                // setCompoundDrawables uses the bounds as given, so without setBounds the drawable
                // would have empty bounds and not show.
                stared_video.setBounds(0, 0, stared_video.getMinimumWidth(), stared_video.getMinimumHeight());
                tv_play_video.setCompoundDrawables(stared_video, null, null, null);
            } else if ("0".equals(if_sc)) {
                Drawable unstared_video = getResources().getDrawable(R.drawable.video_star);
                unstared_video.setBounds(0, 0, unstared_video.getMinimumWidth(), unstared_video.getMinimumHeight());
                tv_play_video.setCompoundDrawables(unstared_video, null, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换视频
     *
     * @param videoPlay 实体Bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPlayBean videoPlay) {
        String uuid = "YOUR_LECLOUD_UUID";
        String vuid = videoPlay.url;
        String is_sc_xid = videoPlay.xid;
        // Updating the cache first makes the isVideoCollect call at the end query the new video.
        CacheUtils.putUserId(PlayVideoActivity.this, "playing_xid", is_sc_xid);
        Log.e("TAG", "播放器--->" + vuid);
        Log.e("TAG", "是否收藏--->" + is_sc_xid);
        String pu = "0";
        Bundle mBundle = new Bundle();
        mBundle.putInt("playMode", 10000);
        mBundle.putString("uuid", uuid);
        mBundle.putString("vuid", vuid);
        mBundle.putString("pu", pu);// 点播必填字段pu  缺省为0
        // The same player view is reused; only its data source is replaced.
        videoView.setDataSource(mBundle);
        Log.e("TAG", "播放视频--->" + mBundle);
        videoView.setVideoViewListener(videoViewListener);
        // Refreshes the star icon so it matches the newly selected video.
        isVideoCollect();
    }

    /**
     * 视频目录集合
     */
    private void initTab() {
        // Fragment order must match tab: position 0 pairs MenuFragment with the first title,
        // position 1 pairs DetailsFragment with the second.
        list = new ArrayList<Fragment>();
        list.add(new MenuFragment(PlayVideoActivity.this));
        list.add(new DetailsFragment(PlayVideoActivity.this));
        contentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        vp_play_video_content.setAdapter(contentPagerAdapter);
        tl_play_video_title.setupWithViewPager(vp_play_video_content);
        tl_play_video_title.setTabsFromPagerAdapter(contentPagerAdapter);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id do nothing.
        switch (v.getId()) {
            case R.id.ll_video_back:
                finish();
                break;
            case R.id.ll_video_share:
                getShareInfo();
                break;
            // Always sends an add request and never a removal; the server's "500" status reports a
            // video that is already favorited.
            case R.id.ll_video_collect:
                addVideoCollect();
                break;
        }
    }

    private void addVideoCollect() {
        StringRequest addVideoCollect  = new StringRequest(Request.Method.POST, "http://api.app.example/Api2/SyServer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "视频收藏--->" + response);
                processAddCollect(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "视频收藏失败--->" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "study_sc");
                map.put("type", "1");
                map.put("userId", GlobalConstant.USER_ID);
                map.put("id", videoId);
                return map;
            }
        };
        VolleyManager.getRequestQueue().add(addVideoCollect);
    }

    private void processAddCollect(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // "200" shows a toast and sets the starred icon; "500" only shows the
            // already-favorited toast; any other status is silent.
            if ("200".equals(status)) {
                Toast.makeText(PlayVideoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                Drawable stared_video = getResources().getDrawable(R.drawable.video_stared);
                stared_video.setBounds(0, 0, stared_video.getMinimumWidth(), stared_video.getMinimumHeight());
                tv_play_video.setCompoundDrawables(stared_video, null, null, null);
            } else if ("500".equals(status)) {
                Toast.makeText(PlayVideoActivity.this, "您已收藏", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setVideoAreaSize() {
        // Posting defers the measurement until after layout, when getWidth returns the real width
        // instead of 0.
        videoContainer.post(new Runnable() {
            public void run() {
                int width = videoContainer.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                cachedHeight = (int) (width * 3f / 4f);
                cachedHeight = (int) (width * 9f / 16f);
                ViewGroup.LayoutParams videoLayoutParams = videoContainer.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The applied height is the width times 9/16 cast to int, e.g. a 1080 px wide
                // container gives 607 (607.5 truncated).
                videoLayoutParams.height = cachedHeight;
                videoContainer.setLayoutParams(videoLayoutParams);
                videoContainer.requestFocus();
            }
        });

    }

    /**
     * Serves fragments from list and titles from tab, both indexed by page position.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // If tab had more entries than list, getItem would throw IndexOutOfBoundsException for
            // the extra position.
            return tab.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tab[position];
        }
    }

    /**
     * The share window opens only after this request succeeds and both fields parse; on a network
     * error nothing is shown.
     */
    private void getShareInfo() {
        StringRequest getShareInfo = new StringRequest(Request.Method.POST, "http://api.app.example/Api2/SyServer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "分享数据" + response);
                processJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Design onErrorResponse()" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "study_share");
                // Uses the xid from the launching intent, which onEvent does not change.
                map.put("id", video_list);
                return map;
            }
        };
        VolleyManager.getRequestQueue().add(getShareInfo);
    }

    private void processJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Expects list.title and list.content; if either is missing the JSONException is
            // printed and no share window opens.
            JSONObject list = jsonObject.getJSONObject("list");
            share_title = list.getString("title");
            share_content = list.getString("content");
            // Called only after both fields are stored, so initShareParams later sees values from
            // this response.
            showShare();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showShare() {
        // 实例化PopupWindow
        menuWindow = new ShareSelectWindow(PlayVideoActivity.this, itemClick);
        // 显示窗口
        menuWindow.showAtLocation((View) findViewById(R.id.ll_video_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    // 分享
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The window closes on any tap; ids other than the two share entries only dismiss it.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_friend_share:
                    // These strings are the platform names handed to ShareSDK.getPlatform in
                    // shareContent.
                    initName("Wechat");
                    break;
                case R.id.tv_circle_share:
                    initName("WechatMoments");
                    break;
            }
        }
    };
    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    /**
     * Must be set before a share for this listener to be attached to the platform.
     */
    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    private void initName(String platName) {
        // 平台设置方法
        shareContent(platName);
    }

    /**
     * 通过名字获得平台，并且设置分享内容，分享到对应的平台
     *
     * @param platName 平台名
     */
    private void shareContent(String platName) {
        Platform plat = ShareSDK.getPlatform(getApplicationContext(), platName);
        if (platformActionListener != null) {
            plat.setPlatformActionListener(platformActionListener);
        }

        // Parameters are rebuilt on every share, so the result reflects the latest share info.
        initShareParams();
        plat.share(shareParams);
    }

    /**
     * 初始化分享内容
     */
    public void initShareParams() {
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享类型
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(share_title);
        sp.setText(share_content);
        sp.setSite(this.getString(R.string.app_name));//分享此内容的网站名称，仅在QQ空间使用
        sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.android.syxy");
        //设置本地图片路径
        File file = new File(getFilesDir(), "icon_sheyi_logo.png");
        if (file.exists()) {
            sp.setImagePath(file.getAbsolutePath());
        }
        shareParams = sp;
    }
}
