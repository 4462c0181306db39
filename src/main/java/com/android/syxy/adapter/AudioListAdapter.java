/*
 * Turns a list of AudioListBean.ListBeanX.ListBean entries into item_audio_list rows. Each row
 * shows play count, add time, comment count, duration and title, a play icon, and a small reply
 * icon beside the comment count. Rows follow the holder pattern: a fresh view is inflated, its
 * children are looked up once and kept in a ViewHolder stored as the view's tag, and
 * AutoUtils.autoSize runs only on that fresh view. Recycled views are only rebound. AudioAdapter
 * extends this class to add a selected-row icon.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.bean.AudioListBean;
import com.android.syxy.utils.DensityUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AudioListAdapter extends BaseAdapter {
    private Context context;
    private List<AudioListBean.ListBeanX.ListBean> list;

    public AudioListAdapter(Context context, List<AudioListBean.ListBeanX.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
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
        // convertView is null only when the ListView has no view to recycle; otherwise its tag
        // already holds the looked-up children.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_audio_list, null);
            holder = new ViewHolder();

            holder.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
            holder.tv_play_time = (TextView) convertView.findViewById(R.id.tv_play_time);
            holder.tv_audio_reply= (TextView) convertView.findViewById(R.id.tv_audio_reply);
            holder.tv_home_time = (TextView) convertView.findViewById(R.id.tv_home_time);
            holder.tv_teachter_proposal = (TextView) convertView.findViewById(R.id.tv_teachter_proposal);
            holder.iv_is_play = (ImageView) convertView.findViewById(R.id.iv_is_play);

            convertView.setTag(holder);

            AutoUtils.autoSize(convertView);//xml生成view加载在Adapter中调用
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioListBean.ListBeanX.ListBean tListBean = list.get(position);

        String addtime = tListBean.getAddtime();
        String audio = tListBean.getAudio();
        String commentnum = tListBean.getCommentnum();
        String pic = tListBean.getPic();
        String playnum = tListBean.getPlaynum();
        String times = tListBean.getTimes();
        String title = tListBean.getTitle();
        String xid = tListBean.getXid();

            /*------------------------加载数据--------------------*/
        holder.tv_play_count.setText(playnum);
        holder.tv_home_time.setText(addtime);
        holder.tv_audio_reply.setText(commentnum);
        holder.tv_play_time.setText(times);
        holder.tv_teachter_proposal.setText(title);
        // This is set on every bind, so every row shows the play icon whatever background it had
        // before recycling.
        holder.iv_is_play.setBackgroundResource(R.drawable.icon_play_audio);

        /*------------在文本左侧添加XX--------------------------------*/
        Drawable icon_introduce = context.getResources().getDrawable(R.drawable.icon_reply);
        // setCompoundDrawables draws a drawable at the bounds it already has, so bounds are set
        // first: a square of DensityUtil.dip2px(context, 12) on each side. A new drawable is
        // fetched on every bind.
        icon_introduce.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
        holder.tv_audio_reply.setCompoundDrawables(icon_introduce, null, null, null);

        return convertView;
    }


    class ViewHolder {
        TextView tv_play_count;
        TextView tv_audio_reply;
        TextView tv_play_time;
        TextView tv_home_time;
        TextView tv_teachter_proposal;
        ImageView iv_is_play;
    }
}
