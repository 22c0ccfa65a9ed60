/*
 * Edits one develop entry (a habit method) on a screen with an image, a title, a description and a
 * reminder, working on a copy so that nothing changes until the user taps finish. A new image goes
 * camera or local album, then a crop step, then a local preview, then an upload signature request,
 * then the upload itself; the upload's progress reaches the UI through a handler. Finishing checks
 * the title, copies the form into the copy, then stores it in the helper's create list for an
 * entry without a habit id, or sends it through the develops model first for an entry with one.
 */
package com.obdelix.habits.fragments.habit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.LocalAlbumActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.DevelopHelper;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.ChineseInputFilter;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.dialog.AlarmSetupDialog;
import com.squareup.picasso.Picasso;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.util.List;

/**
 * Fragment that is also the click listener for its own views and for the buttons of the
 * photo-source dialog, telling them apart by view id in onClick.
 */
public class DevelopUpdateFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = DevelopUpdateFragment.class.getName();

    /**
     * The entry travels as a Serializable argument and is read back under the same key in
     * onActivityCreated.
     */
    public static DevelopUpdateFragment newInstance(DevelopEntry entry) {
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        DevelopUpdateFragment fragment = new DevelopUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflated once and kept, so a fragment coming back from the back stack reuses the same view
     * tree, still filled in.
     */
    private View view;
    private FrameLayout fl_img;
    private ImageView iv_img;
    private TextView tv_img;
    private EditText et_name;
    private TextView tv_name_length;
    private EditText et_develop_title;
    private TextView tv_description_length;
    private LinearLayout ll_remind;
    private TextView tv_remind;
    private Button btn_finish;
    private ImageView iv_name_clear;
    private ImageView iv_description_clear;
    private Dialog photoDialog;
    private DevelopsModel developsModel;
    private UserModel userModel;
    private UploadManager uploadManager;
    /**
     * Created in onActivityCreated; upload progress, signature failures and upload failures all go
     * through it so that the progress label and the image frame change only inside handleMessage.
     */
    private ProgressHandler handler;
    /**
     * Local file that receives the camera shot or the cropped image; the crop result and the
     * upload both read it, so it must still point at the crop output when request code 3 returns.
     */
    private File photoFile;
    /**
     * Image reference saved into the entry on finish: it starts as the entry's existing URL and
     * becomes the uploaded file id after an upload succeeds.
     */
    private String img;
    /**
     * Built on first use and then kept, so later openings reuse the same dialog bound to newEntry.
     */
    private AlarmSetupDialog alarmDialog;

    /**
     * The entry as passed in; besides being the list member that is updated in place, it acts as
     * the marker that setup has already run.
     */
    private DevelopEntry entry;
    /**
     * Editable copy that takes every form change; entry receives it only through init when a save
     * succeeds.
     */
    private DevelopEntry newEntry;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when no view is cached keeps the state of the views when the fragment is
        // shown again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_develop_update, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the setup just once per instance, since entry stays non-null after the first pass,
        // so the cached views are not reset and listeners are not added twice.
        if (entry == null) {
            entry = (DevelopEntry) getArguments().getSerializable("entry");
            // Handler() binds to the looper of the thread that creates it, the main thread here,
            // so handleMessage may touch views whatever thread sends the messages.
            handler = new ProgressHandler();
            initActionBar();
            initView();
            setVal();
        }
    }

    private void initActionBar() {
        this.view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) this.view.findViewById(R.id.tv_title)).setText(R.string.methods_and_remind);
        SystemUtils.initSatatusBarHeight((ViewGroup) this.view.findViewById(R.id.ll_actionbar));
    }

    /**
     * Looks up the form views, sizes the image, wires the clicks and adds the length filters and
     * live counters for both text fields.
     */
    private void initView() {
        fl_img = (FrameLayout) view.findViewById(R.id.fl_img);
        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        tv_img = (TextView) view.findViewById(R.id.tv_img);
        iv_name_clear = (ImageView) view.findViewById(R.id.iv_name_clear);
        iv_description_clear = (ImageView) view.findViewById(R.id.iv_description_clear);
        et_name = (EditText) view.findViewById(R.id.et_name);
        tv_name_length = (TextView) view.findViewById(R.id.tv_name_length);
        et_develop_title = (EditText) view.findViewById(R.id.et_develop_title);
        tv_description_length = (TextView) view.findViewById(R.id.tv_description_length);
        ll_remind = (LinearLayout) view.findViewById(R.id.ll_remind);
        tv_remind = (TextView) view.findViewById(R.id.tv_remind);
        btn_finish = (Button) view.findViewById(R.id.btn_finish);

        // Gives the image a 175:100 width-to-height ratio, the same as the crop request, using the
        // screen width less 128dp. For example, a 1080px screen at density 3 gives (1080 - 384) *
        // 100 / 175 = 397px after integer division.
        iv_img.getLayoutParams().height = (ScreenUtils.getScreenWidth(getContext()) - DipPxTransformUtil.dip2px(getContext(), 128))
                * 100
                / 175;

        fl_img.setOnClickListener(this);
        iv_name_clear.setOnClickListener(this);
        iv_description_clear.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        ll_remind.setOnClickListener(this);

        // The title field's filter gets a limit of 30 while its counter shows a maximum of 15,
        // because the counter halves the raw length.
        et_develop_title.setFilters(new InputFilter[] { new ChineseInputFilter(30) });
        et_develop_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw length is halved with integer division, so 7 becomes 3 and 30 becomes
                // 15; it is shown against 15 and turns red from 15 up.
                int length = StringUtils.getLength(et_develop_title.getText().toString());
                if (length > 0) {
                    length = length / 2;
                }

                // The title editor reports into tv_name_length, so the field names and the counter
                // names are crossed here; change the two together.
                tv_name_length.setText(String.valueOf(length) + "/15");
                if (length >= 15) {
                    // Colour changes are posted to the label's queue and not applied straight away
                    // from inside the text callback.
                    tv_name_length.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_name_length.setTextColor(SystemUtils.getColor(R.color.red,
                                    getContext()));
                        }
                    });
                } else {
                    tv_name_length.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_name_length.setTextColor(SystemUtils.getColor(R.color.black,
                                    getContext()));
                        }
                    });
                }

            }
        });

        // The description field gets a limit of 200, which matches the 100 shown by its counter
        // once halved.
        et_name.setFilters(new InputFilter[] { new ChineseInputFilter(200) });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same halving as for the title; 200 raw becomes 100.
                int length = StringUtils.getLength(et_name.getText().toString());
                if (length > 0) {
                    length = length / 2;
                }

                tv_description_length.setText(String.valueOf(length) + "/100");
                // Only an exact count of 100 turns the counter red; every other value, lower or
                // higher, shows black.
                if (length == 100) {
                    tv_description_length.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_description_length.setTextColor(SystemUtils.getColor(R.color.red,
                                    getContext()));
                        }
                    });
                } else {
                    tv_description_length.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_description_length.setTextColor(SystemUtils.getColor(R.color.black,
                                    getContext()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the form from a fresh copy of the entry, with the image, both texts, the remind time
     * and the alarm icon and colour.
     */
    private void setVal() {
        // All later edits and the alarm dialog act on this copy; entry itself is left alone until
        // a save succeeds.
        newEntry = new DevelopEntry(entry);

        // An entry without a usable image URL falls back to the default habit picture.
        Picasso.with(getContext()).load(ImageUtils.getImageURL(getContext(), newEntry.getUrl()))
                .error(R.drawable.ic_habit_default)
                .error(R.drawable.ic_habit_default)
                .into(iv_img);
        // Keeps the current image reference so that finishing without choosing a new picture saves
        // the same URL again.
        img = newEntry.getUrl();
        et_name.setText(newEntry.getName());
        et_develop_title.setText(newEntry.getTitle());

        tv_remind.setText(newEntry.getRemindTime());
        // Integer.valueOf(1).equals holds up when getIsAlarmOpen returns null; null, 0 and any
        // other value take the closed branch with a lighter colour.
        if (Integer.valueOf(1).equals(newEntry.getIsAlarmOpen())) {
            Drawable drawable = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_develop_remind_simple_open);
            drawable.setBounds(0,
                    0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_remind.setCompoundDrawables(drawable, null, null, null);
            tv_remind.setTextColor(SystemUtils.getColor(R.color.black, getContext()));
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_develop_remind_simple_closed);
            drawable.setBounds(0,
                    0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_remind.setCompoundDrawables(drawable, null, null, null);
            tv_remind.setTextColor(SystemUtils.getColor(R.color.black_light, getContext()));
        }

    }

    /**
     * Handles the form's own views and the three buttons added by photoDialog; the photo buttons
     * exist only inside that dialog, so photoDialog has always been built before their cases can
     * run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                photoDialog.cancel();
                takePhoto();
                break;

            case R.id.btn_photo_album:
                photoDialog.cancel();
                openAlbum();
                break;

            case R.id.btn_cancel:
                photoDialog.cancel();
                break;

            // Every tap on the image frame builds and shows a new dialog; the frame stops taking
            // taps from the time a cropped image arrives until the upload finishes or fails.
            case R.id.fl_img:
                photoDialog();
                break;

            // The name-clear icon empties the title field and the description-clear icon empties
            // et_name, matching the crossed counters.
            case R.id.iv_name_clear:
                et_develop_title.setText("");
                break;

            case R.id.iv_description_clear:
                et_name.setText("");
                break;

            case R.id.ll_remind:
                if (alarmDialog == null) {
                    alarmDialog = new AlarmSetupDialog(getContext(), newEntry);
                }
                // The callback is set again on each show, but the dialog instance and the entry it
                // was built with are kept.
                alarmDialog.setCallBack(new MyAlarmDialogCallBack());
                alarmDialog.show();
                break;

            case R.id.btn_finish:
                // A null habit id selects the local create-list path; any other value selects the
                // save through the develops model.
                if (newEntry.getHabitId() == null) {
                    addFinish();
                } else {
                    updateFinish();
                }
                break;

            case R.id.ll_left:
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    /**
     * Saves an entry that already has a habit id: validate, register the callback, show a loading
     * dialog that cancels the call, then send it.
     */
    private void updateFinish() {
        if (paddingEntry()) {
            if (developsModel == null) {
                developsModel = new DevelopsModel(getContext());
            }
            // The callback has to be registered before setDevelops runs, so the result has
            // somewhere to go.
            developsModel.putCallback(DevelopsModel.SetDevelopsCallBack.class,
                    new MySetDevelopsCallBack());
            // Cancelling the loading dialog cancels the call named "setDevelops" on the model.
            loading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    developsModel.cancelCall("setDevelops");
                }
            }, true);
            // The request sends the original habit id along with the edited copy.
            developsModel.setDevelops(entry.getHabitId(), newEntry);
        }
    }

    /**
     * Keeps a new entry in the helper's create list without calling the model, then tells the
     * helper's changers to refresh and closes the screen.
     */
    private void addFinish() {
        if (paddingEntry()) {
            DevelopHelper helper = DevelopHelper.newInstance();

            // When the original entry is already listed it is updated in place from the copy;
            // otherwise the copy is appended.
            if (helper.getCreateList().indexOf(entry) != -1) {
                entry.init(newEntry);
            } else {
                helper.getCreateList().add(newEntry);
            }

            // The list is sorted again before the changers run, so they work on the new order.
            helper.initSort();
            helper.toHabitDevelopsFragmentChanger();
            helper.toDevelopListFragmentChanger();
            helper.toHabitSetupFragmentChanger();

            getFragmentManager().popBackStack();
        }
    }

    /**
     * Copies the form into newEntry and returns true, or shows a toast and returns false when the
     * title is empty, leaving newEntry as it was.
     */
    private boolean paddingEntry() {
        boolean result = true;
        String name = et_name.getText().toString();
        String title = et_develop_title.getText().toString();

        // Only the title is required; an empty description is saved as an empty string.
        if (StringUtils.getLength(title) <= 0) {
            SystemUtils.toastShort(getContext(), getString(R.string.develop_name_null));
            result = false;
        } else {
            // Both texts are saved trimmed; the length check runs on the untrimmed title.
            newEntry.setName(name.trim());
            newEntry.setTitle(title.trim());
            // Stores the current image reference, which is the uploaded file id once an upload has
            // succeeded and the original URL otherwise.
            newEntry.setUrl(img);
            newEntry.setState(1);
        }
        return result;
    }

    /**
     * Builds a full-screen dialog with a transparent background and no decor padding, holding the
     * take-photo, album and cancel buttons.
     */
    private void photoDialog() {
        photoDialog = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Holo_Dialog_NoActionBar)
                .create();
        photoDialog.show();
        Window win = photoDialog.getWindow();
        // The window is changed after show, since the window attributes are set on the dialog once
        // it is showing.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view goes in after the window setup, and the buttons can only be found once
        // it is set.
        photoDialog.setContentView(R.layout.dialog_photo);
        photoDialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        photoDialog.findViewById(R.id.btn_photo_album).setOnClickListener(this);
        photoDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Starts the camera writing into a new file, under request code 1.
     */
    private void takePhoto() {
        // photoFile must stay the same until the result comes back, since request code 1 crops
        // that same file.
        photoFile = new File(ImageUtils.getPhotoFilePath());
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(i, 1);
    }

    /**
     * Opens the app's album screen under request code 2; the chosen images are read from
     * LocalAlbumHelper and not from the result intent.
     */
    private void openAlbum() {
        Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Any result other than RESULT_OK is ignored. Codes 1 and 2 pass the image on to the crop
     * step, and code 3 shows the cropped file and starts its upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<LocalImageEntry> list;

            switch (requestCode) {
                case 1:// 拍照
                    // The camera file is both the crop input and the crop output, so the crop
                    // overwrites the shot.
                    startPhotoZoom(Uri.fromFile(photoFile), Uri.fromFile(photoFile));
                    break;

                case 2:// 从相册中选择
                    // Each selected image gets a new output file and its own crop request;
                    // photoFile ends up pointing at the file made for the last item.
                    list = LocalAlbumHelper.newInstance().getSelectList();
                    for (LocalImageEntry entry : list) {
                        photoFile = new File(ImageUtils.getPhotoFilePath());
                        startPhotoZoom(Uri.parse(entry.getOriginalUri()), Uri.fromFile(photoFile));
                    }
                    break;

                case 3:// 产生剪切动作
                    // Nothing happens when the crop wrote no file, for example because it was
                    // backed out of.
                    if (photoFile != null && photoFile.exists()) {

                        // Stops new picks while the upload runs; ProgressHandler turns taps back
                        // on after success or failure.
                        fl_img.setClickable(false);
                        // 本地显示
                        Picasso.with(getActivity()).load(photoFile).into(iv_img);
                        tv_img.setVisibility(View.VISIBLE);

                        // 上传bucket
                        uploadImg();
                    }
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the user model for an upload signature; the callback registered here starts the upload
     * once one arrives.
     */
    private void uploadImg() {
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
        // The first request passes true; a retry after an expired signature passes false.
        userModel.imageSign(true);
    }

    // 截图
    protected void startPhotoZoom(Uri inputUri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        // 发送裁剪信号
        intent.putExtra("crop", "true");
        // The 175:100 aspect matches the ratio iv_img is sized to in initView.
        intent.putExtra("aspectX", 175);
        intent.putExtra("aspectY", 100);

        intent.putExtra("scale", true);
        // 剪切的图片存放到outputUri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        // 图片的输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 人脸识别
        intent.putExtra("noFaceDetection", true); // no face detection
        // The result comes back under request code 3 and is read from outputUri, since return-data
        // is false.
        startActivityForResult(intent, 3);
    }

    // SetDevelopsCallBack
    private class MySetDevelopsCallBack implements DevelopsModel.SetDevelopsCallBack {
        /**
         * Applies a saved edit to the helper's full list, refreshes its changers and derived
         * lists, then closes the loading dialog and the screen.
         */
        @Override
        public void success() {
            DevelopHelper helper = DevelopHelper.newInstance();

            // As in addFinish, an entry already listed is updated in place from the copy;
            // otherwise the copy is added.
            if (helper.getHabitAllList().indexOf(entry) != -1) {
                entry.init(newEntry);
            } else {
                helper.getHabitAllList().add(newEntry);
            }
            helper.toHabitDevelopsFragmentChanger();
            helper.toDevelopListFragmentChanger();
            helper.toHabitSetupFragmentChanger();
            helper.initValidDevelopList();
            helper.initSort();
            helper.initSortValidDevelop();

            loaded();
            SystemUtils.toastShort(getContext(), getString(R.string.finish));
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(String message) {
            // On failure the screen stays open, so the user can try again.
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    // AlarmSetupDialog
    private class MyAlarmDialogCallBack implements AlarmSetupDialog.AlarmDialogCallBack {
        /**
         * Stores the dialog's four values in the copy and redraws the remind label in the same way
         * as setVal.
         */
        @Override
        public void enter(String soundName, String remindTime, Integer isVibration,
                Integer isAlarmOpen) {
            newEntry.setSoundName(soundName);
            newEntry.setRemindTime(remindTime);
            newEntry.setIsVibration(isVibration);
            newEntry.setIsAlarmOpen(isAlarmOpen);

            tv_remind.setText(newEntry.getRemindTime());
            if (Integer.valueOf(1).equals(newEntry.getIsAlarmOpen())) {
                Drawable drawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_develop_remind_simple_open);
                drawable.setBounds(0,
                        0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_remind.setCompoundDrawables(drawable, null, null, null);
                tv_remind.setTextColor(SystemUtils.getColor(R.color.black, getContext()));
            } else {
                Drawable drawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_develop_remind_simple_closed);
                drawable.setBounds(0,
                        0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_remind.setCompoundDrawables(drawable, null, null, null);
                tv_remind.setTextColor(SystemUtils.getColor(R.color.black_light, getContext()));
            }
        }
    }

    // ImageSignCallBack
    private class MyImageSignCallBack implements UserModel.ImageSignCallBack {
        /**
         * Uploads photoFile with the signature given; the upload manager is created on first use
         * and then kept.
         */
        @Override
        public void onSuccess(String sign) {
            if (uploadManager == null) {
                uploadManager = new UploadManager(getActivity(), "YOUR_APP_ID", Const.FileType.Photo,
                        "persistenceId");
            }

            // The task uploads whatever photoFile points at now, which is the latest crop output.
            PhotoUploadTask photoUploadTask = new PhotoUploadTask(photoFile.getPath(),
                    new MyIUploadTaskListener());
            photoUploadTask.setBucket("habit");
            photoUploadTask.setAppid("YOUR_APP_ID");
            photoUploadTask.setAuth(sign);
            uploadManager.upload(photoUploadTask);
        }

        @Override
        public void onFailure(String message) {
            // Posts -1 so that the handler shows the failure text and turns image picking back on.
            SystemUtils.toastShort(getContext(), message);
            Message msg = new Message();
            msg.obj = -1;
            handler.sendMessage(msg);
        }
    }

    // IUploadTaskListener
    private class MyIUploadTaskListener implements IUploadTaskListener {
        @Override
        public void onUploadSucceed(FileInfo fileInfo) {
            // Only the reference is stored; hiding the progress label and turning taps back on are
            // left to the handler when progress reaches 100.
            img = fileInfo.fileId;
        }

        @Override
        public void onUploadFailed(int code, String message) {
            // -97 / -96: the signature is no longer valid, request a new one and retry
            if (code == -97 || code == -96) {
                // A new callback is registered before the new signature request, and its onSuccess
                // starts a new upload task.
                userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
                userModel.imageSign(false);
            } else {
                // Any other failure code shows the message and posts -1, the failure value in
                // ProgressHandler.
                SystemUtils.toastShort(getContext(), message);
                Message msg = new Message();
                msg.obj = -1;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onUploadProgress(long total, long loaded) {
            // Percent done with integer division; for example, 512 of 2048 bytes gives 25.
            int progress = (int) (loaded * 100 / total);
            Message message = new Message();
            message.obj = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onUploadStateChange(ITask.TaskState state) {
        }
    }

    /**
     * Reads an Integer from each message: 100 or more means done, -1 means failed, and any other
     * value is shown as a percentage.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every sender puts an Integer in obj; anything else would fail on this cast.
            int progress = (int) msg.obj;

            // Success hides the label; the new image is already on screen from the crop step.
            if (progress >= 100) {
                tv_img.setVisibility(View.GONE);
                fl_img.setClickable(true);
            } else if (progress == -1) {
                tv_img.setText(R.string.failure);
                fl_img.setClickable(true);
            } else {
                tv_img.setText(progress + "%");
            }
            super.handleMessage(msg);
        }
    }
}
