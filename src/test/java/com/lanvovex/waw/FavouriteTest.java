/*
 * Checks the favourite count button in the first category's grid. Tapping it toggles a favourites
 * row keyed by the picture's "small" preview URL, switches the icon and the shown count, and calls
 * the server only when adding. The tests also check that a failed add stores nothing, and that an
 * add goes to the tapped picture even when scrolling reuses its row.
 */
package com.lanvovex.waw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvovex.waw.activity.MainActivity;
import com.lanvovex.waw.db.DBHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FavouriteTest extends AppTestCase {

    private static TextView count(RecyclerView grid, int position) {
        // Waits until the row is bound, since a row off screen has no view holder.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_fav);
    }

    private static int icon(TextView count) {
        // Index 0 is the left compound drawable; the shadow reports the resource it was built
        // from.
        return shadowOf(count.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void tappingTheCountAddsAndRemovesAFavouriteThatLastsAcrossRestarts() {
        ActivityController<MainActivity> controller = launch();
        RecyclerView grid = grid(controller.get());
        // "small" is the default preview size, at position 1 of the preview spinner, so this URL
        // is the picMedium key stored in the database.
        String small = "http://localhost:" + server.port() + "/picture/15/p003.png/small";

        count(grid, 3).performClick();
        waitFor(() -> "1".equals(count(grid, 3).getText().toString()));
        assertEquals(1, server.hits("15", "p003.png"));
        assertTrue(DBHelper.getInstance().getFavorite(small));
        assertEquals(R.drawable.fav_x, icon(count(grid, 3)));

        count(grid, 3).performClick();
        waitFor(() -> "0".equals(count(grid, 3).getText().toString()));
        assertFalse(DBHelper.getInstance().getFavorite(small));
        assertEquals(R.drawable.no_fav_x, icon(count(grid, 3)));
        // Removing sets the shown count back to 0 without a new server hit; the server counts only
        // adds.
        assertEquals(1, server.hits("15", "p003.png"));

        count(grid, 3).performClick();
        waitFor(() -> "1".equals(count(grid, 3).getText().toString()));
        assertEquals(2, server.hits("15", "p003.png"));
        controller.pause().stop().destroy();
        // After relaunch the count comes from the server again, now 2 after the two adds, while
        // the icons come from the database.
        RecyclerView again = grid(launch().get());
        assertEquals("2", count(again, 3).getText().toString());
        assertEquals(R.drawable.fav_x, icon(count(again, 3)));
        assertEquals(R.drawable.no_fav_x, icon(count(again, 2)));
    }

    @Test
    public void aFavouriteWhosePageCannotBeReachedSaysSoAndIsNotStored() {
        RecyclerView grid = grid(launch().get());
        // With the server stopped, the add request fails.
        server.stop();
        count(grid, 3).performClick();
        waitFor(() -> "Sorry, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DBHelper.getInstance().getFavorite("http://localhost:" + server.port() + "/picture/15/p003.png/small"));
        assertEquals("0", count(grid, 3).getText().toString());
    }

    @Test
    public void aFavouriteGoesToTheTappedPictureWhenItsRowIsReusedBeforeThePageAnswers() {
        RecyclerView grid = grid(launch().get());
        RecyclerView.ViewHolder tapped = grid.findViewHolderForAdapterPosition(3);
        count(grid, 3).performClick();
        // Scrolling far down recycles the tapped holder for a later position before the add
        // response is handled.
        grid.scrollBy(0, 100_000);
        assertTrue(tapped.getLayoutPosition() > 3);
        waitFor(() -> server.hits("15", "p003.png") == 1);
        waitFor(() -> DBHelper.getInstance().getFavorite("http://localhost:" + server.port() + "/picture/15/p003.png/small"));
        grid.scrollToPosition(0);
        waitFor(() -> "1".equals(count(grid, 3).getText().toString()));
    }
}
