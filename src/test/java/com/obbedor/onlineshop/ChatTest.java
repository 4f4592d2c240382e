package com.obbedor.onlineshop;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.model.ChatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ShopTest {

    @Test
    public void aSentMessageShowsAtTheBottomAndIsReadBackWhenTheChatOpensAgain() throws Exception {
        ShopSeed.loggedIn();
        final String message = "Kopi arabika masih ada? " + System.nanoTime();
        ChatActivity chat = openChat();
        final ListView list = (ListView) chat.findViewById(R.id.listViewChatDetail);
        final int before = list.getAdapter().getCount();
        type(chat, R.id.editTextMessage, message);
        chat.findViewById(R.id.imageButtonSend).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > before;
            }
        });
        assertEquals(message, last(list).getMessage());
        assertEquals("", text(chat, R.id.editTextMessage));

        ChatItem readBack = last((ListView) openChat().findViewById(R.id.listViewChatDetail));
        assertEquals(message, readBack.getMessage());
        assertEquals("1", readBack.getSender());
    }

    /** The chat screen as the account tab opens it, once its list has come. */
    static ChatActivity openChat() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        waitForItems((ListView) chat.findViewById(R.id.listViewChatDetail));
        return chat;
    }

    private static ChatItem last(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return (ChatItem) adapter.getItem(adapter.getCount() - 1);
    }
}
