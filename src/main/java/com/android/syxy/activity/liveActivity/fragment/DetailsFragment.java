/*
 * Shows a text description inside a fragment: the view is inflated from the fragment_details
 * layout, and once the host activity is created its text view is filled with the string that
 * CacheUtils holds under the "video_content" key. The context used for inflating and for reading
 * the cache comes from the constructor or from onAttach, which replaces it.
 */
package com.android.syxy.activity.liveActivity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.base.BaseFragment;
import com.android.syxy.utils.CacheUtils;

public class DetailsFragment extends BaseFragment {

    private View view;
    private TextView tv_video_list_details;

    private Context context;
    public DetailsFragment(Context context) {
        this.context = context;
    }

    public DetailsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so layout params from the container are not applied; the view
        // is kept in a field for onActivityCreated to look up the text view.
        view = View.inflate(context, R.layout.fragment_details, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_video_list_details = (TextView) view.findViewById(R.id.tv_video_list_details);
        // The cached text is read once here, so a later change to "video_content" shows only when
        // the view is created again.
        String video_content = CacheUtils.getString(context, "video_content");
        tv_video_list_details.setText(video_content);
    }
}
