/*
 * One transaction row, sharing the TransactionsRVItems base with TransactionsHeader so both can
 * sit in one list. Points, amount and date are all kept as strings.
 */
package com.draranor.westernroad.Model;

public class Transaction extends TransactionsRVItems {

    private String branchTitle;
    private String title;
    private String date;
    private String transactionid;
    private String points;
    private String amount;
    private String type;
    private String invoice;

    /**
     * Leaves every field null, so every getter then returns null.
     */
    public Transaction(){

    }

    /**
     * Takes title before branch title, the reverse of field order, followed by date, id, points,
     * amount, type and invoice.
     */
    public Transaction(String tTitle, String tBranchTitle, String tDate, String tTransactionID,String tPoints, String tAmount, String tType, String tInvoice) {

        title = tTitle;
        branchTitle = tBranchTitle;
        date = tDate;
        transactionid = tTransactionID;
        points = tPoints;
        amount = tAmount;
        type = tType;
        invoice = tInvoice;
    }

    public String getPoints() {
        return points;
    }
    public String getAmount() {
        return amount;
    }
    public String gettitle() {
        return title;
    }
    public String getbranchTitle() {
        return branchTitle;
    }
    public String getdate(){
        return date;
    }
    public String gettransactionid(){ return transactionid; }
    public String getinvoice() {
        return invoice;
    }
    public String getType() {
        return type;
    }
}
