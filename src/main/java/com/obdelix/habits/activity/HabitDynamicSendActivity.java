/*
 * Composes a post for a habit from trimmed text typed in etVal (with an emoji panel), photos shown
 * in a four-column grid, and a privacy choice, then hands the post to DynamicService and closes.
 * Photos come in through a chooser dialog that starts either the camera (request 1) or
 * LocalAlbumActivity (request 2). onActivityResult compresses each photo and appends its path to
 * the adapter, whose list is what sendDynamic, openAlbum and onSaveInstanceState all read. A
 * privacy result under request 100 updates privacy and its label. photoFile, privacy and the photo
 * list are carried across recreation through the saved instance state.
 */
package com.obdelix.habits.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.appmonitor.tiptool.DensityUtil;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.support.Skip;
import com.obdelix.habits.databinding.FragmentSendActivityBinding;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.entry.SendDynamicEntry;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.service.DynamicService;
import com.obdelix.habits.social.utils.ShareUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.KeyBoardUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SmilyUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.ExpressionPagerAdapter;
import com.obdelix.habits.view.adapter.SelectPhotoGridAdapter;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HabitDynamicSendActivity extends SystembartintBaseActivity implements View.OnClickListener {
    /**
     * Privacy code sent with the post: 0 shows the R.string.board label and any other value shows
     * R.string.private_, via privacyDes.
     */
    private int privacy = 0;
    private String habitId;
    private String groupId;
    /**
     * Photo chooser created anew by each photoDialog call; its take-photo, album and cancel
     * buttons all cancel it through onClick before acting.
     */
    private Dialog dialog;
    /**
     * Camera output file, set by takePhoto before the camera starts, because request 1 in
     * onActivityResult reads the image from this file rather than from the returned intent.
     */
    private File photoFile;
    private FragmentSendActivityBinding bind;
    private SelectPhotoGridAdapter adapter;
    private SmilyUtils smilyUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "id" extra both loads habitEntry and is copied into the sent post as its habit id;
        // "groupId" is only forwarded to DynamicService.
        habitId = getIntent().getStringExtra("id");
        groupId = getIntent().getStringExtra("groupId");
        // Binding must be set up before initView, which reaches every form view through bind.
        bind = DataBindingUtil.setContentView(activity, R.layout.fragment_send_activity);
        HabitModel habitModel = new HabitModel(this);
        // habitEntry is read by ShareAsyncTask, which takes the first image of its photo library.
        habitEntry = habitModel.getHabit(habitId);
        initStatusBar();
        initActionBar();
        initView();
    }

    private HabitEntry habitEntry;

    private void initActionBar() {
        // Both header areas route to onClick: the left one hides the keyboard and closes, the
        // right one, relabelled as the send button, calls sendDynamic.
        findViewById(R.id.ll_left).setOnClickListener(this);
        LinearLayout ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_right.setVisibility(View.VISIBLE);
        // The right header area shows a text label instead of an icon.
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_right)).setText(R.string.dynamic_send);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.dynamic_send_title);
    }


    private void initView() {
        bind.tvPrivacy.setText(privacyDes());
        adapter = new SelectPhotoGridAdapter(activity);
        adapter.setMorePhoto(new OnMorePhoto());
        bind.rvPhotos.setLayoutManager(new GridLayoutManager(activity, 4));
        bind.rvPhotos.setAdapter(adapter);
        // Panel height is three rows of cells, each a seventh of the screen width plus 6dp, plus
        // 25dp; e.g. on a 1080px screen where 6dp is 18px and 25dp is 75px: (1080/7 + 18) * 3 + 75
        // = (154 + 18) * 3 + 75 = 591px.
        bind.llFaceContainer.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), (ScreenUtils.getScreenWidth(this) / 7 + DipPxTransformUtil.dip2px(this, 6)) * 3 + DensityUtil.dip2px(this, 25)));
        // The comments bar is only shown here, when the keyboard appears; it is hidden again only
        // when the face button is unchecked.
        KeyBoardUtils.addOnSoftKeyBoardVisibleListener(this, new KeyBoardUtils.OnSoftKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                if (visible) {
                    bind.llComments.setVisibility(View.VISIBLE);
                }
            }
        });
        smilyUtils = SmilyUtils.newInstance();
        // The pager gets the same three-row height without the extra 25dp, so that margin of the
        // container is left outside the pager.
        bind.vpFaceContainer.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), (ScreenUtils.getScreenWidth(this) / 7 + DipPxTransformUtil.dip2px(this, 6)) * 3));
        // The emoji pages are built with etVal passed as their target view.
        List<View> views = smilyUtils.getGridChildView(activity, bind.etVal);
        bind.vpFaceContainer.setAdapter(new ExpressionPagerAdapter(views));
        bind.indicator.setViewPager(bind.vpFaceContainer);
        //设置表情按钮监听
        bind.faceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking opens the emoji panel and hides the keyboard so the two do not share
                // the screen; unchecking hides both the panel and the comments bar.
                if (isChecked) {
                    bind.llFaceContainer.setVisibility(View.VISIBLE);
                    hideKeyboard();
                } else {
                    bind.llFaceContainer.setVisibility(View.GONE);
                    bind.llComments.setVisibility(View.GONE);
                }
            }
        });
        bind.etVal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field unchecks the face button, which closes the panel;
                // returning false lets the field still handle the touch and bring up the keyboard.
                bind.faceButton.setChecked(false);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyt_privacy:
                // Opens the privacy screen with the current value; onActivityResult takes a new
                // value from the "privacycode" extra under request 100.
                Skip.getInstance().privacy(activity, privacy);
                break;
            case R.id.btn_take_photo:
                // These three buttons belong to the chooser dialog, so dialog holds the instance
                // most recently made by photoDialog.
                dialog.cancel();
                takePhoto();
                break;
            case R.id.btn_photo_album:
                dialog.cancel();
                openAlbum();
                break;
            case R.id.btn_cancel:
                dialog.cancel();
                break;
            // Same chooser as OnMorePhoto, which also hides the keyboard first.
            case R.id.ll_image:
                photoDialog();
                break;
            case R.id.ll_left:
                hideKeyboard();
                finish();
                break;
            case R.id.ll_right:
                sendDynamic();
                break;
        }
    }


    //选择照片
    private void photoDialog() {
        // show() comes before setContentView because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier; the window is then stretched full
        // screen with a transparent background so dialog_photo supplies the whole look.
        dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_photo);
        dialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        dialog.findViewById(R.id.btn_photo_album).setOnClickListener(this);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    //拍摄照片
    private void takePhoto() {
        // The camera writes to the file named in EXTRA_OUTPUT, and request 1 later checks that
        // this same file exists.
        photoFile = new File(ImageUtils.getPhotoFilePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 1);
    }

    //本地相册
    private void openAlbum() {
        Intent intent = new Intent(activity, LocalAlbumActivity.class);
        // The album is told how many more it may return: with 3 photos already chosen it may
        // return 6.
        intent.putExtra("val", 9 - adapter.getList().size());//选择图片最多9张
        startActivityForResult(intent, 2);
    }

    //提交
    private void sendDynamic() {
        // Trimmed, so text made only of whitespace counts as empty.
        String val = bind.etVal.getText().toString().trim();
        SendDynamicEntry sendDynamicEntry = new SendDynamicEntry();
        sendDynamicEntry.setContent(val);
        List<String> imgs = adapter.getList();
        // Sending is refused only when both text and photos are empty; either one alone is enough.
        if (StringUtils.getLength(val) <= 0 && imgs.size() == 0) {
            SystemUtils.toastShort(this, getString(R.string.not_null));
            return;
        }
        List<String> photos = new ArrayList<>();
        // Each grid entry is parsed as a Uri and resolved to a file path; entries that resolve to
        // an empty path or throw are dropped, so the sent list can be shorter than the grid.
        for (String img : imgs) {
            try {
                img = ImageUtils.getRealFilePath(this, Uri.parse(img));
                if (StringUtils.getLength(img) > 0)
                    photos.add(img);
            } catch (Exception e) {

            }
        }
        hideKeyboard();
        UserModel userModel = new UserModel(this);
        // The author's id, nickname and avatar are copied into the post from the stored current
        // user.
        UserEntry userEntry = userModel.queryMe();
        sendDynamicEntry.setLocImg(photos);
        sendDynamicEntry.setHabitId(habitId);
        // A fresh UUID gives each post its own id.
        sendDynamicEntry.setUuId(StringUtils.getUUID());
        sendDynamicEntry.setUserid(userEntry.getUserId());
        sendDynamicEntry.setNickname(userEntry.getNickName());
        sendDynamicEntry.setAvatar(userEntry.getAvatar());
        sendDynamicEntry.setPrivacy(privacy);
        // The upload is left to DynamicService with the entry and groupId; the screen finishes at
        // once without waiting for it.
        Intent intent = new Intent(this, DynamicService.class);
        intent.putExtra("entry", sendDynamicEntry);
        intent.putExtra("groupId", groupId);
        startService(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled camera or album, changes nothing
        // here; super still runs afterwards.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://拍照
                    if (photoFile.exists()) {
                        try {
                            // The photo is compressed in place at quality 100; if compression
                            // throws, the path is still added.
                            ImageUtils.compressImage(photoFile.getPath(), photoFile.getPath(), 100);
                        } catch (Exception e) {

                        }
                        adapter.addList(photoFile.getPath());
                        adapter.notifyDataSetChanged();
                    } else SystemUtils.toastShort(this, "图片不存在");
                    break;
                case 2://本地相册
                    // Picks are read from LocalAlbumHelper's selection, not from the returned
                    // intent; each is decoded to a small bitmap, saved to a new file, compressed
                    // in place, and the path returned by compressImage is added. The first failure
                    // shows a toast and returns, so later picks are not processed and the refresh
                    // below is not reached.
                    for (LocalImageEntry entry : LocalAlbumHelper.newInstance().getSelectList()) {
                        try {
                            Bitmap bitmap = ImageUtils.getSmallBitmap(ImageUtils.getRealFilePath(getBaseContext(), Uri.parse(entry.getOriginalUri())));
                            File file = ImageUtils.saveFile(bitmap);
                            String path = file.getPath();
                            adapter.addList(ImageUtils.compressImage(path, path, 100));
                        } catch (Exception e) {
                            Log.e("onActivityResult", "onActivityResult: ", e);
                            SystemUtils.toastShort(this, "图片不存在");
                            return;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 100:
                    // Falls back to 0 when the extra is absent.
                    privacy = data.getIntExtra("privacycode", 0);
                    bind.tvPrivacy.setText(privacyDes());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The system may recreate this screen while the camera or the album is open; the camera's
     * output file, the privacy and the photos chosen so far are kept for onActivityResult and
     * sending.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
        outState.putInt("privacy", privacy);
        outState.putStringArrayList("photos", new ArrayList<>(adapter.getList()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so bind and adapter already exist when the label and grid are
        // refreshed.
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
        privacy = savedInstanceState.getInt("privacy");
        bind.tvPrivacy.setText(privacyDes());
        // Replaces the list initView started with by the saved photo paths.
        adapter.setList(savedInstanceState.getStringArrayList("photos"));
        adapter.notifyDataSetChanged();
    }

    private class OnMorePhoto implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            photoDialog();
        }
    }

    /**
     * Loads a share image off the main thread: the small version of the first photo in the habit's
     * library, fetched synchronously with Picasso's get(), or the launcher icon when there is no
     * photo or the load fails. onPostExecute, on the main thread, calls loaded() and shares that
     * bitmap with the stored media, title, text and path.
     */
    private class ShareAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
        private SHARE_MEDIA media;
        private String title;
        private String valText;
        private String path;

        ShareAsyncTask(SHARE_MEDIA media, String title, String valText, String path) {
            this.media = media;
            this.title = title;
            this.valText = valText;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            if (habitEntry.getPhotoLib() != null && habitEntry.getPhotoLib().size() > 0) {
                try {
                    bitmap = Picasso.with(activity).load(ImageUtils.getSmallImageURL(activity, habitEntry.getPhotoLib().get(0).getImage())).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            loaded();
            ShareUtils.shareHabit(activity, media, bitmap, title, valText, path);
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Maps privacy to its label resource: 0 to R.string.board, anything else to R.string.private_.
     */
    private int privacyDes() {
        return privacy == 0 ? R.string.board : R.string.private_;
    }
}
