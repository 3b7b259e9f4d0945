package com.ralnenex.plantswapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnenex.plantswapp.BottomBar.BottomAdapter;
import com.ralnenex.plantswapp.BottomBar.BottomItem;
import com.ralnenex.plantswapp.BottomBar.InstagramBottomBar;
import com.ralnenex.plantswapp.Likes.InterestedUser;
import com.ralnenex.plantswapp.Plants.MyPlantsAdapter;
import com.ralnenex.plantswapp.Plants.Plants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * ==Class information==
 * The PlantsILike activity shows a list of all the plants that the user has liked. This will show the plants
 * that the user may be interested in together with a description of the plant.
 */

public class PlantsILikeActivity extends AppCompatActivity implements
        MyPlantsAdapter.ListItemClickListener, BottomAdapter.BottomItemClickInterface {

    private static final int NUM_LIST_ITEMS = 100;

    //  Constants for keeping track of the BottomNavigationBar and its items
    private final int HOME              = 0;
    /**
     * These values are the indexes given to each BottomItem and matched in itemSelect. They must
     * stay unique, and they use the same numbering as ProfileActivity's bar.
     */
    private final int LIST              = 1;
    private final int UPLOAD            = 2;
    private final int LIKES             = 3;
    private final int PROFILE           = 4;

    private InstagramBottomBar instagramBottomBar;

    private RecyclerView mRecyclerView;
    private MyPlantsAdapter mAdapter;
    private Toast mToast;
    private Plants mPlant;
    private DatabaseReference plantsILikeDatabase, mUsersDB, mDatabaseChatID;
    private ArrayList<Plants> plantsList;
    private ValueEventListener plantsILikeListener;
    //  The listeners on the liked plants' own nodes, removed when the likes change or the screen closes
    private final ArrayList<Pair<DatabaseReference, ValueEventListener>> plantListeners = new ArrayList<>();
    private String plantID, userThatHasPlantID, chatId, currentUserId, nameOfUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plants_ilike);

        //  Initialises the list plants
        plantsList = new ArrayList<>();

        //  current user's ID and database reference
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Root of all users. Liked plants are looked up under each owner's node from here, not
        // under the current user.
        mUsersDB = FirebaseDatabase.getInstance().getReference().child("Users");
        DatabaseReference mUserDb = mUsersDB.child(currentUserId);

        //  Instagram bottom navigation bar
        instagramBottomBar = new InstagramBottomBar(findViewById(R.id.InstagramBottomBar), this, this);
        initBottomItems();

        //  Adds a listener to the current user's database object to retrieve their name
        mUserDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.child("Name").getValue() != null) {
                        // nameOfUser stays null until this one-time read returns, and also when
                        // Name is missing. A list click before then passes a null name to
                        // InterestedUser.
                        nameOfUser = dataSnapshot.child("Name").getValue().toString();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });

        //  Database reference of the current user's liked plants
        plantsILikeDatabase = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(currentUserId).child("PlantsILike");

        //  RecyclerView
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new MyPlantsAdapter(plantsList.size(), plantsList, this);
        mRecyclerView.setAdapter(mAdapter);
        getPlantData();
    }

    /**
     * method that gets all the data of the plants that the user likes through the plants ids in the database,
     * and adds them to the list of liked plants and the plant adapter to display them in the recycler view.
     */
    public void getPlantData() {
        //  retrieves all the info of the plants that a user has liked
        plantsILikeListener = plantsILikeDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //  the list is built again from the likes as they are now
                removePlantListeners();
                plantsList.clear();
                mAdapter.notifyDataSetChanged();
                // Likes are stored as PlantsILike/<ownerUid>/<plantId>. This loop walks the
                // owners, and the inner loop walks each owner's plants.
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    final String userThatHasPlantID = user.getKey();

                    //  iterates through the plants of a certain user, read once, as the listener above covers them
                    plantsILikeDatabase.child(userThatHasPlantID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            for (DataSnapshot plant : dataSnapshot.getChildren()) {
                                final String plantID = plant.getKey();

                                DatabaseReference plantRef = mUsersDB.child(userThatHasPlantID).child("Plants").child(plantID);
                                plantListeners.add(Pair.create(plantRef, plantRef
                                        .addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // A liked plant whose listing no longer exists under its
                                        // owner is skipped.
                                        if (dataSnapshot.exists()) {
                                            //  sets the plant info from the data that has been retrieved and creates a new
                                            //  plant with the corresponding data
                                            final String species = dataSnapshot.child("Plantspecies").getValue() != null ?
                                                    dataSnapshot.child("Plantspecies").getValue().toString() : "";
                                            // Missing fields become empty strings, so a Plants
                                            // object never receives a null field.
                                            final String location = dataSnapshot.child("Location").getValue() != null ?
                                                    dataSnapshot.child("Location").getValue().toString() : "";
                                            final String extraInfo = dataSnapshot.child("Extrainfo").getValue() != null ?
                                                    dataSnapshot.child("Extrainfo").getValue().toString() : "";
                                            final String plantImageUrl = dataSnapshot.child("PlantImageUrl").getValue() != null ?
                                                    dataSnapshot.child("PlantImageUrl").getValue().toString() : "";

                                            Plants plant = new Plants(userThatHasPlantID, plantID, plantImageUrl,
                                                    species, location, extraInfo);

                                            //  adds the newly setup plant information to the plant list, or
                                            //  replaces its entry, as these listeners fire on every change,
                                            //  and notifies the adapter of the data change
                                            Plants.putInList(plantsList, plant);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                })));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(PlantsILikeActivity.this, "Data not retrieved", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * method that removes the listeners on the liked plants' nodes
     */
    private void removePlantListeners() {
        for (Pair<DatabaseReference, ValueEventListener> listener : plantListeners) {
            listener.first.removeEventListener(listener.second);
        }
        plantListeners.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plantsILikeDatabase.removeEventListener(plantsILikeListener);
        removePlantListeners();
    }

    /**
     * method that retrieves the chat id from the database, then opens that chat
     */
    private void getChatId() {
        mDatabaseChatID = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId)
                .child("PlantsILike").child(userThatHasPlantID).child(plantID);
        mDatabaseChatID.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    chatId = dataSnapshot.child("ChatId").getValue().toString();
                    openChat();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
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

        // LIKES is the only item built with true, which matches this screen.
        BottomItem item4 = new BottomItem(LIKES,
                R.drawable.likes,R.drawable.likesfill,true);

        BottomItem item5 = new BottomItem(PROFILE,
                R.drawable.profile,R.drawable.profilefill,false);

        //  Add each BottomItem to our BottonBar
        instagramBottomBar.addBottomItem(item1);
        instagramBottomBar.addBottomItem(item2);
        instagramBottomBar.addBottomItem(item3);
        instagramBottomBar.addBottomItem(item4);
        instagramBottomBar.addBottomItem(item5);

        //  Apply our configuration and update the UI
        instagramBottomBar.apply(LIKES);
    }

    /**
     * Method that overrides the MyPlantsAdapter.ListItemClickListener to open the chat between the user and
     * the user that owns the corresponding plant that was clicked.
     * @param clickedItemIndex the index of the item that was clicked, that corresponds to the index in the
     *                         plantsList.
     */
    @Override
    public void onListItemClicked(int clickedItemIndex) {
        //  Gets the id and user of the plant that was clicked it.
        plantID = plantsList.get(clickedItemIndex).getPlantID();
        userThatHasPlantID = plantsList.get(clickedItemIndex).getUserID();
        getChatId();
    }

    /**
     * Opens the chat about the clicked plant, once getChatId has read its id.
     */
    private void openChat() {
        // The argument order follows OverviewOfInterestedActivity: first the liker (here the
        // current user) and their name, then the plant owner, the plant and the chat ID.
        // ChatActivity receives the same shape of object from both screens.
        InterestedUser like = new InterestedUser(currentUserId, nameOfUser, userThatHasPlantID, plantID, chatId);

        //  Goes to the ChatActivity and hands over the selected like to the ChatActivity.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("like", like);
        startActivity(intent);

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
                // Starting another screen here does not finish this one, so it stays on the back
                // stack.
                startActivity(new Intent(this,MainActivity.class));
                break;
            case LIST:
                startActivity(new Intent(this, MyPlantsActivity.class));
                break;
            case LIKES:
                // Nothing happens, because this is already the likes screen.
                break;
            case UPLOAD:
                startActivity(new Intent(this, NewPlantActivity.class));
                break;
            case PROFILE:
                startActivity(new Intent(this,ProfileActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //  If the 'back button' is pressed, redirects to the MainActivity.
        Intent intent = new Intent(PlantsILikeActivity.this, MainActivity.class);
        startActivity(intent);
        // Back opens a new MainActivity and closes this screen instead of returning through the
        // back stack.
        finish();
    }
}
