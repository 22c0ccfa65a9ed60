/*
 * Maps growth data to level icons for data binding: one adapter turns a score string into a small
 * icon via GrowthSystem, the other shows a large icon by index or a dimmed icon when none is set.
 */
package com.obdelix.habits.utils.DataBindUtils;

import android.databinding.BindingAdapter;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.common.GrowthSystem;

public class GrowLevelDataUtils {
    /**
     * Small and large icon arrays run in the same level order and hold seven entries each.
     */
    public static int[] levelIcon_s = new int[]{
            R.drawable.icon_level_o_s,
            R.drawable.icon_level_t_s,
            R.drawable.icon_level_th_s,
            R.drawable.icon_level_f_s,
            R.drawable.icon_level_fi_s,
            R.drawable.icon_level_s_s,
            R.drawable.icon_level_se_s};

    public static int[] levelIcon = new int[]{
            R.drawable.icon_level_o,
            R.drawable.icon_level_t,
            R.drawable.icon_level_th,
            R.drawable.icon_level_f,
            R.drawable.icon_level_fi,
            R.drawable.icon_level_s,
            R.drawable.icon_level_se};

    @BindingAdapter("setLevelIcon")
    public static void setLevelIcon(ImageView view, String score){
        if (score == null){
            return;
        }
        // The score must be a decimal integer string, or parseInt throws NumberFormatException.
        int points = Integer.parseInt(score);
        int level = GrowthSystem.newInstance().getGrowth(points).getLevel();
        // The level is used as a 1-based index, so level 1 picks the first icon and level 7 the
        // last.
        view.setImageResource(levelIcon_s[level - 1]);
    }

    @BindingAdapter("setLevelShow")
    public static void setLevelShow(ImageView view, Integer index){
        // Null and -1 both mean no level; any other index is 0-based into the seven large icons.
        if (index == null ||
                index == -1){
            view.setImageResource(R.drawable.icon_level_unlight);
        } else {
            view.setImageResource(levelIcon[index]);
        }
    }
}
