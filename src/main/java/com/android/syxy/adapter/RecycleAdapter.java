/*
 * Binds a list of JSONObjects to item_shot_said cards in a RecyclerView, showing the pic image
 * through Picasso along with the title and nickname. Card clicks are reported to an optional
 * listener. onBindViewHolder stores the position in the card's tag. The adapter itself is set as
 * each card's click listener in onCreateViewHolder, and it reads that tag back to forward the view
 * and position.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> implements View.OnClickListener {
    private final Context context;
    private final List<JSONObject> recycle;
    /**
     * Stays null until setOnItemClickListener is called; clicks before then are ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public RecycleAdapter(Context context, List<JSONObject> recycle) {
        this.context = context;
        this.recycle = recycle;
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
    //define public OnClickListener
    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onBindViewHolder. If that bind stopped at a
        // JSONException before setTag, the tag is stale or null, and a null tag fails when unboxed
        // to int.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v,(Integer)v.getTag());
        }
    }

    //setOnItemClickListener
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_advisor_pic;
        public TextView tv_class_sort;
        public TextView tv_class_name;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            iv_advisor_pic = (ImageView) itemView.findViewById(R.id.iv_advisor_pic);
            tv_class_sort = (TextView) itemView.findViewById(R.id.tv_class_sort);
            tv_class_name = (TextView) itemView.findViewById(R.id.tv_class_name);
            //为ItemView设置监听器
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View shotSaidView = View.inflate(context, R.layout.item_shot_said, null);
        // 创建viewholder
        ViewHolder viewHolder = new ViewHolder(shotSaidView);
        // This runs after the ViewHolder constructor, and a view holds one click listener, so the
        // adapter replaces the empty listener set there.
        shotSaidView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            JSONObject jsonObject = recycle.get(position);
            String pic = jsonObject.getString("pic");
            // The xid value is unused, but a missing xid still throws and skips the rest of the
            // binding, including setTag.
            jsonObject.getString("xid");
            String title = jsonObject.getString("title");
            String nickname = jsonObject.getString("nickname");

            Picasso.with(context).load(pic).into(holder.iv_advisor_pic);
            holder.tv_class_sort.setText(title);
            holder.tv_class_name.setText(nickname);
            holder.itemView.setTag(position);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // recycle must not be null here, since size() is called on it directly.
        return recycle.size();
    }

}
