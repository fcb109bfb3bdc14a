/*
 * Shows the details of a single order that arrives as a JSON string in the launching Intent's
 * extras, parsed with Gson into OrderObject. onCreate fills in the status, price breakdown,
 * driver, payment and delivery, pickup or dine-in cards, then hands the products to a RecyclerView
 * adapter. The payment loop and the order-type check both write the shared deliveryAddress field.
 * The map icon's click handler reads that field when tapped and passes it to ShowMapDialog, which
 * puts a marker on a Google map inside a reused dialog. CancelOrder opens a cancellation screen
 * only for status code "1", onActivityResult records a successful cancel, and onBackPressed hands
 * the updated flag back to the caller.
 */
package com.draranor.westernroad.Ordering;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.draranor.westernroad.Ordering.Adapters.OrderItemAdapter;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.Ordering.Utils.SnappingLinearLayoutManager;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Most fields are view references bound once in onCreate. The mutable state shared between
 * onCreate, the click listeners and the result callbacks is deliveryAddress, brandObj,
 * orderStatusCode and updated.
 */
public class OrderDetails extends AppCompatActivity {
    ImageView deliveryAddressIV;
    CheckBox deliveryAddressCB;
    CheckBox pointsPaymentCB;
    CheckBox paymentTypeCB;
    TextView deliveryAddressLabel, deliveryAddressNote;
    TextView brandNameTV;
    TextView orderIDTV;
    TextView deliveryTypeTV;
    TextView paymentMethodLabel;
    TextView orderStatusTV, dateTimeTV;
    /**
     * Starts as an empty instance so onCreate can give it default prices before the Gson parse
     * replaces it. If fromJson throws, this default instance stays in place.
     */
    public OrderObject orderObj = new OrderObject();
    TextView driverContactTV, driverNameTV;
    TextView driverCardTV;
    CardView driverCard;
    CardView loyaltyPaymentMethodCard;
    CardView paymentMethodCard;
    TextView loyaltyPointsTV;

    CardView orderSummaryCard, deliveryAddressCard;
    CardView cancelReasonCard;
    CheckBox cancelReasonCB;
    TextView cancelReason_tv;
    TextView cancelReasonNote;
    RecyclerView orderItemsRV;
    /**
     * This is the adapter's backing list. ParseOrderItems fills it in place, so it must stay the
     * same list object the adapter was built with.
     */
    List<OrderObject.ProductsObject> orderItemObjectList = new ArrayList<>();
    OrderItemAdapter orderItemAdapter;
    SnappingLinearLayoutManager linearLayoutManagerVert;
    SharedPreferences sp;
    /**
     * Updated from the map dialog's camera-idle callback with the current camera target.
     */
    public LatLng myLatLng;
    public OrderObject.PaymentMethod paymentObj = new OrderObject.PaymentMethod();
    /**
     * The location the map icon shows. Each matching payment branch and the dine-in case overwrite
     * it. The click listeners read the field when tapped, so the last assignment made in onCreate
     * is the one displayed.
     */
    public OrderObject.CustomerAddress deliveryAddress = new OrderObject.CustomerAddress();
    public OrderObject.BrandObject brandObj = new OrderObject.BrandObject();

    public OrderObject.BranchObject branchObj = new OrderObject.BranchObject();
    Dialog mapDialog;
    Gson gson = new Gson();
    String orderStatusCode;
    String orderId;
    String orderStatusString;
    /**
     * Set once a cancellation succeeds and returned to the caller by onBackPressed.
     */
    boolean updated = false;
    Button cancleOrder_btn;
    public List<OrderObject.ProductsObject> productsObjList;
    double netprice;
    String orderDiscount;
    String orderDeliveryCharges;
    TextView totalDueTV;
    TextView totalTV;
    TextView orderDiscountTV;
    TextView orderTaxTV;
    TextView orderPayedByPointsTV;
    TextView orderDeliveryTV;
    TextView subTotalTV;
    TextView taxTV;
    double price = 0;
    double taxprice = 0;
    LinearLayout orderDiscountView;
    LinearLayout orderDeliveryCView;
    LinearLayout orderTaxView;
    LinearLayout orderPayByPointsView;

    LinearLayout orderDuePriceView;
    boolean branchIsClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_layout);
        productsObjList = new ArrayList<>();

        // Gives subtotal and total a "0.0" fallback. CalculatePrice shows these if orderObj is not
        // replaced by the parsed order.
        orderObj.orderNetPrice = "0.0";
        orderObj.orderPrice = "0.0";
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both the toolbar arrow and the system back button end in onBackPressed, so either one
        // returns the updated flag.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.tool_bar_txt_color));
        // Private app preferences. ShowMapDialog reads the "lat" and "lng" entries from them.
        sp = getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);
        orderSummaryCard = findViewById(R.id.orderSummaryCard);
        paymentMethodCard = findViewById(R.id.paymentMethodCard);
        deliveryAddressCard = findViewById(R.id.deliveryAddressCard);
        orderDiscountTV = findViewById(R.id.orderDiscountTV);
        orderDeliveryTV = findViewById(R.id.orderDeliveryTV);
        orderTaxTV = findViewById(R.id.orderTaxTV);
        orderPayedByPointsTV = findViewById(R.id.orderPayedByPointsTV);
        orderItemsRV = findViewById(R.id.orderItemsRV);
        driverCardTV = findViewById(R.id.driverCardTV);
        loyaltyPointsTV = findViewById(R.id.loyaltyPointsTV);
        loyaltyPaymentMethodCard = findViewById(R.id.loyaltyPaymentMethodCard);
        driverCard = findViewById(R.id.driverCard);
        driverNameTV = findViewById(R.id.driverNameTV);
        driverContactTV = findViewById(R.id.driverContactTV);
        deliveryAddressLabel = findViewById(R.id.deliveryAddressLabel);
        deliveryAddressNote = findViewById(R.id.deliveryAddressNote);
        deliveryAddressCB = findViewById(R.id.deliveryAddressCB);
        pointsPaymentCB = findViewById(R.id.pointsPaymentCB);
        paymentTypeCB = findViewById(R.id.paymentTypeCB);
        deliveryAddressIV = findViewById(R.id.deliveryAddressIV);

        orderItemsRV = findViewById(R.id.orderItemsRV);
        totalTV = findViewById(R.id.totalTV);
        subTotalTV = findViewById(R.id.subTotalTV);
        taxTV = findViewById(R.id.orderTaxTV);
        totalDueTV = findViewById(R.id.totalDueTV);
        orderDiscountView = findViewById(R.id.orderDiscountView);
        orderDeliveryCView = findViewById(R.id.orderDeliveryCView);
        orderTaxView = findViewById(R.id.orderTaxView);
        orderPayByPointsView = findViewById(R.id.orderPayByPointsView);
        orderDuePriceView = findViewById(R.id.orderDuePriceView);

        orderStatusTV = findViewById(R.id.orderStatusTV);
        dateTimeTV = findViewById(R.id.orderDateTimeTV);
        deliveryTypeTV = findViewById(R.id.deliveryTypeTV);

        brandNameTV = findViewById(R.id.orderBrandTV);
        orderIDTV = findViewById(R.id.orderIDTV);
        paymentMethodLabel = findViewById(R.id.paymentMethodLabel);
        cancleOrder_btn = findViewById(R.id.cancleOrder_btn);

        cancelReason_tv = findViewById(R.id.cancelReason_tv);
        cancelReasonCard = findViewById(R.id.cancelReasonCard);
        cancelReasonCB = findViewById(R.id.cancelReasonCB);
        cancelReasonNote = findViewById(R.id.cancelReasonNote);

        // Any exception during parsing is logged, and setup carries on below with whatever
        // orderObj and view state had been reached.
        try {
            Bundle bundle = getIntent().getExtras();
            // With no extras, onCreate returns before the adapter, payment cards and mapDialog are
            // created.
            if (bundle == null) {
                Log.e(this.getLocalClassName(), "Bundle was null");
                return;
            } else {
                // Expected extras: "orderObj" (order JSON), "orderStatus" (display text),
                // "orderStatusCode" (numeric string) and "orderID".
                String orderObjStr = bundle.getString("orderObj");
                orderStatusString = bundle.getString("orderStatus");
                orderStatusCode = bundle.getString("orderStatusCode");
                orderId = bundle.getString("orderID");
                orderIDTV.setText(getText(R.string.IDLabel) + " : " + orderId);
                orderStatusTV.setText(orderStatusString);

                orderObj = gson.fromJson(orderObjStr, OrderObject.class);

                // parseInt throws NumberFormatException on a null or non-numeric code; the catch
                // below then skips the remaining views in this block. Code 5 shows the cancel
                // reason card, using "-" for a null comment or reason, and hides the cancel
                // button.
                if (Integer.parseInt(orderStatusCode) == 5) {
                    cancelReason_tv.setVisibility(View.VISIBLE);
                    cancelReasonCard.setVisibility(View.VISIBLE);
                    cancelReasonNote.setText(orderObj.comment != null ? orderObj.comment : "-");
                    cancelReasonCB.setText(orderObj.reason != null ? orderObj.reason : "-");

                    cancleOrder_btn.setVisibility(View.GONE);
                }
                // The driver card is shown only when the whole chain from brand to branch to
                // driver is non-null. Otherwise the card and its heading are both hidden.
                if (orderObj.brandObject != null && orderObj.brandObject.branchObject != null && orderObj.brandObject.branchObject.driver != null) {
                    driverNameTV.setText(orderObj.brandObject.branchObject.driver.driverName);
                    driverContactTV.setText(orderObj.brandObject.branchObject.driver.driverMobile);
                } else {
                    driverCard.setVisibility(View.GONE);
                    driverCardTV.setVisibility(View.GONE);

                }
                // The discount, points, delivery and tax rows share one rule. A row is shown only
                // when its amount is non-blank and is not the literal text "0" or "0.0". For
                // example, "0.00" passes all four checks and shows as "(-)0.00".
                if (orderObj.orderDiscount != null && orderObj.orderDiscount.trim().length() > 0 && !orderObj.orderDiscount.equals("0.0") && !orderObj.orderDiscount.equals("0")) {
                    orderDiscountView.setVisibility(View.VISIBLE);
                    orderDiscountTV.setText("(-)" + orderObj.orderDiscount);
                } else {
                    orderDiscountView.setVisibility(View.GONE);

                }
                if (orderObj.orderPayedByPoints != null && orderObj.orderPayedByPoints.trim().length() > 0 && !orderObj.orderPayedByPoints.equals("0.0") && !orderObj.orderPayedByPoints.equals("0")) {
                    orderPayByPointsView.setVisibility(View.VISIBLE);
                    orderPayedByPointsTV.setText("(-)" + orderObj.orderPayedByPoints);
                } else {
                    orderPayByPointsView.setVisibility(View.GONE);

                }
                if (orderObj.orderDeliveryCharges != null && orderObj.orderDeliveryCharges.trim().length() > 0 && !orderObj.orderDeliveryCharges.equals("0.0") && !orderObj.orderDeliveryCharges.equals("0")) {
                    orderDeliveryCView.setVisibility(View.VISIBLE);
                    orderDeliveryTV.setText("(+)" + orderObj.orderDeliveryCharges);
                } else {
                    orderDeliveryCView.setVisibility(View.GONE);

                }
                if (orderObj.orderTax != null && orderObj.orderTax.trim().length() > 0 && !orderObj.orderTax.equals("0.0") && !orderObj.orderTax.equals("0")) {
                    orderTaxView.setVisibility(View.VISIBLE);
                    orderTaxTV.setText("(+)" + orderObj.orderTax);
                } else {
                    orderTaxView.setVisibility(View.GONE);

                }
                // Unlike the rows above, the due amount is shown for any non-blank value,
                // including "0", with the currency label appended.
                if (orderObj.orderDuePrice != null && orderObj.orderDuePrice.trim().length() > 0) {
                    orderDuePriceView.setVisibility(View.VISIBLE);
                    totalDueTV.setText(orderObj.orderDuePrice + " " + getText(R.string.SAR));
                } else {
                    orderDuePriceView.setVisibility(View.GONE);

                }
                // orderDateTime is converted from milliseconds to display text by the shared
                // helper.
                dateTimeTV.setText(CommonFunctions.ConvertMilliSecondsToFormattedDate(orderObj.orderDateTime, ""));
            }
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
            e.printStackTrace();
        }
        // Nested scrolling is off, so the item list scrolls together with its enclosing layout
        // instead of on its own.
        orderItemsRV.setHasFixedSize(true);
        linearLayoutManagerVert = new SnappingLinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        orderItemsRV.setLayoutManager(linearLayoutManagerVert);
        orderItemsRV.setNestedScrollingEnabled(false);

        // The adapter wraps orderItemObjectList, which is still empty here. ParseOrderItems fills
        // it later and notifies the adapter.
        orderItemAdapter = new OrderItemAdapter(orderItemObjectList, this, true);
        orderItemsRV.setAdapter(orderItemAdapter);
        if (orderObj.brandObject != null) {
            brandNameTV.setText(orderObj.brandObject.brandName);
        } else {
            brandNameTV.setVisibility(View.GONE);

        }
        // Defaults before the loop: the online-payment text, with the payment card and its label
        // hidden. Payment IDs 1, 6 and 5 reveal them again.
        paymentTypeCB.setText(getText(R.string.PayedOnline));
        paymentMethodLabel.setVisibility(View.GONE);
        paymentMethodCard.setVisibility(View.GONE);
        // The loop walks every payment entry in list order. An order with several entries runs
        // each matching branch in turn, and later ones overwrite the texts, brandObj and
        // deliveryAddress.
        List<OrderObject.PaymentMethod> payMentMethods = new ArrayList<>(orderObj.orderpayment);
        for (OrderObject.PaymentMethod payMethod : payMentMethods) {

            // ID 1 uses the cash text and home delivery. The customer's note and address fill the
            // address card, and the map shows the customer's address.
            if (payMethod.PaymentID == 1) {
                paymentMethodLabel.setVisibility(View.VISIBLE);
                paymentMethodCard.setVisibility(View.VISIBLE);
                deliveryTypeTV.setText(getText(R.string.homedelivery));

                deliveryAddress = orderObj.customer.customerAddress;
                paymentTypeCB.setText(getText(R.string.cod));
                deliveryAddressCB.setText(orderObj.customer.customerAddress.AddressNote);
                deliveryAddressNote.setText(orderObj.customer.customerAddress.Address);

                deliveryAddressIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowMapDialog(deliveryAddress, null);
                    }
                });

            }
            // ID 6 starts as online payment with home delivery. If branchAddress is "1", it
            // switches to pickup and points the map at the branch.
            if (payMethod.PaymentID == 6) {
                paymentMethodLabel.setVisibility(View.VISIBLE);
                paymentMethodCard.setVisibility(View.VISIBLE);
                brandObj = orderObj.brandObject;

                paymentTypeCB.setText(getText(R.string.PayedOnline));
                deliveryAddress = orderObj.customer.customerAddress;
                deliveryAddressCB.setText(orderObj.customer.customerAddress.Address + " ");
                deliveryTypeTV.setText(getText(R.string.homedelivery));
                deliveryAddressIV.setOnClickListener(v -> {
                    ShowMapDialog(deliveryAddress, null);
                });
                // A null branchAddress leaves the home-delivery texts and customer address set
                // just above.
                if (orderObj.customer.customerAddress.branchAddress != null) {
                    if (orderObj.customer.customerAddress.branchAddress.equals("1")) {
                        deliveryTypeTV.setText(getText(R.string.pickupfrombranch));

                        deliveryAddressCB.setText(brandObj.branchObject.branchName);
                        deliveryAddressNote.setText(getText(R.string.pickupfrombranch));
                        // Branch coordinates are wrapped in a CustomerAddress because
                        // ShowMapDialog reads Lat, Log and AddressNote. AddressNote carries
                        // branchID, so the marker title becomes the branch ID.
                        OrderObject.CustomerAddress addressObj = new OrderObject.CustomerAddress();
                        addressObj.AddressNote = brandObj.branchObject.branchID;
                        addressObj.AddressNote = brandObj.branchObject.branchID;
                        addressObj.Lat = brandObj.branchObject.branchLat;
                        addressObj.Log = brandObj.branchObject.branchLng;

                        deliveryAddress = addressObj;

                    } else {
                        deliveryTypeTV.setText(getText(R.string.homedelivery));
                        deliveryAddressCB.setText(deliveryAddress.AddressNote);
                        deliveryAddressNote.setText(deliveryAddress.Address);

                    }
                }
                deliveryAddressIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowMapDialog(deliveryAddress, null);
                    }
                });
            }
            // ID 3 (points) overrides the earlier orderPayedByPoints decision. The points row
            // shows PaymentAmount when it is non-null and is hidden otherwise. This branch reveals
            // the loyalty card but not the regular payment card.
            if (payMethod.PaymentID == 3) {
                if (payMethod.PaymentAmount != null) {
                    orderPayByPointsView.setVisibility(View.VISIBLE);
                    orderPayedByPointsTV.setText("(-)" + payMethod.PaymentAmount);
                } else {
                    orderPayByPointsView.setVisibility(View.GONE);
                }
                loyaltyPointsTV.setVisibility(View.VISIBLE);
                loyaltyPaymentMethodCard.setVisibility(View.VISIBLE);
                pointsPaymentCB.setChecked(true);
                brandObj = orderObj.brandObject;
                deliveryAddress = orderObj.customer.customerAddress;
                // Pickup versus delivery is chosen the same way as for ID 6. Here deliveryAddress
                // already holds the customer address, which the else branch uses for its texts.
                if (orderObj.customer.customerAddress.branchAddress != null) {
                    if (orderObj.customer.customerAddress.branchAddress.equals("1")) {
                        deliveryTypeTV.setText(getText(R.string.pickupfrombranch));

                        deliveryAddressCB.setText(brandObj.branchObject.branchName);
                        deliveryAddressNote.setText(getText(R.string.pickupfrombranch));
                        OrderObject.CustomerAddress addressObj = new OrderObject.CustomerAddress();
                        addressObj.AddressNote = brandObj.branchObject.branchID;
                        addressObj.AddressNote = brandObj.branchObject.branchID;
                        addressObj.Lat = brandObj.branchObject.branchLat;
                        addressObj.Log = brandObj.branchObject.branchLng;

                        deliveryAddress = addressObj;
                    } else {
                        deliveryTypeTV.setText(getText(R.string.homedelivery));
                        deliveryAddressCB.setText(deliveryAddress.AddressNote);
                        deliveryAddressNote.setText(deliveryAddress.Address);
                    }
                }

                deliveryAddressIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowMapDialog(deliveryAddress, null);
                    }
                });
            }
            // ID 5 (pay at branch) changes the location only when branchAddress is "1". The equals
            // call is on the literal, so a null branchAddress simply fails the test. Without
            // pickup, deliveryAddress and the delivery texts keep whatever earlier code set.
            if (payMethod.PaymentID == 5) {
                paymentMethodLabel.setVisibility(View.VISIBLE);
                paymentMethodCard.setVisibility(View.VISIBLE);
                brandObj = orderObj.brandObject;

                paymentTypeCB.setText(getText(R.string.payAtBranch));

                if ("1".equals(orderObj.customer.customerAddress.branchAddress)) {
                    deliveryTypeTV.setText(getText(R.string.pickupfrombranch));

                    deliveryAddressCB.setText(brandObj.branchObject.branchName);
                    // In this branch the address note shows the branch ID rather than the pickup
                    // label used by IDs 6 and 3.
                    deliveryAddressNote.setText(brandObj.branchObject.branchID);
                    OrderObject.CustomerAddress addressObj = new OrderObject.CustomerAddress();
                    addressObj.AddressNote = brandObj.branchObject.branchID;
                    addressObj.Lat = brandObj.branchObject.branchLat;
                    addressObj.Log = brandObj.branchObject.branchLng;

                    deliveryAddress = addressObj;
                    deliveryAddressIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowMapDialog(deliveryAddress, null);
                        }
                    });
                }
            }
        }
        // Runs after the payment loop, so orderType has the last word on the delivery-type text. 0
        // is home delivery, 1 is pickup and 2 is dine-in.
        if (orderObj.orderType == 0) {
            deliveryTypeTV.setText(getText(R.string.homedelivery));
        } else if (orderObj.orderType == 1) {
            deliveryTypeTV.setText(getText(R.string.pickupfrombranch));

        } else if (orderObj.orderType == 2) {
            // Dine-in reads brandObj, which is whatever the payment loop assigned (IDs 6, 3 or 5)
            // or else the field's initial instance. The table code and branch name fill the
            // address card, and the map points at the branch.
            deliveryTypeTV.setText(getText(R.string.dineInLabel));
            deliveryAddressLabel.setText(getText(R.string.dineIn));
            deliveryAddressCB.setText(brandObj.branchObject.tableCode);
            deliveryAddressNote.setText(brandObj.branchObject.branchName);
            OrderObject.CustomerAddress addressObj = new OrderObject.CustomerAddress();
            addressObj.AddressNote = brandObj.branchObject.branchName;
            addressObj.Lat = brandObj.branchObject.branchLat;
            addressObj.Log = brandObj.branchObject.branchLng;
            deliveryAddress = addressObj;
            deliveryAddressIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowMapDialog(deliveryAddress, null);
                }
            });
        }

        // Loads the products and the price texts into the list and summary card.
        if (orderObj != null) {
            ParseOrderItems(orderObj);
        }
        setTitle(getText(R.string.OrderDetails));
        // The map dialog is built once, at the end of onCreate, and reused by every ShowMapDialog
        // call. An inflation failure is only printed, which leaves the dialog without its views.
        mapDialog = new Dialog(this);
        mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            mapDialog.setContentView(R.layout.map_dialog);
        } catch (InflateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends the order's products to the adapter's list, sets the price texts, then refreshes the
     * list. Any exception, such as a null products list making addAll throw, is printed, and the
     * list stays as it was before the failing step.
     */
    private void ParseOrderItems(OrderObject orderObject) {
        try {

            orderItemObjectList.addAll(orderObject.products);
            CalculatePrice(orderItemObjectList);
            orderItemAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status code 1 opens the cancellation screen. Codes 2 to 5 each shake the status text
     * and show their own message. Any other code gets a generic message that includes the current
     * status text. A non-numeric code makes parseInt throw, which this method does not catch.
     */
    public void CancelOrder(View view) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (Integer.parseInt(orderStatusCode) == 1) {

            // Request code 100 is what onActivityResult matches. The customer object goes as JSON,
            // together with the order ID.
            startActivityForResult(new Intent(OrderDetails.this, CancelOrderActivity.class)
                    .putExtra("customerInfo", gson.toJson(orderObj.customer))
                    .putExtra("orderID", orderId), 100);

        } else if (Integer.parseInt(orderStatusCode) == 2) {
            orderStatusTV.startAnimation(shakeAnimation);
            Toast.makeText(this, getText(R.string.orderisalreadyinthekitchen), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(orderStatusCode) == 3) {
            orderStatusTV.startAnimation(shakeAnimation);
            Toast.makeText(this, getText(R.string.orderAlreadyOutForDelivery).toString(), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(orderStatusCode) == 4) {
            orderStatusTV.startAnimation(shakeAnimation);
            Toast.makeText(this, getText(R.string.orderAlreadycompleted).toString(), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(orderStatusCode) == 5) {
            orderStatusTV.startAnimation(shakeAnimation);
            Toast.makeText(this, getText(R.string.alreadyCancelled).toString(), Toast.LENGTH_SHORT).show();
        } else {
            orderStatusTV.startAnimation(shakeAnimation);
            Toast.makeText(this, getText(R.string.ordercannotbecancelledNow).toString() + "( " + orderStatusTV.getText() + " )", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("updated")) {
                if (data.getBooleanExtra("updated", false)) {
                    orderStatusTV.setText(getText(R.string.cancelledLabel));
                    orderStatusCode = "5";
                    updated = true;
                }
            }


        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("updated", updated);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Shows a read-only map for either an address or a branch, in that order of precedence. If
     * both are null, the dialog is dismissed and nothing else happens. Coordinates are parsed with
     * Double.parseDouble, which throws on null or non-numeric text. The dialog's layout must have
     * been inflated in onCreate for the findViewById calls to return views.
     */
    public void ShowMapDialog(OrderObject.CustomerAddress deliveryAddress, OrderObject.BranchObject branchObject) {
        double lat;
        double lng;
        String title = "";
        Button useAddrBtn = mapDialog.findViewById(R.id.useAddrBtn);
        ImageView centerMarker = mapDialog.findViewById(R.id.centerMarker);
        TextView detailTV = mapDialog.findViewById(R.id.detailTV);
        CardView detailCV = mapDialog.findViewById(R.id.detailCV);
        // The stored position defaults to "0.0", so parseDouble gets a number even before any
        // location has been saved.
        String lat_str = sp.getString("lat", "0.0");
        double my_lat = Double.parseDouble(Objects.requireNonNull(lat_str));
        String lng_str = sp.getString("lng", "0.0");
        double my_lng = Double.parseDouble(Objects.requireNonNull(lng_str));
        if (deliveryAddress != null) {
            lat = Double.parseDouble(deliveryAddress.Lat);
            lng = Double.parseDouble(deliveryAddress.Log);
            title = deliveryAddress.AddressNote;
            // The centre marker, detail card and use-address button are hidden because this dialog
            // only displays a location and does not let the user pick one.
            centerMarker.setVisibility(View.GONE);
            detailTV.setVisibility(View.GONE);
            detailCV.setVisibility(View.GONE);
            useAddrBtn.setVisibility(View.GONE);
        } else if (branchObject != null) {
            lat = Double.parseDouble(branchObject.branchLat);
            lng = Double.parseDouble(branchObject.branchLng);
            title = branchObject.branchName + " ";
            centerMarker.setVisibility(View.GONE);
            detailTV.setVisibility(View.GONE);
            detailCV.setVisibility(View.GONE);
            useAddrBtn.setVisibility(View.GONE);
        } else {
            mapDialog.dismiss();
            return;
        }
        // Copied into local variables so the map callback below can capture them.
        String finalTitle = title;
        double finalLat = lat;
        double finalLng = lng;
        // Looks up the map fragment by R.id.map in the activity's fragment manager. If none is
        // found, a new SupportMapFragment instance is used instead.
        SupportMapFragment[] fragment = {(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)};
        if (fragment[0] == null) {
            fragment[0] = new SupportMapFragment();
        }
        // Once the map is ready, it adds a fixed marker titled with the note or branch name and
        // moves the camera there at zoom level 16. The map toolbar is off and the zoom buttons are
        // on.
        fragment[0].getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                LatLng address_latlng = new LatLng(finalLat, finalLng);
                googleMap.addMarker(new MarkerOptions()
                        .position(address_latlng)
                        .draggable(false)
                        .title(finalTitle));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(address_latlng, 16));
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // Every time the camera stops, its centre is stored in myLatLng.
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        myLatLng = googleMap.getCameraPosition().target;
                    }
                });
            }
        });

        // The dialog is shown at once; the marker and camera move follow whenever the map callback
        // fires.
        mapDialog.show();

    }


    /**
     * Shows the prices stored on orderObj rather than totals worked out from the products. The
     * subtotal is orderPrice and the total is orderNetPrice plus the currency label. An empty or
     * null tax is replaced with "0.0", both on screen and in orderObj.orderTax. For example, an
     * orderTax of "" becomes "0.0".
     */
    public void CalculatePrice(List<OrderObject.ProductsObject> productsObjectList) {

        subTotalTV.setText(String.valueOf(orderObj.orderPrice));

        if (orderObj.orderTax != null && !orderObj.orderTax.isEmpty())
            taxTV.setText(orderObj.orderTax);
        else {
            taxTV.setText(0.0 + "");
            orderObj.orderTax = 0.0 + "";
            taxTV.setText(orderObj.orderTax);
        }
        totalTV.setText(orderObj.orderNetPrice + " " + getText(R.string.SAR));

    }
}
