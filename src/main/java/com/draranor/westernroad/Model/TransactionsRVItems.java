package com.draranor.westernroad.Model;

/**
 * Base class for all kinds of items inside a RecyclerView.
 */
public class TransactionsRVItems {

}
