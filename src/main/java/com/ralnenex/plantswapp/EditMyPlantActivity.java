package com.ralnenex.plantswapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnenex.plantswapp.Plants.Plants;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * ==Class information==
 * Opened from the MyPlantsActivity with one of the user's plants (extra "plant"). The user can change
 * the species, location and extra information of the plant, with the same required fields as a new
 * listing, or see the users that are interested in it.
 */
public class EditMyPlantActivity extends AppCompatActivity {

    private EditText mPlantSpecies, mLocation, mExtraInfo;
    private Plants plant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_plant);

        plant = getIntent().getExtras().getParcelable("plant");

        mPlantSpecies = findViewById(R.id.plant_species_et);
        mLocation = findViewById(R.id.location_et);
        mExtraInfo = findViewById(R.id.extra_info_et);
        mPlantSpecies.setText(plant.getPlantSpecies());
        mLocation.setText(plant.getLocation());
        mExtraInfo.setText(plant.getExtraInfo());

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePlant();
            }
        });

        //  Shows the users that liked this plant
        Button interestedButton = findViewById(R.id.interested_button);
        interestedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMyPlantActivity.this, OverviewOfInterestedActivity.class);
                intent.putExtra("plant", plant);
                startActivity(intent);
            }
        });
    }

    /**
     * Writes the changed values under the plant's own keys and goes back to the MyPlantsActivity.
     */
    private void savePlant() {
        String plantSpecies = mPlantSpecies.getText().toString().trim();
        String location = mLocation.getText().toString().trim();
        String extraInfo = mExtraInfo.getText().toString().trim();
        if (location.isEmpty()) {
            Toast.makeText(this, "Please fill in your location", Toast.LENGTH_SHORT).show();
        } else if (plantSpecies.isEmpty()) {
            Toast.makeText(this, "Please fill in the species of your plant", Toast.LENGTH_SHORT).show();
        } else {
            Map changes = new HashMap();
            changes.put("Plantspecies", plantSpecies);
            changes.put("Location", location);
            changes.put("Extrainfo", extraInfo);
            FirebaseDatabase.getInstance().getReference().child("Users").child(plant.getUserID())
                    .child("Plants").child(plant.getPlantID()).updateChildren(changes);
            startActivity(new Intent(this, MyPlantsActivity.class));
            finish();
        }
    }
}
