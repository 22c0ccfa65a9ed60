/*
 * Collects the properties of a new group (photo, catalog, name, habits, introduction) in one
 * GroupPropertyEntry, then sends it to HabitModel to create the group. Catalog, name and
 * introduction are edited in fragments that receive the same entry and replace this one on the
 * back stack. onResume copies the entry's values, and the habits chosen in CreateGroupActivity,
 * back into the rows. The photo goes from camera or album to a square crop into photoFile, then to
 * a signed upload whose progress reaches the UI through ProgressHandler and whose file id becomes
 * the avatar. Creating calls create, then home, then broadcasts and finishes.
 */
package com.obdelix.habits.fragments.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.CreateGroupActivity;
import com.obdelix.habits.activity.LocalAlbumActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.fragments.EditFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.util.List;

public class CreateGroupFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = CreateGroupFragment.class.getName();

    /**
     * Carries upload progress as Integer percentages in Message.obj. It is created in
     * onActivityCreated on the main thread, so handleMessage runs there and may touch views.
     */
    private ProgressHandler handler;

    /**
     * Read from the arguments once; a non-null value also marks that the action bar, views and
     * handler are already set up.
     */
    private GroupPropertyEntry groupPropertyEntry;

    /**
     * Kept so onCreateView returns the same inflated view, with its listeners and texts, when this
     * fragment comes back from the back stack.
     */
    private View view;

    private SelectableRoundedImageView iv_image_show;
    private TextView tv_image;
    private TextView tv_catalog;
    private TextView tv_name;
    private TextView tv_habits;
    private TextView tv_introduce;

    private LinearLayout ll_image;
    private LinearLayout ll_catalog;
    private LinearLayout ll_name;
    private LinearLayout ll_habits;
    private LinearLayout ll_introduce;

    private HabitModel habitModel;

    private UserModel userModel;

    /**
     * Target of the camera and crop intents and source file of the upload; each new photo or album
     * pick replaces it with a fresh path from ImageUtils.
     */
    private File photoFile;

    /**
     * Set only by photoDialog(). The listeners for the take-photo, album and cancel buttons, which
     * call cancel() on it, are registered only inside that dialog.
     */
    private Dialog photoDialog;

    /**
     * Created on the first signed upload and reused for later ones.
     */
    private UploadManager uploadManager;

    public static CreateGroupFragment newInstance(GroupPropertyEntry groupPropertyEntry) {
        Bundle args = new Bundle();
        args.putSerializable("entry",groupPropertyEntry);
        CreateGroupFragment fragment = new CreateGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.fragment_create_group,container,false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs again when the fragment returns from the back stack; the guard
        // keeps listeners and the handler from being set up twice.
        if(groupPropertyEntry == null) {
            groupPropertyEntry = (GroupPropertyEntry) getArguments().getSerializable("entry");
            initActionBar();
            initView();
            handler = new ProgressHandler();
        }
    }

    private void initActionBar(){
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_title)).setText(R.string.create_group);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_right.setVisibility(View.VISIBLE);
        ((ImageView)view.findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_ok);
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView(){
        ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
        iv_image_show = (SelectableRoundedImageView) view.findViewById(R.id.iv_image_show);
        tv_image = (TextView) view.findViewById(R.id.tv_image);
        ll_catalog = (LinearLayout) view.findViewById(R.id.ll_catalog);
        ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
        ll_habits = (LinearLayout) view.findViewById(R.id.ll_habits);
        ll_introduce = (LinearLayout) view.findViewById(R.id.ll_introduce);
        tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_habits = (TextView) view.findViewById(R.id.tv_habits);
        tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);

        ll_image.setOnClickListener(this);
        ll_catalog.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        ll_habits.setOnClickListener(this);
        ll_introduce.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_take_photo:
                // Each dialog button closes the dialog before starting its action, so the picker
                // is gone when the camera or album screen returns.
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
            case R.id.ll_image:
                photoDialog();
                break;
            case R.id.ll_catalog:
                // The pushed fragments receive groupPropertyEntry itself; onResume reads its
                // fields when this fragment is shown again.
                SelectCatalogFragment selectCatalogFragment = SelectCatalogFragment.newInstance(groupPropertyEntry);
                newFragment(selectCatalogFragment,SelectCatalogFragment.TAG);
                break;
            case R.id.ll_name:
                EditFragment editFragmentName = EditFragment.newInstance(EditFragment.Type.GROUP_NAME,groupPropertyEntry);
                newFragment(editFragmentName,EditFragment.TAG);
                break;
            case R.id.ll_habits:
                SelectHabitsFragment selectHabitsFragment = SelectHabitsFragment.newInstance();
                newFragment(selectHabitsFragment,SelectHabitsFragment.TAG);
                break;
            case R.id.ll_introduce:
                EditFragment editFragmentIntroduce = EditFragment.newInstance(EditFragment.Type.GROUP_INTRODUCE,groupPropertyEntry);
                newFragment(editFragmentIntroduce,EditFragment.TAG);
                break;
            case R.id.ll_left:
                getActivity().finish();
                break;
            case R.id.ll_right:
                createGroup();
                break;
        }
    }

    private void photoDialog() {
        // The full-screen, transparent window settings need the window that show() creates, and
        // the custom layout is set afterwards so it fills that window. Its three buttons route
        // back to onClick.
        photoDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        photoDialog.show();
        Window win = photoDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoDialog.setContentView(R.layout.dialog_photo);
        photoDialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        photoDialog.findViewById(R.id.btn_photo_album).setOnClickListener(this);
        photoDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    // Request codes: 1 = take photo, 2 = open album, 3 = crop and upload
    private void takePhoto() {
        // EXTRA_OUTPUT makes the camera write the full image into photoFile; result 1 then crops
        // that file onto itself.
        photoFile = new File(ImageUtils.getPhotoFilePath());
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(i, 1);
    }

    private void openAlbum() {
        Intent intent = new Intent(getContext(),LocalAlbumActivity.class);
        startActivityForResult(intent,2);
    }

    /**
     * aspectX and aspectY of 120 and 120 give a 1:1 square crop. With return-data false, the
     * cropped JPEG goes to outputUri instead of the result Intent, which is why result 3 reads
     * photoFile from disk.
     */
    protected void startPhotoZoom(Uri inputUri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 120);
        intent.putExtra("aspectY", 120);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 3);
    }


    private void upload(){
        // The model is created lazily and reused. The sign callback must be registered before
        // imageSign so the answer reaches MyImageSignCallBack.
        if(userModel == null){
            userModel = new UserModel(getActivity());
        }
        userModel.putCallback(UserModel.ImageSignCallBack.class,new MyImageSignCallBack());
        userModel.imageSign(true);
    }
    private void newFragment(Fragment fragment,String Tag){
        FragmentTransaction fragmentTransaction
                = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        // Replacing android.R.id.content swaps the whole activity content. addToBackStack lets
        // Back pop the pushed fragment and bring this one back through onResume.
        fragmentTransaction.replace(android.R.id.content, fragment, Tag);
        fragmentTransaction.addToBackStack(Tag);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only non-null values overwrite the rows, so a field not yet edited keeps the layout's
        // text.
        if(groupPropertyEntry.getGroupCatalog() != null){
            tv_catalog.setText(groupPropertyEntry.getGroupCatalog());
        }
        if(groupPropertyEntry.getGroupName() != null){
            tv_name.setText(groupPropertyEntry.getGroupName());
        }
        if(groupPropertyEntry.getIntroduction() != null){
            tv_introduce.setText(groupPropertyEntry.getIntroduction());
        }
        initHabits();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user cancelling, leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    startPhotoZoom(Uri.fromFile(photoFile), Uri.fromFile(photoFile));
                    break;
                case 2:
                    // The selection comes from LocalAlbumHelper rather than from the result
                    // Intent. Each selected image gets its own fresh photoFile path and its own
                    // crop request.
                    List<LocalImageEntry> list = LocalAlbumHelper.newInstance().getSelectList();
                    for (LocalImageEntry entry : list) {
                        photoFile = new File(ImageUtils.getPhotoFilePath());
                        startPhotoZoom(Uri.parse(entry.getOriginalUri()), Uri.fromFile(photoFile));
                    }
                    break;
                case 3:
                    // The existence check skips the preview and upload when the crop left no file
                    // behind.
                    if (photoFile != null && photoFile.exists()) {
                        iv_image_show.setVisibility(View.VISIBLE);
                        Picasso.with(getActivity())
                                .load(photoFile)
                                .error(R.drawable.ic_group_default)
                                .placeholder(R.drawable.ic_group_default)
                                .into(iv_image_show);
                        tv_image.setVisibility(View.VISIBLE);
                        // The label starts at 0% and is then updated by ProgressHandler until
                        // upload success hides it.
                        tv_image.setText("0%");
                        upload();
                    }
                    break;
            }
        }
    }

    private void initHabits(){
        CreateGroupActivity activity = (CreateGroupActivity) getActivity();
        List<HabitEntry> list = activity.getSelectList();
        // An empty selection leaves the habits row and the entry's habit ids untouched. Example:
        // habits Read (id 3) and Run (id 7) build "Read,Run," and "3,7,"; dropping the last
        // character gives "Read,Run" shown and "3,7" stored.
        if(list.size() != 0){
            StringBuilder habits = new StringBuilder();
            StringBuilder habitIds = new StringBuilder();
            for (HabitEntry entry : list){
                habits.append(entry.getName());
                habits.append(",");
                habitIds.append(entry.getId());
                habitIds.append(",");
            }
            tv_habits.setText(habits.substring(0,habits.length() - 1));
            groupPropertyEntry.setGroupHabits(habitIds.substring(0,habitIds.length() - 1));
        }
    }

    private void createGroup(){
        // The cancel listener runs only later, when the user dismisses the loading dialog, by
        // which time habitModel has been assigned below. It then cancels the call tagged "create".
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                habitModel.cancelCall("create");
                dialog.dismiss();
            }
        }, true);
        if(habitModel == null){
            habitModel = new HabitModel(getActivity());
        }
        // Registering the callback before create ensures the result reaches MyCreateCallBack.
        habitModel.putCallback(HabitModel.CreateCallBack.class,new MyCreateCallBack());
        habitModel.create(groupPropertyEntry);
    }

    private class MyImageSignCallBack implements UserModel.ImageSignCallBack{

        @Override
        public void onSuccess(String sign) {
            if(uploadManager == null) {
                uploadManager = new UploadManager(getActivity(), "YOUR_APP_ID", Const.FileType.Photo, "persistenceId");
            }
            // The task uploads whatever file photoFile names at this moment, authenticated with
            // the sign just received.
            PhotoUploadTask photoUploadTask = new PhotoUploadTask(photoFile.getPath(), new MyIUploadTaskListener());
            photoUploadTask.setBucket("habit");
            photoUploadTask.setAppid("YOUR_APP_ID");
            photoUploadTask.setAuth(sign);
            uploadManager.upload(photoUploadTask);
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getContext(),message);
        }
    }

    private class MyHomeCallBack implements HabitModel.HomeCallBack{

        @Override
        public void success() {
            loaded();
            // The broadcast tells receivers registered for this action that the groups changed. It
            // is sent before finish, while the activity still exists.
            getActivity().sendBroadcast(new Intent("com.obdelix.habits.HabitGroupFragment.GroupChangerBroadcastReceiver"));
            getActivity().finish();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(),message);
        }
    }

    private class MyCreateCallBack implements HabitModel.CreateCallBack{

        @Override
        public void success() {
            // After a successful create, home() is called and the loading dialog stays up. Only
            // when MyHomeCallBack answers is it closed and, on success, the activity finished.
            habitModel.putCallback(HabitModel.HomeCallBack.class,new MyHomeCallBack());
            habitModel.home();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(),message);
        }
    }

    private class MyIUploadTaskListener implements IUploadTaskListener{

        @Override
        public void onUploadSucceed(FileInfo fileInfo) {
            String img = fileInfo.fileId;
            // The uploaded file id becomes the group's avatar, so it goes out with the entry when
            // createGroup runs later. The value 100 makes ProgressHandler hide the label.
            groupPropertyEntry.setAvatar(img);
            Message m = new Message();
            m.obj = 100;
            handler.sendMessage(m);
        }

        @Override
        public void onUploadFailed(int code, String message) {
            // -97: the upload signature has expired, request a new one
            if(code == -97){
                userModel.putCallback(UserModel.ImageSignCallBack.class,new MyImageSignCallBack());
                userModel.imageSign(false);
            }else {
                SystemUtils.toastShort(getContext(), message);
            }
        }

        @Override
        public void onUploadProgress(long totalSize, long sendSize) {
            // Multiplying before dividing keeps the percentage whole in long arithmetic: 512 of
            // 2048 bytes gives 51200 / 2048 = 25, shown as "25%".
            int progress = (int) ((sendSize * 100) / totalSize);
            Message m = new Message();
            m.obj = progress;
            handler.sendMessage(m);
        }

        @Override
        public void onUploadStateChange(ITask.TaskState taskState) {
        }
    }

    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int progress = (Integer) msg.obj;
            // 100 or more, as sent on upload success, hides the label.
            if (progress >= 100) {
                tv_image.setVisibility(View.INVISIBLE);
            } else if (progress == -1) {
                tv_image.setText(R.string.failure);
            } else {
                tv_image.setText(progress + "%");
            }
            super.handleMessage(msg);
        }
    }
}
