/*
 * Shows the signed-in user a two-column grid of plants that belong to other users, each tagged
 * with its distance from the device. onCreate registers the device's push id and asks for coarse
 * location. It then stores the device position under the user's node through GeoFire and starts
 * getPlants. The listener in getPlants watches the Users node and rebuilds plantItems through
 * nested single reads, re-sorting after each plant arrives. The same plantItems list backs the
 * grid adapter and the click handler, the bottom bar sends taps to itemSelect, and onDestroy
 * detaches the Users listener.
 */
package com.ralnenex.plantswapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnenex.plantswapp.BottomBar.BottomAdapter;
import com.ralnenex.plantswapp.BottomBar.BottomItem;
import com.ralnenex.plantswapp.BottomBar.InstagramBottomBar;
import com.ralnenex.plantswapp.Plants.PlantAdapter;
import com.ralnenex.plantswapp.Plants.Plants;
import com.ralnenex.plantswapp.Plants.PlantsDistanceComparator;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;

import im.delight.android.location.SimpleLocation;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements PlantAdapter.ListItemClickListener, BottomAdapter.BottomItemClickInterface {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 1;

    private FirebaseAuth mAuth;
    private String currentUserId;
    private GeoFire geoFire;

    private RecyclerView recyclerView;
    private PlantAdapter adapter;
    private Plants[] plant_data;
    ArrayList<Plants> plantItems;
    ListView listView;

    /**
     * Device position, read once in onCreate; getPlants measures every user's stored location
     * against it.
     */
    private SimpleLocation.Point thisLocation;
    private SimpleLocation locationCurrenUser;

    private InstagramBottomBar instagramBottomBar;

    /**
     * Bottom bar positions; the same values are given to the BottomItem constructors in
     * initBottomItems and compared in itemSelect, so they must stay in step.
     */
    private final int HOME =0;
    private final int LIST = 1;
    private final int UPLOAD = 2;
    private final int LIKES =3;
    private final int PROFILE =4;


    /**
     * Root Users node; getPlants keeps a listener on it in mUsersListener until onDestroy removes
     * it.
     */
    private DatabaseReference mUsersDatabase;
    private ValueEventListener mUsersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        OneSignal.setSubscription(true);
        // When OneSignal reports the device's ids, its user id is written to NotificationKey under
        // the signed-in user's node; registrationId is not stored.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                DatabaseReference NotificationKey = FirebaseDatabase.getInstance().getReference().child("Users").child(FirebaseAuth.getInstance().getUid()).child("NotificationKey");
                NotificationKey.setValue(userId);
            }
        });

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; its uid selects the node written below and the plants left
        // out in getPlants.
        currentUserId = mAuth.getCurrentUser().getUid();
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        // Without coarse location permission, the request is made either from a rationale dialog's
        // button (when Android says a rationale should be shown) or directly; the answer arrives
        // in onRequestPermissionsResult, which restarts the screen on a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.location_permission_explanation);

                builder.setNegativeButton(R.string.set_the_permission, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
            }
        }

        // The position is read right away, even while the permission request above is still
        // pending; a granted request restarts the activity so these reads run again.
        locationCurrenUser = new SimpleLocation(this);
        Double latitud = locationCurrenUser.getLatitude();
        Double longitud = locationCurrenUser.getLongitude();
        thisLocation = new SimpleLocation.Point(latitud, longitud);

        // openSettings sends the user to the device settings when location is off; the values
        // already read are still used below.
        if (!locationCurrenUser.hasLocationEnabled()) {
            // ask the user to enable location access
            SimpleLocation.openSettings(this);
        }

        DatabaseReference ref = mUsersDatabase.child(currentUserId);
        // GeoFire writes the position as the child "location" of this user's node, the same key
        // getPlants reads back for every user.
        geoFire = new GeoFire(ref);
        geoFire.setLocation("location", new GeoLocation(latitud,longitud));

        // plantItems must exist before getPlants, whose listener clears and fills it; Firebase
        // delivers those callbacks later on the main thread, after the adapter below is set.
        plantItems = new ArrayList<>();
        getPlants();

        recyclerView = findViewById(R.id.recycler_view);
        // The adapter is given plantItems itself, which is filled later and followed by
        // notifyDataSetChanged calls; the size argument is 0 at this point.
        adapter = new PlantAdapter(plantItems.size(), plantItems, this);
        // Two-column grid
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);


        // The two this arguments route bottom bar taps back to itemSelect; the items themselves
        // are added in initBottomItems.
        instagramBottomBar = new InstagramBottomBar(findViewById(R.id.InstagramBottomBar), this, this);
        initBottomItems();


    }

    /**
     * Keeps a live listener on the whole Users node. Each change clears plantItems and, for every
     * user, starts a GeoFire location read; for users other than the current one it also reads
     * their Plants node and then each plant once. Every plant that exists becomes a Plants entry
     * carrying that user's distance in kilometres, and the list is re-sorted with
     * PlantsDistanceComparator and redrawn after each entry.
     */
    public void getPlants() {
        mUsersListener = mUsersDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                // The whole list is rebuilt on every change under Users, which covers every
                // plant, so the nested reads below are single reads.
                plantItems.clear();
                adapter.notifyDataSetChanged();

                //a loop to get the Uid of all users in the "Users" node
                for (DataSnapshot unidUsersSnapshot : snapshot.getChildren()) {

                    //unuserID contains the Uid of each user from the "Users" node
                    final String unuserID = unidUsersSnapshot.getKey();
                    // One-slot array so the anonymous location callback can store a value that the
                    // plant callbacks for the same user read later; it starts at 0.
                    final double[] distance = new double[1];

                    DatabaseReference referencia = FirebaseDatabase.getInstance().getReference().child("Users").child(unuserID);
                    GeoFire geopoints = new GeoFire(referencia);
                    geopoints.getLocation("location", new LocationCallback() {
                        @Override
                        public void onLocationResult(String key, GeoLocation location) {
                            if (location != null) {

                                Location loc = new Location("");
                                Location fin = new Location("");
                                final double latitud = thisLocation.latitude;
                                final double longitud = thisLocation.longitude;
                                loc.setLatitude(latitud);
                                loc.setLongitude(longitud);
                                final double latitud_final = location.latitude;
                                final double longitud_final = location.longitude;
                                fin.setLatitude(latitud_final);
                                fin.setLongitude(longitud_final);
                                // distanceTo gives metres and dividing by 1000 gives kilometres,
                                // e.g. 2500 m becomes 2.5.
                                float distance_final = loc.distanceTo(fin);
                                distance[0] = distance_final / 1000.0;

                            } else if (location == null) {
                                // A user with no stored location gets 1000, so their plants are
                                // sorted as if they were 1000 km away.
                                distance[0] = 1000;
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed location read only shows a toast; distance[0] keeps its
                            // current value.
                            Toast.makeText(MainActivity.this, "Location not retrieved", Toast.LENGTH_SHORT).show();
                        }
                    });

                    //we execute the program IF the user is not the current user, so the
                    // user can see only plants from other users and not their own
                    if (!unuserID.equals(currentUserId)) {

                        //userPlants will get the Plants node of this user
                        final DatabaseReference userPlants = mUsersDatabase.child(unuserID).child("Plants");

                        //single read of the Plants node of this user
                        userPlants.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot plantSnapshot) {

                                //a loop to get the Uid of all Plants of this user in the "Plants" node
                                for (DataSnapshot plantsUidSnapshot : plantSnapshot.getChildren()) {

                                    //plantID will contain the Uid of each plant
                                    final String plantID = plantsUidSnapshot.getKey();

                                    //single read of the node of this plant
                                    userPlants.child(plantID).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot plantDataSnapshot) {

                                            //If current plantUid exists, then go get plant data
                                            if (plantDataSnapshot.exists()) {

                                                // A missing field becomes an empty string, so Plants
                                                // never receives null text.
                                                String plantSpecies = plantDataSnapshot.child("Plantspecies").getValue()!= null ? plantDataSnapshot.child("Plantspecies").getValue().toString() : "";
                                                String location = plantDataSnapshot.child("Location").getValue()!= null ? plantDataSnapshot.child("Location").getValue().toString() : "";
                                                String extraInfo = plantDataSnapshot.child("Extrainfo").getValue()!= null ? plantDataSnapshot.child("Extrainfo").getValue().toString() : "";
                                                String plantImageUrl = plantDataSnapshot.child("PlantImageUrl").getValue()!= null ? plantDataSnapshot.child("PlantImageUrl").getValue().toString() : "";

                                                // The entry carries the owner's uid and the plant
                                                // key, which MoreInfoPlantActivity uses to find the
                                                // plant's node.
                                                Plants plantaux = new Plants(unuserID,plantID,plantImageUrl,plantSpecies,location,extraInfo,distance[0]);
                                                // Reads from two changes in a row can both
                                                // arrive after the second clear, so a plant
                                                // already listed is replaced, not added again.
                                                Plants.putInList(plantItems, plantaux);

                                                PlantsDistanceComparator plantsDistanceComparator = new PlantsDistanceComparator();
                                                // Sorted after every insert so the grid stays in
                                                // comparator order while entries are still arriving.
                                                Collections.sort(plantItems,plantsDistanceComparator);

                                                adapter.notifyDataSetChanged();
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
                                Toast.makeText(MainActivity.this, "Data not retrieved", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, "Data not retrieved", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onListItemClicked(int position) {
        // position is an index into plantItems as it is currently sorted.
        Plants plant = plantItems.get(position);
        Intent intent = new Intent(MainActivity.this, MoreInfoPlantActivity.class);
        // The Plants object goes under the key "plant", which MoreInfoPlantActivity reads back
        // with getParcelable.
        intent.putExtra("plant", plant);
        startActivity(intent);
    }


    @Override
    public void itemSelect(int pos) {
        switch (pos) {
            case HOME:
                // only the items other than HOME HAVE TO BE DEFINED. HOME is initialized as MainActivity.
                break;
            case LIST:
                Intent l = new Intent(MainActivity.this, MyPlantsActivity.class);
                startActivity(l);
                break;
            case UPLOAD:
                // finish() closes this screen before NewPlantActivity starts, so back from there
                // does not return to this instance; the other items leave it on the stack.
                finish();
                Intent u = new Intent(MainActivity.this, NewPlantActivity.class);
                startActivity(u);
                break;
            case LIKES:
                Intent i = new Intent(MainActivity.this, PlantsILikeActivity.class);
                startActivity(i);
                break;
            case PROFILE:
                Intent p = new Intent(MainActivity.this, ProfileActivity.class);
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
        // HOME is selected, as this is the home screen.
        instagramBottomBar.apply(HOME);
    }

    @Override
    public void onBackPressed() {
        // Back starts a fresh MainActivity and finishes this one, so the grid is rebuilt instead
        // of leaving the app; onDestroy then detaches this instance's listener.
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished or restarted screen stops following the users' data.
        mUsersDatabase.removeEventListener(mUsersListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION:{
                // grantResults can be empty when the request is interrupted, hence the length
                // check; on a grant the activity finishes and restarts with its own intent so
                // onCreate reads the position again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finish();
                    startActivity(getIntent());

                } else {
                    // A denial only shows a toast; plants are still listed with whatever position
                    // was read.
                    Toast.makeText(MainActivity.this,"Plants will not be sorted by location",Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }
}
