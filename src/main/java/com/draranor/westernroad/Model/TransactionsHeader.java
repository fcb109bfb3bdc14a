/*
 * Summary row for the transactions list with counts of earned, redeemed and cancelled
 * transactions, fixed at construction with no setters.
 */
package com.draranor.westernroad.Model;

/**
 * Extends the shared base so it can be placed in the same list as Transaction rows.
 */
public class TransactionsHeader extends TransactionsRVItems {

    private int totalEarnedTrans;
    private int totalRedeemedTrans;
    private int totalCancelledTrans;

    public TransactionsHeader(int totalEarnedTrans, int totalRedeemedTrans, int totalCancelledTrans) {
        this.totalEarnedTrans = totalEarnedTrans;
        this.totalRedeemedTrans = totalRedeemedTrans;
        this.totalCancelledTrans = totalCancelledTrans;

    }


    public int getTotalEarnedTrans() {
        return totalEarnedTrans;
    }
    public int getTotalRedeemedTrans() {
        return totalRedeemedTrans;
    }
    public int getTotalCancelledTrans() {
        return totalCancelledTrans;
    }


}
