/*
 * Starts the category browser in one of three ways. On a fresh start with a connection it fetches
 * the picture counts with one Volley GET, and it builds the pager only after all six counts are
 * stored in AppData's static fields. On a recreate it builds the pager at once, and offline it
 * only shows a toast and leaves the pager without an adapter. The adapter creates the category
 * fragments lazily, one class per position, and takes its titles from the categories string array.
 */
package com.lanvovex.waw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanvovex.waw.R;
import com.lanvovex.waw.extra.Extra;
import com.lanvovex.waw.fragment.FragmentColorful;
import com.lanvovex.waw.fragment.FragmentFlowers;
import com.lanvovex.waw.fragment.FragmentHeart;
import com.lanvovex.waw.fragment.FragmentLandscape;
import com.lanvovex.waw.fragment.FragmentLove;
import com.lanvovex.waw.fragment.FragmentNight;
import com.lanvovex.waw.singleton.AppData;
import com.lanvovex.waw.singleton.VolleySingleton;

import org.json.JSONException;

/**
 * The launcher: loads every category's picture count into AppData, then shows the six categories
 * as titled pages.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            // The restored fragments keep their pictures; the counts are still in AppData.
            setUpPager();
        } else if (Extra.isInternetON()) {
            // Nothing is shown until this request answers; the pager appears only from the
            // response handler.
            loadCounts();
        } else {
            Extra.toast(getString(R.string.connect_to_internet));
        }
    }

    private void loadCounts() {
        // Volley delivers both callbacks on the main thread, so the handler may touch views
        // directly. Each getString throws JSONException when its key is absent, so one missing key
        // skips setUpPager and shows the error toast. Counts assigned before the failing key stay
        // in AppData.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getString(R.string.get_counts), response -> {
            try {
                AppData.colorfulPhotoCount = response.getString("15");
                AppData.flowersPhotoCount = response.getString("22");
                AppData.heartPhotoCount = response.getString("25");
                AppData.landscapePhotoCount = response.getString("26");
                AppData.lovePhotoCount = response.getString("28");
                AppData.darkPhotoCount = response.getString("37");
                // Comes after the six assignments, so no fragment is created before AppData holds
                // every count.
                setUpPager();
            } catch (JSONException e) {
                Extra.toast(getString(R.string.error_message));
            }
        }, error -> Extra.toast(getString(R.string.error_message)));
        // A network or HTTP error ends in the error toast alone, with no pager.
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setUpPager() {
        String[] titles = getResources().getStringArray(R.array.categories);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages below RESUMED, so only the
        // visible category is resumed. FragmentPagerAdapter calls getItem only for a position
        // whose fragment is not already in the manager, which is how restored fragments are
        // reused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions must follow the order of the categories array. Position 5, and any
                // higher index, falls to default and gets FragmentNight.
                switch (position) {
                    case 0:
                        return new FragmentColorful();
                    case 1:
                        return new FragmentFlowers();
                    case 2:
                        return new FragmentHeart();
                    case 3:
                        return new FragmentLandscape();
                    case 4:
                        return new FragmentLove();
                    default:
                        return new FragmentNight();
                }
            }

            @Override
            public int getCount() {
                // The page count comes from the array, not the switch. With six titles positions 0
                // to 5 are used; a longer array would give FragmentNight for each extra position.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the tap as handled; any other item goes to the default handling.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
