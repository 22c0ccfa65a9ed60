/*
 * Sets up a habit. With no entry argument it creates a new habit; with one it edits an existing
 * habit, where the name and type rows are hidden and a delete button is shown. The views are
 * inflated once and bound once in onActivityCreated. Each row opens a sub-fragment through
 * iniFragment and passes it the entry, and onResume writes the entry back into the labels when the
 * user returns. Choosing an image goes camera or album, then crop, then a signature request, then
 * an upload whose percent progress reaches tv_image through ProgressHandler. Creating and deleting
 * go through HabitModel callbacks that close the loading dialog and finish the activity.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.LocalAlbumActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.activity.SearchHabitActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.fragments.EditFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.DevelopHelper;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.dialog.CommonDialog;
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
 * 用户创建习惯初始化基本配置
 */
public class HabitSetupFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The fully qualified class name, available as a fragment tag.
     */
    public final static String TAG = HabitSetupFragment.class.getName();

    private LinearLayout ll_name;
    private LinearLayout ll_type;
    /**
     * Kept across view recreation so that onCreateView hands back the same inflated, already bound
     * layout, for example when this fragment comes back from the back stack.
     */
    private View view;
    private TextView tv_name;
    private TextView tv_type;
    private TextView tv_motto;
    private ImageView iv_image_show;
    private LinearLayout ll_period;
    private LinearLayout ll_develops;
    private LinearLayout ll_alarm;
    private LinearLayout ll_image;
    private LinearLayout ll_motto;
    private LinearLayout ll_creater_part;
    private TextView tv_period;
    private TextView tv_alarm;
    private TextView tv_image;
    /**
     * The camera writes its capture here, the crop activity writes its output here, and the upload
     * then reads this same file, so all three steps must agree on it.
     */
    private File photoFile;
    private Dialog photoDialog;
    private Button btn_delete;
    /**
     * Null until onActivityCreated. Afterwards a null id means the habit is being created, and
     * setStringVal, initDevelopView, the motto editor type and the upload listener all branch on
     * that.
     */
    private HabitSetupEntry entry;
    private UploadManager uploadManager;
    /**
     * Created in onActivityCreated on the main thread, so handleMessage runs there. Upload
     * listener callbacks change tv_image only through this handler.
     */
    private ProgressHandler handler;
    private UserModel userModel;
    private HabitModel habitModel;
    private DevelopHelper developHelper;


    /**
     * With a null habitEntry the bundle has no "entry" key, so onActivityCreated reads null and
     * the fragment starts in create mode.
     */
    public static HabitSetupFragment newInstance(HabitSetupEntry habitEntry) {
        Bundle args = new Bundle();
        if (habitEntry != null) {
            args.putSerializable("entry", habitEntry);
        }
        HabitSetupFragment fragment = new HabitSetupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the cached view with its listeners
        // and text still in place.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_habit_setup, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Acts as a run-once guard: initVal always leaves entry non-null, so later
        // onActivityCreated calls skip binding and initialisation.
        if (entry == null) {
            // Must come before initActionBar and initView, because both branch on whether an entry
            // argument was passed; initVal then replaces a null entry with a fresh one.
            entry = (HabitSetupEntry) getArguments().getSerializable("entry");
            handler = new ProgressHandler();
            initActionBar();
            initView();
            initVal();
        }
    }

    //初始化ActionBar
    private void initActionBar() {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        // The right-side "finish" action, which calls create(), is only shown and wired when there
        // was no entry argument.
        if (entry == null) {
            LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(R.string.habit_setup);
            ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
            TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
            iv_right.setVisibility(View.GONE);
            tv_right.setText(R.string.finish);
            tv_right.setVisibility(View.VISIBLE);
            ll_right.setVisibility(View.VISIBLE);
            ll_right.setOnClickListener(this);
        }
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.ll_actionbar);
        SystemUtils.initSatatusBarHeight(vg);
    }

    //控件初始化
    private void initView() {
        // tv_name and tv_type are only bound in the else branch, so code that writes to them must
        // check for create mode first.
        if (entry != null) {
            ll_creater_part = (LinearLayout) view.findViewById(R.id.ll_creater_part);
            ll_creater_part.setVisibility(View.GONE);
            btn_delete = (Button) view.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(this);
        } else {
            btn_delete = (Button) view.findViewById(R.id.btn_delete);
            btn_delete.setVisibility(View.GONE);
            ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ll_type = (LinearLayout) view.findViewById(R.id.ll_type);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            ll_name.setOnClickListener(this);
            ll_type.setOnClickListener(this);
        }
        ll_develops = (LinearLayout) view.findViewById(R.id.ll_develops);
        ll_period = (LinearLayout) view.findViewById(R.id.ll_period);
        tv_period = (TextView) view.findViewById(R.id.tv_period);
        ll_alarm = (LinearLayout) view.findViewById(R.id.ll_alarm);
        tv_alarm = (TextView) view.findViewById(R.id.tv_alarm);
        ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
        iv_image_show = (ImageView) view.findViewById(R.id.iv_image_show);
        tv_image = (TextView) view.findViewById(R.id.tv_image);
        ll_motto = (LinearLayout) view.findViewById(R.id.ll_motto);
        tv_motto = (TextView) view.findViewById(R.id.tv_motto);
        ll_period.setOnClickListener(this);
        ll_alarm.setOnClickListener(this);
        ll_image.setOnClickListener(this);
        ll_motto.setOnClickListener(this);
    }

    //初始化数据
    private void initVal() {
        developHelper = DevelopHelper.newInstance();
        // In create mode a blank entry is built, the develop helper is initialised, and the period
        // defaults to 0, which setStringVal shows as every day.
        if (entry == null) {
            entry = new HabitSetupEntry();
            developHelper.init();
            entry.setPeriod(0);
            // The starting name comes from the host activity's "name" intent extra.
            entry.setName(getActivity().getIntent().getStringExtra("name"));
        } else {
            // In edit mode the entry's own image is shown if it has one; otherwise the stored
            // habit is loaded and its first photo-library item supplies both the image and the
            // motto.
            if (StringUtils.getLength(entry.getImg()) > 0) {
                Picasso.with(getContext()).load(ImageUtils.getSmallImageURL(getContext(), entry.getImg())).placeholder(R.drawable.ic_habit_default).error(R.drawable.ic_habit_default).into(iv_image_show);
            } else {
                if (habitModel == null) {
                    habitModel = new HabitModel(getContext());
                }
                List<HabitEntry.PhotoLib> photoLiblist = habitModel.getHabit(entry.getId()).getPhotoLib();
                HabitEntry.PhotoLib photoLib = photoLiblist.get(0);
                if (StringUtils.getLength(photoLib.getImage()) > 0) {
                    Picasso.with(getContext()).load(ImageUtils.getSmallImageURL(getContext(), photoLib.getImage())).error(R.drawable.ic_habit_default).placeholder(R.drawable.ic_habit_default).into(iv_image_show);
                } else {
                    Picasso.with(getContext()).load(R.drawable.ic_habit_default).into(iv_image_show);
                }
                if (StringUtils.getLength(photoLib.getMotto()) > 0) {
                    tv_motto.setText(photoLib.getMotto());
                }
            }
        }
        // Runs after entry is set, because row building picks its list by whether entry has an id.
        initDevelopView();
    }

    //控件字符初始化
    private void setStringVal() {
        // Called from every onResume, so values changed in sub-fragments show up when the user
        // comes back.
        if (entry.getId() == null) {
            if (entry.getName() != null) {
                tv_name.setText(entry.getName());
            }
            if (entry.getCatalogs() != null) {
                // Joins the tag names with commas and then drops the trailing comma: tags "Run"
                // and "Read" become "Run,Read," and then "Run,Read". An empty list leaves the
                // builder empty, and the label is not touched.
                StringBuilder catalogs = new StringBuilder();
                for (HabitTagsEntry tag : entry.getCatalogs()) {
                    catalogs.append(tag.getName());
                    catalogs.append(",");
                }
                if (catalogs.length() > 0)
                    tv_type.setText(catalogs.substring(0, catalogs.length() - 1));
            }
        }
        if (entry.getMotto() != null) {
            tv_motto.setText(entry.getMotto());
        }
        // The raw period value goes into the view tag. Only 0 and 1 get text; any other value
        // leaves the label as it was.
        tv_period.setTag(entry.getPeriod());
        if (entry.getPeriod().equals(0)) {
            tv_period.setText(R.string.everyday);
        }
        if (entry.getPeriod().equals(1)) {
            tv_period.setText(R.string.workingday);
        }
    }

    //初始化动作项
    private void initDevelopView() {
        // Clearing first keeps repeated rebuilds from onResume from adding duplicate rows.
        ll_develops.removeAllViews();
        if (entry.getId() == null) {
            for (DevelopEntry developEntry : developHelper.getCreateList()) {
                // Create mode lists the helper's create list and edit mode its valid list. Only
                // items whose state is 1 get a row; Integer.valueOf(1).equals also copes with a
                // null state.
                if (Integer.valueOf(1).equals(developEntry.getState())) {
                    View view = getDevelopView(developEntry);
                    ll_develops.addView(view);
                }
            }
        } else {
            for (DevelopEntry developEntry : developHelper.getValidDevelopList()) {
                if (Integer.valueOf(1).equals(developEntry.getState())) {
                    View view = getDevelopView(developEntry);
                    ll_develops.addView(view);
                }
            }
        }
        // The divider of the last row, if there is one, gets full width and a height of 0.5dp.
        if (ll_develops.getChildCount() > 0) {
            View view = ll_develops.getChildAt(ll_develops.getChildCount() - 1).findViewById(R.id.v_divider);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipPxTransformUtil.dip2px(getContext(), 0.5f));
            view.setLayoutParams(params);
        }
    }

    //设置动作项数据
    private View getDevelopView(final DevelopEntry developEntry) {
        // Inflated against ll_develops so the parent's layout params apply, but not attached;
        // initDevelopView adds the row itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_develop_simple_item, ll_develops, false);
        TextView tv_develop_title = (TextView) view.findViewById(R.id.tv_develop_title);
        TextView tv_remind = (TextView) view.findViewById(R.id.tv_remind);
        tv_develop_title.setText(developEntry.getTitle());
        tv_remind.setText(developEntry.getRemindTime());
        // An alarm flag of 1 gets the open icon and black text. Null or any other value gets the
        // closed icon and lighter text.
        if (Integer.valueOf(1).equals(developEntry.getIsAlarmOpen())) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_develop_remind_simple_open);
            // setCompoundDrawables draws only drawables that have bounds, so the bounds are set to
            // the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_remind.setCompoundDrawables(drawable, null, null, null);
            tv_remind.setTextColor(SystemUtils.getColor(R.color.black, getContext()));
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_develop_remind_simple_closed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_remind.setCompoundDrawables(drawable, null, null, null);
            tv_remind.setTextColor(SystemUtils.getColor(R.color.black_light, getContext()));
        }
        view.setTag(developEntry);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row opens the same develop list for the whole entry, not just the clicked
                // item. The item is only kept in the view tag.
                iniFragment(DevelopListFragment.newInstance(entry, 0), PeriodEditFragment.TAG);
            }
        });
        return view;

    }

    //配置照片选择弹框
    private void photoDialog() {
        // The window is changed after show() to fill the screen with a transparent background and
        // no decor padding, so dialog_photo alone decides how the dialog looks. Its three buttons
        // are handled in onClick.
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

    @Override
    public void onResume() {
        super.onResume();
        setStringVal();
        // Develop rows are rebuilt only when the helper reports a change; labels are refreshed on
        // every resume.
        if (developHelper.isHabitSetupFragmentChanger())
            initDevelopView();

    }

    @Override
    public void onClick(View v) {
        // One dispatcher handles the action bar, the rows, the delete button and the photo dialog
        // buttons. The dialog cases expect photoDialog to have been created by the ll_image case.
        switch (v.getId()) {
            case R.id.btn_take_photo://照相
                photoDialog.cancel();
                takePhoto();
                break;
            case R.id.btn_photo_album://相册
                photoDialog.cancel();
                openAlbum();
                break;
            case R.id.btn_cancel://取消
                photoDialog.cancel();
                break;

            case R.id.ll_image://图片
                photoDialog();
                break;
            case R.id.ll_name://名称
                iniFragment(EditFragment.newInstance(EditFragment.Type.CREATE_HABIT_NAME, entry), EditFragment.TAG);
                break;
            case R.id.ll_left:
                getActivity().finish();
                break;
            case R.id.ll_right:
                create();
                break;
            case R.id.ll_alarm:
                iniFragment(DevelopListFragment.newInstance(entry, 0), PeriodEditFragment.TAG);
                break;
            case R.id.ll_type:
                iniFragment(HabitCatalogsFragment.newInstance(entry), HabitCatalogsFragment.TAG);
                break;
            case R.id.ll_motto:
                // The motto editor type follows the mode: CREATE_HABIT_MOTTO while there is no id,
                // HABIT_MOTTO for an existing habit.
                iniFragment(EditFragment.newInstance(entry.getId() == null ? EditFragment.Type.CREATE_HABIT_MOTTO : EditFragment.Type.HABIT_MOTTO, entry), EditFragment.TAG);
                break;
            case R.id.btn_delete:
                final CommonDialog dialog = new CommonDialog(getActivity());
                dialog.show();
                dialog.initImageTitle(R.drawable.ic_habit_delete_title);
                dialog.initVal(R.string.message_delete_habit_success);
                // The cancel-side button carries the delete action. The enter-side button gets no
                // listener.
                dialog.initCancel(R.string.message_delete_habit_do, new CommonDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        deleteHabit();
                    }
                });
                dialog.initEnter(R.string.message_delete_habit_know, null);
                break;
            case R.id.ll_period:
                iniFragment(PeriodEditFragment.newInstance(entry), PeriodEditFragment.TAG);
                break;
        }
    }

    //创建习惯
    private void create() {
        // Created lazily and then shared by create, delete, image editing and initVal.
        if (habitModel == null) {
            habitModel = new HabitModel(getContext());
        }
        // The callback is registered before the request is sent so that the reply reaches
        // MyHabitCreateCallBack. Cancelling the loading dialog cancels the call named
        // "habitCreate".
        habitModel.putCallback(HabitModel.HabitCreateCallBack.class, new MyHabitCreateCallBack());
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                habitModel.cancelCall("habitCreate");
            }
        }, true);
        habitModel.habitCreate(entry, developHelper.getCreateList());
    }

    //删除习惯
    private void deleteHabit() {
        if (habitModel == null) {
            habitModel = new HabitModel(getContext());
        }
        // Same pattern as create(): register the callback, show a cancelable loading dialog tied
        // to the "delete" call, then send the entry id.
        habitModel.putCallback(HabitModel.DeleteCallBack.class, new MyDeleteCallBack());
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                habitModel.cancelCall("delete");
            }
        }, true);
        habitModel.delete(entry.getId());
    }

    //照相
    private void takePhoto() {
        // A new path for each capture. EXTRA_OUTPUT makes the camera write the full image to that
        // file, and request code 1 sends the result on to cropping.
        photoFile = new File(ImageUtils.getPhotoFilePath());
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(i, 1);
    }

    //打开相册
    private void openAlbum() {
        Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
        // Request code 2. onActivityResult ignores the result intent and reads the selection from
        // LocalAlbumHelper.
        startActivityForResult(intent, 2);
    }

    //图片裁剪
    protected void startPhotoZoom(Uri inputUri, Uri outputUri) {
        // Asks for a 175:100 crop, 1.75 units wide for each unit high, written as JPEG to
        // outputUri rather than returned as data. Request code 3 triggers the preview and upload.
        // After a camera capture, input and output are the same file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 175);
        intent.putExtra("aspectY", 100);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    //开始上传
    private void upload() {
        // An upload first needs a signature. MyImageSignCallBack.onSuccess starts the actual file
        // transfer.
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
        userModel.imageSign(true);
    }

    //切换fragment
    private void iniFragment(Fragment fragment, String tag) {
        // Replaces the whole activity content and adds to the back stack, so Back returns here.
        // The cached view is then reused and onResume refreshes it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(android.R.id.content, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://拍照
                    startPhotoZoom(Uri.fromFile(photoFile), Uri.fromFile(photoFile));
                    break;
                case 2://相册
                    // Inside this loop `entry` is the album image, not the habit entry. Each
                    // selection gets a new photoFile and its own crop; afterwards photoFile is the
                    // file of the last crop started, and case 3 uploads that one.
                    for (LocalImageEntry entry : LocalAlbumHelper.newInstance().getSelectList()) {
                        photoFile = new File(ImageUtils.getPhotoFilePath());
                        startPhotoZoom(Uri.parse(entry.getOriginalUri()), Uri.fromFile(photoFile));
                    }
                    break;
                case 3://裁剪
                    // Runs only if the crop wrote its file. The local preview and a "0%" label
                    // appear before the upload starts.
                    if (photoFile != null && photoFile.exists()) {
                        iv_image_show.setVisibility(View.VISIBLE);
                        Picasso.with(getActivity()).load(photoFile).into(iv_image_show);
                        tv_image.setVisibility(View.VISIBLE);
                        tv_image.setText("0%");
                        upload();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //上传签名回调
    private class MyImageSignCallBack implements UserModel.ImageSignCallBack {
        @Override
        public void onSuccess(String sign) {
            // The upload manager is built once and reused. Each upload gets a new PhotoUploadTask
            // for the current photoFile in bucket "habit", signed with the signature just
            // received.
            if (uploadManager == null) {
                uploadManager = new UploadManager(getActivity(), "YOUR_APP_ID", Const.FileType.Photo, "persistenceId");
            }
            PhotoUploadTask photoUploadTask = new PhotoUploadTask(photoFile.getPath(), new MyIUploadTaskListener());
            photoUploadTask.setBucket("habit");
            photoUploadTask.setAppid("YOUR_APP_ID");
            photoUploadTask.setAuth(sign);
            uploadManager.upload(photoUploadTask);
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getContext(), message);
        }
    }

    //上传任务监听
    private class MyIUploadTaskListener implements IUploadTaskListener {


        @Override
        public void onUploadSucceed(FileInfo fileInfo) {
            // The returned fileId becomes the image reference. A new habit only keeps it on the
            // entry, so it is sent later with create(). An existing habit is saved at once through
            // imgEdit, and the list is refreshed.
            String img = fileInfo.fileId;
            if (entry.getId() == null) {
                entry.setImg(img);
                Message msg = new Message();
                // 100 makes ProgressHandler hide the label. The -1 sent on failure shows the
                // failure text.
                msg.obj = 100;
                handler.sendMessage(msg);
            } else {
                if (habitModel == null) {
                    habitModel = new HabitModel(getContext());
                }
                habitModel.putCallback(HabitModel.ImgEditCallBack.class, new HabitModel.ImgEditCallBack() {
                    @Override
                    public void success() {
                        BroadcastreveiverUtils.refreshHabitList(getContext());
                        Message msg = new Message();
                        msg.obj = 100;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String message) {
                        SystemUtils.toastShort(getContext(), message);
                        Message msg = new Message();
                        msg.obj = -1;
                        handler.sendMessage(msg);
                    }
                });
                habitModel.imgEdit(img, entry.getId());
            }
        }

        @Override
        public void onUploadProgress(long totalSize, long sendSize) {
            // Multiplies before dividing, in long arithmetic, so the integer percent keeps its
            // precision: 512 of 2048 bytes gives 51200 / 2048 = 25.
            int progress = (int) ((sendSize * 100) / totalSize);
            Message message = new Message();
            message.obj = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onUploadStateChange(ITask.TaskState taskState) {
        }

        @Override
        public void onUploadFailed(int code, String message) {
            // -97 / -96: 签名失效，重新获取签名后再上传
            if (code == -97 || code == -96) {
                // A new sign callback is registered, so when the new signature arrives, onSuccess
                // builds a fresh task for the same photoFile.
                userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
                userModel.imageSign(false);
            } else {
                SystemUtils.toastShort(getContext(), message);
            }
        }
    }

    //上传进度显示
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds a boxed Integer. A value of 100 or more hides the label, so a progress
            // report of 100 hides it the same way the success message does. -1 shows the failure
            // text, and anything else is shown as a percent.
            int progress = (int) msg.obj;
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

    //创建习惯回调
    private class MyHabitCreateCallBack implements HabitModel.HabitCreateCallBack {

        @Override
        public void success(String id) {
            // Closes the loading dialog first, then the search activity through HabitApplication,
            // and finally this activity.
            loaded();
            HabitApplication.finishSingle(SearchHabitActivity.class.getName());
            SystemUtils.toastShort(getContext(), getString(R.string.finish));
            getActivity().finish();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    //删除回调
    private class MyDeleteCallBack implements HabitModel.DeleteCallBack {

        @Override
        public void success() {
            loaded();
            // Closes the details activity that showed the deleted habit and broadcasts a
            // habit-list refresh before finishing this activity.
            HabitApplication.finishSingle(MyHabitDetailsActivity.class.getName());
            BroadcastreveiverUtils.refreshHabitList(getContext());
            getActivity().finish();
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getContext(), message);
            loaded();
        }
    }


}
