/*
 * Enlarges the tap area of the first child of a given ViewGroup by setting a TouchDelegate on that
 * child's parent. It reads the child's hit rectangle, which stays empty until layout has run, so
 * the runnable has to run after layout, for example through View.post.
 */
package com.obdelix.habits.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

public class ButtonTouchDelegateRunnable implements Runnable {
    private int padding;
    private ViewGroup root;

    /**
     *
     * @param root
     * @return
     */
    public static ButtonTouchDelegateRunnable newInstance(ViewGroup root) {
        ButtonTouchDelegateRunnable buttonTouchDelegateRunnable = new ButtonTouchDelegateRunnable();
        buttonTouchDelegateRunnable.setPadding(0);
        buttonTouchDelegateRunnable.setRoot(root);
        return buttonTouchDelegateRunnable;
    }

    @Override
    public void run() {
        final Rect r = new Rect();
        View button = root.getChildAt(0);
        button.setEnabled(true);
        button.getHitRect(r);
        // 向右、向下扩大点击区域
        r.right += 100;
        r.bottom += 100;

        // The rect grows by 100 pixels to the right and 100 downward. A 40x40 child at (10,10) in
        // its parent ends up with a touch area from (10,10) to (150,150).
        TouchDelegate touchDelegate = new TouchDelegate(r, button);
        if (View.class.isInstance(button.getParent())) {
            ((View) button.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setRoot(ViewGroup root) {
        this.root = root;
    }

    public View getRoot() {
        return this.root;
    }
}
