/*
 * Shows a list of MyTopicBean.ListBean posts, each row with title, nickname, time and avatar, plus
 * either pictures or the post's text. getView inflates one layout and caches its child views in a
 * ViewHolder on first use. It then binds the entry at the position: is_thumb "1" shows the picture
 * strip with picnum images taken from pics, and "0" shows the info text instead. All images load
 * asynchronously through Picasso.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.bean.MyTopicBean;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyTopicAdapter extends BaseAdapter {
    private Context context;
    private List<MyTopicBean.ListBean> list;

    public MyTopicAdapter(Context context, List<MyTopicBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return list==null?0:list.size();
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
        ViewHolder holder=null;
        // Inflation and child lookups happen only when no recycled row is passed in; later calls
        // read the holder back from the tag.
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_mytopic,null);
            holder = new ViewHolder();
            holder.tv_invitation_title = (TextView) convertView.findViewById(R.id.tv_invitation_title);
            holder.tv_invitation_name = (TextView) convertView.findViewById(R.id.tv_invitation_name);
            holder.tv_invitation_time = (TextView) convertView.findViewById(R.id.tv_invitation_time);
            holder.tv_invitation_content = (TextView) convertView.findViewById(R.id.tv_invitation_content);
            holder.iv_invitation_1 = (ImageView) convertView.findViewById(R.id.iv_invitation_1);
            holder.iv_invitation_2 = (ImageView) convertView.findViewById(R.id.iv_invitation_2);
            holder.iv_invitation_3 = (ImageView) convertView.findViewById(R.id.iv_invitation_3);
            holder.civ_recommend_header = (CircleImageView) convertView.findViewById(R.id.civ_recommend_header);
            holder.ll_invitation_pics = (AutoLinearLayout) convertView.findViewById(R.id.ll_invitation_pics);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyTopicBean.ListBean listBean = list.get(position);
        String addtime = listBean.getAddtime();
        String headimg = listBean.getHeadimg();
        String info = listBean.getInfo();
        String is_thumb = listBean.getIsThumb();
        String nickname = listBean.getNickname();
        // The branches below index pics from 0 up to picnum - 1. pics must therefore hold at least
        // picnum URLs, or get() throws IndexOutOfBoundsException.
        int picnum = listBean.getPicnum();
        List<String> pics = listBean.getPics();
        String title = listBean.getTitle();
        holder.tv_invitation_title.setText(title);
        holder.tv_invitation_name.setText(nickname);
        holder.tv_invitation_time.setText(addtime);
        // A later into() on the same ImageView replaces any avatar request still pending from this
        // row's earlier position.
        Picasso.with(context).load(headimg).into(holder.civ_recommend_header);

        // The strip and the text view both get an explicit visibility here because rows are
        // recycled. A text-only row reused for a picture post would otherwise keep showing its old
        // text.
        if ("1".equals(is_thumb)){
            holder.ll_invitation_pics.setVisibility(View.VISIBLE);
            holder.tv_invitation_content.setVisibility(View.GONE);
            // For example, picnum 2 shows iv_invitation_1 and iv_invitation_2 with pics[0] and
            // pics[1] and hides iv_invitation_3. Each image's visibility is set explicitly, so a
            // recycled row that had more pictures shows no leftovers.
            if (picnum==1){
                holder.iv_invitation_1.setVisibility(View.VISIBLE);
                holder.iv_invitation_2.setVisibility(View.GONE);
                holder.iv_invitation_3.setVisibility(View.GONE);
                Picasso.with(context).load(pics.get(0)).into(holder.iv_invitation_1);
            }else if (picnum==2) {
                holder.iv_invitation_1.setVisibility(View.VISIBLE);
                holder.iv_invitation_2.setVisibility(View.VISIBLE);
                holder.iv_invitation_3.setVisibility(View.GONE);
                Picasso.with(context).load(pics.get(0)).into(holder.iv_invitation_1);
                Picasso.with(context).load(pics.get(1)).into(holder.iv_invitation_2);
            }else if (picnum==3){
                holder.iv_invitation_1.setVisibility(View.VISIBLE);
                holder.iv_invitation_2.setVisibility(View.VISIBLE);
                holder.iv_invitation_3.setVisibility(View.VISIBLE);
                Picasso.with(context).load(pics.get(0)).into(holder.iv_invitation_1);
                Picasso.with(context).load(pics.get(1)).into(holder.iv_invitation_2);
                Picasso.with(context).load(pics.get(2)).into(holder.iv_invitation_3);
            }
        }else if ("0".equals(is_thumb)){
            holder.ll_invitation_pics.setVisibility(View.GONE);
            holder.tv_invitation_content.setVisibility(View.VISIBLE);
            holder.tv_invitation_content.setText(info);
        }

        return convertView;
    }

    /**
     * Child views of one row, looked up once when the row is inflated and stored as its tag.
     */
    class ViewHolder{
        TextView tv_invitation_title,tv_invitation_name,tv_invitation_time,tv_invitation_content;
        CircleImageView civ_recommend_header;
        ImageView iv_invitation_1,iv_invitation_2,iv_invitation_3;
        AutoLinearLayout ll_invitation_pics;
    }
}
