package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.models.entry.CustomMessageEntry;
import com.obdelix.habits.openim.Helper.ConversationHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChattingOperationCustomSampleTest extends HabitsTestCase {

    private static final long TRIBE = 4200003L;

    @Test
    public void aCustomTribeMessageReachesTheTribe() throws Exception {
        signUp("13200000003");
        YWConversation members = YWAPI.getIMKitInstance("t2-member", "YOUR_OPENIM_APP_KEY")
                .getConversationService().getTribeConversation(TRIBE);

        CustomMessageEntry post = new CustomMessageEntry();
        post.setCustommType(1);
        post.setContent("Ran 5 km");
        post.setHabitId("h1");
        post.setGroupId("g1");
        // as DynamicService sends a new post to its group
        ChattingOperationCustomSample.sendTribeCustomMessage(new ConversationHelper().getConversation(TRIBE), post);
        waitFor(() -> true);

        YWMessage message = members.getLatestMessage();
        assertEquals(17, message.getSubType());
        assertEquals("Ran 5 km", message.getMessageBody().getSummary());
        JsonObject json = new JsonParser().parse(message.getContent()).getAsJsonObject();
        assertEquals(1, json.get("custommType").getAsInt());
        assertEquals("h1", json.get("habitId").getAsString());
        assertEquals(1, members.getUnreadCount());

        // a post of photos only has no text: the group list shows an empty summary
        CustomMessageEntry photos = new CustomMessageEntry();
        photos.setCustommType(1);
        photos.setIcon("f1");
        ChattingOperationCustomSample.sendTribeCustomMessage(new ConversationHelper().getConversation(TRIBE), photos);
        assertEquals("", members.getLatestMessage().getMessageBody().getSummary());
    }
}
