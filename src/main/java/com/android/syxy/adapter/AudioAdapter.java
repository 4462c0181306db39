/*
 * Draws item_audio_list rows from AudioListBean.ListBeanX.ListBean entries, like its parent
 * AudioListAdapter, and marks one selected row. It overrides all four adapter methods and keeps
 * its own copy of the context and list, because the parent's fields are private. Callers pass a
 * position to setSelect. The next time getView binds rows, the row at that index gets the stop
 * icon and every other row the play icon. Unlike the parent, it puts no reply icon beside the
 * comment count.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.bean.AudioListBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AudioAdapter extends AudioListAdapter {
    private Context context;
    private List<AudioListBean.ListBeanX.ListBean> list;

    /**
     * Only stores the index and redraws nothing, so a row changes icon only when the ListView next
     * calls getView for it.
     */
    public void setSelect(int pos) {
        selectPos = pos;
    }
    /**
     * As an int field this starts at 0, so before any setSelect call the first row already shows
     * the stop icon. A value outside 0..getCount()-1 leaves every row on the play icon.
     */
    private int selectPos;


    public AudioAdapter(Context context, List<AudioListBean.ListBeanX.ListBean> list) {
        // The parent receives the same context and list, but its copies are private, so this class
        // keeps its own below.
        super(context,list);
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked to read it.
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
        // Only a fresh inflation builds a ViewHolder and runs AutoUtils.autoSize; a recycled view
        // returns its holder from the tag.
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
        // The background is set on both branches because rows are recycled. A view that last
        // showed the stop icon must be reset when it is rebound to an unselected position, and the
        // reverse.
        if (selectPos==position){
            holder.iv_is_play.setBackgroundResource(R.drawable.icon_stop_audio);
        }else {
            holder.iv_is_play.setBackgroundResource(R.drawable.icon_play_audio);
        }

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
