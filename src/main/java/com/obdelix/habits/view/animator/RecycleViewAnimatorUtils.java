/*
 * Installs a fade-in-up item animator on a list view and sets its add, remove, move and change
 * durations to 500 ms each; one overload takes an UltimateRecyclerView, the other a plain
 * RecyclerView, with identical steps.
 */
package com.obdelix.habits.view.animator;

import android.support.v7.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

public class RecycleViewAnimatorUtils {
    public static void initFadeInUpAnimator(UltimateRecyclerView ultimateRecyclerView){
        // The animator must be installed first, because each following duration call goes to
        // whatever getItemAnimator returns at that moment.
        ultimateRecyclerView.setItemAnimator(new FadeInUpAnimator());
        ultimateRecyclerView.getItemAnimator().setAddDuration(500);
        ultimateRecyclerView.getItemAnimator().setRemoveDuration(500);
        ultimateRecyclerView.getItemAnimator().setMoveDuration(500);
        ultimateRecyclerView.getItemAnimator().setChangeDuration(500);
    }
    public static void initFadeInUpAnimator(RecyclerView recyclerView){
        // Same sequence as the UltimateRecyclerView overload, for a plain RecyclerView.
        recyclerView.setItemAnimator(new FadeInUpAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(500);
        recyclerView.getItemAnimator().setMoveDuration(500);
        recyclerView.getItemAnimator().setChangeDuration(500);
    }

}
