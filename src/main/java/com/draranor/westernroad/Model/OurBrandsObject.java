/*
 * Gson model of a brands response whose Value is a list of brands. Each brand holds its branches,
 * contact content and a branch link; each branch holds opening hours split into a weekly list and
 * today's entry. Missing keys leave objects and lists null, numbers 0 and booleans false.
 */
package com.draranor.westernroad.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OurBrandsObject {

    public String Response;
    public String Message;

    @SerializedName("Value")
    public List<ValueObject> Value;

    public static class ValueObject{

        public String BrandID;

        public String Name;

        public String Img;

        public String AboutBrand;

        @SerializedName("Branches")
        public List<Branches> brandBranches;

        public String NumOfBranches;

        @SerializedName("Content")
        public BrandContent brandContent;

        public String BranchesAPILink;
    }

    public static class Branches{

        public String ID;

        public String Name;

        public String BranchTitle;

        public String PointsConversion;

        public String Address;

        /**
         * Numeric unlike the other branch fields; 0.0 when the response omits it.
         */
        public double Distance;

        public String Longitude;

        public String Latitude;

        public String Img;

        @SerializedName("OpeningHours")
        public OpeningHours openingHours;
    }

    public static class BrandContent{

        /**
         * Unannotated lowercase fields map to identically spelled lowercase keys under Gson's
         * default naming.
         */
        public String website;

        public String celebrationsurl;

        public String hotline;

        public String wattsapp;

        public String email;

        public String facebook;

        public String instagram;

        public String snapchat;

        public String twitter;

        public String foursquare;

        public String surveyexternallink;

        public String about;
    }

    public static class OpeningHours{

        @SerializedName("WeekDays")
        public List<WeekDays> weekDays;

        @SerializedName("Today")
        public Today today;
    }

    public static class WeekDays{

        public int DayID;

        public String DayStr;

        @SerializedName("Hours")
        public List<String> hours;
    }

    public static class Today{

        public int DayID;

        public String DayStr;

        /**
         * False both when the branch is closed and when the key is absent, so the two cases cannot
         * be told apart.
         */
        public boolean Open;

        @SerializedName("Hours")
        public List<String> hours;
    }
}
