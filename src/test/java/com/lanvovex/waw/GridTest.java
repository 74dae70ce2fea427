/*
 * Checks the first category's grid against the served counts. Colorful has 40 pictures, and page 0
 * brings 30 of them. In portrait the grid has 2 columns with an ad row after each 6 pictures; in
 * landscape it has 3 columns with an ad after each 9. Further tests cover paging, the two-second
 * refresh delay, rotation without new requests, and the offline and failure toasts.
 */
package com.lanvovex.waw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvovex.waw.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class GridTest extends AppTestCase {

    /**
     * An ad row has view type 1 and spans all columns; any other row has type 0 and one column.
     */
    private static void assertAdRows(RecyclerView grid, int columns, List<Integer> adPositions) {
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(columns, layout.getSpanCount());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            boolean ad = adPositions.contains(i);
            assertEquals("row " + i, ad ? 1 : 0, grid.getAdapter().getItemViewType(i));
            assertEquals("row " + i, ad ? columns : 1, layout.getSpanSizeLookup().getSpanSize(i));
        }
    }

    @Test
    public void adRowsSpanTheRowBeforeEverySixthPicture() {
        RecyclerView grid = grid(launch().get());
        // 30 pictures plus 4 ads make 34 rows: pictures at 0-5, an ad at 6, pictures at 7-12, an
        // ad at 13, and so on to the ad at 27, then pictures at 28-33.
        assertEquals(34, grid.getAdapter().getItemCount());
        assertAdRows(grid, 2, List.of(6, 13, 20, 27));
    }

    @Test
    public void bindingTheFourthRowFromTheEndLoadsTheNextPageUntilTheLast() {
        RecyclerView grid = grid(launch().get());
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 4);
        // Page 1 adds the remaining 10 pictures: 40 pictures and 6 ads, the last two at 34 and 41,
        // make 46 rows.
        waitFor(() -> grid.getAdapter().getItemCount() == 40 + 6);
        assertTrue(server.requests().contains("/images?category=15&page=1"));

        grid.scrollToPosition(grid.getAdapter().getItemCount() - 4);
        waitFor(() -> grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 4) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // All 40 pictures are loaded, so binding near the end again must not ask for page 2.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("category=15&page=2")));
    }

    @Test
    public void refreshEmptiesTheGridAndLoadsPageZeroAfterTwoSeconds() {
        MainActivity activity = launch().get();
        RecyclerView grid = grid(activity);
        long before = listRequests();
        refresh(activity);
        // The grid is emptied at once, before any request is sent.
        assertEquals(0, grid.getAdapter().getItemCount());
        // 1.9 s on the main looper clock is just under the two-second delay, so no list request
        // may have been sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(before, listRequests());
        waitFor(() -> grid(activity).getAdapter().getItemCount() == 34);
        assertEquals(before + 1, listRequests());
        assertEquals("/images?category=15&page=0", server.requests().stream().filter(r -> r.startsWith("/images?")).reduce((a, b) -> b).get());
    }

    @Test
    public void rotatingRebuildsTheGridFromSavedPicturesWithThreeColumns() {
        ActivityController<MainActivity> controller = launch();
        long before = listRequests();
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        RecyclerView grid = grid(controller.get());
        waitFor(() -> grid.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(before, listRequests());
        // The 30 saved pictures, with an ad after each 9, give ads at 9, 19 and 29: 33 rows.
        assertEquals(33, grid.getAdapter().getItemCount());
        assertAdRows(grid, 3, List.of(9, 19, 29));
    }

    @Test
    public void offlineAtStartRequestsNothingAndSaysSo() {
        goOffline();
        // Built while offline, the activity must send no counts request, so no pager and no grid
        // appear.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), server.requests());
        assertNull(grid(activity));
        assertEquals(activity.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRequestSaysSo() {
        MainActivity activity = launch().get();
        server.stop();
        refresh(activity);
        // A request to the stopped server must end in the error toast.
        waitFor(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scrollingBackAndForthBeforeTheNextPageAnswersLoadsItOnce() {
        RecyclerView grid = grid(launch().get());
        // Repeated binds near the end while page 1 is in flight must not send a second page
        // request; exactly 46 rows show page 1 was added once.
        grid.scrollBy(0, 100_000);
        grid.scrollBy(0, -100_000);
        grid.scrollBy(0, 100_000);
        waitFor(() -> grid.getAdapter().getItemCount() >= 40 + 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(40 + 6, grid.getAdapter().getItemCount());
    }

    @Test
    public void refreshingOfflineLeavesAnEmptyGridThatStillLaysOut() {
        MainActivity activity = launch().get();
        RecyclerView grid = grid(activity);
        goOffline();
        refresh(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After an offline refresh the grid is left empty, but its layout is not suppressed, so it
        // can still lay out later pages.
        assertFalse(grid.isLayoutSuppressed());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void leavingWithinTwoSecondsOfARefreshRequestsNothingMore() {
        ActivityController<MainActivity> controller = launch();
        long before = listRequests();
        refresh(controller.get());
        // Destroying the activity within the two-second delay must drop the pending page 0 load.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before, listRequests());
    }
}
