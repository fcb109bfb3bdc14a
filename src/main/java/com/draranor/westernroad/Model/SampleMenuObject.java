/*
 * Gson model with the same envelope and the same brand, category, product, modifier and item
 * nesting as MenuObject, but as separate classes, so objects of one cannot be passed where the
 * other is expected. Its payment option keeps only AddressRequired and PaymentID with no gateway
 * settings; Gson skips JSON keys without a matching field, so the rest of each payment entry is
 * dropped.
 */
package com.draranor.westernroad.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SampleMenuObject {

    public String Response;
    public String Message;
    public ValueObject Value;

    public static class ValueObject{

        @SerializedName("Brands")
        public List<BrandsObject> Brands;

    }

    public static class BrandsObject{

        /**
         * Brand keys ID, Name, Tax, payments and Categories are renamed onto these fields; the
         * other brand fields match by their own names.
         */
        @SerializedName("ID")
        public String BrandID;

        @SerializedName("Name")
        public String BrandName;

        public String Logo;

        public String ImageLink;

        public String MenuURL;

        public String PromotionsURL;

        public String AboutURL;

        public String Discount;

        public String DeliveryCharges;

        public String enName;

        @SerializedName("Tax")
        public String TaxPercentage;

        @SerializedName("payments")
        public List<PaymentOptionsOject> paymentOptions;

        @SerializedName("Categories")
        public List<ProductCategoriesObject> ProductCategories;

        public List<ProductCategoriesObject> Combos;
    }


    public static class PaymentOptionsOject{

        /**
         * AddressRequired is text while PaymentID is numeric, so a non-numeric id in the JSON
         * makes Gson fail the parse.
         */
        public String AddressRequired;

        public int PaymentID;

    }

    public static class ProductCategoriesObject{

        public String Name;

        public String enName;

        public String CategoryID;

        public String ProgramID;

        public String MerchantID;

        public int ViewOrder;

        /**
         * isActive is an int on categories but a string on products; checks must use the matching
         * type.
         */
        public int isActive;

        public String Image;

        public String Description;

        public int inMenu;

        /**
         * Stays null when the category has no Products key in the JSON.
         */
        @SerializedName("Products")
        public List<ProductsObject> Products;
    }

    public static class ProductsObject{

        public String ProductID;

        public String MerchantID;

        public String Name;

        public String enName;

        public String Price;

        public String Barcode;

        public String Cost;

        public String Sku;

        public String Description;

        public String isActive;

        public String ProductCategoryID;

        public String ProductModifierID;

        public String ProductSizeID;

        public String BrandID;

        public String Image;

        public String ProductTagID;

        public String hid;

        public String Tax;

        public String Calories;

        public String Protein;

        public String Carbohydrate;

        public String Fats;

        public String ProgramID;

        /**
         * Becomes a list of modifier groups, each with string limits and its own item list.
         */
        @SerializedName("Modifiers")
        public List<ProductModifiersObject> ProductModifiers;
    }

    public static class ProductModifiersObject{

        public String ModifierID;

        public String MaximumAllowed;

        public String MinimumAllowed;

        public String FreeItems;

        public String Name;

        public String enName;

        @SerializedName("Items")
        public List<ModifiersItemsObject> modifiersItemsList;
    }

    /**
     * Leaf of the nesting: one selectable item with price, tax and nutrition as strings.
     */
    public static class ModifiersItemsObject {

        public String ItemID;

        public String Barcode;

        public String Price;

        public String Name;

        public String enName;

        public String Description;

        public String Sku;

        public String Image;

        public String Tax;

        public String Calories;

        public String Protein;

        public String Carbohydrate;

        public String Fats;
    }
}
