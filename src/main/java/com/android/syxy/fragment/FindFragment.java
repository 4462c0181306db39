/*
 * Shows one of two child fragments in the fl_find container and lets two tab labels switch between
 * them, restyling the tabs on each switch. onCreateView inflates the layout, then
 * onActivityCreated looks up the views and calls initData, which commits the recommend fragment,
 * marks its tab selected and wires the click listeners. The child fragments are created on first
 * use and kept in fields, so later switches reuse the same instances. A search icon opens
 * SearchActivity, and the invitation label opens InvitationActivity or, when no user id is stored,
 * LoginActivity.
 */
package com.android.syxy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.LoginActivity;
import com.android.syxy.R;
import com.android.syxy.activity.findActivity.InvitationActivity;
import com.android.syxy.activity.findActivity.SearchActivity;
import com.android.syxy.base.BaseFragment;
import com.android.syxy.fragment.find.RecommendFragment;
import com.android.syxy.fragment.find.UpdataFragment;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.widget.NoDoubleClickListener;

public class FindFragment extends BaseFragment {

    /**
     * Set by the constructor or by onAttach; handed to each child fragment and used for every
     * Intent here.
     */
    private Context context;

    public FindFragment(Context context) {
        this.context = context;
    }

    /**
     * Used when the framework re-creates the fragment; context then comes only from onAttach.
     */
    public FindFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites any constructor value, so a fragment built with the no-argument constructor
        // still has a context before onActivityCreated runs.
        this.context = context;
    }

    private View view;

    private FrameLayout fl_find;
    private ImageView iv_find_proposal;
    private ImageView iv_find_updata;
    private ImageView iv_find_search;
    private TextView tv_find_proposal;
    private TextView tv_find_updata;
    private TextView tv_circle_invitation;

    /**
     * ft holds the latest transaction; each switch begins a new one, because a FragmentTransaction
     * can be committed only once.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;

    private RecommendFragment recommendFragment;
    private UpdataFragment updataFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.find_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because they are read from view,
        // which onCreateView has already assigned.
        fl_find = view.findViewById(R.id.fl_find);
        tv_find_proposal = view.findViewById(R.id.tv_find_proposal);
        tv_find_updata = view.findViewById(R.id.tv_find_updata);
        tv_circle_invitation = view.findViewById(R.id.tv_circle_invitation);
        iv_find_proposal = view.findViewById(R.id.iv_find_proposal);
        iv_find_updata = view.findViewById(R.id.iv_find_updata);
        iv_find_search = view.findViewById(R.id.iv_find_search);

        initData();
    }

    public void initData() {
        // The child manager nests the tab fragments inside this fragment, so they follow its
        // lifecycle.
        fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        recommendFragment = new RecommendFragment(context);
        // The recommend tab is shown first, matching the clickProposal styling applied next.
        ft.replace(R.id.fl_find, recommendFragment).commit();
        clickProposal();
        setListener();
    }

    NoDoubleClickListener proposal = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            ft = fm.beginTransaction();
            // Built only on the first tap and kept afterwards, so switching back reuses the same
            // fragment object.
            if (recommendFragment == null) {
                recommendFragment = new RecommendFragment(context);
            }
            ft.replace(R.id.fl_find, recommendFragment).commit();
            clickProposal();
        }
    };

    NoDoubleClickListener updata = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            ft = fm.beginTransaction();
            if (updataFragment == null) {
                updataFragment = new UpdataFragment(context);
            }
            ft.replace(R.id.fl_find, updataFragment).commit();
            clickUpdata();
        }
    };

    NoDoubleClickListener search = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            Intent intent = new Intent(context, SearchActivity.class);
            startActivity(intent);
        }
    };

    NoDoubleClickListener invitation = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // A null or empty GlobalConstant.USER_ID sends the tap to LoginActivity instead of
            // InvitationActivity.
            if (!TextUtils.isEmpty(GlobalConstant.USER_ID)) {
                Intent intent = new Intent(context, InvitationActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    private void setListener() {
        tv_find_proposal.setOnClickListener(proposal);
        tv_find_updata.setOnClickListener(updata);
        iv_find_search.setOnClickListener(search);
        tv_circle_invitation.setOnClickListener(invitation);
    }

    /**
     * Marks the recommend tab as current: its label is disabled so a second tap does nothing, its
     * indicator image shows and its text turns white, while the other label is re-enabled, loses
     * its indicator and turns grey.
     */
    public void clickProposal() {
        tv_find_proposal.setEnabled(false);
        iv_find_proposal.setVisibility(View.VISIBLE);
        tv_find_proposal.setTextColor(Color.parseColor("#ffffff"));
        tv_find_updata.setEnabled(true);
        iv_find_updata.setVisibility(View.GONE);
        tv_find_updata.setTextColor(Color.parseColor("#eeeeee"));
    }

    /**
     * Mirror image of clickProposal, used after the update fragment is committed.
     */
    public void clickUpdata() {
        tv_find_proposal.setEnabled(true);
        iv_find_proposal.setVisibility(View.GONE);
        tv_find_proposal.setTextColor(Color.parseColor("#eeeeee"));
        tv_find_updata.setEnabled(false);
        iv_find_updata.setVisibility(View.VISIBLE);
        tv_find_updata.setTextColor(Color.parseColor("#ffffff"));
    }
}
