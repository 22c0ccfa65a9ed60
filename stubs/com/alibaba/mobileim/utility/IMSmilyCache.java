/* Stand-in for the IM SDK: turns emoji codes ("/:001" = the first default emoji) in text into image spans. */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alibaba.mobileim.ui.chat.widget.YWSmilyMgr;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMSmilyCache {

    private static final IMSmilyCache INSTANCE = new IMSmilyCache();
    private static final Pattern CODE = Pattern.compile("/:(\\d{3})");

    public static IMSmilyCache getInstance() {
        return INSTANCE;
    }

    /** size: the emoji's width and height in px. The last argument is not used by the stand-in. */
    public CharSequence getSmilySpan(Context context, String text, int size, boolean animated) {
        SpannableString span = new SpannableString(text);
        List<Integer> res = YWSmilyMgr.getSmilyRes();
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1)) - 1;
            if (index >= 0 && index < res.size()) {
                Drawable drawable = context.getResources().getDrawable(res.get(index));
                drawable.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
