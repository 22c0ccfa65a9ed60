/*
 * Lets the user pick one of two visibility rows, rlyt_board as code 0 or rlyt_privacy as code 1,
 * starting from the code in the "INTENT_TO_P" extra. Tapping a row updates privacyCode and the
 * selected state. The right action bar button returns the current code as the "privacycode" extra
 * with RESULT_OK. The left button only calls onBackPressed.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.utils.SystemUtils;

/**
 * 动态隐私
 *
 */
public class DynamicPrivacyActivity extends BaseActivity {
    //动态隐私
    int  privacyCode ;
    private int mCurrItem;//当前选中的项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_privacy);
        // A missing extra defaults to 0, so the board row is selected at first. A passed value
        // such as 5 shows the privacy row, and it is returned unchanged if the user taps no row.
        mCurrItem=getIntent().getIntExtra("INTENT_TO_P", 0);
        privacyCode = mCurrItem;
        itemSelect(mCurrItem);
       initActionBar();

    }

    private void initActionBar() {
        LinearLayout left = (LinearLayout) findViewById(R.id.ll_left);
        LinearLayout right = (LinearLayout) findViewById(R.id.ll_right);
        TextView tv_rignt = (TextView) findViewById(R.id.tv_right);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        right.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_rignt.setVisibility(View.VISIBLE);
        tv_rignt.setText(R.string.finish);
        tv_title.setText(R.string.anynoe_can_see);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before onBackPressed, so the caller receives it when this
                // screen closes.
                setResult(Activity.RESULT_OK, new Intent().putExtra("privacycode",privacyCode));
                onBackPressed();
            }
        });
        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));
    }
    /**
     * Maps the tapped row to a code. Any view id other than the two rows falls back to 0. It then
     * redraws the selection.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.rlyt_board:
                privacyCode = 0;
                break;
            case R.id.rlyt_privacy:
                privacyCode = 1;
                break;
            default:
                privacyCode = 0;
                break;
        }
        itemSelect(privacyCode);
    }
    /**
     * Keeps exactly one row selected: position 0 selects the board row, and every other value
     * selects the privacy row.
     */
    private void itemSelect(int position){
        if( position==0){
            findViewById(R.id.rlyt_board).setSelected(true);
            findViewById(R.id.rlyt_privacy).setSelected(false);
        }else {
            findViewById(R.id.rlyt_board).setSelected(false);
            findViewById(R.id.rlyt_privacy).setSelected(true);
        }
    }
}
