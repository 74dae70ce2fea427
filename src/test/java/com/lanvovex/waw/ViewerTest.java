/*
 * Checks that tapping a thumbnail opens WallpapersActivity with the page's pictures and the tapped
 * index. It also checks that leaving the viewer stores the viewer's current page and a backPressed
 * flag in the "SettingsActivity" preferences. When MainActivity comes back, it scrolls its grid
 * there and resets both values. Offline, a tap only shows a toast.
 */
package com.lanvovex.waw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvovex.waw.activity.MainActivity;
import com.lanvovex.waw.activity.WallpapersActivity;
import com.lanvovex.waw.model.PictureModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ViewerTest extends AppTestCase {

    /** Taps the thumbnail at a display position of the grid. */
    static void tapPicture(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the grid scrolls
        // first and the test waits for the holder.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView2).performClick();
    }

    @Test
    public void tappingAPictureOpensTheViewerAndBackScrollsTheGridThere() {
        ActivityController<MainActivity> main = launch();
        RecyclerView grid = grid(main.get());
        // Display position 8 arrives as index 7 of the 30 pictures, so one row before it holds no
        // picture.
        tapPicture(grid, 8);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WallpapersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("position", -1));
        ArrayList<PictureModel> pictures = intent.getParcelableArrayListExtra("arrayList");
        assertEquals(30, pictures.size());
        // picMedium carries the small derivative's address.
        assertTrue(pictures.get(7).picMedium.endsWith("/picture/15/p007.png/small"));

        // Stopping main mimics the viewer covering it, and scrolling to 0 lets the later check on
        // the first visible row prove the grid moved back.
        main.pause().stop();
        grid.scrollToPosition(0);
        WallpapersActivity viewer = Robolectric.buildActivity(WallpapersActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("title"), viewer.getTitle().toString());
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(7, pager.getCurrentItem());
        // The viewer loads the small picture of its current page.
        waitFor(() -> server.requests().contains("/picture/15/p007.png/small"));

        // Moving on to page 8 before leaving means the stored position must be 8, not the original
        // 7.
        pager.setCurrentItem(8);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        SharedPreferences preferences = main.get().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        assertEquals(8, preferences.getInt("listViewPosition", 0));
        assertTrue(preferences.getBoolean("backPressed", false));

        // On restart and resume, main reads the preferences, scrolls the grid near position 8, and
        // clears the flag and the position, as the asserts check.
        main.restart().resume();
        waitFor(() -> grid.findViewHolderForAdapterPosition(9) != null
                && ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertFalse(preferences.getBoolean("backPressed", false));
        assertEquals(0, preferences.getInt("listViewPosition", -1));
    }

    @Test
    public void offlineTheTapSaysSoAndOpensNothing() {
        MainActivity activity = launch().get();
        // Going offline after launch leaves the first page already shown, so only the tap meets
        // the missing connection.
        goOffline();
        tapPicture(grid(activity), 8);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
        assertNotNull(grid(activity));
    }
}
