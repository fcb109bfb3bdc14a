package com.draranor.westernroad.Ordering.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a brands list response in public fields, with nested types for each brand, its contact
 * content, its branches and their opening hours. SerializedName maps JSON keys onto the lowercase
 * fields, and every unannotated field takes the JSON key of its own name. Counts, distances and
 * coordinates such as NumOfBranches, Distance, Latitude and Longitude arrive as strings, not
 * numbers.
 */
public class BrandsObject {


    public String Response;
    public List<BrandsValue> Value;

    /**
     * One brand, carrying both a branch list and a BranchesAPILink string, plus a DineIn flag.
     */
    public static class BrandsValue {
        public String BranchesAPILink;
        public BrandContent Content;
        public String AboutBrand;
        public List<BranchesValue> Branches;
        public String ID;
        public String Name;
        public String Img;
        public boolean DineIn;
        public String NumOfBranches;
    }

    public static class BrandContent {
        /**
         * All contact and link fields are strings with lowercase names that match their JSON keys
         * directly.
         */
        public String hotline,website,instagram,twitter,snapchat,facebook,foursquare,wattsapp,email,celebrationsurl,surveyexternallink,about;
    }

    public static class BranchesValue {
        @SerializedName("OpeningHours")
        public OpeningHours openingHours;
        public String Latitude;
        public String PointsConversion;
        public String Longitude;
        public String ID;
        public String Name;
        public String Address;
        public String Distance;
        public String BranchTitle;
    }

    /**
     * Pairs the full list of weekdays with a separate entry for the current day.
     */
    public static class OpeningHours {
        @SerializedName("WeekDays")
        public List<WeekDays> weekDays;

        @SerializedName("Today")
        public Today today;
    }

    public static class WeekDays {

        public int DayID;

        public String DayStr;

        /**
         * Hours is a list of strings per day, kept as given with no parsing here.
         */
        @SerializedName("Hours")
        public List<String> hours;
    }

    /**
     * Repeats DayID, DayStr and Hours from WeekDays and adds the Open flag and the integer
     * BranchStatus and TimeLeft values.
     */
    public static class Today {

        public int DayID;

        public int BranchStatus;
        public String DayStr;
        public boolean Open;
        public int TimeLeft;
        @SerializedName("Hours")
        public List<String> hours;
    }
}
