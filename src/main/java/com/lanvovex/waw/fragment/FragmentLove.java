/*
 * Shows a paged grid of pictures for one fixed category, fetched as JSON with Volley, with a
 * full-width ad row among the pictures and a banner ad in its own container. Raw pictures from the
 * server build up in arrayListPrevious. handleAdView rebuilds arrayList from it and adds the ad
 * rows, and the adapter reads arrayList, the same list object the fragment holds. VolleyRequest
 * loads page 0 and installs a new adapter and grid, while VolleyRequest2, started by binding near
 * the end of the list, appends the next page and refreshes the existing adapter. Tapping a picture
 * opens WallpapersActivity with an index corrected for ad rows, and tapping the count label
 * toggles a favourite in DBHelper.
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

public class FragmentLove extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private FrameLayout adContainerView;
    /**
     * Created again by loadBanner on each onCreateView and placed in adContainerView after that
     * container has been emptied.
     */
    private AdView adView;
    /**
     * Shared image loader. onCreate initialises it only if it is not already initialised, and
     * onBindViewHolder uses it with displayImageOptions to draw thumbnails.
     */
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;
    /**
     * Replaced by VolleyRequest and on restore. The span lookup in setUpLayOutManager reads this
     * field at lookup time, so it must hold the current adapter before the grid lays out.
     */
    private TanaySpecialAdapter adapter;
    /**
     * Bundle key for the raw picture list, which has no ad rows.
     */
    private static final String STRING_KEY_SPECIAL="keySpecial";
    private RecyclerView recyclerView;
    /**
     * count is the grid span count (3 in landscape, 2 in portrait) and also sets the ad spacing.
     * resumeM is the number of ad rows up to the last tapped picture, added back in onResume to
     * turn a picture index into a list position.
     */
    private int resumeM,count;
    // Set while a next-page request is out, so rebinding the trigger row does not ask again.
    private boolean loadingPage;
    /**
     * url is the page-0 request built in onCreate. page is the page number last reported by the
     * server, kept as a string. noOfPage is the highest page number the next-page trigger will
     * request.
     */
    private String url,page,noOfPage;
    /**
     * Display list: pictures plus ad rows. handleAdView rebuilds it in place, and the adapter
     * shares this object.
     */
    private ArrayList<PictureModel> arrayList=new ArrayList<>();
    /**
     * Raw pictures in server order across all loaded pages. This list is saved, passed to
     * WallpapersActivity and updated by the favourite handlers through the position mapping.
     */
    private ArrayList<PictureModel> arrayListPrevious=new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * View types, also used by the span lookup: a picture takes one span and an ad row takes all
     * count spans.
     */
    private final int VIEW_NORMAL= 0;
    private final int VIEW_ADS= 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_special, container, false);

        recyclerView=v.findViewById(R.id.recyclerView_special);
        swipeRefreshLayout=v.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adContainerView = v.findViewById(R.id.ad_view_container);

        // Set here, before the grid or any ad placement is built, because setUpLayOutManager and
        // handleAdView both read count.
        count=(requireActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;

        loadBanner();


        return  v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        displayImageOptions= Extra.imageDisplayOption(getContext());

        imageLoader= ImageLoader.getInstance();

        if (!imageLoader.isInited())
        {
            imageLoader.init(Extra.imageLoaderConfig(getContext()).build());
        }

        // Both placeholders in the resource template are replaced, giving page 0 of category 28.
        // The pager later fills the same template with a higher page number.
        url=getResources().getString(R.string.get_pictures);
        url=url.replace("CATEGORY_ID",String.valueOf(28));
        url=url.replace("PAGE_NO","0");

        // Integer division sets the page limit. For example, a count of 95 gives 3, so pages 0 to
        // 3 may be requested.
        noOfPage=String.valueOf(Integer.valueOf(AppData.lovePhotoCount)/30);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // On recreation the saved raw list is restored and the grid is rebuilt locally without a
        // network request, and the toast only warns when offline. On a first start nothing is
        // shown until the page-0 response arrives, and nothing is requested while offline.
        if (savedInstanceState!=null)
        {
            arrayListPrevious=savedInstanceState.getParcelableArrayList(STRING_KEY_SPECIAL);
            page=savedInstanceState.getString("PAGE");
            noOfPage=savedInstanceState.getString("NO_OF_PAGE");

            handleAdView();

            // The adapter is created before setUpLayOutManager because the span lookup calls
            // adapter.getItemViewType.
            adapter=new TanaySpecialAdapter(arrayList);
            setUpLayOutManager();
            recyclerView.setAdapter(adapter);

            if (!Extra.isInternetON())
            {
                Extra.toast(getString(R.string.connect_to_internet));
            }
        }
        else
        {
            if (Extra.isInternetON())
            {
                VolleyRequest(url);
            }
        }
    }

    /**
     * Runs from onCreateView, so each new fragment view gets its own AdView, sized by getAdSize
     * before the request starts.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(getActivity());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Create an ad request.

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Called from onCreateView, before the container has been laid out, so this width is
        // normally 0 and the fallback below applies.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp. For example, 1080 pixels at density 2.75 gives 392 dp, the width
        // the adaptive banner size is computed for.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Grid with count columns. The span lookup gives ad rows the full width, so each ad sits on a
     * row of its own between picture rows.
     */
    private void setUpLayOutManager()
    {
        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),count);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position)
            {
                switch (adapter.getItemViewType(position))
                {
                    case VIEW_NORMAL:
                        return 1;
                    case VIEW_ADS:
                        return count;
                    // getItemViewType only returns VIEW_NORMAL or VIEW_ADS, so this branch is not
                    // reached.
                    default:
                        return 0;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the raw list is saved. Ad rows are rebuilt from it by handleAdView after restore.
        outState.putParcelableArrayList(STRING_KEY_SPECIAL,arrayListPrevious);
        outState.putString("PAGE",page);
        outState.putString("NO_OF_PAGE",noOfPage);
    }

    /**
     * Rebuilds arrayList from arrayListPrevious as new PictureModel copies, with an ad row placed
     * before picture indices count*3, count*6 and so on. With count 2, pictures 0–5 sit at
     * positions 0–5, an ad at 6, pictures 6–11 at 7–12 and an ad at 13. A list of exactly 6
     * pictures gets no ad, because the loop ends first. Any list position n maps back to picture n
     * - n/(3*count+1).
     */
    private void handleAdView()
    {
        // The list is cleared in place rather than replaced, so the adapter, which holds this same
        // object, sees the rebuilt rows.
        arrayList.clear();

        int j=1;
        for (int i=0;i<arrayListPrevious.size();i++)
        {
            // Every row is a new object, so edits made only to arrayList are lost on the next
            // rebuild. That is why the favourite handlers also write to arrayListPrevious.
            PictureModel pictureModel=new PictureModel(Parcel.obtain());

            if (i==count*3*j)
            {
                pictureModel.rowType=RowType.ADS;
                arrayList.add(pictureModel);
                j++;
                // Stepping back makes the next pass handle the same picture index again, this time
                // as a normal row, because j has already moved on to the next ad slot.
                i--;
            }
            else
            {
                pictureModel.url= arrayListPrevious.get(i).url;
                pictureModel.favCount= arrayListPrevious.get(i).favCount;
                pictureModel.pageUrl= arrayListPrevious.get(i).pageUrl;
                pictureModel.rowType=RowType.NORMAL;
                pictureModel.imageID = arrayListPrevious.get(i).imageID;
                pictureModel.picMedium=arrayListPrevious.get(i).picMedium;
                pictureModel.picOriginal=arrayListPrevious.get(i).picOriginal;
                arrayList.add(pictureModel);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("SettingsActivity",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();

        // When the stored flag is set, the grid scrolls to the stored picture index plus resumeM
        // ad rows. For example, a stored 12 with resumeM 2 scrolls to position 14.
        boolean backPressed=sharedPreferences.getBoolean("backPressed",false);

        if (backPressed)
        {
            int position=sharedPreferences.getInt("listViewPosition",0);

            position=position+resumeM;

            recyclerView.smoothScrollToPosition(position);
        }

        // Both keys are reset on every resume, so a later resume does not scroll again.
        editor.putInt("listViewPosition",0);
        editor.putBoolean("backPressed",false);
        editor.apply();
    }

    /**
     * Adapter over the list it is given. Every caller passes the fragment's arrayList, so the
     * nested holders' arrayList is that same object.
     */
    private class TanaySpecialAdapter extends  RecyclerView.Adapter<TanaySpecialAdapter.MainViewHolder>
    {

        private ArrayList<PictureModel> arrayList;

        TanaySpecialAdapter(ArrayList<PictureModel> arrayList)
        {
            this.arrayList=arrayList;
        }


        @Override
        public TanaySpecialAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType==VIEW_NORMAL)
            {
                View v= FragmentLove.this.getActivity().getLayoutInflater().inflate(R.layout.single_row_pictures,parent,false);
                return new MyViewHolder(v);
            }
            else
            {
                View v= FragmentLove.this.getActivity().getLayoutInflater().inflate(R.layout.ad_unit_native, parent, false);
                return new AdsViewHolder(v);
            }
        }

        @Override
        public int getItemViewType(int position) {

            // An ADS row gets the ad layout, and any other rowType gets the picture layout.
            return arrayList.get(position).rowType.equals(RowType.ADS) ? VIEW_ADS : VIEW_NORMAL;
        }

        @Override
        public void onBindViewHolder(TanaySpecialAdapter.MainViewHolder holder, int position)
        {
            if (arrayList.get(position).rowType.equals(RowType.NORMAL))
            {
                MyViewHolder myViewHolder=(MyViewHolder) holder;

                // The favourite icon is checked against DBHelper by the medium-size URL on every
                // bind, so it follows changes made by the click handlers after notifyItemChanged.
                if (DBHelper.getInstance().getFavorite(arrayList.get(position).picMedium))
                {
                    myViewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(FragmentLove.this.getContext(), R.drawable.fav_x),null,null,null);
                }
                else
                {
                    myViewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(FragmentLove.this.getContext(), R.drawable.no_fav_x),null,null,null);
                }

                imageLoader.displayImage(arrayList.get(position).url,myViewHolder.image,displayImageOptions);
                // favCount is the string from the server's "hit" field, shown as it is.
                myViewHolder.favCount.setText(arrayList.get(position).favCount);
            }
            else
            {
                AdsViewHolder viewHolder = (AdsViewHolder) holder;
                LoadAdMobNativeAd(viewHolder);

            }


            // Load the next page when the list nears its end
            if (position == arrayList.size()-4)
            {
                // The test is exact equality, so only binding the fourth row from the end starts a
                // load, and a list shorter than four rows never does. For example, 30 pictures
                // with count 2 give 4 ad rows and 34 rows, so the trigger is position 30. The next
                // page is page+1 and is requested only up to noOfPage, only while no page request
                // is pending and only while online.
                int p=Integer.parseInt(FragmentLove.this.page);
                p=p+1;

                String url=FragmentLove.this.getString(R.string.get_pictures);
                url=url.replace("CATEGORY_ID",String.valueOf(28));
                url=url.replace("PAGE_NO",String.valueOf(p));

                if (p<=Integer.parseInt(FragmentLove.this.noOfPage) && !loadingPage)
                {
                    if (Extra.isInternetON())
                    {
                        FragmentLove.this.VolleyRequest2(url);
                    }
                }
            }

        }

        @Override
        public int getItemCount()
        {
            return arrayList.size();
        }

        /**
         * Common base type, so one adapter can return either holder.
         */
        class MainViewHolder extends RecyclerView.ViewHolder
        {
            MainViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class AdsViewHolder extends MainViewHolder
        {
            /**
             * Placeholder frame taken from the ad_unit_native layout.
             */
            FrameLayout adView;

            AdsViewHolder(View itemView)
            {
                super(itemView);
                adView=itemView.findViewById(R.id.fl_adplaceholder);
            }

        }

        private void LoadAdMobNativeAd(final TanaySpecialAdapter.AdsViewHolder holder) {

        }

        /**
         * Picture cell. The image and the count label both send clicks to onClick, which switches
         * on the clicked view's id.
         */
        private class MyViewHolder extends MainViewHolder implements View.OnClickListener
        {
            private ImageView image;
            private TextView favCount;

            MyViewHolder(View itemView)
            {
                super(itemView);

                image=itemView.findViewById(R.id.imageView2);
                favCount=itemView.findViewById(R.id.text_fav);

                image.setOnClickListener(this);
                favCount.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                int id=v.getId();

                switch (id)
                {
                    case R.id.imageView2:
                    {
                        int p=0;

                        if (arrayList!=null && arrayList.size()>0)
                        {
                            // Count ad rows up to this position to map back to the picture index
                            for (int i=0;i<=getLayoutPosition();i++)
                            {
                                if (arrayList.get(i).rowType.equals(RowType.ADS))
                                {
                                    p++;
                                }
                            }

                            // Example with count 2: tapping position 14 counts the ads at 6 and
                            // 13, so p is 2 and the viewer opens at picture 12. resumeM keeps the
                            // 2 for onResume.
                            resumeM=p;

                            Intent intent=new Intent(FragmentLove.this.getActivity(), WallpapersActivity.class);
                            intent.putExtra("position",getLayoutPosition()-p);
                            // The viewer receives the raw list, which has no ad rows, so the
                            // position passed with it must be a picture index.
                            intent.putParcelableArrayListExtra("arrayList", arrayListPrevious);
                            intent.putExtra("title", "Special");

                            if (Extra.isInternetON())
                            {
                                FragmentLove.this.startActivity(intent);
                            }
                            else
                            {
                                Extra.toast(getString(R.string.connect_to_internet));
                            }

                            FragmentLove.this.requireActivity().overridePendingTransition(R.anim.from_right_in,R.anim.from_left_out);
                        }

                        break;
                    }

                    case R.id.text_fav:
                    {
                        if (arrayList!=null && arrayList.size()>0)
                        {
                            // Removing a favourite needs no network call. The DB entry is removed,
                            // the count is lowered by one, and the same value is written to the
                            // raw picture so a later rebuild keeps it.
                            if (DBHelper.getInstance().getFavorite(arrayList.get(getLayoutPosition()).picMedium))
                            {
                                DBHelper.getInstance().removeFromFavorites(arrayList.get(getLayoutPosition()).picMedium);

                                PictureModel pictureModel=arrayList.get(getLayoutPosition());
                                pictureModel.favCount=String.valueOf(Integer.parseInt(pictureModel.favCount)-1);

                                arrayList.set(getLayoutPosition(),pictureModel);
                                // Maps the list position to the raw index. For example, position 7
                                // with count 2 gives 7 - 7/7 = 6.
                                arrayListPrevious.get(getLayoutPosition() - getLayoutPosition() / (3 * count + 1)).favCount = pictureModel.favCount;
                                adapter.notifyItemChanged(getLayoutPosition());
                            }
                            else
                            {
                                // Adding a favourite first requests the picture's page in the
                                // background. The position is captured now because the callback
                                // runs later.
                                final int position = getLayoutPosition();
                                TaskRunner taskRunner=new TaskRunner();
                                taskRunner.executeAsync(new BaseTask<Object>(){

                                    @Override
                                    public Object call() {
                                        HttpURLConnection connection = null;
                                        try {
                                            URL url1 = new URL(arrayList.get(position).pageUrl);
                                            connection = (HttpURLConnection) url1.openConnection();
                                            connection.connect();
                                            // Only the connection and response code are needed
                                            // here, and the body is not read. Any failure is
                                            // returned as the task result instead of being thrown.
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


                                    @Override
                                    public void onMyPostExecute(Object o)
                                    {
                                        try {
                                            super.onMyPostExecute(o);
                                            // Rethrowing the returned exception sends a failed
                                            // request to the catch below, so no favourite is
                                            // stored and a retry message is shown, but only while
                                            // the fragment is attached.
                                            if (o instanceof Exception) throw (Exception) o;
                                            DBHelper.getInstance().addToFavorites(arrayList.get(position).picMedium,arrayList.get(position).picOriginal);
                                            PictureModel pictureModel=arrayList.get(position);
                                            pictureModel.favCount=String.valueOf(Integer.parseInt(pictureModel.favCount)+1);
                                            arrayList.set(position,pictureModel);
                                            // Mirrors the new count into the raw list. For
                                            // example, position 14 with count 2 maps to 14 - 2 =
                                            // picture 12.
                                            arrayListPrevious.get(position - position / (3 * count + 1)).favCount = pictureModel.favCount;
                                            adapter.notifyItemChanged(position);
                                        } catch (Exception e) {
                                            if (isAdded())
                                                Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }



                        break;
                    }
                }
            }
        }
    }

    /**
     * Loads the first page. It appends each parsed image to arrayListPrevious, so both callers
     * start with that list empty. It then rebuilds arrayList, installs a new adapter, releases the
     * layout held by onRefresh and sets up the grid.
     */
    private void VolleyRequest(String url)
    {
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("SettingsActivity",Context.MODE_PRIVATE);
            // Sizes come from settings. The defaults 0 and 1 pick the "2small" thumbnail and the
            // "small" preview.
            int thumbnail=sharedPreferences.getInt("thumbnail",0);
            int preview=sharedPreferences.getInt("preview",1);

            RequestQueue requestQueue=VolleySingleton.getInstance().getRequestQueue();
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response)
                {
                        Log.d("WALLPAPERS", String.valueOf(response));

                        // The shared URL lists in AppData are emptied on each first-page load, and
                        // nothing in this class refills them.
                        AppData.urlM.clear();
                        AppData.urlO.clear();

                        try {

                        JSONObject result = response.getJSONObject("result");
                        JSONObject paging=result.getJSONObject("paging");
                        // page comes from the response, so the next-page trigger counts from the
                        // number the server reports.
                        page=paging.getString("page");

                        JSONArray images = result.getJSONArray("images");

                        for (int i = 0; i < images.length(); i++)
                        {
                            PictureModel pictureModel=new PictureModel(Parcel.obtain());
                            JSONObject image = images.getJSONObject(i);
                            String picOriginal=image.getString("element_url");
                            pictureModel.favCount=image.getString("hit");
                            pictureModel.pageUrl=image.getString("page_url");
                            pictureModel.imageID = image.getString("id");

                            String picThumbnail=null,picMedium=null;

                            JSONObject derivatives = image.getJSONObject("derivatives");

                            // A thumbnail setting outside 0–2 leaves picThumbnail null. The preview
                            // setting defaults to 1, which picks the "small" derivative.
                            if (thumbnail==0)
                            {

                                    picThumbnail=derivatives.getJSONObject("2small").getString("url");

                            }
                            else if (thumbnail==1)
                            {

                                    picThumbnail=derivatives.getJSONObject("xsmall").getString("url");

                            }
                            else if (thumbnail==2)
                            {
                                    picThumbnail=derivatives.getJSONObject("small").getString("url");
                            }

                            if (preview==0)
                            {

                                    picMedium=derivatives.getJSONObject("2small").getString("url");

                            }
                            else if (preview==1)
                            {

                                    picMedium=derivatives.getJSONObject("small").getString("url");

                            }
                            else if (preview==2)
                            {
                                    picMedium=derivatives.getJSONObject("large").getString("url");
                            }

                            pictureModel.url=picThumbnail;
                            pictureModel.picMedium=picMedium;
                            pictureModel.picOriginal=picOriginal;

                            arrayListPrevious.add(pictureModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs even after a JSONException, so pictures parsed before the bad
                    // entry are still shown.
                    handleAdView();
                    // The new adapter is assigned before setUpLayOutManager, so the span lookup
                    // sees the current adapter.
                    adapter=new TanaySpecialAdapter(arrayList);
                    recyclerView.setAdapter(adapter);
                    recyclerView.suppressLayout(false);
                    setUpLayOutManager();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (isAdded())
                    {
                        Extra.toast(FragmentLove.this.getString(R.string.error_message));
                    }
                }
            });

            requestQueue.add(jsonObjectRequest);

    }

    /**
     * Appends the page at the given URL and then rebuilds the whole display list. It refreshes the
     * existing adapter instead of replacing it. Parsing matches VolleyRequest, except that the
     * AppData lists are left alone.
     */
    public void VolleyRequest2(String url)
    {
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("SettingsActivity",Context.MODE_PRIVATE);
        int thumbnail=sharedPreferences.getInt("thumbnail",0);
        int preview=sharedPreferences.getInt("preview",1);

        RequestQueue requestQueue=VolleySingleton.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                // Cleared before parsing, so the next trigger may request again even if this
                // response fails to parse.
                loadingPage = false;
                try {

                    JSONObject result = response.getJSONObject("result");
                    JSONObject paging=result.getJSONObject("paging");
                    page=paging.getString("page");

                    JSONArray images = result.getJSONArray("images");

                    for (int i = 0; i < images.length(); i++) {
                        PictureModel pictureModel=new PictureModel(Parcel.obtain());
                        JSONObject image = images.getJSONObject(i);
                        String picOriginal=image.getString("element_url");
                        pictureModel.favCount=image.getString("hit");
                        pictureModel.pageUrl=image.getString("page_url");
                        pictureModel.imageID = image.getString("id");

                        String picThumbnail=null,picMedium=null;

                            JSONObject derivatives = image.getJSONObject("derivatives");

                            if (thumbnail==0)
                            {

                                picThumbnail=derivatives.getJSONObject("2small").getString("url");

                            }
                            else if (thumbnail==1)
                            {

                                picThumbnail=derivatives.getJSONObject("xsmall").getString("url");

                            }
                            else if (thumbnail==2)
                            {
                                picThumbnail=derivatives.getJSONObject("small").getString("url");
                            }

                            if (preview==0)
                            {

                                picMedium=derivatives.getJSONObject("2small").getString("url");

                            }
                            else if (preview==1)
                            {

                                picMedium=derivatives.getJSONObject("small").getString("url");

                            }
                            else if (preview==2)
                            {
                                picMedium=derivatives.getJSONObject("large").getString("url");
                            }

                            pictureModel.url=picThumbnail;
                            pictureModel.picOriginal=picOriginal;
                            pictureModel.picMedium=picMedium;

                            arrayListPrevious.add(pictureModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // handleAdView rebuilds every row, so the ad spacing continues evenly across
                    // page boundaries.
                    handleAdView();
                    adapter.notifyDataSetChanged();

                }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loadingPage = false;
                if (isAdded())
                {
                    Extra.toast(FragmentLove.this.getString(R.string.error_message));
                }
            }
        });

        requestQueue.add(jsonObjectRequest);
        // Set once the request is queued, and cleared by both callbacks.
        loadingPage = true;

    }

    /**
     * Empties both lists at once, then after two seconds requests page 0 again and stops the
     * spinner. The page-0 response replaces the adapter and grid and sets page from the server.
     */
    @Override
    public void onRefresh()
    {
            // Layout is held while both lists are emptied. It is released after the delay below, or
            // by VolleyRequest when the first-page response arrives.
            recyclerView.suppressLayout(true);
        if (arrayList != null && arrayListPrevious != null) {
            arrayList.clear();
            arrayListPrevious.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

            new Handler().postDelayed(() -> {
                    // Nothing is requested once the fragment has left its activity.
                    if(isAdded() && Extra.isInternetON()) {
                            if(url!=null) {
                                    VolleyRequest(url);
                            }
                    }

                    // The spinner and layout are released after the fixed delay, whatever happens
                    // to the request.
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.suppressLayout(false);

            },2000);
    }
}
