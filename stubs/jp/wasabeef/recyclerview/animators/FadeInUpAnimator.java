/*
 * Stand-in for recyclerview-animators' FadeInUpAnimator. The served 1.1.0 was built for an older
 * RecyclerView and fails with AbstractMethodError under support library 23.2.1, and no release for
 * it is served: items here fade in and out as RecyclerView's default animator does.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInUpAnimator extends DefaultItemAnimator {
}
