/*
 * Fragment form of the notification list: it shows the Notifications table newest id first,
 * deletes a row when it is swiped left or right, and offers mark-all-read, clear-all and
 * ask-before-deleting menu actions. It runs inside a host activity. The database, preferences,
 * dialogs, toasts and broadcast receiver all go through getActivity(), and the host's toolbar
 * becomes the support action bar. The list loads in onResume and reloads on each
 * notifications_broadcast intent until onPause. Swipe confirmation follows the askAgain key in the
 * prefs_141 preferences, the same key NotifciationsActivity reads.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GeneralDialogFragment;

public class NotifciationsFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener {
    /**
     * Opened once in onViewCreated and reused by getAllNotifications; deletes and updates use
     * separate DBHelper instances.
     */
    SQLiteDatabase sqLiteDatabase;
    RecyclerView recyclerView;
    /**
     * Replaced on each reload that finds rows, and null until the first such reload.
     */
    private NotificationsAdapter adapter;
    DBHelper dbHelper;
    AppBarLayout appbar;
    Toolbar toolbar;
    SharedPreferences sp;
    /**
     * Cached copy only; the swipe handler rereads the preference before each decision.
     */
    boolean askAgain = true;
    LinearLayout noNotificationLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.listmainforall_layout, container, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.display_noti_settings, menu);
        //set colors to drawables in options menu
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.clearAll).getIcon());
        // The icon is wrapped through DrawableCompat so the black_faded tint applies across API
        // levels, then set back on the item.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.black_faded));
        menu.findItem(R.id.clearAll).setIcon(drawable);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is off; reloads come from lifecycle events, menu actions, swipes and
        // broadcasts.
        swipeRefreshLayout.setEnabled(false);
        noNotificationLayout = view.findViewById(R.id.noNotificationLayout);
        recyclerView = view.findViewById(R.id.recylcerView);
        appbar = view.findViewById(R.id.appbar);
        // This field holds the toolbar from the fragment's own layout.
        toolbar = view.findViewById(R.id.toolbar);
        appbar.setVisibility(View.VISIBLE);

        // Same file and key as NotifciationsActivity, so a choice made on either screen applies to
        // both.
        sp = getActivity().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        askAgain = sp.getBoolean("askAgain", true);
        dbHelper = new DBHelper(getActivity());
        // The first load waits for onResume.
        sqLiteDatabase = dbHelper.getWritableDatabase();

        // This local toolbar hides the field of the same name and is looked up in the host
        // activity's view hierarchy; it becomes the support action bar, with no up button and no
        // title.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(null);
        // Title colour matches the tint given to the clearAll menu icon.
        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.black_faded));


        // Drag flags are 0 and swipe flags are LEFT|RIGHT, so rows can be swiped either way but
        // never reordered.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // Reread on every swipe so a "don't ask again" answer or a menu change made since
                // the last swipe takes effect.
                askAgain = sp.getBoolean("askAgain", true);
                if (askAgain) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(getText(R.string.deleteNotification));
                    alertDialog.setMessage(getText(R.string.delNotMsg));
                    // The positive button stores false, turning off later confirmations, and
                    // deletes this row.
                    alertDialog.setPositiveButton(getText(R.string.dontaskagain), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int b) {
                            sp.edit().putBoolean("askAgain", false).apply();
                            DBHelper dbHelper = new DBHelper(getActivity());
                            // The row view's tag, cast to int, is the value passed to
                            // deleteNotification; it must hold an Integer or the cast throws.
                            dbHelper.deleteNotification((int) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialog.dismiss();
                        }
                    });
                    // "Yes" occupies the negative slot and deletes without touching the
                    // preference.
                    alertDialog.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int b) {

                            DBHelper dbHelper = new DBHelper(getActivity());
                            dbHelper.deleteNotification((int) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int b) {
                            // The swiped row has already left the screen; a fresh cursor rebinds
                            // the list so it comes back.
                            adapter.swapCursor(getAllNotifications());
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    // With confirmations off, deletion and reload happen immediately.
                    DBHelper dbHelper = new DBHelper(getActivity());
                    dbHelper.deleteNotification((int) viewHolder.itemView.getTag());
                    LoadNotifications();
                }
            }
        }).attachToRecyclerView(recyclerView);
    }


    /**
     * Rebuilds the list from a new query. The empty-state view is hidden first and shown again
     * only when the query returns zero rows; then the cursor is closed, because no adapter takes
     * it. Example: deleting the only remaining row gives a count of 0, so the empty-state layout
     * becomes visible and no new adapter is created.
     */
    private void LoadNotifications() {
        noNotificationLayout.setVisibility(View.GONE);
        Cursor cursor = getAllNotifications();
        if (cursor.getCount() == 0) {
            cursor.close();
            noNotificationLayout.setVisibility(View.VISIBLE);
        } else {
            // A new layout manager and adapter are built on each reload that finds rows, and the
            // adapter holds the cursor.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new NotificationsAdapter(getActivity(), cursor);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Called for its side effects; its result is returned only for items not handled below.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.readAll:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(getText(R.string.mark_all_as_read));
                alertDialog.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DBHelper dbhelper = new DBHelper(getActivity());
                        // Sets viewed to 1 in Notifications; success rebuilds the list so rows
                        // redraw with the new value, failure shows a generic error toast.
                        if (dbhelper.updateTableValue("Notifications", "viewed", "1", null)) {
                            LoadNotifications();
                        } else {
                            Toast.makeText(getActivity(), getText(R.string.unkownError), Toast.LENGTH_SHORT).show();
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
                AlertDialog.Builder clearAlertDialog = new AlertDialog.Builder(getActivity());
                clearAlertDialog.setTitle(getText(R.string.Clear_All));
                clearAlertDialog.setMessage(getText(R.string.Clear_all_notifications));
                clearAlertDialog.setNegativeButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DBHelper dbhelper = new DBHelper(getActivity());
                        if (dbhelper.deleteAllNotification()) {
                            // After all rows are deleted, the adapter gets a fresh, empty cursor
                            // and the empty-state view is shown.
                            adapter.swapCursor(getAllNotifications());
                            noNotificationLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getActivity(), getText(R.string.unkownError), Toast.LENGTH_SHORT).show();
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
                // The confirmation is shown only while at least one row exists; otherwise a toast
                // reports there is nothing to clear.
                if (getAllNotifications().getCount() > 0) {
                    clearAlertDialog.create().show();
                } else {
                    Toast.makeText(getActivity(), getText(R.string.nothingtoclear), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ask_before_deleteing:
                AlertDialog.Builder askDialoge = new AlertDialog.Builder(getActivity());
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
                        // "No" turns them off, so later swipes delete immediately.
                        sp.edit().putBoolean("askAgain", false).apply();
                        dialog.dismiss();
                    }
                });
                askDialoge.create().show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items report the selection as consumed.
        return true;
    }

    private Cursor getAllNotifications() {
        // Reads every column of every row in Notifications, largest id first; the caller owns the
        // returned cursor.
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
     * Only a close click acts, by dismissing the dialog; ok, redeem and cancel clicks are accepted
     * with empty bodies.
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
        // Registered on the host activity, and onPause unregisters it from the same activity, so
        // broadcasts reload the list only while this fragment is resumed.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("notifications_broadcast"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    /**
     * Exists from construction, before onResume first registers it; any intent with this action
     * reloads the list, whatever it carries.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadNotifications();
        }
    };


}
