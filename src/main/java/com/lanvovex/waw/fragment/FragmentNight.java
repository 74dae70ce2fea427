/*
 * Shows a paged grid of pictures for one fixed category, fetched as JSON through Volley, with a
 * full-width ad row spliced in at regular intervals. Raw pictures build up in arrayListPrevious,
 * and handleAdView rebuilds arrayList from them. The adapter reads that same arrayList instance,
 * so every rebuild is followed by setting or notifying the adapter. VolleyRequest loads the first
 * page and installs a fresh adapter and grid, while VolleyRequest2 appends later pages when
 * binding nears the end of the list. Favourite toggles update both lists and a local database, and
 * tapping a picture opens a pager with the raw list and an index translated past the ad rows.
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
import com.android.volley.RequestQueue;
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

public class FragmentNight extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Display list: pictures copied from arrayListPrevious plus ADS rows inserted by handleAdView.
     * The adapter holds this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<PictureModel> arrayList = new ArrayList<>();
    /**
     * Raw pictures in server order with no ad rows; this is what goes into the saved instance
     * state and what is handed to WallpapersActivity.
     */
    private ArrayList<PictureModel> arrayListPrevious = new ArrayList<>();
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    /**
     * Grid column count, 3 in landscape and 2 in portrait. It also sets the ad interval (3 * count
     * pictures) and the span width of an ad row.
     */
    private int count;
    // Set while a next-page request is out, so rebinding the trigger row does not ask again.
    private boolean loadingPage;
    private final int VIEW_NORMAL = 0;
    private final int VIEW_ADS = 1;
    private static final String STRING_KEY_SPECIAL = "keySpecial";
    private TanaySpecialAdapter adapter;
    /**
     * page holds the last page number the server reported and noOfPage the highest page number
     * that may be requested; both are strings parsed with Integer.parseInt when paging.
     */
    private String page, url, noOfPage;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Number of ad rows counted up to the last tapped picture; onResume adds it back to turn a
     * picture index into a display row.
     */
    private int resumeM;

    private FrameLayout adContainerView;
    private AdView adView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special, container, false);
        recyclerView = view.findViewById(R.id.recyclerView_special);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adContainerView = view.findViewById(R.id.ad_view_container);
        // The column count is chosen each time the view is created, so a rotation that recreates
        // the view switches between 2 and 3 columns.
        int orientation = requireActivity().getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = 3;
        } else {
            count = 2;
        }


        // Called before the container has been laid out, so getAdSize falls back to the screen
        // width here.
        loadBanner();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.displayImageOptions = Extra.imageDisplayOption(getContext());
        this.imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()){
            this.imageLoader.init(Extra.imageLoaderConfig(getContext()).build());

        }
        // The request URL comes from a string resource template whose CATEGORY_ID and PAGE_NO
        // placeholders are replaced; the first request always asks for page 0.
        url = this.getResources().getString(R.string.get_pictures);
        url = url.replace("CATEGORY_ID", String.valueOf(37));
        url = url.replace("PAGE_NO", "0");
        // Integer division by 30 gives the last page number allowed to be fetched; for example a
        // count of 95 yields 3, so pages 0 to 3 can be requested.
        noOfPage = String.valueOf(Integer.valueOf(AppData.darkPhotoCount) / 30);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore the pictures come from the bundle instead of the network. The display list is
        // rebuilt, and the adapter is created before setUpLayOutManager, whose span lookup reads
        // the adapter field.
        if (savedInstanceState != null){
            arrayListPrevious = savedInstanceState.getParcelableArrayList(STRING_KEY_SPECIAL);
            page = savedInstanceState.getString("PAGE");
            noOfPage = savedInstanceState.getString("NO_OF_PAGE");
            handleAdView();
            adapter = new TanaySpecialAdapter(arrayList);
            setUpLayOutManager();
            recyclerView.setAdapter(adapter);
            // Offline after a restore only brings a toast; the saved pictures are still shown.
            if (!Extra.isInternetON()){
                Extra.toast(this.getString(R.string.connect_to_internet));
            }

        } else {
            // On a fresh start the grid stays empty until VolleyRequest answers. When offline no
            // request is made, and only a pull to refresh can load pictures later.
            if (Extra.isInternetON()){
                VolleyRequest(url);
            }

        }
    }

    private void loadBanner() {
        // The container is emptied before the new AdView is added, so calling this again leaves a
        // single banner in it.
        adView = new AdView(getActivity());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Dividing by the screen density turns pixels into dp.
        float density = outMetrics.density;
        // The container reports width 0 before its first layout, as when called from onCreateView,
        // so the full screen width is used instead.
        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // For example, 1080 px at density 2.625 gives a 411 dp wide banner.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Builds a grid with count columns in which picture rows take one span and ad rows take all of
     * them, so an ad always sits on a row of its own. The lookup calls adapter at layout time, so
     * the adapter field must be set before the grid lays out.
     */
    private void setUpLayOutManager(){

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),count);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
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
        // Only the raw list is saved. The display list with ad rows is rebuilt from it on restore,
        // using the count of the new orientation.
        outState.putParcelableArrayList(STRING_KEY_SPECIAL, arrayListPrevious);
        outState.putString("PAGE", page);
        outState.putString("NO_OF_PAGE", noOfPage);
    }


    // Rebuilds the displayed list, inserting an ad row before every 3 * count pictures.
    private void handleAdView()
    {
        // Cleared in place because the adapter holds this same list object.
        arrayList.clear();

        int i = 1;

        for (int j=0; j<arrayListPrevious.size(); j++)
        {
            // Every row gets a new model object, so edits to a display row do not reach
            // arrayListPrevious; the favourite handlers therefore write to both lists.
            PictureModel pictureModel = new PictureModel(Parcel.obtain());
            // When j reaches the next multiple of 3 * count, an ad row is added and j is stepped
            // back so the same picture is copied on the next pass. With count 2, pictures 0 to 5
            // fill rows 0 to 5, and j = 6 adds an ad at row 6 and raises i to 2. Picture 6 then
            // lands on row 7, and the next ad comes before picture 12. No ad follows the last
            // picture, since the check only runs while j indexes a picture.
            if (j==(3*count * i)) {
                pictureModel.rowType = RowType.ADS;
                arrayList.add(pictureModel);
                i++;
                j--;

            } else {

                pictureModel.url = arrayListPrevious.get(j).url;
                pictureModel.favCount = arrayListPrevious.get(j).favCount;
                pictureModel.pageUrl = arrayListPrevious.get(j).pageUrl;
                pictureModel.rowType = RowType.NORMAL;
                pictureModel.imageID = arrayListPrevious.get(j).imageID;
                pictureModel.picMedium = arrayListPrevious.get(j).picMedium;
                pictureModel.picOriginal = arrayListPrevious.get(j).picOriginal;
                arrayList.add(pictureModel);
            }

        }
    }

    /**
     * Binds arrayList rows to a picture holder or an ad holder, and starts the next-page fetch
     * from onBindViewHolder.
     */
    private class TanaySpecialAdapter extends RecyclerView.Adapter<TanaySpecialAdapter.MainViewHolder>
    {
        /**
         * Same object as the fragment's arrayList, so a rebuild by handleAdView is seen here once
         * the adapter is notified.
         */
        private ArrayList<PictureModel> arrayList;

        TanaySpecialAdapter(ArrayList<PictureModel> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any view type other than VIEW_NORMAL inflates the native ad layout.
            return (viewType == VIEW_NORMAL) ? new MyViewHolder(getActivity().getLayoutInflater().inflate(R.layout.single_row_pictures, parent, false)) : new AdsViewHolder(getActivity().getLayoutInflater().inflate(R.layout.ad_unit_native, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // Only ADS rows become ad rows; any other row type is treated as a picture.
            return (arrayList.get(position).rowType.equals(RowType.ADS)) ? VIEW_ADS : VIEW_NORMAL;
        }
        @Override
        public void onBindViewHolder(MainViewHolder holder, int position) {
            // The favourite icon is read from the database on every bind, so a recycled holder
            // never keeps the icon of its previous row.
            if (arrayList.get(position).rowType.equals(RowType.NORMAL)){
                if (DBHelper.getInstance().getFavorite(arrayList.get(position).picMedium)){
                    ((MyViewHolder)holder).favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.fav_x), null, null, null);
                } else {
                    ((MyViewHolder)holder).favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.no_fav_x), null, null, null);
                }

                imageLoader.displayImage(arrayList.get(position).url, ((MyViewHolder)holder).image, displayImageOptions);
                ((MyViewHolder)holder).favCount.setText(arrayList.get(position).favCount);
            } else {
                LoadAdMobNativeAd((AdsViewHolder) holder);
            }

            // Load the next page shortly before the end of the list is reached.
            if (position == (arrayList.size() - 4)) {
                int p = Integer.parseInt(page) + 1;
                String nextUrl = getString(R.string.get_pictures);
                nextUrl = nextUrl.replace("CATEGORY_ID", String.valueOf(37));
                nextUrl = nextUrl.replace("PAGE_NO", String.valueOf(p));
                if (p <= Integer.parseInt(noOfPage) && !loadingPage)
                {
                    if (Extra.isInternetON()){
                        VolleyRequest2(nextUrl);
                    }
                }
            }
        }


        @Override
        public int getItemCount() {
            return arrayList.size();
        }


        class MainViewHolder extends RecyclerView.ViewHolder
        {
            MainViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class AdsViewHolder extends MainViewHolder {
            FrameLayout adView;

            AdsViewHolder(View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.fl_adplaceholder);

            }
        }

        private void LoadAdMobNativeAd(final AdsViewHolder adsViewHolder) {

        }

        /**
         * Holder for a picture row. The image and the favourite count both use it as click
         * listener and are told apart by view id.
         */
        private class MyViewHolder extends MainViewHolder implements View.OnClickListener
        {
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
                    if (!(arrayList != null && arrayList.size() > 0)) {return;}
                    // Count the ad rows up to this position to get the index in arrayListPrevious.
                    int k = 0;
                    // Counts ad rows from row 0 through the tapped row. With count 2 the first ad
                    // is row 6, so tapping row 8 gives k = 1 and opens picture 7 of
                    // arrayListPrevious.
                    for (int j=0; j<=getLayoutPosition(); j++){
                        if (arrayList.get(j).rowType.equals(RowType.ADS)){
                            k++;
                        }
                    }
                    resumeM = k;

                    Intent intent = new Intent(getActivity(), WallpapersActivity.class);
                    intent.putExtra("position", getLayoutPosition() - k);
                    // The pager gets the raw list without ad rows, so the index passed must be a
                    // picture index, not a display row.
                    intent.putParcelableArrayListExtra("arrayList", arrayListPrevious);
                    intent.putExtra("title", "Special");
                    if (Extra.isInternetON()) {
                        startActivity(intent);
                    } else {
                        Extra.toast(getString(R.string.connect_to_internet));
                    }
                    // The transition override runs even when offline and no activity was started.
                    requireActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                } else if (id == R.id.text_fav) {
                    if (!(arrayList != null && arrayList.size() > 0)) {return;}
                    // Removing a favourite happens at once within the click: the shown count drops
                    // by one and is copied to the raw list.
                    if (DBHelper.getInstance().getFavorite(arrayList.get(getLayoutPosition()).picMedium)){
                        DBHelper.getInstance().removeFromFavorites(arrayList.get(getLayoutPosition()).picMedium);
                        PictureModel model = arrayList.get(getLayoutPosition());
                        model.favCount = String.valueOf(Integer.parseInt(model.favCount) - 1);
                        arrayList.set(getLayoutPosition(), model);
                        // position - position / (3 * count + 1) maps a row to its picture index,
                        // because each block holds 3 * count pictures and one ad. With count 2,
                        // row 14 gives 14 - 2 = 12, and row 8 gives 8 - 1 = 7.
                        arrayListPrevious.get(getLayoutPosition() - getLayoutPosition() / (3 * count + 1)).favCount = model.favCount;
                        adapter.notifyItemChanged(getLayoutPosition());
                    } else {
                        // The row is captured now because the result is handled later, when
                        // getLayoutPosition might no longer point at the tapped row.
                        final int position = getLayoutPosition();
                        TaskRunner taskRunner = new TaskRunner();
                        // Adding a favourite first opens a connection to the picture's pageUrl;
                        // only when that succeeds are the database entry and the count updated.
                        taskRunner.executeAsync(new BaseTask<Object>() {
                            @Override
                            public void onMyPostExecute(Object o) {
                                try {
                                    super.onMyPostExecute(o);
                                    // An exception returned by call() is rethrown here so it lands
                                    // in the catch block, which shows a toast only while the
                                    // fragment is attached.
                                    if (o instanceof Exception) throw (Exception) o;
                                    DBHelper.getInstance()
                                            .addToFavorites(arrayList.get(position).picMedium, arrayList.get(position).picOriginal);
                                    PictureModel model = arrayList.get(position);
                                    model.favCount = String.valueOf(Integer.parseInt(model.favCount) + 1);
                                    arrayList.set(position, model);
                                    arrayListPrevious.get(position - position / (3 * count + 1)).favCount = model.favCount;
                                    adapter.notifyItemChanged(position);
                                } catch (Exception ignored) {
                                    if (isAdded())
                                        Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public Object call() {
                                HttpURLConnection connection = null;
                                try {
                                    // Only connecting and reading the response code matter; the
                                    // body is never read, and any failure is returned as the
                                    // result rather than thrown.
                                    URL url = new URL(arrayList.get(position).pageUrl);
                                    connection = (HttpURLConnection) url.openConnection();
                                    connection.connect();
                                    connection.getResponseCode();
                                } catch (Exception e) {
                                    return e;
                                } finally {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }

                                return null;
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Loads the first page. Parsed pictures are appended to arrayListPrevious, then the display
     * list is rebuilt and a new adapter and grid are installed. On error only a toast is shown,
     * and only while the fragment is attached.
     */
    private void VolleyRequest(String url) {

        SharedPreferences preferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        // These preferences pick which derivative URL is used. Thumbnail 0, 1 and 2 map to 2small,
        // xsmall and small for the grid image, and preview 0, 1 and 2 map to 2small, small and
        // large for picMedium. Any other value leaves that URL null.
        int thumbnail = preferences.getInt("thumbnail", 0);
        int preview = preferences.getInt("preview", 1);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, url,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("TANAY", String.valueOf(response));
                                AppData.urlM.clear();
                                AppData.urlO.clear();

                                try {
                                    JSONObject result = response.getJSONObject("result");
                                    JSONObject paging = result.getJSONObject("paging");
                                    // page is taken from the response, so later paging continues
                                    // from the page the server says it returned.
                                    page = paging.getString("page");
                                    JSONArray images = result.getJSONArray("images");
                                    for (int i = 0; i < images.length(); i++) {

                                        PictureModel model = new PictureModel(Parcel.obtain());
                                        JSONObject image = images.getJSONObject(i);
                                        String original = image.getString("element_url");
                                        model.favCount = image.getString("hit");
                                        model.pageUrl = image.getString("page_url");
                                        model.imageID = image.getString("id");
                                        JSONObject imageSizes = image.getJSONObject("derivatives");
                                        String medium = null;
                                        String thumb = null;

                                        if (thumbnail == 0) {
                                            thumb = imageSizes.getJSONObject("2small").getString("url");
                                        } else if (thumbnail == 1) {
                                            thumb = imageSizes.getJSONObject("xsmall").getString("url");
                                        } else if (thumbnail == 2) {
                                            thumb = imageSizes.getJSONObject("small").getString("url");
                                        }

                                        if (preview == 0) {
                                            medium = imageSizes.getJSONObject("2small").getString("url");
                                        } else if (preview == 1) {
                                            medium = imageSizes.getJSONObject("small").getString("url");
                                        } else if (preview == 2) {
                                            medium = imageSizes.getJSONObject("large").getString("url");
                                        }

                                        model.url = thumb;
                                        model.picMedium = medium;
                                        model.picOriginal = original;

                                        arrayListPrevious.add(model);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                handleAdView();
                                adapter = new TanaySpecialAdapter(arrayList);
                                recyclerView.setAdapter(adapter);
                                // Lifts the layout freeze set in onRefresh. setUpLayOutManager
                                // runs after the adapter is set, so its span lookup has an adapter
                                // to read.
                                recyclerView.suppressLayout(false);
                                setUpLayOutManager();

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isAdded()){
                                    Extra.toast(getString(R.string.error_message));
                                }
                            }
                        }
                );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches a later page and appends it. Unlike VolleyRequest, it keeps the current adapter and
     * only notifies it, and it leaves the AppData lists untouched.
     */
    public void VolleyRequest2(String url) {

        SharedPreferences preferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        int thumbnail = preferences.getInt("thumbnail", 0);
        int preview = preferences.getInt("preview", 1);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, url,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Cleared on success and on error, so a later bind of the trigger
                                // row can request again.
                                loadingPage = false;

                                try {
                                    JSONObject result = response.getJSONObject("result");
                                    JSONObject paging = result.getJSONObject("paging");
                                    page = paging.getString("page");
                                    JSONArray images = result.getJSONArray("images");
                                    for (int i = 0; i < images.length(); i++) {

                                        PictureModel model = new PictureModel(Parcel.obtain());
                                        JSONObject image = images.getJSONObject(i);
                                        String original = image.getString("element_url");
                                        model.favCount = image.getString("hit");
                                        model.pageUrl = image.getString("page_url");
                                        model.imageID = image.getString("id");
                                        JSONObject imageSizes = image.getJSONObject("derivatives");
                                        String medium = null;
                                        String thumb = null;

                                        if (thumbnail == 0) {
                                            thumb = imageSizes.getJSONObject("2small").getString("url");
                                        } else if (thumbnail == 1) {
                                            thumb = imageSizes.getJSONObject("xsmall").getString("url");
                                        } else if (thumbnail == 2) {
                                            thumb = imageSizes.getJSONObject("small").getString("url");
                                        }

                                        if (preview == 0) {
                                            medium = imageSizes.getJSONObject("2small").getString("url");
                                        } else if (preview == 1) {
                                            medium = imageSizes.getJSONObject("small").getString("url");
                                        } else if (preview == 2) {
                                            medium = imageSizes.getJSONObject("large").getString("url");
                                        }

                                        model.url = thumb;
                                        model.picOriginal = original;
                                        model.picMedium = medium;
                                        arrayListPrevious.add(model);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                handleAdView();

                                // A full notify is used because handleAdView rebuilt every row,
                                // not only the appended ones.
                                adapter.notifyDataSetChanged();

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loadingPage = false;
                                if (isAdded()){
                                    Extra.toast(getString(R.string.error_message));
                                }
                            }
                        }
                );
        requestQueue.add(jsonObjectRequest);
        loadingPage = true;
    }

    @Override
    public void onRefresh() {
        // Layout is frozen while both lists are emptied, until the delay below or VolleyRequest
        // lifts the freeze.
        recyclerView.suppressLayout(true);
        // Both lists are emptied in place, so the adapter, which shares arrayList, shows no rows
        // right away.
        if (arrayList != null && arrayListPrevious != null) {
            arrayList.clear();
            arrayListPrevious.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        Handler handler = new Handler();
        // The spinner stays for 2000 ms whether or not a request was sent. When offline, the grid
        // stays empty.
        handler.postDelayed(() -> {
            // Nothing is requested once the fragment has left its activity.
            if (isAdded() && Extra.isInternetON()){
                if (url != null) {
                    // A refresh always restarts from the page-0 URL built in onCreate; page is
                    // then replaced by the server's answer.
                    VolleyRequest(url);
                }
            }
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.suppressLayout(false);
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved listViewPosition is a picture index, so resumeM ad rows are added to reach the
        // matching display row.
        SharedPreferences preferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getBoolean("backPressed", false)){
            recyclerView.smoothScrollToPosition(preferences.getInt("listViewPosition", 0) + resumeM);
        }
        // Both keys are reset on every resume, so the scroll happens only once per return.
        editor.putInt("listViewPosition", 0);
        editor.putBoolean("backPressed", false);
        editor.apply();
    }
}
