/*
 * Stand-in for the IM SDK: the chat screen of a tribe (group). Its messages (sender, time, text) over a text box and
 * a send button, the views built in code. While it shows, the tribe counts as read for its user; a tap on a message
 * goes to the kit's head-click listener with the message's sender.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.utility.IMSmilyCache;

public class TribeChattingFragment extends Fragment implements IYWTribePushListener {

    private YWIMKit kit;
    private long tribeId;
    private YWConversation conversation;
    private ArrayAdapter<YWMessage> adapter;

    public static TribeChattingFragment newInstance(YWIMKit kit, long tribeId) {
        TribeChattingFragment fragment = new TribeChattingFragment();
        fragment.kit = kit;
        fragment.tribeId = tribeId;
        fragment.conversation = kit.getConversationService().getTribeConversation(tribeId);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        adapter = new ArrayAdapter<YWMessage>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                YWMessage message = getItem(position);
                SpannableStringBuilder text = new SpannableStringBuilder(message.getAuthorUserId() + "  "
                        + DateFormat.format("MM-dd HH:mm", message.getTimeInMillisecond()) + "\n");
                // In this stub, only text messages have their emoji codes drawn as images, and
                // every other kind of message shows only its summary string. The IM SDK's chat
                // screen renders images and custom messages in full.
                text.append(message.getSubType() == 0
                        ? IMSmilyCache.getInstance().getSmilySpan(getContext(), message.getContent(), (int) row.getTextSize(), false)
                        : message.getMessageBody().getSummary());
                row.setText(text);
                return row;
            }
        };
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // In this stub, a tap anywhere on a message row goes to the head-click listener, whereas
        // the IM SDK fires that listener from the sender's avatar.
        list.setOnItemClickListener((parent, view, position, id) -> {
            IYWContactHeadClickListener listener = kit.getContactService().getContactHeadClickListener();
            if (listener != null) {
                listener.onUserHeadClick(this, conversation, adapter.getItem(position).getAuthorUserId(),
                        kit.getIMCore().getAppKey(), true);
            }
        });

        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.length() > 0) {
                conversation.sendMessage(YWMessageChannel.createTextMessage(text), null);
                input.setText("");
                refresh();
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        conversation.setOnShow(true);
        kit.getConversationService().addTribePushListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        kit.getConversationService().removeTribePushListener(this);
        conversation.setOnShow(false);
        super.onPause();
    }

    @Override
    public void onPushMessage(YWTribe tribe, YWMessage message) {
        if (tribe.getTribeId() == tribeId) {
            refresh();
        }
    }

    private void refresh() {
        adapter.clear();
        adapter.addAll(conversation.getMessages());
    }
}
