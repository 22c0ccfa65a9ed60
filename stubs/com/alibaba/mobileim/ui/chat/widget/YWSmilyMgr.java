/* Stand-in for the IM SDK: the default emoji set (placeholder art in the app's res, drawable/im_smily_*). */
package com.alibaba.mobileim.ui.chat.widget;

import com.alibaba.mobileim.conversation.IMStore;
import com.obdelix.habits.R;

import java.util.Arrays;
import java.util.List;

public class YWSmilyMgr {

    public interface SmilyInitNotify {
        void onDefaultSmilyInitOk();
    }

    private static final List<Integer> SMILY_RES = Arrays.asList(R.drawable.im_smily_1, R.drawable.im_smily_2,
            R.drawable.im_smily_3, R.drawable.im_smily_4, R.drawable.im_smily_5, R.drawable.im_smily_6,
            R.drawable.im_smily_7, R.drawable.im_smily_8);
    private static final List<String> MEANINGS = Arrays.asList("smile", "laugh", "wink", "cry", "angry",
            "surprised", "love", "sleepy");

    /** The default set is built in, so it is ready at once. */
    public static void setSmilyInitNotify(final SmilyInitNotify notify) {
        if (notify != null) {
            IMStore.post(notify::onDefaultSmilyInitOk);
        }
    }

    public static List<Integer> getSmilyRes() {
        return SMILY_RES;
    }

    public static List<String> getMeanings() {
        return MEANINGS;
    }
}
