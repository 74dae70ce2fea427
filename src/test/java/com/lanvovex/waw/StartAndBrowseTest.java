/*
 * Checks the launcher activity's first screen against the local picture server. A ViewPager must
 * offer six categories with fixed titles, and AppData must hold each category's count equal to the
 * number of files the server lists for the matching id. Each category's fragment must load page 0,
 * a server that is down must give the error toast and no grid, and the first grid rows must show
 * hit counts, thumbnails and a banner. The tests start from launch() and poll asynchronous loading
 * with waitFor.
 */
package com.lanvovex.waw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.lanvovex.waw.activity.MainActivity;
import com.lanvovex.waw.singleton.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

public class StartAndBrowseTest extends AppTestCase {

    @Test
    public void startLoadsCountsAndShowsSixTitledCategories() {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The arrays line up by index with ids below: Colorful is 15, Flowers 22, and so on to
        // Night 37, whose count lives in AppData.darkPhotoCount.
        String[] titles = {"Colorful", "Flowers", "Heart", "Landscape", "Love", "Night"};
        assertEquals(6, pager.getAdapter().getCount());
        for (int i = 0; i < 6; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        String[] counts = {AppData.colorfulPhotoCount, AppData.flowersPhotoCount, AppData.heartPhotoCount,
                AppData.landscapePhotoCount, AppData.lovePhotoCount, AppData.darkPhotoCount};
        String[] ids = {"15", "22", "25", "26", "28", "37"};
        // AppData holds counts as strings, so the server's file count is turned into text first;
        // for example, 40 files in folder 15 must give colorfulPhotoCount "40".
        for (int i = 0; i < 6; i++) assertEquals(String.valueOf(server.pictures(ids[i]).size()), counts[i]);
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        PopupMenu menu = new PopupMenu(activity, pager);
        assertTrue(activity.onCreateOptionsMenu(menu.getMenu()));
        assertEquals("Settings", menu.getMenu().findItem(R.id.action_settings).getTitle().toString());
        assertNotNull(activity.getActionBar());
    }

    @Test
    public void everyCategoryShowsItsFirstPage() {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        String[] ids = {"15", "22", "25", "26", "28", "37"};
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i);
            // Finds the page's fragment by its simple class name, "Fragment" plus the title (page
            // 1 gives "FragmentFlowers"); get() throws if no fragment matches.
            Fragment page = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getClass().getSimpleName().equals("Fragment" + pager.getAdapter().getPageTitle(pager.getCurrentItem())))
                    .findFirst().get();
            // The adapter is set only once the page's list has arrived, so both the view and the
            // adapter are polled.
            waitFor(() -> page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.recyclerView_special)).getAdapter() != null);
            // 30 pictures, the server's page size, plus 4 further rows, so each category folder
            // must hold at least 30 pictures.
            assertEquals(30 + 4, ((RecyclerView) page.getView().findViewById(R.id.recyclerView_special)).getAdapter().getItemCount());
            // The recorded request must match exactly, with category before page.
            assertTrue(server.requests().contains("/images?category=" + ids[i] + "&page=0"));
        }
    }

    @Test
    public void startWithTheServerDownSaysSo() {
        // Stopped before the activity is built, so its first fetch fails.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(grid(activity));
    }

    @Test
    public void firstPageShowsThirtyPicturesWithHitsThumbnailsAndBanner() throws Exception {
        // One visit to the picture's page raises its hit count to 1 before the list is fetched, so
        // the grid must show "1" for it and "0" for the unvisited picture at position 0.
        new URL("http://localhost:" + server.port() + "/page/15/p001.png").openStream().close();
        MainActivity activity = launch().get();
        var grid = grid(activity);
        assertEquals(30 + 4, grid.getAdapter().getItemCount());
        // Also waits for the 2small thumbnail of that picture to be requested.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null
                && server.requests().contains("/picture/15/p001.png/2small"));
        TextView count0 = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_fav);
        TextView count1 = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_fav);
        assertEquals("0", count0.getText().toString());
        assertEquals("1", count1.getText().toString());
        // The hit count's left compound drawable must come from no_fav_x.
        assertEquals(R.drawable.no_fav_x, shadowOf(count0.getCompoundDrawables()[0]).getCreatedFromResId());
        // The banner container sits two levels above the grid.
        FrameLayout banner = ((android.view.View) grid.getParent().getParent()).findViewById(R.id.ad_view_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // AdView.setAdSize sets the height from the AdSize, so zero here means no size was set.
        assertTrue(banner.getChildAt(0).getLayoutParams().height > 0);
    }
}
