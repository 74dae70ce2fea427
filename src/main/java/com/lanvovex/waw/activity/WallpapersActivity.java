/*
 * Shows a swipeable pager over the PictureModel list passed in the "arrayList" extra, starting at
 * the "position" extra and titled by "title". Each page is a plain ImageView created on demand and
 * filled from the picture's picMedium URL by the process-wide Universal Image Loader, which is
 * initialised here if nothing else has done so. Going back writes the current page index and a
 * backPressed flag into the "SettingsActivity" preferences before the activity finishes.
 */
package com.lanvovex.waw.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvovex.waw.R;
import com.lanvovex.waw.extra.Extra;
import com.lanvovex.waw.model.PictureModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The picture viewer: pages through the list it is given, from "position", showing each
 * picture's preview. On back it leaves the shown index for the grid to scroll back to.
 */
public class WallpapersActivity extends FragmentActivity {
    /**
     * Kept as a field so onBackPressed can read the page shown when leaving.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        setTitle(getIntent().getStringExtra("title"));

        ArrayList<PictureModel> pictures = getIntent().getParcelableArrayListExtra("arrayList");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a singleton that may be initialised only once, so the check skips init
        // when another screen has already set it up.
        if (!imageLoader.isInited())
            imageLoader.init(Extra.imageLoaderConfig(this).build());
        // The same cache and bitmap settings as the loader's default, passed explicitly with each
        // display call.
        DisplayImageOptions options = Extra.imageDisplayOption(this);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(WallpapersActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The pager does not add page views itself, so the view must be added to the
                // container here.
                container.addView(imageView);
                // Loading is asynchronous; the page stays blank until the preview arrives or is
                // read from cache.
                imageLoader.displayImage(pictures.get(position).picMedium, imageView, options);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view the pager no longer keeps, which is the same object
                // instantiateItem returned.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough.
                return view == object;
            }
        });
        // Called after the adapter is set so the index can be applied; with no extra the viewer
        // opens on the first picture.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE).edit();
        // Written before super.onBackPressed() finishes the activity, so the grid screen finds the
        // index and flag when it comes back.
        editor.putInt("listViewPosition", viewPager.getCurrentItem());
        editor.putBoolean("backPressed", true);
        editor.apply();
        super.onBackPressed();
    }
}
