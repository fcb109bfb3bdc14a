/*
 * Runs a brand's menu screen. onCreate reads the brand from the "mObject" JSON extra, wires the
 * category strip, the product list and the order-type buttons, and then calls LoadMenu, whose
 * reply ShowMenu flattens into the two lists. The order type starts unset and is set by ShowMenu's
 * default, the map screen's result, the branch sheet or the dine-in button. The cart changes only
 * in onActivityResult, from the item detail and checkout screens, and updateCart recomputes its
 * summary each time. checkout packs the cart, the order type, the tax and the pickup branch into
 * an OrderObject that it passes on as JSON.
 */
package com.draranor.westernroad.Ordering;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draranor.westernroad.Model.MenuObject;
import com.draranor.westernroad.Ordering.Adapters.BranchesBottomSheetAdapter;
import com.draranor.westernroad.Ordering.Adapters.MenuCategoryAdapter;
import com.draranor.westernroad.Ordering.Adapters.MenuItemAdapter;
import com.draranor.westernroad.Ordering.Objects.BrandsObject;
import com.draranor.westernroad.Ordering.Objects.ItemsCount;
import com.draranor.westernroad.Ordering.Objects.MenuItemObject;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.Ordering.Utils.SnappingLinearLayoutManager;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * A brand's menu: its categories in a strip, its products under their category headers, and the cart.
 * The order type is chosen here (delivery address on the map, pickup branch from a bottom sheet, or
 * dine-in), products are added through ShowMenuItemDetails, and the cart goes on to CheckoutActivity.
 */
public class OurMenu extends AppCompatActivity {

    /**
     * These are the request codes that onActivityResult tells apart; MAP_ACT and ITEMDETAIL_ACT
     * are public so that code outside this class can start those screens with the same codes.
     */
    public static final int MAP_ACT = 3001;
    public static final int ITEMDETAIL_ACT = 3002;
    private static final int CHECKOUT_ACT = 3003;

    /**
     * These are the values of orderType, and the number checkout sends as order.orderType.
     */
    private static final int DELIVERY = 0, PICKUP = 1, DINE_IN = 2;

    private final Gson gson = new Gson();
    private BrandsObject.BrandsValue brand;
    private MenuObject.BrandsMenu menu;
    /**
     * categories backs the strip; items holds, for each category, one header row (null product,
     * flag false) followed by one row per product; itemsCounts keeps each category's index with
     * its product count, so that a category's row in items can be worked out.
     */
    private final List<MenuObject.ProductCategoriesObject> categories = new ArrayList<>();
    private final List<MenuItemObject> items = new ArrayList<>();
    private final List<ItemsCount> itemsCounts = new ArrayList<>();
    /**
     * Holds the product lines returned by the item detail and checkout screens; it is only ever
     * filled in onActivityResult.
     */
    private final List<OrderObject.ProductsObject> cart = new ArrayList<>();
    private MenuCategoryAdapter categoryAdapter;
    private MenuItemAdapter itemAdapter;
    private RecyclerView itemsRV;
    private TextView orderTypeTV, cartTV;
    private View loading;
    private BottomSheetDialog branchesSheet;
    /**
     * -1 means no order type has been chosen yet; ShowMenu sets its default only while the value
     * is negative, so a choice made before the menu arrives is kept.
     */
    private int orderType = -1;
    /**
     * These are set only when an open branch is chosen in the sheet, and checkout reads them only
     * when the order type is PICKUP.
     */
    private BrandsObject.BranchesValue pickupBranch;
    private int pickupIndex;
    /**
     * Private preferences from which onActivityResult reads the delivery address label under
     * "recentAddressFor" plus the brand ID.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.our_menu_layout);
        sp = getSharedPreferences("prefs_141", MODE_PRIVATE);
        // Later code uses brand without a null check, so the caller must pass this extra.
        brand = gson.fromJson(getIntent().getStringExtra("mObject"), BrandsObject.BrandsValue.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("selectedBrandName"));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        orderTypeTV = findViewById(R.id.orderTypeTV);
        cartTV = findViewById(R.id.cartTV);
        loading = findViewById(R.id.loading_screen);

        RecyclerView categoriesRV = findViewById(R.id.categoriesRV);
        categoriesRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryAdapter = new MenuCategoryAdapter(categories, this, this);
        categoriesRV.setAdapter(categoryAdapter);

        itemsRV = findViewById(R.id.itemsRV);
        itemsRV.setLayoutManager(new SnappingLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        itemAdapter = new MenuItemAdapter(items, this);
        itemsRV.setAdapter(itemAdapter);

        findViewById(R.id.deliveryBtn).setOnClickListener(v -> chooseDeliveryAddress());
        findViewById(R.id.pickupBtn).setOnClickListener(v -> showBranches());
        Button dineIn = findViewById(R.id.dineInBtn);
        // The dine-in button shows only when the brand's DineIn flag is set.
        dineIn.setVisibility(brand.DineIn ? View.VISIBLE : View.GONE);
        dineIn.setOnClickListener(v -> setOrderType(DINE_IN, getText(R.string.dineIn).toString()));
        findViewById(R.id.checkoutBtn).setOnClickListener(v -> checkout());
        // Called before any result arrives, so the summary starts at a count of 0 and a total of
        // 0.0.
        updateCart();
        LoadMenu();
    }

    private void LoadMenu() {
        // With no connection this only shows the no-internet layout and returns; nothing here
        // retries the load.
        if (!new InternetDetect(this).isConnectingToInternet()) {
            findViewById(R.id.noInternetLayout).setVisibility(View.VISIBLE);
            return;
        }
        loading.setVisibility(View.VISIBLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        JSONObject body = new JSONObject();
        try {
            body.put("BrandID", brand.ID);
            // The locale comes from the default preferences and falls back to "en".
            body.put("Local", prefs.getString("Locale", "en"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.getURLV2POST(this) + "opname=getmenu", body,
                response -> {
                    loading.setVisibility(View.GONE);
                    MenuObject menuObject = gson.fromJson(response.toString(), MenuObject.class);
                    // Only the first brand in the reply is shown; a "Done" reply with no brands
                    // shows the reply's Message instead.
                    if ("Done".equalsIgnoreCase(menuObject.Response) && !menuObject.Value.Brands.isEmpty()) {
                        ShowMenu(menuObject.Value.Brands.get(0));
                    } else {
                        Toast.makeText(this, menuObject.Message, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            loading.setVisibility(View.GONE);
            Toast.makeText(this, getText(R.string.errorTryAgain), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each request carries the merchant headers from Config.
                headers.put("mms_secretkey", Config.secretKey);
                headers.put("mms_merchant", Config.merchantKey);
                return headers;
            }
        };
        // No retries are set, so a failed request reaches the error listener once and hides the
        // loading screen.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /* Lists each category's header followed by its products, and keeps where each category starts. */
    private void ShowMenu(MenuObject.BrandsMenu brandMenu) {
        menu = brandMenu;
        categories.clear();
        items.clear();
        itemsCounts.clear();
        // Example: category A has 2 products and B has 3, so items becomes [A header, a1, a2, B
        // header, b1, b2, b3] and itemsCounts becomes (0,2),(1,3).
        for (int i = 0; i < menu.ProductCategories.size(); i++) {
            MenuObject.ProductCategoriesObject category = menu.ProductCategories.get(i);
            categories.add(category);
            items.add(new MenuItemObject(brand.ID, category, null, false));
            for (MenuObject.ProductsObject product : category.Products) {
                items.add(new MenuItemObject(brand.ID, category, product, true));
            }
            itemsCounts.add(new ItemsCount(i, category.Products.size()));
        }
        categoryAdapter.notifyDataSetChanged();
        itemAdapter.notifyDataSetChanged();
        // The default is delivery when payment option 1 is offered, and pickup otherwise.
        boolean delivery = offersPayment(1);
        if (orderType < 0) {
            setOrderType(delivery ? DELIVERY : PICKUP, getText(delivery ? R.string.homedelivery : R.string.pickupfrombranch).toString());
        }
    }

    /* Whether the menu takes the payment option with this id: 1 is cash on delivery, 5 paying at the branch. */
    private boolean offersPayment(int paymentID) {
        for (MenuObject.PaymentOptionsOject payment : menu.paymentOptions) {
            if (payment.PaymentID == paymentID) {
                return true;
            }
        }
        return false;
    }

    /* Scrolls the products so that the header of the category at catIndex comes to the top. */
    public void scrollItemsRVToPosition(int catIndex) {
        // Each earlier category adds its products plus its header. In the example from ShowMenu,
        // catIndex 1 gives 2+1 = 3, which is B's header row, and catIndex 0 gives 0.
        int position = 0;
        for (ItemsCount count : itemsCounts) {
            if (count.getCatIndex() < catIndex) {
                position += count.getNumOfItems() + 1;
            }
        }
        itemsRV.smoothScrollToPosition(position);
    }

    private void setOrderType(int type, String label) {
        orderType = type;
        orderTypeTV.setText(label);
        // This also turns ordering back on in the adapter, undoing the browse-only state that a
        // closed branch sets.
        itemAdapter.updateViewMenuOnly(false);
    }

    private void chooseDeliveryAddress() {
        // Pickup is offered on the map screen only once the menu has loaded and lists payment
        // option 5.
        boolean pickupAvailable = menu != null && offersPayment(5);
        startActivityForResult(new Intent(this, OrderingMapActivity.class)
                .putExtra("brandID", brand.ID)
                .putExtra("branchesObj", gson.toJson(brand.Branches))
                .putExtra("isNewAddress", false)
                .putExtra("showDeliveryAddress", false)
                .putExtra("pickupAvailabel", pickupAvailable), MAP_ACT);
    }

    private void showBranches() {
        // A new sheet is built on each call, and the field keeps the latest one so that
        // OnPickupBranchSelected can dismiss it.
        branchesSheet = new BottomSheetDialog(this);
        branchesSheet.setContentView(R.layout.branches_bottom_sheet);
        RecyclerView branchesRV = branchesSheet.findViewById(R.id.branchesRV);
        branchesRV.setLayoutManager(new LinearLayoutManager(this));
        branchesRV.setAdapter(new BranchesBottomSheetAdapter(brand.Branches, this));
        branchesSheet.show();
    }

    /* A closed branch leaves the menu to browse only; an open one becomes the pickup branch. */
    public void OnPickupBranchSelected(BrandsObject.BranchesValue branch, int position) {
        // A branch with no time left today counts as closed; the sheet stays open so that another
        // branch can be picked.
        if (branch.openingHours.today.TimeLeft <= 0) {
            Toast.makeText(this, getText(R.string.branchisClosed), Toast.LENGTH_SHORT).show();
            itemAdapter.updateViewMenuOnly(true);
            return;
        }
        pickupBranch = branch;
        pickupIndex = position;
        setOrderType(PICKUP, getText(R.string.pickupfrombranch) + ": " + branch.Name);
        branchesSheet.dismiss();
    }

    private void updateCart() {
        double total = 0;
        int count = 0;
        for (OrderObject.ProductsObject product : cart) {
            // NetPrice and Quantity are strings, and a value that is not a number throws here.
            // NetPrice is added as it stands, not multiplied by Quantity: lines ("10.5","1") and
            // ("20","2") give a total of 30.5 and a count of 3.
            total += Double.parseDouble(product.NetPrice);
            count += Integer.parseInt(product.Quantity);
        }
        cartTV.setText(getString(R.string.cart_summary, count, String.valueOf(total), getText(R.string.SAR)));
    }

    private void checkout() {
        // Checkout needs a loaded menu as well as a non-empty cart.
        if (cart.isEmpty() || menu == null) {
            Toast.makeText(this, getText(R.string.PleaseSelectSomethingFromMenuFirst), Toast.LENGTH_SHORT).show();
            return;
        }
        OrderObject order = new OrderObject();
        order.products = new ArrayList<>(cart);
        order.brandID = brand.ID;
        order.orderType = orderType;
        order.orderTaxPercentage = menu.TaxPercentage;
        order.customer = new OrderObject.CustomerObject();
        // An Arabic locale sends "2"; any other locale sends "1".
        order.localCode = PreferenceManager.getDefaultSharedPreferences(this).getString("Locale", "en").equals("ar") ? "2" : "1";
        // Branch details go with the order only for pickup with a chosen branch; delivery and
        // dine-in orders carry none from here.
        if (pickupBranch != null && orderType == PICKUP) {
            OrderObject.BranchObject branch = new OrderObject.BranchObject();
            branch.branchID = pickupBranch.ID;
            branch.branchName = pickupBranch.Name;
            branch.branchDistance = pickupBranch.Distance;
            branch.branchLat = pickupBranch.Latitude;
            branch.branchLng = pickupBranch.Longitude;
            branch.selectedIndex = pickupIndex;
            order.brandObject = new OrderObject.BrandObject();
            order.brandObject.brandID = brand.ID;
            order.brandObject.branchObject = branch;
        }
        startActivityForResult(new Intent(this, CheckoutActivity.class)
                .putExtra("orderObj", gson.toJson(order))
                .putExtra("paymentObj", gson.toJson(menu.paymentOptions))
                .putExtra("branchesObj", gson.toJson(brand.Branches))
                .putExtra("deliveryCharges", menu.DeliveryCharges)
                .putExtra("discount", menu.Discount), CHECKOUT_ACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data changes nothing, and the summary is not
        // recomputed.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ITEMDETAIL_ACT) {
            // The item detail screen returns one product line, which is appended to the cart.
            cart.add(gson.fromJson(data.getStringExtra("productObject"), OrderObject.ProductsObject.class));
        } else if (requestCode == CHECKOUT_ACT) {
            // The checkout screen returns the whole cart as a JSON list, which replaces this one,
            // so changes made there carry back.
            cart.clear();
            cart.addAll(gson.fromJson(data.getStringExtra("productObject"), new TypeToken<List<OrderObject.ProductsObject>>() { }.getType()));
        } else if (requestCode == MAP_ACT) {
            // A set address switches the order to delivery with the stored address as its label;
            // choosing pickup on the map opens the branch sheet instead.
            if (data.getBooleanExtra("addressSet", false)) {
                setOrderType(DELIVERY, getText(R.string.homedelivery) + ": " + sp.getString("recentAddressFor" + brand.ID, ""));
            } else if (data.getBooleanExtra("pickupfrombranch", false)) {
                showBranches();
            }
        }
        // This runs after every accepted result so that the summary matches the cart.
        updateCart();
    }
}
