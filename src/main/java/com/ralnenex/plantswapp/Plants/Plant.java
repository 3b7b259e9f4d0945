/*
 * Plain data holder for a plant's name, location, extra info and an int image value, which the two
 * constructors set and the getters and setters read and write.
 */
package com.ralnenex.plantswapp.Plants;

public class Plant {

    private String mPlantName;
    private int mImage;
    private String mLocation;
    private String mExtraInfo;


    // Constructor, used to get information regarding the plants and view them.
    public Plant(String plantName, String location, String extraInfo) {

        // This constructor leaves mImage at 0, so getImage returns 0 until setImage is called.
        mPlantName = plantName;
        mLocation = location;
        mExtraInfo = extraInfo;
    }


    // Constructor that also takes an image resource.
    public Plant(int image, String plantName, String location, String extraInfo) {

        mImage = image;
        mPlantName = plantName;
        mLocation = location;
        mExtraInfo = extraInfo;
    }


    public int getImage() {
        return mImage;
    }
    public void setImage(int image) {
        mImage = image;
    }

    public String getPlantName() {
        return mPlantName;
    }

    public void setPlantName(String plantName) {
        mPlantName = plantName;
    }


    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

}
