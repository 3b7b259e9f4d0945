/*
 * Lists the signed-in user's own plants and opens an edit screen for the one tapped. A live
 * listener on this user's Plants node clears plantsList on every change. It then refills the list
 * with one single read per plant key, notifying MyPlantsAdapter after each step. onDestroy removes
 * that listener, and the bottom bar routes to the other screens with LIST marked as current.
 */
package com.ralnenex.plantswapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnenex.plantswapp.BottomBar.BottomAdapter;
import com.ralnenex.plantswapp.BottomBar.BottomItem;
import com.ralnenex.plantswapp.BottomBar.InstagramBottomBar;
import com.ralnenex.plantswapp.Plants.MyPlantsAdapter;
import com.ralnenex.plantswapp.Plants.Plants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class MyPlantsActivity extends AppCompatActivity implements MyPlantsAdapter.ListItemClickListener, BottomAdapter.BottomItemClickInterface {


    private static final int NUM_LIST_ITEMS = 100;

    private MyPlantsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Toast mToast;

    private String currentUserId;

    Plants mPlant;

    private InstagramBottomBar instagramBottomBar;

    /**
     * Bottom bar positions shared by initBottomItems and itemSelect, with the same values as in
     * MainActivity.
     */
    private final int HOME =0;
    private final int LIST = 1;
    private final int UPLOAD = 2;
    private final int LIKES =3;
    private final int PROFILE =4;

    private ArrayList<Plants> plantsList;
    /**
     * The signed-in user's Plants node; the listener in plantsListener stays on it until
     * onDestroy.
     */
    private DatabaseReference plantsDatabase;
    private ValueEventListener plantsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plants);

        plantsList = new ArrayList<>();

        // Requires a signed-in user.
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        plantsDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId).child("Plants");

        mRecyclerView = findViewById(R.id.recycler_view);

        instagramBottomBar = new InstagramBottomBar(findViewById(R.id.InstagramBottomBar), this, this);
        initBottomItems();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);

        // The adapter gets plantsList itself, still empty here, so the size argument is 0.
        mAdapter = new MyPlantsAdapter(plantsList.size(), plantsList,this);

        mRecyclerView.setAdapter(mAdapter);

        // Called after the adapter is set, since its callbacks call notifyDataSetChanged on
        // mAdapter.
        getPlantData();

    }

    public void getPlantData(){
        plantsListener = plantsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Cleared before the loop, so the list empties when the last plant is deleted.
                plantsList.clear();
                mAdapter.notifyDataSetChanged();
                for (DataSnapshot plantData : snapshot.getChildren()){

                    final String plantID = plantData.getKey();

                    // Each plant is read once on every change of the Plants node, which covers
                    // the plant's own node; reads from two changes in a row replace its entry.
                    plantsDatabase.child(plantID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot plantSnapshot) {
                            if (plantSnapshot.exists()) {
                                String plantSpecies = plantSnapshot.child("Plantspecies").getValue()!= null ? plantSnapshot.child("Plantspecies").getValue().toString() : "";
                                String location = plantSnapshot.child("Location").getValue()!= null ? plantSnapshot.child("Location").getValue().toString() : "";
                                String extraInfo = plantSnapshot.child("Extrainfo").getValue()!= null ? plantSnapshot.child("Extrainfo").getValue().toString() : "";
                                String plantImageUrl = plantSnapshot.child("PlantImageUrl").getValue()!= null ? plantSnapshot.child("PlantImageUrl").getValue().toString() : "";

                                // Built with the constructor that takes no distance; the owner is
                                // always the current user.
                                Plants plantaux = new Plants(currentUserId,plantID,plantImageUrl,plantSpecies,location,extraInfo);
                                Plants.putInList(plantsList, plantaux);

                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        // A failed single read of one plant is ignored, and that plant stays out
                        // of the list.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Only a failure of the outer listener on the Plants node shows this toast.
                Toast.makeText(MyPlantsActivity.this, "Oops, something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops following the user's plants.
        plantsDatabase.removeEventListener(plantsListener);
    }

    @Override
    public void onListItemClicked(int position) {
        // position indexes plantsList in the order the reads completed.
        Plants plant = plantsList.get(position);

        Intent intent = new Intent(MyPlantsActivity.this, EditMyPlantActivity.class);
        // The tapped Plants object is passed under the key "plant", the same key MainActivity
        // uses.
        intent.putExtra("plant", plant);
        startActivity(intent);
    }

    @Override
    public void itemSelect(int pos) {
        // No branch here finishes this screen; each starts its target on top of it.
        switch (pos) {
            case HOME:
                Intent m = new Intent(MyPlantsActivity.this, MainActivity.class);
                startActivity(m);
                break;
            case LIST:
                // already on this screen
                break;
            case UPLOAD:
                Intent u = new Intent(MyPlantsActivity.this, NewPlantActivity.class);
                startActivity(u);
                break;
            case LIKES:
                Intent i = new Intent(MyPlantsActivity.this, PlantsILikeActivity.class);
                startActivity(i);
                break;
            case PROFILE:
                Intent p = new Intent(MyPlantsActivity.this, ProfileActivity.class);
                startActivity(p);
                break;
        }
    }

    private void initBottomItems() {

        BottomItem itemHome = new BottomItem(HOME,
                R.drawable.home,
                R.drawable.homefill,false);
        BottomItem itemList = new BottomItem(LIST,
                R.drawable.list,
                R.drawable.listfill,false);
        // The upload item passes the same drawable for both icons.
        BottomItem itemCamera = new BottomItem(UPLOAD,
                R.drawable.upload,
                R.drawable.upload,false);
        BottomItem itemLike = new BottomItem(LIKES,
                R.drawable.likes,
                R.drawable.likesfill,true);
        BottomItem itemProfile = new BottomItem(PROFILE,
                R.drawable.profile,
                R.drawable.profilefill,false);

        instagramBottomBar.addBottomItem(itemHome);
        instagramBottomBar.addBottomItem(itemList);
        instagramBottomBar.addBottomItem(itemCamera);
        instagramBottomBar.addBottomItem(itemLike);
        instagramBottomBar.addBottomItem(itemProfile);
        // LIST is selected, as this is the list screen.
        instagramBottomBar.apply(LIST);
    }


    @Override
    public void onBackPressed() {
        // Back opens a new MainActivity and finishes this screen, so onDestroy removes the plants
        // listener.
        Intent intent = new Intent(MyPlantsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
