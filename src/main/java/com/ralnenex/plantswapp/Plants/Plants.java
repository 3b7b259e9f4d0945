/*
 * Parcelable plant record with owner id, plant id, image URL, species, location, extra info and an
 * optional distance. writeToParcel and the private Parcel constructor must handle the six strings
 * in the same order. CREATOR is how Android rebuilds an instance from a Parcel. putInList keeps a
 * list free of duplicate plant ids as entries are added, and PlantsDistanceComparator sorts on the
 * distance.
 */
package com.ralnenex.plantswapp.Plants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Plants implements Parcelable {

    /**
     * Boxed so it can stay null, which it does after the six-argument constructor and after
     * unparcelling.
     */
    private Double distance;
    private String userID;
    private String plantID;
    private String plantImageUrl;
    private String plantSpecies;
    private String location;
    private String extraInfo;


    public Plants(String userID, String plantID, String plantImageUrl, String plantSpecies, String location, String extraInfo) {
        this.userID = userID;
        this.plantID = plantID;
        this.plantImageUrl = plantImageUrl;
        this.plantSpecies = plantSpecies;
        this.location = location;
        this.extraInfo = extraInfo;
    }

    public Plants(String userID, String plantID, String plantImageUrl, String plantSpecies, String location, String extraInfo, Double distance) {
        this.userID = userID;
        this.plantID = plantID;
        this.plantImageUrl = plantImageUrl;
        this.plantSpecies = plantSpecies;
        this.location = location;
        this.extraInfo = extraInfo;
        this.distance = distance;
    }

    public String getUserID() {
        return userID;
    }

    public String getPlantID() {
        return plantID;
    }

    public String getPlantImageUrl() {
        return plantImageUrl;
    }

    public void setPlantImageUrl(String plantImageUrl) { this.plantImageUrl = plantImageUrl; }

    public String getPlantSpecies() {
        return plantSpecies;
    }

    public void setPlantSpecies(String plantSpecies) {
        this.plantSpecies = plantSpecies;
    }

    public String getLocation() {
        return location;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {this.extraInfo = extraInfo; }

    public Double getDistance() {
        return distance;
    }

    /**
     * The double argument is boxed when stored, so a set distance is never null.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }


    /**
     * Puts the plant in the list in place of the entry with the same plant id, if it holds one,
     * else at the end.
     */
    public static void putInList(List<Plants> list, Plants plant) {
        // Linear scan: with ids [a, b, c], putting a new b replaces index 1 and returns, while
        // putting d appends at index 3. Every existing entry needs a non-null plant id, since
        // equals is called on it.
        for (int row = 0; row < list.size(); row++) {
            if (list.get(row).getPlantID().equals(plant.getPlantID())) {
                list.set(row, plant);
                return;
            }
        }
        list.add(plant);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    // Distance is not written to the parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(plantID);
        dest.writeString(plantImageUrl);
        dest.writeString(plantSpecies);
        dest.writeString(location);
        dest.writeString(extraInfo);
    }

    public static final Parcelable.Creator<Plants> CREATOR
            = new Parcelable.Creator<Plants>() {
        public Plants createFromParcel(Parcel in) {
            return new Plants(in);
        }

        public Plants[] newArray(int size) {
            return new Plants[size];
        }
    };

    /**
     * Reads must follow the write order in writeToParcel exactly, since a Parcel holds values by
     * position, not by name.
     */
    private Plants(Parcel in) {
        userID = in.readString();
        plantID = in.readString();
        plantImageUrl = in.readString();
        plantSpecies = in.readString();
        location = in.readString();
        extraInfo = in.readString();
    }
}
