/*
 * Runs the checkout screen of the ordering flow. It receives the cart, payment options and
 * branches as JSON extras, lets the user pick a delivery, pickup or table address and one or more
 * payment methods, keeps the totals current and submits the order. CalculatePrice recomputes every
 * amount from the product list and is called after each change to items, address or points.
 * PlaceOrderCheck validates the choices and fills orderObj, then either redeems loyalty points
 * first or goes straight to InitialzeOrderAPI, which opens the card gateway when money is still
 * due and otherwise calls PlaceOrderAPI. Results from the QR scanner, the map screen and the
 * payment gateway all come back through onActivityResult, and a points redemption is cancelled
 * with RedeemPoints(false) when the order or the card payment that follows it fails.
 */
package com.draranor.westernroad.Ordering;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.request.RequestOptions;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.draranor.westernroad.Model.MenuObject;
import com.draranor.westernroad.Model.OurBrandsObject;
import com.draranor.westernroad.Ordering.Adapters.OrderItemAdapter;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.Ordering.Utils.HelperClass;
import com.draranor.westernroad.Ordering.Utils.SnappingLinearLayoutManager;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.CommonFunctions;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.GlideApp;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.Utils.ShowSimpleNotification;
import com.draranor.westernroad.app.AppController;
import com.paytabs.paytabs_sdk.payment.ui.activities.PayTabActivity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so that the branch spinner reports the chosen pickup branch,
 * which onItemSelected passes on to SetPickupBranch.
 */
public class CheckoutActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final int SCANNER_ACT = 3000;
    /**
     * Request code for the card payment screen started in PayTabsGW; onActivityResult matches it
     * to read the gateway's result extras.
     */
    private static final int PAYTABS_ACT = 7000;

    RecyclerView orderItemsRV;
    OrderItemAdapter orderItemAdapter;
    SnappingLinearLayoutManager linearLayoutManagerVert;
    /**
     * Working copy of the cart shown by the RecyclerView; OpenItemEditor edits entries in place,
     * and CalculatePrice copies it into productsObjList on every run.
     */
    List<OrderObject.ProductsObject> orderItemObjectList = new ArrayList<>();

    /**
     * The order being built. onCreate replaces it with the one deserialised from the extras,
     * PlaceOrderCheck fills its totals, customer, address, branch and payments, and PlaceOrderAPI
     * sends it whole.
     */
    public OrderObject orderObj = new OrderObject();

    /**
     * One slot per payment method, where a non-null slot means that method is selected. The
     * checkbox listeners create or clear the slots, CheckBalance fills the points slot, and
     * PlaceOrderCheck collects the non-null ones into orderPaymentObjList.
     */
    public OrderObject.PaymentMethod codPaymentObj = null;
    public OrderObject.PaymentMethod onlinePaymentObj = null;
    public OrderObject.PaymentMethod ptsPaymentObj = null;
    public OrderObject.PaymentMethod stcPaymentObj = null;
    public OrderObject.PaymentMethod branchPaymentObj = null;

    /**
     * Rebuilt on each PlaceOrderCheck and assigned to orderObj.orderpayment.
     */
    public List<OrderObject.PaymentMethod> orderPaymentObjList = new ArrayList<>();
    public OrderObject.OrderingDevice orderingDevice = new OrderObject.OrderingDevice();
    /**
     * address is the object sent with the order. After a delivery choice it refers to the same
     * object as recentAddress or newAddress, so later writes to address.branchAddress also change
     * that object.
     */
    public OrderObject.CustomerAddress address = new OrderObject.CustomerAddress();
    public OrderObject.CustomerAddress recentAddress = new OrderObject.CustomerAddress();
    public OrderObject.CustomerAddress newAddress = new OrderObject.CustomerAddress();
    /**
     * True once a table code is known, either from the extras or from a QR scan; the dine checkbox
     * can only stay checked while it is true.
     */
    public boolean dineAddress = false;
    public OrderObject.BrandObject brandObj = new OrderObject.BrandObject();
    public OrderObject.BranchObject branchObj = new OrderObject.BranchObject();
    /**
     * Pickup branch set by SetPickupBranch; null until then, and PlaceOrderCheck falls back to the
     * first entry of branchesList while it is null.
     */
    OrderObject.BranchObject selectedbranch;

    /**
     * Payment options and branches parsed from the extras; branchesList also feeds the spinner
     * adapter and is passed to the map screens.
     */
    public List<MenuObject.PaymentOptionsOject> paymentObjList = new ArrayList<>();
    public List<OurBrandsObject.Branches> branchesList = new ArrayList<>();

    Gson gson = new Gson();

    boolean haveRecentAddress = false;
    /**
     * Sent to the server as the device IP; it stays at this default until the lookup started at
     * the end of onCreate returns.
     */
    String deviceIP = "0.0.0.0",
            lang;
    boolean isNewAddress = false;

    /**
     * Totals rebuilt by CalculatePrice: price is the amount before tax, netprice the order total
     * after discount and delivery, dueprice what is left to pay after points, and
     * payedByPointsValue the part the loyalty balance covers, set by CheckBalance.
     */
    double price = 0.0,
            netprice = 0.0,
            dueprice = 0.0,
            taxprice = 0.0,
            deliveryC = 0.0,
            orderDisc = 0.0,
            payedByPointsValue = 0.0;

    boolean branchIsClosed = false;
    /**
     * Gateway code taken from the payment option with PaymentID 6; InitializePayment opens the
     * card screen only when it is "2".
     */
    String PGCode;
    Dialog mapDialog;
    /**
     * App preferences holding the customer profile, loyalty card data and the saved addresses read
     * throughout checkout.
     */
    SharedPreferences sp;
    /**
     * deliveryCharges and orderDiscountPercentage arrive from the extras as text and are parsed
     * again by CalculatePrice each time totals are rebuilt.
     */
    String deviceId, deliveryCharges = "0.0", orderDiscountPercentage, reference = "-";
    /**
     * One progress dialog shared by the balance, redemption and order requests.
     */
    ProgressDialog pd;

    /**
     * Gateway settings copied from the online payment option in onCreate; PayTabsGW passes
     * Business as the merchant email and Secret as the secret key.
     */
    String Business;
    String Secret;
    String Signature;
    String Token;
    /**
     * Invoice number and amount of a successful points redemption; a non-null paidByPointsRef
     * tells the failure paths that RedeemPoints(false) must cancel that redemption.
     */
    String paidByPointsRef;
    String paidByPointsAmountRef;

    TextView totalTV, subTotalTV, taxTV, discountTV, deliveryChargesTV, recentAddressNote,
            deliveryAddressTV, dineAddressTV, dineAddressNote, payedByPointsTV, payByPointsTV,
            noRecentAddressTV, newAddressNote, totalDueTV;
    CheckBox recentAddressCB, newAddressCB, pickUpFromBranchCB, stcPaymentCB, dineAddressCB, branchpaymentCB, pointsPaymentCB,
    onlinePaymentCB, codpaymentCB;
    RelativeLayout recentAddressLayout, newAddressLayout, onlinePaymentsLayouts, orViewRL;
    LinearLayout branchAddressLayout, pointsPaymnetLayout, STCPayLO, madaPaymentLO, cashOnDeliveryLO, discountLayout, deliveryChargesLayout, taxLayout;
    Spinner branchSpinner;
    BranchesSpinnerAdapter branchesSpinnerAdapter;
    ImageView recentAddressIV, newAddressIV, branchAddressIV, dineAddressScanner;
    Button placeOrder_btn, addnewAddressBtn;
    CardView deliveryAddressCard, paymentMethodCard, orderSummaryCard, loyaltyPaymentMethod, dineAddressCardView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_layout);

        // Created first because CalculatePrice, reached below through ParseOrderItems and the
        // checkbox listeners, clears and refills it.
        productsObjList = new ArrayList<>();
        // Defaults keep the price strings parseable even if the extras fail to deserialise.
        orderObj.orderNetPrice = "0.0";
        orderObj.orderPrice= "0.0";
        orderObj.orderDeliveryCharges= "0.0";
        addnewAddressBtn = findViewById(R.id.addnewAddressBtn);
        discountTV = findViewById(R.id.discountTV);
        discountLayout = findViewById(R.id.discountLayout);
        deliveryChargesLayout = findViewById(R.id.deliveryChargesLayout);
        pointsPaymnetLayout = findViewById(R.id.pointsPaymnetLayout);
        onlinePaymentsLayouts = findViewById(R.id.onlinePaymentsLayouts);
        taxLayout = findViewById(R.id.taxLayout);
        orViewRL = findViewById(R.id.orViewRL);
        totalDueTV = findViewById(R.id.totalDueTV);
        payByPointsTV = findViewById(R.id.payByPointsTV);
        loyaltyPaymentMethod = findViewById(R.id.loyaltyPaymentMethod);
        orderSummaryCard = findViewById(R.id.orderSummaryCard);
        paymentMethodCard = findViewById(R.id.paymentMethodCard);
        deliveryAddressTV = findViewById(R.id.deliveryAddressTV);
        deliveryAddressCard = findViewById(R.id.deliveryAddressCard);
        dineAddressTV = findViewById(R.id.dineAddressTV);
        dineAddressCardView = findViewById(R.id.dineAddressCardView);
        orderItemsRV = findViewById(R.id.orderItemsRV);
        recentAddressCB = findViewById(R.id.recentAddressCB);
        newAddressCB = findViewById(R.id.newAddressCB);
        pickUpFromBranchCB = findViewById(R.id.pickUpFromBranchCB);
        dineAddressCB = findViewById(R.id.dineAddressCB);
        pointsPaymentCB = findViewById(R.id.pointsPaymentCB);
        payedByPointsTV = findViewById(R.id.payedByPointsTV);
        branchpaymentCB= findViewById(R.id.branchpaymentCB);
        onlinePaymentCB = findViewById(R.id.onlinePaymentCB);
        codpaymentCB = findViewById(R.id.codpaymentCB);
        stcPaymentCB = findViewById(R.id.stcPaymentCB);
        recentAddressNote = findViewById(R.id.recentAddressNote);
        newAddressNote = findViewById(R.id.newAddressNote);
        dineAddressNote = findViewById(R.id.dineAddressNote);
        dineAddressScanner= findViewById(R.id.dineAddressScanner);
        orderItemsRV = findViewById(R.id.orderItemsRV);
        totalTV = findViewById(R.id.totalTV);
        subTotalTV = findViewById(R.id.subTotalTV);
        taxTV = findViewById(R.id.taxTV);
        deliveryChargesTV = findViewById(R.id.deliveryChargesTV);
        placeOrder_btn = findViewById(R.id.placeOrder_btn);
        recentAddressLayout = findViewById(R.id.recentAddressLayout);
        newAddressLayout = findViewById(R.id.newAddressLayout);
        branchAddressLayout = findViewById(R.id.branchAddressLayout);
        noRecentAddressTV = findViewById(R.id.noRecentAddressTV);
        recentAddressIV = findViewById(R.id.recentAddressIV);
        newAddressIV = findViewById(R.id.newAddressIV);
        branchAddressIV = findViewById(R.id.branchAddressIV);
        branchSpinner = findViewById(R.id.branchSpinner);
        pd = new ProgressDialog(this);

        // Opens the ZXing scanner for the table QR code. The result comes back through
        // onActivityResult, where IntentIntegrator.parseActivityResult recognises the integrator's
        // own request code before any other request is checked.
        dineAddressScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(CheckoutActivity.this);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                intentIntegrator.setPrompt(getText(R.string.ScanTableQRCode).toString());
                intentIntegrator. setCameraId(0);  // Use a specific camera of the device
                intentIntegrator. setBeepEnabled(false);
                intentIntegrator. setBarcodeImageEnabled(true);
                intentIntegrator. initiateScan();
            }
        });

        // region - Toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {onBackPressed();});
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.tool_bar_txt_color));
        //endregion

        sp = this.getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);

        //region Code to get extras
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String paymentObj = bundle.getString("paymentObj");
                String orderobj = bundle.getString("orderObj");
                String branchesObj = bundle.getString("branchesObj");
                // Replaces the default orderObj. Gson returns null for a missing orderObj extra,
                // and the next line then throws into the catch below, which skips the rest of the
                // extras.
                orderObj = gson.fromJson(orderobj, OrderObject.class);

                // Type 2 is the table order: when the order already carries a table code, the dine
                // box is pre-checked with that code as its label. The checkbox listeners are
                // attached further down, so these calls fire none of them.
                if (orderObj.orderType==2) {
                    if (orderObj.brandObject.branchObject.tableCode != null) {
                        dineAddress = true;
                        dineAddressCB.setText(orderObj.brandObject.branchObject.tableCode);
                        dineAddressCB.setChecked(true);
                    }
                }

                // An empty or missing deliveryCharges extra leaves orderDeliveryCharges at its
                // earlier value.
                deliveryCharges= bundle.getString("deliveryCharges");
                orderDiscountPercentage = bundle.getString("discount");
                if (deliveryCharges != null && deliveryCharges.trim().length() > 0) {
                    orderObj.orderDeliveryCharges = deliveryCharges;
                }

                // Arrays.asList gives fixed-size lists backed by the parsed arrays. A missing
                // extra makes fromJson return null and Arrays.asList throw, which ends the extras
                // block.
                branchesList = Arrays.asList(gson.fromJson(branchesObj, OurBrandsObject.Branches[].class));
                paymentObjList = Arrays.asList(gson.fromJson(paymentObj, MenuObject.PaymentOptionsOject[].class));

                // Each option reveals its own controls. Options are applied in list order, so a
                // later one can undo an earlier one: with IDs [5, 1], ID 5 shows the pickup
                // controls and ID 1 then hides them again, while with [1, 5] they end up visible.
                // ID 1 also loads the saved delivery address.
                for (MenuObject.PaymentOptionsOject paymentOption : paymentObjList){
                    if (paymentOption.PaymentID ==1) {
                        orViewRL.setVisibility(View.GONE);
                        addnewAddressBtn.setVisibility(View.VISIBLE);
                        codpaymentCB.setVisibility(View.VISIBLE);
                        pickUpFromBranchCB.setVisibility(View.GONE);
                        branchpaymentCB.setVisibility(View.GONE);
                        branchAddressLayout.setVisibility(View.GONE);
                        SetDeliveryAddressView();
                    }
                    if (paymentOption.PaymentID ==3) {
                        payByPointsTV.setVisibility(View.VISIBLE);
                        loyaltyPaymentMethod.setVisibility(View.VISIBLE);
                    }
                    if (paymentOption.PaymentID ==4) {
                        stcPaymentCB.setVisibility(View.VISIBLE);
                    }
                    if (paymentOption.PaymentID ==5) {
                        pickUpFromBranchCB.setVisibility(View.VISIBLE);
                        branchpaymentCB.setVisibility(View.VISIBLE);
                        branchAddressLayout.setVisibility(View.VISIBLE);
                    }
                    // ID 6 is the online option, and its Code picks which gateway settings are
                    // stored; for Code "2" only Business and Secret are kept, which are the two
                    // values PayTabsGW reads.
                    if (paymentOption.PaymentID ==6) {
                        onlinePaymentCB.setVisibility(View.VISIBLE);
                        onlinePaymentsLayouts.setVisibility(View.VISIBLE);
                        if (paymentOption.Code.equals("1")) {
                            PGCode = "1";
                            Business = paymentOption.paymentGatewaySetting.Business;
                            Secret = paymentOption.paymentGatewaySetting.Secret;
                            Signature = paymentOption.paymentGatewaySetting.Signature;
                            Token = paymentOption.paymentGatewaySetting.Token;
                        } else if (paymentOption.Code.equals("2")) {
                            PGCode = "2";
                            Business = paymentOption.paymentGatewaySetting.Business;
                            Secret = paymentOption.paymentGatewaySetting.Secret;
                        }
                    }
                    System.out.println("---");
                    System.out.println(orderObj.orderType);
                    System.out.println("---");

                    // Runs once per option inside the loop with the same outcome each time, so an
                    // empty option list leaves both address cards as the layout defines them. Type
                    // 2 swaps the delivery card for the table card and hides cash on delivery.
                    if (orderObj.orderType ==2) {
                        deliveryAddressTV.setVisibility(View.GONE);
                        deliveryAddressCard.setVisibility(View.GONE);
                        dineAddressTV.setVisibility(View.VISIBLE);
                        dineAddressCardView.setVisibility(View.VISIBLE);
                        codpaymentCB.setVisibility(View.GONE);
                    } else {
                        deliveryAddressTV.setVisibility(View.VISIBLE);
                        deliveryAddressCard.setVisibility(View.VISIBLE);
                        dineAddressTV.setVisibility(View.GONE);
                        dineAddressCardView.setVisibility(View.GONE);
                    }
                }
                Log.e("paymentObjList", paymentObjList.size() + " ");
            } else {
                // Without extras onCreate stops here, before the item list, the listeners and the
                // branch spinner are set up.
                Log.e("ERROR IN BUNDLE", "Bundle was null");
                return;
            }
        } catch (Exception ex) {
            Log.e("exception", ex.getMessage());
            ex.printStackTrace();
        }
        //endregion

        //region Recycler View and Adapter Orderitem adapter
        orderItemsRV.setHasFixedSize(true);
        linearLayoutManagerVert = new SnappingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        orderItemsRV.setLayoutManager(linearLayoutManagerVert);
        orderItemsRV.setNestedScrollingEnabled(false);
        orderItemAdapter = new OrderItemAdapter(orderItemObjectList, this);
        orderItemsRV.setAdapter(orderItemAdapter);

        newAddressLayout.setVisibility(View.GONE);
        //endregion

        recentAddressIV.setOnClickListener(view -> {
            //Show only delivery
            startActivity(new Intent(this, OrderingMapActivity.class).putExtra("showNewAddress", false).putExtra("showDeliveryAddress", true).putExtra("brandID", orderObj.brandID).putExtra("branchesObj", gson.toJson(branchesList)));
        });

        // These map launches use startActivity rather than startActivityForResult, so returning
        // from them does not run RefreshDeliveryAddressCard; only AddNewAddress waits for a
        // result.
        newAddressIV.setOnClickListener(view -> {
            //Show only delivery
            startActivity(new Intent(this, OrderingMapActivity.class).putExtra("showNewAddress", true).putExtra("showDeliveryAddress", true).putExtra("brandID", orderObj.brandID).putExtra("branchesObj", gson.toJson(branchesList)));
        });

        branchAddressIV.setOnClickListener(view -> {
            startActivity(new Intent(this, OrderingMapActivity.class).putExtra("showBranchAddress", true).putExtra("brandID", orderObj.brandID).putExtra("branchObj", gson.toJson(branchObj)));
        });

        // ParseOrderItems fills the cart list and runs the first CalculatePrice, which needs the
        // views found above.
        if (orderObj != null) {
            ParseOrderItems(orderObj);
        }

        setTitle(getText(R.string.PlaceOrder));

        // Cash on delivery excludes the branch, pickup, STC and online choices. Each
        // setChecked(false) on another box fires that box's own listener, which clears its payment
        // slot. Totals are recalculated only when the cart has items.
        codpaymentCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (codpaymentCB.isChecked()) {
                codPaymentObj = new OrderObject.PaymentMethod();
                branchpaymentCB.setChecked(false);
                pickUpFromBranchCB.setChecked(false);
                stcPaymentCB.setChecked(false);
                onlinePaymentCB.setChecked(false);
                codPaymentObj.PaymentID = 1;
            } else {
                codPaymentObj = null;
            }
            UpdatePlaceOrderBtn();
            if (orderItemObjectList.size() > 0) {
                CalculatePrice(orderItemObjectList);
            }
        });

        // PaymentID 2 marks a pending online payment; onActivityResult changes it to 6 once the
        // gateway reports success. Pickup is left untouched, so online payment can be combined
        // with pickup.
        onlinePaymentCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (onlinePaymentCB.isChecked()) {
                onlinePaymentObj= new OrderObject.PaymentMethod();
                codpaymentCB.setChecked(false);
                branchpaymentCB.setChecked(false);
                stcPaymentCB.setChecked(false);
                onlinePaymentObj.PaymentID =2;
            } else {
                onlinePaymentObj = null;
            }
            UpdatePlaceOrderBtn();
        });

        // Paying at the branch turns off the delivery addresses and the other money methods and
        // shows the branch picker; the cash and online slots are nulled directly as well as
        // through the other boxes' listeners.
        branchpaymentCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (branchpaymentCB.isChecked()) {
                branchPaymentObj= new OrderObject.PaymentMethod();
                branchPaymentObj.PaymentID =5;
                codPaymentObj= null;
                onlinePaymentObj = null;
                codpaymentCB.setChecked(false);
                onlinePaymentCB.setChecked(false);
                stcPaymentCB.setChecked(false);
                branchAddressLayout.setVisibility(View.VISIBLE);
                recentAddressCB.setChecked(false);
                newAddressCB.setChecked(false);
            }else {
                branchPaymentObj = null;
            }
            UpdatePlaceOrderBtn();
        });

        // Pickup sets order type 1 and marks the address as a branch address. When no branch has
        // been picked yet, entry 0 of branchesList is taken, which throws if the list is empty.
        pickUpFromBranchCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (pickUpFromBranchCB.isChecked()) {
                orderObj.orderType=1;
                codPaymentObj= null;
                codpaymentCB.setChecked(false);
                branchAddressLayout.setVisibility(View.VISIBLE);
                recentAddressCB.setChecked(false);
                newAddressCB.setChecked(false);
                address.branchAddress = "1";

                if (selectedbranch == null) {
                    SetPickupBranch(0);
                }
            }else {
                branchAddressLayout.setVisibility(View.GONE);
            }
            UpdatePlaceOrderBtn();
        });

        // Choosing the saved address makes the order a delivery (type 0) and drops pickup and
        // branch payment. Totals are rebuilt on both check and uncheck because delivery charges
        // depend on this box.
        recentAddressCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (recentAddressCB.isChecked()) {
                newAddressCB.setChecked(false);
                pickUpFromBranchCB.setChecked(false);
                branchAddressLayout.setVisibility(View.GONE);
                branchpaymentCB.setChecked(false);
                address = recentAddress;
                orderObj.orderType=0;
            }
            CalculatePrice(orderItemObjectList);
            UpdatePlaceOrderBtn();

        });

        // Works like the saved-address listener for the new address, but does not call
        // UpdatePlaceOrderBtn.
        newAddressCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (newAddressCB.isChecked()) {
                recentAddressCB.setChecked(false);
                branchpaymentCB.setChecked(false);
                branchAddressLayout.setVisibility(View.GONE);
                pickUpFromBranchCB.setChecked(false);
                address = newAddress;
                orderObj.orderType=0;
            }
            CalculatePrice(orderItemObjectList);

        });

        // CompoundButton does not call a listener again from inside its own callback, so the
        // nested setChecked calls only change the state: checking sets type 2, unchecks the box
        // and re-checks it only when dineAddress is true. Without a table code the box cannot stay
        // checked, though orderType stays 2.
        dineAddressCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (dineAddressCB.isChecked()) {
                orderObj.orderType=2;
                dineAddressCB.setChecked(false);
                if (dineAddress) {
                    dineAddressCB.setChecked(true);
                }
            }
            CalculatePrice(orderItemObjectList);
        });

        // Checking asks the server for the balance. CheckBalance unchecks the box on every
        // failure, which lands in the else branch here and clears the points payment and its
        // amount.
        pointsPaymentCB.setOnCheckedChangeListener((compoundButton, b) -> {
            if (pointsPaymentCB.isChecked()) {
                CheckBalance();
            } else {
                ptsPaymentObj = null;
                payedByPointsValue = 0.0;
                CalculatePrice(orderItemObjectList);
            }
        });

        mapDialog = new Dialog(this);
        mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            mapDialog.setContentView(R.layout.map_dialog);
        } catch (InflateException ex){
            ex.printStackTrace();
        }

        // Spinner selections go to onItemSelected, which calls SetPickupBranch with the chosen
        // position.
        branchSpinner.setOnItemSelectedListener(this);
        branchesSpinnerAdapter = new BranchesSpinnerAdapter(this, R.layout.branch_spinner_item_layout, R.id.title, branchesList);
        branchSpinner.setAdapter(branchesSpinnerAdapter);

        placeOrder_btn.setOnClickListener(v-> {PlaceOrderCheck();});

        // The IP lookup runs only when a connection is detected; its result arrives asynchronously
        // and is read later by PlaceOrderCheck.
        if (new InternetDetect(this).isConnectingToInternet()) {
            HelperClass.getDeviceIP(new VolleyCallBack() {
                @Override
                public void onSuccess(String result) {
                    deviceIP = result;
                }
                @Override
                public void onError(String msg) {
                    Log.e("IP-Error", msg + " ");
                }
            });
        }

    }

    /**
     * Loads the delivery address saved for this brand, checks it and shows its card, or hides the
     * card and shows the no-address text. PlaceOrderCheck writes the same per-brand key after a
     * delivery order, so the last address delivered to becomes the next default.
     */
    private void SetDeliveryAddressView() {
        if (sp.contains("recentDeliveryAddressFor" + orderObj.brandID)) {

            // If user has address saved
            recentAddress = gson.fromJson(sp.getString("recentDeliveryAddressFor" + orderObj.brandID,"-"),
                    OrderObject.CustomerAddress.class);
            // Branch address "0" marks a delivery address; PlaceOrderCheck saves the address only
            // when it carries "0".
            recentAddress.branchAddress= "0";
            recentAddressCB.setText(recentAddress.AddressNote);
            recentAddressNote.setText(recentAddress.Address);
            recentAddressCB.setChecked(true);
            recentAddressLayout.setVisibility(View.VISIBLE);
            recentAddressCB.setVisibility(View.VISIBLE);
            noRecentAddressTV.setVisibility(View.GONE);
            haveRecentAddress = true;
        } else {
            recentAddressCB.setChecked(false);
            recentAddressCB.setVisibility(View.GONE);
            recentAddressLayout.setVisibility(View.GONE);
            noRecentAddressTV.setVisibility(View.VISIBLE);
            haveRecentAddress = false;
        }
    }

    /**
     * Fetches the loyalty balance and caps the points payment at netprice. With netprice 82 and a
     * cash-equivalent balance of 50, 50 is paid by points and CalculatePrice leaves 32 due; with a
     * balance of 100, all 82 is covered. Every failure path unchecks the box, whose listener
     * resets the points state.
     */
    private void CheckBalance() {
        pd.setMessage(getText(R.string.processingLabel));
        pd.setCancelable(false);
        pd.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // Missing preference values are sent as "-".
            jsonObject.put("MobileNumber", sp.getString("mobilenumber", "-"));
            jsonObject.put("CardPIN", sp.getString("VerifyPin", "-"));
            jsonObject.put("CardNo", sp.getString("CardNumber", "-"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Config.getURLV4(this) + "Transactions/Balance", jsonObject,
                response -> {
                    try {
                        pd.dismiss();
                        // A null accountStatment means the lookup failed; the server's message is
                        // shown when there is one.
                        if (!response.isNull("accountStatment")) {
                            double moneyBal = Double.parseDouble(response.getJSONObject("accountStatment").getString("cashEquivalent"));
                            if (moneyBal > 0) {
                                ptsPaymentObj = new OrderObject.PaymentMethod();
                                ptsPaymentObj.PaymentID = 3;
                                if (moneyBal >= netprice) {
                                    payedByPointsTV.setText("(-)" + netprice);
                                    payedByPointsValue = netprice;
                                    ptsPaymentObj.PaymentAmount = String.valueOf(payedByPointsValue);
                                } else {
                                    payedByPointsValue = moneyBal;
                                    payedByPointsTV.setText("(-)" + moneyBal);
                                    ptsPaymentObj.PaymentAmount = String.valueOf(moneyBal);
                                }
                                CalculatePrice(orderItemObjectList);
                            } else {
                                Toast.makeText(getApplicationContext(), getText(R.string.youdonthaveenoughbalance), Toast.LENGTH_SHORT).show();
                                pointsPaymentCB.setChecked(false);
                            }
                        } else {
                            pointsPaymentCB.setChecked(false);
                            if (!response.isNull("responsemessage")) {
                                Toast.makeText(getApplicationContext(), getText(R.string.error).toString() + "-" + response.getString("responsemessage"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        pointsPaymentCB.setChecked(false);
                        Toast.makeText(getApplicationContext(), getText(R.string.error) + "! " + getText(R.string.PaymentbyPtsNotAvailabel).toString(), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            // error.networkResponse is null on timeouts and connection failures; parsing then
            // throws into the catch, and only the box and the dialog are reset.
            try {
                JSONObject respo = new JSONObject(new String(error.networkResponse.data));
                if (!(respo.getInt("statusCode")==200)){
                    ShowMaterialDialog(0,
                            respo.getInt("statusCode")+ " ", respo.getString("responseMessage"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pointsPaymentCB.setChecked(false);
            pd.dismiss();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mms_secretkey", Config.secretKeyV4);
                params.put("Authorization", Config.authKey);
                params.put("mms_merchant", Config.merchantKey);
                params.put("Content-Type", "application/json");
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // No retries, so Volley never repeats a loyalty request on its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * With makeTransfer true, redeems payedByPointsValue from the loyalty card before the order is
     * placed and continues to InitialzeOrderAPI on success. With false, cancels the redemption
     * recorded in paidByPointsRef and paidByPointsAmountRef, used when the order or card payment
     * fails afterwards.
     */
    private void RedeemPoints(boolean makeTransfer) {
        pd.setMessage(getText(R.string.processingpaymentbypoints));
        pd.setCancelable(false);
        pd.show();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The redemption date is formatted in the device's default time zone and carries the date
        // only.
        String currentDateTime = sdf.format(cal.getTime());

        if (makeTransfer) {
            String url = Config.getURLV4(this) + "Transactions/Redeem";

            String Branch = "0";
            String Price = String.valueOf(payedByPointsValue);
            String EmId = "0";
            String tStatus = "1";
            String cardNumber = sp.getString("CardNumber", "0");
            String mMobile = sp.getString("mobilenumber", "0");
            String mPin = sp.getString("VerifyPin", "0");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("BranchID", Branch);
                jsonObject.put("Price",Price);
                jsonObject.put("EmployeeID", EmId);
                jsonObject.put("Status", tStatus);
                jsonObject.put("Date", currentDateTime);
                jsonObject.put("Customer", new JSONObject().put("CardNo", cardNumber).put("MobileNumber", mMobile).put("CardPIN", mPin));

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonObject,
                        response -> {
                            try {
                                pd.dismiss();
                                // Status "00" is the only one treated as success. The response is
                                // stored on the points payment, the invoice and amount are kept
                                // for a later cancel, and the due amount becomes net minus
                                // redeemed: orderNetPrice "82.0" with an amount of 50 gives
                                // orderDuePrice "32.0".
                                if (response.has("transactionStatus")) {
                                    if (response.getString("transactionStatus").equals("00")) {
                                        ptsPaymentObj.PaymentResponse = response.toString();
                                        ptsPaymentObj.PaymentStatus = response.getString("transactionStatus");
                                        ptsPaymentObj.PaymentReferenceID = response.getString("invoiceNo");
                                        ptsPaymentObj.PaymentAmount = String.valueOf(response.getDouble("amount"));

                                        paidByPointsRef = response.getString("invoiceNo");
                                        paidByPointsAmountRef=  String.valueOf(response.getDouble("amount"));
                                        orderObj.orderDuePrice=String.valueOf((Double.parseDouble(orderObj.orderNetPrice) - Double.parseDouble(paidByPointsAmountRef)));
                                        InitialzeOrderAPI();
                                    } else {
                                        // On any other status the order is not placed.
                                        // orderDuePrice is set to the points value; unchecking the
                                        // box then clears the points payment and CalculatePrice
                                        // rebuilds dueprice without points, while
                                        // orderObj.orderDuePrice keeps this value until
                                        // PlaceOrderCheck sets it again.
                                        dueprice = payedByPointsValue;
                                        orderObj.orderDuePrice=String.valueOf(dueprice);
                                        pointsPaymentCB.setChecked(false);
                                        CalculatePrice(orderItemObjectList);
                                        String msg = response.getString("transactionStatus") + " -  (" + payedByPointsValue +  " " +  getText(R.string.SAR) + ")";
                                        ShowMaterialDialog(0,response.getString("transactionStatus"), msg);
                                    }
                                } else {
                                    dueprice = payedByPointsValue;
                                    orderObj.orderDuePrice=String.valueOf(dueprice);
                                    pointsPaymentCB.setChecked(false);
                                    CalculatePrice(orderItemObjectList);
                                    String msg = response.getString("responseMessage") + " -  (" + payedByPointsValue +  " " +  getText(R.string.SAR) + ")";
                                    ShowMaterialDialog(0,response.getString("statuscode"), msg);
                                }
                            } catch (Exception ex) {
                                pd.dismiss();
                                ex.printStackTrace();
                            }
                        }, error -> {
                    try {
                        JSONObject respo = new JSONObject(new String(error.networkResponse.data));
                        if (!(respo.getInt("statusCode")==200)){
                            ShowMaterialDialog(0,
                                    respo.getInt("statusCode")+ " ", respo.getString("responseMessage"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    error.printStackTrace();
                    pd.dismiss();
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mms_secretkey", Config.secretKeyV4);
                        params.put("Authorization", Config.authKey);
                        params.put("mms_merchant", Config.merchantKey);
                        params.put("Content-Type", "application/json");
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // Cancel path: the body identifies the redemption by its invoice number and amount.
            String url = Config.getURLV4(this) + "Transactions/Cancel";

            JSONObject refundBody = new JSONObject();
            try {
                refundBody.put("InvoiceNumber",paidByPointsRef);
                refundBody.put("BranchID","0");
                refundBody.put("EmployeeID","0");
                refundBody.put("Price",paidByPointsAmountRef);
                System.out.println(refundBody.toString());

                // Built but not queued; the cancellation is sent through deleteWithHttp
                final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                        (com.android.volley.Request.Method.DELETE, url, refundBody, new com.android.volley.Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    pd.dismiss();
                                    if (response.has("transactionStatus")) {
                                        if (response.getString("transactionStatus").equals("00")) {
                                            String msg = response.getString("transactionStatus") + " -  (" + payedByPointsValue +  " " +  getText(R.string.SAR) + ")";
                                            ShowMaterialDialog(0,response.getString("transactionStatus"), msg);
                                        }
                                    }
                                } catch (Exception ex) {
                                    pd.dismiss();
                                    ex.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    JSONObject respo = new JSONObject(new String(error.networkResponse.data));
                                    if (!(respo.getInt("statusCode")==200)){
                                        ShowMaterialDialog(0,
                                                respo.getInt("statusCode")+ " ", respo.getString("responseMessage"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                error.printStackTrace();
                                pd.dismiss();
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mms_secretkey", Config.secretKeyV4);
                        params.put("Authorization", Config.authKey);
                        params.put("mms_merchant", Config.merchantKey);
                        params.put("Content-Type", "application/json");
                        return params;
                    }
                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                 // A blocking call: it runs off the UI thread
                 new Thread(() -> deleteWithHttp(url, refundBody.toString())).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends params as the body of a DELETE request with the loyalty headers and blocks until the
     * server answers, so it must run off the UI thread; only the response code is printed. The
     * second Content-Type setRequestProperty replaces the first, so the body is labelled as JSON.
     */
    private void deleteWithHttp(String testURL, String params) {
        URL myURL;
        HttpURLConnection conection = null;
        try {
            myURL = new URL(testURL);
        } catch (MalformedURLException e) {
            if (pd != null) {
                pd.dismiss();
            }
            e.printStackTrace();
            myURL = null;
        }
        try {
            conection = (HttpURLConnection) myURL.openConnection();
            conection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conection.setRequestProperty("mms_secretkey", Config.secretKeyV4);
            conection.setRequestProperty("Authorization", Config.authKey);
            conection.setRequestProperty("mms_merchant", Config.merchantKey);
            conection.setRequestProperty("Content-Type", "application/json");

            conection.setUseCaches(false);
            conection.setDoOutput(true);
            conection.setRequestMethod("DELETE");
            byte[] postData = params.getBytes(StandardCharsets.UTF_8);
            try (DataOutputStream wr = new DataOutputStream(conection.getOutputStream())) {
                wr.write(postData);
            }

            int rCode = conection.getResponseCode();
            System.out.println(rCode);

        } catch (IOException e) {
            if (pd != null) {
                pd.dismiss();
            }
            e.printStackTrace();
        } finally {
            if (conection != null) {
                // The dialog is dismissed whenever a connection object was created, whether the
                // request succeeded or failed.
                if (pd != null) {
                    pd.dismiss();
                }
                conection.disconnect();
            }
        }
    }

    /**
     * Sends the whole orderObj, serialised by Gson, to the order endpoint. This request carries
     * Config.secretKey and no Authorization header, unlike the loyalty requests.
     */
    private void PlaceOrderAPI() {
        pd.setMessage(getText(R.string.processingLabel));
        pd.setCancelable(false);
        pd.show();

        String url = Config.getURLV2POST(this) + "opname=neworder";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(gson.toJson(orderObj));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonObject,
                response -> {
                    try {
                        pd.dismiss();
                        // A Response of "Done", in any case, shows the success dialog, whose OK
                        // button leaves checkout.
                        if (response.getString("Response").equalsIgnoreCase("Done")) {
                            String msg = "Success MSG";
                            if  (!response.isNull("Message")) {
                                msg = response.getString("Message");
                            }
                            String statusCode = "200";
                            if (!response.isNull("StatusCode")) {
                                statusCode = response.getString("StatusCode");
                            }
                            ShowMaterialDialog(1,response.getString("Response"), msg);
                        } else {
                            // Any refused order first cancels an earlier points redemption, so the
                            // points are returned before the failure is reported.
                            if (paidByPointsRef != null) {
                                RedeemPoints(false);
                            }
                            // A Response containing "Update" gets its status code appended to the
                            // message and an extra toast.
                            if (response.getString("Response").contains("Update")) {
                                ShowMaterialDialog(0,
                                        response.getString("Response"), response.getString("Message") + " (" + response.getString("StatusCode") + ") ");
                                Toast.makeText(this, "Update app to continue", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("error", response.getString("Value") + " ");
                                if (response.has("Message") && response.getString("Message").length() > 0) {
                                    ShowMaterialDialog(0,response.getString("Response"), response.getString("Message"));
                                } else {
                                    ShowMaterialDialog(0,response.getString("Response"), getText(R.string.errorplacingyourorder).toString());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        pd.dismiss();
                        ex.printStackTrace();
                    }
                }, error -> {
            // A network error also cancels an earlier points redemption and shows a generic error.
            error.printStackTrace();
            pd.dismiss();
            ShowMaterialDialog(0, getText(R.string.errorLabel).toString(), getText(R.string.errorplacingyourorder).toString());
            if (paidByPointsRef != null) {
                RedeemPoints(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mms_secretkey", Config.secretKey);
                params.put("mms_merchant", Config.merchantKey);
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Copies the order's products into the cart list and rebuilds the totals; a null products list
     * throws and is swallowed here, leaving the cart empty.
     */
    private void ParseOrderItems(OrderObject orderObject) {
        try {
            orderItemObjectList.clear();
            orderItemObjectList.addAll(orderObject.products);
            CalculatePrice(orderItemObjectList);
            orderItemAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            //we have a result
            if (scanningResult.getContents() == null) {
                Toast.makeText(getApplicationContext(), "Scan Cancelled!", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The QR code must hold a JSON object with TableCode, branchTitle, branchLat,
                    // branchLng and branchID. A missing key throws after the label, dineAddress
                    // and type 2 are already set but before brandObject is replaced, so the
                    // previous branch stays on the order.
                    JSONObject qrCodeContents = new JSONObject(scanningResult.getContents());
                    dineAddressCB.setText(qrCodeContents.getString("TableCode"));
                    dineAddress = true;
                    orderObj.orderType=2;
                    OrderObject.BrandObject brandObject = new OrderObject.BrandObject();
                    OrderObject.BranchObject branchObject= new OrderObject.BranchObject();
                    branchObject.tableCode = qrCodeContents.getString("TableCode");
                    branchObject.branchName = qrCodeContents.getString("branchTitle");
                    branchObject.branchLat = qrCodeContents.getString("branchLat");
                    branchObject.branchLng = qrCodeContents.getString("branchLng");
                    brandObject.brandID= orderObj.brandID;
                    branchObject.branchID= qrCodeContents.getString("branchID");
                    brandObject.branchObject = branchObject;
                    orderObj.brandObject = brandObject;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);

            // Result of the map screen opened by AddNewAddress; the isNewAddress extra decides
            // whether the new or the saved address is shown.
            if (requestCode == OurMenu.MAP_ACT) {
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("isNewAddress"))
                        isNewAddress = data.getBooleanExtra("isNewAddress", false);
                    if (data.hasExtra("cancelled")) {
                        if (data.getBooleanExtra("cancelled", false)) {
                            Log.e("Cancelled By User", resultCode + " ");
                        } else {
                            Log.e("Competed!", resultCode + " ");
                        }
                    }
                    RefreshDeliveryAddressCard();
                }
            } else if (requestCode == PAYTABS_ACT) {
                if (resultCode == RESULT_OK) {
                    String pt_response_code = data.getStringExtra("pt_response_code");
                    Log.e("Tag", data.getStringExtra("pt_response_code"));
                    Log.e("Tag", data.getStringExtra("pt_transaction_id"));

                    //Check if user tokenized the card
                    if (data.hasExtra("pt_token") && !data.getStringExtra("pt_token").isEmpty()) {
                        Log.e("Tag", data.getStringExtra("pt_customer_email"));
                    }

                    // "100" is the only code this method accepts as a paid result. The online slot
                    // gets PaymentID 6 and the paid amount, and orderDuePrice drops by dueprice,
                    // so "32.0" minus 32 leaves "0.0" before the order is sent. Any other code, or
                    // a gateway screen closed without RESULT_OK, cancels an earlier points
                    // redemption instead.
                    if (pt_response_code.equals("100")) {
                        onlinePaymentObj.PaymentID = 6;
                        onlinePaymentObj.PaymentAmount = String.valueOf(dueprice);
                        orderObj.orderDuePrice = String.valueOf(Double.parseDouble(orderObj.orderDuePrice) - dueprice);
                        onlinePaymentObj.PaymentStatus = pt_response_code;
                        onlinePaymentObj.PaymentReferenceID = data.getStringExtra("pt_transaction_id");
                        onlinePaymentObj.PaymentResponse = data.getStringExtra("pt_result");
                        PlaceOrderAPI();
                    } else {
                        CommonFunctions.ShowDialog(this, getText(R.string.payOnline).toString() + " - " + getText(R.string.errorLabel), data.getStringExtra("pt_result") + "(pt_response_code)");
                        if (paidByPointsRef != null) {
                            RedeemPoints(false);
                        }
                    }
                } else {
                    if (paidByPointsRef != null) {
                        RedeemPoints(false);
                    }
                }
            }
        }
    }

    /**
     * Re-reads the address stored by the map screen. The new address is shown only when both the
     * saved and the new key exist for this brand. The saved-address branch labels the checkbox
     * with Address rather than AddressNote, as SetDeliveryAddressView does, and leaves
     * recentAddressNote unchanged.
     */
    private void RefreshDeliveryAddressCard() {
        if (isNewAddress) {
            if (sp.contains("recentDeliveryAddressFor" + orderObj.brandID)) {
                if (sp.contains("newDeliveryAddressFor" + orderObj.brandID)) {
                    newAddress = gson.fromJson(sp.getString("newDeliveryAddressFor" + orderObj.brandID, "-"),
                            OrderObject.CustomerAddress.class);
                    newAddress.branchAddress = "0";
                    newAddressCB.setText(newAddress.AddressNote);
                    newAddressNote.setText(newAddress.Address);
                    recentAddressCB.setChecked(false);
                    newAddressCB.setChecked(true);
                    newAddressCB.setVisibility(View.VISIBLE);
                    pickUpFromBranchCB.setChecked(false);
                    // Same conversion as in PlaceOrderCheck: the device-zone time text is read
                    // back as Asia/Kuwait time, and its millisecond value becomes the new address
                    // ID.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a dd.MM.yyyy", Locale.US);
                    SimpleDateFormat sdfDate= new SimpleDateFormat("hh:mm:ss a dd.MM.yyyy", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kuwait"));
                    String currentTimeF =   sdfDate.format(new Date());
                    try {
                        Date d= sdf.parse(currentTimeF);
                        newAddress.ID = String.valueOf(d.getTime());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    newAddressLayout.setVisibility(View.VISIBLE);
                    noRecentAddressTV.setVisibility(View.GONE);
                }
            }
        } else {
            if (sp.contains("recentDeliveryAddressFor" + orderObj.brandID)) {
                recentAddress = gson.fromJson(sp.getString("recentDeliveryAddressFor" + orderObj.brandID, "-"),
                        OrderObject.CustomerAddress.class);
                recentAddress.branchAddress = "0";
                recentAddressCB.setText(recentAddress.Address);
                recentAddressCB.setChecked(true);
                recentAddressLayout.setVisibility(View.VISIBLE);
                recentAddressCB.setVisibility(View.VISIBLE);
                noRecentAddressTV.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hands the current cart back as JSON with cancelled set to true, under RESULT_OK, so that the
     * caller can keep the quantities and notes edited here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("productObject", gson.toJson(productsObjList));
        intent.putExtra("cancelled",true);
        setResult(RESULT_OK, intent);
        finish();

    }


    /**
     * Validates checkout and completes orderObj in this order: closed-branch check, date and
     * totals, customer fields from preferences, payment list, products, address choice, payment
     * check, branch, saved address, device details, then dispatch. Each failed check shakes the
     * card that needs attention and returns without sending anything.
     */
    public void PlaceOrderCheck() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);

        System.out.println("--");
        System.out.println(orderObj.orderType);
        System.out.println("--");

        // branchIsClosed is reset to false by SetPickupBranch.
        if (branchIsClosed && pickUpFromBranchCB.isChecked()) {
            Toast.makeText(getApplicationContext(), getText(R.string.branchisClosed).toString(), Toast.LENGTH_SHORT).show();
            deliveryAddressCard.startAnimation(anim);
        } else {
            // sdfDate formats the wall clock in the device's zone and sdf reads that text as
            // Asia/Kuwait time, so the stored milliseconds are the device's local time taken as
            // that zone's time. With the device on UTC at 10:00:00, the result is the instant
            // 07:00:00 UTC, since that zone is UTC+3. The format also drops the milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a dd.MM.yyyy", Locale.US);
            SimpleDateFormat sdfDate= new SimpleDateFormat("hh:mm:ss a dd.MM.yyyy", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kuwait"));
            Date date = new Date();
            System.out.println(sdf.format(date));
            String currentTimeF =   sdfDate.format(date);
            try {
                date = sdf.parse(currentTimeF);
                System.out.println("in milliseconds: " + date.getTime());
                // The relative time span is only printed.
                CharSequence ago = DateUtils.getRelativeTimeSpanString(Long.parseLong(String.valueOf(date.getTime())), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                System.out.println("in Actual: " + ago);
                orderObj.orderDateTime = String.valueOf(date.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The push registration ID is null when none was saved; it is sent as customerTokenID
            // either way.
            SharedPreferences sharedPreferences = getSharedPreferences("my_firebase_id", MODE_PRIVATE);
            String regId = sharedPreferences.getString("regId", null);

            // Totals come from the last CalculatePrice; tax and discount are formatted to at most
            // two decimals, the other amounts as raw doubles.
            orderObj.orderPrice= Double.toString(price);
            orderObj.orderTax = new DecimalFormat("##.##").format(taxprice);
            orderObj.orderNetPrice = Double.toString(netprice);
            orderObj.orderDuePrice = Double.toString(dueprice);
            orderObj.orderDeliveryCharges = (deliveryCharges != null && deliveryCharges.length() > 0) ? deliveryCharges : "0.0";
            orderObj.orderDiscount = String.valueOf(orderDisc);
            orderObj.customer.customerName = sp.getString("FullName", "-");
            orderObj.customer.customerID= sp.getString("MemberID", "-");
            orderObj.customer.customerCard= sp.getString("CardNumber", "-");
            orderObj.customer.customerCardTierID= sp.getString("CardTierID", "-");
            orderObj.customer.customerCardPIN = sp.getString("VerifyPin", "-");
            orderObj.customer.customerCardTypeID = sp.getString("CardTypeINT", "-");
            orderObj.customer.customerTokenID = regId;
            orderObj.customer.customerDeviceType = "ANDROID";
            orderObj.customer.customerMobile= sp.getString("mobilenumber", "-");

            // The list is rebuilt on every press, so methods unchecked since the last press are
            // not sent.
            orderPaymentObjList.clear();

            if (codPaymentObj != null) {
                orderPaymentObjList.add(codPaymentObj);
            }

            if (onlinePaymentObj != null) {
                orderPaymentObjList.add(onlinePaymentObj);
            }

            if (ptsPaymentObj != null) {
                orderPaymentObjList.add(ptsPaymentObj);
            }

            if (stcPaymentObj != null) {
                orderPaymentObjList.add(stcPaymentObj);
            }

            if (branchPaymentObj != null) {
                orderPaymentObjList.add(branchPaymentObj);
            }


            orderObj.orderpayment = orderPaymentObjList;
            // This later assignment is the one sent: a null charge becomes "0.0", and any other
            // text is sent as it is.
            orderObj.orderDeliveryCharges = (deliveryCharges == null) ? "0.0" : deliveryCharges;
            orderObj.orderDiscount = new DecimalFormat("##.##").format(orderDisc);

            // Products are taken from productsObjList, the copy CalculatePrice keeps of the cart,
            // so changes made in the item editor are included.
            orderObj.products.clear();
            orderObj.products.addAll(productsObjList);


            if (orderObj.products.size() == 0) {
                Toast.makeText(getApplicationContext(), getText(R.string.PleaseSelectSomethingFromMenuFirst).toString(), Toast.LENGTH_SHORT).show();
                orderSummaryCard.startAnimation(anim);
            } else {
                // Address priority is saved, new, pickup, table. Branch address "0" means
                // delivery, "1" pickup and "2" table.
                if (recentAddressCB.isChecked()) {
                    address = recentAddress;
                    address.branchAddress= "0";
                } else if (newAddressCB.isChecked()) {
                    address = newAddress;
                    address.branchAddress= "0";
                } else if (pickUpFromBranchCB.isChecked()) {
                    // Pickup first uses the brandObj and branchObj fields; a selected branch
                    // replaces them further down.
                    orderObj.brandObject = brandObj;
                    orderObj.brandObject.branchObject = branchObj;
                    address.branchAddress= "1";
                } else if (dineAddressCB.isChecked()) {
                    address.branchAddress= "2";
                } else {
                    Toast.makeText(getApplicationContext(), getText(R.string.pleaseSelectDeliveryAddress).toString(), Toast.LENGTH_SHORT).show();
                    deliveryAddressCard.startAnimation(anim);
                    return;
                }

                // With no cash, online or branch payment, the order can go on only when points
                // cover everything, that is when dueprice is 0.
                if (codPaymentObj== null && onlinePaymentObj== null && branchPaymentObj== null) {
                    if (dueprice > 0.0) {
                        paymentMethodCard.startAnimation(anim);
                        return;
                    }
                }

                orderObj.customer.customerAddress = address;

                try {
                    // Branch choice: the selected pickup branch, otherwise for non-table orders
                    // the first entry of branchesList. An empty list throws, and the catch sends
                    // branch ID, latitude and longitude as "0". Table orders keep the brandObject
                    // set from the extras or the QR scan.
                    if (selectedbranch != null && pickUpFromBranchCB.isChecked()) {
                        brandObj.brandID = orderObj.brandID;
                        orderObj.brandObject = brandObj;
                        orderObj.brandObject.branchObject = selectedbranch;
                    } else {
                        if (orderObj.orderType!=2){
                            brandObj.brandID = orderObj.brandID;
                            branchObj.branchID = branchesList.get(0).ID;
                            branchObj.branchLat = branchesList.get(0).Latitude;
                            branchObj.branchLng = branchesList.get(0).Longitude;
                            branchObj.branchName = branchesList.get(0).Name;
                            branchObj.branchDistance = String.valueOf(branchesList.get(0).Distance);

                            orderObj.brandObject = brandObj;
                            orderObj.brandObject.branchObject = branchObj;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    brandObj.brandID = orderObj.brandID;
                    branchObj.branchID= "0";
                    branchObj.branchLat= "0";
                    branchObj.branchLng= "0";

                    orderObj.brandObject = brandObj;
                    orderObj.brandObject.branchObject = branchObj;
                }

                // Only delivery addresses are remembered, under the per-brand key that
                // SetDeliveryAddressView and RefreshDeliveryAddressCard read.
                if (address.branchAddress.equalsIgnoreCase("0")) {
                    sp.edit().putString("recentDeliveryAddressFor" + orderObj.brandID, gson.toJson(address)).apply();
                }
                try {
                    // Device details are gathered on a best-effort basis; a failure part-way
                    // leaves orderingDevice off the order without stopping it. When the earlier
                    // parse succeeded, sdf.format reverses it, so DeviceTime shows the device's
                    // local wall-clock time.
                    orderingDevice.DeviceAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    orderingDevice.DeviceName = new CommonFunctions().getDeviceName();
                    orderingDevice.DeviceOSType = "ANDROID";
                    orderingDevice.DeviceOSVersion = Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE;
                    orderingDevice.DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    orderingDevice.DeviceIP = deviceIP;
                    orderingDevice.DeviceLocation = sp.getString("lat", "0.0") + "," + sp.getString("lng", "0.0");
                    orderingDevice.DeviceTime =  sdf.format(date);
                    orderObj.orderingDevice = orderingDevice;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // An order with points goes through RedeemPoints(true), which calls
                // InitialzeOrderAPI only after a successful redemption; other orders go straight
                // there.
                if (onlinePaymentObj != null || codPaymentObj != null || branchPaymentObj != null || ptsPaymentObj != null) {

                    if (pointsPaymentCB.isChecked() && ptsPaymentObj != null) {
                        RedeemPoints(true);
                    } else {
                        InitialzeOrderAPI();
                    }
                }else {
                    paymentMethodCard.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Builds an OkHttp request carrying the JSON body and the same header set as the loyalty
     * calls, and enqueues it so it runs off the calling thread; the callbacks only log the
     * outcome.
     */
    void deleteRequest(String url, String json) throws IOException {
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);

        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("mms_secretkey", Config.secretKeyV4);
        headerBuilder.add("Authorization", Config.authKey);
        headerBuilder.add("mms_merchant", Config.merchantKey);
        headerBuilder.add("Content-Type", "application/json");
        Headers h = headerBuilder.build();

        Request request = new Request.Builder()
                .headers(h)
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("TAG", response.body().string());
            }
        });

    }

    /**
     * Chooses how to finish: online payment with money still due opens the gateway; online payment
     * with nothing due, cash, or branch payment places the order at once; with none of these, the
     * order is placed only when orderDuePrice is exactly 0. orderDuePrice is set by
     * PlaceOrderCheck or, after points, by RedeemPoints.
     */
    public void InitialzeOrderAPI() {

        if (onlinePaymentObj != null) {
            if (Double.parseDouble(orderObj.orderDuePrice) > 0) {
                InitializePayment();
            } else {
                PlaceOrderAPI();
            }
        } else if (codPaymentObj != null || branchPaymentObj != null) {
            PlaceOrderAPI();
        } else if (Double.parseDouble(orderObj.orderDuePrice) == 0){
            PlaceOrderAPI();
        }

    }

    /**
     * Opens the map screen for a new address and waits for MAP_ACT; isNewAddress becomes true only
     * when a saved address already exists.
     */
    public void AddNewAddress(View view) {
        if (haveRecentAddress) {
            isNewAddress= true;
        }

        startActivityForResult(new Intent(this, OrderingMapActivity.class).putExtra("isNewAddress", isNewAddress).putExtra("showDeliveryAddress",false).putExtra("brandID", orderObj.brandID).putExtra("branchesObj", gson.toJson(branchesList)),OurMenu.MAP_ACT);
    }

    /**
     * Copy of the cart that CalculatePrice refreshes; PlaceOrderCheck sends it as the order's
     * products and onBackPressed returns it to the caller.
     */
    public List<OrderObject.ProductsObject> productsObjList;
    /**
     * Rebuilds every total from the items' NetPrice strings, treating their sum as tax-inclusive.
     * Example: items of 50 and 30 give 80; with 15% tax, taxprice is 12 and price 68; a 10%
     * discount takes 8, leaving 72; a delivery charge of 10 with an address box checked makes
     * netprice 82; and 50 paid by points leaves dueprice 32. A NetPrice that is not a number
     * throws out of this method.
     */
    public void CalculatePrice(List<OrderObject.ProductsObject> productsObjects) {
        // Callers pass orderItemObjectList; passing productsObjList itself would empty it before
        // the copy.
        productsObjList.clear();
        productsObjList.addAll(productsObjects);
        price =0;
        netprice =0;
        dueprice =0;
        taxprice =0;
        orderDisc =0;
        deliveryC =0;
        for (OrderObject.ProductsObject productsObject : productsObjList) {
            netprice = netprice + Double.parseDouble(productsObject.NetPrice);
        }

        dueprice = netprice;

        if (orderObj.orderTaxPercentage != null && !orderObj.orderTaxPercentage.isEmpty()) {
            taxprice =  (netprice *(Double.parseDouble(orderObj.orderTaxPercentage)/100));
        }

        // Only the literal "0" hides the tax row, and nothing in this method shows it again.
        if ("0".equalsIgnoreCase(orderObj.orderTaxPercentage)) {
            taxLayout.setVisibility(View.GONE);
        }

        price =  netprice - taxprice;

        // The discount is taken from the tax-inclusive total before delivery, and it comes off
        // both the total and the due amount.
        if (orderDiscountPercentage != null && !orderDiscountPercentage.equals("0")) {
            orderDisc =  (netprice * (Double.parseDouble(orderDiscountPercentage)/100));
            discountTV.setText("(-)" + new DecimalFormat("##.##").format(orderDisc));
            netprice = netprice - orderDisc;
            dueprice = dueprice - orderDisc;
        } else {
            discountLayout.setVisibility(View.GONE);
        }

        // Delivery charges apply only while a saved or new address is checked, so pickup and table
        // orders pay none.
        if (deliveryCharges != null && !deliveryCharges.equals("0") && (newAddressCB.isChecked() || recentAddressCB.isChecked())) {
            deliveryChargesTV.setText("(+)" + deliveryCharges);
            netprice = netprice + Double.parseDouble(deliveryCharges);
            dueprice = dueprice + Double.parseDouble(deliveryCharges);
            deliveryChargesLayout.setVisibility(View.VISIBLE);
        } else {
            deliveryChargesLayout.setVisibility(View.GONE);
        }
        // Points reduce only the due amount; the total still shows the full order.
        if (pointsPaymentCB.isChecked() && payedByPointsValue != 0.0) {
            dueprice = dueprice - payedByPointsValue;
            pointsPaymnetLayout.setVisibility(View.VISIBLE);
        } else {
            payedByPointsTV.setText("0");
            pointsPaymnetLayout.setVisibility(View.GONE);
        }

        // Rounded in digits that parseDouble reads, whatever the locale
        DecimalFormat latinDigits = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        netprice = Double.parseDouble(latinDigits.format(netprice));
        dueprice = Double.parseDouble(latinDigits.format(dueprice));

        // subTotalTV shows price unrounded, while the tax row uses the default-locale format.
        subTotalTV.setText(String.valueOf(price));
        taxTV.setText("(+)" + new DecimalFormat("##.##").format(taxprice));
        deliveryChargesTV.setText("(+)" + deliveryCharges);
        totalTV.setText(netprice + " " + getText(R.string.SAR));
        totalDueTV.setText(dueprice + " " + getText(R.string.SAR));
        UpdatePlaceOrderBtn();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        SetPickupBranch(i);
    }

    /**
     * Copies branch i of branchesList into a new selectedbranch, using BranchTitle as the name,
     * and clears branchIsClosed. i must be a valid index, so an empty list throws.
     */
    private void SetPickupBranch(int i) {
        brandObj.brandID = orderObj.brandID;
        selectedbranch = new OrderObject.BranchObject();
        selectedbranch.branchDistance = String.valueOf(branchesList.get(i).Distance);
        selectedbranch.branchName = branchesList.get(i).BranchTitle;
        selectedbranch.branchID = branchesList.get(i).ID;
        selectedbranch.branchLat = branchesList.get(i).Latitude;
        selectedbranch.branchLng = branchesList.get(i).Longitude;
        branchIsClosed = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Shows a dialog that cannot be cancelled. i == 1 is the success case: its OK button opens
     * OrderingBNavigationActivity with finishOrdering and closes checkout. For any other value a
     * notification with the same text is also posted, and if show throws, the notification is
     * posted whatever i is.
     */
    public void ShowMaterialDialog(int i,String title, String desc) {
        MaterialStyledDialog.Builder builder;

        builder = new MaterialStyledDialog.Builder(this);
        builder.setIcon(R.drawable.ic_gift_icon);
        builder.setStyle(Style.HEADER_WITH_TITLE);
        builder.setTitle(title);
        builder.setDescription(desc);
        builder.withDialogAnimation(true);
        builder.withDarkerOverlay(true);
        builder.setCancelable(false);
        builder.setPositiveText(R.string.ok);
        builder.onPositive((dialog, which) -> {if (i == 1)  { startActivity(new Intent(CheckoutActivity.this, OrderingBNavigationActivity.class).putExtra("finishOrdering", true)); finish();} });

        try {
            if (i != 1) {
                ShowSimpleNotification.ShowNotification(CheckoutActivity.this,title,desc);
            }
            builder.show();
        } catch (Exception ex) {
            ShowSimpleNotification.ShowNotification(CheckoutActivity.this,title,desc);
        }
    }

    void InitializePayment() {
        // Only gateway code "2" has a card screen here; "1" and other codes show an error toast,
        // and a null PGCode throws.
        if (PGCode.equals("2")) {
            PayTabsGW();
        } else {
            Toast.makeText(getApplicationContext(), "Error Getting Online payment settings!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Edits the quantity and note of the cart item at position in a dialog. The plus and minus
     * buttons derive the unit price from the shown total: a total of 30.0 for 2 gives 15.0, and
     * plus then shows 3 and 45.0. Update writes the text back to the same item object, puts it
     * back at its position and rebuilds the totals.
     */
    public void OpenItemEditor(final int position) {
        final Animation anim = AnimationUtils.loadAnimation(CheckoutActivity.this, R.anim.shake);
        final OrderObject.ProductsObject productsObject = orderItemObjectList.get(position);
        final Dialog editor = new Dialog(CheckoutActivity.this);
        editor.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        editor.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        editor.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            editor.setContentView(R.layout.order_item_editor_dialog);
        } catch (InflateException e) {
        }

        TextView itemName = editor.findViewById(R.id.itemNameTV);
        itemName.setText(productsObject.Name);

        TextView itemPrice = editor.findViewById(R.id.itemUnitPriceTV);
        itemPrice.setText(productsObject.Price + " " + getText(R.string.SAR));

        TextView itemdesc = editor.findViewById(R.id.itemDescriptionTV);
        itemdesc.setText(productsObject.desc);

        final TextView count = editor.findViewById(R.id.countTV);
        count.setText(productsObject.Quantity);

        final TextView totalprice = editor.findViewById(R.id.itemTotalPrice);
        totalprice.setText(productsObject.NetPrice);

        final EditText orderNote = editor.findViewById(R.id.orderNoteET);
        // "-" stands for no note, so it is not put into the field.
        if (!productsObject.Note.equalsIgnoreCase("-")){
            orderNote.setText(productsObject.Note);
        }

        ImageView imgView = editor.findViewById(R.id.imgView);
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_logo_primary)
                    .error(R.drawable.menu);
            if (productsObject.imgString != null && !productsObject.imgString.isEmpty()) {
                String finalUrl = productsObject.imgString;
                finalUrl = finalUrl.replaceAll(" ", "%20");
                GlideApp.with(CheckoutActivity.this)
                        .load(finalUrl)
                        .apply(requestOptions)
                        .centerInside()
                        .into(imgView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Button updateItemBtn = editor.findViewById(R.id.updateItemBtn);
        updateItemBtn.setOnClickListener(view -> {
            // The typed note is kept only when the item already had a non-empty note, and "-"
            // counts as non-empty; an item whose Note is the empty string gets "-" whatever was
            // typed.
            if (!productsObject.Note.isEmpty()) {
                productsObject.Note = orderNote.getText().toString().trim();

            } else {
                productsObject.Note = "-";
            }

            productsObject.Quantity = count.getText().toString().trim();
            productsObject.NetPrice = totalprice.getText().toString().trim();

            // The object is the one already in the list, so removing and re-adding it at the same
            // position keeps the order before the adapter is notified.
            orderItemObjectList.remove(position);
            orderItemObjectList.add(position, productsObject);

            editor.dismiss();
            CalculatePrice(orderItemObjectList);
            if (orderItemAdapter != null) {
                orderItemAdapter.notifyDataSetChanged();
            }
        });

        ImageView closeEditorIV= editor.findViewById(R.id.closeEditorIV);
        closeEditorIV.setOnClickListener(v-> editor.dismiss());

        ImageView minus_addtocartiv = editor.findViewById(R.id.minus_one_iv);
        ImageView plus_addtocartiv = editor.findViewById(R.id.plus_one_iv);


        minus_addtocartiv.setOnClickListener(view -> {
            int counterNum = Integer.parseInt(count.getText().toString());
            // Dividing by the current count relies on the count text being at least 1, and minus
            // stops at 1.
            double unitPrice = Double.parseDouble(totalprice.getText().toString()) / counterNum ;
            if (counterNum > 1) {
                count.setText(String.valueOf(--counterNum));
                double sum =  (unitPrice  *  (Double.parseDouble(String.valueOf(counterNum))));
                totalprice.setText(new DecimalFormat("##.##").format(sum));
                // The second setText wins, so the field shows String.valueOf(sum) unrounded;
                // Update later copies that text into NetPrice.
                totalprice.setText(String.valueOf(sum));
            } else {
                count.startAnimation(anim);
            }
        });

        plus_addtocartiv.setOnClickListener(view -> {
            int counterNum = Integer.parseInt( count.getText().toString());
            double unitPrice = Double.parseDouble(totalprice.getText().toString()) / counterNum ;
            count.setText(String.valueOf(++counterNum));
            double sum =  (unitPrice  *  (Double.parseDouble(String.valueOf(counterNum))));
            totalprice.setText(new DecimalFormat("##.##").format(sum));
            totalprice.setText(String.valueOf(sum));
        });

        editor.show();
    }

    /**
     * Starts the card payment for dueprice, which already excludes points, and waits for
     * PAYTABS_ACT. The order ID is "a", the MemberID, a dash and the current milliseconds, so each
     * attempt gets a new ID. The title reads orderObj.brandObject.branchObject, which must already
     * be set, as PlaceOrderCheck does before dispatch.
     */
    private void PayTabsGW() {

        String orderId = "a" + sp.getString("MemberID", "null") + "-" + System.currentTimeMillis();
        StringBuilder productsString = new StringBuilder();
        for (OrderObject.ProductsObject productsObject : orderItemObjectList) {
            // Product names are joined with ", ", which leaves a trailing separator.
            productsString.append(productsObject.enName).append(", ");
        }

        Intent in = new Intent(this, PayTabActivity.class);
        in.putExtra("pt_merchant_email", Business);
        in.putExtra("pt_secret_key", Secret);
        in.putExtra("language", "en");
        in.putExtra("pt_transaction_title", orderObj.brandID + " - " +orderObj.brandObject.branchObject.branchID);
        in.putExtra("pt_amount", dueprice);
        in.putExtra("pt_currency_code", "SAR");
        in.putExtra("pt_customer_phone_number", sp.getString("mobilenumber", "-"));
        in.putExtra("pt_customer_email", sp.getString("email", "a@a.com"));
        in.putExtra("pt_order_id", orderId);
        in.putExtra("pt_product_name", productsString.toString());

        // The saved city fills the address, city and state fields for both billing and shipping.
        in.putExtra("pt_address_billing", sp.getString("city", "-"));
        in.putExtra("pt_city_billing", sp.getString("city", "-"));
        in.putExtra("pt_state_billing", sp.getString("city", "-"));
        in.putExtra("pt_country_billing", "SAU");
        in.putExtra("pt_postal_code_billing", "00966"); //Country phone code used as postal code

        in.putExtra("pt_address_shipping", sp.getString("city", "-"));
        in.putExtra("pt_city_shipping", sp.getString("city", "-"));
        in.putExtra("pt_state_shipping", sp.getString("city", "-"));
        in.putExtra("pt_country_shipping", "SAU");
        in.putExtra("pt_postal_code_shipping", "00966"); //Country phone code used as postal code

        in.putExtra("pay_button_color", "#2474bc");
        in.putExtra("pt_is_tokenization", false);
        in.putExtra("pt_is_preauth", false);
        startActivityForResult(in, PAYTABS_ACT);
    }

    public void UpdatePlaceOrderBtn() {
    }
}
