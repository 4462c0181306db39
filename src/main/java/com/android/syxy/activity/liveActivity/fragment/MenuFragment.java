/*
 * Lists the entries of a video menu and lets the user switch the playing video. After the view is
 * created, onActivityCreated finds the list view and sends a "study_info" request carrying vid,
 * plus the user id when one is set. The JSON reply is parsed into VideoMenuBean and shown through
 * PlayVideoMenuAdapter, and the entry whose xid matches the stored xid is marked and scrolled to.
 * Tapping an entry marks it and hands its url and xid to the host PlayVideoActivity. setVid must
 * be called before the request is built and setXid before the reply is processed.
 */
package com.android.syxy.activity.liveActivity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.syxy.R;
import com.android.syxy.activity.homeActivity.PlayVideoActivity;
import com.android.syxy.adapter.PlayVideoMenuAdapter;
import com.android.syxy.base.BaseFragment;
import com.android.syxy.bean.VideoMenuBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.NoDoubleItemClickListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MenuFragment extends BaseFragment {


    private Context context;

    private View view;
    private ListView lv_video_menu;
    private String xid;
    private String vid;
    private List<VideoMenuBean.ListBeanX.ListBean> list;
    private PlayVideoMenuAdapter adapter;

    public MenuFragment(Context context) {
        this.context = context;
    }

    public MenuFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any context passed to the constructor; this context is later cast to
        // PlayVideoActivity in the item listener, so the host must be that activity.
        this.context = context;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.fragment_video_menu, null);
        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv_video_menu = (ListView) view.findViewById(R.id.lv_video_menu);
        initData();

    }

    private void initData() {
        getDataFromNet();


    }

    private void getDataFromNet() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "study_info");
        map.put("id", vid);
        // userId is sent only when GlobalConstant.USER_ID is non-empty; a null or empty id leaves
        // the key out of the request.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID))
            map.put("userId", GlobalConstant.USER_ID);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.videoapp.example/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        // enqueue runs the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread, so processJson may update the list view directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "视频列表成功--->" + response.body());

                processJson(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "视频列表失败--->" + t.toString());
            }
        });
    }

    private void processJson(String body) {
        Gson gson = new Gson();
        VideoMenuBean videoMenuBean = gson.fromJson(body, VideoMenuBean.class);
        if (videoMenuBean == null) {
            return;
        }
        // Only status 200 with a non-null inner list fills the menu; any other status or a missing
        // list leaves the list view empty and without an item listener.
        int status = videoMenuBean.getStatus();
        if (status == 200) {
            VideoMenuBean.ListBeanX listBeanX = videoMenuBean.getList();
            if (listBeanX != null) {
                list = listBeanX.getList();
                if (list != null) {
                    adapter = new PlayVideoMenuAdapter(context, list);
                    lv_video_menu.setAdapter(adapter);
                    // Each entry whose xid equals the stored xid is marked and scrolled to. For
                    // example, with entry xids [a, b, c] and xid "b", position 1 is selected; with
                    // several matches the last one is where the list ends up.
                    for (int i = 0; i < list.size(); i++) {
                        String sid = list.get(i).getXid();
                        if (xid.equals(sid)) {
                            adapter.isSelect(i);
                            adapter.notifyDataSetChanged();
                            lv_video_menu.setSelection(i);

                        }

                    }
                    // The listener is attached only after list and adapter are set, so a tap
                    // always has an entry to read.
                    lv_video_menu.setOnItemClickListener(videomenu);
                }
            }
        }
    }

    /**
     * Taps reach onNoDoubleItemClick through NoDoubleItemClickListener; it reads the list and
     * adapter that processJson stored in fields.
     */
    NoDoubleItemClickListener videomenu = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            //点击时选中该条目并播放对应视频
            VideoMenuBean.ListBeanX.ListBean listBean = list.get(position);
            String url = listBean.getUrl();
            adapter.isSelect(position);
            adapter.notifyDataSetChanged();
            // The cast needs the host to be a PlayVideoActivity; setUrl receives the tapped
            // entry's url and xid to switch playback.
            PlayVideoActivity playVideoActivity = (PlayVideoActivity) context;
            playVideoActivity.setUrl(url, listBean.getXid());
        }
    };

}
