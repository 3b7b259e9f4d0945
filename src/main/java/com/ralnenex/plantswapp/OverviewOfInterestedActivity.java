package com.ralnenex.plantswapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnenex.plantswapp.Likes.InterestedUser;
import com.ralnenex.plantswapp.Likes.InterestedUserAdapter;
import com.ralnenex.plantswapp.Plants.Plants;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/***
 * Class information
 * In this activity, the user will see a list of the users that are interested in their plant listing he/she has chosen, if any.
 * The user can click one of these to start/continue a conversation with them.
 */

public class OverviewOfInterestedActivity extends AppCompatActivity
        implements InterestedUserAdapter.ListItemClickListener {

    private RecyclerView mRecyclerView;
    private InterestedUserAdapter mAdapter;
    private String userID, plantID;
    private Toast mToast;
    private DatabaseReference likesDatabase;
    private ValueEventListener likesListener;
    private ArrayList<InterestedUser> mLikesList;
    private InterestedUser like;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview_of_interested);

        //  Retrieves the plant that will be displayed from the extras, with the help
        //  of the Plant class.
        Bundle extras = getIntent().getExtras();
        // The intent must carry a Plants parcelable under "plant". Its owner and plant IDs form
        // the likes path Users/<owner>/Plants/<plant>/Likes.
        Plants plant = extras.getParcelable("plant");
        userID = plant.getUserID();
        plantID = plant.getPlantID();

        //  List of likes
        mLikesList = new ArrayList<>();

        //  Likes database
        likesDatabase = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(userID).child("Plants").child(plantID).child("Likes");

        //  RecylerView: reference, layout, adapter
        mRecyclerView = findViewById(R.id.interested_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's own size does not depend on its items, so it can skip relayouts when
        // entries change.
        mRecyclerView.setHasFixedSize(true);

        // The adapter holds the same list object the listeners fill, so notifyDataSetChanged is
        // enough to show new entries. The count passed here is taken while that list is still
        // empty.
        mAdapter = new InterestedUserAdapter(mLikesList.size(), mLikesList, this);

        mRecyclerView.setAdapter(mAdapter);

        //  Retrieves the users that liked the plant
        getLikes();
    }

    /**
     * Method that retrieves the data of the people that liked the plant listing.
     */
    public void getLikes() {
        // addValueEventListener stays attached until onDestroy. It runs once now and again after
        // every change under Likes while the activity is alive.
        likesListener = likesDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //  Clears the likes so everything will end up in the right order
                //  and no information will be doubled, and the list empties when the last like goes.
                mLikesList.clear();
                mAdapter.notifyDataSetChanged();
                //  Goes through all the information of the likes.
                for(DataSnapshot like : dataSnapshot.getChildren()) {

                    //  Gets the user id, chat id and name of the person that liked the chosen plant.
                    final String userIdThatHasLikedPlant = like.getKey();
                    // The chat that the like made is stored under Likes/<liker>/ChatId.
                    final String idOfChat = like.child("ChatId").getValue().toString();

                    //  Retrieves the data used to set up the id and name of the person that liked the plant,
                    //  once: a later change of the likes reads it again.
                    FirebaseDatabase.getInstance().getReference().child("Users").child(userIdThatHasLikedPlant)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // A liker with no node under Users is left out, but the adapter is
                            // still refreshed.
                            if(dataSnapshot.exists()) {

                                // A missing Name becomes an empty string instead of null.
                                final String name = dataSnapshot.child("Name").getValue() != null ?
                                        dataSnapshot.child("Name").getValue().toString() : "";

                                //  Creates a new like object with the retrieved info and adds it to the list,
                                //  or replaces this liker's entry when the reads of two changes in a row
                                //  both come after the second clear.
                                OverviewOfInterestedActivity.this.like = new InterestedUser(userIdThatHasLikedPlant,
                                        name, userID, plantID, idOfChat);

                                int row = 0;
                                while (row < mLikesList.size() && !mLikesList.get(row).getLikerId().equals(userIdThatHasLikedPlant)) {
                                    row++;
                                }
                                if (row < mLikesList.size()) {
                                    mLikesList.set(row, OverviewOfInterestedActivity.this.like);
                                } else {
                                    mLikesList.add(OverviewOfInterestedActivity.this.like);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {}
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(OverviewOfInterestedActivity.this, "Data not retrieved", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        likesDatabase.removeEventListener(likesListener);
    }

    @Override
    public void onListItemClicked(int position) {
        //  If a user is selected, goes to the ChatActivity and
        //  hands over the selected like to the ChatActivity.
        Intent intent = new Intent(this, ChatActivity.class);
        // The selected InterestedUser goes to ChatActivity as an extra, so it has to be Parcelable
        // or Serializable.
        intent.putExtra("like", mLikesList.get(position));
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        //  If the 'back button' is pressed, redirects to the MyPlantsActivity.
        Intent intent = new Intent(OverviewOfInterestedActivity.this, MyPlantsActivity.class);
        startActivity(intent);
        // Back opens a new MyPlantsActivity and closes this one instead of returning through the
        // back stack.
        finish();
    }
}
