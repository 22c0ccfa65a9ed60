/*
 * Drives the touch gesture on one card; its SwipeFlingAdapterView creates it with that card's data
 * object. A press records the raw start point. Moves past the touch slop drag and tilt the card
 * and report horizontal progress to the parent. Release reports a tap, flings the card off screen
 * or animates it back. Once the card is leaving, the exiting flag swallows further touches and
 * blocks a second exit, so the parent hears of each card at most once.
 */
package com.obdelix.habits.view.widgets.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling of the top card of a SwipeFlingAdapterView: drag, fling out to a side, snap back,
 * or tap.
 */
public class FlingCardListener implements View.OnTouchListener {
    private static final int ANIMATION_DURATION = 200;
    private static final float MAX_ROTATION = 15f;

    private final SwipeFlingAdapterView parent;
    private final View card;
    private final Object dataObject;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean exiting;

    FlingCardListener(SwipeFlingAdapterView parent, View card, Object dataObject) {
        this.parent = parent;
        this.card = card;
        this.dataObject = dataObject;
        this.touchSlop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
    }

    /**
     * Sends the top card away at once, as if it had been flung; the listener is called before this
     * returns.
     */
    public void selectTop() {
        if (exiting) {
            return;
        }
        exiting = true;
        parent.onCardExited(0, dataObject);
    }

    // Distance the card must travel sideways before it leaves on release.
    private float exitThreshold() {
        return parent.getWidth() / 4f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (exiting) {
            return true;
        }
        // Raw screen coordinates are used because the card's translation changes while it is
        // dragged, which would shift view-relative positions; on ACTION_DOWN these deltas are
        // stale and unused.
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                // Stops a snap-back that is still running, so the new drag starts from where the
                // card is.
                card.animate().cancel();
                // Keeps a scrolling parent from taking the gesture away in the middle of a drag.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                if (moved && parent.isNeedSwipe()) {
                    card.setTranslationX(dx);
                    card.setTranslationY(dy);
                    // The tilt grows with the sideways drag, to 15 degrees at a full parent width;
                    // Math.max avoids dividing by zero before layout.
                    card.setRotation(MAX_ROTATION * dx / Math.max(1, parent.getWidth()));
                    // Clamped to -1..1 and reaching ±1 at the exit threshold: with a 400px parent
                    // the threshold is 100px, so a 50px drag to the right reports 0.5.
                    float xProgress = Math.max(-1f, Math.min(1f, dx / Math.max(1f, exitThreshold())));
                    parent.onScroll(Math.abs(xProgress), xProgress);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    parent.onItemClicked(event, card, dataObject);
                } else if (parent.isNeedSwipe() && Math.abs(dx) > exitThreshold()) {
                    flingOut(dx < 0 ? -1 : 1, dy);
                } else {
                    resetCard();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetCard();
                break;
        }
        return true;
    }

    private void resetCard() {
        card.animate().translationX(0).translationY(0).rotation(0)
                .setDuration(ANIMATION_DURATION).setListener(null);
        // Tells the listener the drag progress is back to zero.
        parent.onScroll(0f, 0f);
    }

    private void flingOut(final int direction, float dy) {
        exiting = true;
        // The target lies a full card width beyond the parent's edge, so the card is out of sight
        // when the animation ends.
        float targetX = direction < 0 ? -parent.getWidth() - card.getWidth() : parent.getWidth() + card.getWidth();
        card.animate().translationX(targetX).translationY(dy * 2).rotation(direction * MAX_ROTATION * 2)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The parent hears of the exit only after the card has left the screen;
                        // until then exiting keeps touches from starting a new drag.
                        parent.onCardExited(direction, dataObject);
                    }
                });
    }
}
