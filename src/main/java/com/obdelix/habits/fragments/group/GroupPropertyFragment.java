/*
 * Shows one group's profile page and runs the actions on it: habit chips, the first few members,
 * editing the name, introduction and nickname, changing the avatar, sharing or showing an
 * invitation code, the message-alert switch, and joining, leaving or opening the chat.
 * onActivityCreated reads the serialized entry and from arguments and sets isMy by finding the
 * group's id in the locally stored group list. It then binds and fills the views, and isMy decides
 * which block is shown and which actions are wired. Server work goes through GroupModel and
 * UserModel: a callback is registered with putCallback before each request, and the inner callback
 * classes handle the answers. Changing the avatar runs camera or album, then crop, then a sign
 * request, an upload and a server update, with progress passed to ProgressHandler.
 */
package com.obdelix.habits.fragments.group;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupChatActivity;
import com.obdelix.habits.activity.GroupPropertyActivity;
import com.obdelix.habits.activity.LocalAlbumActivity;
import com.obdelix.habits.activity.SearchGroupActivity;
import com.obdelix.habits.activity.UserInfoActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.fragments.EditFragment;
import com.obdelix.habits.fragments.QrCodeImageFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.GroupMemberEntry;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;
import com.obdelix.habits.social.utils.ShareUtils;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.obdelix.habits.view.widgets.dialog.ShareDialog;
import com.squareup.picasso.Picasso;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Description : 群资料界面
 */
public class GroupPropertyFragment extends BaseFragment implements View.OnClickListener {

    /* TAG **/
    public static final String TAG = GroupPropertyFragment.class.getName();

    /* 组件相关 **/
    private View view;
    /**
     * Views bound once in initActionBar and initView; tv_avatar also serves as the upload progress
     * label that ProgressHandler rewrites.
     */
    private TextView tv_title, tv_avatar, tv_group_type, tv_introduce_val, tv_introduce, tv_members, tv_group_name, tv_nickname, tv_admin;
    /**
     * Created at the end of setup in onActivityCreated; upload progress is posted to it so the
     * label changes run on the thread that created it.
     */
    private ProgressHandler handler;
    private ImageView iv_avatar_bg;
    /**
     * The avatar picker built by photoDialog; its three buttons route back to onClick, which
     * cancels it before acting.
     */
    private Dialog dialog;
    private LinearLayout ll_group_habits, ll_habits, ll_members, ll_group_name, ll_nickname, ll_admin, ll_qr_code;
    private Button btn_group;
    private SelectableRoundedImageView iv_avatar, iv_admin;
    private ShareDialog shareDialog;
    private HorizontalScrollView hsv_habits;
    private CheckBox cb_open;

    /* 自建类 **/
    private IYWTribeService mTribeService;
    /**
     * The IM tribe fetched by initTribe; it stays null until that fetch succeeds, and the alert
     * switch listener and OnDisturbChanger use it.
     */
    private YWTribe mTribe;
    /**
     * The group shown on this page, read once from the arguments; its null state also tells
     * onActivityCreated whether setup has already run, and the upload and habit broadcast change
     * it in place.
     */
    private GroupPropertyEntry entry;
    private GroupModel groupModel;
    private UserModel userModel;
    /**
     * Shared by takePhoto, onActivityResult and MyImageSignCallBack: the camera and crop write to
     * it and the upload reads it, so it must be set before each of those steps.
     */
    private File photoFile;
    /**
     * True only when the group's id is found in the locally stored group list; it decides which
     * block is shown, which listeners are set and what btn_group does.
     */
    private boolean isMy;
    /**
     * Which screen opened this page; USERIFO makes btn_group open the group chat for a joined user
     * instead of leaving the group.
     */
    private GroupPropertyActivity.From from;
    private MyOnDialogShareListener onDialogShareListener;
    private GroupPropertyFragment.UpdateGroupHabitBroadcastReceiver updateGroupHabitBroadcastReceiver;
    /**
     * The avatar bitmap loaded by GroupImageAsyncTask just before the share dialog opens; it is
     * null if that load failed.
     */
    private Bitmap shareBitmap;
    /**
     * Created on the first successful sign and reused for later uploads, including ones restarted
     * after a new sign.
     */
    private UploadManager uploadManager;
    private YWIMKit mIMKit;

    /**
     * The null check on entry makes setup run once per instance: onCreateView keeps the inflated
     * view, so coming back from the back stack neither rebinds views nor registers the receiver
     * twice. isMy must run before initView and initVal, since both branch on it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == entry) {
            entry = (GroupPropertyEntry) getArguments().getSerializable("entry");
            from = (GroupPropertyActivity.From) getArguments().getSerializable("from");
            isMy();
            initActionBar();
            initView();
            initVal();
            initBroadcastReceiver();
            // Progress messages only arrive after an upload, which needs user actions that come
            // after this point.
            handler = new ProgressHandler();
        }
    }

    /* 初始化progress返回的数据处理**/
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the Integer boxed by onUploadProgress: 100 or more hides the label, -1
            // shows the failure text, and any other value shows a percent, so 42 becomes "42%".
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

    /* 新建实例, 用put bundle way进行传值 **/
    public static GroupPropertyFragment newInstance(GroupPropertyEntry entry, GroupPropertyActivity.From from) {
        // Values go in as arguments so they survive fragment recreation; onActivityCreated reads
        // them back under the same "entry" and "from" keys.
        GroupPropertyFragment fragment = new GroupPropertyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entry", entry);
        bundle.putSerializable("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    /* onCreateView */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once, so returning from the back stack reuses the same view tree, and the
        // view references held in fields stay valid.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_group_property, container, false);
        }
        return view;
    }

    /* 初始化ActionBar */
    private void initActionBar() {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The title starts as the group name; onResume sets it again for joined users after an
        // edit page returns.
        tv_title.setText(entry.getGroupName());
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_top));
    }

    /* 判断是否已加入该群 **/
    private void isMy() {
        // Reset to false first so that only a match in the loop below marks the group as joined;
        // both models are created lazily here and reused by later calls.
        isMy = false;
        if (null == groupModel) {
            groupModel = new GroupModel(getActivity());
        }
        if (null == userModel) {
            userModel = new UserModel(getActivity());
        }
        List<GroupEntry> list = groupModel.queryLocList();
        for (GroupEntry groupEntry : list) {
            // Matches by group id with equals; the scan stops at the first match.
            if (groupEntry.getGroupId().equals(entry.getId())) {
                isMy = true;
                break;
            }
        }
    }

    /* 初始化view **/
    private void initView() {
        iv_avatar = (SelectableRoundedImageView) view.findViewById(R.id.iv_avatar);
        iv_avatar_bg = (ImageView) view.findViewById(R.id.iv_avatar_bg);
        tv_avatar = (TextView) view.findViewById(R.id.tv_avatar);
        tv_group_type = (TextView) view.findViewById(R.id.tv_group_type);
        ll_group_habits = (LinearLayout) view.findViewById(R.id.ll_group_habits);
        ll_habits = (LinearLayout) view.findViewById(R.id.ll_habits);
        hsv_habits = (HorizontalScrollView) view.findViewById(R.id.hsv_habits);
        // Only one of the two blocks is made visible; setVal later touches only the rows of the
        // block chosen here.
        if (isMy) {
            view.findViewById(R.id.vs_joined).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.vs_not_joined).setVisibility(View.VISIBLE);
        }
        ll_members = (LinearLayout) view.findViewById(R.id.ll_members);
        tv_members = (TextView) view.findViewById(R.id.tv_members);
        ll_qr_code = (LinearLayout) view.findViewById(R.id.ll_qr_code);
        ll_group_name = (LinearLayout) view.findViewById(R.id.ll_group_name);
        tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        ll_nickname = (LinearLayout) view.findViewById(R.id.ll_nickname);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        cb_open = (CheckBox) view.findViewById(R.id.cb_open);
        tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
        tv_introduce_val = (TextView) view.findViewById(R.id.tv_introduce_val);
        ll_admin = (LinearLayout) view.findViewById(R.id.ll_admin);
        tv_admin = (TextView) view.findViewById(R.id.tv_admin);
        iv_admin = (SelectableRoundedImageView) view.findViewById(R.id.iv_admin);
        btn_group = (Button) view.findViewById(R.id.btn_group);
    }

    /* 初始化value **/
    private void initVal() {
        // The blurred background is made off the main thread while Picasso fills the sharp avatar;
        // both start from the same small-image URL.
        InitBackgroundBitmap initBackgroundBitmap = new InitBackgroundBitmap();
        initBackgroundBitmap.execute(ImageUtils.getSmallImageURL(getActivity(), entry.getAvatar()));
        Picasso.with(getActivity()).
                load(ImageUtils.getSmallImageURL(getActivity(), entry.getAvatar())).
                placeholder(R.drawable.ic_group_default).
                error(R.drawable.ic_group_default).
                into(iv_avatar);
        tv_group_type.setText(getString(R.string.group_type) + entry.getGroupCatalog());
        initGroupHabits(entry.getGroupHabits());
        setVal();
        initMember();
        ll_group_habits.setOnClickListener(this);
        hsv_habits.setOnClickListener(this);
        btn_group.setOnClickListener(this);
        tv_members.setOnClickListener(this);
    }

    /* 初始化value **/
    private void setVal() {
        // For a joined user, only the admin gets click listeners on the avatar, introduction and
        // group name; other members have the group name row hidden and the drawables beside the
        // introduction removed.
        if (isMy) {
            tv_members.setText(entry.getMemberCount() + getString(R.string.people));
            tv_group_name.setText(entry.getGroupName());
            tv_introduce_val.setText(entry.getIntroduction());
            tv_nickname.setText(entry.getGroupNickname());
            // The same admin check in onClick stops the admin from leaving the group.
            if (!userModel.getUserId().equals(entry.getAdmin().getId())) {
                ll_group_name.setVisibility(View.GONE);
                tv_introduce.setCompoundDrawables(null, null, null, null);
            } else {
                iv_avatar.setOnClickListener(this);
                tv_introduce.setOnClickListener(this);
                ll_group_name.setOnClickListener(this);
            }
            // When the page was opened from USERIFO, the bottom button is restyled as a chat
            // button, matching what onClick does for that case.
            if (GroupPropertyActivity.From.USERIFO.equals(from)) {
                btn_group.setBackgroundResource(R.drawable.btn_cyan_circinal);
                btn_group.setText(R.string.chat);
            }
            // Only joined users fetch the tribe, which the alert switch needs.
            initTribe();
            ll_qr_code.setOnClickListener(this);
            ll_nickname.setOnClickListener(this);
        } else {
            // A user who has not joined sees the admin's name and avatar instead of the editable
            // rows.
            tv_members.setText(entry.getMemberCount() + getString(R.string.people));
            tv_introduce_val.setText(entry.getIntroduction());
            tv_admin.setText(entry.getAdmin().getName());
            Picasso.with(getActivity()).
                    load(ImageUtils.getSmallImageURL(getActivity(), entry.getAdmin().getAvatar())).
                    error(R.drawable.ic_avatar_default).
                    placeholder(R.drawable.ic_avatar_default).
                    into(iv_admin);
        }
    }

    /* 初始化当前成员 **/
    private void initMember() {
        // Old tiles are removed first so that a repeated call rebuilds the row. Six tile widths
        // share the screen width less 112dp: for a 1080px screen at density 3, 112dp is 336px,
        // width is 744 and item_width is 124px.
        ll_members.removeAllViews();
        List<GroupPropertyEntry.MemberEntry> list = entry.getGroupMembers();
        int width = ScreenUtils.getScreenWidth(getContext()) - DipPxTransformUtil.dip2px(getContext(), 112);
        int item_width = width / 6;
        // At most five member tiles; the sixth slot is left for the extra tile added for joined
        // users.
        for (int i = 0; i < list.size() && i < 5; i++) {
            final GroupPropertyEntry.MemberEntry memberEntry = list.get(i);
            //item
            LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(item_width, item_width);
            item_params.setMargins(DipPxTransformUtil.dip2px(getContext(), 16), 0, 0, DipPxTransformUtil.dip2px(getContext(), 8));
            // This local view hides the field of the same name; the tile is inflated with no
            // parent, so its size and margins are set explicitly below.
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_group_member_avatar, null);
            view.setLayoutParams(item_params);
            //item img
            LinearLayout.LayoutParams avatar_params = new LinearLayout.LayoutParams(item_width, item_width);
            SelectableRoundedImageView iv_avatar = (SelectableRoundedImageView) view.findViewById(R.id.iv_avatar);
            iv_avatar.setLayoutParams(avatar_params);
            // A corner radius of half the item width turns the square avatar into a circle; the
            // pixel value is converted to dp because the setter takes dp.
            iv_avatar.setCornerRadiiDP(DipPxTransformUtil.px2dip(getContext(), item_width / 2),
                    DipPxTransformUtil.px2dip(getContext(), item_width / 2),
                    DipPxTransformUtil.px2dip(getContext(), item_width / 2),
                    DipPxTransformUtil.px2dip(getContext(), item_width / 2));
            iv_avatar.setPadding(0, 0, 0, DipPxTransformUtil.dip2px(getContext(), 8));
            Picasso.with(getContext()).
                    load(ImageUtils.getSmallImageURL(getContext(), memberEntry.getUser_avatar())).
                    error(R.drawable.ic_avatar_default).
                    placeholder(R.drawable.ic_avatar_default).
                    into(iv_avatar);
            //item text
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(memberEntry.getName());
            tv_name.setSingleLine(true);
            //set tag
            view.setTag(memberEntry.getId());
            //set listener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", (String) v.getTag());
                    toActivity(UserInfoActivity.class, bundle, false);
                }
            });
            ll_members.addView(view);
        }
        // Joined users get an extra tile whose click loads the group avatar in the background and
        // then opens the share dialog.
        if (isMy) {
            //item
            LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(item_width, item_width);
            item_params.setMargins(DipPxTransformUtil.dip2px(getContext(), 16), 0, 0, DipPxTransformUtil.dip2px(getContext(), 8));
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_group_member_more, null);
            view.setLayoutParams(item_params);
            //item img
            LinearLayout.LayoutParams avatar_params = new LinearLayout.LayoutParams(item_width, item_width);
            ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            iv_avatar.setLayoutParams(avatar_params);
            //set listener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupImageAsyncTask asyncTask = new GroupImageAsyncTask();
                    asyncTask.execute();
                }
            });
            ll_members.addView(view);
        }
    }

    /* 弹出分享对话框 */
    private void shareDialog() {
        // One dialog is reused: if it is already showing it is cancelled first, then the listener
        // is set again and it is shown.
        if (null != shareDialog) {
            if (shareDialog.isShowing()) {
                shareDialog.cancel();
            }
        } else {
            shareDialog = new ShareDialog(getContext());
        }
        if (null == onDialogShareListener) {
            onDialogShareListener = new MyOnDialogShareListener();
        }
        shareDialog.setOnDialogShareListener(onDialogShareListener);
        shareDialog.show(0);
        // The title is set after show, on the dialog that is now showing.
        shareDialog.setTitle(R.string.member_filter_invitation);
    }

    /* 初始化习惯 **/
    private void initGroupHabits(String habits) {
        // Each comma-separated piece becomes one chip, so a string with no comma gives a single
        // chip; removeAllViews first lets a habit broadcast replace the chips instead of adding to
        // them.
        String[] arrayHabit = habits.split(",");
        ll_habits.removeAllViews();
        for (String habit : arrayHabit) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_circular_gray_textview, null);
            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(habit);
            textView.setSingleLine(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only a right margin of 8dp separates chips inside the horizontal scroll row.
            params.setMargins(0, 0, DipPxTransformUtil.dip2px(getContext(), 8), 0);
            view.setLayoutParams(params);
            ll_habits.addView(view);
        }
    }

    /* 初始化tribe */
    private void initTribe() {
        // Fetches the tribe from the IM server by the tribe id stored in the local group record.
        // Until onSuccess runs, cb_open has no listener, so toggling it sends nothing; onError
        // leaves it that way.
        mIMKit = LoginSampleHelper.getInstance().getIMKit();
        mTribeService = mIMKit.getTribeService();
        mTribeService.getTribeFromServer(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                mTribe = (YWTribe) result[0];
                final int flg = mTribe.getMsgRecType();
                // The page may have been left before the tribe came.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The switch is set through runOnUiThread, so the callback thread does not matter.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDisturb(flg);
                    }
                });

            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
            }
        }, groupModel.queryByGroupIdFromLoc(entry.getId()).getTribeId());
    }

    /* 初始化disturb, 按群消息接收类型设置开关 **/
    private void initDisturb(int flag) {
        // The listener is removed first so the setChecked calls below send no request; it is
        // attached again at the end.
        cb_open.setOnCheckedChangeListener(null);
        // Types 0 and 1 check the switch, type 2 unchecks it, and any other value leaves it as it
        // is.
        switch (flag) {
            case 0:
                cb_open.setChecked(true);
                break;
            case 1:
                cb_open.setChecked(true);
                break;
            case 2:
                cb_open.setChecked(false);
                break;
            default:
                break;
        }
        cb_open.setOnCheckedChangeListener(new MyCheckBoxChangerListener());
    }

    /* 把图片模糊化 **/
    private class InitBackgroundBitmap extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Picasso's get loads synchronously, which is allowed here because doInBackground
                // runs off the main thread; the bitmap is then blurred with radius 20.
                bitmap = Picasso.with(getActivity()).load(params[0]).get();
                bitmap = ImageUtils.doBlur(bitmap, 20, false);
            } catch (IOException e) {
                // On an IOException the task returns null, and onPostExecute sets that null into
                // the background view.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            iv_avatar_bg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the page views and the buttons of the avatar dialog; each dialog
        // button cancels the dialog before taking its action.
        switch (v.getId()) {
            //头像点击事件
            case R.id.iv_avatar:
                photoDialog();
                break;
            //拍照
            case R.id.btn_take_photo:
                dialog.cancel();
                takePhoto();
                break;
            //相册选择
            case R.id.btn_photo_album:
                dialog.cancel();
                openAlbum();
                break;
            //取消
            case R.id.btn_cancel:
                dialog.cancel();
                break;
            //介绍的点击事件
            case R.id.tv_introduce:
                // EditFragment gets the entry; onResume reads the entry's fields again when this
                // page shows again.
                newFragment(EditFragment.newInstance(EditFragment.Type.UPDATE_GROUP_INTRODUCE, entry), EditFragment.TAG);
                break;
            //返回
            case R.id.ll_left:
                getActivity().finish();
                break;
            //群习惯的点击事件
            case R.id.ll_group_habits:
                // A joined user opens the habits page with the group id, others with null; the
                // habits scroll view below does the same.
                if (isMy) {
                    newFragment(GroupHabitsFragment.newInstance(entry, GroupHabitsFragment.Type.NO_FINISH, entry.getId()), GroupHabitsFragment.TAG);
                } else {
                    newFragment(GroupHabitsFragment.newInstance(entry, GroupHabitsFragment.Type.NO_FINISH, null), GroupHabitsFragment.TAG);
                }
                break;
            //横向滑动的习惯点击事件
            case R.id.hsv_habits:
                if (isMy) {
                    newFragment(GroupHabitsFragment.newInstance(entry, GroupHabitsFragment.Type.NO_FINISH, entry.getId()), GroupHabitsFragment.TAG);
                } else {
                    newFragment(GroupHabitsFragment.newInstance(entry, GroupHabitsFragment.Type.NO_FINISH, null), GroupHabitsFragment.TAG);
                }
                break;
            //成员的点击事件
            case R.id.tv_members:
                // The loading dialog can be cancelled, and cancelling it drops the pending
                // "members" request by name; the callback is registered before the request starts.
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        groupModel.cancelCall("members");
                    }
                }, true);
                groupModel.putCallback(GroupModel.MembersCallBack.class, new MyMembersCallBack());
                groupModel.members(entry.getId());
                break;
            //邀请好友
            case R.id.ll_qr_code:
                // The code holds an invitation to this group, made by the server; a scan joins it.
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userModel.cancelCall("createInvitation");
                    }
                }, true);
                userModel.putCallback(UserModel.CreateInvitationCallBack.class, new UserModel.CreateInvitationCallBack() {
                    @Override
                    public void onSuccess(String invitation) {
                        loaded();
                        // The returned invitation replaces "**" in Constant.HABIT_HOST, and the
                        // result becomes the content of the QR code page.
                        QrCodeImageFragment qrCodeImageFragment = QrCodeImageFragment.newInstance(Constant.HABIT_HOST.replace("**", invitation));
                        newFragment(qrCodeImageFragment, QrCodeImageFragment.TAG);
                    }

                    @Override
                    public void onFailure(String msg) {
                        loaded();
                        SystemUtils.toastShort(getContext(), msg);
                    }
                });
                userModel.createInvitation(entry.getId(), null, "0");
                break;
            //群名称的点击事件
            case R.id.ll_group_name:
                newFragment(EditFragment.newInstance(EditFragment.Type.UPDATE_GROUP_NAME, entry), EditFragment.TAG);
                break;
            //群昵称的点击事件
            case R.id.ll_nickname:
                newFragment(EditFragment.newInstance(EditFragment.Type.UPDATE_GROUP_NICKNAME, entry), EditFragment.TAG);
                break;
            case R.id.btn_group:
                // The admin cannot leave the group: a toast is shown and nothing else happens.
                if (userModel.getUserId().equals(entry.getAdmin().getId())) {
                    SystemUtils.toastShort(getContext(), R.string.group_creater_exit);
                    return;
                }
                //进入群聊或退出群
                if (isMy) {
                    // Opened from USERIFO, a joined user goes to the group chat with the locally
                    // stored group record, and this activity closes; otherwise the button leaves
                    // the group.
                    if (GroupPropertyActivity.From.USERIFO.equals(from)) {
                        GroupEntry groupEntry = groupModel.queryByGroupIdFromLoc(entry.getId());
                        Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                        intent.putExtra("entry", groupEntry);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        exitGroup();
                    }
                    //加入群
                } else {
                    addGroup();
                }
                break;
        }
    }

    /* 分享 **/
    private class MyOnDialogShareListener implements ShareDialog.OnDialogShareListener {
        @Override
        public void onShare(ShareDialog.MEDIA media) {
            // Every platform gets the same bitmap and link; only the title and text differ, and
            // each text ends with the group name in brackets.
            switch (media) {
                case WEIXIN:
                    showAddMember(SHARE_MEDIA.WEIXIN, shareBitmap, "愉快的养成习惯也是没谁了《全民习惯》", "小主可否赏脸一戳，一大波小伙伴圈里等你【" + entry.getGroupName() + "】", Constant.INVITATION_HOST);
                    break;
                case WXCIRCLE:
                    // This case passes an empty title; only the text carries the message.
                    showAddMember(SHARE_MEDIA.WEIXIN_CIRCLE, shareBitmap, "", "小主可否赏脸一戳，一大波小伙伴圈里等你【" + entry.getGroupName() + "】", Constant.INVITATION_HOST);
                    break;
                case QZONE:
                    showAddMember(SHARE_MEDIA.QZONE, shareBitmap, "不提供动力的app不是好app《全民习惯》", "小主可否赏脸一戳，良辰恭候多时了【" + entry.getGroupName() + "】", Constant.INVITATION_HOST);
                    break;
                case QQ:
                    showAddMember(SHARE_MEDIA.QQ, shareBitmap, "愉快的养成习惯也是没谁了《全民习惯》", "给我你的手，带你提升带你飞【" + entry.getGroupName() + "】", Constant.INVITATION_HOST);
                    break;
                case SINA:
                    showAddMember(SHARE_MEDIA.SINA, shareBitmap, "愉快的养成习惯也是没谁了《全民习惯》", "小主可否赏脸一戳，良辰恭候多时了【" + entry.getGroupName() + "】", Constant.INVITATION_HOST);
                    break;
            }
        }
    }

    /* 分享加入群组时需要的信息 */
    private void showAddMember(SHARE_MEDIA platform, Bitmap bitmap, String title, String valText, String URL) {
        ShareUtils.shareAddMember(getActivity(), platform, bitmap, title, valText, URL);
    }

    /* new Fragment **/
    private void newFragment(Fragment fragment, String Tag) {
        // Replaces the whole activity content and adds the change to the back stack under the tag,
        // so Back returns to this page with its cached view.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(android.R.id.content, fragment, Tag);
        fragmentTransaction.addToBackStack(Tag);
        fragmentTransaction.commit();
    }

    /* 头像弹出框 **/
    private void photoDialog() {
        // A new dialog is built each time and kept in the field so onClick can cancel it.
        dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        dialog.show();
        Window win = dialog.getWindow();
        // The window is padded to zero, sized to fill the screen and given a transparent
        // background, so the layout set below decides what is seen.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //设置宽度充满屏幕
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;  //设置高度充满屏幕
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is set after show, so it replaces the content the dialog has already
        // installed; the button lookups need it in place.
        dialog.setContentView(R.layout.dialog_photo);
        dialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        dialog.findViewById(R.id.btn_photo_album).setOnClickListener(this);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /*　拍照 **/
    private void takePhoto() {
        // Each photo gets a new file path; the camera writes the full image there, and request
        // code 1 sends it to cropping.
        photoFile = new File(ImageUtils.getPhotoFilePath());
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(i, 1);
    }

    /* 打开专辑 **/
    private void openAlbum() {
        Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
        // Request code 2; the picked images are read later from LocalAlbumHelper's selection list,
        // not from the result intent.
        startActivityForResult(intent, 2);
    }

    /* 裁剪图片方法实现 */
    protected void startPhotoZoom(Uri inputUri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values ask for a square crop; with return-data false the cropped JPEG is
        // written to outputUri instead of coming back in the intent.
        intent.putExtra("aspectX", 120);
        intent.putExtra("aspectY", 120);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Request code 3 marks the crop result in onActivityResult.
        startActivityForResult(intent, 3);
    }

    /* 退出群组 **/
    private void exitGroup() {
        if (null == groupModel) {
            groupModel = new GroupModel(getActivity());
        }
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog drops the pending "delete" request by name.
                groupModel.cancelCall("delete");
            }
        }, true);
        // The callback is registered before the request so the answer finds it.
        groupModel.putCallback(GroupModel.DeleteCallBack.class, new DeleteCallBack());
        groupModel.delete(entry.getId());
    }

    /* 加入群组 **/
    private void addGroup() {
        if (null == groupModel) {
            groupModel = new GroupModel(getActivity());
        }
        // Here the callback is registered before the loading dialog and the request start.
        groupModel.putCallback(GroupModel.AddCallBack.class, new MyAddCallBack());
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                groupModel.cancelCall("add");
            }
        }, true);
        groupModel.add(entry.getId());
    }

    /* sign callback **/
    private class MyImageSignCallBack implements UserModel.ImageSignCallBack {
        @Override
        public void onSuccess(String sign) {
            // Created on first use and then reused for later uploads.
            if (null == uploadManager) {
                uploadManager = new UploadManager(getActivity(), "YOUR_QCLOUD_APPID", Const.FileType.Photo, "persistenceId");
            }
            // The upload reads photoFile, which holds the cropped image; progress and the result
            // go to MyIUploadTaskListener, and the sign is passed as the task's auth.
            PhotoUploadTask photoUploadTask = new PhotoUploadTask(photoFile.getPath(), new MyIUploadTaskListener());
            photoUploadTask.setBucket("habit");
            photoUploadTask.setAppid("YOUR_QCLOUD_APPID");
            photoUploadTask.setAuth(sign);
            uploadManager.upload(photoUploadTask);
        }

        @Override
        public void onFailure(final String message) {
            // Ends the loading state and lets the avatar be clicked again; clicks were turned off
            // when the crop result arrived.
            loaded();
            SystemUtils.toastShort(getContext(), message);
            iv_avatar.setClickable(true);
        }
    }

    /* callback **/
    private class MyIUploadTaskListener implements IUploadTaskListener {
        @Override
        public void onUploadSucceed(FileInfo fileInfo) {
            // The returned file id becomes the new avatar: it is stored in entry at once, before
            // the server confirms it, and then sent with avatarUpdate.
            String img = fileInfo.fileId;
            Log.w(TAG, "onUploadSucceed: " + img);
            entry.setAvatar(img);
            if (null == groupModel) {
                groupModel = new GroupModel(getActivity());
            }
            groupModel.putCallback(GroupModel.AvatarUpdateCallBack.class, new MyImgEditCallBack());
            groupModel.avatarUpdate(entry.getId(), img);
        }

        @Override
        public void onUploadFailed(int errorCode, String msg) {
            // Only error codes -97 and -96 lead to a new sign request, made with imageSign(false).
            // MyImageSignCallBack then starts the upload again with the new sign. Any other code
            // shows the message and the failure, and lets the avatar be picked again.
            if (errorCode != -97 && errorCode != -96) {
                SystemUtils.toastShort(getContext(), msg);
                tv_avatar.setText(R.string.failure);
                iv_avatar.setClickable(true);
            } else {
                userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
                userModel.imageSign(false);
            }
        }

        @Override
        public void onUploadProgress(long total, long uploaded) {
            // uploaded is multiplied by 100 before dividing, in long arithmetic: 512 of 2048 bytes
            // gives 51200 / 2048 = 25.
            int progress = (int) ((uploaded * 100) / total);
            Log.w(TAG, "onUploadProgress: " + progress);
            // The value is sent through the handler, which updates the label on the thread that
            // created it.
            Message message = new Message();
            message.obj = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onUploadStateChange(ITask.TaskState state) {
        }
    }

    /* 更新头像 **/
    private class MyImgEditCallBack implements GroupModel.AvatarUpdateCallBack {
        @Override
        public void success() {
            // After the server accepts the avatar, the blurred background is rebuilt from the new
            // URL, the group list is told to refresh and the avatar becomes clickable again.
            InitBackgroundBitmap initBackgroundBitmap = new InitBackgroundBitmap();
            initBackgroundBitmap.execute(ImageUtils.getSmallImageURL(getActivity(), entry.getAvatar()));
            BroadcastreveiverUtils.refreshGroupList(getContext());
            iv_avatar.setClickable(true);
        }

        @Override
        public void onFailure(String message) {
            // On failure entry keeps the new file id set before the update; only a toast is shown
            // and clicks are turned back on.
            SystemUtils.toastShort(getContext(), message);
            iv_avatar.setClickable(true);
        }
    }

    /* 上传图片 **/
    private void upload() {
        // Starts the upload chain: a sign request with true, then MyImageSignCallBack uploads the
        // file and MyImgEditCallBack saves the result.
        if (null == userModel) {
            userModel = new UserModel(getActivity());
        }
        userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack());
        userModel.imageSign(true);
    }

    /* 修改了习惯,需要刷新信息 **/
    private class UpdateGroupHabitBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The new comma-separated habit string in the "val" extra is stored in entry, so later
            // pages get it, and the chips are rebuilt.
            String habits = intent.getStringExtra("val");
            entry.setGroupHabits(habits);
            initGroupHabits(habits);
        }
    }

    /* 监听 **/
    private void initBroadcastReceiver() {
        // Created once and registered with the activity for this one action; onDestroy unregisters
        // the same instance.
        if (null == updateGroupHabitBroadcastReceiver) {
            updateGroupHabitBroadcastReceiver = new UpdateGroupHabitBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdelix.group.habits.update");
        getActivity().registerReceiver(updateGroupHabitBroadcastReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as the user cancelling, ends the flow and leaves the
        // avatar unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //拍照
            case 1:
                // The photo is cropped in place: input and output are the same file.
                startPhotoZoom(Uri.fromFile(photoFile), Uri.fromFile(photoFile));
                break;
            //相册选择
            case 2:
                // Each selected image gets a new photoFile and its own crop request; the crop
                // result reads whatever file photoFile holds when it arrives.
                for (LocalImageEntry entry : LocalAlbumHelper.newInstance().getSelectList()) {
                    photoFile = new File(ImageUtils.getPhotoFilePath());
                    startPhotoZoom(Uri.parse(entry.getOriginalUri()), Uri.fromFile(photoFile));
                }
                break;
            //图片裁剪
            case 3:
                // The cropped image is shown right away, the avatar is made unclickable so no
                // second pick starts during the upload, the progress label is shown and the upload
                // begins.
                if (null != photoFile && photoFile.exists()) {
                    iv_avatar.setClickable(false);
                    Picasso.with(getActivity()).load(photoFile).into(iv_avatar);
                    tv_avatar.setVisibility(View.VISIBLE);
                    upload();
                } else {
                    // A crop without an output file only shows a toast, and the avatar stays
                    // clickable.
                    SystemUtils.toastShort(getContext(), "没有图片");
                }
                break;
        }
    }

    /* onResume */
    @Override
    public void onResume() {
        super.onResume();
        // Only joined users have these rows; they are refreshed from entry after an edit page
        // comes back.
        if (isMy) {
            tv_members.setText(entry.getMemberCount() + getString(R.string.people));
            tv_group_name.setText(entry.getGroupName());
            tv_introduce_val.setText(entry.getIntroduction());
            tv_nickname.setText(entry.getGroupNickname());
            tv_title.setText(entry.getGroupName());
        }
    }

    /* onDestroy */
    @Override
    public void onDestroy() {
        // Unregistered with the activity, matching the registration made in initBroadcastReceiver.
        getActivity().unregisterReceiver(updateGroupHabitBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Loads the group avatar for sharing: onPreExecute shows the loading state, doInBackground
     * fetches the bitmap into shareBitmap, and onPostExecute hides it and opens the share dialog.
     */
    private class GroupImageAsyncTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // A synchronous Picasso load, made off the main thread; an IOException leaves
                // shareBitmap as it was.
                shareBitmap = Picasso.with(getActivity()).load(ImageUtils.getSmallImageURL(getActivity(), entry.getAvatar())).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            loaded();
            super.onPostExecute(o);
            // The dialog opens even when the load failed, with whatever shareBitmap holds.
            shareDialog();
        }
    }

    /* callback **/
    private class DeleteCallBack implements GroupModel.DeleteCallBack {
        @Override
        public void success() {
            loaded();
            SystemUtils.toastShort(getContext(), R.string.group_exit_success);
            // After leaving, the user goes back from this page and any open GroupChatActivity is
            // closed by class name, since its group no longer applies.
            getActivity().onBackPressed();
            HabitApplication.finishSingle(GroupChatActivity.class.getName());
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /* callback **/
    private class MyAddCallBack implements GroupModel.AddCallBack {
        @Override
        public void success() {
            // After joining, the search screen is closed and this page is replaced by the habits
            // page with Type.FINISH and the group id.
            loaded();
            HabitApplication.finishSingle(SearchGroupActivity.class.getName());
            FragmentManager manager = getFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(android.R.id.content, GroupHabitsFragment.newInstance(entry, GroupHabitsFragment.Type.FINISH, entry.getId()), GroupHabitsFragment.TAG);
            // This transaction is not added to the back stack, so Back does not return to the page
            // shown before joining.
            fragmentTransaction.commit();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /* callback **/
    private class MyMembersCallBack implements GroupModel.MembersCallBack {
        @Override
        public void success(List<GroupMemberEntry> list) {
            loaded();
            // The fetched member list and the entry are passed to the members page, which opens on
            // the back stack.
            GroupMembersFragment membersFragment = GroupMembersFragment.newInstance(list, entry);
            newFragment(membersFragment, GroupMembersFragment.TAG);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class MyCheckBoxChangerListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The loading indicator is hidden by OnDisturbChanger either way. Checked calls
            // receiveNotAlertTribeMsg; unchecked calls unblockTribe.
            loading(false);
            if (isChecked) {
                mTribeService.receiveNotAlertTribeMsg(mTribe, new OnDisturbChanger());
            } else {
                mTribeService.unblockTribe(mTribe, new OnDisturbChanger());
            }
        }
    }

    private class OnDisturbChanger implements IWxCallback {

        @Override
        public void onSuccess(Object... result) {
            // A successful change only ends the loading state; the switch already shows the new
            // value.
            loaded();
        }

        @Override
        public void onProgress(int progress) {
        }

        /**
         * On error the loading indicator closes and the switch is reset from the tribe's current
         * receive type. initDisturb takes the listener off first, so this reset does not send
         * another request.
         */
        @Override
        public void onError(int code, String info) {
            // The page may have been left before the answer came.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            SystemUtils.toastShort(getContext(), getString(R.string.set_disturb_error));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loaded();
                    initDisturb(mTribe.getMsgRecType());
                }
            });
        }
    }
}
