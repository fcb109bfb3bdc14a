/*
 * Pairs a category index with an item count; both are set once in the constructor, which takes
 * catIndex first, the reverse of the field declaration order.
 */
package com.draranor.westernroad.Ordering.Objects;

public class ItemsCount {
    int numOfItems, catIndex;

    public ItemsCount(int catIndex, int numOfItems) {
        this.numOfItems = numOfItems;
        this.catIndex = catIndex;
    }

    public int getNumOfItems() {
        return numOfItems;
    }

    public int getCatIndex() {
        return catIndex;
    }
}
