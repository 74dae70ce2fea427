/*
 * Shows a paged grid of pictures for category 26, fetched as JSON with Volley, with full-width ad
 * rows mixed in and an adaptive banner below. Each response appends parsed pictures to
 * arrayListPrevious, and handleAdView then rebuilds arrayList, the display list the adapter holds
 * by reference, by inserting ad rows that the grid's span lookup stretches across the whole width.
 * The first page is requested in onActivityCreated or restored from saved state, later pages when
 * binding nears the end of the list, and onRefresh empties both lists and requests page 0 again.
 * Tapping a picture opens WallpapersActivity with the raw list, and tapping its count toggles a
 * favourite in DBHelper.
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
 * Owns the two picture lists and the paging state, which the Volley callbacks and the inner
 * adapter all read and write; pull-to-refresh reaches it through
 * SwipeRefreshLayout.OnRefreshListener.
 */
public class FragmentLandscape extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which onSaveInstanceState stores arrayListPrevious and onActivityCreated
     * reads it back.
     */
    private static final String STRING_KEY_SPECIAL = "keySpecial";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * First-page request URL, built once in onCreate with PAGE_NO set to 0; onRefresh reuses it,
     * and later-page URLs are kept only in local variables.
     */
    private String url;
    /**
     * Last page number reported by the server under result.paging.page, kept as a string; the
     * adapter adds one to it to get the next page to request.
     */
    private String page;
    /**
     * Highest page number that may be requested, kept as a string so it can go into the Bundle.
     */
    private String noOfPage;
    /**
     * Number of ad rows at or above the last tapped picture; onResume adds it to a stored picture
     * index to turn it back into a grid position.
     */
    private int resumeM;
    private FrameLayout adContainerView;
    private AdView adView;
    private RecyclerView recyclerView;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    private TanaySpecialAdapter adapter;
    /**
     * Grid column count, 3 in landscape and 2 in portrait. It also sets the ad spacing and the ad
     * span, so it must be set before handleAdView or the span lookup run.
     */
    private int count;
    // Set while a next-page request is out, so rebinding the trigger row does not ask again.
    private boolean loadingPage;

    /**
     * Display list bound by the adapter: pictures plus ad rows. The adapter keeps this same
     * instance, so it is only cleared and refilled, never replaced.
     */
    private ArrayList<PictureModel> arrayList = new ArrayList<>();
    /**
     * Pictures in fetched order without ad rows; this list is saved, passed to WallpapersActivity
     * and rebuilt into arrayList.
     */
    private ArrayList<PictureModel> arrayListPrevious = new ArrayList<>();
    /**
     * View types returned by getItemViewType; both the span lookup and onCreateViewHolder branch
     * on them.
     */
    private final int VIEW_NORMAL = 0, VIEW_ADS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_special, container, false);
        recyclerView = v.findViewById(R.id.recyclerView_special);
        swipeRefreshLayout = v.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adContainerView = v.findViewById(R.id.ad_view_container);
        // count is set here because onActivityCreated, which runs after this, may call
        // handleAdView and setUpLayOutManager straight away.
        if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = 3;
        } else {
            count = 2;
        }
        // Called before the returned view is attached, while the ad container still has zero
        // width.
        loadBanner();
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ImageLoader is a shared instance, so it is configured only if no earlier caller has
        // done so.
        displayImageOptions = Extra.imageDisplayOption(getContext());
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(Extra.imageLoaderConfig(getContext()).build());
        }

        url = getResources().getString(R.string.get_pictures);
        // The get_pictures string holds CATEGORY_ID and PAGE_NO placeholders; this fragment always
        // uses category 26 and starts at page 0.
        url = url.replace("CATEGORY_ID", String.valueOf(26));
        url = url.replace("PAGE_NO", "0");
        // Integer division: a landscapePhotoCount of 95 gives "3", so pages 0 to 3 can be
        // requested.
        noOfPage = String.valueOf(Integer.valueOf(AppData.landscapePhotoCount) / 30);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On restore no request is sent: the saved raw list, page and page limit are reused, ad
        // rows are rebuilt for the current count, and a fresh adapter and layout manager are
        // attached.
        if (savedInstanceState != null) {
            arrayListPrevious = savedInstanceState.getParcelableArrayList(STRING_KEY_SPECIAL);
            page = savedInstanceState.getString("PAGE");
            noOfPage = savedInstanceState.getString("NO_OF_PAGE");
            handleAdView();
            // The adapter field is assigned before setUpLayOutManager because the span lookup
            // reads that field.
            adapter = new TanaySpecialAdapter(arrayList);
            setUpLayOutManager();
            recyclerView.setAdapter(adapter);
            if (!Extra.isInternetON()) {
                Extra.toast(getString(R.string.connect_to_internet));
            }
        } else {
            // With no connection on first start nothing is requested, and the grid stays empty
            // until a refresh.
            if (Extra.isInternetON()) {
                VolleyRequest(url);
            }
        }
    }

    /**
     * Creates the banner, puts it into the container and requests an ad sized by getAdSize.
     */
    private void loadBanner() {
        adView = new AdView(getActivity());

        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }

        // Pixels are converted to dp for the adaptive size: 1080 px at density 2.75 gives 392 dp
        // after truncation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Built again on each first-page load and on restore. Picture rows take one column and ad rows
     * take all count columns, so with count 2 each ad fills a row of its own.
     */
    private void setUpLayOutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), count);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case VIEW_NORMAL:
                        return 1;
                    case VIEW_ADS:
                        return count;
                    default:
                        // getItemViewType only returns the two types above, so this branch is not
                        // reached.
                        return 0;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw list is saved, not arrayList, so a rotation that changes count rebuilds the
        // ads at the new spacing.
        outState.putParcelableArrayList(STRING_KEY_SPECIAL, arrayListPrevious);
        outState.putString("PAGE", page);
        outState.putString("NO_OF_PAGE", noOfPage);
    }

    // Rebuilds the display list, inserting an ad row after every 3 rows of pictures
    private void handleAdView() {
        // Clears and refills the very list the adapter holds, so callers only need to notify the
        // adapter afterwards.
        arrayList.clear();
        int j = 1;
        for (int i = 0; i < arrayListPrevious.size(); i++) {
            PictureModel pictureModel = new PictureModel(Parcel.obtain());
            // An ad goes before picture index 3*count*j. With count 2 this gives pictures 0-5, ad,
            // pictures 6-11, ad. The i-- makes the next pass take picture i again so none is
            // skipped, and no ad is added after a block that ends the list.
            if (i == 3 * (count) * j) {
                pictureModel.rowType = RowType.ADS;
                arrayList.add(pictureModel);
                j++;
                i--;
            } else {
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
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // backPressed and listViewPosition come from the SettingsActivity preferences;
        // listViewPosition counts pictures, so resumeM ad rows are added to reach the grid
        // position, e.g. 7 + 1 = 8.
        if (sharedPreferences.getBoolean("backPressed", false)) {
            recyclerView.smoothScrollToPosition(sharedPreferences.getInt("listViewPosition", 0) + resumeM);
        }
        // Both keys are reset on every resume, so the scroll happens only on the first resume
        // after the flag was set.
        editor.putInt("listViewPosition", 0);
        editor.putBoolean("backPressed", false);
        editor.apply();
    }

    /**
     * Loads the first page: parses each image, appends it to arrayListPrevious, then rebuilds
     * arrayList and attaches a new adapter and layout manager. The parameter hides the url field.
     */
    private void VolleyRequest(String url) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // These preference indexes pick the derivative used as thumbnail (0 2small, 1 xsmall, 2
        // small) and as medium picture (0 2small, 1 small, 2 large, anything else null).
        final int thumb = sharedPreferences.getInt("thumbnail", 0);
        final int preview = sharedPreferences.getInt("preview", 1);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("PICTURES", String.valueOf(response));
                // AppData.urlM and AppData.urlO are cleared on each first-page response; page
                // responses in VolleyRequest2 leave them as they are.
                AppData.urlM.clear();
                AppData.urlO.clear();
                String thumbnail = null;
                String picMedium;
                try {
                    JSONObject result = response.getJSONObject("result");
                    JSONObject paging = result.getJSONObject("paging");
                    // page is stored before the images are parsed, so it is updated even if a
                    // later image fails to parse.
                    page = paging.getString("page");
                    JSONArray jsonArray = result.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PictureModel pictureModel = new PictureModel(Parcel.obtain());
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String elementUrl = jsonObject.getString("element_url");
                        pictureModel.favCount = jsonObject.getString("hit");
                        pictureModel.pageUrl = jsonObject.getString("page_url");
                        pictureModel.imageID = jsonObject.getString("id");
                        JSONObject derivativesChild = jsonObject.getJSONObject("derivatives");
                        if (thumb == 0) {
                            JSONObject twoSmall = derivativesChild.getJSONObject("2small");
                            thumbnail = twoSmall.getString("url");
                        } else if (thumb == 1) {
                            JSONObject xsmall = derivativesChild.getJSONObject("xsmall");
                            thumbnail = xsmall.getString("url");
                        } else if (thumb == 2) {
                            JSONObject small = derivativesChild.getJSONObject("small");
                            thumbnail = small.getString("url");
                        }
                        if (preview == 0) {
                            JSONObject twoSmall = derivativesChild.getJSONObject("2small");
                            picMedium = twoSmall.getString("url");
                        } else if (preview == 1) {
                            JSONObject small = derivativesChild.getJSONObject("small");
                            picMedium = small.getString("url");
                        } else if (preview == 2) {
                            JSONObject large = derivativesChild.getJSONObject("large");
                            picMedium = large.getString("url");
                        } else {
                            picMedium = null;
                        }
                        // url is what the grid displays; picMedium also serves as the key for
                        // favourites in DBHelper.
                        pictureModel.url = thumbnail;
                        pictureModel.picMedium = picMedium;
                        pictureModel.picOriginal = elementUrl;
                        arrayListPrevious.add(pictureModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleAdView();
                adapter = new TanaySpecialAdapter(arrayList);
                recyclerView.setAdapter(adapter);
                // This re-enables layout after onRefresh suppressed it, if its delayed step has not
                // done so already.
                recyclerView.suppressLayout(false);
                setUpLayOutManager();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString needs an attached context, so the toast is shown only while the
                // fragment is added.
                if (isAdded()) {
                    Extra.toast(getString(R.string.error_message));
                }
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Loads a later page: parsing matches VolleyRequest, but the pictures are appended and the
     * existing adapter is notified instead of being replaced.
     */
    public void VolleyRequest2(String url) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        final int thumb = sharedPreferences.getInt("thumbnail", 0);
        final int preview = sharedPreferences.getInt("preview", 1);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both the success and the error listener clear loadingPage, so one failed page
                // does not block later requests.
                loadingPage = false;
                String thumbnail = null;
                String picMedium;
                try {
                    JSONObject result = response.getJSONObject("result");
                    JSONObject paging = result.getJSONObject("paging");
                    page = paging.getString("page");
                    JSONArray jsonArray = result.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PictureModel pictureModel = new PictureModel(Parcel.obtain());
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String elementUrl = jsonObject.getString("element_url");
                        pictureModel.favCount = jsonObject.getString("hit");
                        pictureModel.pageUrl = jsonObject.getString("page_url");
                        pictureModel.imageID = jsonObject.getString("id");
                        JSONObject derivativesChild = jsonObject.getJSONObject("derivatives");
                        if (thumb == 0) {
                            JSONObject twoSmall = derivativesChild.getJSONObject("2small");
                            thumbnail = twoSmall.getString("url");
                        } else if (thumb == 1) {
                            JSONObject xsmall = derivativesChild.getJSONObject("xsmall");
                            thumbnail = xsmall.getString("url");
                        } else if (thumb == 2) {
                            JSONObject small = derivativesChild.getJSONObject("small");
                            thumbnail = small.getString("url");
                        }
                        if (preview == 0) {
                            JSONObject twoSmall = derivativesChild.getJSONObject("2small");
                            picMedium = twoSmall.getString("url");
                        } else if (preview == 1) {
                            JSONObject small = derivativesChild.getJSONObject("small");
                            picMedium = small.getString("url");
                        } else if (preview == 2) {
                            JSONObject large = derivativesChild.getJSONObject("large");
                            picMedium = large.getString("url");
                        } else {
                            picMedium = null;
                        }
                        pictureModel.url = thumbnail;
                        pictureModel.picOriginal = elementUrl;
                        pictureModel.picMedium = picMedium;
                        arrayListPrevious.add(pictureModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleAdView();
                // handleAdView refilled the list this adapter holds, and the ad rows may have
                // shifted, so the whole data set is reported as changed.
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
        // The flag is set after the request is queued; Volley delivers responses on the main
        // thread, so no listener can clear it before this line runs.
        loadingPage = true;
    }

    @Override
    public void onRefresh() {
        // While the lists are emptied, layout is suppressed, until the delay below or the
        // first-page response.
        recyclerView.suppressLayout(true);
        // Both lists are emptied in place, which the adapter sees because it holds arrayList
        // itself.
        if (arrayList != null && arrayListPrevious != null) {
            arrayList.clear();
            arrayListPrevious.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        // After 2000 ms page 0 is requested again through url, and VolleyRequest appends its
        // pictures to the now empty raw list.
        new Handler().postDelayed(() -> {
            // Nothing is requested once the fragment has left its activity.
            if (isAdded() && Extra.isInternetON()) {
                if (url != null) {
                    VolleyRequest(url);
                }
            }
            // The spinner stops here whether or not a request was sent, not when the response
            // arrives.
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.suppressLayout(false);
        }, 2000);
    }

    /**
     * Binds arrayList: picture rows show thumbnail, count and favourite state, while ad rows use
     * the native ad layout. Binding a row near the end also starts the next page load.
     */
    private class TanaySpecialAdapter extends RecyclerView.Adapter<TanaySpecialAdapter.MainViewHolder> {

        /**
         * Same instance as the fragment's arrayList field, so the changes made by handleAdView
         * show up here.
         */
        private ArrayList<PictureModel> arrayList;

        TanaySpecialAdapter(ArrayList<PictureModel> pictureModels) {
            this.arrayList = pictureModels;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_NORMAL) {
                return new MyViewHolder(getActivity().getLayoutInflater().inflate(R.layout.single_row_pictures, parent, false));
            } else {
                return new AdsViewHolder(getActivity().getLayoutInflater().inflate(R.layout.ad_unit_native, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any rowType other than ADS counts as a picture row.
            if (!arrayList.get(position).rowType.equals(RowType.ADS)) {
                return VIEW_NORMAL;
            } else {
                return VIEW_ADS;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final MainViewHolder holder, int position) {

            if (arrayList.get(position).rowType.equals(RowType.NORMAL)) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Favourite state is looked up by the picture's medium URL.
                if (DBHelper.getInstance().getFavorite(arrayList.get(position).picMedium)) {
                    myViewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.fav_x), null, null, null);
                } else {
                    myViewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.no_fav_x), null, null, null);
                }
                imageLoader.displayImage(arrayList.get(position).url, myViewHolder.image, displayImageOptions);
                myViewHolder.favCount.setText(arrayList.get(position).favCount);
            } else {
                LoadAdMobNativeAd((AdsViewHolder) holder);
            }

            // Load the next page when nearing the end of the list
            if (position == arrayList.size() - 4) {
                // Reached when the fourth-last row is bound, e.g. position 16 of 20 rows; the next
                // page number is one above the last page received.
                int pageNo = Integer.parseInt(page) + 1;
                // A local url is built here, so the fragment's first-page url stays unchanged for
                // refresh.
                String url = getString(R.string.get_pictures);
                url = url.replace("CATEGORY_ID", String.valueOf(26));
                url = url.replace("PAGE_NO", String.valueOf(pageNo));

                // Pages are requested only up to noOfPage and while none is outstanding: page "3"
                // with noOfPage "3" gives 4, so loading stops.
                if (pageNo <= Integer.parseInt(noOfPage) && !loadingPage) {
                    if (Extra.isInternetON()) {
                        VolleyRequest2(url);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        // FOR AdMob native ads
        private void LoadAdMobNativeAd(AdsViewHolder holder) {
        }

        /**
         * Picture row; both the image and the count text send taps to onClick, which branches on
         * the view id.
         */
        private class MyViewHolder extends MainViewHolder implements View.OnClickListener {

            private ImageView image;
            private TextView favCount;

            MyViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView2);
                favCount = itemView.findViewById(R.id.text_fav);

                image.setOnClickListener(this);
                favCount.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.imageView2) {
                    if (arrayList != null && arrayList.size() > 0) {
                        // Counts ad rows from the top through this row and subtracts them to get
                        // the raw index: with count 2, grid position 8 has one ad above it, so
                        // picture 7 is opened.
                        int j = 0;
                        for (int i = 0; i <= getLayoutPosition(); i++) {
                            if (arrayList.get(i).rowType.equals(RowType.ADS)) {
                                j++;
                            }
                        }
                        resumeM = j;
                        Intent intent = new Intent(getActivity(), WallpapersActivity.class);
                        intent.putExtra("position", getLayoutPosition() - j);
                        // WallpapersActivity gets the whole raw list, without ad rows, together
                        // with the index within it.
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
                        // Already a favourite: it is removed and the count lowered at once, with
                        // no network call.
                        if (DBHelper.getInstance().getFavorite(arrayList.get(getLayoutPosition()).picMedium)) {
                            DBHelper.getInstance().removeFromFavorites(arrayList.get(getLayoutPosition()).picMedium);
                            PictureModel pictureModel = arrayList.get(getLayoutPosition());
                            pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) - 1);
                            arrayList.set(getLayoutPosition(), pictureModel);
                            // Maps grid position to raw index by removing one ad per 3*count+1
                            // rows: with count 2, position 8 gives 8 - 8/7 = 7.
                            arrayListPrevious.get(getLayoutPosition() - getLayoutPosition() / (3 * count + 1)).favCount = pictureModel.favCount;
                            adapter.notifyItemChanged(getLayoutPosition());
                        } else {
                            final int position = getLayoutPosition();
                            // Not yet a favourite: the picture's page URL is opened first, and the
                            // favourite is added only if that connection succeeds.
                            new TaskRunner().executeAsync(new BaseTask<Object>() {
                                @Override
                                public void onMyPostExecute(Object o) {
                                    try {
                                        super.onMyPostExecute(o);
                                        // call hands back a caught exception as its result;
                                        // rethrowing it here skips the database write and the
                                        // count change.
                                        if (o instanceof Exception) throw (Exception) o;
                                        // position is the tapped row, whatever row the holder
                                        // shows by now. Any exception here, a failed page
                                        // connection included, shows the retry toast.
                                        DBHelper.getInstance().addToFavorites(arrayList.get(position).picMedium, arrayList.get(position).picOriginal);

                                        PictureModel pictureModel = arrayList.get(position);
                                        pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) + 1);
                                        arrayList.set(position, pictureModel);
                                        // The raw list gets the new count through the same index
                                        // formula as the remove branch, so saved state and
                                        // WallpapersActivity see it too.
                                        arrayListPrevious.get(position - position / (3 * count + 1)).favCount = pictureModel.favCount;
                                        adapter.notifyItemChanged(position);
                                    } catch (Exception e) {
                                        if (isAdded())
                                            Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public Object call() throws Exception {
                                    HttpURLConnection urlConnection = null;
                                    try {
                                        urlConnection = (HttpURLConnection) (new URL(arrayList.get(position).pageUrl).openConnection());
                                        urlConnection.connect();
                                        // Reading the response code completes the request; its
                                        // value is not checked, so any HTTP status counts as
                                        // success.
                                        urlConnection.getResponseCode();
                                        return null;
                                    } catch (Exception ex) {
                                        return ex;
                                    } finally {
                                        // The connection is released whether the request succeeded
                                        // or failed.
                                        if (urlConnection != null)
                                            urlConnection.disconnect();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * Common base type, so one adapter can return both picture and ad holders.
         */
        class MainViewHolder extends RecyclerView.ViewHolder {
            MainViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for ad rows; it keeps the placeholder frame from the native ad layout.
         */
        private class AdsViewHolder extends MainViewHolder {

            FrameLayout adView;

            AdsViewHolder(View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.fl_adplaceholder);
            }
        }

    }

}
