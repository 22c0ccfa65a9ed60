/*
 * Shows the user's chat groups as a list. Each row has the group's name, a one-line preview and
 * time of the latest message in that group's tribe, an unread-count badge over the avatar, and the
 * avatar loaded through Picasso. A tap on a row starts GroupChatActivity with the row's GroupEntry
 * as an extra. The backing list is shared by reference through getList and setList. Nothing here
 * calls a notify method, so callers must refresh the view themselves after they change the list.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupChatActivity;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.openim.Helper.ConversationHelper;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.view.widgets.BadgeView;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HabitGroupAdapter extends UltimateViewAdapter<HabitGroupAdapter.ViewHolder> {

    /**
     * Only non-null entries produce a filled row. Its size is the item count, and binding reads it
     * by adapter position.
     */
    private List<GroupEntry> list;

    private Context mContext;
    private IMSmilyCache imSmilyCache;
    private ConversationHelper conversationHelper;
    private IYWTribeService tribeService;

    public HabitGroupAdapter(Context context) {
        mContext = context;
        list = new ArrayList<>();
        conversationHelper = new ConversationHelper();
        imSmilyCache = IMSmilyCache.getInstance();
        // The tribe service is read from the login helper singleton's IM core when the adapter is
        // built, so that core has to exist before construction.
        tribeService = LoginSampleHelper.getInstance().getImCore().getTribeService();
    }

    public List<GroupEntry> getList() {
        return list;
    }

    /**
     * The caller's list is stored as is, with no copy. A later clear() therefore empties the
     * caller's list too.
     */
    public void setList(List<GroupEntry> list) {
        this.list = list;
    }

    public void clear() {
        list.clear();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        return this.list.size();
    }

    @Override
    public long generateHeaderId(int i) {
        // Every item reports header id 0. Header creation returns null and header binding does
        // nothing, so this adapter supplies no header content.
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        // Positions at or past the list size are left untouched, and so is a null entry. A
        // recycled row in those cases keeps whatever it last showed.
        if (i < list.size()) {
            GroupEntry entry = list.get(i);
            if (entry != null) {
                // The preview, the time and the unread count all come from the conversation helper
                // and are keyed by the entry's tribe id, not by the group entry itself.
                YWMessage message = conversationHelper.getLatestMessage(entry.getTribeId());
                holder.tv_name.setText(entry.getName());
                // the unread badge is created once per icon view and cached in its tag
                BadgeView badge = (BadgeView) holder.iv_icon.getTag();
                if (badge == null) {
                    badge = new BadgeView(mContext);
                    badge.setTargetView(holder.iv_icon);
                    holder.iv_icon.setTag(badge);
                }
                badge.setBadgeCount(0);
                // Both branches set every message field. A recycled holder that showed another
                // group's message or count is fully overwritten, and cleared when this group has
                // no latest message.
                if (message != null) {
                    initMessage(message, holder.tv_message);
                    holder.tv_time.setText(DateUtils.getTimestampString(message.getTimeInMillisecond()));
                    int count = conversationHelper.getUnreadCount(entry.getTribeId());
                    badge.setBadgeCount(count);
                } else {
                    holder.tv_message.setText("");
                    holder.tv_time.setText("");
                    badge.setBadgeCount(0);
                }
                // The small-image URL is used. The default group icon shows while loading and
                // stays if the load fails.
                Picasso.with(mContext)
                        .load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar()))
                        .error(R.drawable.ic_group_default)
                        .placeholder(R.drawable.ic_group_default)
                        .into(holder.iv_icon);
                // Each bind creates a new listener that holds the bound position. The entry itself
                // is looked up only at click time, so after a list change without a rebind the
                // click opens whatever entry now sits at that index.
                holder.ll_item.setOnClickListener(new OnItemClickListener(i));
            }
        }
    }

    /**
     * Builds the chat screen intent from the entry at the stored position. putExtra with "entry"
     * compiles only if GroupEntry is Serializable or Parcelable.
     */
    private class OnItemClickListener implements View.OnClickListener {

        public int position;

        public OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            GroupEntry entry = list.get(position);
            Intent intent = new Intent(mContext, GroupChatActivity.class);
            intent.putExtra("entry", entry);
            mContext.startActivity(intent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Looks up the item_group child views once per holder, so binding does no view searches.
     */
    public class ViewHolder extends UltimateRecyclerviewViewHolder {

        LinearLayout ll_item;
        SelectableRoundedImageView iv_icon;
        TextView tv_name;
        TextView tv_message;
        TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iv_icon = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    // shows a one-line preview of the message depending on its sub type
    private void initMessage(YWMessage ywMessage, TextView tv_message) {
        // The sub type picks the preview. Type 0 renders the content with emoticon spans, and -1
        // shows the raw content. Types 66, 17 and any unlisted type show the message body's
        // summary. The remaining listed types show a fixed string resource.
        switch (ywMessage.getSubType()) {
            case 0:
                // The text view's current size in pixels, truncated to int, is passed so that
                // inline emoticons scale to the surrounding text.
                CharSequence charSequence = imSmilyCache.getSmilySpan(mContext, ywMessage.getContent(), (int) tv_message.getTextSize(), false);
                tv_message.setText(charSequence);
                break;
            case -1:
                tv_message.setText(ywMessage.getContent());
                break;
            case 1:
                tv_message.setText(R.string.image);
                break;
            case 4:
                tv_message.setText(R.string.gif);
                break;
            case 2:
                tv_message.setText(mContext.getString(R.string.audio));
                break;
            case 8:
                tv_message.setText(R.string.geo);
                break;
            case 67:
                tv_message.setText(R.string.auto_reply_rsp);
                break;
            case 66:
                tv_message.setText(ywMessage.getMessageBody().getSummary());
                break;
            case 20:
                tv_message.setText(R.string.card);
                break;
            case 17:
                tv_message.setText(ywMessage.getMessageBody().getSummary());
                break;
            case 55:
                tv_message.setText(R.string.share);
                break;
            case 9:
                tv_message.setText(R.string.goods_tradefocus);
                break;
            case 52:
                tv_message.setText(R.string.profile_card);
                break;
            case -3:
                tv_message.setText(R.string.system);
                break;//系统提示
            default:
                tv_message.setText(ywMessage.getMessageBody().getSummary());
                break;
        }
    }

    /**
     * All three callbacks have empty bodies, so any success result, progress value or error code
     * and message passed in is discarded.
     */
    private class MyIWxCallback implements IWxCallback {

        @Override
        public void onSuccess(Object... result) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, String info) {
        }

    }
}
