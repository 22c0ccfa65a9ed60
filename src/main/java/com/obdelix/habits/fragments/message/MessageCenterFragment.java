/*
 * Runs the message center: one list that shows either comment messages or like messages, chosen by
 * two tabs, with unread counts on the tab labels. Each tab's first page is fetched from
 * MessageModel the first time the tab is shown and kept in that tab's adapter. Switching back
 * later reuses the kept rows, and pulling down fetches the tab on screen again. showComment,
 * commentLoaded and likeLoaded tie tab switches, refreshes and late responses together. Tapping a
 * message fetches its post through DynamicModel under the loading dialog and then opens
 * DynamicDetailActivity.
 */
package com.obdelix.habits.fragments.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.DynamicDetailActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DynamicModel;
import com.obdelix.habits.models.MessageModel;
import com.obdelix.habits.models.entry.CommentMessageEntry;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.models.entry.LikeMessageEntry;
import com.obdelix.habits.models.entry.SuperviseMessageEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.CommentMessageAdapter;
import com.obdelix.habits.view.adapter.LikeMessageAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * 消息中心. Two tabs, comments and likes (the latest page of each), with their unread counts.
 * Showing a tab clears its unread count. A message opens the post it belongs to. The message
 * adapters bind list rows only, so the list has no load-more footer.
 */
public class MessageCenterFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MessageCenterFragment.class.getName();

    /**
     * Inflated once and kept, so onCreateView hands back the same tree.
     */
    private View view;
    private TextView tv_comment;
    private TextView tv_like;
    private UltimateRecyclerView rv_messages;

    private MessageModel messageModel;
    private DynamicModel dynamicModel;
    private CommentMessageAdapter commentAdapter;
    private LikeMessageAdapter likeAdapter;

    /**
     * True while comments are on screen; the refresh listener and both load callbacks read it so
     * they act on the visible tab.
     */
    private boolean showComment;
    /**
     * Set only when a fetch succeeds, so a failed first load is tried again the next time the tab
     * is shown.
     */
    private boolean commentLoaded;
    private boolean likeLoaded;

    public static MessageCenterFragment newInstance(SuperviseMessageEntry superviseEntry, CommentMessageEntry commentEntry, LikeMessageEntry likeEntry) {
        Bundle args = new Bundle();
        args.putSerializable("supervise", superviseEntry);
        args.putSerializable("comment", commentEntry);
        args.putSerializable("like", likeEntry);
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_message_center, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // messageModel marks that setup has run, and it is created first because the tab choice
        // and showComments or showLikes read its counts.
        if (messageModel == null) {
            messageModel = new MessageModel(getActivity());
            initActionBar();
            initView();
            // The comments open first, unless only likes are unread.
            if (messageModel.getComment() == 0 && messageModel.getLike() > 0) {
                // For example, 0 unread comments and 4 unread likes open the likes tab, while 0
                // and 0 open comments.
                showLikes();
            } else {
                showComments();
            }
        }
    }

    private void initActionBar() {
        // The back arrow is handled in onClick, which finishes the host.
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.ui_message_center);
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView() {
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        tv_like = (TextView) view.findViewById(R.id.tv_like);
        view.findViewById(R.id.fl_comment).setOnClickListener(this);
        view.findViewById(R.id.fl_like).setOnClickListener(this);

        rv_messages = (UltimateRecyclerView) view.findViewById(R.id.rv_messages);
        rv_messages.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws one divider between rows, in the list_divider colour and at the divider dimension.
        rv_messages.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());
        rv_messages.setEmptyView(R.layout.view_empty_message);
        rv_messages.setDefaultSwipeToRefreshColorScheme(getColor(R.color.cyan));
        rv_messages.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes only the tab on screen, and the other tab keeps what it had.
                if (showComment) {
                    loadComments();
                } else {
                    loadLikes();
                }
            }
        });

        // One listener serves both adapters and tells the entries apart by the type of the row's
        // tag.
        OnMessageClickListener onMessageClickListener = new OnMessageClickListener();
        commentAdapter = new CommentMessageAdapter(getActivity());
        commentAdapter.setOnClickListener(onMessageClickListener);
        likeAdapter = new LikeMessageAdapter(getActivity());
        likeAdapter.setOnClickListener(onMessageClickListener);
    }

    private void showComments() {
        showComment = true;
        tv_comment.setTextColor(getColor(R.color.cyan));
        tv_like.setTextColor(getColor(R.color.black));
        // Swapping adapters switches what the list shows without fetching again.
        rv_messages.setAdapter(commentAdapter);
        // Cleared before initTabText so this tab's label loses its count. For example, with 3
        // unread comments and 2 unread likes, showing comments leaves the comment label bare and
        // the like label with (2).
        messageModel.clearComment();
        initTabText();
        if (!commentLoaded) {
            loadComments();
        } else {
            // The rows were already fetched, so only the empty view is updated to match them.
            showEmpty(commentAdapter.getAdapterItemCount());
        }
    }

    private void showLikes() {
        showComment = false;
        tv_like.setTextColor(getColor(R.color.cyan));
        tv_comment.setTextColor(getColor(R.color.black));
        rv_messages.setAdapter(likeAdapter);
        messageModel.clearLike();
        initTabText();
        if (!likeLoaded) {
            loadLikes();
        } else {
            showEmpty(likeAdapter.getAdapterItemCount());
        }
    }

    /**
     * Tab labels with the unread count, e.g. "Comments (3)".
     */
    private void initTabText() {
        int comment = messageModel.getComment();
        int like = messageModel.getLike();
        tv_comment.setText(getString(R.string.ui_message_comment) + (comment > 0 ? "(" + comment + ")" : ""));
        tv_like.setText(getString(R.string.ui_message_like) + (like > 0 ? "(" + like + ")" : ""));
    }

    private void showEmpty(int count) {
        if (count == 0) {
            rv_messages.showEmptyView();
        } else {
            rv_messages.hideEmptyView();
        }
    }

    private void loadComments() {
        messageModel.putCallback(MessageModel.GetCommentListCallBack.class, new MessageModel.GetCommentListCallBack() {
            @Override
            public void success(List<CommentMessageEntry> list) {
                rv_messages.setRefreshing(false);
                commentLoaded = true;
                // Clearing and then adding replaces the rows, so a refresh does not duplicate
                // them.
                commentAdapter.clear();
                commentAdapter.addList(list);
                commentAdapter.notifyDataSetChanged();
                // The response can arrive after the user has switched to likes, so the empty view
                // is changed only if comments are still showing.
                if (showComment) {
                    showEmpty(commentAdapter.getAdapterItemCount());
                }
            }

            @Override
            public void onFailure(String msg) {
                rv_messages.setRefreshing(false);
                SystemUtils.toastShort(getContext(), msg);
            }
        });
        // Always fetches page 1.
        messageModel.getCommentList(1);
    }

    private void loadLikes() {
        messageModel.putCallback(MessageModel.GetLikeListCallBack.class, new MessageModel.GetLikeListCallBack() {
            @Override
            public void success(List<LikeMessageEntry> list) {
                rv_messages.setRefreshing(false);
                likeLoaded = true;
                likeAdapter.clear();
                likeAdapter.addList(list);
                likeAdapter.notifyDataSetChanged();
                // Same check as for comments: the empty view is changed only if likes are still on
                // screen.
                if (!showComment) {
                    showEmpty(likeAdapter.getAdapterItemCount());
                }
            }

            @Override
            public void onFailure(String msg) {
                rv_messages.setRefreshing(false);
                SystemUtils.toastShort(getContext(), msg);
            }
        });
        messageModel.getLikeList(1);
    }

    /**
     * Opens the post a message belongs to; the row's tag is its message entry.
     */
    private class OnMessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            String activityId;
            // Any tag that is not a CommentMessageEntry is cast as a LikeMessageEntry.
            if (tag instanceof CommentMessageEntry) {
                activityId = ((CommentMessageEntry) tag).getActivityId();
            } else {
                activityId = ((LikeMessageEntry) tag).getActivityId();
            }
            // Created on the first tap and reused, while putCallback below sets the handler for
            // this tap.
            if (dynamicModel == null) {
                dynamicModel = new DynamicModel(getActivity());
            }
            dynamicModel.putCallback(DynamicModel.OneCallBack.class, new DynamicModel.OneCallBack() {
                @Override
                public void success(DynamicEntry entry) {
                    loaded();
                    Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                    intent.putExtra("entry", entry);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String msg) {
                    loaded();
                    SystemUtils.toastShort(getContext(), msg);
                }
            });
            // The dialog opens before the request, both callbacks close it, and cancelling it
            // cancels the one call.
            loading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dynamicModel.cancelCall("one");
                }
            }, true);
            dynamicModel.one(activityId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // The back arrow closes the host activity.
                getActivity().finish();
                break;
            case R.id.fl_comment:
                showComments();
                break;
            case R.id.fl_like:
                showLikes();
                break;
        }
    }
}
