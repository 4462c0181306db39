/*
 * Lets the user pick one of three sex options and returns it to the screen that opened this one.
 * Each option's listener puts that option's displayed text, trimmed, under the extra sex1, sets
 * RESULT_OK and closes. The back button closes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.android.syxy.activity.mineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syxy.R;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.widget.NoDoubleClickListener;

public class SexChooseActivity extends BaseActivity {

    private TextView tv_sex_man;
    private TextView tv_sex_woman;
    private TextView tv_sex_secret;
    private ImageView iv_choose_sex_back;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sex_choose);
        invalidataView();
    }

    @Override
    protected void setListener() {
        super.setListener();

        tv_sex_man.setOnClickListener(man);
        tv_sex_woman.setOnClickListener(woman);
        tv_sex_secret.setOnClickListener(secret);
        iv_choose_sex_back.setOnClickListener(back);
    }

    NoDoubleClickListener man = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // The result goes to whichever activity started this one for a result; the class named
            // here does not decide where it is delivered.
            Intent intent = new Intent(SexChooseActivity.this, CompileActivity.class);
            // The value returned is exactly the label text from the layout, so changing that text
            // changes what the caller receives.
            String man = tv_sex_man.getText().toString().trim();
            intent.putExtra("sex1", man);
            setResult(RESULT_OK, intent);
            finish();

        }
    };
    NoDoubleClickListener woman = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Same flow as the first option, using the second label's text.
            Intent intent = new Intent(SexChooseActivity.this, CompileActivity.class);
            String woman = tv_sex_woman.getText().toString().trim();
            intent.putExtra("sex1", woman);
            setResult(RESULT_OK, intent);
            finish();

        }
    };
    NoDoubleClickListener secret = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Same flow again, using the third label's text.
            Intent intent = new Intent(SexChooseActivity.this, CompileActivity.class);
            String secret = tv_sex_secret.getText().toString().trim();
            intent.putExtra("sex1", secret);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    NoDoubleClickListener back = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // No setResult call here, so the caller sees a cancel and no sex1 extra.
            finish();
        }
    };

    private void invalidataView() {
        tv_sex_man = (TextView) findViewById(R.id.tv_sex_man);
        tv_sex_woman = (TextView) findViewById(R.id.tv_sex_woman);
        tv_sex_secret = (TextView) findViewById(R.id.tv_sex_secret);
        iv_choose_sex_back = (ImageView) findViewById(R.id.iv_choose_sex_back);
    }
}
