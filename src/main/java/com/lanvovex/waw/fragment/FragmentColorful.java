/*
 * Shows a grid of pictures from one fixed category, fetched page by page as JSON with Volley, with
 * full-width ad rows mixed in and an adaptive banner below. Parsed pictures build up in
 * arrayListPrevious, and handleAdView rebuilds arrayList from it with ad rows inserted. The
 * adapter reads arrayList by reference, so every fetch ends with handleAdView and then either a
 * new adapter (first page) or notifyDataSetChanged (later pages). Binding the fourth-from-last row
 * asks for the next page, guarded by loadingPage and the page limit in noOfPage. Tapping a picture
 * opens WallpapersActivity with the ad-free list, and tapping its count toggles a favourite and
 * writes the new count into both lists. Pull-to-refresh empties both lists and reloads the first
 * page after a delay, and saved state keeps only the ad-free list and the paging strings, so ad
 * rows are redone for the current span count.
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
 * Grid fragment that also listens for pull-to-refresh on its SwipeRefreshLayout.
 */
public class FragmentColorful extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key under which the ad-free picture list is saved and restored.
     */
    private static final String STRING_KEY_SPECIAL = "keySpecial";
    private AdView adView;
    private FrameLayout adContainerView;
    /**
     * Number of ad rows at or before the last tapped picture, set in onClick and added in onResume
     * to turn a picture index back into an adapter position.
     */
    private int resumeM;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pictures as parsed, with no ad rows; this is the list saved in the instance state and handed
     * to WallpapersActivity, and each fetch appends to it.
     */
    private ArrayList<PictureModel> arrayListPrevious = new ArrayList<>();
    /**
     * Display list built from arrayListPrevious by handleAdView; the adapter holds this same
     * object, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<PictureModel> arrayList = new ArrayList<>();
    /**
     * Page number from the last response's paging object, kept as a string and parsed when the
     * next page is requested.
     */
    private String page;
    /**
     * Highest page number the adapter may request, kept as a string.
     */
    private String noOfPage;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private RecyclerView recyclerView;
    /**
     * URL of the first page, built once in onCreate and reused by refresh.
     */
    private String url;
    private TanaySpecialAdapter adapter;
    /**
     * Grid span count, 3 in landscape and 2 in portrait; it sets both the number of columns and
     * the spacing of ad rows.
     */
    private int count;
    // Set while a next-page request is out, so rebinding the trigger row does not ask again.
    private boolean loadingPage;

    /**
     * View types returned by the adapter; the span lookup gives an ad row all count columns.
     */
    private final int VIEW_NORMAL = 0, VIEW_ADS = 1;


    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public FragmentColorful() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_special, container, false);

        recyclerView = view.findViewById(R.id.recyclerView_special);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adContainerView = view.findViewById(R.id.ad_view_container);


        // Orientation is read on every view creation, so after a rotation count changes and
        // onActivityCreated re-spaces the ad rows with the new value.
        if (requireActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            count = 3;
        } else {
            count = 2;
        }

        // Called before the container has been measured, so getAdSize falls back on the screen
        // width here.
        loadBanner();


        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is a process-wide singleton; it is configured only the first time, and
        // later fragments reuse that configuration.
        displayImageOptions = Extra.imageDisplayOption(getContext());
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(Extra.imageLoaderConfig(getContext()).build());

        url = getResources().getString(R.string.get_pictures);

        // The placeholders in the string resource are replaced with a fixed category and page 0,
        // so url always fetches the first page.
        url = url.replace("CATEGORY_ID", String.valueOf(15));
        url = url.replace("PAGE_NO", "0");
        // Integer division: a count of 95 gives "3", and the adapter only requests pages whose
        // number is at most this value.
        noOfPage = String.valueOf ( Integer.valueOf ( AppData.colorfulPhotoCount )/30);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore no request is sent and the grid is rebuilt from the saved list. Without saved
        // state the first page is fetched only when online, so an offline start leaves the grid
        // empty until a refresh.
        if (savedInstanceState != null) {

            arrayListPrevious = savedInstanceState.getParcelableArrayList(STRING_KEY_SPECIAL);
            page = savedInstanceState.getString("PAGE");
            noOfPage = savedInstanceState.getString("NO_OF_PAGE");
            // Runs before the adapter is created so the adapter starts with the rebuilt rows,
            // spaced by the count just set in onCreateView.
            handleAdView();

            adapter = new TanaySpecialAdapter(arrayList);

            // The span lookup reads the adapter field when the grid lays out, so the adapter has
            // to be assigned before the first layout pass.
            setUpLayOutManager();
            recyclerView.setAdapter(adapter);

            if (!Extra.isInternetON()) {
                Extra.toast(getString(R.string.connect_to_internet));
            }


        } else {
            if (Extra.isInternetON()) {

                VolleyRequest(url);


            }
        }
    }


    private void loadBanner() {
        // The banner view is recreated and the container emptied each time the view is created, so
        // only one banner sits in the container.
        adView = new AdView(getActivity());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Create an ad request to load the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ( );
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are converted to density-independent units, which the adaptive size call expects:
        // 1080 px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }


    private void setUpLayOutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), count);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getItemViewType only returns these two types, so an ad row spans the full row
                // and each picture takes one column.
                switch (adapter.getItemViewType(position)) {
                    case VIEW_NORMAL:
                        return 1;
                    case VIEW_ADS:
                        return count;
                    default:
                        return 0;
                }
            }

        });


        recyclerView.setLayoutManager(gridLayoutManager);

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ad-free list is saved; ad rows depend on count and are rebuilt after restore.
        outState.putParcelableArrayList(STRING_KEY_SPECIAL, arrayListPrevious);
        outState.putString("PAGE", page);
        outState.putString("NO_OF_PAGE", noOfPage);

    }

    // Rebuilds the displayed list, inserting an ad row after every three rows of pictures.
    private void handleAdView() {

        arrayList.clear();

        // One more than the number of ad rows placed so far; the next ad goes before picture index
        // j * 3 * count.
        int j = 1;

        for (int i = 0; i < arrayListPrevious.size(); i++) {
            // Each picture is copied into a new model, so changes made through arrayList do not
            // reach arrayListPrevious unless copied over, as the favourite handler does.
            PictureModel pictureModel = new PictureModel(Parcel.obtain());
            // With count 2, ads go before pictures 6, 12, 18 and so on. Decrementing i retries the
            // same index with a larger j, so that picture is added right after the ad. No ad
            // follows the last picture, since i never reaches the list size, and picture k lands
            // at position k + k / (3 * count).
            if (i == j * 3 * count) {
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
        // The flag and position come from a shared preferences file and are reset on every resume,
        // so the scroll happens only on the first resume after the flag is set.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        boolean backPressed = sharedPreferences.getBoolean("backPressed", false);
        if (backPressed) {
            int position = sharedPreferences.getInt("listViewPosition", 0);
            // The stored position counts pictures only; adding resumeM, the ad rows before the
            // last tapped picture, turns it into an adapter position.
            recyclerView.smoothScrollToPosition(position + resumeM);


        }
        editor.putInt("listViewPosition", 0);
        editor.putBoolean("backPressed", false);

        editor.apply();
    }


    private void VolleyRequest(String url) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // Preference indices choose the derivative sizes: thumbnail 0, 1, 2 maps to "2small",
        // "xsmall", "small", and preview 0, 1, 2 to "2small", "small", "large"; any other value
        // leaves that URL null.
        final int tPos = sharedPreferences.getInt("thumbnail", 0);
        final int pPos = sharedPreferences.getInt("preview", 1);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET
                , url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("WAW", String.valueOf(response));

                String picOriginal;
                String picMedium;

                // AppData.urlM and urlO are emptied on each first-page load, but not on later
                // pages.
                AppData.urlM.clear();
                AppData.urlO.clear();
                try {
                    JSONObject result = response.getJSONObject("result");
                    JSONObject jsonObject1 = result.getJSONObject("paging");
                    page = jsonObject1.getString("page");

                    JSONArray jsonArray = result.getJSONArray("images");
                    // Parsed pictures are appended, not swapped in; the list is empty here on
                    // first load and after onRefresh clears it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PictureModel pictureModel = new PictureModel(Parcel.obtain());
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        picOriginal = jsonObject.getString("element_url");
                        String count = jsonObject.getString("hit");
                        String pageUrl = jsonObject.getString("page_url");
                        String imageID = jsonObject.getString("id");
                        JSONObject derivatives = jsonObject.getJSONObject("derivatives");
                        String picThumbnail = null;

                        if (tPos == 0) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("2small");
                            picThumbnail = jsonObject2.getString("url");

                        } else if (tPos == 1) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("xsmall");
                            picThumbnail = jsonObject2.getString("url");


                        }

                        else if (tPos == 2) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("small");
                            picThumbnail = jsonObject2.getString("url");

                        }

                        if (pPos == 0) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("2small");
                            picMedium = jsonObject2.getString("url");

                        } else if (pPos == 1) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("small");
                            picMedium = jsonObject2.getString("url");

                        }

                        else if (pPos == 2) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("large");
                            picMedium = jsonObject2.getString("url");

                        }else
                            picMedium = null;





                        pictureModel.url = picThumbnail;
                        pictureModel.picMedium = picMedium;
                        pictureModel.picOriginal = picOriginal;
                        pictureModel.favCount = count;
                        pictureModel.pageUrl = pageUrl;
                        pictureModel.imageID = imageID;
                        arrayListPrevious.add(pictureModel);

                    }


                } catch (JSONException e) {
                    // A JSONException stops parsing at the failing item; pictures added before it
                    // stay, and the grid is rebuilt anyway.
                    e.printStackTrace();
                }
                handleAdView();
                // A new adapter is set on first load and after refresh; setting it before the
                // layout manager works because the span lookup reads the adapter field only during
                // layout.
                adapter = new TanaySpecialAdapter(arrayList);
                recyclerView.setAdapter(adapter);
                recyclerView.suppressLayout(false);
                setUpLayOutManager();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fragment.getString needs an attached context, so the toast is skipped once the
                // fragment has left its activity.
                if (isAdded())
                    Extra.toast(getString(R.string.error_message));
            }
        });


        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Fetches a later page with the same parsing as VolleyRequest, but appends to the existing
     * grid and leaves AppData's URL lists untouched.
     */
    public void VolleyRequest2(String url) {


        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        final int tPos = sharedPreferences.getInt("thumbnail", 0);
        final int pPos = sharedPreferences.getInt("preview", 1);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET
                , url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The flag is cleared on success and on error alike, so a later bind of the
                // trigger row may ask again.
                loadingPage = false;
                String picOriginal;
                String picMedium;
                try {

                    JSONObject result = response.getJSONObject("result");
                    JSONObject jsonObject1 = result.getJSONObject("paging");
                    page = jsonObject1.getString("page");


                    JSONArray jsonArray = result.getJSONArray("images");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        PictureModel pictureModel = new PictureModel(Parcel.obtain());
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        picOriginal = jsonObject.getString("element_url");
                        String count = jsonObject.getString("hit");
                        String pageUrl = jsonObject.getString("page_url");
                        String imageID = jsonObject.getString("id");

                        JSONObject derivatives = jsonObject.getJSONObject("derivatives");
                        String picThumbnail = null;

                        if (tPos == 0) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("2small");
                            picThumbnail = jsonObject2.getString("url");

                        } else if (tPos == 1) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("xsmall");
                            picThumbnail = jsonObject2.getString("url");


                        }

                        else if (tPos == 2) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("small");
                            picThumbnail = jsonObject2.getString("url");

                        }

                        if (pPos == 0) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("2small");
                            picMedium = jsonObject2.getString("url");


                        } else if (pPos == 1) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("small");
                            picMedium = jsonObject2.getString("url");

                        }

                        else if (pPos == 2) {
                            JSONObject jsonObject2 = derivatives.getJSONObject("large");
                            picMedium = jsonObject2.getString("url");

                        }else
                            picMedium = null;


                        pictureModel.url = picThumbnail;
                        pictureModel.picMedium = picMedium;
                        pictureModel.picOriginal = picOriginal;
                        pictureModel.favCount = count;
                        pictureModel.pageUrl = pageUrl;
                        pictureModel.imageID = imageID;

                        arrayListPrevious.add(pictureModel);


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // handleAdView refills the same list object the adapter holds, so notifying the
                // existing adapter is enough to show the new rows.
                handleAdView();
                adapter.notifyDataSetChanged();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingPage = false;
                if (isAdded())
                    Extra.toast(getString(R.string.error_message));
            }
        });


        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        // Volley delivers responses on the main thread, so setting the flag after queueing still
        // happens before either callback clears it.
        loadingPage = true;
    }

    @Override
    public void onRefresh() {
        // Layout is frozen while both lists are emptied. The delayed step below lifts it, and so
        // does the success handler in VolleyRequest.
        recyclerView.suppressLayout(true);
        if (arrayList != null && arrayListPrevious != null) {
            arrayList.clear();
            arrayListPrevious.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        // A Handler made with no looper argument posts to the current thread's looper, here the
        // main thread, so the delayed step runs there after 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(() -> {

            // Nothing is requested once the fragment has left its activity.
            if (isAdded() && Extra.isInternetON() && url != null) {
                VolleyRequest(url);

            }
            // The spinner is stopped and layout unfrozen whether or not a request went out.
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.suppressLayout(false);

        }, 2000);
    }

    /**
     * Adapter over the display list that tells picture rows from ad rows by their rowType.
     */
    private class TanaySpecialAdapter extends RecyclerView.Adapter<TanaySpecialAdapter.MainViewHolder> {

        /**
         * Shadows the fragment's list of the same name; every construction in this class passes
         * the fragment's arrayList, so both names refer to one object.
         */
        private ArrayList<PictureModel> arrayList;

        TanaySpecialAdapter(ArrayList<PictureModel> arrayList) {
            this.arrayList = arrayList;


        }


        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            MainViewHolder holder;
            LayoutInflater layoutInflater;

            // Any type other than VIEW_NORMAL gets the ad layout.
            if (viewType == VIEW_NORMAL) {
                layoutInflater = getActivity().getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.single_row_pictures, parent, false);
                 holder= new MyViewHolder (view);

            } else {
                layoutInflater = getActivity().getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.ad_unit_native, parent, false);
                holder= new AdsViewHolder ( view );
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Ad rows are those handleAdView marked ADS; every other row is treated as a picture.
            return arrayList.get(position).rowType.equals(RowType.ADS) ? VIEW_ADS : VIEW_NORMAL;
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, final int position) {

            if (arrayList.get(position).rowType.equals(RowType.NORMAL)) {
                MyViewHolder viewHolder = (MyViewHolder) holder;
                // Favourite state is looked up by the medium-size URL, the same key used when
                // adding or removing a favourite.
                if (DBHelper.getInstance().getFavorite(arrayList.get(position).picMedium)) {

                    viewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.fav_x),
                            null, null, null);


                } else {
                    viewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.no_fav_x),
                            null, null, null);

                }
                // The url field holds the thumbnail derivative chosen in the request handlers.
                imageLoader.displayImage(arrayList.get(position).url, viewHolder.image, displayImageOptions);
                viewHolder.favCount.setText(arrayList.get(position).favCount);
            } else {
                AdsViewHolder adViewHolder = (AdsViewHolder) holder;
                LoadAdMobNativeAd(adViewHolder);
            }
            // Load the next page when nearing the end of the list.
            if (position == arrayList.size() - 4) {
                // With 40 rows, position 36 triggers this, and lists shorter than four rows never
                // do. With page "2" and noOfPage "3", page 3 is requested; once page is "3", page
                // 4 fails the limit check.
                int pageNo = Integer.parseInt(page) + 1;
                String fullUrl = getString(R.string.get_pictures);
                fullUrl = fullUrl.replace("CATEGORY_ID", String.valueOf(15));
                fullUrl = fullUrl.replace("PAGE_NO", String.valueOf(pageNo));
                if (pageNo<=Integer.parseInt(noOfPage) && !loadingPage)
                    if (Extra.isInternetON()) {
                        VolleyRequest2(fullUrl);
                    }
            }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        private void LoadAdMobNativeAd(AdsViewHolder holder) {


        }

        /**
         * Common holder type, so the adapter can return either picture or ad holders.
         */
        class MainViewHolder extends RecyclerView.ViewHolder
        {
            MainViewHolder(View view) {
                super(view);
            }

        }

        /**
         * Picture row holder; both the image and the count text send taps to onClick.
         */
        private class MyViewHolder extends MainViewHolder implements View.OnClickListener{
            private ImageView image;
            private TextView favCount;

            MyViewHolder(View view) {
                super(view);

                image = view.findViewById(R.id.imageView2);
                favCount = view.findViewById(R.id.text_fav);

                image.setOnClickListener(this);
                favCount.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.imageView2) {


                        // arrayList here resolves to the adapter's field, which is the fragment's
                        // display list.
                        if (arrayList != null && arrayList.size() > 0) {
                            int j = 0;
                            // Counts ad rows up to and including the tapped position: with count
                            // 2, tapping position 7 finds the ad at 6, so j is 1 and the extra
                            // position is 6, the picture's index in arrayListPrevious.
                            for (int i = 0; i <= getLayoutPosition(); i++) {
                                if (arrayList.get(i).rowType.equals(RowType.ADS))
                                    j++;
                            }
                            resumeM = j;

                            Intent intent = new Intent(getActivity(), WallpapersActivity.class);
                            intent.putExtra("position", getLayoutPosition() - j);
                            // The ad-free list is sent, matching the position computed above.
                            intent.putParcelableArrayListExtra("arrayList", arrayListPrevious);
                            intent.putExtra("title", "Special");
                            if (Extra.isInternetON())
                                startActivity(intent);
                            else {
                                Extra.toast(getString(R.string.connect_to_internet));
                            }
                            requireActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);

                        }


                } else if (id == R.id.text_fav) {
                        if (arrayList != null && arrayList.size() > 0) {
                            boolean favourite = DBHelper.getInstance().getFavorite(arrayList.get(getLayoutPosition()).picMedium);
                            if (favourite) {

                                DBHelper.getInstance().removeFromFavorites(arrayList.get(getLayoutPosition()).picMedium);
                                PictureModel pictureModel = arrayList.get(getLayoutPosition());
                                pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) - 1);
                                arrayList.set(getLayoutPosition(), pictureModel);
                                // Maps the adapter position back to the picture index: with count
                                // 2, position 7 gives 7 - 7 / 7 = 6, and position 5 gives 5. The
                                // copy made by handleAdView needs this separate update.
                                arrayListPrevious.get(getLayoutPosition() - getLayoutPosition() / (3 * count + 1)).favCount = pictureModel.favCount;

                                adapter.notifyItemChanged(getLayoutPosition());

                            } else {

                                // Adding a favourite first opens a connection to the page URL off
                                // the main thread; the response code is read and discarded. The
                                // database insert and the count increment happen afterwards in
                                // onMyPostExecute, which shows a failed connection as a toast.
                                final int position = getLayoutPosition();
                                // The position is read before the task starts, so call and
                                // onMyPostExecute both use the index from tap time, not the
                                // holder's position when they run.
                                TaskRunner taskRunner = new TaskRunner();
                                taskRunner.executeAsync(new BaseTask<Object>() {
                                    @Override
                                    public void onMyPostExecute(Object o) {
                                        // A failure here, including a failed page connection or a
                                        // favCount that is not a number, shows a toast instead of
                                        // crashing.
                                        try {
                                            super.onMyPostExecute(o);
                                            // call returns its exception instead of throwing it,
                                            // so it is rethrown here to reach the catch and its
                                            // toast.
                                            if (o instanceof Exception) throw (Exception) o;
                                            DBHelper.getInstance().addToFavorites(arrayList.get(position).picMedium, arrayList.get(position).picOriginal);

                                            PictureModel pictureModel = arrayList.get(position);
                                            pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) + 1);
                                            arrayList.set(position, pictureModel);
                                            // Same position-to-index mapping as in the removal
                                            // branch, applied to the captured position.
                                            arrayListPrevious.get(position - position / (3 * count + 1)).favCount = pictureModel.favCount;
                                            adapter.notifyItemChanged(position);

                                        } catch (Exception e) {
                                            if (isAdded())
                                                Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public Object call() {
                                        // Declared outside the try so the finally block can
                                        // disconnect whatever was opened, on success and on
                                        // failure.
                                        HttpURLConnection urlConnection = null;
                                        try {
                                            URL url = new URL(arrayList.get(position).pageUrl);
                                            urlConnection = (HttpURLConnection) url.openConnection();
                                            urlConnection.connect();
                                            urlConnection.getResponseCode();
                                        } catch (Exception e) {
                                            return e;
                                        } finally {
                                            if (urlConnection != null) {
                                                urlConnection.disconnect();
                                            }
                                        }

                                        // A null result tells onMyPostExecute that the connection
                                        // succeeded.
                                        return null;

                                    }
                                });

                            }
                        }

                }

            }
        }
        /**
         * Holder for ad rows, keeping the placeholder frame from the ad layout.
         */
        private class AdsViewHolder extends MainViewHolder {
            FrameLayout adView;

            AdsViewHolder(View view) {
                super(view);

                adView = view.findViewById(R.id.fl_adplaceholder);
            }



        }


    }
}
