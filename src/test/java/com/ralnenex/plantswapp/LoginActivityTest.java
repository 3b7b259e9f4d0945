/*
 * Checks the login screen. Registering stores the name under the new user, and a user who is still
 * signed in goes straight to the main screen. Signing in or registering is refused with a toast,
 * and no next screen, for empty fields, a wrong password, an unknown e-mail or an e-mail already
 * taken.
 */
package com.ralnenex.plantswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void registerSignOutAndSignInAgain() {
        MainActivity main = register("Ada", "ada@example.com");
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("Ada", read("Users", uid, "Name"));

        // still signed in: the app opens on its main screen
        assertTrue(next(launch()) instanceof MainActivity);

        // Signs out directly rather than through a screen, so the next launch lands on login.
        FirebaseAuth.getInstance().signOut();
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.email_et, "ada@example.com");
        type(login, R.id.password_et, "wrong1");
        click(login, R.id.sign_in_button);
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.password_et, PASSWORD);
        click(login, R.id.sign_in_button);
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
    }

    @Test
    public void emptyFieldsAnUnknownEmailAndATakenEmailAreRefused() {
        Activity login = launch();
        type(login, R.id.email_et, "ada@example.com");
        // The password is still empty here.
        click(login, R.id.sign_in_button);
        assertEquals("Please fill in your e-mail and password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_et, PASSWORD);
        // Now the name is the missing field for registering.
        click(login, R.id.register_button);
        assertEquals("Please fill in your name, e-mail and password", ShadowToast.getTextOfLatestToast());
        // Both fields are filled, so the check reaches the accounts and finds none for this
        // address.
        click(login, R.id.sign_in_button);
        assertEquals("No account uses this e-mail address.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        signOut(register("Ada", "ada@example.com"));
        login = launch();
        type(login, R.id.name_et, "Other Ada");
        type(login, R.id.email_et, "ada@example.com");
        type(login, R.id.password_et, "another1");
        click(login, R.id.register_button);
        assertEquals("An account already uses this e-mail address.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
