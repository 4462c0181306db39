/*
 * Binds a list of raw JSONObject records to list rows, choosing one of four row layouts per record
 * from its "type" string. getItemViewType turns that string into a type constant. On first use of
 * a layout, getView inflates it and caches its child views in the matching holder class. On every
 * call it reads the shared fields (title, nickname, addtime, headimg, info, picnum, is_thumb) and
 * fills only the views that layout has. Types one and two show up to three pictures from a "pics"
 * array, type three loads the first "pics" entry into one image, and any other type shows text and
 * the avatar only.
 */
package com.android.syxy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Records shown in order. getView reads title, nickname, addtime, headimg, id, picnum, uid,
     * is_thumb, info and type from each one with getString, so each record needs all of those
     * keys.
     */
    private List<JSONObject> list;
    /**
     * Row type codes returned by getItemViewType. ListView requires them to run from 0 to
     * getViewTypeCount() - 1 without gaps, so these four values must stay 0, 1, 2 and 3.
     */
    final int TPPE_ONE =0;
    final int TPPE_TWO =1;
    final int TPPE_THREE =2;
    final int TPPE_FURE=3;

    public MyCollectAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so ListView asks for no rows instead of failing here.
        return list == null ? 0:list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this assumes a non-null list and a position below its size.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot rather than the record
        // when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, TPPE_ONE through
        // TPPE_FURE. ListView sizes its recycled-view pools by this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // A missing "type" key makes getString throw. The exception is only printed and type stays
        // null, which the chain below sends to the fallback layout.
        JSONObject jsonObject = list.get(position);
        String type = null;
        try {
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type strings are compared exactly: "1" gives TPPE_ONE, "2" gives TPPE_TWO and "3" gives
        // TPPE_THREE. Anything else, including null from a missing key or " 1" with a leading
        // space, gives TPPE_FURE.
        if ("1".equals(type)){
            return TPPE_ONE;
        } else if ("2".equals(type)){
            return TPPE_TWO;
        } else if ("3".equals(type)){
            return TPPE_THREE;
        } else {
            return TPPE_FURE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches viewType gets assigned below. The other three stay null and
        // are never read for this row.
        ViewHolder1 holder1=null;
        ViewHolder2 holder2=null;
        ViewHolder3 holder3=null;
        ViewHolder4 holder4=null;
        // Computed once and used by both the inflate/reuse switch and the binding switch, so the
        // holder fetched and the fields filled always belong to the same layout.
        int viewType = getItemViewType(position);
        // No recycled row is available, so inflate the layout for this type and look up its
        // children once. The holder is stored as the view's tag so later reuse skips findViewById.
        if (convertView==null){
            switch (viewType){
                case TPPE_ONE:
                    convertView=View.inflate(context, R.layout.item_collect_type_one,null);
                    holder1 = new ViewHolder1();
                    holder1.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holder1.tv_collect_nickname = (TextView) convertView.findViewById(R.id.tv_collect_nickname);
                    holder1.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
                    holder1.tv_collect_info = (TextView) convertView.findViewById(R.id.tv_collect_info);
                    holder1.iv_mine_headerphoto = (CircleImageView) convertView.findViewById(R.id.iv_mine_headerphoto);
                    holder1.iv_first = (ImageView) convertView.findViewById(R.id.iv_first);
                    holder1.iv_second = (ImageView) convertView.findViewById(R.id.iv_second);
                    holder1.iv_third = (ImageView) convertView.findViewById(R.id.iv_third);
                    holder1.ll_show_pic = (AutoLinearLayout) convertView.findViewById(R.id.ll_show_pic);
                    convertView.setTag(holder1);
                    // AutoLayout rescales the dimensions of the freshly inflated row. It runs here
                    // on inflation only, not on every bind.
                    AutoUtils.autoSize(convertView);
                    break;
                case TPPE_TWO:
                    convertView=View.inflate(context, R.layout.item_collect_type_two,null);
                    holder2 = new ViewHolder2();
                    holder2.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holder2.tv_collect_nickname = (TextView) convertView.findViewById(R.id.tv_collect_nickname);
                    holder2.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
                    holder2.tv_collect_info = (TextView) convertView.findViewById(R.id.tv_collect_info);
                    holder2.iv_mine_headerphoto = (CircleImageView) convertView.findViewById(R.id.iv_mine_headerphoto);
                    holder2.iv_first = (ImageView) convertView.findViewById(R.id.iv_first);
                    holder2.iv_second = (ImageView) convertView.findViewById(R.id.iv_second);
                    holder2.iv_third = (ImageView) convertView.findViewById(R.id.iv_third);
                    holder2.ll_show_pic = (AutoLinearLayout) convertView.findViewById(R.id.ll_show_pic);
                    convertView.setTag(holder2);
                    AutoUtils.autoSize(convertView);
                    break;
                case TPPE_THREE:
                    convertView=View.inflate(context, R.layout.item_collect_type_three,null);
                    holder3 = new ViewHolder3();
                    holder3.tv_collect_nickname = (TextView) convertView.findViewById(R.id.tv_collect_nickname);
                    holder3.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
                    holder3.tv_collect_info = (TextView) convertView.findViewById(R.id.tv_collect_info);
                    holder3.iv_mine_headerphoto = (CircleImageView) convertView.findViewById(R.id.iv_mine_headerphoto);
                    holder3.iv_collect_video = (ImageView) convertView.findViewById(R.id.iv_collect_video);
                    convertView.setTag(holder3);
                    AutoUtils.autoSize(convertView);
                    break;
                case TPPE_FURE:
                    convertView=View.inflate(context, R.layout.item_collect_type_fure,null);
                    holder4 = new ViewHolder4();
                    holder4.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holder4.tv_collect_nickname = (TextView) convertView.findViewById(R.id.tv_collect_nickname);
                    holder4.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
                    holder4.tv_collect_info = (TextView) convertView.findViewById(R.id.tv_collect_info);
                    holder4.iv_mine_headerphoto = (CircleImageView) convertView.findViewById(R.id.iv_mine_headerphoto);
                    convertView.setTag(holder4);
                    AutoUtils.autoSize(convertView);
                    break;
            }
        }else {
            // ListView only hands back a recycled row of the same view type, so the tag is the
            // holder class for viewType and the cast matches.
            switch (viewType){
                case TPPE_ONE:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TPPE_TWO:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case TPPE_THREE:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case TPPE_FURE:
                    holder4 = (ViewHolder4) convertView.getTag();
                    break;
            }
        }
        // Each getString below throws JSONException when its key is absent. Control then jumps to
        // the catch, the rest of the binding is skipped, and the row keeps whatever its recycled
        // view last showed.
        try {
            JSONObject jsonObject = list.get(position);
            String title = jsonObject.getString("title");
            String nickname = jsonObject.getString("nickname");
            String addtime = jsonObject.getString("addtime");
            String headimg = jsonObject.getString("headimg");
            // The values for id, uid and type are discarded, but each read still requires its key
            // to exist, as described above.
            jsonObject.getString("id");
            String picnum = jsonObject.getString("picnum");
            jsonObject.getString("uid");
            String is_thumb = jsonObject.getString("is_thumb");
            String info = jsonObject.getString("info");
            jsonObject.getString("type");
            switch (viewType){
                case TPPE_ONE:
                    holder1.tv_collect_title.setText(title);
                    holder1.tv_collect_nickname.setText(nickname);
                    holder1.tv_collect_time.setText(addtime);
                    holder1.tv_collect_info.setText(info);
                    // Picasso loads the avatar asynchronously. A later into() on the same
                    // ImageView replaces any request still pending from this row's earlier
                    // position.
                    Picasso.with(context).load(headimg).into(holder1.iv_mine_headerphoto);
                    // is_thumb "0" means text only, so the picture strip is hidden and info is
                    // shown. "1" switches to the picture layout chosen by picnum.
                    if ("0".equals(is_thumb)){
                        holder1.ll_show_pic.setVisibility(View.GONE);
                        holder1.tv_collect_info.setVisibility(View.VISIBLE);
                        holder1.tv_collect_info.setText(info);
                    }else if ("1".equals(is_thumb)){
                        // picnum has to agree with the length of "pics": each branch reads that
                        // many entries, and getString(i) throws for a shorter array. For example,
                        // "2" loads pics[0] into iv_first and pics[1] into iv_second, then hides
                        // iv_third and the info text.
                        if ("1".equals(picnum)){
                            JSONArray pics = jsonObject.getJSONArray("pics");
                            holder1.ll_show_pic.setVisibility(View.VISIBLE);
                            // All three image views get an explicit visibility because holders are
                            // reused. A row recycled from a three-picture record would otherwise
                            // keep showing iv_second and iv_third.
                            holder1.iv_first.setVisibility(View.VISIBLE);
                            holder1.iv_second.setVisibility(View.GONE);
                            holder1.iv_third.setVisibility(View.GONE);
                            String url1 = pics.getString(0);
                            Picasso.with(context).load(url1).into(holder1.iv_first);
                        }else if ("2".equals(picnum)){
                            JSONArray pics = jsonObject.getJSONArray("pics");
                            holder1.ll_show_pic.setVisibility(View.VISIBLE);
                            holder1.iv_first.setVisibility(View.VISIBLE);
                            holder1.iv_second.setVisibility(View.VISIBLE);
                            holder1.iv_third.setVisibility(View.GONE);
                            holder1.tv_collect_info.setVisibility(View.GONE);
                            String url1 = pics.getString(0);
                            Log.e("TAG","picnum2--->" + url1);
                            String url2 = pics.getString(1);
                            Log.e("TAG","picnum2--->" + url2);
                            Picasso.with(context).load(url1).into(holder1.iv_first);
                            Picasso.with(context).load(url2).into(holder1.iv_second);
                        }else if ("3".equals(picnum)){
                            JSONArray pics = jsonObject.getJSONArray("pics");
                            holder1.ll_show_pic.setVisibility(View.VISIBLE);
                            holder1.iv_first.setVisibility(View.VISIBLE);
                            holder1.iv_second.setVisibility(View.VISIBLE);
                            holder1.iv_third.setVisibility(View.VISIBLE);
                            holder1.tv_collect_info.setVisibility(View.GONE);
                            String url1 = pics.getString(0);
                            Log.e("TAG","话题picnum3--->" + url1);
                            String url2 = pics.getString(1);
                            Log.e("TAG","话题picnum3--->" + url2);
                            String url3 = pics.getString(2);
                            Log.e("TAG","话题picnum3--->" + url3);
                            Picasso.with(context).load(url1).into(holder1.iv_first);
                            Picasso.with(context).load(url2).into(holder1.iv_second);
                            Picasso.with(context).load(url3).into(holder1.iv_third);
                        }else if ("0".equals(picnum)){
                            holder1.ll_show_pic.setVisibility(View.GONE);
                            holder1.tv_collect_info.setVisibility(View.VISIBLE);
                            holder1.tv_collect_info.setText(info);
                        }
                    }
                    break;
                // Type two is bound exactly like type one, against its own layout and holder.
                case TPPE_TWO:
                    holder2.tv_collect_title.setText(title);
                    holder2.tv_collect_nickname.setText(nickname);
                    holder2.tv_collect_time.setText(addtime);
                    holder2.tv_collect_info.setText(info);
                    Picasso.with(context).load(headimg).into(holder2.iv_mine_headerphoto);
                    if ("0".equals(is_thumb)){
                        holder2.ll_show_pic.setVisibility(View.GONE);
                        holder2.tv_collect_info.setVisibility(View.VISIBLE);
                        holder2.tv_collect_info.setText(info);
                    }else if ("1".equals(is_thumb)){
                        if ("1".equals(picnum)){
                            JSONArray pics = jsonObject.getJSONArray("pics");
                            holder2.ll_show_pic.setVisibility(View.VISIBLE);
                            holder2.iv_first.setVisibility(View.VISIBLE);
                            holder2.iv_second.setVisibility(View.GONE);
                            holder2.iv_third.setVisibility(View.GONE);
                            String url1 = pics.getString(0);
                            Picasso.with(context).load(url1).into(holder2.iv_first);
                        }else if ("2".equals(picnum)){
                            JSONArray pics = jsonObject.getJSONArray("pics");
                            holder2.ll_show_pic.setVisibility(View.VISIBLE);
                            holder2.iv_first.setVisibility(View.VISIBLE);
                            holder2.iv_second.setVisibility(View.VISIBLE);
                            holder2.iv_third.setVisibility(View.GONE);
                            holder2.tv_collect_info.setVisibility(View.GONE);
                            String url1 = pics.getString(0);
                            String url2 = pics.getString(1);
                            Picasso.with(context).load(url1).into(holder2.iv_first);
                            Picasso.with(context).load(url2).into(holder2.iv_second);
                        }else if ("3".equals(picnum)){
                            JSONArray pics = jsonObject.getJSONArray("pics");
                            holder2.ll_show_pic.setVisibility(View.VISIBLE);
                            holder2.iv_first.setVisibility(View.VISIBLE);
                            holder2.iv_second.setVisibility(View.VISIBLE);
                            holder2.iv_third.setVisibility(View.VISIBLE);
                            holder2.tv_collect_info.setVisibility(View.GONE);
                            String url1 = pics.getString(0);
                            String url2 = pics.getString(1);
                            String url3 = pics.getString(2);
                            Picasso.with(context).load(url1).into(holder2.iv_first);
                            Picasso.with(context).load(url2).into(holder2.iv_second);
                            Picasso.with(context).load(url3).into(holder2.iv_third);
                        }else if ("0".equals(picnum)){
                            holder2.ll_show_pic.setVisibility(View.GONE);
                            holder2.tv_collect_info.setVisibility(View.VISIBLE);
                            holder2.tv_collect_info.setText(info);
                        }
                    }
                    break;
                case TPPE_THREE:
                    holder3.tv_collect_nickname.setText(title);
                    holder3.tv_collect_time.setText(addtime);
                    // The video row's image comes from the first "pics" entry. A type "3" record
                    // therefore needs a non-empty array; an empty one throws into the catch below.
                    JSONArray pics = jsonObject.getJSONArray("pics");
                    String videoUrl = pics.getString(0);
                    Picasso.with(context).load(videoUrl).into(holder3.iv_collect_video);
                    break;
                // The fallback layout shows only text and the avatar; picnum, is_thumb and pics
                // are not consulted.
                case TPPE_FURE:
                    holder4.tv_collect_title.setText(title);
                    holder4.tv_collect_nickname.setText(nickname);
                    holder4.tv_collect_time.setText(addtime);
                    holder4.tv_collect_info.setText(info);
                    Picasso.with(context).load(headimg).into(holder4.iv_mine_headerphoto);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Child views of a type-one row, looked up once on inflation and carried as the row's tag.
     */
    class ViewHolder1{
        CircleImageView iv_mine_headerphoto;
        TextView tv_collect_title,tv_collect_nickname,tv_collect_time,tv_collect_info;
        ImageView iv_first,iv_second,iv_third;
        AutoLinearLayout ll_show_pic;
    }

    /**
     * Same fields as ViewHolder1 but for the type-two layout. It is a separate class so each tag
     * cast matches exactly one layout.
     */
    class ViewHolder2{
        CircleImageView iv_mine_headerphoto;
        TextView tv_collect_title,tv_collect_nickname,tv_collect_time,tv_collect_info;
        ImageView iv_first,iv_second,iv_third;
        AutoLinearLayout ll_show_pic;
    }

    //视频
    class ViewHolder3{
        CircleImageView iv_mine_headerphoto;
        TextView tv_collect_nickname,tv_collect_time,tv_collect_info;
        /**
         * Receives the image loaded from the first "pics" entry of a type "3" record.
         */
        ImageView iv_collect_video;
    }

    /**
     * Holder for the fallback layout, which has text views and the avatar but no picture views.
     */
    class ViewHolder4{
        CircleImageView iv_mine_headerphoto;
        TextView tv_collect_title,tv_collect_nickname,tv_collect_time,tv_collect_info;
    }
}
