/*
 * Shows one menu item passed in as JSON, lets the user tick add-on options and choose a quantity,
 * and hands the finished order line back to the calling activity. onCreate parses the item, fills
 * the header and nutrition views, and builds one expandable group per modifier group through
 * addItem. addItem registers a ModifiersObject in modifiersList and wires each option checkbox
 * through configureSubItem. Checkbox clicks change that group's ticked list, totalProductPrice and
 * the nutrition figures held in the text views, and the quantity buttons redisplay the price.
 * AddToCartList checks each group's minimum, fills productObject and returns it as JSON; app bar
 * scrolling fades the title views.
 */
package com.draranor.westernroad.Ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.draranor.westernroad.Model.MenuObject;
import com.draranor.westernroad.Ordering.Objects.MenuItemObject;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GlideApp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself on its own app bar so that collapsing the header can fade the title views.
 */
public class ShowMenuItemDetails extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    CardView addtoCartCard;
    ImageView plus_one_iv, minus_one_iv;
    CardView loadingPlaceholderCardView;
    RelativeLayout loadingPlaceholder;
    TextView countTV , totalProductPriceTV;
    /**
     * Fraction of the app bar's scroll range from which the expanded title block is hidden; the
     * toolbar title uses a fixed 0.9 instead.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION           = 200;

    /**
     * These remember the last requested state, so a fade starts only when the state changes and
     * not on every offset callback.
     */
    private boolean mIsTheTitleVisible          = false;
    private boolean mIsTheTitleContainerVisible = true;
    private LinearLayout mTitleContainer;
    private TextView mTitle;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private TextView nameExpanded ;
    private TextView subtitleExpanded ;
    private ExpandingList mExpandingList;
    /**
     * Item parsed from the launching intent; it stays null when there are no extras.
     */
    public MenuItemObject product;
    /**
     * Unit price of the item plus every ticked paid option; the quantity is applied only when
     * displaying, in ViewTotalPrice.
     */
    public double totalProductPrice = 0.00;
    public int totalCals = 0 , totalProts = 0 , totalFats = 0;
    /**
     * Order line returned to the caller; onCreate sets its modifiers to this very modifiersList
     * object, so groups that addItem adds later appear in it.
     */
    public OrderObject.ProductsObject productObject = new OrderObject.ProductsObject();
    /**
     * One entry per modifier group that has options, in menu order, each holding the options
     * ticked so far.
     */
    public List<OrderObject.ModifiersObject> modifiersList = new ArrayList<>();
    public OrderObject.CategoryObject categoryObject = new OrderObject.CategoryObject();
    boolean viewMenuOnly ;
    LinearLayout addToCardLayout;
    TextView CatName , ItemName , ItemDesc , ItemCals, ItemCalsMini , ItemFats , ItemProts , ItemPoints ,ItemPrice , pointsLabel , currencyLabel;
    EditText orderNoteET ;
    /**
     * Cleared when the base item has no value for that figure; the view then shows "-" and ticking
     * options no longer changes it.
     */
    boolean canCalculateCal = true , canCalculateFats = true , canCalculateProt = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.menu_item_details_layout);
        addtoCartCard = findViewById(R.id.addtoCartCard);
        plus_one_iv = findViewById(R.id.plus_one_iv);
        minus_one_iv = findViewById(R.id.minus_one_iv);
        countTV = findViewById(R.id.countTV);
        totalProductPriceTV = findViewById(R.id.totalProductPriceTV);
        addToCardLayout = findViewById(R.id.addToCardLayout);
        loadingPlaceholderCardView = findViewById(R.id.loadingPlaceholderCardView);
        loadingPlaceholder = findViewById(R.id.loadingPlaceholder);
        mExpandingList = findViewById(R.id.expanding_list_main);
        CatName = findViewById(R.id.itemCatTV);
        ItemName = findViewById(R.id.itemNameTV);
        ItemDesc = findViewById(R.id.itemDescTV);
        ItemCals = findViewById(R.id.itemCalsTV);
        ItemCalsMini = findViewById(R.id.itemCalsTVmini);
        ItemFats = findViewById(R.id.itemFatsTV);
        ItemProts = findViewById(R.id.itemProtTV);
        ItemPoints = findViewById(R.id.itemPointsTv);
        pointsLabel = findViewById(R.id.pointsLabel);
        ItemPrice = findViewById(R.id.itemPriceTv);
        currencyLabel = findViewById(R.id.currencyLabel);
        orderNoteET = findViewById(R.id.orderNoteET);
        // This has to run before the extras are read, because it assigns mTitle, nameExpanded and
        // subtitleExpanded, which the parsing below writes to.
        SetupToolBar();


        try {
            Bundle bundle = getIntent().getExtras();
            if (null == bundle) {
                // Without extras the screen keeps its loading placeholder and product stays null.
                return;
            } else {
                getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
                loadingPlaceholderCardView.setVisibility(View.GONE);
                String s = bundle.getString("mObject");
                // In view-only mode the add-to-cart card is hidden, so nothing can be returned.
                viewMenuOnly = bundle.getBoolean("viewMenuOnly");
                Log.e("ViewOnlyu---", viewMenuOnly + " ");
                if(viewMenuOnly) {addtoCartCard.setVisibility(View.GONE);}
                Gson gson = new Gson();
                // A missing or unreadable string ends in an exception on the next lines, which the
                // catch below turns into a toast and a closed screen.
                product = gson.fromJson(s, MenuItemObject.class);

        setTitle(product.ItemName);
            mTitle.setText(product.ItemName);
        nameExpanded.setText(product.ItemName);
        subtitleExpanded.setText(categoryObject.CategoryName);
                productObject.ProductID = product.ProductID;
                productObject.modifiers = modifiersList;
                // A non-numeric price throws NumberFormatException here, which is also caught
                // below.
                totalProductPrice = Double.parseDouble(product.ItemPrice);
                ViewTotalPrice(totalProductPrice);
                // An empty nutrition string turns that figure off for the whole screen; a filled
                // one becomes the starting total.
                if(product.ItemCalories.trim().length() > 0  ){  totalCals = Integer.parseInt(product.ItemCalories); ViewItemCalories(totalCals);  }
                else{ canCalculateCal= false; ItemCalsMini.setVisibility(View.GONE); ItemCals.setText("-");}
                if(product.ItemFats.trim().length() > 0  ){  totalFats = Integer.parseInt(product.ItemFats); ViewItemCalories(totalFats);  }
                else{ canCalculateFats= false; ItemFats.setText("-");}
                if(product.ItemProts.trim().length() > 0  ){   totalProts = Integer.parseInt(product.ItemProts); ViewItemCalories(totalProts);  }
                else{ canCalculateProt= false; ItemProts.setText("-");}

        // The nutrition texts set here replace what the calls above wrote, so each figure starts
        // from the item's own value before any option is ticked.
        CatName.setText(product.CatName);
        ItemName.setText(product.ItemName);
        ItemDesc.setText(product.ItemDetails);
        ItemCalsMini.setText(product.ItemCalories + " " + getText(R.string.KCal));
        ItemCals.setText(product.ItemCalories);
        ItemFats.setText(product.ItemFats);
        ItemProts.setText(product.ItemProts);
        ItemPoints.setText(String.valueOf(product.ItemPointsVal));
        ItemPrice.setText(product.ItemPrice);

                // One drawable serves as both the loading placeholder and the error image.
                final  int color1 = R.drawable.ic_logo_primary;
                final int color2 = R.drawable.ic_logo_primary;
                RequestOptions placeholderOption = new RequestOptions().placeholder(color1).error(color2);
                // The large header image and the small image load the same URL.
                GlideApp.with(this).load(product.ItemImage).apply(placeholderOption).centerInside().into((ImageView) findViewById(R.id.imageLargeExpdid));
                GlideApp.with(this).load(product.ItemImage).apply(placeholderOption).centerInside().into((ImageView) findViewById(R.id.imagesmall));


        // Groups with no options get no view and no ModifiersObject, so their minimum is never
        // checked in AddToCartList.
        for (MenuObject.ProductModifiersObject e: product.MenuItemModifiersList) {
            if(e.modifiersItemsList.size()>0){
                addItem(product.ProductID , e, e.modifiersItemsList,R.color.BrandColor, R.color.BrandColor);
            }

        }

    }
    } catch (Exception e) {
                e.printStackTrace();
                // An item that could not be read is not offered half set up
                Toast.makeText(getApplicationContext(), getText(R.string.errorTryAgain), Toast.LENGTH_SHORT).show();
                finish();
    }

}





    /**
     * Looks up the collapsing header views, puts a tap toast on each of the two images, and
     * registers this activity for offset changes.
     */
    private void SetupToolBar(){
        mToolbar = findViewById(R.id.main_toolbar);
        mTitle = findViewById(R.id.main_textview_title);
        nameExpanded = findViewById(R.id.nameExpanded);
        subtitleExpanded = findViewById(R.id.subtitleExpanded);
        mTitleContainer = findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = findViewById(R.id.main_appbar);

        ImageView imageSmall = findViewById(R.id.imagesmall);
        ImageView bgImage = findViewById(R.id.imageLargeExpdid);


        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(ShowMenuItemDetails.this, "image bgImage tapped", Toast.LENGTH_SHORT).show();
            }
        });

        imageSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(ShowMenuItemDetails.this, "image tapped", Toast.LENGTH_SHORT).show();
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(this);
        // A zero-length fade with fillAfter hides the collapsed toolbar title from the first
        // frame, matching mIsTheTitleVisible starting false.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);
    }
   /**
    * The visibility argument only chooses the fade direction: VISIBLE fades from alpha 0 to 1,
    * anything else from 1 to 0. fillAfter keeps the final alpha, and the view's own visibility
    * property is never changed.
    */
   public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is 0 when fully expanded and negative while collapsing; for example -150 with
        // a range of 300 gives 0.5, which hides the title block (at least 0.3) but does not yet
        // show the toolbar title (below 0.9).
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) maxScroll;
        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }
    /**
     * The toolbar title fades in once the header is at least 90% collapsed and fades out again
     * below that.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= 0.9f) {
            if(!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * The expanded title block fades out from 30% collapse on and comes back below that.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }




    /**
     * Builds one expandable group for a modifier group and creates one sub-view per option. catID
     * receives the product ID and is only passed on; color and iconRes both receive the brand
     * colour.
     */
    private void addItem(String catID ,  MenuObject.ProductModifiersObject header, List<MenuObject.ModifiersItemsObject> subItems, int color, int iconRes) {

        //Let's create an item with R.layout.expanding_layout
        final ExpandingItem item = mExpandingList.createNewItem(R.layout.expanding_layout);
        OrderObject.ModifiersObject modifiersObject = new OrderObject.ModifiersObject();
        modifiersObject.modifierID = header.ModifierID;
        modifiersObject.name = header.Name;
        modifiersObject.enName = header.enName;
        // "-1" means no limit and is stored as 0
        modifiersObject.max = Integer.parseInt(header.MaximumAllowed.equalsIgnoreCase("-1") ?"0" : header.MaximumAllowed);
        modifiersObject.min = Integer.parseInt(header.MinimumAllowed.equalsIgnoreCase("-1") ?"0" : header.MinimumAllowed);
        modifiersObject.modifierItems = new ArrayList<>();
        // Added before the null check on item, so the group counts in the minimum check even when
        // no view could be created.
        modifiersList.add(modifiersObject);

        if (item != null) {
        item.setIndicatorColorRes(color);
        item.setIndicatorIconRes(iconRes);

        //Let's set some values in
        ((TextView) item.findViewById(R.id.addOnsTitle)).setText(header.ModifierID.equalsIgnoreCase("1000000") ? getText(R.string.optionsLabel) : header.Name);

        //We can create items in batch.
        item.createSubItems(subItems.size());
        // createSubItems made as many views as there are options, so index i matches
        // subItems.get(i).
        for (int i = 0; i < item.getSubItemsCount(); i++) {
            //Let's get the created sub item by its index
            final View view = item.getSubItemView(i);

            //Let's set some values in
            this.configureSubItem(item, view, catID, header, subItems.get(i), modifiersObject.modifierItems, Integer.parseInt(header.MaximumAllowed), Integer.parseInt(header.MinimumAllowed));
        }
    }

    }  private void configureSubItem(ExpandingItem item, View subItem, String itemID, MenuObject.ProductModifiersObject header, MenuObject.ModifiersItemsObject itemObject, List<OrderObject.ItemsObject> modifierItems, int max, int min) {
            ((TextView) subItem.findViewById(R.id.addOnsCheckBox)).setText(itemObject.Name);

          // Fills one option row and wires its checkbox to the group's modifierItems list. The max
          // and min received here are parsed from the raw strings, so -1 stays -1, unlike in the
          // stored ModifiersObject. A price of exactly 0 shows the free label; any other price
          // shows "+ price" and the currency text.
          if(Double.parseDouble(itemObject.Price) == 0)   {((TextView) subItem.findViewById(R.id.addOnsCost)).setText(getText(R.string.freeLabel));}
          else {((TextView) subItem.findViewById(R.id.addOnsCost)).setText( "+ " + itemObject.Price + " " +  getText(R.string.SAR).toString() );}

            // The limit label sits on the group view, so every option of the group writes the same
            // text into it again.
            TextView addOnsLimit = (TextView) item.findViewById(R.id.addOnsLimit);
            CheckBox addOnsCheckBox = (CheckBox) subItem.findViewById(R.id.addOnsCheckBox);
            // For example min 2 and max 4 shows the add-up-to text with 4 followed by the minimum
            // text with 2; when both limits are -1 the label is hidden, and otherwise only the
            // maximum is shown.
            if(min > 0) { addOnsLimit.setText(getText(R.string.addupto) + " " + max + " (" + getText(R.string.mininum).toString() +" " + min + ")"); }
            else if(min == -1 && max == -1) { addOnsLimit.setVisibility(View.GONE);}
            else{ addOnsLimit.setText(getText(R.string.addupto) + " " + max); }

            // The listener runs after the box has toggled, so isChecked is already the new state.
            addOnsCheckBox.setOnClickListener(v -> {
                 Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                boolean isChecked = ((CheckBox) v).isChecked();
                if (isChecked) {
                    // A full group refuses the tick: with max 2 and two entries the box is
                    // unticked again and the limit label gets the shake animation. With max -1 the
                    // size never equals it, so no limit applies.
                    if(modifierItems.size() == max){
                        addOnsCheckBox.setChecked(false);
                        addOnsLimit.setAnimation(shake);
                    }
                    else {
                        // Each accepted tick appends one entry with quantity "1", copied from the
                        // option.
                        OrderObject.ItemsObject modifierItem = new OrderObject.ItemsObject();
                        modifierItem.Name = itemObject.Name;
                        modifierItem.enName = itemObject.enName;
                        modifierItem.ItemID = itemObject.ItemID;
                        modifierItem.Quantity = "1";
                        modifierItem.Price = itemObject.Price;
                        modifierItems.add(modifierItem);

                        // Free options only change the list. A paid option adds its price to the
                        // unit total; for example base 20.0 plus an option of 5.5 gives 25.5,
                        // which is then shown multiplied by the quantity.
                        if(Double.parseDouble(itemObject.Price) > 0 ) {
                            totalProductPrice = totalProductPrice + Double.parseDouble(itemObject.Price);
                            ViewTotalPrice(totalProductPrice);
                        }
                        // Nutrition values are added as deltas to the number currently shown in
                        // each view.
                        if(itemObject.Calories.trim().length() > 0 ) {
                            ViewItemCalories(Integer.parseInt(itemObject.Calories)); }
                        if(itemObject.Fats.trim().length() > 0 ) {ViewItemFats(Integer.parseInt(itemObject.Fats)); }
                        if(itemObject.Protein.trim().length() > 0 ) { ViewItemProts(Integer.parseInt(itemObject.Protein));}

                    }
                } else {
                    // Finds the entry whose ItemID matches this option, removes it, and undoes its
                    // price and nutrition deltas the same way the tick applied them.
                    for (int i = 0; i < modifierItems.size(); i++) {
                        if (itemObject.ItemID.equals(modifierItems.get(i).ItemID)) { modifierItems.remove(i);

                            if(Double.parseDouble(itemObject.Price) > 0 ) {
                                totalProductPrice = totalProductPrice - Double.parseDouble(itemObject.Price);
                                ViewTotalPrice(totalProductPrice);
                            }
                             if(itemObject.Calories.length() > 0 ) {
                                ViewItemCalories(-Integer.parseInt(itemObject.Calories));  }
                             if(itemObject.Fats.length() > 0 ) {
                                ViewItemFats(-Integer.parseInt(itemObject.Fats));
                            }
                            if(itemObject.Protein.length() > 0 ) {
                                ViewItemProts(-Integer.parseInt(itemObject.Protein));
                            }

                           }
                    }
                }
            });
    }

    /**
     * Raises the quantity held in countTV, which ViewTotalPrice and AddProduct read, tints the
     * minus icon as active, and redisplays the price for the new count.
     */
    public void PlusOne(View v) {
        int totalCount = Integer.parseInt(countTV.getText().toString()) + 1;
        countTV.setText(String.valueOf(totalCount));
        minus_one_iv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey_active), PorterDuff.Mode.MULTIPLY);
if(totalCount == 0 ){ return;}
else{    System.out.println(totalCount + " x " + totalProductPrice);
    ViewTotalPrice(totalProductPrice);
}

    }

    /**
     * Lowers the quantity but never below 1: at 1 it stays, and a count below 1 is reset to 1 with
     * a grey minus icon and a toast. The price is then redisplayed unless the count read was 0.
     */
    public void MinusOne(View v) {
        int toalCount = Integer.parseInt(countTV.getText().toString());
        if(toalCount > 1){
            countTV.setText(String.valueOf(toalCount-1));
        }else if(toalCount < 1){ countTV.setText("1"); minus_one_iv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.grey), PorterDuff.Mode.MULTIPLY); Toast.makeText(getApplicationContext(), getText(R.string.minimumAllowedOne).toString(), Toast.LENGTH_SHORT).show();  }
        if(toalCount == 0 ){ return;}
        else{    ViewTotalPrice(totalProductPrice); }

    }


    /**
     * Multiplies the given unit total by the count in countTV, or uses the bare price when the
     * count is below 1; for example 25.5 with a count of 3 gives 76.5, and 10.0/3 is rounded to at
     * most two decimals as 3.33. Because the text is printed from a double, a whole 20 shows as
     * 20.0.
     */
    public void ViewTotalPrice(double price){
        double total = (Integer.parseInt(countTV.getText().toString()) >= 1) ?  price * Integer.parseInt(countTV.getText().toString()) : price;
        // Rounded in digits that parseDouble reads, whatever the locale
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        double d =  Double.parseDouble(df.format(total));
        totalProductPriceTV.setText(String.valueOf(d));
    }
    /**
     * Adds a delta to the calorie number shown and mirrors it into the mini label with the kcal
     * suffix; an empty view simply takes the delta. When calories are turned off it only hides the
     * mini label and shows "-".
     */
    public void ViewItemCalories(int cals){
        if(canCalculateCal) {
            if (ItemCals.getText().toString().length() > 0) { int total = cals + Integer.parseInt(ItemCals.getText().toString()); ItemCals.setText(String.valueOf(total));ItemCalsMini.setText(total + " " + getText(R.string.KCal));} else { ItemCals.setText(String.valueOf(cals));ItemCalsMini.setText(String.valueOf(cals) + " " + getText(R.string.KCal));}
        }
        else{  ItemCalsMini.setVisibility(View.GONE); ItemCals.setText("-");}

    }
    /**
     * Same running-total rule for fats, without a mini label.
     */
    public void ViewItemFats(int fats){
        if(canCalculateFats) {
            if (ItemFats.getText().toString().length() > 0) { int total = fats + Integer.parseInt(ItemFats.getText().toString());ItemFats.setText(String.valueOf(total));} else { ItemFats.setText(String.valueOf(fats));}
        }else  ItemFats.setText("-");

    }
    /**
     * Same running-total rule for protein.
     */
    public void ViewItemProts(int prots){
        if(canCalculateProt) {
            if (ItemProts.getText().toString().length() > 0) { int total = prots + Integer.parseInt(ItemProts.getText().toString());ItemProts.setText(String.valueOf(total));} else { ItemProts.setText(String.valueOf(prots));}
        }else  ItemProts.setText("-");

    }
    public void CalculateNutritions(){


    }

    /**
     * Refuses to finish while any group has fewer ticked options than its stored min; since -1 was
     * stored as 0, such groups never block. Otherwise it builds productObject and returns it as
     * JSON under "productObject" with RESULT_OK.
     */
    public void AddToCartList(View view) {
        for (OrderObject.ModifiersObject item : modifiersList) {
            if(item.modifierItems.size() < item.min){
                Toast.makeText(getApplicationContext(), getText(R.string.IncompleteOrder).toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        AddProduct();
        Gson gson = new Gson();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("productObject", gson.toJson( productObject));
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Copies the item fields into productObject; Quantity and NetPrice are read from the displayed
     * texts.
     */
    private void AddProduct(){
        productObject.ProductID = product.ProductID;
        productObject.imgString = product.ItemImage;
        productObject.desc = product.ItemDetails;
        productObject.Name = product.ItemName;
        productObject.enName = product.ItemenName;
        productObject.Quantity = countTV.getText().toString();
        productObject.Price = product.ItemPrice;
        productObject.NetPrice = String.valueOf(Double.parseDouble(product.ItemPrice) * Double.parseDouble((countTV.getText().toString())) );
        // NetPrice ends up as the rounded displayed total, with options and quantity included.
        productObject.NetPrice = totalProductPriceTV.getText().toString();
        // The parsed item must carry a Category here; nothing in this path catches the exception
        // if it is null.
        categoryObject.CategoryID = product.Category.CategoryID;
        categoryObject.ProgramID = product.Category.ProgramID;
        categoryObject.MerchantID = product.Category.MerchantID;
        productObject.category = categoryObject;
        // A blank or whitespace-only note is stored as "-"; any other note is kept untrimmed.
        if(orderNoteET.getText().toString().trim().length()> 0){productObject.Note = orderNoteET.getText().toString();}
        else{productObject.Note = "-" ;}

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back, so the screen closes without a result and the
        // caller gets no productObject.
        onBackPressed();
        return true;
    }
}
