package com.lanvovex.waw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvovex.waw.activity.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import pictureserver.PictureServer;

/** Starts the picture server stand-in on generated pictures, at the port the app's settings name. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** Pictures per category: 40 in Colorful (15) gives it pages 0 and 1. */
    public static final Map<String, Integer> COUNTS = Map.of("15", 40, "22", 33, "25", 31, "26", 32, "28", 34, "37", 35);
    protected PictureServer server;

    @Before
    public void startServer() throws IOException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.get_counts)).getPort();
        server = new PictureServer(pictureFolder(), port);
        server.start();
    }

    /** The folder the server serves: pictures generated under target/. */
    protected File pictureFolder() throws IOException {
        return generatePictures(new File("target/test-pictures"));
    }

    @After
    public void stopServer() {
        server.stop();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /** One plain picture of its own colour for each picture of each category, made once. */
    public static File generatePictures(File folder) throws IOException {
        for (Map.Entry<String, Integer> category : COUNTS.entrySet()) {
            File dir = new File(folder, category.getKey());
            dir.mkdirs();
            for (int i = 0; i < category.getValue(); i++) {
                File file = new File(dir, String.format("p%03d.png", i));
                if (file.exists()) continue;
                BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.getHSBColor(i / 40f, 0.6f, 0.9f));
                graphics.fillRect(0, 0, 64, 48);
                graphics.dispose();
                ImageIO.write(image, "png", file);
            }
        }
        return folder;
    }

    /** Runs the main looper (its clock 20 ms a step) until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity and waits until the first category shows its first page. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> grid(controller.get()) != null && grid(controller.get()).getAdapter() != null
                && grid(controller.get()).getAdapter().getItemCount() > 0);
        return controller;
    }

    /** The grid of the category shown first (Colorful). */
    public static RecyclerView grid(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.lanvovex.waw.fragment.FragmentColorful && f.getView() != null)
                .map(f -> (RecyclerView) f.getView().findViewById(R.id.recyclerView_special))
                .findFirst().orElse(null);
    }

    /** Pulls the first category's grid to refresh, as its swipe does. */
    public static void refresh(MainActivity activity) {
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
    }

    /** Takes the device's network away, as Extra.isInternetON() sees it. */
    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The number of picture-list requests the server has answered. */
    protected long listRequests() {
        return server.requests().stream().filter(r -> r.startsWith("/images?")).count();
    }
}
