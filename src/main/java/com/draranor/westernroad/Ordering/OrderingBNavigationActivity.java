/*
 * Hosts the ordering screens behind a bottom navigation bar, switching between the brand list and
 * the order history by hiding and showing fragments in one container, so each keeps its state. The
 * brand fragment is added under tag "1" on first creation, and the history fragment is added
 * hidden under tag "3" the first time its tab is chosen. activeFrag and seletedTabID track the
 * shown tab and drive the back button, which first returns to the brand tab and then either leaves
 * for BaseDrawerActivity when launched with "finishOrdering" or behaves normally.
 */
package com.draranor.westernroad.Ordering;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GeneralDialogFragment;

public class OrderingBNavigationActivity extends AppCompatActivity
        implements GeneralDialogFragment.OnDialogFragmentClickListener {

    private final static int TIME_INTERVAL = 1000;
    private long mBackPressed;

    /**
     * Built with the activity; after recreation it is swapped for the instance the fragment
     * manager restores under "1".
     */
    private OrderMainFragment orderMainFragment = new OrderMainFragment();
    private OrderHistoryFragment orderHistoryFrag = null;

    /**
     * The fragment now on screen; every switch hides this one and shows the target, so it must
     * always point at the visible fragment.
     */
    private Fragment activeFrag = orderMainFragment;

    private FragmentManager fm;
    /**
     * Starts on the brand tab; onBackPressed compares against it.
     */
    int seletedTabID = 0;
    boolean finishOrdering = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_nav_order_layout);

        fm = getSupportFragmentManager();

        seletedTabID = R.id.nav_order_brandselector;
        if (savedInstanceState == null) {
            // The tag lets a recreated activity find this fragment again.
            fm.beginTransaction().add(R.id.main_container, orderMainFragment, "1").commit();
        } else {
            // Recreated: the fragment manager has brought the tabs' fragments back, the shown one included
            orderMainFragment = (OrderMainFragment) fm.findFragmentByTag("1");
            orderHistoryFrag = (OrderHistoryFragment) fm.findFragmentByTag("3");
            activeFrag = orderMainFragment;
            // History counts as shown only if it was restored and is not hidden; otherwise the
            // brand tab is treated as active.
            if (orderHistoryFrag != null && !orderHistoryFrag.isHidden()) {
                activeFrag = orderHistoryFrag;
                seletedTabID = R.id.nav_order_history;
            }
        }

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getBoolean gives false when the extra is absent, so back then behaves normally.
                finishOrdering = bundle.getBoolean("finishOrdering");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                seletedTabID = item.getItemId();
                switch (item.getItemId()) {

                    case R.id.nav_order_brandselector:
                        if (orderMainFragment == null) {
                            orderMainFragment = new OrderMainFragment();
                        }
                        fm.beginTransaction().hide(activeFrag).show(orderMainFragment).commit();
                        activeFrag = orderMainFragment;
                        return true;

                    case R.id.nav_order_history:
                        // First visit: history is added hidden under tag "3", then the next
                        // transaction hides the current tab and shows it; the two commits run in
                        // order.
                        if (orderHistoryFrag == null) {
                            orderHistoryFrag = new OrderHistoryFragment();
                            fm.beginTransaction().add(R.id.main_container,
                                    orderHistoryFrag, "3").hide(orderHistoryFrag).commit();
                        }

                        fm.beginTransaction().hide(activeFrag).show(orderHistoryFrag).commit();
                        activeFrag = orderHistoryFrag;
                        return true;
                }
                // Returning false for unknown items keeps the bar from marking them selected.
                return false;
            }
        });
    }

    @Override
    public void onClosedClicked(GeneralDialogFragment instance) {
        instance.dismiss();
    }

    @Override
    public void onCancelClicked(GeneralDialogFragment instance) {

    }

    @Override
    public void onOkClicked(GeneralDialogFragment instance) {

    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment instance, String pin, int points, Button btn_recharge) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // The history's cards open the order details from this activity: their result belongs to the history tab.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped while history has never been opened.
        if (orderHistoryFrag != null) {
            orderHistoryFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the brand tab and checks its item, so the bar matches
        // the shown fragment.
        if (seletedTabID != R.id.nav_order_brandselector) {
            if (orderMainFragment == null) {
                orderMainFragment = new OrderMainFragment();
            }
            fm.beginTransaction().hide(activeFrag).show(orderMainFragment).commit();
            activeFrag = orderMainFragment;
            seletedTabID = R.id.nav_order_brandselector;
            ((BottomNavigationView) findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.nav_order_brandselector).setChecked(true);
        } else if (finishOrdering) {
            // finishAffinity closes this activity and those below it sharing its affinity, leaving
            // the newly started BaseDrawerActivity.
            startActivity(new Intent(OrderingBNavigationActivity.this, BaseDrawerActivity.class));
            finishAffinity();
        } else {
            super.onBackPressed();
        }

    }
}
