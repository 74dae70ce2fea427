/*
 * Static helpers with no state of their own: image loader options and a configuration builder, a
 * connectivity check, and a short toast. The last two use App's context, so callers pass none.
 */
package com.lanvovex.waw.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanvovex.waw.app.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Small helpers shared by the screens: image loading options, the connection check and toasts.
 */
public class Extra {

    public static DisplayImageOptions imageDisplayOption(Context context) {
        // Caches in memory and on disk. RGB_565 uses two bytes per pixel instead of ARGB_8888's
        // four, and it drops alpha.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static ImageLoaderConfiguration.Builder imageLoaderConfig(Context context) {
        // Returned as a builder so callers can add settings before build(); its default display
        // options match imageDisplayOption.
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(imageDisplayOption(context));
    }

    public static boolean isInternetON() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, and so does a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }

    public static void toast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
