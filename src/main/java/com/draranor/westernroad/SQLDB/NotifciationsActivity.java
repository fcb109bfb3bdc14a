/*
 * Shows the rows of the Notifications table, newest id first, in a list where a row is deleted by
 * swiping it left or right. Every query runs on the writable database opened in onCreate. When
 * rows exist, a reload builds a fresh NotificationsAdapter over the cursor; with no rows it shows
 * the empty-state layout instead. Whether a swipe asks for confirmation is stored under the
 * askAgain key of the prefs_141 preferences; the swipe handler rereads it on each swipe, and the
 * options menu can change it. The list loads in onResume and reloads whenever a
 * notifications_broadcast intent arrives while the activity is resumed.
 */
package com.draranor.westernroad.SQLDB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GeneralDialogFragment;

public class NotifciationsActivity extends AppCompatActivity implements GeneralDialogFragment.OnDialogFragmentClickListener {
    /**
     * Opened once in onCreate and reused by getAllNotifications for every query; deletes and
     * updates go through separate DBHelper instances.
     */
    SQLiteDatabase sqLiteDatabase;
    RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on each reload that finds rows, and null until the first such
     * reload.
     */
    private NotificationsAdapter adapter;
    DBHelper dbHelper;
    AppBarLayout appbar;
    Toolbar toolbar;
    SharedPreferences sp;
    /**
     * Cached copy of the stored preference; the swipe handler reads the preference again before
     * using it, so a change made from the menu applies on the next swipe.
     */
    boolean askAgain = true;
    LinearLayout noNotificationLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmainforall_layout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is off; the list refreshes only on resume, after an action here, or on a
        // broadcast.
        swipeRefreshLayout.setEnabled(false);
        noNotificationLayout = findViewById(R.id.noNotificationLayout);
        recyclerView = findViewById(R.id.recylcerView);
        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        appbar.setVisibility(View.VISIBLE);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just passed to setSupportActionBar, so these
        // calls act on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Notifications));
        // The navigation icon behaves exactly like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));

        // NotifciationsFragment reads the same file and key, so a choice made on either screen
        // applies to both.
        sp = getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);
        askAgain = sp.getBoolean("askAgain", true);
        dbHelper = new DBHelper(getApplicationContext());
        // The list is not loaded here; onResume, which follows onCreate, does the first load.
        sqLiteDatabase = dbHelper.getWritableDatabase();


        // Drag flags are 0 and swipe flags are LEFT|RIGHT, so rows can be swiped away in either
        // direction but never dragged to reorder.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Reread on each swipe so that a "don't ask again" answer or a menu change made
                // since the last swipe is honoured.
                askAgain = sp.getBoolean("askAgain", true);
                if (askAgain) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotifciationsActivity.this);
                    alertDialog.setTitle(getText(R.string.deleteNotification));
                    alertDialog.setMessage(getText(R.string.delNotMsg));
                    // The positive button both stores false, turning off later confirmations, and
                    // deletes this row.
                    alertDialog.setPositiveButton(getText(R.string.dontaskagain), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int b) {
                            sp.edit().putBoolean("askAgain", false).apply();
                            DBHelper dbHelper = new DBHelper(getApplicationContext());
                            // The row view's tag, cast to int, is the value handed to
                            // deleteNotification; the tag must hold an Integer or the cast throws.
                            dbHelper.deleteNotification((int) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialog.dismiss();
                        }
                    });
                    // "Yes" sits in the negative button slot: it deletes the row without changing
                    // the preference.
                    alertDialog.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int b) {

                            DBHelper dbHelper = new DBHelper(getApplicationContext());
                            dbHelper.deleteNotification((int) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int b) {
                            // The swipe has already moved the row out of view; swapping in a fresh
                            // cursor rebinds the list so the kept row reappears.
                            adapter.swapCursor(getAllNotifications());
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    // With confirmations off, the row is deleted at once and the list reloaded.
                    DBHelper dbHelper = new DBHelper(getApplicationContext());
                    dbHelper.deleteNotification((int) viewHolder.itemView.getTag());
                    LoadNotifications();
                }
            }
        }).attachToRecyclerView(recyclerView);
    }


    /**
     * Rebuilds the list from a new query. The empty-state view is hidden first, so it shows only
     * when the query returns zero rows; in that case the cursor is closed at once because no
     * adapter takes it. Otherwise a new layout manager and adapter are attached, and the adapter
     * holds the cursor. Example: after the last row is deleted the count is 0, so the empty-state
     * layout becomes visible and no new adapter is set.
     */
    private void LoadNotifications() {
        noNotificationLayout.setVisibility(View.GONE);
        Cursor cursor = getAllNotifications();
        if (cursor.getCount() == 0) {
            cursor.close();
            noNotificationLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new NotificationsAdapter(this, cursor);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.display_noti_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Called for its side effects; its result is returned only for items this switch does not
        // handle.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.readAll:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getText(R.string.mark_all_as_read));
                alertDialog.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DBHelper dbhelper = new DBHelper(getApplicationContext());
                        // Sets the viewed column to 1 in Notifications; on success the list is
                        // rebuilt so rows redraw with the new value, otherwise a generic error
                        // toast appears.
                        if (dbhelper.updateTableValue("Notifications", "viewed", "1", null)) {
                            LoadNotifications();
                        } else {
                            Toast.makeText(getApplicationContext(), getText(R.string.unkownError), Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                    }
                });
                alertDialog.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();

                break;

            case R.id.clearAll:
                AlertDialog.Builder clearAlertDialog = new AlertDialog.Builder(this);
                clearAlertDialog.setTitle(getText(R.string.Clear_All));
                clearAlertDialog.setMessage(getText(R.string.Clear_all_notifications));
                clearAlertDialog.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DBHelper dbhelper = new DBHelper(getApplicationContext());
                        if (dbhelper.deleteAllNotification()) {
                            // After every row is deleted, the adapter gets a fresh, empty cursor
                            // and the empty-state view is shown.
                            adapter.swapCursor(getAllNotifications());
                            noNotificationLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getApplicationContext(), getText(R.string.unkownError), Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                    }
                });
                clearAlertDialog.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The confirmation appears only when the table has at least one row; with zero
                // rows a toast says there is nothing to clear.
                if (getAllNotifications().getCount() > 0) {
                    clearAlertDialog.create().show();
                } else {
                    Toast.makeText(getApplicationContext(), getText(R.string.nothingtoclear), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ask_before_deleteing:
                AlertDialog.Builder askDialoge = new AlertDialog.Builder(this);
                askDialoge.setTitle(getText(R.string.deleteNotification));
                askDialoge.setMessage(getText(R.string.AskEverytimebeforedeleting));
                askDialoge.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" turns confirmations back on for later swipes.
                        sp.edit().putBoolean("askAgain", true).apply();
                        dialog.dismiss();
                    }
                });
                askDialoge.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" turns them off, so later swipes delete at once.
                        sp.edit().putBoolean("askAgain", false).apply();
                        dialog.dismiss();
                    }
                });
                askDialoge.create().show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Each handled item reports the selection as consumed.
        return true;
    }

    private Cursor getAllNotifications() {
        // Reads every column of every row in Notifications, ordered by id descending so the
        // largest id comes first; the caller owns the returned cursor.
        return sqLiteDatabase.query(
                "Notifications",
                null,
                null,
                null,
                null,
                null,
                "id" + " DESC"
        );
    }

    /**
     * Of the dialog callbacks only a close click acts, by dismissing the dialog; ok, redeem and
     * cancel clicks are accepted with empty bodies.
     */
    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String info, int itemPosition, Button button) {

    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LoadNotifications();
        // Registered on the application context, so onPause unregisters it from that same context;
        // this pairing keeps broadcasts reloading the list only between resume and pause.
        getApplicationContext().registerReceiver(mMessageReceiver, new IntentFilter("notifications_broadcast"));
    }

    /**
     * Created with the activity, so it exists before the first onResume registers it; any intent
     * with this action reloads the list, whatever its extras.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadNotifications();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        getApplicationContext().unregisterReceiver(mMessageReceiver);
    }
}
