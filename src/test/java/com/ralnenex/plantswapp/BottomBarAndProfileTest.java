/*
 * Runs the app end to end through registration, then checks the five-item bottom bar and the
 * profile screen's actions. assertBar checks, for each screen, which item shows its filled icon
 * and whether the likes dot is shown. The tests also cover sign-out, which must unsubscribe pushes
 * and clear the back stack. Feedback must open a mail app only when one can handle mailto.
 */
package com.ralnenex.plantswapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BottomBarAndProfileTest extends AppTestSupport {

    /**
     * The index is the bar position: home, list, upload, likes, profile.
     */
    static final int[] ICONS = {R.drawable.home, R.drawable.list, R.drawable.upload, R.drawable.likes, R.drawable.profile};

    /** Checks the bar's icons, with the item at selected shown as selectedIcon, and the likes dot. */
    static void assertBar(Activity screen, int selected, int selectedIcon, boolean likesDot) {
        RecyclerView bar = screen.findViewById(R.id.InstagramBottomBar);
        // There must be exactly five items, so the loop below covers the whole bar.
        assertEquals(5, bar.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View item = bar.findViewHolderForAdapterPosition(i).itemView;
            ImageView icon = item.findViewById(R.id.bottom_icon);
            // For example, with selected 1 and selectedIcon listfill, position 1 must show
            // listfill and position 0 must show home.
            assertEquals(i == selected ? selectedIcon : ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            boolean dot = item.findViewById(R.id.bottom_dot).getVisibility() == View.VISIBLE;
            // The dot may appear only at position 3, the likes item, and only when likesDot is
            // true.
            assertEquals(i == 3 && likesDot, dot);
        }
    }

    @Test
    public void barShowsTheCurrentScreenAndOpensTheOthers() {
        MainActivity main = register("Ada", "ada@example.com");
        // The main screen selects position 0, and the likes dot is shown there.
        assertBar(main, 0, R.drawable.homefill, true);

        tapRow(main, R.id.InstagramBottomBar, 1);
        Activity myPlants = next(main);
        assertTrue(myPlants instanceof MyPlantsActivity);
        assertBar(myPlants, 1, R.drawable.listfill, true);

        tapRow(myPlants, R.id.InstagramBottomBar, 3);
        Activity likes = next(myPlants);
        assertTrue(likes instanceof PlantsILikeActivity);
        assertBar(likes, 3, R.drawable.likesfill, true);

        tapRow(likes, R.id.InstagramBottomBar, 4);
        Activity profile = next(likes);
        assertTrue(profile instanceof ProfileActivity);
        // Unlike the other screens checked here, the profile screen's bar shows no likes dot.
        assertBar(profile, 4, R.drawable.profilefill, false);

        tapRow(profile, R.id.InstagramBottomBar, 2);
        assertTrue(next(profile) instanceof NewPlantActivity);
        // The call to next above consumed the new-plant intent, so this next gets the intent
        // started by this tap.
        tapRow(profile, R.id.InstagramBottomBar, 0);
        assertTrue(next(profile) instanceof MainActivity);
    }

    @Test
    public void signOutStopsPushesAndOpensLogin() {
        MainActivity main = register("Ada", "ada@example.com");
        // The default of false means this passes only if registration stored true.
        assertTrue(main.getSharedPreferences("onesignal", 0).getBoolean("subscribed", false));

        tapRow(main, R.id.InstagramBottomBar, 4);
        Activity profile = next(main);
        click(profile, R.id.sign_out_button);
        // Peek leaves the intent queued, so next(profile) below can still start it.
        Intent login = shadowOf(profile).peekNextStartedActivity();
        // the signed-in screens leave the back stack
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(next(profile) instanceof LoginActivity);
        // The default of true means this passes only if sign-out actually stored false.
        assertFalse(main.getSharedPreferences("onesignal", 0).getBoolean("subscribed", true));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A fresh launch with no current user stays on the login screen.
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void feedbackGoesToAMailAppWhenThereIsOne() throws Exception {
        MainActivity main = register("Ada", "ada@example.com");
        tapRow(main, R.id.InstagramBottomBar, 4);
        Activity profile = next(main);

        click(profile, R.id.feedback_button);
        // No app handles mailto yet, so the tap must open nothing.
        assertNull(shadowOf(profile).getNextStartedActivity());

        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        // These two calls register a fake activity that resolves ACTION_SENDTO with a mailto
        // scheme, so the next tap finds a mail app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, sendTo);

        click(profile, R.id.feedback_button);
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The URI carries no address; the recipient goes in EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{profile.getString(R.string.mail_feedback_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(profile.getString(R.string.mail_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
