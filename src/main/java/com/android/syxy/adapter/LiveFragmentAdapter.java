/*
 * Lists live sessions (LiveFragmentBean.ListBean.TwoBean) as item_live rows with a Picasso-loaded
 * picture, add time, title and a details label with an icon. Tapping the details label sets an
 * IsDoctor on Ablepsia and calls open for CourseDetailsActivity, passing the session's xid as
 * classid and its title as title. Rows are reused through a ViewHolder kept in each view's tag, so
 * inflation, findViewById and AutoUtils.autoSize happen once per created view.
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
import com.android.syxy.activity.homeActivity.CourseDetailsActivity;
import com.android.syxy.bean.LiveFragmentBean;
import com.android.syxy.widget.IsDoctor;
import com.squareup.picasso.Picasso;
import com.xiao.ablepsia.Ablepsia;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class LiveFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<LiveFragmentBean.ListBean.TwoBean> two;

    public LiveFragmentAdapter(Context context, List<LiveFragmentBean.ListBean.TwoBean> two) {
        this.context = context;
        this.two = two;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return two == null ? 0 : two.size();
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
        // Only a fresh inflation builds the ViewHolder; a recycled view hands back the one stored
        // in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_live, null);
            holder = new ViewHolder();

            holder.iv_live_pic = (ImageView) convertView.findViewById(R.id.iv_live_pic);
            holder.tv_live_title = (TextView) convertView.findViewById(R.id.tv_live_title);
            holder.tv_live_time = (TextView) convertView.findViewById(R.id.tv_live_time);
            holder.tv_live_details = (TextView) convertView.findViewById(R.id.tv_live_details);

            convertView.setTag(holder);

            AutoUtils.autoSize(convertView);//xml生成view加载在Adapter中调用
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LiveFragmentBean.ListBean.TwoBean tTwoBean = two.get(position);

        // xid and title are final because the click listener below captures them for the details
        // screen.
        final String xid = tTwoBean.getXid();
        String addtime = tTwoBean.getAddtime();
        String pic = tTwoBean.getPic();
        final String title = tTwoBean.getTitle();


        /*------------------------加载数据--------------------*/
        Picasso.with(context).load(pic).into(holder.iv_live_pic);
        holder.tv_live_time.setText(addtime);
        holder.tv_live_title.setText(title);

        /*------------在文本左侧添加xxx--------------------------------*/
        Drawable icon_introduce = context.getResources().getDrawable(R.drawable.icon_introduce);
        // The size comes from the drawable's own suggested minimum width and height, not from a
        // fixed dp value as in the audio adapters.
        icon_introduce.setBounds(0, 0, icon_introduce.getMinimumWidth(), icon_introduce.getMinimumHeight());//必须设置图片大小，否则不显示
        holder.tv_live_details.setCompoundDrawables(icon_introduce, null, null, null);

        // A new listener is set on every bind and replaces the previous one, so a recycled row
        // opens the course for the item it now shows, not the one it was created for.
        holder.tv_live_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ablepsia.setDoctor(new IsDoctor());
                // Each kv call adds one named value: classid carries the session's xid and title
                // its title, both handed over with the CourseDetailsActivity class in open.
                Ablepsia.kv("classid", xid).kv("title",title).open(context, CourseDetailsActivity.class);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_live_pic; //直播图片
        TextView tv_live_time; //直播时间
        TextView tv_live_title; //直播标题
        TextView tv_live_details; //课程详情
    }
}
