/*
 * Shows the signed-in user's profile and hands its current values to the edit screen.
 * getDataFromNet posts a user_info request carrying a token, and processData parses the reply,
 * stores each field and fills the views. The request runs from initData and again from onResume,
 * so returning from CompileActivity shows freshly loaded data. The compile listener copies the
 * stored fields into the Intent, so it sends whatever the last successful load held, or nulls if
 * none has finished.
 */
package com.android.syxy.activity.mineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.PersonInfoBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.MD5Encoder;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.NoDoubleClickListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.xiao.ablepsia.Symptom;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@Symptom("需要登录才能打开")
public class PersonInfoActivity extends BaseActivity {

    private ImageView iv_person_back;
    private TextView tv_person_info_compile;
    private LinearLayout ll_persion_info_xh;
    private TextView tv_person_info_company;
    private TextView tv_person_info_position;
    private TextView tv_person_info_address;
    private TextView tv_person_info_work_year;
    private TextView tv_person_info_details;
    private CircleImageView civ_person_info_header;
    private TextView tv_person_info_sex;
    private TextView tv_person_info_username;
    private TextView tv_person_info_nickname;
    private TextView tv_person_company;
    private TextView tv_person_dentity;
    private TextView tv_person_info_num;
    private View line_view;
    /**
     * Last values parsed by processData; the compile listener forwards some of them to
     * CompileActivity.
     */
    private String nickname;
    private String type;
    private String headimgurl;
    private String company;
    private String position;
    private String year;
    private String grsm;
    private String addr;
    private String sex;
    private String com_desc;
    private String xh;
    private String username;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_person_info);
        initializeView();
    }

    @Override
    protected void initData() {
        getDataFromNet();
    }

    @Override
    protected void setListener() {
        super.setListener();
        iv_person_back.setOnClickListener(back);

        tv_person_info_compile.setOnClickListener(compile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload on every resume so edits made in CompileActivity show on return.
        getDataFromNet();
    }

    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };
    NoDoubleClickListener compile = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Each extra key matches its field name. Values are whatever the last load stored.
            Intent intent = new Intent(PersonInfoActivity.this, CompileActivity.class);
            intent.putExtra("company",company);
            intent.putExtra("position",position);
            intent.putExtra("year",year);
            intent.putExtra("grsm",grsm);
            intent.putExtra("addr",addr);
            intent.putExtra("nickname",nickname);
            intent.putExtra("headimgurl",headimgurl);
            intent.putExtra("sex",sex);
            startActivity(intent);
        }
    };

    /**
     * 初始化View
     */
    private void initializeView() {

        iv_person_back = (ImageView) findViewById(R.id.iv_person_back);
        tv_person_info_compile = (TextView) findViewById(R.id.tv_person_info_compile);
        ll_persion_info_xh = (LinearLayout) findViewById(R.id.ll_persion_info_xh);
        tv_person_info_company = (TextView) findViewById(R.id.tv_person_info_company);
        tv_person_info_position = (TextView) findViewById(R.id.tv_person_info_position);
        tv_person_info_address = (TextView) findViewById(R.id.tv_person_info_address);
        tv_person_info_work_year = (TextView) findViewById(R.id.tv_person_info_work_year);
        tv_person_info_details = (TextView) findViewById(R.id.tv_person_info_details);
        civ_person_info_header = (CircleImageView) findViewById(R.id.civ_person_info_header);
        tv_person_info_sex = (TextView) findViewById(R.id.tv_person_info_sex);
        tv_person_info_username = (TextView) findViewById(R.id.tv_person_info_username);
        tv_person_info_nickname = (TextView) findViewById(R.id.tv_person_info_nickname);
        tv_person_info_num = (TextView) findViewById(R.id.tv_person_info_num);
        line_view = findViewById(R.id.line_view);
    }

    /**
     * 请求网络获得个人信息的数据
     */
    private void getDataFromNet() {
        Map<String, String> map = null;
        try {
            map = new HashMap<>();
            map.put("action", "user_info");
            map.put("userId", GlobalConstant.USER_ID);
            // The token is the MD5 of the action, user id and fixed key, joined in that order. If
            // encoding throws, the trace is printed and the request still goes out with action and
            // userId but no token.
            map.put("token", MD5Encoder.encode("user_info" + GlobalConstant.USER_ID + "YOUR_SECRET_KEY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "个人信息成功--->" + response.body());
                // Runs on the main thread, so processData may update views directly. A non-2xx
                // reply has a null body, which Gson parses to null and processData ignores.
                processData(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the fields and views keep whatever they held before.
                Log.e("TAG", "个人信息失败--->" + t.toString());
            }
        });
    }

    /**
     * 解析数据
     */
    private void processData(String body) {
        PersonInfoBean personInfoBean = new Gson().fromJson(body, PersonInfoBean.class);
        if (personInfoBean == null) {
            return;
        }
        // Only status 200 with a non-null list updates anything; any other outcome leaves the
        // stored fields and the views unchanged.
        if (personInfoBean.getStatus() == 200) {
            PersonInfoBean.ListBean list = personInfoBean.getList();
            if (list != null) {
                company = list.getCompany();  //公司名称
                position = list.getPosition();  //职位
                year = list.getYear();      //工作年限
                grsm = list.getGrsm();      //简介
                addr = list.getAddr();      //地址
                nickname = list.getNickname();  //昵称
                headimgurl = list.getHeadimgurl(); //头像
                sex = list.getSex();        //性别
                com_desc = list.getComDesc(); //公司简介
                xh = list.getXh();        //学号
                username = list.getUsername(); //用户名
                type = list.getType();    //用户类型
                // type decides whether the xh row and its divider show. "1" hides both, "0" shows
                // both and fills in the number, and any other value leaves their visibility as it
                // was.
                if ("1".equals(type)) {
                    ll_persion_info_xh.setVisibility(View.GONE);
                    line_view.setVisibility(View.GONE);
                } else if ("0".equals(type)) {
                    ll_persion_info_xh.setVisibility(View.VISIBLE);
                    line_view.setVisibility(View.VISIBLE);
                    tv_person_info_num.setText(xh);
                }

                // Text views are filled on every successful load whatever the type, so a null
                // field shows as empty text.
                tv_person_info_username.setText(username);
                tv_person_info_nickname.setText(nickname);
                tv_person_info_company.setText(company);
                tv_person_info_position.setText(position);
                tv_person_info_work_year.setText(year);
                tv_person_info_address.setText(addr);
                tv_person_info_details.setText(grsm);
                tv_person_info_sex.setText(sex);
                // Picasso loads the avatar asynchronously into the circular view.
                Picasso.with(this).load(headimgurl).into(civ_person_info_header);
            }
        }
    }

}
