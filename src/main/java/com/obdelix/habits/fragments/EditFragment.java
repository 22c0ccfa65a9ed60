/*
 * Shows a single-line text editor for one field picked by Type, prefilled from the entry object
 * passed in the arguments. onActivityCreated reads the type and entry, then initActionBar sets the
 * title and initView picks the hint, starting text and length limit for that type. Pressing the
 * tick calls complete(). For some types it writes the text straight into the entry and pops the
 * back stack. For others it starts a HabitModel, GroupModel or UserModel request, and the matching
 * callback updates the entry and pops back, or broadcasts and finishes the activity for user
 * fields. The model field holds the running request so that cancelling the loading dialog can
 * destroy it.
 */
package com.obdelix.habits.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.BaseActivity;
import com.obdelix.habits.models.BaseModel;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.utils.ChineseInputFilter;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;

import java.io.Serializable;

/**
 * Serves as the click listener for the back area, the confirm area and the clear icon, and onClick
 * tells them apart by view id.
 */
public class EditFragment extends BaseFragment  implements View.OnClickListener {
    public static final String TAG = EditFragment.class.getName();
    private InputMethodManager manager;
    private EditText ed_val;
    private TextView tv_hint;
    /**
     * Entry being edited, taken from the arguments. initView, complete and the callbacks cast it
     * to HabitSetupEntry, GroupPropertyEntry or UserEntry according to type, so the type and entry
     * given to newInstance must match or a ClassCastException follows.
     */
    private Serializable serializable;
    private Type type;
    private ImageView iv_clear;
    private TextView tv_length;
    /**
     * Request in progress for the types that call the server. It is replaced on every submit, and
     * the loading dialog's cancel listener destroys whichever one it holds at that moment.
     */
    private BaseModel model;
    /**
     * Limit shown in the counter, set per type in initView. The input filter receives twice this
     * value and the counter halves StringUtils.getLength, so both work in the same doubled units.
     */
    private int maxLength=0;

    public EditFragment() {
    }

    /**
     * @param type       编辑类型
     * @param serializable 编辑对象
     */
    public static EditFragment newInstance(Type type, Serializable serializable) {
        // Both values go into the bundle under the keys "type" and "entry", which
        // onActivityCreated reads back by the same keys.
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("entry", serializable);
        EditFragment fragment = new EditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // type stays null until this line, and initActionBar and initView both switch on it, so
        // they must run after it.
        type = (Type) getArguments().getSerializable("type");
        serializable = getArguments().getSerializable("entry");
        // Kept for hideKeyboard, which needs the system input method manager to close the soft
        // keyboard.
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initActionBar(getView());
        initView(getView());
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar(View view) {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_ok);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(this);
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
        // Update and create variants share titles. For example, GROUP_NAME and UPDATE_GROUP_NAME
        // both show create_group_name.
        switch (type) {
            case HABIT_MOTTO:
                tv_title.setText(R.string.habit_motto);
                break;
            case HABIT_NAME:
                tv_title.setText(R.string.habit_name);
                break;
            case GROUP_NAME:
                tv_title.setText(R.string.create_group_name);
                break;
            case GROUP_INTRODUCE:
                tv_title.setText(R.string.create_group_introduce);
                break;
            case UPDATE_GROUP_INTRODUCE:
                tv_title.setText(R.string.create_group_introduce);
                break;
            case UPDATE_GROUP_NAME:
                tv_title.setText(R.string.create_group_name);
                break;
            case UPDATE_GROUP_NICKNAME:
                tv_title.setText(R.string.group_nickname);
                break;
            case CREATE_HABIT_MOTTO:
                tv_title.setText(R.string.habit_motto);
                break;
            case CREATE_HABIT_NAME:
                tv_title.setText(R.string.habit_name);
                break;
            case USER_NAME:
                tv_title.setText(R.string.nickname);
                break;
            case USER_MOTO:
                tv_title.setText(R.string.user_motto);
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        ed_val = (EditText) view.findViewById(R.id.ed_val);
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_length = (TextView) view.findViewById(R.id.tv_length);
        iv_clear = (ImageView) view.findViewById(R.id.iv_clear);
        // Every case sets the hint, the starting text from the entry, single-line mode and
        // maxLength. The group getters are null-checked and replaced by an empty string. The habit
        // and user getters are passed to setText as they are.
        switch (type) {
            case HABIT_MOTTO:
                tv_hint.setText(R.string.create_habit_motto);
                ed_val.setText(((HabitSetupEntry) serializable).getMotto());
                ed_val.setSingleLine(true);
                maxLength=15;
                break;
            case HABIT_NAME:
                tv_hint.setText(R.string.create_habit_name);
                ed_val.setText(((HabitSetupEntry) serializable).getName());
                ed_val.setSingleLine(true);
                maxLength=10;
                break;
            case GROUP_NAME:
                tv_hint.setText(R.string.create_group_name_message);
                ed_val.setText(((GroupPropertyEntry) serializable).getGroupName() == null ? "" : ((GroupPropertyEntry) serializable).getGroupName());
                ed_val.setSingleLine(true);
                maxLength=10;
                break;
            case GROUP_INTRODUCE:
                tv_hint.setText(R.string.create_group_introduce_message);
                ed_val.setText(((GroupPropertyEntry) serializable).getIntroduction() == null ? "" : ((GroupPropertyEntry) serializable).getIntroduction());
                ed_val.setSingleLine(true);
                maxLength=200;
                break;
            case UPDATE_GROUP_INTRODUCE:
                tv_hint.setText(R.string.create_group_introduce_message);
                ed_val.setText(((GroupPropertyEntry) serializable).getIntroduction() == null ? "" : ((GroupPropertyEntry) serializable).getIntroduction());
                ed_val.setSingleLine(true);
                maxLength=200;
                break;
            case UPDATE_GROUP_NAME:
                tv_hint.setText(R.string.create_group_name_message);
                ed_val.setText(((GroupPropertyEntry) serializable).getGroupName() == null ? "" : ((GroupPropertyEntry) serializable).getGroupName());
                ed_val.setSingleLine(true);
                maxLength=10;
                break;
            case UPDATE_GROUP_NICKNAME:
                tv_hint.setText(R.string.group_nickname);
                ed_val.setText(((GroupPropertyEntry) serializable).getGroupNickname() == null ? "" : ((GroupPropertyEntry) serializable).getGroupNickname());
                ed_val.setSingleLine(true);
                maxLength=10;
                break;
            case CREATE_HABIT_MOTTO:
                tv_hint.setText(R.string.create_habit_motto);
                ed_val.setText(((HabitSetupEntry) serializable).getMotto());
                ed_val.setSingleLine(true);
                maxLength=15;
                break;
            case CREATE_HABIT_NAME:
                tv_hint.setText(R.string.create_habit_name);
                ed_val.setText(((HabitSetupEntry) serializable).getName());
                ed_val.setSingleLine(true);
                maxLength=10;
                break;
            case USER_NAME:
                tv_hint.setText(R.string.nickname);
                ed_val.setText(((UserEntry) serializable).getNickName());
                ed_val.setSingleLine(true);
                maxLength=10;
                break;
            case USER_MOTO:
                tv_hint.setText(R.string.user_motto);
                ed_val.setText(((UserEntry) serializable).getMotto());
                ed_val.setSingleLine(true);
                maxLength=25;
                break;
        }
        ed_val.setFilters(new InputFilter[]{new ChineseInputFilter(maxLength*2)});
        // Worked example: for GROUP_NAME maxLength is 10, so the filter gets 20. A starting text
        // whose getLength is 7 is shown as 3/10 because the halving uses integer division. Zero is
        // left as it is.
        int textLenght = StringUtils.getLength(ed_val.getText().toString());
        if (textLenght>0){
            textLenght=textLenght/2;
        }
        tv_length.setText(textLenght + "/" + maxLength);
        // The watcher is added after the prefilled setText, so that text does not trigger it,
        // which is why the counter above is computed once by hand.
        ed_val.addTextChangedListener(new MyTextLenghthTextWatcher());
        // Puts the cursor after the prefilled text so typing appends to it.
        ed_val.setSelection(ed_val.getText().length());
        if (ed_val.getText().length() > 0) {
            iv_clear.setVisibility(View.VISIBLE);
        } else {
            iv_clear.setVisibility(View.GONE);
        }
        iv_clear.setOnClickListener(this);
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Setting empty text fires the watcher, which resets the counter to 0 and hides
                // this icon.
                ed_val.setText("");
                break;
            case R.id.ll_left:
                hideKeyboard();
                getFragmentManager().popBackStack();
                // For the user fields the activity is finished as well, the same end that
                // MyNickName and MyMotto reach on success. Other types only return to the previous
                // fragment.
                if (Type.USER_NAME == type || Type.USER_MOTO == type) {
                    getActivity().finish();
                }
                break;
            case R.id.ll_right:
                complete();
                break;
        }
    }

    /**
     * 点击完成或执行任务
     */
    private void complete() {
        // val is read once for the emptiness checks. The setters and requests reread the field,
        // and they trim it only for the habit and user types.
        final String val = ed_val.getText().toString();
        ((BaseActivity) getActivity()).hideKeyboard();
        switch (type) {
            case HABIT_MOTTO:
                // The listener reads the model field only when the dialog is cancelled, which
                // comes after the assignment below, so it destroys the request started here.
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (model != null) {
                            model.destroy();
                        }
                    }
                }, true);
                model = new HabitModel(getActivity());
                final String habitId = ((HabitSetupEntry) serializable).getId();
                model.putCallback(HabitModel.MottoEditCallBack.class, new MyMottoEditCallBack());
                ((HabitModel) model).mottoEdit(ed_val.getText().toString().trim(), habitId);
                break;
            case GROUP_NAME:
                // A blank name shows a toast and keeps the screen open. Only a non-empty name is
                // stored before popping back.
                if (StringUtils.getLength(ed_val.getText().toString()) <= 0) {
                    SystemUtils.toastShort(getContext(), R.string.no_groupname);
                } else {

                    ((GroupPropertyEntry) serializable).setGroupName(ed_val.getText().toString());
                    getFragmentManager().popBackStack();
                }
                break;
            case GROUP_INTRODUCE:
                ((GroupPropertyEntry) serializable).setIntroduction(ed_val.getText().toString());
                getFragmentManager().popBackStack();
                break;
            case UPDATE_GROUP_INTRODUCE:
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (model != null) {
                            model.destroy();
                        }
                    }
                }, true);
                model = new GroupModel(getActivity());
                model.putCallback(GroupModel.IntroductionUpdateCallBack.class, new MyIntroductionUpdateCallBack());
                ((GroupModel) model).introductionUpdate(((GroupPropertyEntry) serializable).getId(), ed_val.getText().toString());
                break;
            case UPDATE_GROUP_NAME:
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (model != null) {
                            model.destroy();
                        }
                    }
                }, true);
                model = new GroupModel(getActivity());
                model.putCallback(GroupModel.NameUpdateCallBack.class, new MyNameUpdateCallBack());
                ((GroupModel) model).nameUpdate(((GroupPropertyEntry) serializable).getId(), ed_val.getText().toString());
                break;
            case UPDATE_GROUP_NICKNAME:
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (model != null) {
                            model.destroy();
                        }
                    }
                }, true);
                model = new GroupModel(getActivity());
                model.putCallback(GroupModel.GroupNicknameUpdateCallBack.class, new MyGroupNicknameUpdateCallBack());
                ((GroupModel) model).groupNickname(((GroupPropertyEntry) serializable).getId(), ed_val.getText().toString());
                break;
            case CREATE_HABIT_MOTTO:
                ((HabitSetupEntry) serializable).setMotto(ed_val.getText().toString().trim());
                getFragmentManager().popBackStack();
                break;
            case CREATE_HABIT_NAME:
                // An empty name is refused with a toast. Otherwise the trimmed text replaces the
                // entry's name.
                if (StringUtils.getLength(val) <= 0) {
                    SystemUtils.toastShort(getContext(), R.string.no_habitname);
                } else {
                    ((HabitSetupEntry) serializable).setName(ed_val.getText().toString().trim());
                    getFragmentManager().popBackStack();
                }

                break;
            case USER_NAME:
                // An empty nickname is refused before any request is made. The motto case below
                // has no such check and sends whatever was typed.
                if (StringUtils.getLength(val) <= 0) {
                    SystemUtils.toastShort(getContext(), R.string.input_null);
                } else {
                    loading(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (model != null) {
                                model.destroy();
                            }
                        }
                    }, true);
                    model = new UserModel(getActivity());
                    model.putCallback(UserModel.NickNameCallBack.class, new MyNickName());
                    ((UserModel) model).nickName(ed_val.getText().toString().trim());
                }
                break;
            case USER_MOTO:
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (model != null) {
                            model.destroy();
                        }
                    }
                }, true);
                model = new UserModel(getActivity());
                model.putCallback(UserModel.MottoCallBack.class, new MyMotto());
                ((UserModel) model).motto(ed_val.getText().toString().trim());
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public void hideKeyboard() {
        // Skips the call when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. When no
        // view has focus there is no window token to pass, so nothing is hidden.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard through the activity whenever the fragment is destroyed, whichever
        // path closed it.
        super.onDestroy();
        ((BaseActivity) getActivity()).hideKeyboard();
    }

    /**
     * 文本长度监听器
     */
    private class MyTextLenghthTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputed from the whole text on every change, with the same halving as initView.
            int length = StringUtils.getLength(ed_val.getText().toString());
            if (length>0){
                length=length/2;
            }
            tv_length.setText(length + "/" + maxLength);
            // The counter turns red only at exactly the limit, for example 10/10 for a name, and
            // black at any other count.
            if (length == maxLength) {
                tv_length.setTextColor(SystemUtils.getColor(R.color.red, getContext()));
            } else {
                tv_length.setTextColor(SystemUtils.getColor(R.color.black, getContext()));
            }
            // Keeps the clear icon in step with the text: it is shown when any text is counted and
            // hidden when the field is empty.
            if (length > 0) {
                iv_clear.setVisibility(View.VISIBLE);
            } else {
                iv_clear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 昵称修改回调
     */
    private class MyNickName implements UserModel.NickNameCallBack {
        @Override
        public void onSuccess() {
            // Broadcasts this action so receivers registered for it can react to the new nickname,
            // then closes the loading dialog and the activity.
            Intent intent = new Intent("com.obdelix.habits.service.ME");
            getActivity().sendBroadcast(intent);
            loaded();
            getActivity().finish();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /**
     * 签名成功回调
     */
    private class MyMotto implements UserModel.MottoCallBack {
        @Override
        public void onSuccess() {
            // Same sequence as MyNickName: broadcast the action, dismiss loading, finish the
            // activity.
            Intent intent = new Intent("com.obdelix.habits.service.ME");
            getActivity().sendBroadcast(intent);
            loaded();
            getActivity().finish();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }





    /**
     * 修改群组名回调
     */
    private class MyNameUpdateCallBack implements GroupModel.NameUpdateCallBack {

        @Override
        public void success() {
            // The entry gets the new name only after the server accepts it, and only then does the
            // fragment pop back.
            loaded();
            ((GroupPropertyEntry) serializable).setGroupName(ed_val.getText().toString());
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /**
     * 修改群组介绍回调
     */
    private class MyIntroductionUpdateCallBack implements GroupModel.IntroductionUpdateCallBack {
        @Override
        public void success() {
            // The untrimmed text is stored, matching what introductionUpdate sent.
            loaded();
            ((GroupPropertyEntry) serializable).setIntroduction(ed_val.getText().toString());
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }


    /**
     * 改群组别名回调
     */
    private class MyGroupNicknameUpdateCallBack implements GroupModel.GroupNicknameUpdateCallBack {
        @Override
        public void success() {
            // Stores the nickname that was sent, then returns to the previous fragment.
            loaded();
            ((GroupPropertyEntry) serializable).setGroupNickname(ed_val.getText().toString());
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }


    /**
     * 修改习惯简介回调
     */
    private class MyMottoEditCallBack implements HabitModel.MottoEditCallBack {
        @Override
        public void success() {
            // The trimmed motto is stored, the same value mottoEdit sent to the server.
            loaded();
            ((HabitSetupEntry) serializable).setMotto(ed_val.getText().toString().trim());
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }


    /**
     * 编辑类型
     */
    public enum Type {
        /**
         * GROUP_NAME, GROUP_INTRODUCE, CREATE_HABIT_MOTTO and CREATE_HABIT_NAME only change the
         * entry locally in complete(). HABIT_MOTTO, the UPDATE_ types and the USER_ types send a
         * request first.
         */
        HABIT_MOTTO,//习惯简述
        HABIT_NAME,//习惯名称
        GROUP_NAME,//创建群组名
        GROUP_INTRODUCE,//群组介绍
        CREATE_HABIT_MOTTO,//创建习惯简述
        CREATE_HABIT_NAME,//创建习惯名称
        UPDATE_GROUP_NICKNAME,//群昵称
        UPDATE_GROUP_NAME,//修改群组名
        UPDATE_GROUP_INTRODUCE,//修改群组介绍
        USER_NAME,//修改用户昵称
        USER_MOTO//修改用户签名
    }
}
