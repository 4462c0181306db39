/*
 * Shows SubScribeBean.ListBean items in a ListView as item_subatn rows, each with the bean's pic
 * loaded by Picasso and its title. getView inflates a row and caches its two views in a ViewHolder
 * only for a new row, and otherwise takes the holder back from the recycled view's tag.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.bean.SubScribeBean;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SubAtnAdapter extends BaseAdapter {
    private final Context context;
    private final List<SubScribeBean.ListBean> list;

    public SubAtnAdapter(Context context, List<SubScribeBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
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

        ViewHolder holdre;
        // Inflation, the lookups and AutoUtils.autoSize run only for a fresh row; a recycled row
        // brings its ViewHolder back through the tag set below.
        if(convertView == null) {

            convertView = View.inflate(context, R.layout.item_subatn, null);

            holdre = new ViewHolder();
            holdre.iv_subatn_pic = (ImageView)convertView.findViewById(R.id.iv_subatn_pic);
            holdre.tv_subatn_title = (TextView) convertView.findViewById(R.id.tv_subatn_title);

            convertView.setTag(holdre);
            AutoUtils.autoSize(convertView);
        }else {
            holdre = (ViewHolder)convertView.getTag();
        }

        SubScribeBean.ListBean listBean = list.get(position);
        String pic = listBean.getPic();
        String title = listBean.getTitle();

        // Picasso loads the picture asynchronously into the reused ImageView, while the title is
        // set at once.
        Picasso.with(context).load(pic).into(holdre.iv_subatn_pic);
        holdre.tv_subatn_title.setText(title);

        return convertView;
    }

    class ViewHolder {
        public ImageView iv_subatn_pic;
        public TextView tv_subatn_title;

    }
}
