/*
 * Shows stored notification rows from a database cursor as cards, and acts on a tap according to
 * each row's targetActivity text. onBindViewHolder reads every column for one position, picks an
 * icon and highlights unread rows. Its click listener marks the row read through DBHelper and
 * rereads the notifications table with swapCursor. It then opens a promo dialog, starts the Survey
 * screen, or shows an AlertDialog through ShowPopUp. The adapter owns the cursor it holds, and
 * swapCursor closes the previous one before taking the next.
 */
package com.draranor.westernroad.SQLDB;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Activities.Survey;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GeneralDialogFragment;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {
    private Context mContext;
    /**
     * Read by every bind and by getItemCount, and closed by swapCursor when it is replaced.
     */
    private Cursor mCursor;

    public NotificationsAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    @Override
    public NotificationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.notification_item, parent, false);
        return new NotificationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationsViewHolder holder, int position) {

        // A position the cursor cannot reach leaves the holder as it was, instead of reading a
        // missing row.
        if (!mCursor.moveToPosition(position)) {
            return;
        }
        // Columns are looked up by name on each bind, so the query behind the cursor must supply
        // every name read here.
        String title =mCursor.getString(mCursor.getColumnIndex("title"));
        String body = mCursor.getString(mCursor.getColumnIndex("body"));
        String timeAgo = mCursor.getString(mCursor.getColumnIndex("timeAgo"));
        String time = mCursor.getString(mCursor.getColumnIndex("time"));
        String transID = mCursor.getString(mCursor.getColumnIndex("transactionID"));
        String questions = mCursor.getString(mCursor.getColumnIndex("questions"));
        String targetActivity = mCursor.getString(mCursor.getColumnIndex("targetActivity"));
        String promoUrl = mCursor.getString(mCursor.getColumnIndex("promoURL"));
        // viewed and id are final so the click listener can use them; the listener works from
        // these bind-time copies, not from the cursor, which swapCursor may have closed by the
        // time of the tap.
        final int viewed= mCursor.getInt(mCursor.getColumnIndex("viewed"));
        final int id = mCursor.getInt(mCursor.getColumnIndex("id"));
        holder.itemView.setTag(id);


        // Unread rows (viewed 0) get the new-notification color, and a tap switches the card to
        // offwhite; getItemViewType gives each position its own type, so a holder is only rebound
        // for its own position.
        if(viewed==0) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.newnotificaitoncolor));
        }


        // The icon is chosen by a case-insensitive match on targetActivity, so "PROMO" gets the
        // promo icon; null, empty or unlisted values leave the icon untouched.
        if(targetActivity!=null && !targetActivity.isEmpty()){
            if(targetActivity.equalsIgnoreCase("Promotion")|| targetActivity.equalsIgnoreCase("Promotions")|| targetActivity.equalsIgnoreCase("Promo")) {
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_n_promo));
            }else if(targetActivity.equalsIgnoreCase("Survey")|| targetActivity.equalsIgnoreCase("Surveys")){
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_survey));

            }else if(targetActivity.equalsIgnoreCase("Transaction")|| targetActivity.equalsIgnoreCase("Transactions")) {
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_transaction));
            }else if(targetActivity.equalsIgnoreCase("appUpdate")|| targetActivity.equalsIgnoreCase("appUpdate")){
                holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_download));
            }
        }

        // timeAgo must hold epoch milliseconds as digits, or Long.parseLong throws during binding;
        // a value 300000 ms before now renders as "5 minutes ago", with seconds as the finest
        // unit.
        CharSequence finalTimeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(timeAgo), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

        holder.title.setText(title);
        holder.body.setText(body);
        holder.timeAgo.setText(finalTimeAgo);
        holder.time.setText(time);


        // Each tap marks the row read, refreshes the list, then branches on targetActivity; every
        // branch uses the strings captured at bind time.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DBHelper db = new DBHelper(mContext);
                if(viewed == 0) {
                        // The update result is only logged, and the tap continues either way.
                        boolean updated = db.updateTableValue(1, id);
                        if(updated)
                            Log.e("updated","TRUE");
                        else
                            Log.e("updated","FALSE");
                }


                // Read again, so that a row bound anew shows it read
                swapCursor(db.getAllDataInTable(DBHelper.NOTIFICATIONS, "id DESC"));
                // The tapped card is recolored directly, so it changes at once without waiting for
                // a rebind.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.offwhite));

                // With a null targetActivity the tap ends here, after the row has been marked
                // read.
                if(targetActivity!=null){
                    if(targetActivity.equalsIgnoreCase("Promotion")|| targetActivity.equalsIgnoreCase("Promotions")|| targetActivity.equalsIgnoreCase("webview")) {
                        if(promoUrl!=null && !promoUrl.isEmpty()) {

                            // mContext must be an Activity here, or the cast throws
                            // ClassCastException.
                            FragmentManager fm = ((Activity) mContext).getFragmentManager();

                            GeneralDialogFragment niceDialog = GeneralDialogFragment.newInstance("Promo","Promo"," ",promoUrl);
                            niceDialog.show(fm,"dialog");
                            // Set after show, so the dialog fragment still comes up
                            // non-cancelable; back and outside touches do not close it.
                            niceDialog.setCancelable(false);
                        }
                    }else if(targetActivity.equalsIgnoreCase("Survey")|| targetActivity.equalsIgnoreCase("Surveys")){
                            // A survey needs both questions and a transaction ID; the notification
                            // row is deleted before the Survey screen starts.
                            if(questions!=null && !questions.isEmpty() && transID!=null && !transID.isEmpty()) {
                                new DBHelper(mContext).deleteNotification(id);

                                // FLAG_ACTIVITY_SINGLE_TOP reuses a Survey already on top of the
                                // stack instead of stacking a second one.
                                mContext.startActivity(new Intent(mContext, Survey.class)
                                        .putExtra("topString", title)
                                        .putExtra("Transaction_ID", transID)
                                        .putExtra("Questions", questions)
                                        .putExtra("id",id)
                                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        );
                            }else{
                                // Missing survey data only shows a short toast, and the row stays
                                // in the table.
                                Toast.makeText(mContext,mContext.getText(R.string.surveyIsntReady),Toast.LENGTH_SHORT).show();
                            }
                    }else if(targetActivity.equalsIgnoreCase("popup")||targetActivity.equalsIgnoreCase("popups")) {
                        // Popups need both a title and a body; if either is null or empty, the tap
                        // ends silently.
                        if((title==null||title.isEmpty()) || (body ==null || body.isEmpty()))
                            return;
                        ShowPopUp(targetActivity,title,body,id);

                    }else if(targetActivity.equalsIgnoreCase("appupdate")|| targetActivity.equalsIgnoreCase("appupdate")){
                        if((title==null||title.isEmpty()) || (body ==null || body.isEmpty()))
                            return;
                        // Passing targetActivity through makes ShowPopUp add the store button.
                        ShowPopUp(targetActivity,title,body,id);
                    }else {
                        if((title==null||title.isEmpty()) || (body ==null || body.isEmpty()))
                            return;

                        // Any other type is passed as an empty string, which ShowPopUp shows as a
                        // plain notice with only a close button.
                        ShowPopUp("",title,body,id);
                    }

                }

            }
        });
    }

    /**
     * Builds an AlertDialog with the app logo; only promo equal to "appupdate" in any case gets
     * the update button, and id is used only by that button to delete the row. promo must not be
     * null.
     */
    private void ShowPopUp(String promo,String title,String body,int id){
        if(mContext!=null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(title);
            dialog.setIcon(R.drawable.ic_logo_primary);
            dialog.setMessage(body);

            if(promo.equalsIgnoreCase("appupdate")){
                dialog.setPositiveButton(mContext.getText(R.string.updatebtn_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DBHelper db = new DBHelper(mContext);
                        // The notification is deleted before the store opens, whether or not a
                        // store app is found.
                        db.deleteNotification(id);
                        String appPackageName = mContext.getPackageName();
                        Log.e("market://",  "market://details?id=" + appPackageName);
                        Log.e("play.google.com","https://play.google.com/store/apps/details?id=" + appPackageName);
                        // A market: URI opens an installed store app; if no activity handles it,
                        // startActivity throws ActivityNotFoundException and the https page opens
                        // instead. For package a.b both links end in details?id=a.b.
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
                // Both neutral buttons have empty handlers, so pressing one just closes the
                // dialog.
                dialog.setNeutralButton(mContext.getText(R.string.cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            }else{
                dialog.setNeutralButton(mContext.getText(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            dialog.show();

        }
    }

    @Override
    public int getItemCount() {
        // The list length follows whichever cursor swapCursor last set.
        return mCursor.getCount();
    }

    /**
     * The old cursor is closed first, so nothing may read from it afterwards; a null cursor is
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
     * Finds the card's views once per holder, so binding does not search the layout each time.
     */
    public class NotificationsViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView body;
        public TextView time;
        public TextView timeAgo;
        public ImageView nLogo;
        public CardView cardView;
        public NotificationsViewHolder(View itemView) {
            super(itemView);
            nLogo = (ImageView) itemView.findViewById(R.id.nLogo);
            title = (TextView) itemView.findViewById(R.id.notificationTitle);
            body = (TextView) itemView.findViewById(R.id.notifciationBody);
            time = (TextView) itemView.findViewById(R.id.notificiationTime);
            timeAgo = (TextView) itemView.findViewById(R.id.notificationTimeAgo);
            cardView = (CardView) itemView.findViewById(R.id.notification_card);
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the row's id column, so an item's id changes when rows above
        // it are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type; because RecyclerView only reuses holders of the same
        // type, a new holder is inflated for every position.
        return position;
    }
}
