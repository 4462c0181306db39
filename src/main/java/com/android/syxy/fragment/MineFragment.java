/*
 * Shows the user's profile screen and links to personal sub-screens. onActivityCreated looks up
 * the views, wires the click listeners, then calls initData. onResume calls initData again, so
 * returning to the screen refreshes it. initData branches on GlobalConstant.USER_ID: guests see
 * the not-logged-in label and a default avatar, while logged-in users trigger a token-signed
 * user-info request whose reply processData uses to fill the avatar, nickname, company and
 * position. A status 500 reply clears the shared user id and marks the user signed out, so the
 * next initData takes the guest branch.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.activity.mineActivity.MyAttentionActivity;
import com.android.syxy.activity.mineActivity.MyCollectActivity;
import com.android.syxy.activity.mineActivity.MySettingActivity;
import com.android.syxy.activity.mineActivity.MyStudyActivity;
import com.android.syxy.activity.mineActivity.MySubscribeActivity;
import com.android.syxy.activity.mineActivity.MyTopicActivity;
import com.android.syxy.activity.mineActivity.PersonInfoActivity;
import com.android.syxy.base.BaseFragment;
import com.android.syxy.bean.MineBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.utils.MD5Encoder;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.android.syxy.widget.NoDoubleClickListener;
import com.android.syxy.widget.SignInStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xiao.ablepsia.Ablepsia;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MineFragment extends BaseFragment {

    /**
     * Set by the constructor or by onAttach; used by Glide, CacheUtils and the navigation
     * listeners.
     */
    private Context context;

    public MineFragment(Context context) {
        this.context = context;
    }

    public MineFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private LinearLayout ll_mine_study;
    private LinearLayout ll_mine_subscribe;
    private LinearLayout ll_mine_attention;
    private LinearLayout ll_mine_topic;
    private LinearLayout ll_mine_collect;
    private LinearLayout ll_mine_setting;
    private LinearLayout ll_person_info;
    /**
     * Holds the name and company details; shown only after a 200 reply and hidden in the guest and
     * 500 cases.
     */
    private LinearLayout ll_persion_details;
    /**
     * Avatar URL used in both the guest branch and the status 500 branch.
     */
    private String default_header = "http://res1.course-app.example/images/default.png";

    private TextView tv_mine_username;
    private TextView tv_mine_dentity;
    private TextView tv_mine_no_login;
    private TextView tv_mine_company;
    private View view;
    private CircleImageView civ_mine_header;
    private LinearLayout ll_company_position;
    /**
     * Shown only when both company and position are present; every other path hides it.
     */
    private View mine_split_line;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Kept in a field because onActivityCreated passes it to findView.
            view = inflater.inflate(R.layout.mine_fragment, null);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findView must run before initData, because initData and processData use the fields it
        // fills.
        findView(view);

        initData();

    }

    private void findView(View view) {
        ll_mine_study = (LinearLayout) view.findViewById(R.id.ll_mine_study);
        ll_mine_subscribe = (LinearLayout) view.findViewById(R.id.ll_mine_subscribe);
        ll_mine_attention = (LinearLayout) view.findViewById(R.id.ll_mine_attention);
        ll_mine_topic = (LinearLayout) view.findViewById(R.id.ll_mine_topic);
        ll_mine_collect = (LinearLayout) view.findViewById(R.id.ll_mine_collect);
        ll_mine_setting = (LinearLayout) view.findViewById(R.id.ll_mine_setting);
        ll_person_info = (LinearLayout) view.findViewById(R.id.ll_person_info);
        ll_persion_details = (LinearLayout) view.findViewById(R.id.ll_persion_details);
        ll_company_position = (LinearLayout) view.findViewById(R.id.ll_company_position);

        tv_mine_username = (TextView) view.findViewById(R.id.tv_mine_username);
        tv_mine_dentity = (TextView) view.findViewById(R.id.tv_mine_dentity);
        tv_mine_no_login = (TextView) view.findViewById(R.id.tv_mine_no_login);
        tv_mine_company = (TextView) view.findViewById(R.id.tv_mine_company);

        mine_split_line = view.findViewById(R.id.mine_split_line);


        civ_mine_header = (CircleImageView) view.findViewById(R.id.civ_mine_header);

        // Listeners are attached once for each view creation, right after the views are found.
        setListener();
    }

    private void initData() {

        // Reads the shared static user id on every call, so a login or logout elsewhere takes
        // effect on the next resume.
        if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {

            // The split line is hidden first; processData shows it again only when both company
            // and position are present.
            mine_split_line.setVisibility(View.GONE);

            getDataFromNet();
        } else {

            tv_mine_no_login.setVisibility(View.VISIBLE);
            ll_persion_details.setVisibility(View.GONE);

            Glide.with(context)
                    .load(default_header)
                    .into(civ_mine_header);

        }

    }

    /**
     * onResume follows onActivityCreated on the first show, so initData runs twice then, and a
     * logged-in user sends two requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        Log.e("TAG", "tag--->");

    }

    private void getDataFromNet() {

        // The map is built inside the try so an exception from MD5Encoder.encode is caught; action
        // and userId are already in the map by then, so the request is still sent, only without a
        // token.
        Map<String, String> map = null;
        try {
            map = new HashMap<>();
            map.put("action", "user_info");
            map.put("userId", GlobalConstant.USER_ID);
            // token = MD5(action + userId + salt)
            map.put("token", MD5Encoder.encode("user_info" + GlobalConstant.USER_ID + "TOKEN_SALT_PLACEHOLDER"));
        } catch (Exception e) {
            e.printStackTrace();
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
                Log.e("TAG", "我的页面成功--->" + response.body());
                processData(response.body());

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure is only logged; whatever the screen already shows stays.
                Log.e("TAG", "我的页面失败--->" + t.toString());


            }
        });


    }

    private void processData(String body) {
        Gson gson = new Gson();
        // Gson returns null for a null body, which the check below handles.
        MineBean mineBean = gson.fromJson(body, MineBean.class);
        //页面重建后旧页面的回复不再处理
        if (mineBean == null || !isAdded()) {
            return;
        }


        int status = mineBean.getStatus();
        // Status 200 fills the profile, 500 resets to the guest state, and any other status
        // changes nothing.
        if (status == 200) {

            // Made visible before the list null check, so a 200 reply without a list shows the
            // section with its earlier contents.
            ll_persion_details.setVisibility(View.VISIBLE);

            MineBean.ListBean list = mineBean.getList();
            if (list != null) {
                String headimgurl = list.getHeadimgurl();
                String company = list.getCompany();
                String nickname = list.getNickname();
                String position = list.getPosition();

                Glide.with(context)
                        .load(headimgurl)
                        .into(civ_mine_header);

                tv_mine_username.setText(nickname);
                // Nickname and avatar URL are stored through CacheUtils under the keys nickname
                // and headurl.
                CacheUtils.putUserId(context, "nickname", nickname);
                CacheUtils.putUserId(context, "headurl", headimgurl);

                // The four checks below cover every combination of empty and non-empty company and
                // position, and exactly one of them runs. For example, with company set and
                // position empty, the third branch shows the row, hides the split line and sets
                // only the company, so tv_mine_dentity keeps any earlier text.
                if (TextUtils.isEmpty(company) && TextUtils.isEmpty(position)) {

                    ll_company_position.setVisibility(View.GONE);
                    tv_mine_no_login.setVisibility(View.GONE);

                }
                if (TextUtils.isEmpty(company) && !TextUtils.isEmpty(position)) {


                    ll_company_position.setVisibility(View.VISIBLE);
                    mine_split_line.setVisibility(View.GONE);
                    tv_mine_no_login.setVisibility(View.GONE);
                    tv_mine_dentity.setText(position);

                }
                if (!TextUtils.isEmpty(company) && TextUtils.isEmpty(position)) {
                    ll_company_position.setVisibility(View.VISIBLE);
                    mine_split_line.setVisibility(View.GONE);
                    tv_mine_no_login.setVisibility(View.GONE);
                    tv_mine_company.setText(company);

                }
                if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(position)) {
                    ll_company_position.setVisibility(View.VISIBLE);
                    mine_split_line.setVisibility(View.VISIBLE);
                    tv_mine_no_login.setVisibility(View.GONE);
                    tv_mine_dentity.setText(position);
                    tv_mine_company.setText(company);
                }
            }


        } else if (status == 500) {

            tv_mine_no_login.setVisibility(View.VISIBLE);
            ll_persion_details.setVisibility(View.GONE);

            Glide.with(context)
                    .load(default_header)
                    .into(civ_mine_header);

            // After this, GlobalConstant.USER_ID is null, so TextUtils.isEmpty reports it as
            // empty: initData takes the guest branch, and LiveFragment's request omits userId.
            GlobalConstant.USER_ID = null;

            SignInStatus.changeStatus(false);
        }
    }

    /**
     * Each of the seven entry rows gets its own listener.
     */
    private void setListener() {
        ll_person_info.setOnClickListener(info);
        ll_mine_study.setOnClickListener(study);
        ll_mine_subscribe.setOnClickListener(subscribe);
        ll_mine_attention.setOnClickListener(attention);
        ll_mine_topic.setOnClickListener(topic);
        ll_mine_collect.setOnClickListener(collect);
        ll_mine_setting.setOnClickListener(setting);
    }

    /**
     * Each listener follows the same pattern: it installs a new IsDoctor with Ablepsia, then opens
     * its target activity from the fragment's context.
     */
    NoDoubleClickListener info = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.open(context, PersonInfoActivity.class);
        }
    };

    NoDoubleClickListener study = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {

            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.open(context, MyStudyActivity.class);

        }
    };

    NoDoubleClickListener subscribe = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.open(context, MySubscribeActivity.class);
        }
    };

    NoDoubleClickListener attention = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.open(context, MyAttentionActivity.class);
        }
    };

    NoDoubleClickListener topic = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.open(context, MyTopicActivity.class);
        }
    };

    NoDoubleClickListener collect = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.open(context, MyCollectActivity.class);
        }
    };

    NoDoubleClickListener setting = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {

            Ablepsia.setDoctor(new IsDoctor());
            Ablepsia.open(context, MySettingActivity.class);

        }
    };


}
