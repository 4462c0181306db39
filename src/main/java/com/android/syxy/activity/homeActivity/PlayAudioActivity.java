/*
 * Plays one audio track, chosen by the "xid" intent extra, and shows its comments beneath a player
 * header that scrolls with them. initData fetches the track info, its comments and the ordered
 * track list of the "lid" list. processAudioInfo fills the header, sets the collect and follow
 * states and starts MediaManager playback. The handler then ticks once a second, and at the end of
 * a track playRight moves xid on and refetches. Prev/next, collect, follow, send and load-more
 * each post form parameters through APIService and update the shared xid, action, list, page and
 * flag state from the JSON answer.
 */
package com.android.syxy.activity.homeActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.adapter.AudioReplyAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.AttentionAudioBean;
import com.android.syxy.bean.AudioInfoBean;
import com.android.syxy.bean.AudioListBean;
import com.android.syxy.bean.AudioReplyBean;
import com.android.syxy.bean.InvitationReplyBean;
import com.android.syxy.bean.ReplyAudioBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.view.ShareSelectWindow;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.AndroidBug5497Workaround;
import com.android.syxy.widget.AudioListWindow;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.MediaManager;
import com.android.syxy.widget.NoDoubleClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xiao.ablepsia.Ablepsia;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PlayAudioActivity extends BaseActivity {
    private ListView lv_play_audio;
    private ImageView iv_play_audio_back;
    private ImageView iv_play_audio_share;
    private ImageView iv_play_audio_bg;
    private TextView tv_play_audio_title;
    private TextView tv_send_reply;
    private TextView tv_teachter_name;
    private TextView tv_teachter_details;
    private TextView tv_play_audio_attention;
    private TextView tv_play_audio_no_attention;
    private CircleImageView civ_play_audio_pic;
    private CircleImageView civ_image_head;
    private EditText et_send_reply;
    /**
     * Id of the track on screen; every info, comment, collect and reply request sends it, and
     * playLeft, playRight and getXid replace it to switch tracks.
     */
    private String xid;
    /**
     * Passed unchanged to ShareSelectWindow together with the title, content and xid.
     */
    private String tag = "4";
    /**
     * Comment rows behind the adapter: replaced by each first-page answer, extended at the end by
     * loadMore and at the front by a newly sent reply.
     */
    private List<AudioReplyBean.ListBean> list;
    private AudioReplyAdapter adapter;
    private ShareSelectWindow menuWindow;
    /**
     * title and content come from the latest info answer and feed the share window; did is passed
     * on to the track list window.
     */
    private String title;
    private String content;
    private String did;
    /**
     * Author id from the info answer; follow and unfollow send it, so it is null until the first
     * info answer arrives.
     */
    private String uid;
    /**
     * List id from the intent; used to fetch the ordered track list and to open the list window.
     */
    private String lid;
    private SeekBar sb_seekbar;
    private ImageView iv_left_audio;
    private ImageView iv_play_audio;
    private ImageView iv_stop_audio;
    private ImageView iv_right_audio;
    private TextView tv_collect_audio;
    private TextView tv_play_audio_list;
    private AudioListWindow audioListWindow;
    /**
     * Ordered tracks of the list, used by playLeft and playRight to find neighbours; null until
     * the list answer with status 200 arrives.
     */
    private List<AudioListBean.ListBeanX.ListBean> audio_list;
    private Bitmap bitmap;
    private TextView tv_total_time;
    private TextView tv_current_progress;
    /**
     * Gate for paging: true allows the scroll listener to call loadMore, and a status-500 page
     * answer sets it false until a first-page answer or onResume sets it back.
     */
    private boolean flag = true;
    /**
     * Page number the next loadMore asks for; the first-page request sends no page, so counting
     * starts at 2 and is reset to 2 with each new first page.
     */
    private int page = 2;
    /**
     * Holds the collect action opposite to the one that will be sent next; collectAudio flips it
     * before posting.
     */
    private String action;
    /**
     * Audio URL last handed to MediaManager; processAudioInfo compares against it so that a
     * repeated info answer does not restart playback.
     */
    private String playingAudio;

    @Override
    protected void onResume() {
        super.onResume();
        flag = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                getAudioInfoFromNet();
            }
        }.start();
    }

    /**
     * Lets other code switch the track: reloads info and comments for the new id but keeps the
     * current track list, and since the new audio URL differs from playingAudio the new track
     * starts.
     */
    public void getXid(String xid) {
        this.xid = xid;
        getAudioInfoFromNet();
        getReplyFromNet();
    }

    // Updates the seek bar and time labels once a second; moves to the next track at the end,
    // where the loop stops until the next track is prepared
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Seconds, not milliseconds, are the unit of the seek bar, so its max and the
                    // labels share one scale.
                    int duration = MediaManager.getInstance().getDuration() / 1000;
                    sb_seekbar.setMax(duration);
                    // Formats as mm:ss with zero padding; e.g. 125 s gives min 2, sec 5 and
                    // "02:05", while 605 s gives min 10 and "10:05".
                    int min = duration / 60;
                    int sec = duration % 60;
                    if (min > 9) {
                        if (sec > 9) {
                            tv_total_time.setText("" + min + ":" + sec);
                        } else {
                            tv_total_time.setText("" + min + ":0" + sec);
                        }
                    } else if (min >= 0 && min < 10) {
                        if (sec > 9) {
                            tv_total_time.setText("0" + min + ":" + sec);
                        } else {
                            tv_total_time.setText("0" + min + ":0" + sec);
                        }
                    }
                    // Position is also cut to whole seconds, so the progress matches the max set
                    // above.
                    int currentPosition = MediaManager.getInstance().getCurrentPosition();
                    int cur_pos = currentPosition / 1000;
                    sb_seekbar.setProgress(cur_pos);
                    int c_min = cur_pos / 60;
                    int c_sec = cur_pos % 60;
                    if (c_min > 9) {
                        if (c_sec > 9) {
                            tv_current_progress.setText("" + c_min + ":" + c_sec);
                        } else {
                            tv_current_progress.setText("" + c_min + ":0" + c_sec);
                        }
                    } else if (c_min >= 0 && c_min < 10) {
                        if (c_sec > 9) {
                            tv_current_progress.setText("0" + c_min + ":" + c_sec);
                        } else {
                            tv_current_progress.setText("0" + c_min + ":0" + c_sec);
                        }
                    }
                    // Whole-second comparison detects the end: a 125480 ms track has duration 125,
                    // and any position from 125000 ms gives 125; the tick is then not rescheduled
                    // and onPrepared of the next track starts a new loop.
                    if (cur_pos == duration) {
                        tv_current_progress.setText("00:00");
                        sb_seekbar.setProgress(0);
                        iv_play_audio.setVisibility(View.VISIBLE);
                        iv_stop_audio.setVisibility(View.GONE);
                        playRight();
                        break;
                    }
                    // Re-posting itself keeps the once-a-second loop alive for as long as the end
                    // is not reached.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };
    /**
     * Blurred cover shown behind the header; kept as a field so onDestroy can recycle it.
     */
    private Bitmap blurBitmap;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_audio);
        AndroidBug5497Workaround.assistActivity(this);
        // Looks up every view, most of them inside the list header, and installs the scroll
        // listener for paging.
        invalidataView();
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // xid picks the track and lid the list it belongs to; both are used by the requests
        // started below.
        xid = intent.getStringExtra("xid");
        lid = intent.getStringExtra("lid");
        // The three requests are enqueued independently, so their answers may arrive in any order;
        // prev/next stay inert until the list answer fills audio_list.
        new Thread() {
            @Override
            public void run() {
                super.run();
                getAudioInfoFromNet();
                getReplyFromNet();
                getAudioListFromNet();
            }
        }.start();
        // Remembers the last progress and seeks only when the user lets go, so dragging does not
        // issue a seek for every step.
        sb_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                // Progress is in seconds and seekTo takes milliseconds; e.g. progress 90 seeks to
                // 90000 ms.
                MediaManager.getInstance().seekTo(progress * 1000);
            }
        });
    }

    private void getAudioListFromNet() {
        Map<String, String> params = new HashMap<>();
        // Sort "2" is sent as given; the server decides what that order is, and prev/next follow
        // whatever order it returns.
        params.put("action", "daka_list_data");
        params.put("id", lid);
        params.put("sort", "2");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample-host.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<String> call = apiService.call(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频列表成功--->" + response.body());
                // Retrofit hands the answer back on the main thread on Android, so the processing
                // methods may touch views directly.
                processList(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频列表失败--->" + t.toString());

            }
        });
    }

    private void processList(String string) {
        // Gson returns null for a null or empty body, which the check below turns into a silent
        // return.
        AudioListBean audioListBean = new Gson().fromJson(string , AudioListBean.class);
        if (audioListBean == null) {
            return;
        }
        int status = audioListBean.getStatus();
        // Any status other than 200 leaves audio_list as it was, so prev/next keep the previous
        // list or stay inert.
        if(status == 200){
            AudioListBean.ListBeanX listBeanX = audioListBean.getList();
            if(listBeanX != null){
                audio_list = listBeanX.getList();
            }
        }
    }

    private void getReplyFromNet() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "daka_comment_list");
        params.put("id", xid);
        // userId is added only for a logged-in user, so the server can mark per-user state such as
        // likes on each comment.
        if(!TextUtils.isEmpty(GlobalConstant.USER_ID)){
            params.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample-host.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<String> call = apiService.call(params);
        Log.e("TAG", "map--->" + params.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频评论成功--->" + response.body());
                processReplyInfo(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频评论失败--->" + t.toString());
            }
        });
    }

    private void processReplyInfo(String string) {
        AudioReplyBean audioReplyBean = new Gson().fromJson(string, AudioReplyBean.class);
        if (audioReplyBean == null) {
            return;
        }
        int status = audioReplyBean.getStatus();
        // Taking a fresh first page resets paging: the next loadMore asks for page 2 and the gate
        // is reopened.
        list = audioReplyBean.getList();
        page = 2;
        flag = true;
        if(status == 200){
            if(list != null){
                // A new adapter replaces the old one, so comments of a track shown earlier do not
                // stay on screen after prev/next.
                adapter = new AudioReplyAdapter(this, list);
                lv_play_audio.setAdapter(adapter);
            }
        }else if(status == 500){
            // Status 500 also installs an adapter over whatever list the answer carries, replacing
            // the rows of the previous track.
            adapter = new AudioReplyAdapter(this, list);
            lv_play_audio.setAdapter(adapter);
        }
    }

    private void getAudioInfoFromNet() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "daka_data_info");
        params.put("id", xid);
        if(!TextUtils.isEmpty(GlobalConstant.USER_ID)){
            params.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample-host.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<String> call = apiService.call(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频信息成功--->" + response.body());
                processAudioInfo(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频信息失败--->" + t.toString());
            }
        });
    }

    private void processAudioInfo(String result) {
        AudioInfoBean audioInfoBean = new Gson().fromJson(result, AudioInfoBean.class);
        if (audioInfoBean == null) {
            return;
        }
        // An answer that comes after the screen is gone starts nothing
        if (isDestroyed()) {
            return;
        }
        int status = audioInfoBean.getStatus();
        // Only status 200 with a non-null list updates the header and playback; any other answer
        // leaves the screen unchanged.
        if(status == 200){
            AudioInfoBean.ListBean audioNext = audioInfoBean.getList();
            if(audioNext != null){
                int isGz = audioNext.getIsGz();
                int isSc = audioNext.getIsSc();
                String audio = audioNext.getAudio();
                Log.e("TAG", "auido--->" + audio);
                String pic = audioNext.getPic();
                audioNext.getTimes();
                String avatar = audioNext.getAvatar();
                String scnum = audioNext.getScnum();
                uid = audioNext.getUid();
                String nickname = audioNext.getNickname();
                title = audioNext.getTitle();
                content = audioNext.getContent();
                did = audioNext.getDid();
                audioNext.getId();
                tv_teachter_name.setText(nickname);
                tv_play_audio_title.setText(title);
                tv_teachter_details.setText(content);
                tv_collect_audio.setText(scnum);
                // Sets the icon for the current collect state and stores the opposite action; e.g.
                // isSc 1 stores "daka_datasc_add", which collectAudio flips to "daka_datasc_del"
                // before sending, so a tap removes it.
                if(isSc == 1){
                    Drawable video_stared = getResources().getDrawable(R.drawable.icon_subscribe);
                    video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
                    tv_collect_audio.setCompoundDrawables(null, video_stared, null, null);
                    action = "daka_datasc_add";
                }else if(isSc == 0){
                    Drawable video_stared = getResources().getDrawable(R.drawable.audio_unsubscribe);
                    video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
                    tv_collect_audio.setCompoundDrawables(null, video_stared, null, null);
                    action = "daka_datasc_del";
                }
                // Exactly one of the follow and unfollow buttons is shown, matching isGz; values
                // other than 0 and 1 leave both as they were.
                if(isGz == 1){
                    tv_play_audio_attention.setVisibility(View.GONE);
                    tv_play_audio_no_attention.setVisibility(View.VISIBLE);
                }else if(isGz == 0){
                    tv_play_audio_attention.setVisibility(View.VISIBLE);
                    tv_play_audio_no_attention.setVisibility(View.GONE);
                }
                // Download the cover and show a blurred copy as the background
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Opening the URL and decoding block, so they run on this worker
                            // thread; only setting the image goes back to the UI thread.
                            InputStream is = new URL(pic).openStream();
                            bitmap = BitmapFactory.decodeStream(is);
                            blurBitmap = blurBitmap(bitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_play_audio_bg.setImageBitmap(blurBitmap);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                // Glide loads the avatar and cover asynchronously and binds them to this
                // activity's lifecycle.
                Glide.with(this).load(avatar).into(civ_image_head);
                Glide.with(this).load(pic).into(civ_play_audio_pic);
                // A fresh answer for the audio already playing (onResume's) leaves the playback as it is;
                // previous and next always play their track
                if (TextUtils.equals(audio, playingAudio)) {
                    return;
                }
                // Recorded before playback starts, so a second info answer for the same URL
                // arriving during preparation also returns early.
                playingAudio = audio;
                // Playback starts only once the player is prepared; the completion listener is
                // empty because end of track is detected by the tick loop instead.
                MediaManager.playAudio(audio, new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        MediaManager.getInstance().start();
                        // Removing pending ticks first keeps a single loop running when a new
                        // track is prepared while the old loop is still scheduled.
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                }, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                // Shows the pause button, since playback is about to start.
                iv_play_audio.setVisibility(View.GONE);
                iv_stop_audio.setVisibility(View.VISIBLE);
            }
        }
    }

    private Bitmap blurBitmap(Bitmap bitmap){
        // Output has the same size as the source, so the background keeps the cover's aspect.
        Bitmap outBitmap = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(getApplicationContext());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; 18 gives a strong blur.
        blurScript.setRadius(18.f);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(outBitmap);
        // The source bitmap is recycled here, so the bitmap field afterwards refers to a recycled
        // bitmap, which onDestroy checks with isRecycled.
        bitmap.recycle();
        rs.destroy();
        return outBitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the shared player, so audio does not continue after the screen is
        // closed.
        MediaManager.release();
        if (handler != null) {
            // Drops queued ticks so handleMessage does not run against a destroyed screen; the
            // field is then nulled.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Each bitmap is recycled only if not already recycled, since blurBitmap recycles the
        // source on success.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if(blurBitmap != null && !blurBitmap.isRecycled()){
            blurBitmap.recycle();
            blurBitmap = null;
        }
        System.gc();
        // Clears the references to popup windows and listeners held by this activity.
        if(menuWindow != null){
            menuWindow = null;
        }
        if(audioListWindow != null){
            audioListWindow = null;
        }
        if(share != null){
            share = null;
        }
        if(send != null){
            send = null;
        }
        if(attention != null){
            attention = null;
        }
        if(noAttention != null){
            noAttention = null;
        }
        if(left != null){
            left = null;
        }
        if(right != null){
            right = null;
        }
        if(play != null){
            play = null;
        }
        if(stop != null){
            stop = null;
        }
        if(collect != null){
            collect = null;
        }
        if(audiolist != null){
            audiolist = null;
        }
        // The track list and comment rows are emptied as well as dropped.
        if(audio_list != null){
            audio_list.clear();
            audio_list = null;
        }
        if(list != null){
            list.clear();
            list = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Binds the listener fields declared below; they are field initializers, so they already
        // exist when this runs.
        iv_play_audio_back.setOnClickListener(back);
        iv_play_audio_share.setOnClickListener(share);
        tv_send_reply.setOnClickListener(send);
        tv_play_audio_attention.setOnClickListener(attention);
        tv_play_audio_no_attention.setOnClickListener(noAttention);
        tv_play_audio_list.setOnClickListener(audiolist);
        iv_left_audio.setOnClickListener(left);
        iv_right_audio.setOnClickListener(right);
        iv_play_audio.setOnClickListener(play);
        iv_stop_audio.setOnClickListener(stop);
        tv_collect_audio.setOnClickListener(collect);
    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Clears its own field before closing the screen.
            back = null;
            PlayAudioActivity.this.finish();
        }
    };

    NoDoubleClickListener share = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            showShare();
        }
    };

    private void showShare(){
        // A new share window is built on every tap with the current title, content and xid,
        // anchored at the bottom of the screen.
        menuWindow = new ShareSelectWindow(this, title, content, xid, tag);
        menuWindow.showAtLocation((View) this.findViewById(R.id.tv_play_audio_title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    NoDoubleClickListener audiolist = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            showAudioList();
        }
    };

    private void showAudioList(){
        // Passes lid and did to the list window and then the current xid, so the window can relate
        // itself to the track playing.
        audioListWindow = AudioListWindow.getInstance(this, lid, did);
        audioListWindow.showAtLocation((View) this.findViewById(R.id.tv_play_audio_title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        audioListWindow.setXid(xid);
    }

    NoDoubleClickListener left = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            playLeft();
        }
    };

    NoDoubleClickListener right = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            playRight();
        }
    };

    NoDoubleClickListener play = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Resumes the player where it paused and swaps the buttons to show pause.
            MediaManager.resume();
            iv_play_audio.setVisibility(View.GONE);
            iv_stop_audio.setVisibility(View.VISIBLE);
        }
    };

    NoDoubleClickListener stop = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Pauses the player; the tick loop keeps running, so the labels stay on the paused
            // position.
            MediaManager.pause();
            iv_play_audio.setVisibility(View.VISIBLE);
            iv_stop_audio.setVisibility(View.GONE);
        }
    };

    // Switches to the previous track, wrapping around to the last one
    private void playLeft(){
        // Clearing the URL forces the next info answer to start playback even if the new track has
        // the same audio URL.
        playingAudio = null;
        // Finds the current xid in audio_list; at index 0 it wraps to the last entry, e.g. in a
        // list of 5 tracks, index 0 moves to index 4 and index 3 moves to index 2.
        for (int i = 0; i < audio_list.size(); i++) {
            AudioListBean.ListBeanX.ListBean list_xid = audio_list.get(i);
            String id = list_xid.getXid();
            if(xid.equals(id)){
                if(i == 0){
                    list_xid = audio_list.get(audio_list.size() - 1);
                    String left_id = list_xid.getXid();
                    xid = left_id;
                    getAudioInfoFromNet();
                    getReplyFromNet();
                    break;
                }
                // Moves to the entry before the match, then refetches info and comments for the
                // new xid.
                list_xid = audio_list.get(i - 1);
                String left_id = list_xid.getXid();
                xid = left_id;
                getAudioInfoFromNet();
                getReplyFromNet();
            }
        }
    }

    // Switches to the next track, wrapping around to the first one
    private void playRight(){
        playingAudio = null;
        // Finds the current xid in audio_list; at the last index it wraps to 0, e.g. in a list of
        // 5 tracks, index 4 moves to index 0 and index 1 moves to index 2.
        for (int i = 0; i < audio_list.size(); i++) {
            AudioListBean.ListBeanX.ListBean list_xid = audio_list.get(i);
            String id = list_xid.getXid();
            if(xid.equals(id)){
                if(i == audio_list.size() - 1){
                    list_xid = audio_list.get(0);
                    String left_id = list_xid.getXid();
                    xid = left_id;
                    getAudioInfoFromNet();
                    getReplyFromNet();
                    break;
                }
                // Moves to the entry after the match and stops looping, so xid advances once per
                // call.
                list_xid = audio_list.get(i + 1);
                String left_id = list_xid.getXid();
                xid = left_id;
                getAudioInfoFromNet();
                getReplyFromNet();
                break;
            }
        }
    }

    NoDoubleClickListener collect = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Without a logged-in user, the login screen is opened through Ablepsia instead of
            // sending a request.
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.open(getApplicationContext(), LoginActivity.class);
            } else {
                collectAudio();
            }
        }
    };

    private void collectAudio(){
        // Flips the stored action to the request to send now; if action was never set, neither
        // branch matches and action is sent as it is.
        if("daka_datasc_add".equals(action)){
            action = "daka_datasc_del";
        }else if("daka_datasc_del".equals(action)){
            action = "daka_datasc_add";
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("id", xid);
        // The user id is required here, since the listener only calls this when it is set.
        params.put("userId", GlobalConstant.USER_ID);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample-host.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<String> call = apiService.call(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "音频收藏成功--->" + response.body());
                processCollect(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "音频收藏失败--->" + t.toString());
            }
        });
    }

    private void processCollect(String string) {
        InvitationReplyBean invitationReplyBean = new Gson().fromJson(string, InvitationReplyBean.class);
        if (invitationReplyBean == null) {
            return;
        }
        int status = invitationReplyBean.getStatus();
        String errmsg = invitationReplyBean.getErrmsg();
        if(status == 200){
            // Only the message text tells removal from addition: a message containing "取消"
            // switches to the uncollected icon, and any other 200 message switches to the
            // collected one.
            if(errmsg.contains("取消")){
                Drawable video_stared = getResources().getDrawable(R.drawable.audio_unsubscribe);
                video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
                tv_collect_audio.setCompoundDrawables(null, video_stared, null, null);
                String noCollect = tv_collect_audio.getText().toString().trim();
                // The count is read back from the label and changed by one, e.g. "12" becomes 11
                // on removal and 13 on addition.
                int likenum = Integer.parseInt(noCollect);
                --likenum;
                tv_collect_audio.setText("" + likenum);
                Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
            }else{
                Drawable video_stared = getResources().getDrawable(R.drawable.icon_subscribe);
                video_stared.setBounds(0, 0, video_stared.getMinimumWidth(), video_stared.getMinimumHeight());
                tv_collect_audio.setCompoundDrawables(null, video_stared, null, null);
                String Collect = tv_collect_audio.getText().toString().trim();
                int likenum = Integer.parseInt(Collect);
                ++likenum;
                tv_collect_audio.setText("" + likenum);
                Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
            }
        }else if(status == 500){
            // Status 500 only shows the server message and leaves the icon and count unchanged.
            setToast(errmsg);
        }
    }

    NoDoubleClickListener send = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Text is trimmed, so input of only spaces counts as empty; login is checked before
            // content.
            String content = et_send_reply.getText().toString().trim();
            if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                Ablepsia.setDoctor(new IsDoctor());
                Ablepsia.open(PlayAudioActivity.this, LoginActivity.class);
            } else {
                if (TextUtils.isEmpty(content)) {
                    setToast("请输入内容");
                    return;
                }
                sendReply(content);
            }
        }
    };

    private void sendReply(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "daka_comment_add");
        params.put("id", xid);
        params.put("userId", GlobalConstant.USER_ID);
        // Sends the trimmed text together with the track id and the user id.
        params.put("content", content);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample-host.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<String> call = apiService.call(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "评论音频成功--->" + response.body());
                processAudioReply(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "评论音频失败--->" + t.toString());
            }
        });
    }

    private void processAudioReply(String result) {
        ReplyAudioBean replyAudioBean = new Gson().fromJson(result, ReplyAudioBean.class);
        if (replyAudioBean == null) {
            return;
        }
        int status = replyAudioBean.getStatus();
        String errmsg = replyAudioBean.getErrmsg();
        if(status == 200){
            setToast(errmsg);
            // On success the input is cleared and the keyboard hidden before the new row is added.
            et_send_reply.setText("");
            hideKeyboard();
            ReplyAudioBean.ListBean replyData  = replyAudioBean.getList();
            if(replyData != null){
                // Copies the returned reply into the row type the adapter shows, so it can join
                // the loaded comments without a reload.
                AudioReplyBean.ListBean data = new AudioReplyBean.ListBean();
                data.setAddtime(replyData.getAddtime());
                data.setAvatar(replyData.getAvatar());
                data.setContent(replyData.getContent());
                Log.e("TAG", "content--->" + replyData.getContent());
                data.setDid(replyData.getDid());
                data.setIfDz(replyData.getIfDz());
                data.setLikenum(replyData.getLikenum());
                data.setNickname(replyData.getNickname());
                data.setUid(replyData.getUid());
                data.setXid(replyData.getXid());
                // Creates the list and adapter when no comment page has been loaded yet, so the
                // first reply still appears.
                if (list == null) {
                    list = new ArrayList<>();
                    adapter = new AudioReplyAdapter(this, list);
                    lv_play_audio.setAdapter(adapter);
                }
                // Inserting at index 0 puts the new reply above the loaded comments.
                list.add(0, data);
                adapter.notifyDataSetChanged();
            }
        }else if(status == 500){
            setToast(errmsg);
        }
    }

    NoDoubleClickListener attention = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            // A visitor is sent straight to the login screen instead of sending a follow request.
            if(TextUtils.isEmpty(GlobalConstant.USER_ID)){
                startActivity(new Intent(PlayAudioActivity.this, LoginActivity.class));
            }else{
                Map<String , String> params = new HashMap<>();
                params.put("action", "home_attention_add");
                // uid is the track author's id from the last info answer; the user id says who
                // follows.
                params.put("uid", uid);
                params.put("userId", GlobalConstant.USER_ID);
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("http://api.sample-host.example/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                APIService apiService = retrofit.create(APIService.class);
                Call<String> call = apiService.call(params);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.e("TAG", "音频关注成功--->" + response.body());
                        processAttention(response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("TAG", "音频关注失败--->" + t.toString());
                    }
                });
            }
        }
    };

    private void processAttention(String string) {
        AttentionAudioBean attentionAudioBean = new Gson().fromJson(string, AttentionAudioBean.class);
        if (attentionAudioBean == null) {
            return;
        }
        String errmsg = attentionAudioBean.getErrmsg();
        int status = attentionAudioBean.getStatus();
        if(status == 200){
            setToast(errmsg);
            // On success the follow button gives way to the unfollow button, the same swap
            // processAudioInfo does for isGz 1.
            tv_play_audio_attention.setVisibility(View.GONE);
            tv_play_audio_no_attention.setVisibility(View.VISIBLE);
        }else if(status == 500){
            setToast(errmsg);
        }
    }

    NoDoubleClickListener noAttention = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            if(TextUtils.isEmpty(GlobalConstant.USER_ID)){
                startActivity(new Intent(PlayAudioActivity.this, LoginActivity.class));
            }else{
                Map<String , String> params = new HashMap<>();
                params.put("action", "home_attention_del");
                // Same request shape as the follow listener, with the delete action.
                params.put("uid", uid);
                params.put("userId", GlobalConstant.USER_ID);
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("http://api.sample-host.example/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                APIService apiService = retrofit.create(APIService.class);
                Call<String> call = apiService.call(params);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.e("TAG", "音频取消关注成功--->" + response.body());
                        processNoAttention(response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("TAG", "音频取消关注失败--->" + t.toString());
                    }
                });
            }
        }
    };

    private void processNoAttention(String string) {
        InvitationReplyBean invitationReplyBean = new Gson().fromJson(string , InvitationReplyBean.class);
        if (invitationReplyBean == null) {
            return;
        }
        String errmsg = invitationReplyBean.getErrmsg();
        int status = invitationReplyBean.getStatus();
        if(status == 200){
            setToast(errmsg);
            // On success the unfollow button gives way to the follow button again.
            tv_play_audio_no_attention.setVisibility(View.GONE);
            tv_play_audio_attention.setVisibility(View.VISIBLE);
        }else if(status == 500){
            setToast(errmsg);
        }
    }

    private void invalidataView() {
        // The player controls live in a separate header layout, so most lookups below search this
        // view rather than the activity layout.
        View view = View.inflate(this, R.layout.lv_head, null);
        lv_play_audio = (ListView) findViewById(R.id.lv_play_audio);
        iv_play_audio_back = (ImageView) findViewById(R.id.iv_play_audio_back);
        iv_play_audio_share = (ImageView) findViewById(R.id.iv_play_audio_share);
        iv_play_audio_bg = (ImageView) view.findViewById(R.id.iv_play_audio_bg);
        tv_play_audio_title = (TextView) findViewById(R.id.tv_play_audio_title);
        tv_send_reply = (TextView) findViewById(R.id.tv_send_reply);
        tv_teachter_name = (TextView)view.findViewById(R.id.tv_teachter_name);
        tv_teachter_details = (TextView)view.findViewById(R.id.tv_teachter_details);
        tv_play_audio_attention = (TextView)view.findViewById(R.id.tv_play_audio_attention);
        tv_play_audio_no_attention = (TextView)view.findViewById(R.id.tv_play_audio_no_attention);
        civ_play_audio_pic = (CircleImageView)view.findViewById(R.id.civ_play_audio_pic);
        civ_image_head = (CircleImageView)view.findViewById(R.id.civ_image_head);
        et_send_reply = (EditText) findViewById(R.id.et_send_reply);
        sb_seekbar = (SeekBar) view.findViewById(R.id.sb_seekbar);
        iv_left_audio = (ImageView) view.findViewById(R.id.iv_left_audio);
        iv_play_audio = (ImageView) view.findViewById(R.id.iv_play_audio);
        iv_stop_audio = (ImageView) view.findViewById(R.id.iv_stop_audio);
        iv_right_audio = (ImageView) view.findViewById(R.id.iv_right_audio);
        tv_collect_audio = (TextView) view.findViewById(R.id.tv_collect_audio);
        tv_play_audio_list = (TextView) view.findViewById(R.id.tv_play_audio_list);
        tv_total_time = (TextView) view.findViewById(R.id.tv_total_time);
        tv_current_progress = (TextView) view.findViewById(R.id.tv_current_progress);
        // Adding the controls as a list header makes them scroll together with the comments.
        lv_play_audio.addHeaderView(view);
        lv_play_audio.setOnScrollListener(scrollListener);
    }

    // Loads the next page of comments when the list comes to rest at its last item
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // getCount includes the header, e.g. header plus 10 comments gives count 11, and
            // loading starts when position 10 is visible and scrolling has stopped.
            if (scrollState == SCROLL_STATE_IDLE
                    && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                // The gate stops further requests after the server answers status 500 for a page.
                if (flag) {
                    loadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private void loadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "daka_comment_list");
        params.put("id", xid);
        // Sends the page counter as text; a successful page then raises it by one.
        params.put("page", ""+page);
        if(!TextUtils.isEmpty(GlobalConstant.USER_ID)){
            params.put("userId", GlobalConstant.USER_ID);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.sample-host.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<String> call = apiService.call(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "加载更多成功--->" + response.body());
                processMoreReply(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "加载更多失败--->" + t.toString());
            }
        });
    }

    private void processMoreReply(String string) {
        AudioReplyBean audioReplyBean = new Gson().fromJson(string, AudioReplyBean.class);
        if (audioReplyBean == null) {
            return;
        }
        int status = audioReplyBean.getStatus();
        String errmsg = audioReplyBean.getErrmsg();
        if(status == 200){
            // Appends the new rows after those already shown, keeping the first page's adapter.
            List<AudioReplyBean.ListBean> listBean = audioReplyBean.getList();
            if(listBean != null){
                for (int i = 0; i < listBean.size(); i++) {
                    list.add(listBean.get(i));
                }
                adapter.notifyDataSetChanged();
                // Moves the counter on only when a page arrived, so a failed request asks for the
                // same page again.
                page++;
                flag = true;
            }
        }else if(status == 500){
            // Status 500 closes the gate so that scrolling to the end no longer sends requests,
            // and shows the server message.
            flag = false;
            setToast(errmsg);
        }
    }
}
