package com.ralnenex.plantswapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnenex.plantswapp.BottomBar.BottomAdapter;
import com.ralnenex.plantswapp.BottomBar.BottomItem;
import com.ralnenex.plantswapp.BottomBar.InstagramBottomBar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.onesignal.OneSignal;

/**
 * ==Class Information==
 * In the ProfileActivity, the user will have options
 *  a) to logout of the app
 *  b) send feedback
 */

public class ProfileActivity extends AppCompatActivity implements BottomAdapter.BottomItemClickInterface {

    private InstagramBottomBar instagramBottomBar;

    //  Constants for keeping track of the BottomNavigationBar and its items
    private final int HOME              = 0;
    private final int LIST              = 1;
    private final int UPLOAD            = 2;
    private final int LIKES             = 3;
    private final int PROFILE           = 4;

    private FirebaseAuth mAuth;
    private DatabaseReference mUserDB;
    private String currentUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //  Current user
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so this screen must only be opened while a
        // user is signed in.
        currentUserID = mAuth.getCurrentUser().getUid();

        //  Instagram bottom navigation bar
        instagramBottomBar = new InstagramBottomBar(findViewById(R.id.InstagramBottomBar), this, this);
        initBottomItems();

        //  When the sign out button is pressed, the user will log out of the app.
        Button mSignOutButton = findViewById(R.id.sign_out_button);
        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser();
            }
        });

        //  When the feedback button button is pressed, the user will go to his mail
        //  to send feedback to the developer of the app.
        Button mFeedbackButton = findViewById(R.id.feedback_button);
        mFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });


    }

    /**
     * Method that redirects the user to their mail app to send feedback.
     */
    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a "mailto:" URI limits the handlers to email apps. EXTRA_EMAIL takes
        // a String array, even for a single address.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.mail_feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_feedback_subject));
        // resolveActivity returns null when no app can handle the intent. Skipping the start then
        // avoids ActivityNotFoundException, and the button does nothing on a device without a mail
        // app.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Method that sets it up so when this user logs out, this device will not
     * receive OneSignal notifications. It then logs out the user and redirects
     * them to the LoginActivity.
     */
    public void logoutUser() {
        // The OneSignal subscription is switched off before signing out, so this device stops
        // getting pushes while no one is signed in.
        OneSignal.setSubscription(false);
        mAuth.signOut();
        Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
        // The login screen starts a new task, so the signed-in screens opened earlier from the
        // bottom bar leave the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Method that overrides the BottomAdapter.BottomItemClickInterface to handle user selection
     * of a respective BottomItem.
     * @param index the index of the item that was given to it when instantiated.
     */
    @Override
    public void itemSelect(int index) {
        //  Follow the constant values to start the respective Activity when the user selects
        //  one of the items in the instagram bottom navigation bar.
        switch(index) {
            case HOME:
                startActivity(new Intent(this,MainActivity.class));
                break;
            case LIST:
                startActivity(new Intent(this, MyPlantsActivity.class));
                break;
            case LIKES:
                startActivity(new Intent(this, PlantsILikeActivity.class));
                break;
            case UPLOAD:
                startActivity(new Intent(this, NewPlantActivity.class));
                break;
            case PROFILE:
                // Nothing happens, because this is already the profile screen.
                break;
        }
    }

    /**
     * Method that sets each Instagram Bottom Navigation Bar "item" view in the instagramBottomBar.
     */
    private void initBottomItems() {
        //  Instantiate each BottomItem in our BottomBar and set their respective modes
        BottomItem item1 = new BottomItem(HOME,
                R.drawable.home,R.drawable.homefill,false);

        BottomItem item2 = new BottomItem(LIST,
                R.drawable.list,R.drawable.listfill,false);

        BottomItem item3 = new BottomItem(UPLOAD,
                R.drawable.upload,R.drawable.upload,false);

        BottomItem item4 = new BottomItem(LIKES,
                R.drawable.likes,R.drawable.likesfill,false);

        // Unlike in PlantsILikeActivity, no item is built with true here.
        BottomItem item5 = new BottomItem(PROFILE,
                R.drawable.profile,R.drawable.profilefill,false);

        //  Add each BottomItem to our BottonBar
        instagramBottomBar.addBottomItem(item1);
        instagramBottomBar.addBottomItem(item2);
        instagramBottomBar.addBottomItem(item3);
        instagramBottomBar.addBottomItem(item4);
        instagramBottomBar.addBottomItem(item5);

        //  Apply our configuration and update the UI
        instagramBottomBar.apply(PROFILE);
    }

    @Override
    public void onBackPressed() {
        //  If the 'back button' is pressed, redirects to the MainActivity.
        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
        startActivity(intent);
        // Back opens a new MainActivity and closes this screen instead of returning through the
        // back stack.
        finish();
    }
}
