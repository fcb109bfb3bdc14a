/*
 * Describes one order in public fields: customer, products with their modifiers, payments, brand
 * and branch, ordering device, and a set of price fields. OrderItemAdapter reads ProductsObject's
 * Name, Quantity and NetPrice for each row, and OrderHistoryObject wraps one OrderObject per past
 * order. Money amounts are strings, while orderType, PaymentID, selectedIndex and the modifier min
 * and max are ints. SerializedName maps the keys "brand", "branch", "tablecode", "BranchLng" and
 * "ProgramID".
 */
package com.draranor.westernroad.Ordering.Objects;

import com.google.gson.annotations.SerializedName;
import com.draranor.westernroad.Model.OurBrandsObject;

import java.util.List;

public class OrderObject {

    public CustomerObject customer;

    /**
     * Carries both a delivery address and a pickup address along with the customer's card and
     * device fields.
     */
    public static class CustomerObject {
        public String customerID,customerName,customerCard,customerCardPIN,customerCardTierID,
        customerCardTypeID,customerTokenID,customerMobile,customerDeviceType;
        public CustomerAddress customerAddress;
        public PickupAddress pickupAddress;

    }


    public List<ProductsObject> products;
    public List<PaymentMethod> orderpayment;
    public String brandID;

    @SerializedName("brand")
    public BrandObject brandObject;

    @SerializedName("ProgramID")
    public String programID;
    public String localCode;
    /**
     * Uses the Branches type from OurBrandsObject, not BranchObject from this class.
     */
    public List<OurBrandsObject.Branches> branchesList;
    public String comment;
    public String orderDateTime;
    public int orderType;
    public String orderPrice;
    public String orderNetPrice;
    public String orderDiscount;
    public String orderTaxPercentage;
    public String orderTax;
    public String orderDeliveryCharges;
    public String orderDuePrice;
    public String orderNote;
    public String orderPayedByPoints;
    public String orderStatus;
    public String reason;
    public OrderingDevice orderingDevice;

    public static class BrandObject {
        public String brandName, brandID, brandImage;
        @SerializedName("branch")
        public BranchObject branchObject;

    }

    public static class BranchObject {
        public String branchName, branchID, branchDistance;
        public int selectedIndex;
        @SerializedName("tablecode")
        public String tableCode;
        public String branchLat;
        /**
         * Only the longitude key is capitalized; branchLat uses its own field name as its key.
         */
        @SerializedName("BranchLng")
        public String branchLng;
        public DeviceObject device;
        public OrderHistoryObject.DriversObject driver;
    }

    public static class DeviceObject {
        public String deviceID;
    }

    public static class OrderingDevice {
        public String DeviceID;
        public String DeviceIP;
        public String DeviceOSType;
        public String DeviceOSVersion;
        public String DeviceAppVersion;
        public String DeviceName;
        public String DeviceLocation;
        public String DeviceTime;
    }

    public static class CustomerAddress {
        /**
         * Coordinates are strings named Lat and Log, with a capitalized Address unlike
         * PickupAddress's lowercase fields.
         */
        public String Address,ID,AddressNote,branchAddress,Lat,Log;
    }

    public static class PickupAddress {
        public String address, lat, log, branchID;
    }

    public static class ItemsObject {
        public String ItemID, Name, enName, Price, Quantity, Tax;
    }

    /**
     * Nests a list of ItemsObject entries under one modifier, with integer min and max beside
     * string names.
     */
    public static class ModifiersObject {
        public String modifierID, name, enName;
        public int min, max;
        public List<ItemsObject> modifierItems;
    }

    public static class CategoryObject {
        public String BrandID, ProgramID, CategoryID, CategoryName, MerchantID, enName;
    }

    /**
     * Quantity and NetPrice are strings that OrderItemAdapter shows as they are, the quantity
     * after an "x".
     */
    public static class ProductsObject {

        public String ProductID, Name, enName, Price, Quantity, Tax, Note, NetPrice, desc;
        public CategoryObject category;
        public List<ModifiersObject> modifiers;
        public String imgString;
    }

    /**
     * PaymentID is an int; the reference, amount, status and response are strings.
     */
    public static class PaymentMethod {
        public int PaymentID;
        public String PaymentReferenceID, PaymentAmount, PaymentStatus, PaymentResponse;
    }
}
