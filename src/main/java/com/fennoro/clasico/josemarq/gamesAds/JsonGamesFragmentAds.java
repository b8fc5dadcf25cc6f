/*
 * Loads a list of games as JSON from the first URL in the fragment's arguments and shows them in a
 * RecyclerView, with an AdView banner placed every ITEMS_PER_AD rows starting at FIRST_AD. DoWork
 * does the full load behind a progress dialog. DoRefresh runs on each later resume and on a
 * Handler poll whose delay and on/off state come from the response's "live" field through
 * setLiveSwitch. When the game count changes, DoRefresh hands off to a new DoWork. Background work
 * fills newListItems and the main thread copies it into listItems, the list the adapter shows. The
 * header fields and the INTERNET_OK, EMPTY_RESPONSE and TOTAL_ITEMS flags are shared by both
 * tasks. The activity's own banner views are hidden while this fragment is created and shown again
 * in onDestroy.
 */
package com.fennoro.clasico.josemarq.gamesAds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.fennoro.clasico.MainActivity;
import com.fennoro.clasico.R;
import com.fennoro.clasico.Utilidades;
import com.fennoro.clasico.josemarq.ModelRecyclerGames;
import com.fennoro.clasico.util.Helper;
import com.fennoro.clasico.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows in listItems are either ModelGamesAds games or AdView banners; the two ad helpers and
 * loadBannerAd depend on the banners sitting at FIRST_AD plus multiples of ITEMS_PER_AD.
 */
public class JsonGamesFragmentAds extends Fragment {

    /**
     * Step between banner slots, counted in list positions that include earlier banners. For 10
     * games, banners land at indexes 2 and 8, leaving five games between them. The load chain in
     * loadBannerAd advances by the same step.
     */
    public static final int ITEMS_PER_AD = 6;
    /**
     * Index of the first banner in the list and the index where loadBannerAds starts its load
     * chain.
     */
    public static final int FIRST_AD = 2;
    /**
     * Bundle key for the layout manager state written in onSaveInstanceState and read back in
     * onViewCreated and onViewStateRestored.
     */
    private static final String RECYCLER_VIEW_STATE_KEY = "recycler_view_state";

    /**
     * Saved scroll state held until onResume passes it to the layoutManager field.
     */
    private Parcelable recyclerViewState;

    private LinearLayoutManager layoutManager;

    private String JSON = "";
    /**
     * Set to false by either task when Utilidades.isInternetAvailable reports no connection; swipe
     * and retry set it back to true before reloading. It chooses between the no-internet view and
     * the empty view.
     */
    Boolean INTERNET_OK = true;
    private View emptyText;
    /**
     * Length of the games array from the last parse that filled rows; banners are not counted.
     * DoRefresh compares each new array length against it to decide on a full reload.
     */
    int TOTAL_ITEMS = 0;
    /**
     * Milliseconds between polls, set by setLiveSwitch to 10000 or 60000. Each poll run re-reads
     * it when posting the next run.
     */
    private int DELAY = 10000;
    /**
     * When false, the poll runnable stops re-posting itself; setLiveSwitch sets it from the "live"
     * value.
     */
    private Boolean REFRESH = true;
    /**
     * True after a response with total 0, or after a JSON error with a non-null body. It shows the
     * empty view and stops the poll from re-posting.
     */
    private Boolean EMPTY_RESPONSE = false;
    private String TITULO_VENTANA = null;
    LottieAnimationView lottieEmptyView, lottieInternetView;
    private Boolean ASYNC_RUNNING = false;
    /**
     * DoRefresh stores the second entry of the FRAGMENT_DATA argument array here on each run.
     */
    public static String VALUES = "";
    /**
     * Cleared after the first DoWork starts, so the first onResume only arms the poll and does not
     * start a DoRefresh on top of that load.
     */
    private Boolean EXEC_ONRESUME = false;
    private Activity mAct;
    /**
     * Progress dialog created and shown in DoWork.onPreExecute and dismissed in
     * DoWork.onPostExecute.
     */
    private ProgressDialog dialog;
    /**
     * Header values from the top-level JSON. DIA is expected in dd/MM/yy form for parseDateLocal,
     * and LIGA_NAME becomes the league caption.
     */
    String DIA = "", LIGA = "", LIGA_NAME = "", USERAGENT = "", LANG = "";
    /**
     * Raw "live" value from the last response, passed to setLiveSwitch.
     */
    int LIVESTATUS = 0;
    /**
     * Set by DoRefresh when the game count differs from TOTAL_ITEMS; its onPostExecute then clears
     * the list and starts a full DoWork.
     */
    boolean CAMBIO = false;
    /**
     * Runs the polling runnable; onPause removes it and onResume posts a new one.
     */
    Handler handler = new Handler();
    ArrayList<ModelRecyclerGames> list;
    ArrayList<ModelGamesAds> newlist;
    AdapterGamesAds adapterGamesAds;
    /**
     * Replaced with a new instance on every onResume; onPause removes whichever instance is
     * current.
     */
    Runnable runnable;
    private RecyclerView recyclerView;
    private CoordinatorLayout ll;
    private SwipeRefreshLayout swipeRefreshLayout;

    String adSize = MainActivity.ADMOB_INTERLINE_ADSIZE;
    /**
     * AD_UNIT_SIZE starts as the activity's value, but onViewCreated overwrites both fields from
     * preferences before any banner is built.
     */
    private String AD_UNIT_ID, AD_UNIT_SIZE = adSize;

    LinearLayout emptyView;

    SwipeRefreshLayout swipeView;

    /**
     * The list currently shown. DoWork clears and refills it in place; DoRefresh replaces it with
     * a copy of newListItems and builds a new adapter around that copy.
     */
    private List<Object> listItems = new ArrayList<Object>();

    /**
     * Staging list filled in doInBackground, so parsing never touches the list that is on screen.
     */
    private List<Object> newListItems = new ArrayList<Object>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each activity-level banner view is hidden while this fragment shows its own in-list
        // banners; onDestroy shows one of them again.
        if (getActivity().findViewById(R.id.adView) != null) {
            getActivity().findViewById(R.id.adView).setVisibility(View.GONE);
        }
        if (getActivity().findViewById(R.id.adMobView) != null) {
            getActivity().findViewById(R.id.adMobView).setVisibility(View.GONE);
        }
        if (getActivity().findViewById(R.id.banner_container) != null) {
            getActivity().findViewById(R.id.banner_container).setVisibility(View.GONE);
        }
        // Inflate the layout for this fragment
        ll = (CoordinatorLayout) inflater.inflate(R.layout.list, container, false);
        // The inflated CoordinatorLayout is kept in ll, and onViewCreated looks up every child
        // view through it.
        return ll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        recyclerView = ll.findViewById(R.id.recycle_view);

        emptyView = ll.findViewById(R.id.empty_view);

        swipeView = ll.findViewById(R.id.swipeContainer);

        lottieEmptyView = ll.findViewById(R.id.lottie_pic_empty);

        lottieInternetView = ll.findViewById(R.id.lottie_no_internet);

        emptyText = ll.findViewById(R.id.empty_view_text);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Restore saved recycler view state.
        if (savedInstanceState != null) {
            // Only stored here; onResume restores it once the list exists.
            recyclerViewState = savedInstanceState.getParcelable(RECYCLER_VIEW_STATE_KEY);
        }

        final SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences("com.fennoro.clasico", Context.MODE_PRIVATE);

        // Ad unit id and size name come from stored preferences. The id falls back to the
        // admob_banner_id string resource, and the size falls back to "ADAPTATIVE", which
        // addBannerAds maps to the anchored adaptive size.
        AD_UNIT_ID = sharedPreferences.getString("admob_recycleview_remote", getResources().getString(R.string.admob_banner_id));
        AD_UNIT_SIZE = sharedPreferences.getString("admob_adsize_remote", "ADAPTATIVE");

        LinearLayoutManager linearManager = new LinearLayoutManager(getContext());
        // This second manager replaces the one set just above; DoWork sets yet another after each
        // successful load.
        recyclerView.setLayoutManager(linearManager);

        // The first load starts before the adapter exists. Its onPostExecute runs later on the
        // main thread, after onViewCreated has returned, so adapterGamesAds is assigned by the
        // time it is used.
        new DoWork().execute();

        // The following onResume sees false, turns it true and only arms the poll.
        EXEC_ONRESUME = false;


        // Same view id as swipeView, so both fields refer to the same container.
        swipeRefreshLayout = ll.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(R.color.myAccentColor);


        // The adapter is handed listItems, which DoWork clears and fills before calling
        // notifyDataSetChanged.
        adapterGamesAds = new AdapterGamesAds(getContext(), listItems);
        recyclerView.setAdapter(adapterGamesAds);


        // Pull-to-refresh resets both flags, empties the shown list and runs a full DoWork. The
        // spinner is stopped at once because DoWork shows its own modal progress dialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                INTERNET_OK = true;
                EMPTY_RESPONSE = false;
                listItems.clear();
                if (adapterGamesAds != null)
                    adapterGamesAds.notifyDataSetChanged();
                new DoWork().execute();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        //CLICK EN BOTON DE RELOAD DESDE LA VISTA No internet
        Button retry = ll.findViewById(R.id.retry_button);
        // The retry button on the no-internet view clears the list and starts a full DoWork again.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INTERNET_OK = true;
                listItems.clear();
                if (adapterGamesAds != null)
                    adapterGamesAds.notifyDataSetChanged();
                new DoWork().execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the state of whichever layout manager is attached at this moment; successful loads
        // may have replaced it.
        outState.putParcelable(RECYCLER_VIEW_STATE_KEY, recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Read here too, so the state is present whenever restoration happens after
            // onViewCreated.
            recyclerViewState = savedInstanceState.getParcelable(RECYCLER_VIEW_STATE_KEY);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Scroll position is restored before any refresh is started.
        if (recyclerViewState != null) {
            layoutManager.onRestoreInstanceState(recyclerViewState);
        }

        // Resumes after the first one fetch fresh data immediately, instead of waiting a full
        // DELAY.
        if (EXEC_ONRESUME) {
            //Only refresh every X seconds if the fragment is active
            new DoRefresh().execute();
        } else {
            EXEC_ONRESUME = true;
        }

        //Only refresh every X seconds if the fragment is active
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // The poll re-posts itself only while REFRESH is true and EMPTY_RESPONSE is false;
                // once it stops, only the next onResume starts it again. For example, live=1 gives
                // a run every 10000 ms, and live=-1 makes the next run post nothing, ending the
                // chain.
                if (REFRESH) {
                    if (!EMPTY_RESPONSE) {
                        handler.postDelayed(runnable, DELAY);
                        new DoRefresh().execute();
                    }
                }


            }
        }, DELAY);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused; onResume posts it again.
        handler.removeCallbacks(runnable);
        // Each banner in the shown list is paused along with the poll.
        for (Object item : listItems) {
            if (item instanceof AdView) {
                AdView ad = (AdView) item;
                ad.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Puts the activity title back to the app name.
        getActivity().setTitle(getResources().getString(R.string.app_name));

        final SharedPreferences sharedPreferences =
                getContext().getSharedPreferences("com.fennoro.clasico", Context.MODE_PRIVATE);
        // A stored boolean chooses which activity-level banner, banner_container or adMobView,
        // becomes visible again.
        boolean useFacebook = sharedPreferences.getBoolean("use_facebook", false);

        Log.v("Triggering Facebook HRADS Back: ", "OK" + useFacebook);

        if (useFacebook) {
            if (getActivity().findViewById(R.id.banner_container) != null) {
                getActivity().findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
            }
        } else {
            if (getActivity().findViewById(R.id.adMobView) != null) {
                getActivity().findViewById(R.id.adMobView).setVisibility(View.VISIBLE);
            }
        }

        // Each AdView in the shown list is destroyed with the fragment.
        for (Object item : listItems) {
            if (item instanceof AdView) {
                AdView ad = (AdView) item;
                ad.destroy();
            }
        }

    }


    /**
     * Inserts unloaded AdViews into listItems; loadBannerAds loads them later. The loop bound is
     * re-read after each insert, so banners count toward the size: 10 games give banners at 2 and
     * 8 (size 12), 12 games give 2, 8 and 14. A list with fewer than 2 items gets none, and
     * exactly 2 gets one banner at the end.
     */
    private void addBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = FIRST_AD; i <= listItems.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(getContext());

            // The size name from preferences selects a fixed AdSize or one of the adaptive
            // helpers; any unrecognised name falls back to AdSize.BANNER.
            if (AD_UNIT_SIZE.equals("FULL_BANNER")) {
                adView.setAdSize(AdSize.FULL_BANNER);

            } else if (AD_UNIT_SIZE.equals("MEDIUM_RECTANGLE")) {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            } else if (AD_UNIT_SIZE.equals("LARGE_BANNER")) {
                adView.setAdSize(AdSize.LARGE_BANNER);

            } else if (AD_UNIT_SIZE.equals("SMART_BANNER")) {
                adView.setAdSize(AdSize.SMART_BANNER);

            } else if (AD_UNIT_SIZE.equals("ADAPTATIVE")) {

                // Set the adaptive ad size on the ad view.
                adView.setAdSize(getAdSize());

            } else if (AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE")) {

                // Set the adaptive ad size on the ad view.
                adView.setAdSize(getAdSizeInline());

            } else if (AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE_320")) {

                // Set the adaptive ad size on the ad view.
                adView.setAdSize(getAdSizeInline320());

            } else {
                adView.setAdSize(AdSize.BANNER);
            }

            // The Mobile Ads SDK needs both size and ad unit id set before loadAd is called.
            adView.setAdUnitId(AD_UNIT_ID);

            // add(index, ...) shifts the game at that index and everything after it one place to
            // the right.
            listItems.add(i, adView);
        }
    }

    /**
     * Same placement as addBannerAds, but over newListItems. DoRefresh calls it before deciding
     * whether the staged rows are shown.
     */
    private void addBannerAdsNew() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = FIRST_AD; i <= newListItems.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(getContext());

            if (AD_UNIT_SIZE.equals("FULL_BANNER")) {
                adView.setAdSize(AdSize.FULL_BANNER);

            } else if (AD_UNIT_SIZE.equals("MEDIUM_RECTANGLE")) {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            } else if (AD_UNIT_SIZE.equals("LARGE_BANNER")) {
                adView.setAdSize(AdSize.LARGE_BANNER);

            } else if (AD_UNIT_SIZE.equals("SMART_BANNER")) {
                adView.setAdSize(AdSize.SMART_BANNER);

            } else if (AD_UNIT_SIZE.equals("ADAPTATIVE")) {

                // Set the adaptive ad size on the ad view.
                adView.setAdSize(getAdSize());

            } else if (AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE")) {

                // Set the adaptive ad size on the ad view.
                adView.setAdSize(getAdSizeInline());

            } else if (AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE_320")) {

                // Set the adaptive ad size on the ad view.
                adView.setAdSize(getAdSizeInline320());

            } else {
                adView.setAdSize(AdSize.BANNER);
            }

            adView.setAdUnitId(AD_UNIT_ID);

            newListItems.add(i, adView);
        }
    }

    /**
     * Sets up and loads the banner ads.
     */
    private void loadBannerAds() {
        // Starts a chain that loads one banner at a time: FIRST_AD first, then each ITEMS_PER_AD
        // step after it.
        loadBannerAd(FIRST_AD);
    }

    /**
     * Method to load a banner ad into the item at position index provided that the index is less
     * than the size of the items list.
     *
     * @param index the index in the items list where we will load an ad
     */
    private void loadBannerAd(final int index) {

        // Ends the chain once the next slot lies past the end of the list; an empty list loads
        // nothing.
        if (index >= listItems.size()) {
            return;
        }

        // The chained indexes are the same ones the insert helpers fill, so each is expected to
        // hold an AdView; any other item throws.
        Object item = listItems.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Success and failure both move on to index + ITEMS_PER_AD, so one failed
                        // banner does not stop the rest. With banners at 2, 8 and 14, the loads
                        // run 2, then 8, then 14.
                        super.onAdLoaded();
                        // The previous banner ad loaded successfully, call this method again to
                        // load the next ad in the items list.
                        loadBannerAd(index + ITEMS_PER_AD);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The previous banner ad failed to load. Call this method again to load
                        // the next ad in the items list.
                        android.util.Log.e("MainActivity", "The previous banner ad failed to load with error: "
                                + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(),
                                loadAdError.getCode(), loadAdError.getMessage())
                                + ". Attempting to"
                                + " load the next banner ad in the items list.");
                        loadBannerAd(index + ITEMS_PER_AD);
                    }
                });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Anchored adaptive size for the current orientation, based on the display width in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp, truncated by the cast: 1080 px at density 2.625
        // gives 411.43, so 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Inline adaptive size for the current orientation, using the same dp width as getAdSize.
     */
    private AdSize getAdSizeInline() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Inline adaptive size for the dp width, with the banner height capped at 180 dp.
     */
    private AdSize getAdSizeInline320() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Same truncated dp width as the other two helpers.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, 180);
    }

    /**
     * ASYNC TASK TO GET JSON
     */

    private class DoWork extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // DIA and LIGA are blanked before the fetch. The dialog cannot be cancelled, so the
            // user waits until onPostExecute dismisses it.
            ASYNC_RUNNING = true;
            DIA = "";
            LIGA = "";
            dialog = new ProgressDialog(getContext());
            dialog.setMessage(getContext().getResources().getString(R.string.wait));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Index 0 of the FRAGMENT_DATA string array in the arguments is the base request URL.
            Bundle args = getArguments();

            String FAV_ = "";
            // Any exception while reading the stored favourite team leaves the extra parameter
            // empty.
            try {
                //Favorite team extra
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String FAV = sharedPreferences.getString("favorite_team_mlb", "");
                FAV_ = "&fav=" + FAV;
            } catch (Exception e) {
            }

            // The favourite parameter starts with "&", so the base URL is expected to already
            // carry a query string; the result reads base&fav=VALUE.
            String URL = args.getStringArray(MainActivity.FRAGMENT_DATA)[0] + FAV_;
            android.util.Log.v("URL", String.valueOf(URL));

            // Making a request to url and getting response
            String jsonStr = Helper.getDataFromUrl(URL);

            // Connectivity is checked after the request. Without it the response is ignored and
            // only INTERNET_OK changes.
            if (Utilidades.isInternetAvailable()) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // optString yields "" for a missing key and optInt yields 0, so a response
                    // without "total" counts as empty.
                    DIA = jsonObject.optString("date");
                    LIGA = jsonObject.optString("liga");
                    LIGA_NAME = jsonObject.optString("ligaName");
                    Boolean w_img = jsonObject.optBoolean("w_img");

                    LIVESTATUS = jsonObject.optInt("live");

                    int tot = jsonObject.optInt("total");

                    boolean SERIES_INFO = jsonObject.optBoolean("series");


                    // "lang" is read with getString, so a response without it throws here and goes
                    // to the catch below, before setLiveSwitch and the games are read.
                    LANG = jsonObject.getString("lang");

                    // Poll delay and on/off state follow the "live" value of every full load.
                    setLiveSwitch(LIVESTATUS);

                    // A total of 0 marks the response empty and keeps the previous games. The
                    // rows themselves are counted from the "games" array, not from "total".
                    if (tot != 0) {

                        // The games are collected off the main thread into newListItems, which is
                        // cleared only once a non-zero total is confirmed, so a parse failure before
                        // this point leaves the earlier games in place.
                        newListItems.clear();

                        JSONArray games = jsonObject.optJSONArray("games");
                        android.util.Log.v("JSON RESPONSE", "" + games);
                        // Only a non-empty array updates TOTAL_ITEMS and EMPTY_RESPONSE; an empty
                        // one leaves newListItems cleared and both flags as they were.
                        if (games.length() > 0) {

                            for (int i = 0; i < games.length(); i++) {
                                JSONObject game = games.getJSONObject(i);

                                String status = game.optString("status");
                                String contador = game.optString("contador");
                                String awayName = game.optString("awayName");
                                int awayScore = game.optInt("awayScore");
                                String homeName = game.optString("homeName");
                                int homeScore = game.optInt("homeScore");
                                String awayGames = game.optString("awayRecord");
                                String homeGames = game.optString("homeRecord");

                                //Get Series info check
                                if (!SERIES_INFO) {
                                    awayGames = null;
                                    homeGames = null;
                                }

                                String gameDate = game.optString("gameDate");
                                int gamePk = game.optInt("gamePk");
                                int gameId = game.optInt("gameId");
                                int outs = game.optInt("outs");
                                String strikes = game.optString("strikes");
                                String ball = game.optString("balls");
                                String perfectGame = game.optString("is_perfect");
                                String noHit = game.optString("is_no_hit");
                                String razon = game.optString("razon");
                                Boolean postponed = game.optBoolean("isPostponed");
                                int inning = game.optInt("inning");
                                Boolean arriba = game.optBoolean("arriba");
                                String serie = game.optString("serie");
                                int base = game.optInt("bases");
                                String pitcher = game.optString("pitcher1");
                                String pitcher2 = game.optString("pitcher2");
                                String pitcher3 = game.optString("pitcher3");
                                String lanza = game.optString("lanza");
                                String batea = game.optString("batea");
                                String dueup = game.optString("dueup");
                                String footer = game.optString("bottom_line");
                                String abrAway = game.optString("abrAway");
                                String abrHome = game.optString("abrHome");
                                String abstractGameState = game.optString("abstractGameState");

                                String img_away = game.optString("imgAway");
                                String img_home = game.optString("imgHome");

                                String internal_id_home = game.optString("internal_id_home");
                                String internal_id_away = game.optString("internal_id_away");

                                String tv = game.optString("tv");

                                String odds_line = game.optString("odds_line");

                                String odds_underline = game.optString("odds_underline");

                                Boolean link_game = game.optBoolean("clickable");

                                Boolean header_group = game.optBoolean("header_group");

                                String doubleHeader = game.optString("doubleHeader");
                                int gameNbr = game.optInt("gameNbr");
                                String linescoreJson = game.optString("linescoreJson");
                                int scheduledInnings = game.optInt("scheduledInnings");


                                // Two long team names are shortened before getLogo, so the logo
                                // lookup and the displayed names both use the short forms.
                                awayName = awayName.replace("Chi White Sox", "White Sox");
                                homeName = homeName.replace("Chi White Sox", "White Sox");
                                awayName = awayName.replace("Chi Cubs", "Cubs");
                                homeName = homeName.replace("Chi Cubs", "Cubs");

                                String awayLogo = Utilidades.getLogo(awayName);
                                String homeLogo = Utilidades.getLogo(homeName);

                                // Arguments are positional; note that the internal ids are passed
                                // away first, though they are read home first above.
                                ModelGamesAds r_games = new ModelGamesAds(awayName, awayScore, homeName, homeScore, status,
                                        gameDate, gamePk, gameId, footer, awayLogo, homeLogo, base, outs, ball,
                                        strikes, razon, perfectGame, noHit, inning, arriba, serie, pitcher, pitcher2,
                                        pitcher3, lanza, batea, dueup, awayGames, homeGames, abrAway, abrHome,
                                        abstractGameState, img_away, img_home, internal_id_away, internal_id_home,
                                        odds_line, odds_underline, tv, w_img, link_game, doubleHeader, gameNbr, linescoreJson,
                                        scheduledInnings, postponed);

                                newListItems.add(r_games);

                            }

                            // Counts array entries only, matching what DoRefresh compares against.
                            TOTAL_ITEMS = games.length();
                            EMPTY_RESPONSE = false;
                        }

                    } else {
                        // Marks the response empty; onPostExecute then shows the empty view and
                        // the poll stops re-posting.
                        EMPTY_RESPONSE = true;
                    }


                } catch (final JSONException e) {
                    // EMPTY_RESPONSE is set only when a body arrived. An error in the middle of
                    // the games array can leave newListItems partly filled.
                    android.util.Log.e("Error", "Json parsing error: " + e.getMessage());
                    if (jsonStr != null) {
                        android.util.Log.e("Error:", "Respuesta es nula");
                        EMPTY_RESPONSE = true;
                    }

                }


            } else {
                android.util.Log.v("Error:", "No hay conexión a Internet");
                // No connection: onPostExecute shows the alert and the no-internet animation.
                INTERNET_OK = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment has been detached, no views are touched; the parsed games stay in
            // newListItems.
            if (getActivity() == null) {
                return;
            }

            // The games become listItems on the main thread. Ads are inserted into and loaded from
            // listItems after parsing, once per DoWork, whether or not the response had games.
            listItems.clear();
            // Order matters: games are copied first, banners inserted, the adapter notified, then
            // banners loaded, because loadBannerAd reads AdViews from those list positions.
            listItems.addAll(newListItems);
            addBannerAds();
            adapterGamesAds.notifyDataSetChanged();
            loadBannerAds();

            // The dialog is dismissed on every attached outcome, including empty and offline.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Fills the header and shows the list only when the network was up and the response
            // was not empty.
            if (INTERNET_OK && !EMPTY_RESPONSE) {
                //Rellenar la ventana
                emptyView.setVisibility(View.GONE);
                swipeView.setVisibility(View.VISIBLE);
                // A fresh vertical layout manager is attached after every successful full load.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVisibility(View.VISIBLE);

                final TextView titex = ll.findViewById(R.id.titulo_tope);
                // parseDateLocal returns an empty text when DIA does not match dd/MM/yy.
                String parseDate = parseDateLocal(DIA);
                // Removes any periods from the locale's abbreviated date and uppercases it.
                parseDate = parseDate.replace(".", "").toUpperCase(Locale.ROOT);
                titex.setText(parseDate);

                final TextView liex = ll.findViewById(R.id.liga_tope);
                liex.setText(LIGA_NAME);

            } else {


                // Offline: a modal alert plus the no-internet animation, with the empty text and
                // the empty animation hidden.
                if (!INTERNET_OK) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getContext().getResources().getString(R.string.dialog_connection_description_new)).setPositiveButton(getResources().getString(R.string.ok), null).setTitle(getResources().getString(R.string.dialog_connection_title)).show();

                    lottieInternetView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    lottieEmptyView.setVisibility(View.GONE);

                }else{
                    //Show the lottie animation
                    lottieInternetView.setVisibility(View.GONE);
                    // Network up but no games: the empty text and the empty animation are shown
                    // instead.
                    emptyText.setVisibility(View.VISIBLE);
                    lottieEmptyView.setVisibility(View.VISIBLE);
                }


                swipeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // Header captions are blanked whenever the list is hidden.
                TextView titex = ll.findViewById(R.id.titulo_tope);
                titex.setText("");

                TextView liex = ll.findViewById(R.id.liga_tope);
                liex.setText("");


                swipeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                ASYNC_RUNNING = false;

            }
        }

    }


    /**
     * ASYNC TASK TO GET JSON ONRESUME
     */

    private class DoRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only raises the flag; polls show no dialog, so refreshes happen silently.
            if (!ASYNC_RUNNING) {
                ASYNC_RUNNING = true;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Bundle args = getArguments();

            String FAV_ = "";
            try {
                //Favorite team extra
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String FAV = sharedPreferences.getString("favorite_team_mlb", "");
                FAV_ = "&fav=" + FAV;
            } catch (Exception e) {
            }

            // Builds the same URL as DoWork, including the favourite parameter.
            String URL = args.getStringArray(MainActivity.FRAGMENT_DATA)[0] + FAV_;
            android.util.Log.v("URL", String.valueOf(URL));

            // Making a request to url and getting response
            String jsonStr = Helper.getDataFromUrl(URL);

            //Checking calling data to trigger reload if necessary
            VALUES = args.getStringArray(MainActivity.FRAGMENT_DATA)[1];
            android.util.Log.v("VALUES PARA EL GET", String.valueOf(VALUES));

            if (Utilidades.isInternetAvailable()) {
                // Unlike DoWork, a reachable network sets INTERNET_OK back to true, so a poll can
                // clear an earlier offline state.
                INTERNET_OK = true;

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    DIA = jsonObject.optString("date");
                    LIGA = jsonObject.optString("liga");
                    LIGA_NAME = jsonObject.optString("ligaName");

                    // The "ua" value is stored in USERAGENT and logged.
                    USERAGENT = jsonObject.optString("ua");

                    Boolean w_img = jsonObject.optBoolean("w_img");

                    android.util.Log.v("User Agent used", "" + USERAGENT);

                    LIVESTATUS = jsonObject.optInt("live");

                    int tot = jsonObject.optInt("total");

                    boolean SERIES_INFO = jsonObject.optBoolean("series");

                    // Read with optString here, so a response without "lang" still parses.
                    LANG = jsonObject.optString("lang");

                    setLiveSwitch(LIVESTATUS);


                    // newListItems is cleared before the count check; when CAMBIO is set it stays
                    // empty until DoWork fills it again.
                    if (tot != 0) {

                        //Delete the previous list
                        newListItems.clear();

                        JSONArray games = jsonObject.optJSONArray("games");
                        android.util.Log.v("JSON RESPONSE", "" + games);


                        // A different game count forces a full reload: onPostExecute clears listItems
                        // and starts DoWork. With the same count, the parsed games go into
                        // newListItems and replace the shown list.
                        if (TOTAL_ITEMS != games.length()) {
                            //Element changing
                            //If element changed in the list, do full reload
                            CAMBIO = true;
                        } else {
                            // Example: the last full load counted 12 games and this response also
                            // has 12, so the rows are rebuilt from the new data and scores update
                            // without a full reload.
                            CAMBIO = false;
                            if (games.length() > 0) {

                                for (int i = 0; i < games.length(); i++) {
                                    JSONObject game = games.getJSONObject(i);

                                    String status = game.optString("status");
                                    String contador = game.optString("contador");
                                    String awayName = game.optString("awayName");
                                    int awayScore = game.optInt("awayScore");
                                    String homeName = game.optString("homeName");
                                    int homeScore = game.optInt("homeScore");
                                    String awayGames = game.optString("awayRecord");
                                    String homeGames = game.optString("homeRecord");

                                    //Get Series info check
                                    if (!SERIES_INFO) {
                                        awayGames = null;
                                        homeGames = null;
                                    }

                                    String gameDate = game.optString("gameDate");
                                    int gamePk = game.optInt("gamePk");
                                    int gameId = game.optInt("gameId");
                                    int outs = game.optInt("outs");
                                    String strikes = game.optString("strikes");
                                    String ball = game.optString("balls");
                                    String perfectGame = game.optString("is_perfect");
                                    String noHit = game.optString("is_no_hit");
                                    String razon = game.optString("razon");
                                    Boolean postponed = game.optBoolean("isPostponed");
                                    int inning = game.optInt("inning");
                                    Boolean arriba = game.optBoolean("arriba");
                                    String serie = game.optString("serie");
                                    int base = game.optInt("bases");
                                    String pitcher = game.optString("pitcher1");
                                    String pitcher2 = game.optString("pitcher2");
                                    String pitcher3 = game.optString("pitcher3");
                                    String lanza = game.optString("lanza");
                                    String batea = game.optString("batea");
                                    String dueup = game.optString("dueup");
                                    String footer = game.optString("bottom_line");
                                    String abrAway = game.optString("abrAway");
                                    String abrHome = game.optString("abrHome");
                                    String abstractGameState = game.optString("abstractGameState");

                                    String img_away = game.optString("imgAway");
                                    String img_home = game.optString("imgHome");


                                    String internal_id_home = game.optString("internal_id_home");
                                    String internal_id_away = game.optString("internal_id_away");

                                    String tv = game.optString("tv");

                                    String odds_line = game.optString("odds_line");

                                    String odds_underline = game.optString("odds_underline");

                                    Boolean link_game = game.optBoolean("clickable");

                                    Boolean header_group = game.optBoolean("header_group");

                                    String doubleHeader = game.optString("doubleHeader");
                                    int gameNbr = game.optInt("gameNbr");
                                    String linescoreJson = game.optString("linescoreJson");
                                    int scheduledInnings = game.optInt("scheduledInnings");

                                    awayName = awayName.replace("Chi White Sox", "White Sox");
                                    homeName = homeName.replace("Chi White Sox", "White Sox");
                                    awayName = awayName.replace("Chi Cubs", "Cubs");
                                    homeName = homeName.replace("Chi Cubs", "Cubs");

                                    String awayLogo = Utilidades.getLogo(awayName);
                                    String homeLogo = Utilidades.getLogo(homeName);

                                    ModelGamesAds r1_games = new ModelGamesAds(awayName, awayScore, homeName, homeScore,
                                            status, gameDate, gamePk, gameId, footer, awayLogo, homeLogo, base, outs, ball, strikes, razon, perfectGame,
                                            noHit, inning, arriba, serie, pitcher, pitcher2, pitcher3, lanza, batea, dueup, awayGames, homeGames, abrAway,
                                            abrHome, abstractGameState, img_away, img_home, internal_id_away, internal_id_home, odds_line, odds_underline, tv,
                                            w_img, link_game, doubleHeader, gameNbr, linescoreJson, scheduledInnings, postponed);

                                    //Add games to the new List
                                    newListItems.add(i, r1_games);
                                }

                                // Recorded only when rows were built; an empty array keeps the
                                // previous flags and count.
                                EMPTY_RESPONSE = false;
                                TOTAL_ITEMS = games.length();
                            }
                        }


                    } else {
                        // A zero total marks the response empty, and the poll stops re-posting
                        // after its current run.
                        EMPTY_RESPONSE = true;
                    }

                } catch (final JSONException e) {
                    // As in DoWork, a JSON error sets EMPTY_RESPONSE only when a body arrived.
                    android.util.Log.e("Error", "Json parsing error: " + e.getMessage());
                    if (jsonStr != null) {
                        android.util.Log.e("Error:", "Respuesta es nula");
                        EMPTY_RESPONSE = true;
                    }

                }


            } else {
                android.util.Log.v("Error:", "No hay conexión a Internet");
                INTERNET_OK = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity() == null) {
                return;
            }

            // Banners are inserted into the staged list before the CAMBIO check: 12 staged games
            // get banners at 2, 8 and 14.
            addBannerAdsNew();

            //IF THE ELEMENTS ARE NOT THE SAME ONES
            //RELOAD FROM THE BASE
            if (CAMBIO) {
                // Full reload path: the shown list is emptied and DoWork fetches again behind its
                // progress dialog.
                listItems.clear();
                adapterGamesAds.notifyDataSetChanged();
                new DoWork().execute();
                ASYNC_RUNNING = false;
            } else {


                // Same success test as DoWork: network up and a non-empty response.
                if (INTERNET_OK && !EMPTY_RESPONSE) {
                    emptyView.setVisibility(View.GONE);
                    swipeView.setVisibility(View.VISIBLE);

                    final TextView titex = ll.findViewById(R.id.titulo_tope);

                    // The title is updated only when a date arrived; otherwise the previous title
                    // stays.
                    if (DIA != null && !DIA.equals("")) {
                        titex.setText(parseDateLocal(DIA).replace(".", "").toUpperCase(Locale.ROOT));
                    }

                    final TextView liex = ll.findViewById(R.id.liga_tope);
                    liex.setText(LIGA_NAME);

                    // listItems gets a copy, so the next load can clear and fill newListItems off
                    // the main thread while this list is shown.
                    listItems = new ArrayList<>(newListItems);

                    //Rellenar la ventana
                    adapterGamesAds = new AdapterGamesAds(getContext(), listItems);

                    //Updating recycler view only will reset scroll position to beginning.
                    //To fix having a custom layout manager it is possible to save the previous position and reset in the new adapter
                    Parcelable recyclerViewState;
                    //save recycler view state
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                    //restore recycler view at same position
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    adapterGamesAds.notifyDataSetChanged();

                    // The new adapter over the copied list, including the fresh banners from
                    // addBannerAdsNew, is attached here.
                    recyclerView.setAdapter(adapterGamesAds);
                    // The banners are loaded from the list now shown.
                    loadBannerAds();
                } else {

                    // Only the empty-response case switches the animations; when offline, the
                    // indicators keep their current state while the list is hidden below.
                    if (INTERNET_OK) {
                        lottieInternetView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        lottieEmptyView.setVisibility(View.VISIBLE);
                    }

                    swipeView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Cleared on both non-reload outcomes; the reload path clears it above.
                ASYNC_RUNNING = false;
            }
        }

    }


    /**
     * Reads a dd/MM/yy string with a two-digit year and formats it in the device locale's MEDIUM
     * date style. Returns an empty text when the input does not parse.
     */
    private String parseDateLocal(String time) {
        // Two-digit year pattern; SimpleDateFormat resolves yy into the century window around the
        // current time, and with no locale given it uses the default locale.
        String inputPattern = "dd/MM/yy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        // The output uses the device locale's MEDIUM style, so month names and punctuation vary by
        // language.
        DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        Date date = null;
        String str = "";

        try {
            date = inputFormat.parse(time);

            android.util.Log.v("Fecha1", "" + date);

            str = outputFormat.format(date);

            android.util.Log.v("Fecha2", "" + str);

        } catch (ParseException e) {
            e.printStackTrace();
            android.util.Log.v("Error Fecha", "" + e);
        }
        return str;
    }

    /**
     * Called from doInBackground of both tasks; the poll runnable reads the two fields it sets on
     * the main thread. Values other than -1, 0 and 1 leave both unchanged, and a missing "live"
     * key reads as 0, giving 60000 ms with polling on.
     */
    private void setLiveSwitch(int LIVE_GAME) {
        /** LIVE SWITCH LIVE_GAME
         *  0 = Live Game but not in critical moment
         *  1 = Live game in critical moment
         *  -1 = No live game or irrelevant
         **/
        if (LIVE_GAME == 0) {
            // Live game without a critical moment: poll every 60000 ms.
            DELAY = 60000;
            REFRESH = true;
        }
        if (LIVE_GAME == 1) {
            // Critical moment: poll every 10000 ms.
            DELAY = 10000;
            REFRESH = true;
        }
        if (LIVE_GAME == -1) {
            DELAY = 60000;
            // No live game: the delay is set, but REFRESH false makes the next poll run post
            // nothing.
            REFRESH = false;
        }
    }


}
