/*
 * Gives the app's fragments shortcuts to their host: the loading dialog, the soft keyboard,
 * resource colours, a back-press hook and starting another activity. The dialog and show-keyboard
 * calls reach the host only when it is a BaseActivity. Otherwise they do nothing, and that
 * includes the case where the fragment is detached.
 */
package com.obdelix.habits.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obdelix.habits.activity.BaseActivity;

/**
 * Base of the app's fragments. Loading dialog and keyboard go through the host BaseActivity.
 */
public class BaseFragment extends Fragment {

    public void loading(DialogInterface.OnCancelListener listener, boolean cancelable) {
        // instanceof is false for a null activity, so a detached fragment skips the call.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).loading(listener, cancelable);
        }
    }

    public void loading(boolean cancelable) {
        loading(null, cancelable);
    }

    public void loaded() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).loaded();
        }
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        View focus = getActivity().getCurrentFocus();
        // Hides the keyboard only when some view has focus, since the window token comes from that
        // view.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showKeyboard();
        }
    }

    public int getColor(int colorRes) {
        // getContext() is null before attach, so call this only while the fragment is attached.
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Called by the host on back; true means the fragment handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The bundle (may be null) is passed on as extras; finishActivity closes the host.
     */
    public void toActivity(Class<?> cls, Bundle extras, boolean finishActivity) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // The host finishes after the start call, so the new screen takes its place rather than
        // stacking on it.
        if (finishActivity) {
            getActivity().finish();
        }
    }

    public void toActivity(Class<?> cls, boolean finishActivity) {
        toActivity(cls, null, finishActivity);
    }
}
