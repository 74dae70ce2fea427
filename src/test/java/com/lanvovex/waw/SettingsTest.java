/*
 * Walks from the main menu to the settings screen, changes both sizes, checks that they are stored
 * by index, then refreshes the grid and checks that the next load uses them. Thumbnail position 1
 * yields "xsmall" thumbnail URLs, and preview position 2 yields "large" preview URLs.
 */
package com.lanvovex.waw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvovex.waw.activity.MainActivity;
import com.lanvovex.waw.activity.SettingsActivity;
import com.lanvovex.waw.model.PictureModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

public class SettingsTest extends AppTestCase {

    @Test
    public void chosenSizesAreStoredAndUsedByTheNextLoad() {
        MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The menu item starts SettingsActivity through an explicit intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Spinner thumbnail = settings.findViewById(R.id.thumbnail);
        Spinner preview = settings.findViewById(R.id.preview);
        // Untouched spinners show the defaults: thumbnail at position 0, and preview "small" at
        // position 1.
        assertEquals(0, thumbnail.getSelectedItemPosition());
        assertEquals("small", preview.getSelectedItem());
        thumbnail.setSelection(1);
        preview.setSelection(2);
        // Idling lets the spinners deliver onItemSelected, so the listener writes the new
        // positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SharedPreferences preferences = main.getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        assertEquals(1, preferences.getInt("thumbnail", 0));
        assertEquals(2, preferences.getInt("preview", 1));

        refresh(main);
        RecyclerView grid = grid(main);
        // After the refresh, page 0 is loaded again and thumbnails are requested at the xsmall
        // size.
        waitFor(() -> grid.getAdapter().getItemCount() == 34 && server.requests().contains("/picture/15/p000.png/xsmall"));
        ViewerTest.tapPicture(grid, 0);
        // Tapping picture 0 starts the viewer with the list in the "arrayList" extra.
        ArrayList<PictureModel> pictures = shadowOf(main).getNextStartedActivity().getParcelableArrayListExtra("arrayList");
        assertTrue(pictures.get(0).picMedium.endsWith("/picture/15/p000.png/large"));
        assertTrue(pictures.get(0).url.endsWith("/picture/15/p000.png/xsmall"));
    }
}
