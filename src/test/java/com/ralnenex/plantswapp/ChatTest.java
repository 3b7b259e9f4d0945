/*
 * Tests the chat that a like opens. Bob lists a fern and Ada likes it. Each side then reaches the
 * same chat: Ada from her liked plants, Bob through my plants and the interested list. A message
 * sent from either side shows on the other as theirs, and blank messages are dropped. A sent
 * message is also posted as a notification to the other member's NotificationKey, through a local
 * notification server that system properties point the app at.
 */
package com.ralnenex.plantswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.NotificationServer;
import com.ralnenex.plantswapp.Likes.InterestedUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatTest extends AppTestSupport {

    /**
     * Uids of Bob and Ada, captured by adaLikesBobsFern while each is signed in, since the auth
     * instance only reports the current user.
     */
    String owner, liker;

    /** Bob lists a fern; Ada, on another phone, likes it. Returns Ada's liked plants. */
    Activity adaLikesBobsFern() {
        MainActivity bob = listPlant(register("Bob", "bob@example.com"), "Fern", "Leiden", "");
        owner = FirebaseAuth.getInstance().getUid();
        signOut(bob);
        // Both accounts use one app process, so the stored push id is cleared before Ada
        // registers; the notification test relies on her NotificationKey differing from Bob's.
        RuntimeEnvironment.getApplication().getSharedPreferences("onesignal", 0).edit().clear().commit();

        MainActivity ada = register("Ada", "ada@example.com");
        liker = FirebaseAuth.getInstance().getUid();
        tapRow(ada, R.id.recycler_view, 0);
        Activity details = next(ada);
        click(details, R.id.like_button);
        // Returns the screen the like leads to, with Ada still signed in.
        return next(details);
    }

    static Activity signIn(String email) {
        // Returns whatever follows the login screen, which is a MainActivity for a known account
        // using the shared test password.
        Activity login = launch();
        type(login, R.id.email_et, email);
        type(login, R.id.password_et, PASSWORD);
        click(login, R.id.sign_in_button);
        return next(login);
    }

    /** The owner's way to the chat: my plants, the plant, who is interested, the liker. */
    static ChatActivity ownerOpensChat() {
        MainActivity main = (MainActivity) signIn("bob@example.com");
        Activity editor = MyPlantsTest.editFirstPlant(main);
        click(editor, R.id.interested_button);
        Activity interested = next(editor);
        assertEquals("Ada", BrowseAndLikeTest.rowText(interested, R.id.interested_recycler_view, 0, R.id.liker_name));
        tapRow(interested, R.id.interested_recycler_view, 0);
        return next(interested);
    }

    /** The messages shown, each marked as mine or theirs. */
    static List<String> messages(Activity chat) {
        ListView list = chat.findViewById(R.id.messages_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh with no recycled view, so the adapter's own rendering
            // for that position is read.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            // The mask keeps only the horizontal part of the gravity, so a row set to
            // END|CENTER_VERTICAL counts as mine, while START, LEFT or no horizontal gravity
            // counts as theirs.
            shown.add(((row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END ? "mine: " : "theirs: ") + row.getText());
        }
        return shown;
    }

    static void send(Activity chat, String text) {
        type(chat, R.id.message_et, text);
        click(chat, R.id.send_button);
    }

    static String chatId() {
        // Takes the first key under Chat/ChatId; these tests create exactly one chat, so that key
        // is the chat.
        return (String) ((Map<?, ?>) read("Chat", "ChatId")).keySet().iterator().next();
    }

    @Test
    public void likerOpensTheChatOfALikedPlant() {
        Activity likes = adaLikesBobsFern();
        assertEquals("Fern", BrowseAndLikeTest.rowText(likes, R.id.recycler_view, 0, R.id.my_plant_species));
        tapRow(likes, R.id.recycler_view, 0);
        InterestedUser like = next(likes).getIntent().getParcelableExtra("like");
        // The chat opened from the liked list carries the chat id the like created, together with
        // the owner's uid.
        assertEquals(chatId(), like.getChatId());
        assertEquals(owner, like.getOwnerId());
    }

    @Test
    public void ownerSeesWhoLikedAndOpensTheirChat() {
        signOut(adaLikesBobsFern());
        InterestedUser like = ownerOpensChat().getIntent().getParcelableExtra("like");
        assertEquals(chatId(), like.getChatId());
        assertEquals(liker, like.getLikerId());
    }

    @Test
    public void bothSidesReadAndWriteTheSameChat() {
        Activity likes = adaLikesBobsFern();
        tapRow(likes, R.id.recycler_view, 0);
        Activity chat = next(likes);
        send(chat, "Is it still there?");
        // A message of only blanks is not sent, so a single line shows.
        send(chat, "   ");
        assertEquals(Arrays.asList("mine: Is it still there?"), messages(chat));

        signOut(likes);
        chat = ownerOpensChat();
        // Bob sees Ada's message marked as theirs.
        assertEquals(Arrays.asList("theirs: Is it still there?"), messages(chat));
        send(chat, "Yes, come by");
        assertEquals(Arrays.asList("theirs: Is it still there?", "mine: Yes, come by"), messages(chat));
    }

    @Test
    public void aSentMessageNotifiesTheOtherMember() throws Exception {
        NotificationServer onesignal = new NotificationServer("plantswapp-test");
        // Sends the app's notification posts to the local server; the finally block clears these
        // properties and stops the server so later tests are not pointed at it.
        System.setProperty("onesignal.api_url", onesignal.url());
        System.setProperty("onesignal.app_id", "plantswapp-test");
        try {
            Activity likes = adaLikesBobsFern();
            tapRow(likes, R.id.recycler_view, 0);
            send(next(likes), "Is it still there?");
            // Polls up to 500 times 20 ms, about ten seconds, and stops as soon as one post has
            // arrived.
            for (int i = 0; i < 500 && onesignal.accepted.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals(1, onesignal.accepted.size());
            JSONObject notification = onesignal.accepted.get(0);
            // Sent to Bob's key, not Ada's, with the message as contents and the sender's name as
            // heading.
            assertEquals(read("Users", owner, "NotificationKey"), notification.getJSONArray("include_player_ids").get(0));
            assertNotEquals(read("Users", liker, "NotificationKey"), notification.getJSONArray("include_player_ids").get(0));
            assertEquals("Is it still there?", notification.getJSONObject("contents").getString("en"));
            assertEquals("Ada", notification.getJSONObject("headings").getString("en"));
        } finally {
            System.clearProperty("onesignal.api_url");
            System.clearProperty("onesignal.app_id");
            onesignal.stop();
        }
    }
}
