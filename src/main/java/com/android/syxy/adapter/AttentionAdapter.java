/*
 * Binds a list of MyAttentionBean.ListBean entries to item_subatn rows, one row per entry, each
 * showing a head image loaded by Picasso and a nickname. getView inflates a row only when the
 * ListView offers no recycled view. It stores a ViewHolder in that view's tag so later binds reuse
 * the children it already looked up.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.bean.MyAttentionBean;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AttentionAdapter extends BaseAdapter {
    private Context context;
    private List<MyAttentionBean.ListBean> list;

    public AttentionAdapter(Context context, List<MyAttentionBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and getView never reads
        // the list.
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
        // A recycled convertView already carries its ViewHolder tag, so only a freshly inflated
        // row needs the findViewById lookups below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_subatn, null);
            holder = new ViewHolder();

            holder.iv_subatn_pic= (ImageView) convertView.findViewById(R.id.iv_subatn_pic);
            holder.tv_subatn_title= (TextView) convertView.findViewById(R.id.tv_subatn_title);

            convertView.setTag(holder);

            AutoUtils.autoSize(convertView);//xml生成view加载在Adapter中调用
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position runs from 0 to getCount() - 1, so with a non-null list this get stays in range.
        MyAttentionBean.ListBean tListBean = list.get(position);

        String headimgurl = tListBean.getHeadimgurl();
        String nickname = tListBean.getNickname();


        /*------------------------加载数据--------------------*/
        Picasso.with(context).load(headimgurl).into(holder.iv_subatn_pic);
        holder.tv_subatn_title.setText(nickname);


        return convertView;
    }


    /**
     * Holds the two children found once at inflation, so rebinding a recycled row costs no further
     * lookups.
     */
    class ViewHolder {
        ImageView iv_subatn_pic;
        TextView tv_subatn_title;
    }
}
