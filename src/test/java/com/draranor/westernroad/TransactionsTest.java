/*
 * Robolectric tests of the transaction history screens against the local backend data. They cover
 * the combined history that BaseDrawerActivity opens for targetActivity Transaction, the earn and
 * redeem histories that MyActivity picks by the transactiontype extra, offline reuse of pages
 * loaded earlier, a row's detail dialog, and the survey screen. Shared state and helpers come from
 * AppTestCase: the app and backend fields, plus signIn, waitFor, row, text, click and setOnline.
 * Every test signs in before building an activity, and the second account's empty earned list
 * shows that the results depend on who is signed in.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Activities.MyActivity;
import com.draranor.westernroad.Activities.Survey;
import com.draranor.westernroad.Utils.GeneralDialogFragment;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.PieChartValues;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;

public class TransactionsTest extends AppTestCase {

    /**
     * BaseDrawerActivity and MyActivity both hold their list under this id, so one helper serves
     * every history screen here.
     */
    private static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recylcerView);
    }

    /**
     * Signs in as the first account on every call, then builds MyActivity for the given type, e.g.
     * earn or redeem.
     */
    private MyActivity history(String type) {
        signIn("0500000001", "secret1");
        return Robolectric.buildActivity(MyActivity.class,
                new Intent(app, MyActivity.class).putExtra("transactiontype", type)).setup().get();
    }

    /**
     * The indicator background must be a ColorDrawable, or the cast throws ClassCastException.
     */
    private int colorOfRow(RecyclerView list, int position) {
        return ((ColorDrawable) row(list, position).findViewById(R.id.transIndicatorView).getBackground()).getColor();
    }

    @Test
    public void historyPagesWithASummaryFiltersAndShowsAnEmptyState() {
        // The activity that signIn returns is replaced at once by a fresh BaseDrawerActivity
        // opened on the transaction page.
        BaseDrawerActivity main = signIn("0500000001", "secret1");
        main = Robolectric.buildActivity(BaseDrawerActivity.class, new Intent(app, BaseDrawerActivity.class)
                .putExtra("targetActivity", "Transaction")).setup().get();
        RecyclerView all = list(main);
        // Eleven rows before any scrolling; row 0 carries the pie chart.
        waitFor(() -> all.getAdapter().getItemCount() == 11);
        PieChart chart = row(all, 0).findViewById(R.id.pieChart);
        // The entries are compared in order, so the same values in a different slice order fail.
        assertEquals(Arrays.asList(9f, 3f, 2f), PieChartValues.of(chart));
        // Scrolling to position 10, the last loaded row, brings the next page; 15 rows means four
        // were appended.
        all.scrollToPosition(10);
        waitFor(() -> all.getAdapter().getItemCount() == 15);

        MyActivity earned = Robolectric.buildActivity(MyActivity.class,
                new Intent(app, MyActivity.class).putExtra("transactiontype", "earn")).setup().get();
        waitFor(() -> list(earned).getAdapter().getItemCount() == 10);
        assertEquals("Earned", earned.getTitle().toString());
        int green = ContextCompat.getColor(app, R.color.earned);
        // Starts at 1, so row 0 is not colour-checked.
        for (int i = 1; i < 10; i++) {
            assertEquals(green, colorOfRow(list(earned), i));
        }
        MyActivity redeemed = Robolectric.buildActivity(MyActivity.class,
                new Intent(app, MyActivity.class).putExtra("transactiontype", "redeem")).setup().get();
        waitFor(() -> list(redeemed).getAdapter().getItemCount() == 4);
        // Only the last of the four redeem rows, position 3, is colour-checked.
        assertEquals(ContextCompat.getColor(app, R.color.redeemed), colorOfRow(list(redeemed), 3));

        // The second account has no earned transactions: the empty-state text becomes visible and
        // the adapter holds 0 rows.
        signIn("0500000002", "secret2");
        MyActivity none = Robolectric.buildActivity(MyActivity.class,
                new Intent(app, MyActivity.class).putExtra("transactiontype", "earn")).setup().get();
        waitFor(() -> none.findViewById(R.id.reciepttext).getVisibility() == View.VISIBLE);
        assertEquals(0, list(none).getAdapter().getItemCount());
    }

    @Test
    public void offlineTheHistoriesShowTheirCachedPages() {
        signIn("0500000001", "secret1");
        Intent transactions = new Intent(app, BaseDrawerActivity.class).putExtra("targetActivity", "Transaction");
        RecyclerView online = list(Robolectric.buildActivity(BaseDrawerActivity.class, transactions).setup().get());
        // This online load comes first, and the offline pass below expects to read the same 11
        // rows.
        waitFor(() -> online.getAdapter().getItemCount() == 11);

        setOnline(false);
        // A second activity built from the same intent after going offline must show the same
        // rows.
        RecyclerView cached = list(Robolectric.buildActivity(BaseDrawerActivity.class, transactions).setup().get());
        // isEnabled is part of the condition, so the list must also end up enabled after the
        // offline load, not just hold rows.
        waitFor(() -> cached.isEnabled() && cached.getAdapter().getItemCount() == 11);
        assertEquals("T1000", text(row(cached, 1), R.id.transID));

        setOnline(true);
        // Back online, history("earn") signs in again and loads the earned page, so that page
        // exists before going offline again.
        waitFor(() -> list(history("earn")).getAdapter().getItemCount() == 10);
        setOnline(false);
        MyActivity earned = Robolectric.buildActivity(MyActivity.class,
                new Intent(app, MyActivity.class).putExtra("transactiontype", "earn")).setup().get();
        waitFor(() -> list(earned).isEnabled() && list(earned).getAdapter().getItemCount() == 10);
    }

    @Test
    public void tappingARowShowsItsDetails() {
        MyActivity redeemed = history("redeem");
        waitFor(() -> list(redeemed).getAdapter().getItemCount() == 4);
        // Position 1 of the four redeem rows; the checks below expect transaction T1003.
        list(redeemed).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Runs the click's posted work, including the transaction that adds the dialog, before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found through the platform FragmentManager under the tag transDetails; a
        // null result makes getView throw NullPointerException.
        GeneralDialogFragment details = (GeneralDialogFragment) redeemed.getFragmentManager().findFragmentByTag("transDetails");
        View view = details.getView();
        assertEquals("Redeem transaction", text(view, R.id.transType));
        assertEquals("T1003", text(view, R.id.transID));
        assertEquals("INV-50003", text(view, R.id.invoiceID));
        assertEquals("Western Road Express", text(view, R.id.brandName));
        // Only the suffix is checked, so the point amount can change without failing the test.
        assertTrue(text(view, R.id.pointsTV).endsWith(" pts"));
    }

    @Test
    public void surveyShowsThePushsQuestionsAndSendsTheRatingsForItsTransaction() {
        signIn("0500000001", "secret1");
        Survey survey = Robolectric.buildActivity(Survey.class, new Intent(app, Survey.class)
                .putExtra("Transaction_ID", "T1000").putExtra("Questions", "How was the food?_How was the service?")).setup().get();
        assertEquals("How was the food?", text(survey, R.id.q1));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.lq2).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.lq3).getVisibility());
        ((RatingBar) survey.findViewById(R.id.ratingBar1)).setRating(4);
        ((RatingBar) survey.findViewById(R.id.ratingBar2)).setRating(5);
        // Submitting finishes the activity at once, but the ratings reach the backend later, hence
        // the waitFor.
        click(survey, R.id.submit_btn);
        assertTrue(survey.isFinishing());
        // Reads the account's first transaction in the backend store, which this test expects to
        // be T1000.
        waitFor(() -> backend.store.find("0500000001").Transactions.get(0).Survey != null);
        Map<String, Integer> ratings = backend.store.find("0500000001").Transactions.get(0).Survey;
        assertEquals(4, (int) ratings.get("r1"));
        assertEquals(5, (int) ratings.get("r2"));
        // The unrated third question is stored as 0.
        assertEquals(0, (int) ratings.get("r3"));
    }
}
