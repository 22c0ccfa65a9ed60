package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.fragments.album.LocAlbumListFragment;
import com.obdelix.habits.models.asynctask.LocalAlbumAsyncTask;

/**
 * 本地相册. Extra "val" is how many photos may be picked (default 1). The fragments set
 * RESULT_OK or RESULT_CANCELED; the picked photos are read from LocalAlbumHelper.
 */
public class LocalAlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // A spinner shows while the device's images are read.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, ProgressFragment.newInstance(), ProgressFragment.TAG);
        fragmentTransaction.commit();

        // The task starts the helper afresh, so an earlier selection is dropped.
        LocalAlbumAsyncTask task = new LocalAlbumAsyncTask(this);
        task.setCallBack(new LocalAlbumAsyncTask.CallBack() {
            @Override
            public void success() {
                if (!isFinishing()) {
                    showAlbum();
                }
            }
        });
        task.execute();
    }

    private void showAlbum() {
        LocAlbumListFragment fragment = LocAlbumListFragment.newInstance(getIntent().getIntExtra("val", 1));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment, LocAlbumListFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
