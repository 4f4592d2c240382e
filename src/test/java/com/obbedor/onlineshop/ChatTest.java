/*
 * Tests the chat screen for a logged-in member. A sent message appears last and is read back when
 * the screen opens again. An older load that answers after a newer one changes nothing. Without a
 * connection, loading stops and the failure toast shows. openChat builds the screen and waits for
 * its list, and last reads the newest ChatItem.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.model.ChatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ShopTest {

    @Test
    public void aSentMessageShowsAtTheBottomAndIsReadBackWhenTheChatOpensAgain() throws Exception {
        ShopSeed.loggedIn();
        // nanoTime makes the text unique, so the read-back below cannot match a message sent in an
        // earlier run.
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
        // The read-back gives sender "1" for a message sent from this screen.
        assertEquals("1", readBack.getSender());
    }

    @Test
    public void aPushAfterPausesReloadsOnceAndAnOlderLoadAnsweringLateAddsNothing() throws Exception {
        ShopSeed.loggedIn();
        // chat screens of earlier tests leave with the broadcast manager they listen on
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Holding the tasks lets the test count the loads and answer them in any order it chooses.
        List<Runnable> held = holdAsyncTasks();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        controller.pause().resume().pause().resume();
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("chat").putExtra("username", ShopSeed.USERNAME));
        shadowOf(Looper.getMainLooper()).idle();
        // Two loads are held: one from opening the screen and one from the push; the pauses and
        // resumes add none.
        assertEquals(2, held.size());

        // The older load is set aside, so the newer one answers first and fixes the row count.
        Runnable older = held.remove(0);
        answer(held);
        ListView list = (ListView) controller.get().findViewById(R.id.listViewChatDetail);
        int count = list.getAdapter().getCount();
        // The older load then answers late; the unchanged count and the hidden loading layout show
        // its answer was dropped.
        held.add(older);
        answer(held);
        assertEquals(count, list.getAdapter().getCount());
        assertEquals(View.GONE, controller.get().findViewById(R.id.layoutLoading).getVisibility());
    }

    @Test
    public void withoutAConnectionTheChatStopsLoadingAndSaysSo() throws Exception {
        ShopSeed.loggedIn();
        offline(true);
        try {
            // The screen is built inside try, so offline(false) in finally runs even if the wait
            // fails or the screen throws.
            final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return chat.findViewById(R.id.layoutLoading).getVisibility() == View.GONE
                            && GAGAL.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            offline(false);
        }
    }

    /** The chat screen as the account tab opens it, once its list has come. */
    static ChatActivity openChat() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        waitForItems((ListView) chat.findViewById(R.id.listViewChatDetail));
        return chat;
    }

    private static ChatItem last(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The newest message is the adapter's last item; callers read it only after items have
        // arrived.
        return (ChatItem) adapter.getItem(adapter.getCount() - 1);
    }
}
