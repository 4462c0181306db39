/*
 * Binds SearchResultBean.ListBean items to item_search_result rows in a ListView and lets a user
 * with a set GlobalConstant.USER_ID like a result. getView fills the title, nickname, time, like
 * count and avatar, picks the like icon from ifDz, and attaches a click listener that either goes
 * to Ablepsia with LoginActivity or calls addLike. addLike sends the add_like request through
 * Retrofit. It passes the body, the row holder, the count read at bind time and the bean to
 * processLike, which on status 200 raises the count in both the view and the bean.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.activity.findActivity.SearchResultActivity;
import com.android.syxy.bean.InvitationReplyBean;
import com.android.syxy.bean.SearchResultBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.DensityUtil;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.xiao.ablepsia.Ablepsia;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SearchResultAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Beans are read by position and changed in place by processLike; a null list shows no rows.
     */
    private final List<SearchResultBean.ListBean> list;

    public SearchResultAdapter(Context context, List<SearchResultBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated, its views looked up and AutoUtils.autoSize applied once; a
        // recycled convertView returns its ViewHolder from the tag.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_search_result, null);

            holder = new ViewHolder();
            holder.tv_search_details = (TextView) convertView.findViewById(R.id.tv_search_details);
            holder.tv_search_nickname = (TextView) convertView.findViewById(R.id.tv_search_nickname);
            holder.tv_search_time = (TextView) convertView.findViewById(R.id.tv_search_time);
            holder.tv_search_like = (TextView) convertView.findViewById(R.id.tv_search_like);
            holder.iv_search_header = (CircleImageView) convertView.findViewById(R.id.iv_search_header);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SearchResultBean.ListBean listBean = list.get(position);

        String addtime = listBean.getAddtime();
        String headimg = listBean.getHeadimg();
        listBean.getInfo();
        String title = listBean.getTitle();
        String nickname = listBean.getNickname();
        // Captured as final for the click listener and passed on to processLike as the base for
        // the new count.
        final String likeNum = listBean.getLikeNum();
        int ifDz = listBean.getIfDz();
        final String id = listBean.getId();

        holder.tv_search_details.setText(title);
        holder.tv_search_like.setText(likeNum);
        holder.tv_search_nickname.setText(nickname);
        holder.tv_search_time.setText(addtime);
        Picasso.with(context).load(headimg).into(holder.iv_search_header);
        // ifDz 1 shows icon_liked and 0 shows icon_like, each bounded to
        // DensityUtil.dip2px(context, 12) on both sides because setCompoundDrawables needs bounds;
        // other values leave the previous icon.
        if (1 == ifDz) {
            Drawable like;
            like = context.getResources().getDrawable(R.drawable.icon_liked);
            like.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            holder.tv_search_like.setCompoundDrawables(like, null, null, null);
        } else if (ifDz == 0) {
            Drawable like;
            like = context.getResources().getDrawable(R.drawable.icon_like);
            like.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            holder.tv_search_like.setCompoundDrawables(like, null, null, null);
        }

        final ViewHolder finalHolder = holder;
        holder.tv_search_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty USER_ID sends the click to Ablepsia.open with LoginActivity;
                // otherwise the like request is sent for this bean's id.
                if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                    Ablepsia.setDoctor(new IsDoctor());
                    Ablepsia.open(context, LoginActivity.class);
                } else {
                    addLike(id, finalHolder, likeNum, listBean);
                }
            }
        });

        return convertView;
    }

    /**
     * Sends action, userId and id as the request map. The holder, the bound count and the bean are
     * passed along so the response can update the row and the bean it is bound from.
     */
    private void addLike(String id, final ViewHolder finalHolder, final String likeNum, final SearchResultBean.ListBean listBean) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "add_like");
        map.put("userId", GlobalConstant.USER_ID);
        map.put("id", id);
        //创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://api.service.example/").addConverterFactory(ScalarsConverterFactory.create()).build();

        //创建接口类的对象
        APIService service = retrofit.create(APIService.class);
        //调用方法后返回的Call实例相当于call
        Call<String> call = service.call(map);

        //执行网络请求enqueue异步请求，execute同步请求，
        call.enqueue(new Callback<String>() {
            // Retrofit on Android calls back on the main thread, so processLike can update views
            // and the activity directly. A non-2xx response has a null body, which Gson turns into
            // null, and processLike then returns.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                String body = response.body();
                Log.e("TAG", "onResponse--->" + body);

                processLike(body, finalHolder, likeNum, listBean);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Failures are only logged; the row and the bean stay as they were.
                Log.e("TAG", "onFailure--->" + t.toString());
            }
        });

    }

    /**
     * context must be a SearchResultActivity, or the cast throws ClassCastException. The cast runs
     * before the status check, so it applies to every response with a body.
     */
    private void processLike(String body, ViewHolder finalHolder, String likeNum, SearchResultBean.ListBean listBean) {
        InvitationReplyBean invitationReplyBean = new Gson().fromJson(body, InvitationReplyBean.class);
        if (invitationReplyBean == null) {
            return;
        }
        String errmsg = invitationReplyBean.getErrmsg();
        int status = invitationReplyBean.getStatus();
        SearchResultActivity searchResultActivity = (SearchResultActivity) context;
        if (status == 200) {
            searchResultActivity.setToast(errmsg);
            // The base is likeNum from bind time, not the TextView. For likeNum "7" the view shows
            // 8 and the bean stores "8" with ifDz 1, so a later getView of this position shows the
            // liked state. A likeNum that is not an integer throws NumberFormatException.
            int i = Integer.parseInt(likeNum);
            finalHolder.tv_search_like.setText(++i + "");
            listBean.setLikeNum(i + "");
            listBean.setIfDz(1);

            Drawable like;
            like = context.getResources().getDrawable(R.drawable.icon_liked);
            like.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            finalHolder.tv_search_like.setCompoundDrawables(like, null, null, null);
        } else if (status == 500) {
            // Status 500 only shows errmsg; any other status changes nothing.
            searchResultActivity.setToast(errmsg);
        }
    }

    /**
     * Views found once per inflated row and kept in the row's tag.
     */
    class ViewHolder {
        public TextView tv_search_details;
        public TextView tv_search_nickname;
        public TextView tv_search_time;
        public TextView tv_search_like;
        public CircleImageView iv_search_header;
    }
}
