/*
 * Lists promo codes from the promoCodes table as colored cards, and on a tap may claim a reward
 * over the network before opening a coupon dialog. The constructor loads its own cursor.
 * onBindViewHolder reads one row, decides from usedOn whether the code was used, and colors the
 * card from the image and url columns. For an unused code with a url, the click listener calls
 * SendRewards, which sends a Volley GET and, on a "Done" reply, stores the current time in usedOn
 * through DBHelper. swapCursor closes the held cursor before replacing it.
 */
package com.draranor.westernroad.SQLDB;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.ConnectionDetector;
import com.draranor.westernroad.Utils.GeneralDialogFragment;
import com.draranor.westernroad.app.AppController;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.PromoCodeViewHolder> {
    private Context mContext;
    /**
     * Opened by this adapter, read by each bind and getItemCount, and closed by swapCursor.
     */
    private Cursor mCursor;

    // The passed cursor is ignored; all promo codes are loaded here instead.
    public PromoCodesAdapter(Context context, Cursor cursor) {
        mContext = context;
        // Rows come newest id first.
        mCursor = new DBHelper(context).getAllDataInTable("promoCodes", "id DESC");
    }


    @Override
    public PromoCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.promocodes_layout, parent, false);
        return new PromoCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PromoCodeViewHolder holder, int position) {

        // A position the cursor cannot reach leaves the holder unchanged.
        if (!mCursor.moveToPosition(position)) {
            return;
        }
        String title = mCursor.getString(mCursor.getColumnIndex("title"));
        String body = mCursor.getString(mCursor.getColumnIndex("body"));
        String timeAgo = mCursor.getString(mCursor.getColumnIndex("timeAgo"));
        // url, image and usedOn must be non-null, because their lengths are taken below; an empty
        // string is the "not set" value.
        final String url = mCursor.getString(mCursor.getColumnIndex("url"));
        final String imgUrl = mCursor.getString(mCursor.getColumnIndex("image"));
        String usedOn = mCursor.getString(mCursor.getColumnIndex("usedOn"));

        final int[] used = {mCursor.getInt(mCursor.getColumnIndex("used"))};
        final int id = mCursor.getInt(mCursor.getColumnIndex("id"));

        // timeAgo must be epoch milliseconds as digits, or Long.parseLong throws during binding.
        CharSequence finalTimeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(timeAgo), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        CharSequence finalTimeAgoUsed;
        // A code counts as used once it has a usage time.
        final int finalUsed;
        // For example, an empty usedOn gives finalUsed 0 and "-", while a time stored by
        // SendRewards gives finalUsed 1 and a relative text such as "2 hours ago".
        if (usedOn.length() > 0) {
            finalTimeAgoUsed = DateUtils.getRelativeTimeSpanString(Long.parseLong(usedOn), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            finalUsed = 1;
        } else {
            finalTimeAgoUsed = "-";
            finalUsed = 0;
        }


        // Codes without an image are tinted green; as traced below, an empty image with a url
        // stays green, and an empty image with an empty url ends red.
        if (imgUrl.length() == 0) {
            holder.usedIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.Green));
            holder.rel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.Green));
        }

        // Runs after the green branch, so red overrides green when both image and url are empty.
        if (imgUrl.length() == 0 && url.length() == 0) {
            holder.rel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.Red));
        }

        holder.itemView.setTag(id);
        // Only image codes show the used icon; a used one turns grey, and an unused one keeps
        // whatever background it already had.
        if (imgUrl.length() > 0) {
            holder.usedIcon.setVisibility(View.VISIBLE);
            if (finalUsed == 1) {
                holder.usedIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                holder.rel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        } else {
            holder.usedIcon.setVisibility(View.GONE);
        }
        holder.title.setText(title);
        holder.body.setText(body);
        holder.timeAgo.setText(finalTimeAgo);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.e("used[0]", used[0] + " ");
                // The request is sent only for an unused code with a url; the dialog opens at once
                // without waiting for the reply, so it shows the state read at bind time.
                if (url.length() > 0 && finalUsed == 0) {
                    SendRewards(url, id);
                }
                // mContext must be an Activity, or the cast throws ClassCastException.
                final FragmentManager fm = ((Activity) mContext).getFragmentManager();
                GeneralDialogFragment niceDialog;
                // Labels come from the row: free meal for image codes and bonus points otherwise;
                // "valid" only when the code is unused and has no url, else "-"; Available or Used
                // for image codes and Redeemed for the rest. For example, no image, a url and
                // unused gives bonus points, "-" and Redeemed. The flag is true for codes without
                // an image, and the row's background and icon views are handed to the dialog.
                niceDialog = GeneralDialogFragment.newInstance(id, "coupon", imgUrl.length() > 0 ? mContext.getText(R.string.freeMeal).toString() : mContext.getText(R.string.bonusPoints).toString(), title, body, finalTimeAgo.toString(), finalUsed == 0 && url.length() == 0 ? mContext.getText(R.string.valid).toString() : "-", imgUrl.length() != 0 ? (finalUsed == 0 ? mContext.getText(R.string.Available).toString() : mContext.getText(R.string.Used).toString()) : mContext.getText(R.string.Redeemed).toString(), finalTimeAgoUsed.toString(), url, imgUrl, imgUrl.length() <= 0, holder.rel, holder.usedIcon);
                niceDialog.show(fm, "coupon");
                niceDialog.setCancelable(true);
            }
        });

    }

    /**
     * Shows a header-styled dialog whose text is timeAgo, a newline, then body; it is not
     * cancelable, and the close callback does no work of its own. promo and id are not read.
     */
    private void ShowPopUp(String promo,String title,String body,int id,String timeAgo){
        if(mContext!=null) {
            MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setDescription(timeAgo+"\n"+body);
            builder.withDialogAnimation(true);
            builder.setCancelable(false);
            builder.setStyle(Style.HEADER_WITH_TITLE);
            builder.setPositiveText(R.string.close);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                }
            });
            builder.show();

        }
    }
    /**
     * Sends a GET to url only when ConnectionDetector reports a connection; offline, nothing is
     * sent or reported. The adapter's cursor is not reloaded here.
     */
    public void SendRewards(String url, final int id) {
        Log.e("SendRewards", url);

        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RepsonseString", response);
                        String success = "";
                        try {
                            JSONObject json = new JSONObject(response);
                            // The reply must be a JSON object with a Response string; bad JSON or
                            // a missing key throws JSONException, which is logged. Only "Done", in
                            // any case, marks the code.
                            success = json.getString("Response");
                            if (success.equalsIgnoreCase("Done")) {
                                // getTimeInMillis returns epoch milliseconds whatever the zone, so
                                // the stored text is what onBindViewHolder parses back with
                                // Long.parseLong.
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
                                long nowMilliSeconds = calendar.getTimeInMillis();
                                DBHelper db = new DBHelper(mContext);
                                db.updateTableValue("promoCodes", "usedOn", String.valueOf(nowMilliSeconds), id);
                                Log.e("Response", success);
                            } else {
                                Log.e("Response", success);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("JSONException", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, and usedOn stays empty, so a later tap
                // sends the request again.
                Log.e("VolleyError", error.toString());
            }
        });
        if (new ConnectionDetector(mContext).isConnectingToInternet()) {
            // DefaultRetryPolicy takes a timeout, a retry count and a backoff factor; a retry
            // count of 0 means a single attempt.
            req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req);
        }
    }


    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the row's id column.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions.
        return position;
    }

    /**
     * The old cursor is closed first, including the one the constructor opened; a null cursor is
     * stored without notifying the list.
     */
    public void swapCursor(Cursor newCursor) {
        if (mCursor != null) {
            mCursor.close();
        }

        mCursor = newCursor;
        if (newCursor != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the card's views once per holder; time is never assigned here, so it stays null.
     */
    public class PromoCodeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView body;
        public TextView timeAgo;
        public TextView time;
        public ImageView usedIcon;
        public ImageView nLogo;
        public CardView cardView;
        public RelativeLayout rel;

        public PromoCodeViewHolder(View itemView) {
            super(itemView);
            nLogo = (ImageView) itemView.findViewById(R.id.nLogo);
            title = (TextView) itemView.findViewById(R.id.promoTitle);
            body = (TextView) itemView.findViewById(R.id.promoDesc);
            timeAgo = (TextView) itemView.findViewById(R.id.timeAgo);
            usedIcon = (ImageView) itemView.findViewById(R.id.usedIcon);
            cardView = (CardView) itemView.findViewById(R.id.notification_card);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
        }
    }
}
