/*
 * Searches habits by name. Unlike the group search, the activity runs the query itself. search
 * trims the input, ignores blank text and calls HabitModel.search for page 1 behind a cancelable
 * loading dialog. On success, showResults swaps the recommendations for a
 * SearchHabitResultsFragment, or refreshes the one already added. A failure dismisses the dialog
 * and toasts the model's message. The model and the results page are created lazily and kept for
 * later searches.
 */
package com.obdelix.habits.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.habit.RecommendFragment;
import com.obdelix.habits.fragments.habit.SearchHabitResultsFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.SearchHabitEntry;
import com.obdelix.habits.utils.SystemUtils;

/**
 * 搜索习惯. Shows the recommended habits until a search is made, then the results of the latest
 * search.
 */
public class SearchHabitActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    /**
     * Created on the first search and reused after that.
     */
    private HabitModel habitModel;
    /**
     * Set the first time results are shown. Kept so later searches refresh it instead of building
     * a new page.
     */
    private SearchHabitResultsFragment resultsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_habit);

        initView();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_container, RecommendFragment.newInstance(), RecommendFragment.TAG);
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
                    return true;
                }
                return false;
            }
        });
        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));
    }

    private void search() {
        // Final so the callback can capture it. The results are labelled with the text that was
        // searched, not with whatever the field holds when the reply arrives.
        final String text = et_search.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        hideKeyboard();
        if (habitModel == null) {
            habitModel = new HabitModel(this);
        }
        // A new callback is registered under the SearchCallBack key before each search, so the
        // reply is paired with this search's text.
        habitModel.putCallback(HabitModel.SearchCallBack.class, new HabitModel.SearchCallBack() {
            @Override
            public void success(SearchHabitEntry entry) {
                // Both branches dismiss the dialog first, so it never outlives the request.
                loaded();
                showResults(text, entry);
            }

            @Override
            public void onFailure(String message) {
                loaded();
                SystemUtils.toastShort(SearchHabitActivity.this, message);
            }
        });
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog asks the model to drop its pending call named "search".
                habitModel.cancelCall("search");
            }
        }, true);
        // Each new search starts from page 1.
        habitModel.search(text, 1);
    }

    private void showResults(String text, SearchHabitEntry entry) {
        // The reply can arrive after the user has left, and then it is dropped.
        if (isFinishing()) {
            return;
        }
        // Once shown, the results page is refreshed in place.
        if (resultsFragment != null && resultsFragment.isAdded()) {
            resultsFragment.refresh(text, entry);
            return;
        }
        resultsFragment = SearchHabitResultsFragment.newInstance(text, entry);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.fl_container, resultsFragment, SearchHabitResultsFragment.TAG);
        // It runs from a network callback that may come after the state was saved, so a normal
        // commit could throw.
        fragmentTransaction.commitAllowingStateLoss();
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
