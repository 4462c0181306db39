package com.android.syxy.activity.mineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.widget.NoDoubleClickListener;

public class AboutUsActivity extends BaseActivity {

    private ImageView iv_about_us_back;
    private TextView tv_about_us_copyright;

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_about_us);
        iv_about_us_back = (ImageView) findViewById(R.id.iv_about_us_back);
        tv_about_us_copyright = (TextView) findViewById(R.id.tv_about_us_copyright);

    }

    @Override
    protected void setListener() {
        super.setListener();

        iv_about_us_back.setOnClickListener(back);
        tv_about_us_copyright.setOnClickListener(copyright);

    }

    /**
     * Both handlers are created as field initializers when the activity object is built, so they
     * already exist when setListener attaches them.
     */
    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            finish();
        }
    };
    NoDoubleClickListener copyright = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
        startActivity(new Intent(AboutUsActivity.this, CopyRightActivity.class));
        }
    };
}
