/*
 * Immutable value for one branch: name, title, image and coordinates, all set once in the
 * constructor.
 */
package com.draranor.westernroad.Model;

import java.io.Serializable;

/**
 * Serializable so instances can pass through Java serialization; every field is a string, so
 * serialization has no nested types to handle.
 */
public class OurBranche implements Serializable {


    private String BranchName;
    private String BranchTitle;
    private String BranchImg;
    /**
     * Coordinates are kept as text; callers must parse them into numbers before any position or
     * distance math.
     */
    private String Latitude;
    private String Longitude;

    public OurBranche(String branchName, String branchTitle, String branchImg, String latitude, String longitude) {
        BranchName = branchName;
        BranchTitle = branchTitle;
        BranchImg = branchImg;
        Latitude = latitude;
        Longitude = longitude;
    }

    public String getBranchName() {
        return BranchName;
    }

    public String getBranchTitle() {
        return BranchTitle;
    }

    public String getBranchImg() {
        return BranchImg;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }
}
