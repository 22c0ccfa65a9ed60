package com.obdelix.habits.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obdelix.habits.R;
import com.obdelix.habits.models.UserModel;

/**
 * 启动页. With a stored token it opens the main tabs, passing on the "tag" extra (the group tab
 * from a chat notification); otherwise it opens the login screen. It then closes.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        UserModel userModel = new UserModel(this);
        Intent intent;
        if (userModel.isLogin()) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("tag", getIntent().getStringExtra("tag"));
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
