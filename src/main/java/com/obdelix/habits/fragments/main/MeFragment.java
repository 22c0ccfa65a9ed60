/*
 * Shows the signed-in user's profile page and lets the user edit it. The stored user from
 * UserModel.queryMe() fills the header, avatar and profile rows. Sex, singleness and birthday are
 * changed through dialogs, and name and motto open EditActivity. Each change registers a UserModel
 * callback before sending its request, shows a loading dialog that cancels the call by key, and
 * calls initVal() again on success. A new avatar goes camera (request 1) or album (request 2),
 * then crop (request 3), then a signed PhotoUploadTask, then UserModel.avatar(), with progress
 * sent to ProgressHandler. A broadcast receiver reloads the profile or the unread badge when told
 * to.
 */
package com.obdelix.habits.fragments.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.AboutActivity;
import com.obdelix.habits.activity.EditActivity;
import com.obdelix.habits.activity.FeedbackActivity;
import com.obdelix.habits.activity.LocalAlbumActivity;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.activity.MessageCenterActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.fragments.EditFragment;
import com.obdelix.habits.models.MessageModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.BadgeView;
import com.obdelix.habits.view.widgets.ScrollViewExtend;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.util.Calendar;

/**
 * 我
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = MeFragment.class.getName();

    /**
     * The inflated layout is kept after the first onCreateView, so later calls return the same
     * tree and every field bound by findViewById stays valid.
     */
    private View view;

    private RelativeLayout rl_top;  // 顶部
    private LinearLayout ll_right; // 右链接
    private TextView tv_title; // 标题

    private ScrollViewExtend sv_container;
    private FrameLayout fl_avatar; // 头像
    private SelectableRoundedImageView iv_avatar;
    private TextView tv_avatar; // 上传进度
    private RelativeLayout rl_message_center; // 消息中心
    private LinearLayout ll_actionbar; // 浮动顶部
    private TextView tv_title2;

    private LinearLayout ll_name; // 名字
    private LinearLayout ll_sex; // 性别
    private LinearLayout ll_birthday; // 生日
    private LinearLayout ll_bachelordom; // 是否单身
    private LinearLayout ll_motto; // 座右铭

    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_bachelordom;
    private TextView tv_birthday;
    private TextView tv_motto;
    private TextView tv_motto_head;
    private TextView tv_feedback; // 反馈
    private TextView tv_about; // 关于

    private Button btn_exit; // 退出登录

    /**
     * Kept in a field so the positive-button listener can read the chosen date from its
     * DatePicker.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Latest result of queryMe(), refreshed by every initVal() call; null when no user is stored,
     * in which case the profile rows and scroll bounds are left as they were.
     */
    private UserEntry userEntry;
    /**
     * Created lazily by whichever path needs it first; because initVal() always sets it, a
     * non-null value also tells onActivityCreated that setup has already run.
     */
    private UserModel userModel;

    /**
     * These dialogs are rebuilt each time they are opened; onClick dismisses them through these
     * fields when one of their buttons is tapped.
     */
    private Dialog sexDialog;
    private Dialog bachelordomDialog;
    private Dialog photoDialog; // 选取照片

    private MessageModel messageModel;
    private BadgeView messageCenterBadgeView;

    /**
     * Shared by the camera, crop and upload steps: takePhoto or the album result sets it, the crop
     * writes into it, and the sign callback uploads its path, so it must still name the cropped
     * file when upload() runs.
     */
    private File photoFile;

    /**
     * Scroll offsets in pixels that drive the fade of the floating action bar; both stay 0 until
     * initVal finds a stored user.
     */
    private int scrollHeightEnd, scrollHeightStart;

    private UploadManager uploadManager;

    /**
     * Created on the main thread in onActivityCreated, so upload progress posted from listener
     * callbacks is applied to tv_avatar on that thread.
     */
    private ProgressHandler handler;

    private RefreshBroadcastReceiver refreshBroadcastReceiver;

    /**
     * Always attaches an empty arguments Bundle; the fragment reads no arguments.
     */
    public static MeFragment newInstance() {
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once per fragment instance, so the view and its listeners survive being
        // detached and re-attached.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only the first time; a later onActivityCreated finds userModel already set by
        // initVal and skips re-binding, re-registering the receiver and re-creating the handler.
        if (userModel == null) {
            initActionBar();
            initView();
            initVal();
            initBroadcastReceiver();
            handler = new ProgressHandler();
        }
    }


    /**
     * 初始化顶部
     */
    private void initActionBar() {
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        ll_actionbar = (LinearLayout) view.findViewById(R.id.ll_actionbar);
        // The left slot of the shared top bar is hidden but keeps its space, because this page has
        // no back action.
        view.findViewById(R.id.ll_left).setVisibility(View.INVISIBLE);
        ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ((ImageView) view.findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_message_center);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.me);
        tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
        tv_title2.setText(R.string.me);

        // The floating bar starts fully transparent; the scroll listener below raises its alpha as
        // the page scrolls.
        ll_actionbar.setAlpha(0);
        SystemUtils.initSatatusBarHeight(rl_top);
        SystemUtils.initSatatusBarHeight(ll_actionbar);
        // 设置高度
        ViewGroup.LayoutParams params = rl_top.getLayoutParams();
        // Grows the top area by the status bar height so its content sits below the status bar.
        params.height += SystemUtils.getStatusBarHeight(getContext());
        rl_top.setLayoutParams(params);

        ll_right.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
        rl_message_center = (RelativeLayout) view.findViewById(R.id.rl_message_center);
        ll_sex = (LinearLayout) view.findViewById(R.id.ll_sex);
        ll_birthday = (LinearLayout) view.findViewById(R.id.ll_birthday);
        ll_bachelordom = (LinearLayout) view.findViewById(R.id.ll_bachelordom);
        ll_motto = (LinearLayout) view.findViewById(R.id.ll_motto);
        btn_exit = (Button) view.findViewById(R.id.btn_exit);

        iv_avatar = (SelectableRoundedImageView) view.findViewById(R.id.iv_avatar);
        tv_avatar = (TextView) view.findViewById(R.id.tv_avatar);
        fl_avatar = (FrameLayout) view.findViewById(R.id.fl_avatar);

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_bachelordom = (TextView) view.findViewById(R.id.tv_bachelordom);
        tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
        tv_motto = (TextView) view.findViewById(R.id.tv_motto);
        tv_motto_head = (TextView) view.findViewById(R.id.tv_motto_head);
        tv_feedback = (TextView) view.findViewById(R.id.tv_feedback);
        tv_about = (TextView) view.findViewById(R.id.tv_about);

        sv_container = (ScrollViewExtend) view.findViewById(R.id.sv_container);

        fl_avatar.setOnClickListener(this);
        rl_message_center.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_birthday.setOnClickListener(this);
        ll_bachelordom.setOnClickListener(this);
        ll_motto.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_about.setOnClickListener(this);

        sv_container.setScrollViewListener(new ScrollViewExtend.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy) {
                // The bar fades from 0 to 1 across a scrollHeightEnd-long window that begins at
                // scrollHeightStart. Example: with density 2 and a 50px status bar, the start is
                // 250px and the end is 96px, so y = 298 gives (298 - 250) / 96 = 0.5. If no user
                // is stored, both values stay 0 and the bar is fully opaque once scrolled at all.
                if (y > scrollHeightStart && y < scrollHeightStart + scrollHeightEnd) {
                    // Both operands are boxed as floats so the ratio is not cut down to 0 by
                    // integer division.
                    float alpha = Float.valueOf(y - scrollHeightStart) / Float.valueOf(scrollHeightEnd);
                    ll_actionbar.setAlpha(alpha);
                } else if (y <= scrollHeightStart) {
                    ll_actionbar.setAlpha(0);
                } else {
                    ll_actionbar.setAlpha(1);
                }
            }
        });
    }

    /**
     * 初始化值
     */
    private void initVal() {
        // Also called after each successful profile change and on the refresh broadcast, so it
        // queries the stored user again every time.
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        userEntry = userModel.queryMe();

        if (userEntry != null) {
            // 头像
            Picasso.with(getActivity()).load(ImageUtils.getSmallImageURL(getActivity(), userEntry.getAvatar()))
                    .error(R.drawable.ic_avatar_default).error(R.drawable.ic_avatar_default).into(iv_avatar);

            // 昵称
            tv_name.setText(userEntry.getNickName());
            // 性别
            tv_sex.setText(userEntry.getSex().equals(1) ? R.string.sex_man : R.string.sex_woman);
            // 是否单身
            tv_bachelordom.setText(userEntry.getIsSingle() ? R.string.yes : R.string.no);
            // 生日
            if (StringUtils.getLength(userEntry.getBirthday()) > 0) {
                // The birthday is held as a string of seconds and multiplied by 1000 for
                // milliseconds; an unparsable string clears the entry's birthday and leaves the
                // text view unchanged, and 0 also shows nothing.
                long birthday = 0;
                try {
                    birthday = Long.valueOf(userEntry.getBirthday());
                } catch (Exception e) {
                    userEntry.setBirthday(null);
                }
                if (birthday != 0) {
                    tv_birthday.setText(DateUtils.dateToString(birthday * 1000, "yyyy年MM月dd日"));
                }
            }
            // 座右铭
            tv_motto.setText(userEntry.getMotto());
            tv_motto_head.setText(userEntry.getMotto());

            // 初始化滑动长度
            scrollHeightStart = DipPxTransformUtil.dip2px(getContext(), 100) + SystemUtils.getStatusBarHeight(getContext());
            scrollHeightEnd = DipPxTransformUtil.dip2px(getContext(), 48);
        }
    }

    /**
     * 初始化消息中心未读消息
     */
    private void initMessageCenterUnread() {
        // The badge is created once and attached to the message center icon; later calls only
        // update its count.
        if (messageCenterBadgeView == null) {
            messageCenterBadgeView = new BadgeView(getContext());
            messageCenterBadgeView.setBadgeCount(0);
            messageCenterBadgeView.setTargetView(view.findViewById(R.id.iv_message_center));
        }
        if (messageModel == null) {
            messageModel = new MessageModel(getContext());
        }
        // The unread count is the sum of the like and comment counts held by MessageModel.
        int unread = messageModel.getLike() + messageModel.getComment();
        messageCenterBadgeView.setBadgeCount(unread);
    }

    @Override
    public void onResume() {
        // Runs on every resume so the badge reflects messages read in other screens.
        initMessageCenterUnread();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Handles both the page's own rows and the buttons inside the photo, sex and singleness
        // dialogs; the dialog ids can only arrive after the matching dialog was built, so the
        // dialog field is set by then.
        switch (v.getId()) {
            // 是单身
            case R.id.tv_yes:
                if (bachelordomDialog.isShowing()) {
                    bachelordomDialog.dismiss();
                }
                changerBachelordom(true);
                break;
            // 不是单身
            case R.id.tv_no:
                if (bachelordomDialog.isShowing()) {
                    bachelordomDialog.dismiss();
                }
                changerBachelordom(false);
                break;
            // 拍照
            case R.id.btn_take_photo:
                // The chooser is cancelled before the camera or album opens so it is not left on
                // screen behind the result.
                photoDialog.cancel();
                takePhoto();
                break;
            // 相册
            case R.id.btn_photo_album:
                photoDialog.cancel();
                openAlbum();
                break;
            // 取消
            case R.id.btn_cancel:
                photoDialog.cancel();
                break;
            // 男士
            case R.id.tv_man:
                if (sexDialog.isShowing()) {
                    sexDialog.dismiss();
                }
                // The values 1 and 2 match the display rule in initVal, where 1 is shown as man.
                changerSex(1);
                break;
            // 女士
            case R.id.tv_woman:
                if (sexDialog.isShowing()) {
                    sexDialog.dismiss();
                }
                changerSex(2);
                break;
            // 昵称
            case R.id.ll_name:
                Bundle bundle = new Bundle();
                // EditActivity picks which field to edit from the serialized type under the "type"
                // key.
                bundle.putSerializable("type", EditFragment.Type.USER_NAME);
                toActivity(EditActivity.class, bundle, false);
                break;
            // 右链接
            case R.id.ll_right:
                toActivity(MessageCenterActivity.class, false);
                break;
            // 头像
            case R.id.fl_avatar:
                photoDialog();
                break;
            // 座右铭
            case R.id.ll_motto:
                bundle = new Bundle();
                bundle.putSerializable("type", EditFragment.Type.USER_MOTO);
                toActivity(EditActivity.class, bundle, false);
                break;
            // 消息中心
            case R.id.rl_message_center:
                toActivity(MessageCenterActivity.class, false);
                break;
            // 性别
            case R.id.ll_sex:
                selectSex();
                break;
            // 生日
            case R.id.ll_birthday:
                selectBirthday();
                break;
            // 是否单身
            case R.id.ll_bachelordom:
                selectBachelordom();
                break;
            // 关于
            case R.id.tv_about:
                toActivity(AboutActivity.class, false);
                break;
            // 问题反馈
            case R.id.tv_feedback:
                toActivity(FeedbackActivity.class, false);
                break;
            // 退出登录
            case R.id.btn_exit:
                // Logout needs confirmation; only the positive button calls exit(), and the
                // negative button just closes the dialog.
                new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_title).setMessage(R.string.user_exit)
                        .setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit();
                            }

                        }).setNegativeButton(R.string.cancel, null).show();
                break;
        }
    }


    /**
     * 选择头像
     */
    private void photoDialog() {
        // Built as a full-screen, transparent, unpadded window; the content view is set after
        // show() because AlertDialog installs its own layout when first shown and would replace an
        // earlier one.
        photoDialog = new android.app.AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        photoDialog.show();
        Window win = photoDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoDialog.setContentView(R.layout.dialog_photo);
        // 拍照
        photoDialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        // 相册
        photoDialog.findViewById(R.id.btn_photo_album).setOnClickListener(this);
        // 取消
        photoDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Each capture gets a new file path, and the camera writes the full image there through
        // EXTRA_OUTPUT; onActivityResult handles request code 1.
        photoFile = new File(ImageUtils.getPhotoFilePath());
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(i, 1);
    }

    /**
     * 跳转到本地相册选择图片
     */
    private void openAlbum() {
        Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
        // The album screen returns no data in the intent; onActivityResult reads the selection
        // from the LocalAlbumHelper instance under request code 2.
        startActivityForResult(intent, 2);
    }

    /**
     * 选择出生年月日
     */
    private void selectBirthday() {
        // Starts at today when no birthday is stored; otherwise the stored seconds are turned into
        // milliseconds to preset the picker.
        Calendar c = Calendar.getInstance();
        String timerStr = userEntry.getBirthday();
        if (StringUtils.getLength(timerStr) > 0) {
            long time = Long.valueOf(userEntry.getBirthday()) * 1000;
            c.setTimeInMillis(time);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // No date-set listener is given; the custom positive button below reads the picker itself
        // instead.
        datePickerDialog = new DatePickerDialog(getActivity(), null, year, month, day);
        //完成
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 获取日期
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Built from the current time, so only year, month and day come from the picker
                // and the time of day is the moment of confirmation; the value passed on is in
                // milliseconds.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                long date = c.getTimeInMillis();

                // 发送更改
                if (userModel == null) {
                    userModel = new UserModel(getActivity());
                }
                // The callback is registered before the request is sent; on success initVal
                // reloads the stored user so the new birthday is shown.
                userModel.putCallback(UserModel.BirthdayCallBack.class, new UserModel.BirthdayCallBack() {
                    @Override
                    public void onSuccess() {
                        loaded();
                        initVal();
                    }

                    @Override
                    public void onFailure(String message) {
                        loaded();
                        SystemUtils.toastShort(getContext(), message);
                    }
                });
                // Cancelling the loading dialog cancels the pending call under the key "birthday".
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userModel.cancelCall("birthday");
                    }
                }, true);
                userModel.birthday(date);
            }
        });
        //取消
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        datePickerDialog.show();
    }

    /**
     * 选择性别
     */
    private void selectSex() {
        sexDialog = new android.app.AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        sexDialog.show();
        Window win = sexDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sexDialog.setContentView(R.layout.dialog_sex);
        // 男
        sexDialog.findViewById(R.id.tv_man).setOnClickListener(this);
        // 女
        sexDialog.findViewById(R.id.tv_woman).setOnClickListener(this);
    }

    /**
     * 是否单身
     */
    private void selectBachelordom() {
        bachelordomDialog = new android.app.AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        bachelordomDialog.show();
        Window win = bachelordomDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bachelordomDialog.setContentView(R.layout.dialog_bachelordom);
        // 是
        bachelordomDialog.findViewById(R.id.tv_yes).setOnClickListener(this);
        // 否
        bachelordomDialog.findViewById(R.id.tv_no).setOnClickListener(this);
    }

    /**
     * 更改是否单身
     */
    private void changerBachelordom(final boolean single) {
        // 发送更改
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        // Same flow as the birthday change: register the callback, show a cancellable loader keyed
        // "single", then send the request; success reloads the page through initVal.
        userModel.putCallback(UserModel.SingleCallBack.class, new UserModel.SingleCallBack() {

            @Override
            public void onSuccess() {
                loaded();
                initVal();
            }

            @Override
            public void onFailure(String message) {
                loaded();
                SystemUtils.toastShort(getContext(), message);
            }
        });
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                userModel.cancelCall("single");
            }
        }, true);
        userModel.single(single);
    }

    /**
     * 更改性别
     */
    private void changerSex(final int sex) {
        // 发送更改
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        // Same flow as the other profile changes, with the cancel key "sex".
        userModel.putCallback(UserModel.SexCallBack.class, new UserModel.SexCallBack() {

            @Override
            public void onSuccess() {
                loaded();
                initVal();
            }

            @Override
            public void onFailure(String message) {
                loaded();
                SystemUtils.toastShort(getContext(), message);
            }
        });
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                userModel.cancelCall("sex");
            }
        }, true);
        userModel.sex(sex);
    }

    /**
     * 退出登录
     */
    private void exit() {
        loading(false);
        // Logout uses its own local UserModel instead of the shared field; the loader shown above
        // is non-cancellable and is closed by MyLogOutCallBack.
        UserModel userModel = new UserModel(getContext());
        userModel.putCallback(UserModel.LogOutCallBack.class, new MyLogOutCallBack());
        userModel.logOut();
    }

    /**
     * 初始化广播监听
     */
    private void initBroadcastReceiver() {
        // One receiver handles two actions: one reloads the profile and the other refreshes the
        // unread badge.
        if (refreshBroadcastReceiver == null) {
            refreshBroadcastReceiver = new RefreshBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdelix.habits.service.ME");
        filter.addAction("com.obdelix.messageCenter.unread.update");
        getActivity().registerReceiver(refreshBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Balances the single registerReceiver call in initBroadcastReceiver, made on the first
        // onActivityCreated.
        getActivity().unregisterReceiver(refreshBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 裁剪图片
     */
    protected void startPhotoZoom(Uri input, Uri output) {
        // Asks a crop activity for a square crop, scaled, written as JPEG to the output URI with
        // no bitmap in the result; onActivityResult handles it as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 100);// 裁剪框比例
        intent.putExtra("aspectY", 100);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("return-data", false);//是否将数据保留在Bitmap中返回
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are acted on, so cancelling the camera, album or crop leaves the
        // avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //剪切图片
                case 1:
                    // The camera photo is cropped in place, because the input and output are the
                    // same file.
                    startPhotoZoom(Uri.fromFile(photoFile), Uri.fromFile(photoFile));
                    break;
                //数据返回
                case 2:
                    // Each selected image starts its own crop with a new output file; photoFile
                    // ends up holding the last one, and that is the file request 3 checks.
                    for (LocalImageEntry entry : LocalAlbumHelper.newInstance().getSelectList()) {
                        photoFile = new File(ImageUtils.getPhotoFilePath());
                        startPhotoZoom(Uri.parse(entry.getOriginalUri()), Uri.fromFile(photoFile));
                    }
                    break;
                // 更换头像
                case 3:
                    // The crop result is taken from the file, not from the intent, so it is only
                    // used if the file exists.
                    if (photoFile != null && photoFile.exists()) {
                        // The local file is shown right away and the progress text is made visible
                        // before the upload starts.
                        iv_avatar.setClickable(false);
                        iv_avatar.setVisibility(View.VISIBLE);
                        Picasso.with(getActivity()).load(photoFile).into(iv_avatar);
                        tv_avatar.setVisibility(View.VISIBLE);
                        upload();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     */
    private void upload() {
        // Upload starts by asking for a signature; MyImageSignCallBack then starts the file
        // transfer with it.
        if (userModel == null) {
            userModel = new UserModel(getActivity());
        }
        userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
        userModel.imageSign(true);
    }

    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The message carries an int: 100 or more hides the progress text, -1 shows the
            // failure text, and anything else is shown as a percentage.
            int progress = (int) msg.obj;
            if (progress >= 100) {
                tv_avatar.setVisibility(View.GONE);
            } else if (progress == -1) {
                tv_avatar.setText(R.string.failure);
            } else {
                tv_avatar.setText(progress + "%");
            }
            super.handleMessage(msg);
        }
    }


    private class MyLogOutCallBack implements UserModel.LogOutCallBack {

        @Override
        public void onSuccess() {
            // On success LoginActivity starts in a new task and the host activity is finished, so
            // the user cannot go back to this page.
            loaded();
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class MyImageSignCallBack implements UserModel.ImageSignCallBack {
        @Override
        public void onSuccess(String sign) {
            // The upload manager is created on the first signature and reused for later uploads,
            // including retries.
            if (uploadManager == null) {
                uploadManager = new UploadManager(getActivity(), "YOUR_APP_ID", Const.FileType.Photo, "persistenceId");
            }
            // Uploads the current photoFile path into the "habit" bucket, using the signature just
            // received as auth.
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

    private class MyIUploadTaskListener implements IUploadTaskListener {
        @Override
        public void onUploadSucceed(FileInfo fileInfo) {
            // The fileId returned by the upload is what gets saved as the user's avatar.
            String img = fileInfo.fileId;
            // 更改头像
            if (userModel == null) {
                userModel = new UserModel(getActivity());
            }
            userModel.putCallback(UserModel.AvatarCallBack.class, new UserModel.AvatarCallBack() {
                @Override
                public void onSuccess() {
                    // Sending 100 makes ProgressHandler hide the progress text once the server has
                    // saved the avatar.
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
            userModel.avatar(img);
        }

        @Override
        public void onUploadFailed(int code, String message) {
            // 签名失效时重新获取签名
            if (code == -97 || code == -96) {
                // These two codes trigger a new signature request with false; its callback starts
                // a fresh upload task, so the transfer restarts from the beginning.
                userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
                userModel.imageSign(false);
            } else {
                SystemUtils.toastShort(getContext(), message);
                // Any other failure shows the message and sends -1 so the progress text reads as
                // failed.
                Message msg = new Message();
                msg.obj = -1;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onUploadProgress(long totalSize, long sendSize) {
            // Worked example: 512 of 2048 bytes sent gives 512 * 100 / 2048 = 25, shown as "25%";
            // multiplying before dividing keeps the whole-number percentage in long arithmetic.
            int progress = (int) (sendSize * 100 / totalSize);
            Message message = new Message();
            message.obj = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onUploadStateChange(ITask.TaskState taskState) {

        }
    }


    private class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string picks the refresh: the profile action reloads all fields and the
            // unread-update action only recounts the badge.
            if ("com.obdelix.habits.service.ME".equals(intent.getAction())) {
                initVal();
            } else if ("com.obdelix.messageCenter.unread.update".equals(intent.getAction())) {
                initMessageCenterUnread();
            }
        }
    }
}
