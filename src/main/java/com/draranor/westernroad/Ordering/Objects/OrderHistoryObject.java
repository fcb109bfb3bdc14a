/*
 * Holds an order history response: the Response string and a list of past orders, read from the
 * JSON key "Value". Each entry wraps a full OrderObject with its id, status, status code and date,
 * all as strings.
 */
package com.draranor.westernroad.Ordering.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryObject {

    public String Response;
    @SerializedName("Value")
    public List<OrderDetailsObject> orderDetailsList;


    public static class OrderDetailsObject {
        public OrderObject orderObject;
        public String orderID;
        public String orderStatus;
        public String orderStatusCode;
        public String orderDate;


    }

    /**
     * Also used as the driver field of OrderObject.BranchObject.
     */
    public static class DriversObject {
        public String driverID;
        public String driverName;
        public String driverMobile;
    }
}
