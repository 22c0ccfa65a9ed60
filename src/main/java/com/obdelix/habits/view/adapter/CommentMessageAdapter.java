/*
 * Shows reply notifications in an UltimateRecyclerView with the sender's avatar, name, time and a
 * text line of the form sender name plus a fixed reply phrase plus content, with smiley codes
 * drawn as images. A deleted comment instead shows a fixed deleted notice in light text on a dark
 * background that only wraps its content. Each row is tagged with its entry so one shared click
 * listener can tell which message was tapped. No header is used.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.CommentMessageEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.SmilyUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommentMessageAdapter extends UltimateViewAdapter<CommentMessageAdapter.ViewHolder> {

    private Context mContext;
    /**
     * clear and addList change whatever list is current, which after setList is the caller's own
     * list.
     */
    private List<CommentMessageEntry> list;
    private View.OnClickListener onClickListener; // Item 点击事件监听

    public CommentMessageAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<CommentMessageEntry>();
    }


    public void setList(List<CommentMessageEntry> list) {
        this.list = list;
    }

    public void clear() {
        list.clear();
    }

    public void addList(List<CommentMessageEntry> list) {
        this.list.addAll(list);
    }
    
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Builds a holder for views the library supplies itself, so the item fields stay null and
        // must not be bound.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment_message, parent, false), true);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every row gets header id 0, and no header holder is created.
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentMessageEntry entry = list.get(position);

        Picasso.with(mContext).load(ImageUtils.getBigImageURL(mContext,entry.getSenderAvatar()))
                .error(R.drawable.ic_avatar_default).placeholder(R.drawable.ic_avatar_default).into(holder.iv_avatar);
        holder.tv_name.setText(entry.getSenderName());

        String str = entry.getSenderName() + "回复了你：" + entry.getContent();
        // deleteFlag is compared as an Integer, so only 1 counts as deleted; a null flag throws.
        if(entry.getDeleteFlag().equals(1)){
            str = "该评论已删除";
            // Both branches set background, text color and width, because a recycled row would
            // otherwise keep the style of the last comment it showed.
            holder.tv_content.setBackgroundColor(SystemUtils.getColor(R.color.black_light, mContext));
            holder.tv_content.setTextColor(SystemUtils.getColor(R.color.white,mContext));
            holder.tv_content.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            holder.tv_content.setBackgroundColor(Color.TRANSPARENT);
            holder.tv_content.setTextColor(SystemUtils.getColor(R.color.black,mContext));
            holder.tv_content.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The text size in pixels is used as the smiley size so icons line up with the text.
        Spannable span = SmilyUtils.newInstance().getSmiledText(mContext, str, (int) holder.tv_content.getTextSize());
        holder.tv_content.setText(span);

        holder.tv_time.setText(DateUtils.getTimestampString(entry.getExecuteTime()));
        // The tag carries the entry to the shared onClickListener.
        holder.itemView.setTag(entry);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {

        SelectableRoundedImageView iv_avatar;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;

        public ViewHolder(View itemView,boolean isItem) {
            super(itemView);
            if(isItem){
                iv_avatar = (SelectableRoundedImageView)itemView.findViewById(R.id.iv_avatar);
                tv_name = (TextView)itemView.findViewById(R.id.tv_name);
                tv_time = (TextView)itemView.findViewById(R.id.tv_time);
                tv_content = (TextView)itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
