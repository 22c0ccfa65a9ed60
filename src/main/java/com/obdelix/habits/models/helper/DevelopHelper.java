/*
 * Caches one habit's develop entries from DevelopsModel in a process-wide singleton, sorts them
 * with DevelopComparator and derives counts and a display order from them. init(habitId) must run
 * before the valid and all-list getters and counters, because those lists start null. init() must
 * run before getCreateList or getCreateOpenSize for the same reason. Three one-shot flags let one
 * screen mark that another should refresh; reading a flag clears it.
 */
package com.obdelix.habits.models.helper;

import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.entry.DevelopDefaultEntry;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DevelopComparator;
import com.obdelix.habits.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevelopHelper {

    /**
     * Single shared instance, created lazily by newInstance and kept for the life of the process.
     */
    private static DevelopHelper helper;
    private static final String TAG = DevelopHelper.class.getName();
    /**
     * Created once, so the same model serves every habitId this helper loads.
     */
    private DevelopsModel developsModel = new DevelopsModel(HabitApplication.getApplication());
    private List<DevelopEntry> habitAllList;
    private List<DevelopEntry> validDevelopList;
    private List<DevelopEntry> sortValidDevelopList;
    private List<DevelopEntry> createList;
    private Boolean habitDevelopsFragmentChanger = false;
    private Boolean habitSetupFragmentChanger = false;
    private Boolean developListFragmentChanger = false;
    /**
     * Kept so that initValidDevelopList and initHabitAllList can reload the same habit.
     */
    private String habitId;

    public static DevelopHelper newInstance() {
        if (null == helper) {
            helper = new DevelopHelper();
        }
        return helper;
    }

    /**
     * Sorting comes before initSortValidDevelop because that method keeps the existing order
     * inside each of its two groups.
     */
    public void init(String habitId) {
        this.habitId = habitId;
        validDevelopList = developsModel.getValidDevelop(habitId);
        habitAllList = developsModel.getDevelop(habitId);

        Collections.sort(validDevelopList, new DevelopComparator());
        Collections.sort(habitAllList, new DevelopComparator());

        initSortValidDevelop();
    }

    /**
     * Reloads without sorting and without rebuilding sortValidDevelopList; call initSort and
     * initSortValidDevelop afterwards if order matters.
     */
    public void initValidDevelopList() {
        validDevelopList = developsModel.getValidDevelop(this.habitId);
    }

    public void initHabitAllList() {
        habitAllList = developsModel.getDevelop(this.habitId);
    }

    /**
     * The null checks let this run before any of the three lists has been loaded.
     */
    public void initSort() {
        if (null != validDevelopList) {
            Collections.sort(validDevelopList, new DevelopComparator());
        }
        if (null != habitAllList) {
            Collections.sort(habitAllList, new DevelopComparator());
        }
        if (null != createList) {
            Collections.sort(createList, new DevelopComparator());
        }
    }

    /**
     * Starts a fresh create list with one entry copied from a default chosen by SystemUtils.random
     * between 0 and size-1. The default list must be non-empty for get to succeed.
     */
    public void init() {
        createList = new ArrayList<>();
        List<DevelopDefaultEntry> defaultList = developsModel.getDefaultDevelops();
        int index = SystemUtils.random(0, defaultList.size() - 1);
        DevelopDefaultEntry defaultEntry = defaultList.get(index);
        DevelopEntry developEntry = DevelopEntry.newInstance(defaultEntry);
        createList.add(developEntry);
    }

    public List<DevelopEntry> getSortValidDevelopList() {
        return sortValidDevelopList;
    }

    /**
     * Puts entries not yet executed today first and entries executed today last, and each group
     * keeps its current order. For example, [A done today, B, C done today] becomes [B, A, C].
     */
    public void initSortValidDevelop() {
        sortValidDevelopList = new ArrayList<>();
        List<DevelopEntry> dolist = new ArrayList<>();
        for (DevelopEntry developEntry : validDevelopList) {
            if (DateUtils.sameDay(developEntry.getLastExecuteTimeLong())) {
                dolist.add(developEntry);
            } else {
                sortValidDevelopList.add(developEntry);
            }
        }
        sortValidDevelopList.addAll(dolist);
    }

    public int getOpenSize() {
        Integer size = 0;
        for (DevelopEntry developEntry : habitAllList) {
            // Integer.valueOf(1).equals counts state 1 as open. A null state counts as not open
            // instead of throwing on unboxing.
            if (Integer.valueOf(1).equals(developEntry.getState())) {
                size++;
            }
        }
        return size;
    }

    public int getCreateOpenSize() {
        Integer size = 0;
        for (DevelopEntry developEntry : createList) {
            if (Integer.valueOf(1).equals(developEntry.getState())) {
                size++;
            }
        }
        return size;
    }


    /**
     * Counts valid entries whose last execution was not today.
     */
    public int getNodoSize() {
        Integer size = 0;
        for (DevelopEntry developEntry : validDevelopList) {
            if (!DateUtils.sameDay(developEntry.getLastExecuteTimeLong())) {
                size++;
            }
        }
        return size;
    }

    /**
     * Also returns true when the valid list is empty, because the count is then zero.
     */
    public Boolean isAllDo() {
        return (getNodoSize() > 0 ? false : true);
    }

    public List<DevelopEntry> getValidDevelopList() {
        return validDevelopList;
    }

    public List<DevelopEntry> getHabitAllList() {
        return habitAllList;
    }

    public List<DevelopEntry> getCreateList() {
        return createList;
    }

    public void toHabitDevelopsFragmentChanger() {
        this.habitDevelopsFragmentChanger = true;
    }

    public void toHabitSetupFragmentChanger() {
        this.habitSetupFragmentChanger = true;
    }

    public void toDevelopListFragmentChanger() {
        this.developListFragmentChanger = true;
    }

    /**
     * Returns true only once per set, then clears the flag, so the next call returns false until
     * toHabitDevelopsFragmentChanger runs again.
     */
    public boolean isHabitDevelopsFragmentChanger() {
        if (habitDevelopsFragmentChanger) {
            this.habitDevelopsFragmentChanger = false;
            return true;
        } else {
            return this.habitDevelopsFragmentChanger;
        }
    }

    public boolean isHabitSetupFragmentChanger() {
        if (habitSetupFragmentChanger) {
            this.habitSetupFragmentChanger = false;
            return true;
        } else {
            return false;
        }
    }

    public boolean isDevelopListFragmentChanger() {
        if (developListFragmentChanger) {
            this.developListFragmentChanger = false;
            return true;
        } else {
            return false;
        }
    }

}
