/*
 * Walks the ordering flow from the main drawer: brand list, menu, item details, cart, checkout
 * with address, points and payment choices, order history, order details and cancelling.
 * Everything runs against the test backend's catalog and order list. Robolectric does not launch
 * started activities itself. startedForResult therefore builds each expected screen from the
 * intent its caller started for a result and records that intent in requests. returnResult later
 * hands the child's result code and intent back with that recorded request. Tests edit
 * backend.store beforehand to set prices, taxes, branch hours or balances, then read totals on
 * screen and the orders the backend kept.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draranor.westernroad.Ordering.CancelOrderActivity;
import com.draranor.westernroad.Ordering.CheckoutActivity;
import com.draranor.westernroad.Ordering.OrderDetails;
import com.draranor.westernroad.Ordering.OrderHistoryFragment;
import com.draranor.westernroad.Ordering.OrderingBNavigationActivity;
import com.draranor.westernroad.Ordering.OrderMainFragment;
import com.draranor.westernroad.Ordering.OrderingMapActivity;
import com.draranor.westernroad.Ordering.OurMenu;
import com.draranor.westernroad.Ordering.ShowMenuItemDetails;
import com.draranor.westernroad.backend.Store;
import com.diegodobelo.expandingview.ExpandingItem;
import com.diegodobelo.expandingview.ExpandingList;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paytabs.paytabs_sdk.payment.ui.activities.PayTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderingTest extends AppTestCase {

    /* Taps a view whose handler ignores taps within a second of the last one, as a user would: not at once. */
    static void tap(View view) {
        // One second of virtual time passes before the click, so the previous tap's guard has
        // expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs the work the click posted, such as starting a screen or closing a sheet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* The request each activity made last for a result. */
    static final Map<Activity, Intent> requests = new HashMap<>();

    /* Starts, as Android would, the activity that from started last for a result, once it has; returnResult hands its result back. */
    static <T extends Activity> T startedForResult(Activity from, Class<T> expected) {
        // Keeps waiting until the head of the caller's for-result queue names the expected class;
        // a start with no component or another class keeps it waiting.
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null && expected.getName().equals(next.intent.getComponent().getClassName());
        });
        // Pops that start and keeps its intent in requests, overwriting any earlier one for the
        // same caller, so returnResult answers this request.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        requests.put(from, started.intent);
        // Takes one entry off the application's queue of started activities as well, so later
        // checks there begin after this screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the child with the caller's own intent, so its extras arrive as the app passed
        // them.
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    static void returnResult(Activity from, Activity to) {
        // Delivers the child's result code and result intent to the caller together with the
        // request recorded for that caller; this needs a prior startedForResult from the same
        // caller.
        shadowOf(from).receiveResult(requests.get(from), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in, waits for the dashboard data, then opens ordering from the drawer.
     */
    OrderingBNavigationActivity ordering() {
        BaseDrawerActivity main = signIn("0500000001", "secret1");
        waitFor(() -> text(main, R.id.pointsBalanceTV).trim().equals("1635"));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_order, 0);
        return follow(OrderingBNavigationActivity.class);
    }

    OurMenu menu() {
        OrderingBNavigationActivity ordering = ordering();
        RecyclerView brands = ordering.findViewById(R.id.brandsRV);
        // The catalog gives two brands; tapping the first row opens that brand's menu.
        waitFor(() -> brands.getAdapter().getItemCount() == 2);
        tap(row(brands, 0).findViewById(R.id.brandCard));
        OurMenu menu = follow(OurMenu.class);
        // The items list has eight rows, category headers included, so row 3 can be the "Drinks"
        // header checked in a later test.
        waitFor(() -> ((RecyclerView) menu.findViewById(R.id.itemsRV)).getAdapter().getItemCount() == 8);
        return menu;
    }

    /* Opens the product at position, ticks the given options, sets the quantity and note, and adds it. */
    static void addToCart(OurMenu menu, int position, int quantity, String note, int... options) {
        // Tapping the product card starts the details screen for a result from the menu.
        row(menu.findViewById(R.id.itemsRV), position).findViewById(R.id.menuItem_card).performClick();
        ShowMenuItemDetails details = startedForResult(menu, ShowMenuItemDetails.class);
        ExpandingList modifiers = details.findViewById(R.id.expanding_list_main);
        for (int option : options) {
            // Each option packs two indexes: the tens pick the modifier group and the units pick
            // the item in it. So 10 ticks item 0 of group 1, and 0 ticks item 0 of group 0.
            ExpandingItem modifier = (ExpandingItem) modifiers.getChildAt(option / 10);
            modifier.getSubItemView(option % 10).findViewById(R.id.addOnsCheckBox).performClick();
        }
        // Quantity starts at one, so PlusOne runs quantity - 1 times; a quantity of 0 or 1 adds no
        // extra units.
        for (int i = 1; i < quantity; i++) {
            details.PlusOne(null);
        }
        type(details, R.id.orderNoteET, note);
        details.findViewById(R.id.addToCardLayout).performClick();
        // Delivers the details screen's result, so the menu adds the line to its cart.
        returnResult(menu, details);
    }

    CheckoutActivity checkout(OurMenu menu) {
        click(menu, R.id.checkoutBtn);
        // The checkout intent carries the cart, which tests later read back as the "orderObj"
        // extra of requests.get(menu).
        return startedForResult(menu, CheckoutActivity.class);
    }

    /* Picks a delivery point on the map, as a user drags it, and hands the address back to checkout. */
    static OrderingMapActivity pickAddress(CheckoutActivity checkout, double lat, double lng) {
        click(checkout, R.id.addnewAddressBtn);
        OrderingMapActivity map = startedForResult(checkout, OrderingMapActivity.class);
        // The chosen location is wherever the camera is moved to, here at zoom 16.
        MapContents.of(map.mapView).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
        type(map, R.id.addressNoteET, "Home");
        // The caller decides whether to return the result, because a refused point leaves the map
        // open.
        click(map, R.id.useThisAddressBtn);
        return map;
    }

    static MaterialDialog materialDialog() {
        // Waits for a dialog from the material-dialogs library that is also showing, since the
        // app's AlertDialogs are of another type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theOrderingScreenListsTheBrandsWithTheSliderAndASingleBrandOpensByItself() {
        OrderingBNavigationActivity ordering = ordering();
        RecyclerView brands = ordering.findViewById(R.id.brandsRV);
        waitFor(() -> brands.getAdapter().getItemCount() == 2);
        assertEquals("Western Road Signature", text(row(brands, 0), R.id.brandNameTV));
        // The ordering screen's slider has three pages.
        assertEquals(3, ((ViewPager) ordering.findViewById(R.id.pager)).getAdapter().getCount());

        // Once one brand's menu is removed, only one brand is left, and the screen opens its menu
        // straight away with the brand name as an extra.
        backend.store.brand("10052").remove("Menu");
        Robolectric.buildActivity(OrderingBNavigationActivity.class).setup();
        assertEquals("Western Road Signature", nextStarted(OurMenu.class).getStringExtra("selectedBrandName"));
    }

    @Test
    public void anOfflineRefreshStopsSpinningAndARecreatedScreenKeepsOneFragmentPerTab() {
        OrderingBNavigationActivity ordering = ordering();
        // Offline, onRefresh on the tab tagged "1" must stop the spinner rather than leave it
        // running.
        setOnline(false);
        ((OrderMainFragment) ordering.getSupportFragmentManager().findFragmentByTag("1")).onRefresh();
        assertFalse(((SwipeRefreshLayout) ordering.findViewById(R.id.refreshBrands)).isRefreshing());
        setOnline(true);

        ActivityController<OrderingBNavigationActivity> screen = Robolectric.buildActivity(OrderingBNavigationActivity.class).setup();
        history(screen.get());
        // After recreation, restored tab fragments must not be added again. The main and history
        // tabs give exactly two in the container, with the history tab "3" still the visible one.
        screen.recreate();
        List<Fragment> fragments = screen.get().getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.stream().filter(tab -> tab.getId() == R.id.main_container).count());
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("3").isVisible());
        assertFalse(screen.get().getSupportFragmentManager().findFragmentByTag("1").isVisible());
    }

    @Test
    public void anItemThatCannotBeReadIsNotOffered() {
        // "{}" has none of the product's fields, so the details screen finishes at once instead of
        // offering it.
        ShowMenuItemDetails details = Robolectric.buildActivity(ShowMenuItemDetails.class,
                new Intent(app, ShowMenuItemDetails.class).putExtra("mObject", "{}")).setup().get();
        assertTrue(details.isFinishing());
    }

    @Test
    public void theMenuShowsItsCategoriesScrollsToOneAndTakesAPickupBranch() {
        OurMenu menu = menu();
        RecyclerView categories = menu.findViewById(R.id.categoriesRV);
        assertEquals(3, categories.getAdapter().getItemCount());
        RecyclerView items = menu.findViewById(R.id.itemsRV);
        assertEquals("Drinks", text(row(items, 3), R.id.catNameTV));
        // Gives the list a 720x200 px size, so it has a real layout and scrolling to a category
        // moves the first visible row.
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 720, 200);
        row(categories, 1).findViewById(R.id.categoryCard).performClick();
        // Two seconds of virtual time let the smooth scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second category's header is row 3, so it becomes the first visible row.
        assertEquals(3, ((LinearLayoutManager) items.getLayoutManager()).findFirstVisibleItemPosition());

        click(menu, R.id.pickupBtn);
        // The pickup button opens a sheet listing the brand's two branches; tapping the second
        // sets the order type text and closes the sheet.
        RecyclerView branches = ShadowDialog.getLatestDialog().findViewById(R.id.branchesRV);
        assertEquals(2, branches.getAdapter().getItemCount());
        tap(row(branches, 1).findViewById(R.id.branchBottomsheetCard));
        assertEquals("Pick up from branch: Tahlia", text(menu, R.id.orderTypeTV));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anItemWithOptionsQuantityAndANoteGoesIntoTheCart() {
        // Sets the Price of modifier item I2 to the string "4.5" in every product of the brand, so
        // the details screen must parse a string price.
        for (JsonElement category : backend.store.brand("10032").getAsJsonObject("Menu").getAsJsonArray("Categories")) {
            for (JsonElement product : category.getAsJsonObject().getAsJsonArray("Products")) {
                for (JsonElement modifier : product.getAsJsonObject().getAsJsonArray("Modifiers")) {
                    for (JsonElement item : modifier.getAsJsonObject().getAsJsonArray("Items")) {
                        if (item.getAsJsonObject().get("ItemID").getAsString().equals("I2")) {
                            item.getAsJsonObject().addProperty("Price", "4.5");
                        }
                    }
                }
            }
        }
        OurMenu menu = menu();
        row(menu.findViewById(R.id.itemsRV), 1).findViewById(R.id.menuItem_card).performClick();
        ShowMenuItemDetails details = startedForResult(menu, ShowMenuItemDetails.class);
        ExpandingItem cheese = (ExpandingItem) ((ExpandingList) details.findViewById(R.id.expanding_list_main)).getChildAt(0);
        // I2 is the second item of the first modifier group of product 1.
        assertEquals("+ 4.5 SAR", text(cheese.getSubItemView(1), R.id.addOnsCost));
        details.findViewById(R.id.addToCardLayout).performClick();
        // The product has required options, so adding with none ticked shows a toast and keeps the
        // screen open.
        assertEquals("Please complete the required options", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        // Ticks item 0 of groups 0 and 1 with a quantity of 2 and a note; the cart then reads
        // 70.0, which is 35.0 per unit.
        addToCart(menu, 1, 2, "No onions", 0, 10);
        assertEquals("2 items · 70.0 SAR", text(menu, R.id.cartTV));
        CheckoutActivity checkout = checkout(menu);
        String order = requests.get(menu).getStringExtra("orderObj");
        // The order is serialized as JSON in the orderObj extra, including the note and the chosen
        // option's name.
        assertTrue(order.contains("\"Note\":\"No onions\"") && order.contains("\"Name\":\"Cheddar\""));
        assertEquals("x2", text(row(checkout.findViewById(R.id.orderItemsRV), 0), R.id.itemQtyTV));
    }

    @Test
    public void checkoutEditsTheCartChoosesAnAddressAndPlacesACashOrder() {
        OurMenu menu = menu();
        addToCart(menu, 2, 1, "");
        addToCart(menu, 4, 1, "");
        CheckoutActivity checkout = checkout(menu);
        // The products at rows 2 and 4 cost 28.0 and 12.0, which makes 40.0.
        assertEquals("40.0 SAR", text(checkout, R.id.totalDueTV));
        RecyclerView items = checkout.findViewById(R.id.orderItemsRV);
        View remove = row(items, 1).findViewById(R.id.removeItemIV);
        // Two taps on the second line's remove icon leave one line, the 28.0 item.
        remove.performClick();
        remove.performClick();
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("28.0 SAR", text(checkout, R.id.totalDueTV));
        // Editing the remaining line and adding one unit doubles it to 56.0.
        row(items, 0).findViewById(R.id.editItemIV).performClick();
        latestDialog().findViewById(R.id.plus_one_iv).performClick();
        latestDialog().findViewById(R.id.updateItemBtn).performClick();
        assertEquals("56.0 SAR", text(checkout, R.id.totalDueTV));

        OrderingMapActivity map = pickAddress(checkout, 24.6950, 46.6830);
        // Returning a delivery address ticks the recent-address box and adds 10.0, so 56.0 becomes
        // 66.0.
        returnResult(checkout, map);
        assertTrue(((CheckBox) checkout.findViewById(R.id.recentAddressCB)).isChecked());
        assertEquals("66.0 SAR", text(checkout, R.id.totalDueTV));
        ((CheckBox) checkout.findViewById(R.id.codpaymentCB)).setChecked(true);
        // Cash on delivery is ticked before placing.
        click(checkout, R.id.placeOrder_btn);
        MaterialDialog success = materialDialog();
        success.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog sends the app back to ordering with finishOrdering set.
        assertTrue(nextStarted(OrderingBNavigationActivity.class).getBooleanExtra("finishOrdering", false));

        List<JsonObject> orders = backend.store.orders();
        assertEquals(1, orders.size());
        JsonObject placed = orders.get(0).getAsJsonObject("orderObject");
        // The stored order carries the same 66.0 due, a tax percentage of 15 and payment id 1 for
        // the cash choice.
        assertEquals("66.0", placed.get("orderDuePrice").getAsString());
        assertEquals("15", placed.get("orderTaxPercentage").getAsString());
        assertEquals(1, placed.getAsJsonArray("orderpayment").get(0).getAsJsonObject().get("PaymentID").getAsInt());
        assertEquals("Home", placed.getAsJsonObject("customer").getAsJsonObject("customerAddress").get("AddressNote").getAsString());
    }

    @Test
    public void pointsPayAfterTheBalanceIsCheckedAndTooFewPointsAreRefused() {
        OurMenu menu = menu();
        addToCart(menu, 2, 1, "");
        CheckoutActivity checkout = checkout(menu);
        ((CheckBox) checkout.findViewById(R.id.pickUpFromBranchCB)).setChecked(true);
        ((CheckBox) checkout.findViewById(R.id.pointsPaymentCB)).setChecked(true);
        // With pickup there is no delivery charge, and paying the 28.0 due with points takes the
        // total to 0.0.
        waitFor(() -> text(checkout, R.id.totalDueTV).equals("0.0 SAR"));
        ((CheckBox) checkout.findViewById(R.id.branchpaymentCB)).setChecked(true);
        // The remainder is set to pay at the branch before placing.
        click(checkout, R.id.placeOrder_btn);
        materialDialog();
        // materialDialog waits for the success dialog, and settle then lets the point redemption
        // reach the backend before balances are read.
        settle();
        assertEquals(1, backend.store.orders().size());
        Store.Member sara = backend.store.find("0500000001");
        // Paying 28.0 by points costs 280 points, ten points per unit of currency.
        assertEquals(1635 - 280, sara.balance());
        assertEquals("28.0", backend.store.orders().get(0).getAsJsonObject("orderObject").get("orderPayedByPoints").getAsString());

        // A second member with fewer points signs in, and a new checkout is built from the extras
        // the menu sent, so the same cart is offered.
        signIn("0500000002", "secret2");
        CheckoutActivity poor = Robolectric.buildActivity(CheckoutActivity.class, new Intent(app, CheckoutActivity.class)
                .putExtras(requests.get(menu))).setup().get();
        ((CheckBox) poor.findViewById(R.id.pointsPaymentCB)).setChecked(true);
        // For this member, ticking points is refused with a toast and the box is unticked again.
        waitFor(() -> "You don't have enough points".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((CheckBox) poor.findViewById(R.id.pointsPaymentCB)).isChecked());
    }

    @Test
    public void anUnpaidCardPaymentPlacesNoOrderAndGivesTheRedeemedPointsBack() {
        OurMenu menu = menu();
        addToCart(menu, 1, 1, "", 10);
        CheckoutActivity checkout = checkout(menu);
        ((CheckBox) checkout.findViewById(R.id.pickUpFromBranchCB)).setChecked(true);
        // Keeps only transactions with code "1" and fewer than 150 points, so the balance covers
        // only part of the 32.0 due.
        backend.store.find("0500000001").Transactions.removeIf(t -> !"1".equals(t.TransactionCode) || t.Points >= 150);
        ((CheckBox) checkout.findViewById(R.id.pointsPaymentCB)).setChecked(true);
        // The total drops once points apply but stays above zero, so the rest goes to card
        // payment.
        waitFor(() -> !text(checkout, R.id.totalDueTV).equals("32.0 SAR"));
        ((CheckBox) checkout.findViewById(R.id.onlinePaymentCB)).setChecked(true);
        int balance = backend.store.find("0500000001").balance();
        click(checkout, R.id.placeOrder_btn);

        // Placing the order redeems the points before the card payment screen is started for a
        // result.
        PayTabActivity payTabs = startedForResult(checkout, PayTabActivity.class);
        assertTrue(backend.store.find("0500000001").balance() < balance);
        // The payment screen was never paid, so its result goes back unpaid: the app shows the
        // unavailable message, returns the points and places no order.
        returnResult(checkout, payTabs);
        assertTrue(dialogMessage().startsWith("Payment service unavailable"));
        waitFor(() -> backend.store.find("0500000001").balance() == balance);
        assertTrue(backend.store.orders().isEmpty());
    }

    /* Gives requests already sent the time to reach the backend stand-in. */
    static void settle() {
        // Idling the looper does not advance work on other threads, so this waits real time, then
        // idles so callbacks those threads posted run.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMenuWithoutTaxChecksOutAndARefusedOrderGivesThePointsBack() {
        // Without Tax the total is the plain item price, 28.0.
        backend.store.brand("10032").getAsJsonObject("Menu").remove("Tax");
        OurMenu menu = menu();
        addToCart(menu, 2, 1, "");
        CheckoutActivity checkout = checkout(menu);
        assertEquals("28.0 SAR", text(checkout, R.id.totalDueTV));
        ((CheckBox) checkout.findViewById(R.id.pickUpFromBranchCB)).setChecked(true);
        ((CheckBox) checkout.findViewById(R.id.pointsPaymentCB)).setChecked(true);
        waitFor(() -> text(checkout, R.id.totalDueTV).equals("0.0 SAR"));
        int balance = backend.store.find("0500000001").balance();
        // Removing the brand from the catalog makes the backend refuse the order after the points
        // were redeemed. The app must then cancel the redemption: the log shows Redeem and then
        // Cancel, and the balance is back where it was.
        backend.store.catalog.getAsJsonArray("Brands").remove(backend.store.brand("10032"));
        click(checkout, R.id.placeOrder_btn);
        waitFor(() -> backend.store.log().toString().contains("Transactions/Redeem") && backend.store.find("0500000001").balance() == balance
                && backend.store.log().toString().contains("Transactions/Cancel"));
        assertTrue(backend.store.orders().isEmpty());
    }

    @Test
    public void anOpenBranchNearTheDeliveryPointIsEnoughAndAClosedBranchLosesTheGreen() {
        // Setting the second branch's opening and closing times both to 00:00 makes it closed.
        JsonObject tahlia = backend.store.brand("10032").getAsJsonArray("Branches").get(1).getAsJsonObject();
        tahlia.addProperty("Open", "00:00");
        tahlia.addProperty("Close", "00:00");
        OurMenu menu = menu();
        addToCart(menu, 2, 1, "");
        CheckoutActivity checkout = checkout(menu);
        Spinner branches = checkout.findViewById(R.id.branchSpinner);
        View open = branches.getAdapter().getDropDownView(0, null, branches);
        // The closed branch's row reuses the open row's view, so its status background must lose
        // the color filter the open row set.
        View closed = branches.getAdapter().getDropDownView(1, open, branches);
        assertNull(closed.findViewById(R.id.branchStatusView).getBackground().getColorFilter());

        OrderingMapActivity map = pickAddress(checkout, 24.6950, 46.6830);
        // The point lies near the open first branch, so the map accepts it and finishes even
        // though the other branch is closed.
        assertTrue(map.isFinishing());
    }

    @Test
    public void pricesAreWorkedOutInArabic() {
        OurMenu menu = menu();
        Locale english = Locale.getDefault();
        // The Arabic default locale changes number formatting, yet prices must still show and add
        // up as "28.0".
        Locale.setDefault(new Locale("ar"));
        try {
            row(menu.findViewById(R.id.itemsRV), 2).findViewById(R.id.menuItem_card).performClick();
            ShowMenuItemDetails details = startedForResult(menu, ShowMenuItemDetails.class);
            assertEquals("28.0", text(details, R.id.totalProductPriceTV));
            details.findViewById(R.id.addToCardLayout).performClick();
            returnResult(menu, details);
            assertEquals("28.0 SAR", text(checkout(menu), R.id.totalDueTV));
        } finally {
            // Restores the default locale so later tests in the same JVM are not affected.
            Locale.setDefault(english);
        }
    }

    /* Places a cash delivery order of one item and follows the app back to the ordering screen. */
    OrderingBNavigationActivity placeCashOrder() {
        OurMenu menu = menu();
        addToCart(menu, 2, 1, "");
        CheckoutActivity checkout = checkout(menu);
        // The address is picked and handed back in one step, adding the 10.0 delivery charge to
        // the 28.0 item.
        returnResult(checkout, pickAddress(checkout, 24.6950, 46.6830));
        ((CheckBox) checkout.findViewById(R.id.codpaymentCB)).setChecked(true);
        click(checkout, R.id.placeOrder_btn);
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        return follow(OrderingBNavigationActivity.class);
    }

    static RecyclerView history(OrderingBNavigationActivity ordering) {
        ((BottomNavigationView) ordering.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_order_history);
        // Idles so the history tab's fragment is shown before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ordering.findViewById(R.id.recylcerView);
    }

    static OrderDetails details(OrderingBNavigationActivity ordering, RecyclerView history, int position) {
        // Opening a history row starts the details screen for a result from the ordering activity.
        tap(row(history, position).findViewById(R.id.brandCard));
        return startedForResult(ordering, OrderDetails.class);
    }

    @Test
    public void theHistoryShowsOrdersNewestFirstRefreshesAndLoadsMoreOnScrolling() {
        OrderingBNavigationActivity ordering = placeCashOrder();
        List<JsonObject> orders = backend.store.orders();
        // Puts 52 completed copies, with ids 900 down to 849, before the placed order; the history
        // must still list newest first.
        for (int i = 0; i < 52; i++) {
            JsonObject older = orders.get(0).deepCopy();
            older.addProperty("orderID", String.valueOf(900 - i));
            older.addProperty("orderStatusCode", "4");
            orders.add(0, older);
        }
        RecyclerView history = history(ordering);
        // A page holds 50 orders, so 53 orders show 50 at first.
        waitFor(() -> history.getAdapter().getItemCount() == 50);
        View newest = row(history, 0);
        assertEquals("ID : 1001", text(newest, R.id.orderID));
        assertEquals("New", text(newest, R.id.orderStatus));
        assertEquals("Chicken Burger", text(newest, R.id.orderBrand));
        // 38.0 is the 28.0 item plus the 10.0 delivery charge.
        assertEquals("38.0 SAR", text(newest, R.id.orderCost));
        assertEquals("Completed", text(row(history, 1), R.id.orderStatus));

        JsonObject placedNow = orders.get(orders.size() - 1).deepCopy();
        // A new order 1002 goes to the top after the refresh, with still 50 rows in view.
        placedNow.addProperty("orderID", "1002");
        orders.add(placedNow);
        ((OrderHistoryFragment) ordering.getSupportFragmentManager().findFragmentByTag("3")).onRefresh();
        waitFor(() -> history.getAdapter().getItemCount() == 50 && text(row(history, 0), R.id.orderID).equals("ID : 1002"));

        history.scrollToPosition(49);
        // Scrolling to the last row loads the rest: 54 in all, with the oldest, 849, last.
        waitFor(() -> history.getAdapter().getItemCount() == 54);
        assertEquals("ID : 849", text(row(history, 53), R.id.orderID));
    }

    @Test
    public void theHistorysEmptyStateGoesOnceOrdersCome() {
        OrderingBNavigationActivity ordering = placeCashOrder();
        List<JsonObject> placed = new java.util.ArrayList<>(backend.store.orders());
        // With the order list empty, the history shows its empty-state text; refreshing after the
        // order is put back hides it and lists one row.
        backend.store.orders().clear();
        RecyclerView history = history(ordering);
        waitFor(() -> ordering.findViewById(R.id.reciepttext).getVisibility() == View.VISIBLE);
        backend.store.orders().addAll(placed);
        ((OrderHistoryFragment) ordering.getSupportFragmentManager().findFragmentByTag("3")).onRefresh();
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, ordering.findViewById(R.id.reciepttext).getVisibility());
    }

    @Test
    public void anOrderShowsItsDetailsAndMapAndOnlyANewOrderOffersCancelling() {
        OrderingBNavigationActivity ordering = placeCashOrder();
        // A completed copy (status 4) with id 900 is put before the new order, and the list shows
        // the new order first, at row 0.
        JsonObject completed = backend.store.orders().get(0).deepCopy();
        completed.addProperty("orderID", "900");
        completed.addProperty("orderStatusCode", "4");
        backend.store.orders().add(0, completed);
        RecyclerView history = history(ordering);
        waitFor(() -> history.getAdapter().getItemCount() == 2);

        OrderDetails details = details(ordering, history, 0);
        assertEquals("New", text(details, R.id.orderStatusTV));
        assertEquals("Western Road Signature", text(details, R.id.orderBrandTV));
        assertEquals("38.0 SAR", text(details, R.id.totalDueTV));
        assertEquals("x1", text(row(details.findViewById(R.id.orderItemsRV), 0), R.id.itemQtyTV));
        // The address button opens a dialog whose map marker is titled with the address note.
        click(details, R.id.deliveryAddressIV);
        SupportMapFragment map = (SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map);
        assertTrue(latestDialog().isShowing());
        assertEquals("Home", MapContents.markers(MapContents.of(map)).get(0).getTitle());
        // A new order offers cancelling, which starts the cancel screen for a result.
        click(details, R.id.cancleOrder_btn);
        startedForResult(details, CancelOrderActivity.class);

        OrderDetails done = details(ordering, history, 1);
        shadowOf(app).clearNextStartedActivities();
        // A completed order refuses with a toast and starts nothing.
        click(done, R.id.cancleOrder_btn);
        assertEquals("The order is already completed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aReasonAndACommentCancelTheOrderAndTheHistoryShowsItCancelled() {
        OrderingBNavigationActivity ordering = placeCashOrder();
        RecyclerView history = history(ordering);
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        OrderDetails details = details(ordering, history, 0);
        click(details, R.id.cancleOrder_btn);
        CancelOrderActivity cancel = startedForResult(details, CancelOrderActivity.class);
        // With no reason ticked, the cancel button does not go as far as a progress dialog.
        click(cancel, R.id.cancelOrderBtn);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        ((CheckBox) cancel.findViewById(R.id.reason2CB)).setChecked(true);
        // Reason 2 is sent as its text "It is taking too long", and status 5 marks the order
        // cancelled on the backend.
        type(cancel, R.id.feedbackET, "Too slow tonight");
        click(cancel, R.id.cancelOrderBtn);
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Returning the cancel screen's result makes the details screen show Cancelled.
        returnResult(details, cancel);
        assertEquals("Cancelled", text(details, R.id.orderStatusTV));
        JsonObject stored = backend.store.orders().get(0);
        assertEquals("5", stored.get("orderStatusCode").getAsString());
        assertEquals("It is taking too long", stored.getAsJsonObject("orderObject").get("reason").getAsString());

        details.onBackPressed();
        // Backing out of details returns a result to ordering, which reloads the history.
        returnResult(ordering, details);
        waitFor(() -> history.getAdapter().getItemCount() == 1 && text(row(history, 0), R.id.orderStatus).equals("Cancelled"));
    }

    @Test
    public void aDeliveryPointWithNoBranchWithin20KmIsRefusedAndOneNearABranchIsTaken() {
        OurMenu menu = menu();
        addToCart(menu, 2, 1, "");
        CheckoutActivity checkout = checkout(menu);
        // No branch lies within 20 km of this point, so the map refuses it with a dialog and stays
        // open.
        OrderingMapActivity map = pickAddress(checkout, 24.4, 46.3);
        assertEquals("We can't deliver to this location", dialogMessage());
        assertFalse(map.isFinishing());

        latestDialog().dismiss();
        // Moving the camera afterwards clears the typed address text.
        type(map, R.id.addressTV, "Olaya Street");
        MapContents.of(map.mapView).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.7, 46.7), 16));
        waitFor(() -> text(map, R.id.addressTV).isEmpty());
        click(map, R.id.useThisAddressBtn);
        assertTrue(map.isFinishing());
        returnResult(checkout, map);
        assertTrue(((CheckBox) checkout.findViewById(R.id.recentAddressCB)).isChecked());
        // The 28.0 item plus the 10.0 delivery charge gives 38.0.
        assertEquals("38.0 SAR", text(checkout, R.id.totalDueTV));
    }
}
