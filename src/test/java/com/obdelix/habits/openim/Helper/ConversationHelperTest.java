package com.obdelix.habits.openim.Helper;

import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.obdelix.habits.HabitsTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ConversationHelperTest extends HabitsTestCase {

    private static final long TRIBE = 4200001L;
    private static final long OTHER_TRIBE = 4200002L;

    @Test
    public void countsUnreadMessagesOfATribeAndInAll() throws Exception {
        ConversationHelper helper = new ConversationHelper();
        // before the IM login
        assertEquals(0, helper.getTotalUnreadCount());
        assertNull(helper.getLatestMessage(TRIBE));

        signUp("13200000002");
        helper.getConversation(TRIBE);
        helper.getConversation(OTHER_TRIBE);
        // another member, on another phone
        IYWConversationService friend = YWAPI.getIMKitInstance("t2-friend", "YOUR_OPENIM_APP_KEY").getConversationService();
        friend.getTribeConversation(TRIBE).sendMessage(YWMessageChannel.createTextMessage("hi"), null);
        friend.getTribeConversation(TRIBE).sendMessage(YWMessageChannel.createTextMessage("anyone?"), null);
        friend.getTribeConversation(OTHER_TRIBE).sendMessage(YWMessageChannel.createTextMessage("hello"), null);
        helper.getConversation(TRIBE).sendMessage(YWMessageChannel.createTextMessage("me"), null);
        waitFor(() -> true);

        assertEquals(2, helper.getUnreadCount(TRIBE));
        assertEquals(1, helper.getUnreadCount(OTHER_TRIBE));
        assertEquals(3, helper.getTotalUnreadCount());
        assertEquals("me", helper.getLatestMessage(TRIBE).getContent());

        // each message that arrived set the launcher badge to the unread total
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int badge = -1;
        for (Intent intent : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                badge = intent.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(3, badge);
    }
}
