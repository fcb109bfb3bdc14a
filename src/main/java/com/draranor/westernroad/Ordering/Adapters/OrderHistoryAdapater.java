/*
 * Fills order history cards from OrderDetailsObject entries. Each card shows the product names
 * joined into one line, a relative order time, the net price, the order ID, a status label and
 * color derived from the status code, and the brand image. Tapping a card opens OrderDetails
 * through startActivityForResult with request code 2000. The order is passed as Gson JSON,
 * together with its ID, the resolved status label and the raw status code. Rows whose orderObject
 * is null are left as inflated, and a one-second guard shared by all cards drops repeated taps.
 */
package com.draranor.westernroad.Ordering.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.draranor.westernroad.Ordering.Objects.OrderHistoryObject;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.Ordering.OrderDetails;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GlideApp;

import java.util.List;

public class OrderHistoryAdapater extends RecyclerView.Adapter<OrderHistoryAdapater.ViewHolder>{

    private List<OrderHistoryObject.OrderDetailsObject> ordersList;
    private Context activity;
    /**
     * One timestamp for the whole list, so an accepted tap on any order blocks taps on all orders
     * for 1000 ms.
     */
    private long mLastClickTime = 0;

    public OrderHistoryAdapater(List<OrderHistoryObject.OrderDetailsObject> cList, Context mActivity){
        this.ordersList = cList;
        this.activity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_history_card_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The holder is kept out of the recycled pool, so a card skipped by the early return below
        // never shows data from another order.
        holder.setIsRecyclable(false);
        OrderHistoryObject.OrderDetailsObject orderDetailsObject = ordersList.get(position);

        // An order without orderObject keeps the freshly inflated card unchanged and gets no click
        // listener.
        if(orderDetailsObject.orderObject == null)
            return;

        // orderDate must be a numeric string of epoch milliseconds, or Long.parseLong throws
        // NumberFormatException. SECOND_IN_MILLIS is the smallest unit, so an order from 30
        // seconds ago reads as "30 seconds ago" in the device locale.
        CharSequence dateRange = DateUtils.getRelativeTimeSpanString(Long.parseLong(orderDetailsObject.orderDate), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

        String productsString = "";

        // products must be non-null, or the loop throws. Each name is appended with a trailing ",
        // ".
        for (OrderObject.ProductsObject productsObject : orderDetailsObject.orderObject.products) {


            productsString += productsObject.Name +", ";

        }

        // brandID is the fallback text. It stays only when no product names were collected.
        holder.orderBrandTV.setText(orderDetailsObject.orderObject.brandID);

        if(productsString.length()>0)
        {
            // The regex ", $" strips the one trailing separator. For example, products A and B
            // build "A, B, ", which becomes "A, B".
            holder.orderBrandTV.setText(productsString.replaceAll(", $",""));
        }

        holder.orderDateTV.setText(dateRange);
        holder.orderCostTV.setText(orderDetailsObject.orderObject.orderNetPrice + " "+activity.getText(R.string.SAR));
        // This raw status text is replaced below by the label derived from orderStatusCode.
        holder.orderStatusTV.setText(orderDetailsObject.orderStatus);
        holder.orderIDTV.setText(activity.getText(R.string.IDLabel)+" : "+orderDetailsObject.orderID);
        String orderStatus;
        // Default label for any code other than 1 to 5. Such codes also get the BrandColor strip.
        orderStatus = activity.getString(R.string.processingLabel);

        // orderStatusCode must not be null, because equalsIgnoreCase is called on it. Codes 1 to 5
        // map to new, in the kitchen, out for delivery, completed and cancelled, each with its own
        // color.
        if(orderDetailsObject.orderStatusCode.equalsIgnoreCase("1")){
            orderStatus = activity.getString(R.string.newLable);

            holder.statusColorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.newOrder));
        }else if(orderDetailsObject.orderStatusCode.equalsIgnoreCase("2")){
            orderStatus = activity.getString(R.string.inTheKitchen);

            holder.statusColorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.inKitchen));
        }else if(orderDetailsObject.orderStatusCode.equalsIgnoreCase("3")){
            orderStatus = activity.getString(R.string.outForDelivery);

            holder.statusColorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.outForDelivery));
        }else if(orderDetailsObject.orderStatusCode.equalsIgnoreCase("4")){
            orderStatus = activity.getString(R.string.completedLabel);

            holder.statusColorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.completed));
        }else if(orderDetailsObject.orderStatusCode.equalsIgnoreCase("5")){
            holder.statusColorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.orderCancelled));
            orderStatus = activity.getString(R.string.cancelledLabel);
        }else{
            holder.statusColorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.BrandColor));
        }

        holder.orderStatusTV.setText(orderStatus);



        try
        {
            // Spaces in the image URL are replaced with %20 before logging and loading. A null
            // brandObject or brandImage throws inside this try and is only printed, leaving the
            // image view as inflated.
            Log.e("BrandImage",orderDetailsObject.orderObject.brandObject.brandImage.replaceAll(" ","%20"));
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_animated_loading) // Placeholder image while loading
                    .error(R.drawable.ic_logo_primary); // Error image if loading fails
            GlideApp.with(activity).load(orderDetailsObject.orderObject.brandObject.brandImage.replaceAll(" ","%20")).apply(myOptions).centerInside().into(holder.brandImage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // orderStatus is reassigned above, so this effectively final copy is what the anonymous
        // listener can capture.
        String finalOrderStatus = orderStatus;
        holder._cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Example: with the last accepted tap at 12000 ms, a tap at 12700 ms is dropped
                // and a tap at 13050 ms is handled.
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent cart = new Intent(activity.getApplicationContext(), OrderDetails.class);
                Gson gson = new Gson();
                // Only orderObject is serialized. The ID, resolved label and code travel as
                // separate extras.
                String myJson = gson.toJson(orderDetailsObject.orderObject);
                cart.putExtra("orderObj",myJson);
                cart.putExtra("orderID",orderDetailsObject.orderID);
                cart.putExtra("orderStatus", finalOrderStatus);
                cart.putExtra("orderStatusCode",orderDetailsObject.orderStatusCode);
                // If the Context is not an Activity, the ClassCastException is logged instead of
                // crashing. A failed start is logged the same way.
                try
                {
                    ((Activity)activity).startActivityForResult(cart,2000);
                }
                catch (Exception exception)
                {
                    Log.e("e",exception.getMessage());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A view type per position keeps each holder tied to its own order row.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView _cardView;
        ImageView brandImage;
        TextView orderBrandTV,orderIDTV,orderStatusTV,orderDateTV,orderCostTV, statusColorView;
        public ViewHolder(View view){
            super(view);
            brandImage = view.findViewById(R.id.brandImage);
            orderBrandTV = view.findViewById(R.id.orderBrand);
            orderIDTV = view.findViewById(R.id.orderID);
            orderStatusTV = view.findViewById(R.id.orderStatus);
            orderDateTV = view.findViewById(R.id.orderDate);
            orderCostTV = view.findViewById(R.id.orderCost);
            // statusColorView is a TextView used here only for its background color.
            statusColorView = view.findViewById(R.id.statusColorView);

            _cardView = (CardView) view.findViewById(R.id.brandCard);
        }
    }
}
