/*
 * Subclass of DefaultItemAnimator that adds no behavior of its own.
 */
package com.obdelix.habits.view.animator;

import android.support.v7.widget.DefaultItemAnimator;

public class DevelopItemAnimator  extends DefaultItemAnimator{
}
