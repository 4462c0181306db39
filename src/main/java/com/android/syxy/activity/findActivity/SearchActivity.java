/*
 * Shows a keyword search box with a history list below it that filters as the user types. The
 * history is kept in a cache as one comma-joined string; SearchAdapter splits it into
 * mOriginalValues and shows either that list or a filtered copy through mObjects. Pressing search
 * moves the keyword to the front of the stored history, reloads the adapter's copy and opens
 * SearchResultActivity with the keyword. Tapping a history row fills the box and searches without
 * saving. onResume reruns initData, so the adapter is rebuilt from the cache each time the page
 * comes back.
 */
package com.android.syxy.activity.findActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.syxy.R;
import com.android.syxy.SyxyApplication;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.bean.AdvisorKeywordSearchBean;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    //清空删除输入框的图标
    private ImageView iv_clear_keyword;
    private Button btn_advisor_search;
    //搜索历史的缓存key
    public static final String SEARCH_HISTORY = "search_history";
    //清除历史
    private TextView tv_history_clear;
    /**
     * Rows of search history, backed by searchAdapter.
     */
    private ListView lv_history_search;
    //搜索关键字的集合
    private List<AdvisorKeywordSearchBean> mObjects;
    //搜索关键字
    private EditText et_search_keyword;
    //搜索关键字的input
    private String keyword;
    //搜索历史
    private String search_history;
    //搜索关键字的集合
    private ArrayList<AdvisorKeywordSearchBean> mOriginalValues;
    private SearchAdapter searchAdapter;
    /**
     * Working copy of the stored history inside saveSearchHistory, newest entry first.
     */
    private ArrayList<String> history;
    /**
     * Container for the history list and its clear button; hidden when the cached string is empty.
     */
    private LinearLayout ll_history_search;
    //搜索关键字对象
    private AdvisorKeywordSearchBean advisorKeywordSearchBean;
    //返回
    private ImageView iv_advisor_search_back;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Only finds views and sets the magnifier icon; the adapter and listeners are wired up in
        // initData and setListener.
        setContentView(R.layout.activity_search);

        //搜索关键字
        et_search_keyword = (EditText)

                findViewById(R.id.et_search_keyword);
        //清空删除输入框的图标
        iv_clear_keyword = (ImageView)

                findViewById(R.id.iv_clear_keyword);
        //搜索
        btn_advisor_search = (Button)

                findViewById(R.id.btn_advisor_search);
        //清除历史
        tv_history_clear = (TextView)

                findViewById(R.id.tv_history_clear);
        //每条历史
        lv_history_search = (ListView)

                findViewById(R.id.lv_history_search);
        //展示历史
        ll_history_search = (LinearLayout)

                findViewById(R.id.ll_history_search);

        //返回
        iv_advisor_search_back = (ImageView)

                findViewById(R.id.iv_advisor_search_back);

        //设置静态图片(放大镜)
        Drawable video_stared = getResources().getDrawable(R.drawable.search_default);
        // setCompoundDrawables draws a drawable at its own bounds, so the magnifier is given an
        // explicit 16dp square first.
        video_stared.setBounds(0, 0, DensityUtil.dip2px(this, 16), DensityUtil.dip2px(this, 16));
        et_search_keyword.setCompoundDrawables(video_stared, null, null, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // A max of -1 turns off the match limit in performFiltering. The constructor reads the
        // cache itself, so the adapter starts with the stored history.
        searchAdapter = new SearchAdapter(this, -1, this);
        lv_history_search.setAdapter(searchAdapter);
        //进入搜索界面的时候,将之前的搜索记录显示
        search_history = CacheUtils.getString(SyxyApplication.getInstance(), SEARCH_HISTORY);
        Log.e("TAG", "SearchActivity initData()" + search_history);

        // Visibility follows the raw cached string, not the parsed list.
        if (!TextUtils.isEmpty(search_history)) {
            //有搜索记录
            ll_history_search.setVisibility(View.VISIBLE);
        } else {
            //木有搜索记录
            ll_history_search.setVisibility(View.GONE);
        }

        //每条历史搜索的item点击
        lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Picking a history row runs the search without saving the history again.
                advisorKeywordSearchBean = (AdvisorKeywordSearchBean) searchAdapter.getItem(position);
                String content = advisorKeywordSearchBean.getContent();
                et_search_keyword.setText(content);
                searchInfo();
            }
        });
        et_search_keyword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change in the box refilters the history; an empty box restores the full
                // list.
                searchAdapter.performFiltering(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs again on each resume, so the history list is reloaded from the cache when
        // the page is shown again.
        initData();
    }

    @Override
    protected void setListener() {
        super.setListener();
        iv_clear_keyword.setOnClickListener(this);
        btn_advisor_search.setOnClickListener(this);
        //返回
        iv_advisor_search_back.setOnClickListener(this);
        //清除历史
        tv_history_clear.setOnClickListener(this);

    }

    /**
     * Adapter that reads and writes the activity's mObjects and mOriginalValues fields rather than
     * holding its own lists. mObjects is either the full history or a filtered copy of it.
     */
    public class SearchAdapter extends BaseAdapter {
        private Context mContext;
        private final Object mLock = new Object();
        private int mMaxMatch = 20;                        // 最多显示多少个提示 -1:全显示

        private View.OnClickListener mOnClickListener;

        public SearchAdapter(Context context, int max, View.OnClickListener myButtonOnClickListener) {
            mContext = context;
            mMaxMatch = max;
            mOnClickListener = myButtonOnClickListener;
            initSearchHistory();
            // Starts by showing the full history, sharing the same list object with
            // mOriginalValues.
            mObjects = mOriginalValues;
            Log.e("TAG", "SearchAdapter SearchAdapter()");
        }


        public int getCount() {
            Log.i("cyl", "getCount");
            return mObjects == null ? 0 : mObjects.size();
        }

        public Object getItem(int position) {
            return mObjects == null ? 0 : mObjects.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
                holder = new ViewHolder();
                holder.tv_search_history_content = (TextView) convertView.findViewById(R.id.tv_search_history_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AdvisorKeywordSearchBean data = mObjects.get(position);
            holder.tv_search_history_content.setText(data.getContent());
            Log.e("TAG", "SearchAdapter getView()" + holder.tv_search_history_content.getText());
            return convertView;
        }

        public void initSearchHistory() {
            // Splits the cached comma-joined string. String.split drops the trailing empty piece
            // left by the final comma, so "b,a," gives [b, a].
            String[] hisArrays = CacheUtils.getString(mContext, SEARCH_HISTORY).split(",");
            mOriginalValues = new ArrayList<AdvisorKeywordSearchBean>();
            if (hisArrays.length != 0) {
                for (int i = 0; i < hisArrays.length; i++) {
                    mOriginalValues.add(new AdvisorKeywordSearchBean().setContent(hisArrays[i]));
                }
            }
        }

        /**
         * A row matches when its lowercased text starts with the lowercased input, or when any of
         * its space-separated words does. For example, input "ja" matches "java" and "learn java"
         * but not "ninja". Called on the main thread from the TextWatcher.
         */
        public void performFiltering(CharSequence prefix) {
            if (prefix == null || prefix.length() == 0) {
                //没有输入
                synchronized (mLock) {
                    mObjects = mOriginalValues;
                }
            } else {
                //输入了
                String prefixString = prefix.toString().toLowerCase();
                final int count = mOriginalValues.size();
                final ArrayList<AdvisorKeywordSearchBean> newValues = new ArrayList<AdvisorKeywordSearchBean>(count);

                for (int i = 0; i < count; i++) {
                    final String value = mOriginalValues.get(i).getContent();
                    final String valueText = value.toLowerCase();

                    if (valueText.contains(prefixString)) {
                    }
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(new AdvisorKeywordSearchBean().setContent(value));
                    } else {
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                //有单词以输入的字符开头,保存这条记录
                                newValues.add(new AdvisorKeywordSearchBean().setContent(value));
                                break;
                            }
                        }
                    }
                    // With mMaxMatch 20 the loop stops once 20 rows have matched; the -1 passed by
                    // initData never stops it early.
                    if (mMaxMatch > 0) {               // 如果设置了最大匹配数
                        if (newValues.size() > (mMaxMatch - 1)) {
                            break;
                        }
                    }
                }
                // 到此完成遍历
                mObjects = newValues;
            }
            // Redraws the list from whichever mObjects was chosen above.
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView tv_search_history_content;
        }
    }

    /**
     * Reads the trimmed box text; empty text shows a toast instead of opening results. The keyword
     * goes to SearchResultActivity under the extra "keyword".
     */
    private void searchInfo() {
        Log.e("TAG", "SearchActivity searchInfo()");
        keyword = et_search_keyword.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
        }
    }

    /**
     * 保存手动输入搜索的item
     */
    private void saveSearchHistory() {
        //输入框中搜索的字符串
        String k = et_search_keyword.getText().toString().trim();
        // Removes the first equal entry and inserts the keyword at index 0, so repeating a search
        // moves it to the front instead of duplicating it. With "b,a," stored, searching "a"
        // stores "a,b,".
        if (k.length() >= 1) {
            String longhistory = CacheUtils.getString(SyxyApplication.getInstance(), SEARCH_HISTORY);
            String[] tmpHistory = longhistory.split(",");
            history = new ArrayList<String>(Arrays.asList(tmpHistory));
            if (history.size() > 0) {
                for (int i = 0; i < history.size(); i++) {
                    //如果相等的话,先移除旧的
                    if (k.equals(history.get(i))) {
                        history.remove(i);
                        break;
                    }
                }
                //最新的放在最前面
                history.add(0, k);
            }
            if (history.size() > 0) {
                //有数据 刷新  有item改变
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < history.size(); i++) {
                    // Every entry gets a trailing comma, which the split in initSearchHistory
                    // later drops.
                    stringBuilder.append(history.get(i) + ",");
                }
                CacheUtils.putString(SyxyApplication.getInstance(), SEARCH_HISTORY, stringBuilder.toString());
                Log.e("TAG", "SearchActivity append--->" + history.toString());

            } else {
                //没数据,添加
                CacheUtils.putString(SyxyApplication.getInstance(), SEARCH_HISTORY, k + ",");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_advisor_search_back:
                finish();
                break;
            case R.id.iv_clear_keyword:
                et_search_keyword.setText("");
                break;
            // Saving comes before initSearchHistory, so the reloaded mOriginalValues already
            // contains this keyword.
            case R.id.btn_advisor_search:
                //手动输入的搜索记录保存
                saveSearchHistory();
                //设置fliter数据
                searchAdapter.initSearchHistory();
                //搜索保存的item
                searchInfo();
                //显示清除历史
                tv_history_clear.setVisibility(View.VISIBLE);
                //显示所有可以选择的item选项
                lv_history_search.setVisibility(View.VISIBLE);
                break;
            // Empties the in-memory history, which mObjects may be sharing, then clears the stored
            // cache so the next initData finds no history.
            case R.id.tv_history_clear:
                mOriginalValues.clear();
                Log.e("TAG", "SearchActivity onClick()" + mOriginalValues.size());
                searchAdapter.notifyDataSetChanged();
                //清除sp cache里面的集合
                CacheUtils.clearCache(this);
                //隐藏
                ll_history_search.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
