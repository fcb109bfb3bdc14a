/*
 * Checks the brands list, each brand's branches in a list and on the map, navigation to a single
 * branch, a brand's menu page and both promotions screens, all against the backend's catalog.
 * Tests edit that catalog in place to produce failure, changed and empty replies. Most tests sign
 * in as a known member and open a drawer item, while branchesOf opens the branches screen directly
 * for one brand. Map checks read markers and the camera through MapContents.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Activities.NavigationActivity;
import com.draranor.westernroad.Activities.OurBranches;
import com.draranor.westernroad.Activities.Promotions;
import com.draranor.westernroad.Activities.TermsAboutPP;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class BrandsTest extends AppTestCase {

    /**
     * Signs in as a member in the backend data, fires the drawer item as a tap would, and idles so
     * the chosen screen is created.
     */
    private BaseDrawerActivity open(int item) {
        BaseDrawerActivity main = signIn("0500000001", "secret1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private OurBranches branchesOf(String brand) {
        // Supplies the BranchesURL and BrandName extras the screen reads, with a URL asking the
        // getbranches operation for one brand's branches by id.
        return Robolectric.buildActivity(OurBranches.class, new Intent(app, OurBranches.class)
                .putExtra("BranchesURL", backend.baseURL() + "api/?opname=getbranches&Brand=" + brand)
                .putExtra("BrandName", "Brand")).setup().get();
    }

    @Test
    public void brandsListShowsEachBrandAndAFailureReplyShowsTheError() {
        BaseDrawerActivity main = open(R.id.nav_OurBrands);
        RecyclerView list = main.findViewById(R.id.mainRecyclerView);
        // Three rows, one per brand in the backend data.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Western Road Signature", text(row(list, 0), R.id.OurBrandnameTV));
        // The third brand has a menu link but no branches, so tapping its directions shows a
        // dialog instead of opening the branches screen.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.menu_tv).getVisibility());
        row(list, 2).findViewById(R.id.direction_tv).performClick();
        assertEquals("This brand has no branches to show yet", dialogMessage());

        // Removing the Brands key makes the backend reply with a failure; a refresh through the
        // fragment's listener must show the error toast, and the key is put back afterwards.
        JsonElement brands = backend.store.catalog.remove("Brands");
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                main.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer)).onRefresh();
        waitFor(() -> "URL is broken .. Try Again".equals(ShadowToast.getTextOfLatestToast()));
        backend.store.catalog.add("Brands", brands);
    }

    @Test
    public void branchesShowInTheListAndOnTheMapWhichHidesWhenThereAreNone() {
        BaseDrawerActivity main = open(R.id.nav_OurBrands);
        RecyclerView brands = main.findViewById(R.id.mainRecyclerView);
        waitFor(() -> brands.getAdapter().getItemCount() == 3);
        row(brands, 1).findViewById(R.id.direction_tv).performClick();
        Intent opened = nextStarted(OurBranches.class);
        OurBranches branches = Robolectric.buildActivity(OurBranches.class, opened).setup().get();
        RecyclerView list = branches.findViewById(R.id.mainRecyclerView);
        // The second brand has two branches; both must appear as rows and as marker titles.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("King Fahd Road", text(row(list, 0), R.id.OurBrandnameTV));
        GoogleMap map = MapContents.of(branches.mapView);
        Set<String> titles = new HashSet<>();
        for (Marker marker : MapContents.markers(map)) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.contains("King Fahd Road") && titles.contains("Corniche"));
        // The camera centres on the mean of the two branch latitudes: (24.7136 + 21.5433) / 2 =
        // 23.12845.
        assertEquals((24.7136 + 21.5433) / 2, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.VISIBLE, branches.mapView.getVisibility());

        // Brand 12187 has no branches, so the map is hidden once its empty reply arrives.
        OurBranches none = branchesOf("12187");
        waitFor(() -> none.mapView.getVisibility() == View.GONE);
    }

    @Test
    public void aBranchsNavigationShowsItOnTheMap() {
        OurBranches branches = branchesOf("10032");
        RecyclerView list = branches.findViewById(R.id.mainRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The navigation icon on row 1 opens NavigationActivity for that branch; the title is the
        // branch name and the single marker carries its address.
        row(list, 1).findViewById(R.id.navImage).performClick();
        NavigationActivity navigation = follow(NavigationActivity.class);
        assertEquals("Tahlia", navigation.getTitle().toString());
        GoogleMap map = MapContents.of((SupportMapFragment) navigation.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals("Tahlia Street, Riyadh", MapContents.markers(map).get(0).getTitle());
        // The camera targets the branch's own coordinates, 24.7000 and 46.6800.
        assertEquals(24.7000, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(46.6800, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void aBrandsMenuOpensItsPageAndOfflineShowsTheNoInternetNotice() {
        BaseDrawerActivity main = open(R.id.nav_OurBrands);
        RecyclerView brands = main.findViewById(R.id.mainRecyclerView);
        waitFor(() -> brands.getAdapter().getItemCount() == 3);
        row(brands, 0).findViewById(R.id.menu_tv).performClick();
        TermsAboutPP page = follow(TermsAboutPP.class);
        // The menu opens as a page the backend serves at files/menu_ followed by the brand id;
        // 10032 is the id of the first brand in the list.
        assertEquals(backend.baseURL() + "files/menu_10032.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // With no active network, the page shows its no-internet layout instead of loading; the
        // menu image on a row also opens the menu page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(brands, 1).findViewById(R.id.menu_img).performClick();
        TermsAboutPP offline = follow(TermsAboutPP.class);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noInternetLayout).getVisibility());
    }

    @Test
    public void thePromotionsScreenLoadsOnRefreshAfterAnOfflineStartThenFromTheCacheAndShowsNewAndNoOffers() {
        // Starting offline shows the notice; going online and refreshing must load the two offers
        // without reopening the screen.
        setOnline(false);
        Promotions first = Robolectric.buildActivity(Promotions.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.noInternetLayout).getVisibility());
        setOnline(true);
        first.onRefresh();
        RecyclerView list = first.findViewById(R.id.recylcerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("20% off every burger on weekdays", text(row(list, 0), R.id.promotions_text));

        setOnline(false);
        // A new screen built while offline still gets two rows, so the earlier reply is served
        // from the request queue's cache.
        RecyclerView cached = Robolectric.buildActivity(Promotions.class).setup().get().findViewById(R.id.recylcerView);
        waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getItemCount() == 2);
        setOnline(true);

        // Changing the first offer's English text shows that an online start fetches fresh data
        // instead of reusing the cached reply.
        JsonObject offer = backend.store.brand("10032").getAsJsonArray("Offers").get(0).getAsJsonObject();
        offer.getAsJsonObject("Text").addProperty("en", "Two burgers for one");
        RecyclerView changed = Robolectric.buildActivity(Promotions.class).setup().get().findViewById(R.id.recylcerView);
        waitFor(() -> changed.getAdapter() != null && changed.getAdapter().getItemCount() == 2);
        assertEquals("Two burgers for one", text(row(changed, 0), R.id.promotions_text));

        // With Offers emptied on every brand, the screen must show the reciepttext view instead of
        // rows.
        for (JsonElement brand : backend.store.catalog.getAsJsonArray("Brands")) {
            brand.getAsJsonObject().add("Offers", new JsonArray());
        }
        Promotions none = Robolectric.buildActivity(Promotions.class).setup().get();
        waitFor(() -> none.findViewById(R.id.reciepttext).getVisibility() == View.VISIBLE);
    }

    @Test
    public void promotionsShowInTheLanguageAndAnEmptyStateWhenThereAreNone() {
        // The drawer's promotions screen lists the same two offers, using bannerText rows.
        BaseDrawerActivity main = open(R.id.nav_BrandPromotions);
        RecyclerView list = main.findViewById(R.id.recylcerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("20% off every burger on weekdays", text(row(list, 0), R.id.bannerText));
        setOnline(false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_OverView, 0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_BrandPromotions, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cached = main.findViewById(R.id.recylcerView);
        waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getItemCount() == 2);
        setOnline(true);

        // With the Locale preference set to ar, the rebuilt screen shows the brand's Arabic name
        // from the catalog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Locale", "ar").commit();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_OverView, 0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_BrandPromotions, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView arabic = main.findViewById(R.id.recylcerView);
        waitFor(() -> arabic.getAdapter() != null && arabic.getAdapter().getItemCount() == 2);
        assertEquals("ويسترن رود سيغنتشر", text(row(arabic, 0), R.id.partnerName));

        // Emptying every brand's offers and rebuilding the screen must show noPromotionsLayout.
        for (JsonElement brand : backend.store.catalog.getAsJsonArray("Brands")) {
            brand.getAsJsonObject().add("Offers", new JsonArray());
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_OverView, 0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_BrandPromotions, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> main.findViewById(R.id.noPromotionsLayout).getVisibility() == View.VISIBLE);
    }
}
