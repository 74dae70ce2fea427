/*
 * Prints what the first screen holds and saves a picture of it. Titles come from the pager
 * adapter, and the rows come from FragmentColorful's private arrayList, read by reflection. Before
 * drawing, it waits until every visible thumbnail has a drawable. Robolectric's NATIVE graphics
 * mode renders real pixels, so the screenshot holds what the views draw.
 */
package com.lanvovex.waw;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvovex.waw.activity.MainActivity;
import com.lanvovex.waw.fragment.FragmentColorful;
import com.lanvovex.waw.model.PictureModel;
import com.lanvovex.waw.model.RowType;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's start as its host would do it (README): the picture server stand-in on a folder of
 * pictures (-Dpictures=DIR, else generated ones), the launcher activity under Robolectric, what the
 * first grid shows printed, and a screenshot in target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Override
    protected File pictureFolder() throws IOException {
        // An empty property counts as absent, so "-Dpictures=" with no value falls back to the
        // base folder.
        String folder = System.getProperty("pictures");
        return folder == null || folder.isEmpty() ? super.pictureFolder() : new File(folder);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("category " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        // Takes the first fragment to be FragmentColorful; the cast throws ClassCastException
        // otherwise.
        FragmentColorful fragment = (FragmentColorful) activity.getSupportFragmentManager().getFragments().get(0);
        // Reads the private field by name, so renaming arrayList breaks this with
        // NoSuchFieldException.
        Field field = FragmentColorful.class.getDeclaredField("arrayList");
        field.setAccessible(true);
        List<PictureModel> rows = (List<PictureModel>) field.get(fragment);
        for (int i = 0; i < rows.size(); i++) {
            PictureModel row = rows.get(i);
            System.out.println("row " + i + ": " + (row.rowType == RowType.ADS ? "ad" : "picture " + row.imageID + ", count " + row.favCount));
        }

        RecyclerView grid = grid(activity);
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView image = grid.getChildAt(i).findViewById(R.id.imageView2);
                // Rows without imageView2, such as ad rows, are skipped; a thumbnail still without
                // a drawable keeps the wait going.
                if (image != null && image.getDrawable() == null) return false;
            }
            // Requiring at least one child keeps an empty grid from passing at once.
            return grid.getChildCount() > 0;
        });
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out and has zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path resolved against the working directory; FileOutputStream throws if
        // target does not exist.
        File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
