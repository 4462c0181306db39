package com.android.syxy.fragment.find;

import android.content.Context;

/**
 * 更新: the topics the newest first (index_tie_ajax in the server's own order), loaded and opened
 * as in RecommendFragment.
 */
public class UpdataFragment extends RecommendFragment {

    public UpdataFragment(Context context) {
        super(context);
    }

    public UpdataFragment() {
    }

    @Override
    protected String order() {
        return null;
    }
}
