/*
 * Shows the app name and installed version, and lets the user ask the server whether a newer
 * version exists. onCreate sets up the action bar and version label. Tapping the right-hand action
 * bar item calls versionUpdate, which sends the request through SystemModel. MyVersionCallBack
 * compares version codes. If the server's code is higher, it opens an update dialog whose button
 * sends the user to the update host; otherwise, or on failure, it shows a toast.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.SystemModel;
import com.obdelix.habits.models.entry.VersionEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.dialog.UpdateDialog;

/**
 * 关于
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initActuionBar();
        init();
    }

    /**
     * Reuses the shared action bar: the left item closes the screen, and the right item shows the
     * "update" text instead of its icon. The status bar height is applied last, to the whole bar.
     */
    private void initActuionBar() {
        findViewById(R.id.ll_left).setOnClickListener(this);

        View view = findViewById(R.id.ll_right);
        view.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        view.setOnClickListener(this);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.update);
        tv_right.setVisibility(View.VISIBLE);

        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));
    }

    private void init() {
        tv_version = (TextView) findViewById(R.id.tv_version);

        // The label is the app name, then " V ", then the version name; with version name 1.2 it
        // ends in " V 1.2".
        StringBuilder versionName = new StringBuilder();
        versionName.append(getString(R.string.app_name));
        versionName.append(" V ");
        versionName.append(SystemUtils.getAppVersionName());
        tv_version.setText(versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.ll_right:
                versionUpdate();
                break;
        }
    }

    private void versionUpdate() {
        // The loading indicator goes up before the request, and both callback paths take it down
        // with loaded().
        loading(true);

        SystemModel systemModel = new SystemModel(this);
        // The callback must be registered before version() is called, so the reply has a handler
        // to reach.
        systemModel.putCallback(SystemModel.VersionCallBack.class, new MyVersionCallBack());
        systemModel.version();
    }

    /**
     * 版本更新回调
     */
    private class MyVersionCallBack implements SystemModel.VersionCallBack {

        @Override
        public void success(VersionEntry versionEntry) {
            loaded();
            // Integer.valueOf throws on a non-numeric code. Otherwise whole codes are compared:
            // installed 7 against server 8 opens the dialog, while equal or older codes only show
            // the toast.
            int versionCode = Integer.valueOf(versionEntry.getVersionCode());
            if (SystemUtils.getAppVersionCode() < versionCode) {//如果云端版本高
                //前往更新
                showVersionUpdate(versionEntry);
            } else {
                SystemUtils.toastShort(getBaseContext(), R.string.no_new_version);
            }
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }

    /**
     * 版本更新
     *
     * @param versionEntry
     */
    private void showVersionUpdate(VersionEntry versionEntry) {
        UpdateDialog updateDialog = new UpdateDialog(this);
        updateDialog.show();
        // The dialog text is the title and the content joined by a colon.
        updateDialog.initVal(versionEntry.getVersionTitle() + ":" + versionEntry.getVersionContent());
        updateDialog.initEnter(new UpdateDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                // Enter opens Constant.UPDATE_HOST in whatever app handles ACTION_VIEW for that
                // URI; this handler does not dismiss the dialog.
                Uri uri = Uri.parse(Constant.UPDATE_HOST);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        updateDialog.setMandatory(versionEntry.getVersionMandatory());//是否为强制更新
    }
}
