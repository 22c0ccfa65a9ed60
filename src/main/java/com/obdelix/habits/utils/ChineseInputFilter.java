package com.obdelix.habits.utils;

import android.text.InputFilter;
import android.text.Spanned;

/** Limits the input length, counting ASCII chars as one and other chars as two. */
public class ChineseInputFilter implements InputFilter {

    private final int mMax;
    /**
     * @param max 最大输入字符
     */
    public ChineseInputFilter(final int max) {
        mMax = max;
    }

/**
 * Weighted length: chars below 128 count as 1 and all others count as 2. For example, "ab中" weighs
 * 4.
 */
@Override
public CharSequence filter(final CharSequence src, final int start, final int end,
        final Spanned dest, final int dstart, final int dend) {
    int index1 = 0; // index for traversing dest string
    int dataSize = 0; // weighted length counted so far
    // The loop stops as soon as the weight exceeds mMax. At that point the index sits one past the
    // char that overflowed.
    while(dataSize <= mMax && index1 < dest.length()) {
        char data = dest.charAt(index1++);
        if (data < 128) { // under 128, we only count as one
            dataSize += 1;
        } else { // the rest char will be count as 2
            dataSize += 2;
        }
    }

    //  当前字符总数超出限制
    if (dataSize > mMax) {
        // When the existing text is already over the limit, dest up to just before the overflowing
        // char is returned as the replacement.
        return dest.subSequence(0, --index1);
    }

    int index2 = 0;
    while (dataSize <= mMax && index2 < src.length()) {
        char data = src.charAt(index2++);
        if (data < 128) { // under 128, we only count as one
            dataSize += 1;
        } else { // the rest char will be count as 2
            dataSize += 2;
        }
    }
    //  当前字符总数超出限制
    if (dataSize > mMax) {
        // Example with max 5, dest "abc" (weight 3) and src "中d": 中 brings the weight to 5, d
        // brings it to 6, and only "中" is returned.
        return src.subSequence(0, --index2);
    }

    // Everything fits here, so index2 equals src.length() and the whole source is kept.
    return src.subSequence(0, index2);

  }
}
