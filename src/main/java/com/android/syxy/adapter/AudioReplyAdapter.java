/*
 * Shows AudioReplyBean.ListBean replies as item_audio_reply rows with nickname, time, like count,
 * text and a round avatar loaded by Glide, and lets the user like a reply. Tapping the like count
 * checks GlobalConstant.USER_ID. If it is empty, LoginActivity is passed to Ablepsia.open.
 * Otherwise addLike posts a daka_comment_like request through Retrofit and hands the raw response
 * string to processAddLike. On status 200, processAddLike switches the row's holder to the liked
 * icon and adds one to the count shown. For both 200 and 500 it shows the server's errmsg as a
 * toast through the hosting BaseActivity.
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
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.AudioReplyBean;
import com.android.syxy.bean.InvitationReplyBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.DensityUtil;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.IsDoctor;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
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

public class AudioReplyAdapter extends BaseAdapter {
    private Context context;
    private List<AudioReplyBean.ListBean> list;

    public AudioReplyAdapter(Context context, List<AudioReplyBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView never reads it.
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_audio_reply, null);
            holder = new ViewHolder();

            holder.tv_audience_name= (TextView) convertView.findViewById(R.id.tv_audience_name);
            holder.tv_audience_time= (TextView) convertView.findViewById(R.id.tv_audience_time);
            holder.tv_audience_like_count= (TextView) convertView.findViewById(R.id.tv_audience_like_count);
            holder.tv_audience_content= (TextView) convertView.findViewById(R.id.tv_audience_content);

            holder.civ_audience_head= (CircleImageView) convertView.findViewById(R.id.civ_audience_head);
            convertView.setTag(holder);

            AutoUtils.autoSize(convertView);//xml生成view加载在Adapter中调用
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioReplyBean.ListBean tListBean = list.get(position);
        final String addtime = tListBean.getAddtime();
        String avatar = tListBean.getAvatar();
        String  content= tListBean.getContent();
        String did = tListBean.getDid();
        int ifDz = tListBean.getIfDz();
        String likenum = tListBean.getLikenum();
        String nickname = tListBean.getNickname();
        String uid = tListBean.getUid();
        final String xid = tListBean.getXid();

        /*------------------------加载数据--------------------*/
        holder.tv_audience_name.setText(nickname);
        holder.tv_audience_time.setText(addtime);
        holder.tv_audience_like_count.setText(likenum);
        holder.tv_audience_content.setText(content);

        Glide.with(context).load(avatar).into(holder.civ_audience_head);
        // ifDz picks the icon: 1 gives icon_liked and 0 gives icon_like. Any other value sets
        // nothing, so a recycled row keeps whatever icon its previous item left.
        if (ifDz==1){
            /*------------在文本左侧添加xxx--------------------------------*/
            Drawable icon_introduce = context.getResources().getDrawable(R.drawable.icon_liked);
            // setCompoundDrawables draws the drawable at its own bounds, so a square of
            // DensityUtil.dip2px(context, 12) per side is set first. The same sizing is used for
            // the like icon after a successful like.
            icon_introduce.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            holder.tv_audience_like_count.setCompoundDrawables(icon_introduce, null, null, null);
        }else if (ifDz==0){
            /*------------在文本左侧添加xxx--------------------------------*/
            Drawable icon_introduce = context.getResources().getDrawable(R.drawable.icon_like);
            icon_introduce.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            holder.tv_audience_like_count.setCompoundDrawables(icon_introduce, null, null, null);
        }

        // The anonymous listener can only capture effectively final locals, so the holder is
        // copied into a final variable. The like result later updates this holder's TextView.
        final ViewHolder  finalHolder = holder;
        // Each bind installs a new listener that replaces the one from the view's previous item,
        // so a tap sends the xid of the item now shown.
        holder.tv_audience_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true for both null and an empty string, and either one
                // sends the user to the login path with no request made.
                if (TextUtils.isEmpty(GlobalConstant.USER_ID)){
                    Ablepsia.setDoctor(new IsDoctor());
                    Ablepsia.open(context, LoginActivity.class);
                }else {
                   addLike(xid,finalHolder);
                }
            }
        });
        return convertView;
    }

    /**
     * The request carries three fields: action daka_comment_like, userId from
     * GlobalConstant.USER_ID, and id set to the reply's xid. A new Retrofit instance and
     * APIService are built on every tap. ScalarsConverterFactory lets the body arrive as a plain
     * String for Gson to parse.
     */
    private void addLike(String xid, final ViewHolder finalHolder) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "daka_comment_like");
        map.put("userId", GlobalConstant.USER_ID);
        map.put("id", xid);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.service.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.call(map);
        // enqueue sends the call asynchronously. On Android, Retrofit delivers these callbacks on
        // the main thread, which lets processAddLike change views and show a toast.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "回复点赞成功--->" + response.body());
                processAddLike(response.body(),finalHolder);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed call is only logged; the row's icon and count stay as they were.
                Log.e("TAG", "回复点赞失败--->" + t.toString());
            }
        });
    }

    private void processAddLike(String json, ViewHolder finalHolder) {
        Gson gson=new Gson();
        // Gson returns null for a null or empty body, and the check below ends the method in that
        // case. Malformed JSON makes fromJson throw instead.
        InvitationReplyBean invitationReplyBean = gson.fromJson(json, InvitationReplyBean.class);
        if (invitationReplyBean == null) {
            return;
        }
        int status = invitationReplyBean.getStatus();
        String errmsg = invitationReplyBean.getErrmsg();
        // The cast requires the adapter's context to be a BaseActivity. It runs before the status
        // check, so every parsed response depends on it.
        BaseActivity baseActivity= (BaseActivity) context;
        if (status==200){
            baseActivity.setToast(errmsg);
            /*------------在文本左侧添加xxx--------------------------------*/
            Drawable icon_introduce = context.getResources().getDrawable(R.drawable.icon_liked);
            icon_introduce.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            finalHolder.tv_audience_like_count.setCompoundDrawables(icon_introduce, null, null, null);
            // The new count is read back from the label, not from the list item: a label of "7"
            // parses to 7 and is shown as "8". The label must hold a plain integer, or
            // Integer.parseInt throws NumberFormatException.
            String likeCount = finalHolder.tv_audience_like_count.getText().toString();
            int i = Integer.parseInt(likeCount);
            int j=i+1;
            finalHolder.tv_audience_like_count.setText(""+j);
        }else if (status==500){
            baseActivity.setToast(errmsg);
        }
    }


    class ViewHolder {
        TextView tv_audience_name;
        TextView tv_audience_time;
        TextView tv_audience_like_count;
        TextView tv_audience_content;
        CircleImageView civ_audience_head;

    }
}
