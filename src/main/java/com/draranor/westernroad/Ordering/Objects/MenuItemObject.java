/*
 * Flattens a menu category and product into one record of item fields. The Boolean isTableEmpty
 * decides how much is filled. When it is false only CatName is set and every other field stays
 * null. When it is true the product's id, names, image, description, nutrition values, price and
 * modifier list are copied, after the id and names are logged.
 */
package com.draranor.westernroad.Ordering.Objects;

import android.util.Log;

import com.draranor.westernroad.Model.MenuObject;

import java.util.List;

public class MenuItemObject {

    public MenuObject.ProductCategoriesObject Category;

    public String BrandID,
            ProductID,
            CatName,
            ItemImage,
            ItemName,
            ItemDetails,
            ItemCalories,
            ItemFats,
            ItemProts,
            ItemPointsVal,
            ItemPrice,
            ItemenName;

    public List<MenuObject.ProductModifiersObject> MenuItemModifiersList;

    /**
     * isTableEmpty is unboxed, so passing null throws NullPointerException; productObject is read
     * only on the true branch, while productCategoriesObject is always read.
     */
    public MenuItemObject(String brandID, MenuObject.ProductCategoriesObject productCategoriesObject, MenuObject.ProductsObject productObject, Boolean isTableEmpty) {
        if (!isTableEmpty)
            CatName = productCategoriesObject.Name;
        else {
            Log.e("productObject.ProductID", productObject.ProductID);
            Log.e("productObject.Name", productObject.Name);
            // Appending "|_" makes a null enName log as "null|_" instead of reaching Log.e as
            // null.
            Log.e("productObject.enName", productObject.enName + "|_");
            this.Category = productCategoriesObject;
            BrandID = brandID;
            CatName = productCategoriesObject.Name;
            ProductID = productObject.ProductID;
            ItemImage = productObject.Image;
            ItemName = productObject.Name;
            ItemenName = productObject.enName;
            ItemDetails = productObject.Description;
            ItemCalories = productObject.Calories;
            ItemFats = productObject.Fats;
            ItemProts = productObject.Protein;
            // The points value is always the literal "0", whatever the product holds.
            ItemPointsVal = "0";
            ItemPrice = productObject.Price;

            // Assigns the same list reference, so changes made through either object show in both.
            MenuItemModifiersList = productObject.ProductModifiers;
        }
    }


}
