/*
 * Shows a paged grid of pictures from category 25 of a JSON picture service, with full-width ad
 * rows mixed in, pull-to-refresh, favourites and a tap-through to a full-screen viewer. Pictures
 * parsed from each response accumulate in arrayListPrevious, and handleAdView rebuilds arrayList,
 * the list the adapter shows, by inserting an ad row after every count * 3 pictures. VolleyRequest
 * loads the first page and creates the adapter and layout manager. When the list nears its end,
 * onBindViewHolder calls VolleyRequest2 for the following page, which only notifies the existing
 * adapter. Because the two lists differ by the ad rows, every place that maps an adapter position
 * to a picture index subtracts the ad rows before it. Only the picture list and the paging strings
 * survive configuration changes; ad rows are rebuilt from the current column count.
 */
package com.lanvovex.waw.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvovex.waw.R;
import com.lanvovex.waw.activity.WallpapersActivity;
import com.lanvovex.waw.app.BaseTask;
import com.lanvovex.waw.app.TaskRunner;
import com.lanvovex.waw.db.DBHelper;
import com.lanvovex.waw.extra.Extra;
import com.lanvovex.waw.model.PictureModel;
import com.lanvovex.waw.model.RowType;
import com.lanvovex.waw.singleton.AppData;
import com.lanvovex.waw.singleton.VolleySingleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the swipe layout's refresh listener in onCreateView, so pulling the grid down
 * calls onRefresh.
 */
public class FragmentHeart extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * View-type codes returned by getItemViewType; the span lookup and onCreateViewHolder switch
     * on the same values, so all three must stay in step.
     */
    private final int VIEW_NORMAL = 0;
    private final int VIEW_ADS = 1;
    /**
     * Bundle key under which the ad-free picture list is saved and restored.
     */
    private static final String STRING_KEY_SPECIAL = "keySpecial";
    /**
     * url is the page-0 request built in onCreate and reused by onRefresh. page holds the page
     * number from the last response's paging object. noOfPage is the highest page number that may
     * be requested. Both are kept as strings and parsed when the next page is due.
     */
    private String url, page, noOfPage;
    /**
     * Rows the adapter shows: pictures plus ad rows. The adapter keeps a reference to this same
     * list, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<PictureModel> arrayList = new ArrayList<>();
    /**
     * Pictures only, in arrival order; this is the list that is saved, passed to
     * WallpapersActivity and rebuilt into arrayList.
     */
    private ArrayList<PictureModel> arrayListPrevious = new ArrayList<>();
    private DisplayImageOptions displayImageOptions;
    private RecyclerView recyclerView;
    private ImageLoader imageLoader;
    private TanaySpecialAdapter adapter;
    /**
     * Number of grid columns, 2 or 3 by orientation; it also sets the ad spacing of one ad row per
     * count * 3 pictures.
     */
    private int count;
    // Set while a next-page request is out, so rebinding the trigger row does not ask again.
    private boolean loadingPage;
    /**
     * Ad rows at or before the last tapped picture, added back in onResume to turn the viewer's
     * picture index into an adapter position.
     */
    private int resumeM;
    SwipeRefreshLayout swipeRefreshLayout;

    private FrameLayout adContainerView;

    // Banner AdMob
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_special, container, false);
        recyclerView = v.findViewById(R.id.recyclerView_special);
        swipeRefreshLayout = v.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adContainerView = v.findViewById(R.id.ad_view_container);
        // Landscape gives 3 columns and an ad after every 9 pictures; portrait gives 2 columns and
        // an ad after every 6.
        if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = 3;
        } else {
            count = 2;
        }

        loadBanner();

        return v;
    }


    /**
     * Runs before onCreateView: prepares the shared image loader and builds the first-page URL.
     * noOfPage is the photo count divided by 30 with integer division, so 95 photos give 3. Pages
     * are numbered from 0, so pages 0 to 3 may then be fetched.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayImageOptions = Extra.imageDisplayOption(getContext());

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide instance; it is initialised here only if no other code has
        // done so yet.
        if(!imageLoader.isInited()){
            imageLoader.init(Extra.imageLoaderConfig(getContext()).build());
        }

        url = getResources().getString(R.string.get_pictures);
        // The string resource is a template whose CATEGORY_ID and PAGE_NO placeholders are
        // replaced textually, here with category 25 and page 0.
        url = url.replace("CATEGORY_ID", String.valueOf(25));
        url = url.replace("PAGE_NO", String.valueOf(0));

        // No Of Pages..
        noOfPage = String.valueOf(Integer.valueOf(AppData.heartPhotoCount) / 30);
    }

    /**
     * On a fresh start, only the first page is requested, and only when online. After a
     * configuration change, the saved pictures are reshaped for the current column count and shown
     * without a network call.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            if (Extra.isInternetON()) {
                VolleyRequest(url);
            }
        } else {
            // Saved pictures replace the list; ad rows were never saved and are rebuilt by
            // handleAdView for the new count.
            arrayListPrevious = savedInstanceState.getParcelableArrayList(STRING_KEY_SPECIAL);
            page = savedInstanceState.getString("PAGE");
            noOfPage = savedInstanceState.getString("NO_OF_PAGE");
            // Code for Ads
            handleAdView();
            // The adapter field must be assigned before setUpLayOutManager, whose span lookup
            // reads it.
            adapter = new TanaySpecialAdapter(arrayList);
            setUpLayOutManager();
            recyclerView.setAdapter(adapter);
            if (!Extra.isInternetON()) {
                Extra.toast(getString(R.string.connect_to_internet));
            }
        }


    }
    /**
     * Builds a new banner each time the view is created, replacing whatever the container held,
     * and requests an ad sized to the available width.
     */
    private void loadBanner() {



// Create a new ad view.
        adView = new AdView(getActivity());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainerView.removeAllViews();
        adContainerView.addView(adView);


// Create an ad request.
        AdSize adSize = getAdSize();
// Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

// Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }//loadbanner()

    /**
     * Returns an anchored adaptive banner size for the current orientation, whose width in dp is
     * the container width in pixels divided by the screen density.
     */
    private AdSize getAdSize() {

// Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

// If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels become dp with truncation: 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);

// Get adaptive banner for inline adaptive banners and interscrollers.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);

    }//getAdSize


    /**
     * Builds a grid of count columns in which a picture takes one cell and an ad row takes the
     * full width; the lookup reads the current adapter field on every call.
     */
    private void setUpLayOutManager() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), count);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case VIEW_NORMAL:
                        return 1;

                    case VIEW_ADS:
                        return count;

                    // getItemViewType returns only the two codes above, so this adapter never
                    // reaches this branch.
                    default:
                        return 0;
                }

            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

    }


    /**
     * Saves only the ad-free list and the paging strings. arrayList is not saved because its ad
     * positions depend on count, which can change with the rotation that triggers the save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(STRING_KEY_SPECIAL, arrayListPrevious);
        outState.putString("PAGE", page);
        outState.putString("NO_OF_PAGE", noOfPage);
    }


    /**
     * Rebuilds arrayList from arrayListPrevious, inserting an ad row before picture count*3*j for
     * j = 1, 2, and so on. No ad comes first and none follows the last picture. With count 2,
     * pictures 0-5 fill positions 0-5, an ad takes 6, pictures 6-11 fill 7-12 and the next ad
     * takes 13. A picture at position p therefore has index p - p / (3 * count + 1).
     */
    private void handleAdView() {
        arrayList.clear();
        // j is one more than the number of ad rows inserted so far; every rebuild restarts from
        // the first picture.
        int i, j = 1;
        for (i = 0; i < arrayListPrevious.size(); i++) {
            PictureModel pictureModel = new PictureModel(Parcel.obtain());

            // An ad row is inserted every (count * 3) pictures; the picture at this index is handled on the next pass
            if (i == count * 3 * j) {
                pictureModel.rowType = RowType.ADS;
                arrayList.add(pictureModel);
                j++;
                // Stepping i back makes the loop handle the same picture again; j has already
                // moved on, so that picture is added as a normal row.
                i--;

            } else {
                // Fields are copied into a new model. The next rebuild starts from the
                // arrayListPrevious values, so a favourite tap writes its new count there too.
                pictureModel.url = arrayListPrevious.get(i).url;
                pictureModel.favCount = arrayListPrevious.get(i).favCount;
                pictureModel.pageUrl = arrayListPrevious.get(i).pageUrl;
                pictureModel.rowType = RowType.NORMAL;
                pictureModel.imageID = arrayListPrevious.get(i).imageID;
                pictureModel.picMedium = arrayListPrevious.get(i).picMedium;
                pictureModel.picOriginal = arrayListPrevious.get(i).picOriginal;

                arrayList.add(pictureModel);
            }

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // For Scrolling the RecycleView to same Position When back pressed from Full Screen Activity
        SharedPreferences pref = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        boolean flag = pref.getBoolean("backPressed", false);
        if (flag) {
            recyclerView.smoothScrollToPosition(pref.getInt("listViewPosition", 0) + resumeM);
        }
        editor.putInt("listViewPosition", 0);
        editor.putBoolean("backPressed", false);
        editor.apply();
    }


    /**
     * Requests the first page. On success, it clears the shared AppData.urlM and urlO lists and
     * appends the parsed pictures to arrayListPrevious. It then rebuilds arrayList and installs a
     * new adapter and layout manager.
     */
    private void VolleyRequest(String url) {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // Read once before the request. thumbnail 0, 1 or 2 picks the 2small, xsmall or small
        // derivative, and preview 0, 1 or 2 picks 2small, small or large; any other stored value
        // leaves that URL null.
        int thumbnail = sharedPreferences.getInt("thumbnail", 0);
        int preview = sharedPreferences.getInt("preview", 1);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TANAY", String.valueOf(response));
                        AppData.urlM.clear();
                        AppData.urlO.clear();

                        try {
                            JSONObject jObjectResult = response.getJSONObject("result");

                            JSONObject object = jObjectResult.getJSONObject("paging");
                            // The page number the server reports is kept and incremented when the
                            // next page is requested.
                            page = object.getString("page");

                            JSONArray jArray = jObjectResult.getJSONArray("images");

                            for (int i = 0; i < jArray.length(); i++) {
                                String picOriginal = null;
                                String picThumbnail = null;
                                String fav = null;
                                String imageID = null;
                                String pageUrl = null;

                                PictureModel pictureModel = new PictureModel(Parcel.obtain());
                                JSONObject jObject = jArray.getJSONObject(i);

                                picOriginal = jObject.getString("element_url");
                                fav = jObject.getString("hit");
                                pageUrl = jObject.getString("page_url");
                                imageID = jObject.getString("id");


                                // To get thumbnail and preview
                                JSONObject jObjectInner = jObject.getJSONObject("derivatives");

                                if (thumbnail == 0) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("2small");
                                    picThumbnail = jSubObj.getString("url");
                                } else if (thumbnail == 1) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("xsmall");
                                    picThumbnail = jSubObj.getString("url");
                                } else if (thumbnail == 2) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("small");
                                    picThumbnail = jSubObj.getString("url");
                                }

                                String picMedium = null;
                                if (preview == 0) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("2small");
                                    picMedium = jSubObj.getString("url");
                                } else if (preview == 1) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("small");
                                    picMedium = jSubObj.getString("url");
                                } else if (preview == 2) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("large");
                                    picMedium = jSubObj.getString("url");
                                }


                                // url holds the grid thumbnail, picMedium the preview that also
                                // keys favourites, picOriginal the full image, and favCount the
                                // server's hit count as text.
                                pictureModel.url = picThumbnail;
                                pictureModel.favCount = fav;
                                pictureModel.imageID = imageID;
                                pictureModel.pageUrl = pageUrl;
                                pictureModel.picMedium = picMedium;
                                pictureModel.picOriginal = picOriginal;

                                arrayListPrevious.add(pictureModel);
                            }

                        } catch (JSONException e) {
                            // A missing key stops parsing at that item; pictures already added
                            // stay in the list and are still shown below.
                            e.printStackTrace();
                        }

                        // Code for Ads
                        handleAdView();
                        // A new adapter is created around the same arrayList, and it is assigned
                        // before setUpLayOutManager because the span lookup reads it.
                        adapter = new TanaySpecialAdapter(arrayList);
                        recyclerView.setAdapter(adapter);
                        // Lifts the layout suppression that onRefresh sets while the list is
                        // reloaded.
                        recyclerView.suppressLayout(false);
                        setUpLayOutManager();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs a context, so it is shown only while the fragment is attached.
                if (isAdded()) {
                    Extra.toast(getString(R.string.error_message));
                }
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Requests a following page. Parsing matches VolleyRequest, but the existing adapter is only
     * notified, since it already holds arrayList, which handleAdView refills in place.
     */
    public void VolleyRequest2(String url) {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        int thumbnail = sharedPreferences.getInt("thumbnail", 0);
        int preview = sharedPreferences.getInt("preview", 1);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared first, so a parse failure still allows the next page to be
                        // requested.
                        loadingPage = false;
                        try {
                            JSONObject jObjectResult = response.getJSONObject("result");

                            JSONObject object = jObjectResult.getJSONObject("paging");
                            page = object.getString("page");

                            JSONArray jArray = jObjectResult.getJSONArray("images");

                            for (int i = 0; i < jArray.length(); i++) {
                                String picOriginal = null;
                                String picThumbnail = null;
                                String fav = null;
                                String imageID = null;
                                String pageUrl = null;


                                PictureModel pictureModel = new PictureModel(Parcel.obtain());

                                JSONObject jObject = jArray.getJSONObject(i);

                                picOriginal = jObject.getString("element_url");
                                fav = jObject.getString("hit");
                                pageUrl = jObject.getString("page_url");
                                imageID = jObject.getString("id");

                                // To get thumbnail and preview
                                JSONObject jObjectInner = jObject.getJSONObject("derivatives");

                                if (thumbnail == 0) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("2small");
                                    picThumbnail = jSubObj.getString("url");
                                } else if (thumbnail == 1) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("xsmall");
                                    picThumbnail = jSubObj.getString("url");
                                } else if (thumbnail == 2) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("small");
                                    picThumbnail = jSubObj.getString("url");
                                }

                                String picMedium = null;
                                if (preview == 0) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("2small");
                                    picMedium = jSubObj.getString("url");
                                } else if (preview == 1) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("small");
                                    picMedium = jSubObj.getString("url");
                                } else if (preview == 2) {
                                    JSONObject jSubObj = jObjectInner.getJSONObject("large");
                                    picMedium = jSubObj.getString("url");
                                }

                                pictureModel.url = picThumbnail;
                                pictureModel.favCount = fav;
                                pictureModel.pageUrl = pageUrl;
                                pictureModel.imageID = imageID;
                                pictureModel.picOriginal = picOriginal;
                                pictureModel.picMedium = picMedium;

                                arrayListPrevious.add(pictureModel);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        handleAdView();
                        // A full refresh is used because handleAdView rebuilds every row, not just
                        // the new ones.
                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPage = false;
                if (isAdded()) {
                   Extra.toast(getString(R.string.error_message));
                }
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        // Set after queueing; both listeners clear it again, on success and on error.
        loadingPage = true;
    }


    @Override
    public void onRefresh() {
        // Block layout while the list is being reloaded
        recyclerView.suppressLayout(true);
        if(arrayList!=null && arrayListPrevious!=null) {
            arrayList.clear();
            arrayListPrevious.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        // Code to Run with Delay...
        Handler handler = new Handler();
        // The Handler belongs to the thread running this callback, so the delayed block runs on
        // that same thread.
        handler.postDelayed(() -> {
            // Nothing is requested once the fragment has left its activity.
            if (isAdded() && Extra.isInternetON()) {
                // url is the page-0 address from onCreate, so a refresh restarts paging from the
                // first page, and page is overwritten by the response.
                if(url!=null) {
                    VolleyRequest(url);
                }
            }

            // To Stop Refreshing...
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.suppressLayout(false);

        }, 2000);

    }

    /**
     * Binds arrayList rows to two holder kinds: picture cells with a favourite counter, and
     * full-width ad cells. It shares the list object with the fragment instead of copying it.
     */
    private class TanaySpecialAdapter extends RecyclerView.Adapter<TanaySpecialAdapter.MainViewHolder> {

        private ArrayList<PictureModel> arrayList;
        class MainViewHolder extends RecyclerView.ViewHolder {

            MainViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Picture cell; the image and the favourite text both react to clicks, told apart by view
         * id.
         */
        private class MyViewHolder extends MainViewHolder implements View.OnClickListener {
            ImageView image;
            TextView favCount;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.imageView2);
                favCount = itemView.findViewById(R.id.text_fav);

                image.setOnClickListener(this);
                favCount.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.text_fav:
                        // Favourites are keyed by picMedium in DBHelper; a tap toggles membership
                        // and moves the displayed count by one.
                        if (arrayList != null && arrayList.size() > 0) {
                            if (DBHelper.getInstance().getFavorite(arrayList.get(getLayoutPosition()).picMedium)) {
                                DBHelper.getInstance().removeFromFavorites(arrayList.get(getLayoutPosition()).picMedium);
                                // Code to decrease the fav count
                                PictureModel pictureModel = arrayList.get(getLayoutPosition());
                                // favCount is the server's text parsed as an integer. The new
                                // value is written to the row and to the matching
                                // arrayListPrevious entry, so it survives the next handleAdView
                                // rebuild.
                                pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) - 1);
                                arrayList.set(getLayoutPosition(), pictureModel);
                                // Maps the adapter position to the picture index by subtracting
                                // the ad rows before it; with count 2, position 8 gives 8 - 8 / 7
                                // = 7.
                                arrayListPrevious.get(getLayoutPosition() - getLayoutPosition() / (3 * count + 1)).favCount = pictureModel.favCount;
                                adapter.notifyItemChanged(getLayoutPosition());

                            } else {
                                // Captured now because the holder may be rebound to another row
                                // before the task finishes.
                                final int position = getLayoutPosition();
                                new TaskRunner().executeAsync(new BaseTask<Object>() {
                                    @Override
                                    public void onMyPostExecute(Object o) {
                                        try {
                                            super.onMyPostExecute(o);
                                            // If the result is an exception, it is rethrown, so
                                            // the catch below shows the retry toast and the
                                            // favourite is not added.
                                            if (o instanceof Exception) throw (Exception) o;

                                            DBHelper.getInstance().addToFavorites(arrayList.get(position).picMedium, arrayList.get(position).picOriginal);
                                            // Code to increase the fav count
                                            PictureModel pictureModel = arrayList.get(position);
                                            pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) + 1);
                                            arrayList.set(position, pictureModel);
                                            arrayListPrevious.get(position - position / (3 * count + 1)).favCount = pictureModel.favCount;
                                            adapter.notifyItemChanged(position);
                                        } catch (Exception e) {
                                            if (isAdded())
                                                Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public Object call() {
                                        HttpURLConnection urlConnection = null;
                                        try {
                                            urlConnection = (HttpURLConnection) new URL(arrayList.get(position).pageUrl).openConnection();
                                            urlConnection.connect();
                                            urlConnection.getResponseCode();
                                        } catch (Exception e) {
                                            return e;
                                        } finally {
                                            // The connection is released whether or not connecting
                                            // succeeded.
                                            if (urlConnection != null) {
                                                urlConnection.disconnect();
                                            }
                                        }
                                        return null;
                                    }
                                });
                            }
                        }
                        break;
                    case R.id.imageView2:
                        if (arrayList != null && arrayList.size() > 0) {
                            // Count the ad rows up to this position to get the index in the picture list
                            int m = 0;
                            // Counts ad rows up to and including the tapped row. With count 2,
                            // tapping position 8 passes the one ad at 6, so the viewer opens
                            // picture 7.
                            for (int i = 0; i <= getLayoutPosition(); i++) {
                                if (arrayList.get(i).rowType.equals(RowType.ADS)) {
                                    m++;
                                }

                            }
                            resumeM = m;

                            Intent intent = new Intent(getActivity(), WallpapersActivity.class);
                            intent.putExtra("position", getLayoutPosition() - m);
                            // The viewer receives the ad-free list, so the index passed above must
                            // exclude ad rows.
                            intent.putParcelableArrayListExtra("arrayList", arrayListPrevious);
                            intent.putExtra("title", "Special");
                            if (Extra.isInternetON()) {
                                startActivity(intent);
                            } else {
                                Extra.toast(getString(R.string.connect_to_internet));
                            }
                            // The transition override runs whether or not the activity was
                            // started.
                            requireActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                        break;
                }
            }
        }

        /**
         * Full-width holder for ad rows; fl_adplaceholder is the container inside the
         * ad_unit_native layout.
         */
        private class AdsViewHolder extends MainViewHolder{

            FrameLayout adView;
            AdsViewHolder(@NonNull View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.fl_adplaceholder);

            }
        }


        TanaySpecialAdapter(ArrayList<PictureModel> arrayList) {
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                    case VIEW_NORMAL:
                        view = getActivity().getLayoutInflater().inflate(R.layout.single_row_pictures, parent, false);
                        return new MyViewHolder(view);

                    default:
                    case VIEW_ADS:
                        view = getActivity().getLayoutInflater().inflate(R.layout.ad_unit_native, parent, false);
                        return new AdsViewHolder(view);

            }
        }

        @Override
        public int getItemViewType(int position) {
            // rowType decides the type; handleAdView sets it to ADS or NORMAL on every row.
            if(arrayList.get(position).rowType.equals(RowType.ADS))
                return VIEW_ADS;
            return VIEW_NORMAL;
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            if (arrayList.get(position).rowType.equals(RowType.NORMAL)) {
                MyViewHolder viewHolder = (MyViewHolder) holder;
                if (DBHelper.getInstance().getFavorite(arrayList.get(position).picMedium)) {
                    viewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.fav_x), null, null, null);
                } else {
                    viewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.no_fav_x), null, null, null);
                }
                imageLoader.displayImage(arrayList.get(position).url, viewHolder.image, displayImageOptions);
                viewHolder.favCount.setText(arrayList.get(position).favCount);
            } else {
                LoadAdMobNativeAd((AdsViewHolder) holder);
            }

            // Load the next page when the list is close to its end
            if(position == arrayList.size() - 4){
                // Loading starts only when the row exactly fourth from last is bound; with 35
                // rows, that is position 31. page is the last number the server reported, so the
                // request is for the page after it.
                int pg = Integer.parseInt(page) + 1;
                String nextUrl = getString(R.string.get_pictures);
                nextUrl = nextUrl.replace("CATEGORY_ID", String.valueOf(25));
                nextUrl = nextUrl.replace("PAGE_NO", String.valueOf(pg));

                // Nothing is requested beyond noOfPage, or while a page is still outstanding.
                if(pg<=Integer.parseInt(noOfPage) && !loadingPage) {
                    if(Extra.isInternetON()) {
                        VolleyRequest2(nextUrl);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            // Includes ad rows, since it sizes arrayList rather than the picture list.
            return arrayList.size();
        }

        private void LoadAdMobNativeAd(@NonNull AdsViewHolder holder) {

        }

    }


}
