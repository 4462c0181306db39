/*
 * Binds a list of post JSONObjects to item_recommend rows in a ListView and lets a user with a set
 * GlobalConstant.USER_ID like a post. getView inflates a row and caches its views in a ViewHolder
 * only when no recycled view is given. It then reads every field from the row's JSONObject before
 * touching any view, and shows either up to three thumbnails or the text body. Finally it attaches
 * a click listener to the like count. That listener sends an add_like request through Retrofit and
 * hands the response body and the same holder to processData, which updates the count and icon on
 * status 200.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.bean.AddLikeBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.DensityUtil;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xiao.ablepsia.Ablepsia;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class RecommendAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Rows are read by position from the caller's list reference, so changes to that list show
     * once the ListView is told to redraw.
     */
    private final List<JSONObject> list;

    public RecommendAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty ListView instead of a NullPointerException in getView.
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
        // Inflation, the findViewById lookups and AutoUtils.auto run only for a new row; a
        // recycled convertView brings its ViewHolder back through its tag.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_recommend, null);

            holder = new ViewHolder();
            holder.tv_invitation_title = (TextView) convertView.findViewById(R.id.tv_invitation_title);
            holder.tv_invitation_name = (TextView) convertView.findViewById(R.id.tv_invitation_name);
            holder.tv_invitation_time = (TextView) convertView.findViewById(R.id.tv_invitation_time);
            holder.tv_invitation_like = (TextView) convertView.findViewById(R.id.tv_invitation_like);
            holder.tv_invitation_reply = (TextView) convertView.findViewById(R.id.tv_invitation_reply);
            holder.tv_invitation_content = (TextView) convertView.findViewById(R.id.tv_invitation_content);
            holder.iv_invitation_1 = (ImageView) convertView.findViewById(R.id.iv_invitation_1);
            holder.iv_invitation_2 = (ImageView) convertView.findViewById(R.id.iv_invitation_2);
            holder.iv_invitation_3 = (ImageView) convertView.findViewById(R.id.iv_invitation_3);
            holder.civ_recommend_header = (CircleImageView) convertView.findViewById(R.id.civ_recommend_header);
            holder.ll_invitation_pics= (AutoLinearLayout) convertView.findViewById(R.id.ll_invitation_pics);

            // The tag must be set here, because the else branch casts getTag() back to ViewHolder
            // on reuse.
            convertView.setTag(holder);
            AutoUtils.auto(convertView);

        } else {
            // 直接复用
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // All keys are read before any view is set. A missing key or a wrong type throws
            // JSONException, and the row then keeps what it showed before, or the bare inflated
            // layout. No new like listener is attached in that case either.
            JSONObject jsonObject = list.get(position);

            String title = jsonObject.getString("title");
            String nickname = jsonObject.getString("nickname");
            String addtime = jsonObject.getString("addtime");
            String headimg = jsonObject.getString("headimg");
            final String id = jsonObject.getString("id");
            String is_thumb = jsonObject.getString("is_thumb");
            String info = jsonObject.getString("info");
            String comment_num = jsonObject.getString("comment_num");
            String like_num = jsonObject.getString("like_num");
            int picnum = jsonObject.getInt("picnum");
            int  if_dz = jsonObject.getInt("if_dz");
            JSONArray pics = jsonObject.getJSONArray("pics");

            holder.tv_invitation_title.setText(title);
            holder.tv_invitation_name.setText(nickname);
            holder.tv_invitation_time.setText(addtime);
            holder.tv_invitation_like.setText(like_num);
            holder.tv_invitation_reply.setText(comment_num);
            // if_dz picks the like icon: 1 shows icon_liked and 0 shows icon_like; any other value
            // leaves the icon the row already had.
            if (1 == if_dz) {
                Drawable like;
                like = context.getResources().getDrawable(R.drawable.icon_liked);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon
                // is given DensityUtil.dip2px(context, 12) on both sides.
                like.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
                holder.tv_invitation_like.setCompoundDrawables(like, null, null, null);
            } else if (if_dz == 0) {
                Drawable like;
                like = context.getResources().getDrawable(R.drawable.icon_like);
                like.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
                holder.tv_invitation_like.setCompoundDrawables(like, null, null, null);
            }

            Drawable reply;
            reply = context.getResources().getDrawable(R.drawable.icon_reply);
            reply.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            holder.tv_invitation_reply.setCompoundDrawables(reply, null, null, null);

            Glide.with(context).load(headimg).into(holder.civ_recommend_header);

            // is_thumb is compared as a string. "1" shows the picture strip and hides the text
            // body; "0" does the reverse and fills the text with info.
            if ("1".equals(is_thumb)) {
                holder.ll_invitation_pics.setVisibility(View.VISIBLE);
                holder.tv_invitation_content.setVisibility(View.GONE);
                // picnum decides how many image views are shown and which indexes of pics are
                // read. For example, picnum 2 shows iv_invitation_1 and iv_invitation_2, hides
                // iv_invitation_3, and loads pics[0] and pics[1]. pics must hold at least picnum
                // entries, or getString throws JSONException.
                if (picnum == 1) {
                    holder.iv_invitation_1.setVisibility(View.VISIBLE);
                    holder.iv_invitation_2.setVisibility(View.GONE);
                    holder.iv_invitation_3.setVisibility(View.GONE);
                    // skipMemoryCache(true) keeps these thumbnails out of Glide's memory cache, so
                    // each bind loads them again from a lower cache or the network.
                    Glide.with(context).load(pics.getString(0)).skipMemoryCache(true).into(holder.iv_invitation_1);
                } else if (picnum == 2) {
                    holder.iv_invitation_1.setVisibility(View.VISIBLE);
                    holder.iv_invitation_2.setVisibility(View.VISIBLE);
                    holder.iv_invitation_3.setVisibility(View.GONE);
                    Glide.with(context).load(pics.getString(0)).skipMemoryCache(true).into(holder.iv_invitation_1);
                    Glide.with(context).load(pics.getString(1)).skipMemoryCache(true).into(holder.iv_invitation_2);
                } else if (picnum == 3) {
                    holder.iv_invitation_1.setVisibility(View.VISIBLE);
                    holder.iv_invitation_2.setVisibility(View.VISIBLE);
                    holder.iv_invitation_3.setVisibility(View.VISIBLE);
                    Glide.with(context).load(pics.getString(0)).skipMemoryCache(true).into(holder.iv_invitation_1);
                    Glide.with(context).load(pics.getString(1)).skipMemoryCache(true).into(holder.iv_invitation_2);
                    Glide.with(context).load(pics.getString(2)).skipMemoryCache(true).into(holder.iv_invitation_3);
                }

            } else if ("0".equals(is_thumb)) {
                holder.ll_invitation_pics.setVisibility(View.GONE);
                holder.tv_invitation_content.setVisibility(View.VISIBLE);
                holder.tv_invitation_content.setText(info);
            }

            // The anonymous listener needs a final reference; processData uses this holder to
            // update the count and icon of the clicked row.
            final ViewHolder finalHolder = holder;
            holder.tv_invitation_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty GlobalConstant.USER_ID sends the click to Ablepsia.open with
                    // LoginActivity, and no request is made.
                    if (TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                        Ablepsia.setDoctor(new IsDoctor());
                        Ablepsia.open(context, LoginActivity.class);
                    } else {
                        Log.e("TAG", "position--->" + position);
                        Log.e("TAG", "id--->" + id);
                        // The request map carries the post id, the action add_like and the user
                        // id. With the scalars converter, APIService.call returns the raw response
                        // body as a String.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("action", "add_like");
                        map.put("userId", GlobalConstant.USER_ID);

                        //创建Retrofit对象
                        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://api.service.example/").addConverterFactory(ScalarsConverterFactory.create()).build();

                        //创建接口类的对象
                        APIService service = retrofit.create(APIService.class);
                        //调用方法后返回的Call实例相当于call
                        Call<String> call = service.call(map);

                        //执行网络请求enqueue异步请求，execute同步请求，
                        call.enqueue(new Callback<String>() {
                            // Retrofit on Android delivers these callbacks on the main thread, so
                            // processData can change the row's views directly.
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                                // body() is null for a non-2xx response; Gson turns null input
                                // into null, so processData returns early.
                                String body = response.body();
                                Log.e("TAG", "点赞成功--->" + body);
                                processData(body, finalHolder);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // A failed request is only logged; the count and icon stay as they
                                // were.
                                Log.e("TAG", "点赞失败--->" + t.toString());
                            }
                        });
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Parses the add_like response into AddLikeBean and acts on its status. 200 raises the shown
     * count by one, shows errmsg in a Toast and switches to icon_liked; 500 only shows errmsg; any
     * other status does nothing.
     */
    private void processData(String body, ViewHolder finalHolder) {

        AddLikeBean addLikeBean = new Gson().fromJson(body, AddLikeBean.class);
        if (addLikeBean == null) {
            return;
        }
        String errmsg = addLikeBean.getErrmsg();
        int status = addLikeBean.getStatus();
        if (status == 200) {
            // The new count comes from the TextView's current text, not from the JSONObject, so
            // "12" becomes 13. Text that is not an integer makes parseInt throw
            // NumberFormatException. The JSONObject in list is not changed, so a later getView for
            // this position shows like_num and if_dz from the JSON again.
            String like_num = finalHolder.tv_invitation_like.getText().toString().trim();
            int likenum = Integer.parseInt(like_num);
            finalHolder.tv_invitation_like.setText(++likenum + "");
            Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();

            Drawable like;
            like = context.getResources().getDrawable(R.drawable.icon_liked);
            like.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            finalHolder.tv_invitation_like.setCompoundDrawables(like, null, null, null);
        } else if (status == 500) {
            Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Views found once per inflated row and kept in the row's tag so reuse skips findViewById.
     */
    class ViewHolder {
        public TextView tv_invitation_title;
        public TextView tv_invitation_name;
        public TextView tv_invitation_time;
        public TextView tv_invitation_like;
        public TextView tv_invitation_reply;
        public ImageView iv_invitation_1;
        public ImageView iv_invitation_2;
        public ImageView iv_invitation_3;
        public TextView tv_invitation_content;
        public CircleImageView civ_recommend_header;
        public AutoLinearLayout ll_invitation_pics;
    }
}
