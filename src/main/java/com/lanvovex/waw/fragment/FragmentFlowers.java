/*
 * Shows a grid of pictures from one category, fetched page by page as JSON with Volley, with an ad
 * row inserted at fixed intervals and a favourite toggle on each picture. onCreate builds the
 * page-0 URL and the last page number. onActivityCreated either restores the saved picture list or
 * requests the first page. Each response appends parsed pictures to arrayListPrevious, and
 * handleAdView then rebuilds arrayList, the list the adapter shows, with ad rows mixed in. Binding
 * a row near the end of the list requests the next page. The column count, chosen from
 * orientation, sets the ad spacing, the span of ad rows and the mapping from grid positions back
 * to picture indexes.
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
 * Also serves as the pull-to-refresh listener, so onRefresh runs when the user swipes down.
 */
public class FragmentFlowers extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rows as displayed: pictures plus ad rows, rebuilt from arrayListPrevious by handleAdView and
     * shared with the adapter by reference.
     */
    private ArrayList<PictureModel> arrayList = new ArrayList<>();
    /**
     * Pictures only, in server order. This list is saved in the instance state and passed to
     * WallpapersActivity, so indexes into it exclude ad rows.
     */
    private ArrayList<PictureModel> arrayListPrevious = new ArrayList<>();
    private String url;
    private ImageLoader imageLoader;
    private FrameLayout adContainerView;
    private AdView adView;
    private DisplayImageOptions displayImageOptions;
    private TanaySpecialAdapter adapter;
    /**
     * Grid column count, 2 or 3. It also sets the ad spacing: an ad follows each count * 3
     * pictures.
     */
    private int count;
    // Set while a next-page request is out, so rebinding the trigger row does not ask again.
    private boolean loadingPage;
    /**
     * Number of ad rows at or before the last tapped picture; onResume adds it back when scrolling
     * to a picture index.
     */
    private int resumeM;
    private static final String STRING_KEY_SPECIAL = "keySpecial";
    private final int VIEW_NORMAL = 0;
    private final int VIEW_ADS = 1;
    /**
     * Page number from the latest response, kept as text; the next-page request parses it and adds
     * one.
     */
    private String page;
    /**
     * Highest page number that may be requested.
     */
    private String noOfPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special, container, false);
        recyclerView = view.findViewById(R.id.recyclerView_special);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adContainerView = view.findViewById(R.id.ad_view_container);
        // Landscape gives 3 columns and portrait 2, so an ad appears after every 9 or every 6
        // pictures.
        int orientation = requireActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = 3;
        } else {
            count = 2;
        }
        // Runs after the container view is found, because loadBanner places the banner inside it.
        loadBanner();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options are built here, and the shared image loader is initialised only if nothing else
        // has done so yet.
        displayImageOptions = Extra.imageDisplayOption(getContext());
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(Extra.imageLoaderConfig(getContext()).build());
        }
        // The string resource is a URL template whose CATEGORY_ID and PAGE_NO placeholders are
        // replaced; here the category value is 22 and the page is 0.
        url = getResources().getString(R.string.get_pictures);
        url = url.replace("CATEGORY_ID", String.valueOf(22));
        url = url.replace("PAGE_NO", String.valueOf(0));

        // Integer division by 30, so a count of 95 gives 3 and pages 0 to 3 may be requested; a
        // count below 30 allows only page 0.
        noOfPage = String.valueOf(Integer.valueOf(AppData.flowersPhotoCount) / 30);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With saved state the list is rebuilt from the saved pictures and no request is sent, so
        // the grid comes back at its earlier length.
        if (savedInstanceState != null) {
            arrayListPrevious = savedInstanceState.getParcelableArrayList(STRING_KEY_SPECIAL);
            page = savedInstanceState.getString("PAGE");
            noOfPage = savedInstanceState.getString("NO_OF_PAGE");
            handleAdView();
            // The adapter is given arrayList itself, so later rebuilds of that list show after a
            // notify without a new adapter.
            adapter = new TanaySpecialAdapter(arrayList);
            // The span lookup reads the adapter field each time it is asked, so it follows
            // whichever adapter is current.
            setUpLayOutManager();
            recyclerView.setAdapter(adapter);
            if (!Extra.isInternetON()) {
                Extra.toast(getString(R.string.connect_to_internet));
            }
        } else {
            // Without saved state and without a connection nothing is requested, and the grid
            // stays empty until a refresh.
            if (Extra.isInternetON()) VolleyRequest(url);
        }
    }

    /**
     * Creates a banner sized to the container width and loads it, replacing any view already in
     * the container.
     */
    private void loadBanner() {
        adView = new AdView(getActivity());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Clearing the container first keeps a single banner in it.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Works out the banner width in density-independent pixels and asks for an adaptive banner
     * size for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Before the first layout the container width is 0, so the full screen width is used
        // instead.
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels divided by density give dp, for example 1080 px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

     /**
      * Installs a grid whose span lookup lets an ad row fill all count columns.
      */
     private void setUpLayOutManager() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), count);
         manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
             @Override
             public int getSpanSize(int position) {
                 // A picture takes one column; an ad spans the whole row.
                 switch (adapter.getItemViewType(position)) {
                     case VIEW_NORMAL:
                         return 1;
                     case VIEW_ADS:
                         return count;
                 }
                 return 0;
             }
         }
         );

        recyclerView.setLayoutManager(manager);
    }

    /**
     * Saves only the picture list and the paging strings; ad rows are recreated on restore by
     * handleAdView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STRING_KEY_SPECIAL, arrayListPrevious);
        outState.putString("PAGE", page);
        outState.putString("NO_OF_PAGE", noOfPage);
    }

    // Rebuilds the displayed list, inserting an ad row after every count * 3 pictures.
    private void handleAdView() {
        // The list is cleared and rebuilt in place, because the adapter holds this same list
        // object.
        arrayList.clear();
        // Counts ad rows inserted so far plus one, so the next ad goes at picture index count * 3
        // * adsAdded.
        int adsAdded = 1;
        for (int i = 0; i < arrayListPrevious.size(); i++) {
            PictureModel addPic = new PictureModel(Parcel.obtain());
            // With count 2, ads fall at picture indexes 6, 12, 18 and so on. A list of exactly 6
            // pictures gets no trailing ad, because the loop stops before index 6.
            if (i == (count * 3) * adsAdded) {
                addPic.rowType = RowType.ADS;
                // Stepping back keeps the picture at this index, so it is copied on the next pass
                // right after the ad.
                i--;
                arrayList.add(addPic);
                adsAdded++;
                continue;
            }
            // Each rebuild copies the pictures into new models, so a favourite tap writes its new
            // count to arrayListPrevious as well.
            addPic.url = arrayListPrevious.get(i).url;
            addPic.favCount = arrayListPrevious.get(i).favCount;
            addPic.pageUrl = arrayListPrevious.get(i).pageUrl;
            addPic.rowType = RowType.NORMAL;
            addPic.imageID = arrayListPrevious.get(i).imageID;
            addPic.picMedium = arrayListPrevious.get(i).picMedium;
            addPic.picOriginal = arrayListPrevious.get(i).picOriginal;
            arrayList.add(addPic);
        }
    }

    /**
     * Restores the scroll position after returning from another screen, as recorded in shared
     * preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The flag and the position are reset below on every resume, so a recorded scroll takes
        // effect only once.
        boolean backPressed = sp.getBoolean("backPressed", false);
        if (backPressed) {
            int listViewPosition = sp.getInt("listViewPosition", 0);
            // The stored position counts pictures only, so resumeM, the ad rows before the last
            // tapped picture, is added back to reach its grid row.
            recyclerView.smoothScrollToPosition(listViewPosition + resumeM);
        }
        editor.putInt("listViewPosition", 0);
        editor.putBoolean("backPressed", false);
        editor.apply();
    }

    /**
     * Loads the first page and replaces the adapter, as on start and after a refresh.
     */
    private void VolleyRequest(String url) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        int thumbnail = sharedPreferences.getInt("thumbnail", 0);
        int preview = sharedPreferences.getInt("preview", 1);
        // The thumbnail and preview preferences, read once per request, pick which size from
        // "derivatives" fills each model.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("DEVLOG", String.valueOf(response));
                // AppData.urlM and AppData.urlO are emptied before the first page is parsed.
                AppData.urlM.clear();
                AppData.urlO.clear();
                try {
                    JSONObject object = response.getJSONObject("result");
                    JSONObject paging = object.getJSONObject("paging");
                    page = paging.getString("page");
                    JSONArray array = object.getJSONArray("images");
                    // A missing key ends the loop with a JSONException. Pictures parsed before it
                    // stay in the list and are still shown below.
                    for (int i = 0; i < array.length(); i++) {
                        PictureModel model = new PictureModel(Parcel.obtain());
                        JSONObject object1 = array.getJSONObject(i);
                        String picOriginal = object1.getString("element_url");
                        model.favCount = object1.getString("hit");
                        model.pageUrl = object1.getString("page_url");
                        model.imageID = object1.getString("id");
                        JSONObject urlObject = object1.getJSONObject("derivatives");
                        String picMedium = null;
                        String picThumbnail = null;
                        // Thumbnail setting: 0 picks "2small", 1 picks "xsmall", 2 picks "small".
                        // Any other value leaves the thumbnail null.
                        if (thumbnail == 0) {
                            JSONObject thumb2nd = urlObject.getJSONObject("2small");
                            picThumbnail = thumb2nd.getString("url");
                        } else if (thumbnail == 1) {
                            JSONObject thumbmicro = urlObject.getJSONObject("xsmall");
                            picThumbnail = thumbmicro.getString("url");
                        } else if (thumbnail == 2) {
                            JSONObject thumbSmall = urlObject.getJSONObject("small");
                            picThumbnail = thumbSmall.getString("url");
                        }
                        // Preview setting: 0 picks "2small", 1 picks "small", 2 picks "large". Any
                        // other value leaves the preview null.
                        if (preview == 0) {
                            JSONObject thumbnail2nd = urlObject.getJSONObject("2small");
                            picMedium = thumbnail2nd.getString("url");
                        } else if (preview == 1) {
                            JSONObject thumbnailSmall = urlObject.getJSONObject("small");
                            picMedium = thumbnailSmall.getString("url");
                        } else if (preview == 2) {
                            JSONObject thumbnailLarge = urlObject.getJSONObject("large");
                            picMedium = thumbnailLarge.getString("url");
                        }
                        model.url = picThumbnail;
                        model.picMedium = picMedium;
                        model.picOriginal = picOriginal;
                        // Appended, not replaced, so a refresh must empty this list before calling
                        // here.
                        arrayListPrevious.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Ad rows are placed only after parsing, so their positions take in every picture
                // received.
                handleAdView();
                adapter = new TanaySpecialAdapter(arrayList);
                recyclerView.setAdapter(adapter);
                // Lifts the layout suppression set by onRefresh, in case this response arrives
                // before its delayed block runs.
                recyclerView.suppressLayout(false);
                // Runs after the new adapter is set, so the span lookup sees the adapter that will
                // be laid out.
                setUpLayOutManager();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure after the fragment has left its activity shows no toast, since
                // getString needs an attached fragment.
                if (isAdded()) {
                    Extra.toast(getString(R.string.error_message));
                }
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Appends the next page to the existing list and notifies the current adapter instead of
     * replacing it.
     */
    public void VolleyRequest2(String url) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        int thumbnail = sharedPreferences.getInt("thumbnail", 0);
        int preview = sharedPreferences.getInt("preview", 1);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing, so a later bind near the end may request the following
                // page.
                loadingPage = false;
                try {
                    JSONObject object = response.getJSONObject("result");
                    JSONObject paging = object.getJSONObject("paging");
                    page = paging.getString("page");
                    JSONArray array = object.getJSONArray("images");
                    for (int i = 0; i < array.length(); i++) {
                        PictureModel model = new PictureModel(Parcel.obtain());
                        JSONObject object1 = array.getJSONObject(i);
                        String picOriginal = object1.getString("element_url");
                        model.favCount = object1.getString("hit");
                        model.pageUrl = object1.getString("page_url");
                        model.imageID = object1.getString("id");
                        JSONObject urlObject = object1.getJSONObject("derivatives");
                        String picMedium = null;
                        String picThumbnail = null;
                        if (thumbnail == 0) {
                            JSONObject thumb2nd = urlObject.getJSONObject("2small");
                            picThumbnail = thumb2nd.getString("url");
                        } else if (thumbnail == 1) {
                            JSONObject thumbmicro = urlObject.getJSONObject("xsmall");
                            picThumbnail = thumbmicro.getString("url");
                        } else if (thumbnail == 2) {
                            JSONObject thumbSmall = urlObject.getJSONObject("small");
                            picThumbnail = thumbSmall.getString("url");
                        }
                        if (preview == 0) {
                            JSONObject thumbnail2nd = urlObject.getJSONObject("2small");
                            picMedium = thumbnail2nd.getString("url");
                        } else if (preview == 1) {
                            JSONObject thumbnailSmall = urlObject.getJSONObject("small");
                            picMedium = thumbnailSmall.getString("url");
                        } else if (preview == 2) {
                            JSONObject thumbnailLarge = urlObject.getJSONObject("large");
                            picMedium = thumbnailLarge.getString("url");
                        }
                        model.url = picThumbnail;
                        model.picOriginal = picOriginal;
                        model.picMedium = picMedium;
                        arrayListPrevious.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rebuilds the whole display list, so the ad rows also cover the new pictures.
                handleAdView();
                // A full data-set notify is used because rows, ads included, may shift throughout
                // the rebuilt list.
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
        VolleySingleton.getInstance().getRequestQueue().add(request);
        // Set once the request is queued; it blocks further next-page requests until the response
        // or the error arrives.
        loadingPage = true;
    }

    @Override
    public void onRefresh() {
        // Layout is suppressed while the lists are emptied. It is lifted after the delay below, or
        // when the first-page response arrives.
        recyclerView.suppressLayout(true);
        // Both lists are emptied together, so the index mapping between them stays in step.
        if (arrayList != null && arrayListPrevious != null) {
            arrayList.clear();
            arrayListPrevious.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        // The first page is requested again after a 2000 ms delay, and the refresh spinner stops
        // at that moment whether or not the request was sent.
        new Handler().postDelayed(() -> {
            // Nothing is requested once the fragment has left its activity.
            if (isAdded() && Extra.isInternetON() && url != null) {
                VolleyRequest(url);
            }
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.suppressLayout(false);
        }, 2000);
    }

    /**
     * Adapter for the mixed grid: picture rows get images and favourite counts, and ad rows get
     * the ad layout.
     */
    private class TanaySpecialAdapter extends RecyclerView.Adapter<TanaySpecialAdapter.MainViewHolder> {
        private ArrayList<PictureModel> arrayList;

        TanaySpecialAdapter(ArrayList<PictureModel> arrayList) {
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View types come from getItemViewType, so only VIEW_NORMAL inflates the picture row
            // and every other type inflates the ad layout.
            if (viewType == VIEW_NORMAL) {
                View v1 = getActivity().getLayoutInflater().inflate(R.layout.single_row_pictures, parent, false);
                return new TanaySpecialAdapter.MyViewHolder(v1);
            } else {
                View v1 = getActivity().getLayoutInflater().inflate(R.layout.ad_unit_native, parent, false);
                return new TanaySpecialAdapter.AdsViewHolder(v1);
            }
        }

        /**
         * Decides the view type from the model's rowType alone.
         */
        @Override
        public int getItemViewType(int position) {
            PictureModel recyclerViewItem = arrayList.get(position);
            if (recyclerViewItem.rowType.equals(RowType.ADS)) {
                return VIEW_ADS;
            } else {
                return VIEW_NORMAL;
            }
        }

        /**
         * Binds a picture or ad row; either kind of row can also trigger the next-page load below.
         */
        @Override
        public void onBindViewHolder(@NonNull final MainViewHolder holder, int position) {
            if (arrayList.get(position).rowType.equals(RowType.NORMAL)) {
                TanaySpecialAdapter.MyViewHolder viewHolder = (TanaySpecialAdapter.MyViewHolder) holder;
                // The favourite icon follows the database, looked up by the preview URL, not the
                // stored count.
                if (DBHelper.getInstance().getFavorite(arrayList.get(position).picMedium)) {
                    viewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.fav_x), null, null, null);
                } else {
                    viewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.no_fav_x), null, null, null);
                }
                imageLoader.displayImage(arrayList.get(position).url, viewHolder.image, displayImageOptions);
                viewHolder.favCount.setText(arrayList.get(position).favCount);
            } else {
                AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
                LoadAdMobNativeAd(adsViewHolder);
            }
            // Load the next page when the list is close to its end.
            if (position == arrayList.size() - 4) {
                // With count 2 and 30 pictures there are 34 rows, since ads sit at 6, 13, 20 and
                // 27, so binding row 30 asks for page page + 1.
                int p = Integer.parseInt(page);
                p++;
                String url1 = getString(R.string.get_pictures).replace("CATEGORY_ID", String.valueOf(22));
                String url2 = url1.replace("PAGE_NO", String.valueOf(p));
                // The request is sent only while pages remain, no request is already out and a
                // connection is available.
                if (p <= Integer.parseInt(noOfPage) && !loadingPage && Extra.isInternetON()) {
                    VolleyRequest2(url2);
                }
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class MainViewHolder extends RecyclerView.ViewHolder {
            MainViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds one picture row; taps on the image open the viewer and taps on the count toggle
         * the favourite.
         */
        private class MyViewHolder extends MainViewHolder implements View.OnClickListener {
            private ImageView image;
            private TextView favCount;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView2);
                favCount = itemView.findViewById(R.id.text_fav);
                image.setOnClickListener(this);
                favCount.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The click target is chosen by view id, because one listener serves both the
                // image and the count.
                int id = v.getId();
                if (id == R.id.imageView2) {
                        if (arrayList != null && arrayList.size() > 0) {
                            // Counts ad rows up to and including the tapped row, turning the grid
                            // row into a picture index. With count 2, row 8 has one ad before it
                            // at row 6, so it opens picture 7.
                            int m = 0;
                            for (int i = 0; i <= getLayoutPosition(); i++) {
                                if (arrayList.get(i).rowType.equals(RowType.ADS)) {
                                    m++;
                                }
                            }
                            resumeM = m;
                            Intent intent = new Intent(getActivity(), WallpapersActivity.class);
                            intent.putExtra("position", getLayoutPosition() - m);
                            // The viewer gets the pictures-only list, so the position must exclude
                            // ad rows.
                            intent.putParcelableArrayListExtra("arrayList", arrayListPrevious);
                            intent.putExtra("title", "Special");
                            if (Extra.isInternetON()) {
                                startActivity(intent);
                            } else {
                                Extra.toast(getString(R.string.connect_to_internet));
                            }
                            requireActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                } else if (id == R.id.text_fav) {
                        if (arrayList != null && arrayList.size() > 0) {
                            // An existing favourite is removed at once and its count lowered, with
                            // no network call.
                            if (DBHelper.getInstance().getFavorite(arrayList.get(getLayoutPosition()).picMedium)) {
                                DBHelper.getInstance().removeFromFavorites(arrayList.get(getLayoutPosition()).picMedium);
                                PictureModel model = arrayList.get(getLayoutPosition());
                                model.favCount = String.valueOf(Integer.parseInt(model.favCount) - 1);
                                arrayList.set(getLayoutPosition(), model);
                                // Each period of 3 * count + 1 rows holds one ad, so the picture
                                // index is the row minus completed periods. With count 3, row 21
                                // maps to 21 - 2 = 19.
                                arrayListPrevious.get(getLayoutPosition() - getLayoutPosition() / (3 * count + 1)).favCount = model.favCount;
                                adapter.notifyItemChanged(getLayoutPosition());
                            } else {
                                // The row is captured now, because the holder may be bound to
                                // another row before the background task finishes.
                                final int position = getLayoutPosition();
                                new TaskRunner().executeAsync(new BaseTask<Object>() {
                                    @Override
                                    public Object call() {
                                        // Runs off the main thread: opens the picture page and
                                        // reads its response code, and the favourite is added only
                                        // if this succeeds.
                                        HttpURLConnection con = null;
                                        try {
                                            URL main = new URL(arrayList.get(position).pageUrl);
                                            con = (HttpURLConnection) main.openConnection();
                                            con.connect();
                                            con.getResponseCode();
                                        } catch (Exception e) {
                                            // The exception is returned rather than thrown, so the
                                            // main-thread callback can report it.
                                            return e;
                                        } finally {
                                            if (con != null) {
                                                con.disconnect();
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onMyPostExecute(Object result) {
                                        try {
                                            super.onMyPostExecute(result);
                                            // Rethrowing sends a failed connection to the same
                                            // toast as a failure while updating the favourite.
                                            if (result instanceof Exception) throw (Exception) result;
                                            // position is the tapped row, whatever row the holder
                                            // shows by now.
                                            DBHelper.getInstance().addToFavorites(arrayList.get(position).picMedium, arrayList.get(position).picOriginal);
                                            PictureModel model = arrayList.get(position);
                                            model.favCount = String.valueOf(Integer.parseInt(model.favCount) + 1);
                                            arrayList.set(position, model);
                                            // Same period arithmetic as on removal. With count 2,
                                            // row 8 maps to 8 - 8 / 7 = 7.
                                            arrayListPrevious.get(position - position / (3 * count + 1)).favCount = model.favCount;
                                            adapter.notifyItemChanged(position);
                                        } catch (Exception e) {
                                            // The toast is shown only while the fragment is
                                            // attached, since it needs a context.
                                            if (isAdded())
                                                Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                }
            }
        }

        private void LoadAdMobNativeAd(final AdsViewHolder viewHolder) {
        }

        /**
         * Holder for an ad row, keeping the placeholder frame from the ad layout.
         */
        private class AdsViewHolder extends MainViewHolder {
            FrameLayout adView;

            AdsViewHolder(View nativeAdLayout) {
                super(nativeAdLayout);
                adView = nativeAdLayout.findViewById(R.id.fl_adplaceholder);
            }
        }
    }
}
