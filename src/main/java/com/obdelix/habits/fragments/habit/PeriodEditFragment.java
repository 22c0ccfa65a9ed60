/*
 * Lets the user choose a habit's repeat period, 0 for every day or 1 for working days, from a
 * radio group and save it with the action bar's finish button. The starting value comes from the
 * HabitSetupEntry in the arguments, and any value other than 0 or 1 preselects every day. If the
 * entry has an id, the choice is sent with periodEdit and written to the entry only after that
 * request succeeds, and then the back stack is popped. Otherwise the choice is written to the
 * entry at once before popping. The back button pops without saving.
 */
package com.obdelix.habits.fragments.habit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.SystemUtils;

public class PeriodEditFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = PeriodEditFragment.class.getName();
    private View view;
    private HabitSetupEntry entry;
    private RadioGroup rg_period;
    /**
     * Selected period; the radio listener and init() keep it at 0 or 1.
     */
    private Integer period;
    private HabitModel habitModel;

    public static PeriodEditFragment newInstance(HabitSetupEntry entry) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("entry", entry);
        PeriodEditFragment fragmet = new PeriodEditFragment();
        fragmet.setArguments(bundle);
        return fragmet;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached and returned again when the view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_period_edit, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the list fragments, setup here runs on every onActivityCreated call, reading the
        // entry again and binding the listeners again.
        entry = (HabitSetupEntry) getArguments().getSerializable("entry");
        initActionBar();
        init();
    }

    /**
     * Sets up the shared action bar layout: the left area goes back, the right area shows the
     * finish text with its icon hidden, and the bar is adjusted for the status bar height.
     */
    private void initActionBar() {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        View ll_right, title, tv_right;

        title = view.findViewById(R.id.tv_title);
        ((TextView) title).setText(R.string.habit_period);
        ll_right = view.findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(this);
        tv_right = view.findViewById(R.id.tv_right);
        ((TextView) tv_right).setText(R.string.finish);
        tv_right.setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_right).setVisibility(View.GONE);
        SystemUtils.initSatatusBarHeight((LinearLayout) view.findViewById(R.id.ll_actionbar));
    }

    private void init() {

        rg_period = (RadioGroup) view.findViewById(R.id.rg_period);
        // The listener is attached before the first check below, so that check already sets period
        // through it; the explicit assignments give the same value.
        rg_period.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_everyday:
                        period = 0;
                        break;
                    case R.id.rb_workingday:
                        period = 1;
                        break;
                    default:
                        break;
                }
            }
        });

        // Integer.valueOf(...).equals is used so that a null period falls through to the else
        // branch instead of throwing on unboxing.
        if (Integer.valueOf(0).equals(entry.getPeriod())) {
            rg_period.check(R.id.rb_everyday);
            period = 0;
        } else if (Integer.valueOf(1).equals(entry.getPeriod())) {
            rg_period.check(R.id.rb_workingday);
            period = 1;
        } else {
            rg_period.check(R.id.rb_everyday);
            period = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_right:
                // An entry with no id is saved only locally; one with an id goes through the
                // periodEdit request first.
                if (entry.getId() != null) {
                    if (habitModel == null) {
                        habitModel = new HabitModel(getContext());
                    }
                    habitModel.putCallback(HabitModel.PeriodEditCallBack.class, new MyPeriodEditCallBack());
                    loading(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the loading dialog cancels the "periodEdit" request.
                            habitModel.cancelCall("periodEdit");
                        }
                    }, true);
                    habitModel.periodEdit(entry.getId(), period);
                } else {
                    entry.setPeriod(period);
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    private class MyPeriodEditCallBack implements HabitModel.PeriodEditCallBack {

        @Override
        public void success() {
            loaded();
            // The entry changes only after success, so on failure it is left as it was and the
            // screen stays open with a toast.
            entry.setPeriod(period);
            BroadcastreveiverUtils.refreshHabitList(PeriodEditFragment.this.getContext());
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(PeriodEditFragment.this.getContext(), message);
        }
    }
}
