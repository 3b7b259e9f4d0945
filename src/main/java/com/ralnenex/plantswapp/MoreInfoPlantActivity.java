/*
 * Shows one plant passed in as a Parcelable under "plant" and lets the signed-in user like it. A
 * like links the liker and the plant owner through one chat key, stored under both the plant's
 * Likes and the liker's PlantsILike, then opens the liked-plants screen.
 */
package com.ralnenex.plantswapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ralnenex.plantswapp.Plants.Plants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MoreInfoPlantActivity extends AppCompatActivity {

    private String currentUserID;

    private FirebaseAuth mAuth;
    private DatabaseReference mPlantsDB;
    private DatabaseReference mCurrentUserDB;
    private DatabaseReference mChatDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info_plant);

        Bundle extras = getIntent().getExtras();

        // Requires the "plant" extra; MainActivity puts it there under this key.
        Plants plant = extras.getParcelable("plant");

        final String userID = plant.getUserID();
        final String plantID = plant.getPlantID();

        String plantImageUrl = plant.getPlantImageUrl();
        String plant_species = plant.getPlantSpecies();
        String location = plant.getLocation();
        String extraInfo = plant.getExtraInfo();

        mAuth = FirebaseAuth.getInstance();
        currentUserID = mAuth.getCurrentUser().getUid();
        // Points at the plant's own node under its owner, built from the two ids carried in the
        // Plants object.
        mPlantsDB = FirebaseDatabase.getInstance().getReference().child("Users").child(userID).child("Plants").child(plantID);
        mCurrentUserDB = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserID);
        mChatDB = FirebaseDatabase.getInstance().getReference().child("Chat");
        final ImageView plantImage = findViewById(R.id.mi_plant_image);
        TextView plantSpecies = findViewById(R.id.mi_plant_species);
        TextView locationPlant = findViewById(R.id.mi_location);
        TextView extraInfoPlant = findViewById(R.id.mi_extra_info);

        plantSpecies.setText(plant_species);
        locationPlant.setText(location);
        extraInfoPlant.setText(extraInfo);

        // Load the plant image into the plant_image_view using the Glide library; a plant without
        // one ("default") shows the logo.
        Glide.with(plantImage.getContext()).load(plantImageUrl).error(R.drawable.small_logo).into(plantImage);

        Button like_button = findViewById(R.id.like_button);
        like_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plant liked before keeps its stored ChatId, so liking it again keeps the chat.
                mCurrentUserDB.child("PlantsILike").child(userID).child(plantID).child("ChatId")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot storedChatId) {
                        // A key is made and written only when no ChatId exists; otherwise nothing
                        // is written and the screen moves on.
                        if (!storedChatId.exists()) {
                            // push() makes a new unique key for the plant's first like.
                            DatabaseReference chatRef = mChatDB.child("ChatId").push();
                            // Retrieve the push id from the database as it will be unique,
                            // and we want to assign the same key to the plant in different users' database nodes
                            final String key = chatRef.getKey();

                            // Writing true stores the new key under Chat/ChatId, since a push()
                            // key alone creates no node in the database.
                            chatRef.setValue(true);

                            // The same key goes to the owner's plant as Likes/<liker uid>/ChatId
                            // and to the liker as PlantsILike/<owner uid>/<plantID>/ChatId.
                            mPlantsDB.child("Likes").child(currentUserID).child("ChatId").setValue(key);
                            mCurrentUserDB.child("PlantsILike").child(userID).child(plantID).child("ChatId").setValue(key);
                        }

                        // The toast and the move to PlantsILikeActivity happen whether the like is
                        // new or repeated.
                        Toast.makeText(MoreInfoPlantActivity.this, "You liked this plant!", Toast.LENGTH_SHORT).show();

                        Intent likeIntent = new Intent(MoreInfoPlantActivity.this, PlantsILikeActivity.class);
                        startActivity(likeIntent);
                    }

                    // Read errors are ignored, so a failed read neither writes anything nor
                    // navigates.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back opens a new MainActivity, and this screen finishes.
        Intent intent = new Intent(MoreInfoPlantActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
