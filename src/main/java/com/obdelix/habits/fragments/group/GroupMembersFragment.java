/*
 * Shows a group's member list with a search box and a filter dialog, and sends a share invitation
 * for the group. The members come from newInstance or from the JSON in the arguments, and feed two
 * views: an indexable sticky list of all members that the search text filters, and a recycler
 * whose filter adapter groups them as CLASS or SAME. The right action-bar button opens a filter
 * dialog whose rows set type, switch which of the two views is visible, and decide which row gets
 * the check mark the next time the dialog opens. Its invitation row loads the group avatar in the
 * background into shareBitmap, then opens a ShareDialog whose listener passes that bitmap, texts
 * built around the group name and the invitation host to ShareUtils. A single onClick serves both
 * the fragment's own buttons and the dialog rows.
 */
package com.obdelix.habits.fragments.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.entry.GroupMemberEntry;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.social.utils.ShareUtils;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.GroupMemberAdapter;
import com.obdelix.habits.view.adapter.GroupMemberFilterAdapter;
import com.obdelix.habits.view.widgets.dialog.ShareDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yokeyword.indexablelistview.IndexableStickyListView;

import java.io.IOException;
import java.util.List;

public class GroupMembersFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = GroupMembersFragment.class.getName();

    /**
     * Inflated root, kept in the field so that onCreateView hands back the same tree when the
     * fragment's view is created again, for example on return from the back stack.
     */
    private View view;
    /**
     * Shared member list: lv_members gets it through bindDatas and filterAdapter through setList,
     * so both views show the same members.
     */
    private List<GroupMemberEntry> list;
    private IndexableStickyListView lv_members;
    private EditText et_search;
    private ImageButton ib_delete;

    private GroupMemberAdapter adapter;

    private GroupMemberFilterAdapter filterAdapter;
    private UltimateRecyclerView rv_members;

    private Dialog dialog;
    /**
     * Read by showDialog to place the check mark; any value other than 0, 1 or 2 leaves every row
     * unmarked.
     */
    private int type = 0;//0 全部, 1分类 2 相同

    /**
     * Written by GroupImageAsyncTask on its background thread and read by the share listener,
     * which only runs after onPostExecute has opened the share dialog.
     */
    private Bitmap shareBitmap;
    /**
     * Group whose avatar is shared and whose name goes into every invitation text; restored from
     * the arguments in onActivityCreated.
     */
    private GroupPropertyEntry entry;

    /**
     * Created on first use and reused for later invitations, together with its single listener.
     */
    private ShareDialog invitationDialog;
    private MyOnDialogShareListener onDialogShareListener;

    /**
     * The list is held in a field and, as JSON, in the arguments, from which a fragment the system
     * rebuilds reads it back.
     */
    public static GroupMembersFragment newInstance(List<GroupMemberEntry> list, GroupPropertyEntry entry){
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        args.putString("list", new Gson().toJson(list));
        GroupMembersFragment fragment = new GroupMembersFragment();
        fragment.setArguments(args);
        fragment.setList(list);
        return fragment;
    }

    /**
     * Only assigns the field, and nothing here rebinds the adapters, so it affects the views only
     * when it is called before onActivityCreated builds them.
     */
    public void setList(List<GroupMemberEntry> list){
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates once; on later calls the cached tree from the first inflation is returned.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_group_members, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // adapter is null only on the first run, so when the view is recreated the setup is
        // skipped and the existing adapters, listeners and search state are kept rather than added
        // a second time.
        if (adapter == null) {
            entry = (GroupPropertyEntry) getArguments().getSerializable("entry");
            // The list is null when the system rebuilt the fragment without newInstance; the
            // TypeToken gives Gson the generic List<GroupMemberEntry> type, which a plain class
            // literal cannot carry.
            if (list == null) {
                list = new Gson().fromJson(getArguments().getString("list"), new TypeToken<List<GroupMemberEntry>>() {
                }.getType());
            }
            initActionBar();
            // initView must run before initVal and initFilterAdapter, because both use the views
            // it looks up.
            initView();
            initVal();
            initFilterAdapter();
        }
    }

    private void initActionBar() {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((ImageView)view.findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_menu_right);
        View ll_right = view.findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_right.setVisibility(View.VISIBLE);

        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView(){
        et_search = (EditText) view.findViewById(R.id.et_search);
        ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);

        lv_members = (IndexableStickyListView) view.findViewById(R.id.lv_members);

        rv_members =  (UltimateRecyclerView) view.findViewById(R.id.rv_members);

        ib_delete.setOnClickListener(this);
    }

    private void initVal(){
        adapter = new GroupMemberAdapter(getContext());
        lv_members.setAdapter(adapter);

        // The indexable list holds the full member list; searchTextChange later narrows what it
        // shows without replacing the data.
        lv_members.bindDatas(list);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed before use: "  ab " shows the clear button and searches for
                // "ab", while a field holding only spaces hides the button and searches for the
                // empty string.
                String search = et_search.getText().toString().trim();
                if (search.length() > 0) ib_delete.setVisibility(View.VISIBLE);
                else ib_delete.setVisibility(View.INVISIBLE);
                // Every edit switches the display back to the indexed list, whichever filter view
                // was showing.
                lv_members.setVisibility(View.VISIBLE);
                rv_members.setVisibility(View.GONE);
                lv_members.searchTextChange(search);
            }
        });
    }

    private void initFilterAdapter(){
        // Starts in SAME, but the recycler stays hidden until a filter row is chosen, and each of
        // those rows sets its own type first.
        filterAdapter = new GroupMemberFilterAdapter(getContext(), GroupMemberFilterAdapter.Type.SAME);
        filterAdapter.setList(list);
        rv_members.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_members.setAdapter(filterAdapter);
        // The sticky headers are taken from filterAdapter, so they follow whichever grouping its
        // type produces.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(filterAdapter);
        rv_members.addItemDecoration(headersDecor);
    }

    @Override
    public void onClick(View view) {
        // Each view id is handled by one case; the action-bar and clear-button ids come from the
        // fragment's layout, and the other ids from the dialog layout.
        switch (view.getId()){
            case R.id.ib_delete:
                et_search.setText("");
                break;
            case R.id.tv_cancel:
                // Only this case checks for null; the other dialog rows can be clicked only after
                // showDialog has assigned dialog.
                if (dialog != null) dialog.cancel();
                break;
            case R.id.tv_all:
                type = 0;
                lv_members.setVisibility(View.VISIBLE);
                rv_members.setVisibility(View.GONE);
                dialog.cancel();
                break;
            case R.id.tv_classification:
                type = 1;
                lv_members.setVisibility(View.GONE);
                rv_members.setVisibility(View.VISIBLE);
                // The type is set, then initList regroups the data, then notifyDataSetChanged
                // redraws the recycler; redrawing before regrouping would show the old grouping.
                filterAdapter.setType(GroupMemberFilterAdapter.Type.CLASS);
                filterAdapter.initList();
                filterAdapter.notifyDataSetChanged();
                dialog.cancel();
                break;
            case R.id.tv_same_habit:
                type = 2;
                lv_members.setVisibility(View.GONE);
                rv_members.setVisibility(View.VISIBLE);
                filterAdapter.setType(GroupMemberFilterAdapter.Type.SAME);
                filterAdapter.initList();
                filterAdapter.notifyDataSetChanged();
                dialog.cancel();
                break;

            case R.id.tv_invitation:
                // The filter dialog closes first; the share dialog opens only from onPostExecute,
                // after the avatar load has finished.
                dialog.cancel();
                GroupImageAsyncTask task = new GroupImageAsyncTask();
                task.execute();
                break;

            case R.id.ll_left:
                // Goes back by popping this fragment's transaction off the back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_right:
                showDialog();
                break;
        }
    }

    private void showDialog(){
        // A new dialog is built on every open, replacing the reference to the previous one.
        dialog = new AlertDialog.Builder(getActivity()).create();
        // An AlertDialog builds its own layout when it is first shown, so the window settings and
        // the content view are applied after show() to replace that layout with the full-screen
        // filter layout.
        dialog.show();
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; //设置高度
        win.setAttributes(lp);
        // A transparent window background together with zero decor padding lets the filter layout
        // fill the screen with nothing drawn around it.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_member_filter);
        TextView tv_all = (TextView) dialog.findViewById(R.id.tv_all);
        TextView tv_classification = (TextView) dialog.findViewById(R.id.tv_classification);
        TextView tv_same_habit = (TextView) dialog.findViewById(R.id.tv_same_habit);
        dialog.findViewById(R.id.tv_invitation).setOnClickListener(this);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_classification.setOnClickListener(this);
        tv_same_habit.setOnClickListener(this);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_selected);
        // setCompoundDrawables draws a drawable only within the bounds it already has, so the
        // bounds are set to the minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Exactly one row gets the check mark, the one matching type: with type 1, only
        // tv_classification shows it.
        switch (type) {
            case 0:
                tv_all.setCompoundDrawables(null,null, drawable, null);
                tv_classification.setCompoundDrawables(null,null, null, null);
                tv_same_habit.setCompoundDrawables(null,null, null, null);
                break;
            case 1:
                tv_all.setCompoundDrawables(null,null, null, null);
                tv_classification.setCompoundDrawables(null,null, drawable, null);
                tv_same_habit.setCompoundDrawables(null,null, null, null);
                break;
            case 2:
                tv_all.setCompoundDrawables(null,null, null, null);
                tv_classification.setCompoundDrawables(null,null, null, null);
                tv_same_habit.setCompoundDrawables(null,null, drawable, null);
                break;
            default:
                tv_all.setCompoundDrawables(null,null, null, null);
                tv_classification.setCompoundDrawables(null,null, null, null);
                tv_same_habit.setCompoundDrawables(null,null, null, null);
                break;
        }
    }

    private void invitationDialog(){
        // An existing dialog that is still showing is cancelled and then shown again; a new one is
        // created only on the first invitation.
        if (invitationDialog != null) {
            if (invitationDialog.isShowing()) {
                invitationDialog.cancel();
            }
        } else {
            invitationDialog = new ShareDialog(getContext());
        }

        if (onDialogShareListener == null) {
            onDialogShareListener = new MyOnDialogShareListener();
        }
        invitationDialog.setOnDialogShareListener(onDialogShareListener);
        invitationDialog.show(0);
        invitationDialog.setTitle(R.string.member_filter_invitation);

    }

    private class MyOnDialogShareListener implements ShareDialog.OnDialogShareListener {
        @Override
        public void onShare(ShareDialog.MEDIA media) {
            // Every case passes shareBitmap, a fixed text with the group name joined in, and
            // Constant.INVITATION_HOST as the link; a media value without a case here shares
            // nothing.
            switch (media) {
                case WEIXIN:
                    showAddMember(SHARE_MEDIA.WEIXIN, shareBitmap,
                            "\u6109\u5feb\u7684\u517b\u6210\u4e60\u60ef\u4e5f\u662f\u6ca1\u8c01\u4e86\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u4e00\u5927\u6ce2\u5c0f\u4f19\u4f34\u5708\u91cc\u7b49\u4f60\u3010"
                            + entry.getGroupName() + "\u3011", Constant.INVITATION_HOST);
                    break;
                case WXCIRCLE:
                    // The WeChat-circle share passes an empty title and carries only the body
                    // text.
                    showAddMember(SHARE_MEDIA.WEIXIN_CIRCLE, shareBitmap, "",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u4e00\u5927\u6ce2\u5c0f\u4f19\u4f34\u5708\u91cc\u7b49\u4f60\u3010"
                            + entry.getGroupName() + "\u3011", Constant.INVITATION_HOST);
                    break;
                case QZONE:
                    showAddMember(SHARE_MEDIA.QZONE, shareBitmap,
                            "\u4e0d\u63d0\u4f9b\u52a8\u529b\u7684app\u4e0d\u662f\u597dapp\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u826f\u8fb0\u606d\u5019\u591a\u65f6\u4e86\u3010"
                            + entry.getGroupName() + "\u3011", Constant.INVITATION_HOST);
                    break;
                case QQ:
                    showAddMember(SHARE_MEDIA.QQ, shareBitmap,
                            "\u6109\u5feb\u7684\u517b\u6210\u4e60\u60ef\u4e5f\u662f\u6ca1\u8c01\u4e86\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u7ed9\u6211\u4f60\u7684\u624b\uff0c\u5e26\u4f60\u63d0\u5347\u5e26\u4f60\u98de\u3010"
                            + entry.getGroupName() + "\u3011", Constant.INVITATION_HOST);
                    break;
                case SINA:
                    showAddMember(SHARE_MEDIA.SINA, shareBitmap,
                            "\u6109\u5feb\u7684\u517b\u6210\u4e60\u60ef\u4e5f\u662f\u6ca1\u8c01\u4e86\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u826f\u8fb0\u606d\u5019\u591a\u65f6\u4e86\u3010"
                            + entry.getGroupName() + "\u3011", Constant.INVITATION_HOST);
                    break;
            }
        }
    }

    /**
     * Passes the activity and every argument straight through to ShareUtils.shareAddMember.
     */
    private void showAddMember(SHARE_MEDIA media, Bitmap bitmap, String title, String valText, String url) {
        ShareUtils.shareAddMember(getActivity(), media, bitmap, title, valText, url);
    }

    /**
     * Fetches the group avatar for the share and then opens the invitation dialog.
     */
    private class GroupImageAsyncTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with loaded() in onPostExecute, so the loading state covers the whole image
            // fetch.
            loading(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Picasso's get() loads synchronously and may not be called on the main thread,
                // which is why the fetch is done in doInBackground.
                shareBitmap = Picasso.with(getActivity())
                        .load(ImageUtils.getSmallImageURL(getActivity(), entry.getAvatar()))
                        .get();
            } catch (IOException e) {
                // On an IOException the stack trace is printed, shareBitmap keeps its previous
                // value (null on the first run), and the share dialog still opens.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            // Runs on the main thread, so the loading state can be ended and the share dialog
            // opened here.
            loaded();
            super.onPostExecute(object);

            invitationDialog();
        }
    }

}
