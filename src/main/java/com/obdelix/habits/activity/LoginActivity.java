package com.obdelix.habits.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.user.LoginFragment;

/**
 * 登录. Hosts LoginFragment, which opens register and password reset over it.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, LoginFragment.newInstance(), LoginFragment.TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Third-party sign-in is started from this activity, so its result is handed to the
        // login fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
