/*
 * Searches groups by name. onCreate puts the recommended groups into fl_container. The IME search
 * action and the tv_search button both call search. search ignores blank input and closes the
 * keyboard. The first real search replaces the recommendations with a GroupSearchFragment; later
 * searches reuse that same fragment through refresh. The activity runs no query itself, which
 * differs from the habit search.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.group.GroupRecommendFragment;
import com.obdelix.habits.fragments.group.GroupSearchFragment;
import com.obdelix.habits.utils.SystemUtils;

/**
 * 搜索群组. Shows the recommended groups until a search is made, then the groups found by name.
 */
public class SearchGroupActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    /**
     * Null until the first search. Once it is set, the page is not recreated here.
     */
    private GroupSearchFragment groupSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);

        initView();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_container, GroupRecommendFragment.newInstance(), GroupRecommendFragment.TAG);
        fragmentTransaction.commit();
    }

    private void initView() {
        findViewById(R.id.ll_left).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the search action; any other editor action gets its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));
    }

    private void search() {
        String text = et_search.getText().toString().trim();
        // Whitespace-only input, such as "   ", trims to "" and is ignored.
        if (text.length() == 0) {
            return;
        }
        hideKeyboard();
        // The search page loads by itself; later searches reuse it.
        if (groupSearchFragment == null) {
            groupSearchFragment = GroupSearchFragment.newInstance(text);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The four fades cover enter, exit, pop-enter and pop-exit, so going back also fades.
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.fl_container, groupSearchFragment, GroupSearchFragment.TAG);
            fragmentTransaction.commit();
        } else {
            // The page already shown reloads itself with the new text.
            groupSearchFragment.refresh(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_search:
                search();
                break;
        }
    }
}
