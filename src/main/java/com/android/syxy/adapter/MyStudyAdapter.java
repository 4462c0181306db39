/*
 * Shows a list of MyStudyBean.ListBean entries with one fixed layout per row. getView inflates the
 * layout and caches its child views in a ViewHolder on first use. On every call it then reads the
 * entry at the position and fills the avatar (through Picasso), nickname, title, company and
 * position.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.bean.MyStudyBean;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyStudyAdapter extends BaseAdapter {
    private Context context;
    private List<MyStudyBean.ListBean> list;

    public MyStudyAdapter(Context context, List<MyStudyBean.ListBean> list) {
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
        // Inflation and child lookups happen only when ListView has no recycled row; the holder
        // travels with the view as its tag.
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_my_study,null);
            holder = new ViewHolder();
            holder.civ_mystudy_header = (CircleImageView) convertView.findViewById(R.id.civ_mystudy_header);
            holder.tv_study_name = (TextView) convertView.findViewById(R.id.tv_study_name);
            holder.tv_study_course = (TextView) convertView.findViewById(R.id.tv_study_course);
            holder.tv_study_company = (TextView) convertView.findViewById(R.id.tv_study_company);
            holder.tv_study_position = (TextView) convertView.findViewById(R.id.tv_study_position);
            holder.tv_study_who = (TextView) convertView.findViewById(R.id.tv_study_who);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // Assumes the position is below list.size(), which holds while getCount reports that size.
        MyStudyBean.ListBean listBean = list.get(position);
        String headimg = listBean.getHeadimg();
        String nickname = listBean.getNickname();
        String company = listBean.getCompany();
        listBean.getIfMe();
        String position1 = listBean.getPosition();
        String title = listBean.getTitle();

        // The avatar and four text fields are rewritten on every bind, so a recycled row keeps
        // none of its previous entry's values in them.
        Picasso.with(context).load(headimg).into(holder.civ_mystudy_header);
        holder.tv_study_name.setText(nickname);
        holder.tv_study_who.setText(title);
        holder.tv_study_company.setText(company);
        holder.tv_study_position.setText(position1);

        return convertView;
    }

    class ViewHolder{
        CircleImageView civ_mystudy_header;
        TextView tv_study_name,tv_study_company,tv_study_position,tv_study_course,tv_study_who;
    }
}
