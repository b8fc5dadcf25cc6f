/*
 * Shows a list of game scores, fetched as JSON from a URL given in the fragment arguments, and
 * refreshes it on a timer while the fragment is resumed. Each fetch runs in a DoWork task.
 * onPreExecute prepares newList on the main thread. doInBackground downloads and parses the body
 * into ModelGamesAds entries in newList and sets the shared flags INTERNET_OK, EMPTY_RESPONSE,
 * DELAY and REFRESH. onPostExecute then makes newList the shown list, or switches to the empty or
 * no-internet view. A load started as "inicio" begins from an empty list with a progress dialog,
 * while a "refresh" edits a copy of the current list so rows keep their places; onResume starts a
 * self-reposting Handler loop of refreshes, onPause stops it, and setLiveSwitch sets its interval
 * from the response.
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
import android.widget.Toast;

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
 * The fragment reads its data from getArguments(), which must hold a String array under
 * MainActivity.FRAGMENT_DATA. Index 0 is the base URL and index 1 is copied into VALUES on every
 * fetch.
 */
public class JsonGamesFragmentAds2 extends Fragment {

    private View emptyText;
    private Context MCONTEXT;
    private CoordinatorLayout ll;
    /**
     * Raw body of the last download, written in doInBackground; null when
     * Utilidades.getDataFromUrlOk gave no body.
     */
    private String JSON= "";
    /**
     * False after a fetch with no connection or no body, and onPostExecute then shows the
     * no-internet view. The retry button, pull-to-refresh and any fetch that gets a body set it
     * back to true.
     */
    Boolean INTERNET_OK = true;

    /**
     * Static, so it holds the value from whichever instance fetched last.
     */
    public static String VALUES= "";
    /**
     * Game count of the last response with a non-empty games array. A refresh whose count differs
     * from it rebuilds newList from scratch.
     */
    int TOTAL_ITEMS= 0;

    private RecyclerView recyclerView;

    /**
     * Polling interval in milliseconds for the onResume loop. It starts at 10 s and is set again
     * by setLiveSwitch after every parsed response.
     */
    private int DELAY = 10000;
    /**
     * When false, the polling loop stops re-posting itself.
     */
    private Boolean REFRESH = true;
    /**
     * True after a response with total 0 or a parse error. It shows the empty view and ends the
     * polling loop until the next onResume. Only pull-to-refresh clears it before the next fetch.
     */
    private Boolean EMPTY_RESPONSE = false;
    private String TITULO_VENTANA = null;
    /**
     * Set when a task starts; cleared only in the failure branch of onPostExecute.
     */
    private Boolean ASYNC_RUNNING = false;
    /**
     * False until the first onResume after onViewCreated, so that resume does not launch a refresh
     * on top of the initial load.
     */
    private Boolean EXEC_ONRESUME = false;

    /**
     * Date text from the response's date field, which parseDateLocal expects as dd/MM/yy; cleared
     * before each full load.
     */
    String DIA = "";
    /**
     * Static header text; when longer than one character it takes the place of the formatted date
     * in the title bar.
     */
    public static String CABECERA = "";

    String LIGA = "";
    String LIGA_NAME = "";
    String USERAGENT = "";
    String LANG = "";
    int LIVESTATUS = 0;

    boolean CAMBIO = false;
    /**
     * Written from the show_calender field on every parsed response.
     */
    private static Boolean CAL = false;
    /**
     * Written from showLinescore on every parsed response and null until the first one; static, so
     * it holds the latest value across instances.
     */
    public static Boolean SHOWLINESCORE;

    LinearLayout emptyView;
    SwipeRefreshLayout swipeView;
    /**
     * Same view as swipeView, since both are looked up from R.id.swipeContainer. This field gets
     * the refresh listener and colors, while swipeView gets the visibility changes.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    LottieAnimationView lottieEmptyView,lottieInternetView;
    Button retybutton;
    /**
     * Built with no Looper argument, so posted callbacks run on the looper of the thread that
     * constructs the fragment. That is normally the main thread, which is where DoWork must be
     * started.
     */
    Handler handler = new Handler();
    /**
     * Rebuilt on every onResume; onPause removes whichever instance is current.
     */
    Runnable runnable;
    private Activity mAct;
    String adSize;
    private String AD_UNIT_ID;
    private String AD_UNIT_SIZE;

    /**
     * Ad slots are list positions FIRST_AD, FIRST_AD + ITEMS_PER_AD and so on, counted after
     * earlier inserts: 2, 8, 14. loadBannerAd relies on exactly these positions holding AdView
     * items.
     */
    public static final int FIRST_AD= 2;
    public static final int ITEMS_PER_AD= 6;
    /**
     * Rows of the RecyclerView, which may mix ModelGamesAds games with AdView banners. After a
     * successful fetch, onPostExecute makes this reference point at newList, so both fields share
     * one list until the next task starts.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * Working list that a task fills in doInBackground; onPostExecute reads it back on the main
     * thread.
     */
    private List<Object> newList = new ArrayList<>();
    AdapterGamesAds adapterGamesAds;
    /**
     * Created only for full loads, and only when a context is present.
     */
    private ProgressDialog dialog;

    public JsonGamesFragmentAds2() {
        // AD_UNIT_SIZE gets a starting value here. onViewCreated overwrites it from preferences,
        // while adSize keeps this value.
        this.AD_UNIT_SIZE= this.adSize= MainActivity.ADMOB_INTERLINE_ADSIZE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so DoWork can build its progress dialog; the null check there covers a fragment
        // without a context.
        MCONTEXT= getContext();

        // The activity's own banners are hidden while this fragment shows its in-list ads;
        // onDestroy shows one of them again.
        if(getActivity().findViewById(R.id.adView)!=null)
            getActivity().findViewById(R.id.adView).setVisibility(View.GONE);
        if(getActivity().findViewById(R.id.adMobView)!=null)
            getActivity().findViewById(R.id.adMobView).setVisibility(View.GONE);
        if(getActivity().findViewById(R.id.banner_container)!=null)
            getActivity().findViewById(R.id.banner_container).setVisibility(View.GONE);

        // Inflated without attaching to the container. The same root is used later to look up
        // every child view.
        ll = (CoordinatorLayout) inflater.inflate(R.layout.list, container, false);

        return ll;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view,savedInstanceState);
        setHasOptionsMenu(true);

        recyclerView = ll.findViewById(R.id.recycle_view);
        emptyView = ll.findViewById(R.id.empty_view);
        swipeView = ll.findViewById(R.id.swipeContainer);
        lottieEmptyView=ll.findViewById(R.id.lottie_pic_empty);
        lottieInternetView = ll.findViewById(R.id.lottie_no_internet);
        retybutton = ll.findViewById(R.id.retry_button);
        emptyText = ll.findViewById(R.id.empty_view_text);

        SharedPreferences prefs = getActivity().getSharedPreferences("com.fennoro.clasico", Context.MODE_PRIVATE);
        // Ad unit id and size come from shared preferences, falling back to the bundled banner id
        // and to ADAPTATIVE. The size string picks a branch in addBannerAds.
        this.AD_UNIT_ID= prefs.getString("admob_recycleview_remote", getResources().getString(R.string.admob_banner_id));
        this.AD_UNIT_SIZE= prefs.getString("admob_adsize_remote",  "ADAPTATIVE");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // execute() runs onPreExecute on this thread at once, before adapterGamesAds is created
        // below. That is why onPreExecute checks the adapter for null.
        new DoWork("","inicio").execute();
        // Stops the onResume that follows onViewCreated from starting a second load.
        this.EXEC_ONRESUME = false;

        swipeRefreshLayout = ll.findViewById(R.id.swipeContainer);

        swipeRefreshLayout.setColorSchemeResources(R.color.myAccentColor);

        // This adapter wraps the current list object. onPostExecute swaps in newList and builds a
        // new adapter each time instead of reusing this one.
        adapterGamesAds= new AdapterGamesAds(getContext(),list);
        recyclerView.setAdapter(adapterGamesAds);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both flags are reset so that a fetch after an empty answer or a lost connection
                // can show results again. The fetch runs as a full load with its own progress
                // dialog, so the swipe spinner is stopped at once.
                INTERNET_OK=true;
                EMPTY_RESPONSE=false;
                list.clear();
                adapterGamesAds.notifyDataSetChanged();
                new DoWork("","inicio").execute();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        Button mButton = ll.findViewById(R.id.retry_button);

        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Unlike pull-to-refresh, this does not reset EMPTY_RESPONSE. The retry button is
                // visible only in the no-internet state.
                INTERNET_OK= true;
                list.clear();
                adapterGamesAds.notifyDataSetChanged();
                new DoWork("","inicio").execute();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Banners in the list follow the fragment's lifecycle, so they pause and resume with it.
        if(!list.isEmpty()) {
            for(Object ad: list) {
                if (ad instanceof AdView) {
                    ((AdView) ad).resume();
                }
            }
        }

        // Every resume after the first starts a refresh at once, so the data is current when the
        // fragment comes back.
        if (this.EXEC_ONRESUME) {
            new DoWork("", "refresh").execute();
        } else {
            this.EXEC_ONRESUME = true;
        }
        // Each run re-posts itself before starting a refresh, so refreshes come every DELAY ms. If
        // REFRESH is false or the last answer was empty, it neither re-posts nor refreshes, and
        // the loop stays stopped until the next onResume builds and posts a new one. DELAY is read
        // when posting, so a value set by setLiveSwitch takes effect from the next post.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (REFRESH && !EMPTY_RESPONSE) {
                    handler.postDelayed(runnable, DELAY);
                    new DoWork("", "refresh").execute();
                }
            }
        };
        // The first refresh comes one DELAY after resuming: 10 s with the starting value.
        handler.postDelayed(runnable, DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused; onResume posts it again.
        handler.removeCallbacks(runnable);
        // AdView items are paused along with the fragment.
        if(!list.isEmpty()) {
            for(Object ad: list) {
                if (ad instanceof AdView) {
                    ((AdView) ad).pause();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().setTitle(getResources().getString(R.string.app_name));

        SharedPreferences prefs = getContext().getSharedPreferences("com.fennoro.clasico", Context.MODE_PRIVATE);
        // The use_facebook preference picks which activity banner comes back: banner_container
        // when true, adMobView otherwise. onCreateView had hidden both.
        Boolean USE_FACEBOOK = prefs.getBoolean("use_facebook", false);
        Log.v("Triggering Facebook HRADS Back: ", "OK" + USE_FACEBOOK);

        if (USE_FACEBOOK) {
            if (getActivity().findViewById(R.id.banner_container) != null) {
                getActivity().findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
            }
        }else {
            if (getActivity().findViewById(R.id.adMobView) != null) {
                getActivity().findViewById(R.id.adMobView).setVisibility(View.VISIBLE);
            }
        }

        // Each banner in the list is destroyed with the fragment.
        if(!list.isEmpty()) {
            for(Object ad: list) {
                if (ad instanceof AdView) {
                    ((AdView) ad).destroy();
                }
            }
        }

    }

    /**
     * Distribuye anuncios cada ITEMS_PER_AD elementos
     */
    private void addBannerAds(){

        // The bound is read again after each insert, so inserted ads count toward the size. With
        // 10 games: insert at 2 (size 11), insert at 8 (size 12), then 14 > 12 ends the loop,
        // leaving ads at 2 and 8. With 2 games, one ad is appended at index 2, because i may equal
        // the size.
        for (int i = FIRST_AD; i <= list.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(getContext());
            // A size string not matched below, including an unknown one, falls back to the
            // standard BANNER size. The adaptive choices measure the screen each time a banner is
            // built.
            if(this.AD_UNIT_SIZE.equals("FULL_BANNER")){
                adView.setAdSize(AdSize.FULL_BANNER);
            } else if(this.AD_UNIT_SIZE.equals("MEDIUM_RECTANGLE")){
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if(this.AD_UNIT_SIZE.equals("LARGE_BANNER")){
                adView.setAdSize(AdSize.LARGE_BANNER);
            } else if(this.AD_UNIT_SIZE.equals("SMART_BANNER")){
                adView.setAdSize(AdSize.SMART_BANNER);
            } else if(this.AD_UNIT_SIZE.equals("ADAPTATIVE")){
                adView.setAdSize(getAdSize());
            } else if(this.AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE")){
                adView.setAdSize(getAdSizeInline());
            } else if(this.AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE_320")){
                adView.setAdSize(getAdSizeInline320());
            }else {
                adView.setAdSize(AdSize.BANNER);
            }

            // Each AdView gets a unit id and a size but no request; loadBannerAds starts the
            // loading.
            adView.setAdUnitId(AD_UNIT_ID);
            list.add(i, adView);
        }
    }

    /**
     * Distribuye anuncios cada ITEMS_PER_AD elementos en newList
     */
    private void addBannerAdsNew(){

        // Same placement and sizing as addBannerAds, but the AdViews are inserted into newList
        // while the loop bound is taken from list.size().
        for (int i = FIRST_AD; i <= list.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(getContext());
            if(this.AD_UNIT_SIZE.equals("FULL_BANNER")){
                adView.setAdSize(AdSize.FULL_BANNER);
            } else if(this.AD_UNIT_SIZE.equals("MEDIUM_RECTANGLE")){
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if(this.AD_UNIT_SIZE.equals("LARGE_BANNER")){
                adView.setAdSize(AdSize.LARGE_BANNER);
            } else if(this.AD_UNIT_SIZE.equals("SMART_BANNER")){
                adView.setAdSize(AdSize.SMART_BANNER);
            } else if(this.AD_UNIT_SIZE.equals("ADAPTATIVE")){
                adView.setAdSize(getAdSize());
            } else if(this.AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE")){
                adView.setAdSize(getAdSizeInline());
            } else if(this.AD_UNIT_SIZE.equals("ADAPTATIVE_INLINE_320")){
                adView.setAdSize(getAdSizeInline320());
            }else {
                adView.setAdSize(AdSize.BANNER);
            }

            adView.setAdUnitId(AD_UNIT_ID);
            newList.add(i, adView);
        }
    }


    /**
     * Devuelve el tamaño de un anuncio adaptativo anclado
     */
    private AdSize getAdSize() {
        // Ad width in dp is pixels divided by density, truncated by the cast: a 1080-pixel screen
        // at density 2.625 gives 411. The anchored adaptive size picks a height for that width in
        // the current orientation.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Carga los banners empezando por FIRST_AD
     */
    private void loadBannerAds() {
        loadBannerAd(FIRST_AD);
    }

    private void loadBannerAd(final int index) {

        // Ends the chain once the index reaches the end of the list, including when the list is
        // empty.
        if(index >= list.size()) {
            return;
        }

        Object item = list.get(index);
        // Positions FIRST_AD + k * ITEMS_PER_AD may hold only AdView items; any other item there
        // stops the chain with an exception.
        if(!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

        // Loading is chained: the banner six positions on is requested only after this one loads
        // or fails, so the chain keeps one request in flight at a time. From index 2 it visits 2,
        // 8, 14 and so on until the index reaches the list size.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed banner is logged and skipped, and the chain moves on as if it had
                // loaded.
                android.util.Log.e("MainActivity", "The previous banner ad failed to load with error: "
                        + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(),
                        loadAdError.getCode(), loadAdError.getMessage())
                        + ". Attempting to"
                        + " load the next banner ad in the items list.");
                loadBannerAd(index + ITEMS_PER_AD);
            }
        });

        adView.loadAd(new AdRequest.Builder().build());

    }


    /**
     * Each instance runs once. The two trigger values used are "inicio" for a full load and
     * "refresh" for an update in place; fecha_consulta is appended to the URL as the fecha
     * parameter.
     */
    private class DoWork extends AsyncTask<Void, Void, Void> {

        private String fecha_consulta;
        private String disparador;

        public DoWork(String fecha_inicio, String disparador) {
            this.fecha_consulta = fecha_inicio;
            this.disparador = disparador;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // evitar refrescos solapados
            if (disparador.equals("refresh")) {
                // A refresh works on a copy of the shown list off the main thread; onPostExecute
                // shows it.
                newList = new ArrayList<>(list);
                if (ASYNC_RUNNING) {
                    return;
                }
                ASYNC_RUNNING = true;

                // progress dialog si inicio...
            } else {
                // A full load resets DIA, CABECERA and LIGA, so an answer without them leaves them
                // empty instead of showing the previous values.
                ASYNC_RUNNING = true;
                DIA = "";
                CABECERA="";
                LIGA = "";
                // The dialog needs a live context. It is dismissed in onPostExecute or in
                // onCancelled.
                if (MCONTEXT != null && getActivity()!=null) {
                    dialog = new ProgressDialog(MCONTEXT);
                    dialog.setMessage(MCONTEXT.getResources().getString(R.string.wait));
                    dialog.setCancelable(true);
                    dialog.show();
                }

                // The shown rows are cleared at once, so a full load starts from a blank list. On
                // the first run from onViewCreated, adapterGamesAds is still null.
                list.clear();
                if(adapterGamesAds!=null) {
                    adapterGamesAds.notifyDataSetChanged();
                }
                // A full load collects into a new, empty list.
                newList = new ArrayList<>();
            }
        }

        @Override
        protected void onCancelled() {

            // A cancelled refresh only hides the dialog, while a cancelled full load shows a toast
            // and empties the list.
            if (disparador.equals("refresh")) {
                dialog.hide();
            } else {
                Toast.makeText(getContext(), "Problem with connection.", Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                list.clear();
                adapterGamesAds.notifyDataSetChanged();
                super.onCancelled();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // If reading the preference throws, no fav parameter is added at all. If the
            // preference is simply missing, &fav= is sent with an empty value.
            String favorite_team="";
            try {
                favorite_team = "&fav=" + getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("favorite_team_mlb", "");
            }catch (Exception e){

            }

            // URL layout: the base from the arguments, then the fav part, then &fecha= with this
            // task's date. Every task created here passes an empty date, so the URL ends in
            // &fecha=.
            String enlace = getArguments().getStringArray(MainActivity.FRAGMENT_DATA)[0]+favorite_team+"&fecha="+fecha_consulta;
            android.util.Log.v("URL",String.valueOf(enlace));
            // Blocking download on the background thread; a null result is treated like no
            // connection below.
            JSON = Utilidades.getDataFromUrlOk(enlace);
            VALUES= getArguments().getStringArray(MainActivity.FRAGMENT_DATA)[1];
            android.util.Log.v("VALUES GET NO MULTI",String.valueOf(VALUES));

            // A null body is handled the same as having no connection: INTERNET_OK goes false and
            // the no-internet view is shown, until a fetch gets an answer again.
            if (Utilidades.isInternetAvailable() && JSON !=null) {
                INTERNET_OK = true;

                try {
                    // Missing top-level fields fall back to opt defaults (empty text, 0, false).
                    // lang is read with getString, so a response without it throws and lands in
                    // the catch as an empty response.
                    JSONObject jsonObj = new JSONObject(JSON);
                    DIA = jsonObj.optString("date");
                    CABECERA = jsonObj.optString("cabecera");
                    LIGA = jsonObj.optString("liga");
                    LIGA_NAME = jsonObj.optString("ligaName");
                    Boolean w_img = jsonObj.optBoolean("w_img");
                    LIVESTATUS = jsonObj.optInt("live");
                    int TOTAL = jsonObj.optInt("total");
                    boolean SERIES = jsonObj.optBoolean("series");
                    LANG = jsonObj.getString("lang");
                    SHOWLINESCORE = jsonObj.optBoolean("showLinescore");
                    CAL = jsonObj.optBoolean("show_calender");
                    // Called from the background thread. It changes the interval and the switch
                    // that the main-thread runnable reads on its next run.
                    setLiveSwitch(LIVESTATUS);
                    // buscamo los juegos
                    if (TOTAL != 0) {
                        JSONArray jsonArray = jsonObj.optJSONArray("games");
                        RecyclerView.Adapter mAdapter = new AdapterGamesAds(getContext(), newList);

                        if (disparador.equals("refresh")) {
                            // A refresh whose game count differs from the previous load clears the
                            // copy so it is rebuilt, and records the change in CAMBIO.
                            if (TOTAL_ITEMS != jsonArray.length()) {
                                newList.clear();
                                mAdapter.notifyDataSetChanged();
                                CAMBIO = true;
                            }
                        }

                        // An empty games array with a non-zero total leaves EMPTY_RESPONSE,
                        // TOTAL_ITEMS and newList as they were before this fetch.
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonGamesObject = jsonArray.getJSONObject(i);

                                String status = jsonGamesObject.optString("status");
                                String contador = jsonGamesObject.optString("contador");
                                String awayName = jsonGamesObject.optString("awayName");
                                int awayScore = jsonGamesObject.optInt("awayScore");
                                String homeName = jsonGamesObject.optString("homeName");
                                int homeScore = jsonGamesObject.optInt("homeScore");
                                String awayRecord = jsonGamesObject.optString("awayRecord");
                                String homeRecord = jsonGamesObject.optString("homeRecord");
                                // Team records are kept only when the response marks the games as
                                // a series; otherwise null is passed to the model.
                                if (!SERIES) {
                                    awayRecord = null;
                                    homeRecord = null;
                                }
                                String date_time = jsonGamesObject.optString("gameDate");
                                int gamePk = jsonGamesObject.optInt("gamePk");
                                int gameID = jsonGamesObject.optInt("gameId");
                                int out = jsonGamesObject.optInt("outs");
                                String strikes = jsonGamesObject.optString("strikes");
                                String balls = jsonGamesObject.optString("balls");
                                String is_perfect = jsonGamesObject.optString("is_perfect");
                                String is_no_hit = jsonGamesObject.optString("is_no_hit");
                                String razon = jsonGamesObject.optString("razon");
                                Boolean is_postponed = jsonGamesObject.optBoolean("isPostponed");
                                int inning = jsonGamesObject.optInt("inning");
                                Boolean arriba = jsonGamesObject.optBoolean("arriba");
                                String serie = jsonGamesObject.optString("serie");
                                int bases = jsonGamesObject.optInt("bases");
                                String pitcher1 = jsonGamesObject.optString("pitcher1");
                                String pitcher2 = jsonGamesObject.optString("pitcher2");
                                String pitcher3 = jsonGamesObject.optString("pitcher3");
                                String lanza = jsonGamesObject.optString("lanza");
                                String batea = jsonGamesObject.optString("batea");
                                String dueup = jsonGamesObject.optString("dueup");
                                String bottomline = jsonGamesObject.optString("bottom_line");

                                String abrAway = jsonGamesObject.optString("abrAway");
                                String abrHome = jsonGamesObject.optString("abrHome");
                                String abstractGameState = jsonGamesObject.optString("abstractGameState");
                                String imgAway = jsonGamesObject.optString("imgAway");
                                String imgHome = jsonGamesObject.optString("imgHome");
                                String internal_id_home = jsonGamesObject.optString("internal_id_home");
                                String internal_id_away = jsonGamesObject.optString("internal_id_away");
                                String TV = jsonGamesObject.optString("tv");
                                String odds_line = jsonGamesObject.optString("odds_line");
                                String odds_underline = jsonGamesObject.optString("odds_underline");
                                Boolean clickable = jsonGamesObject.optBoolean("clickable");
                                Boolean gc = jsonGamesObject.optBoolean("header_group");
                                String doubleHeader = jsonGamesObject.optString("doubleHeader");
                                int gamenbr = jsonGamesObject.optInt("gameNbr");
                                String linescoreJson = jsonGamesObject.optString("linescoreJson");
                                int scheduledInnings = jsonGamesObject.optInt("scheduledInnings");

                                // These two names are shortened before the logo lookup, so getLogo
                                // and the model both receive the short forms.
                                awayName = awayName.replace("Chi White Sox", "White Sox");
                                homeName = homeName.replace("Chi White Sox", "White Sox");
                                awayName = awayName.replace("Chi Cubs", "Cubs");
                                homeName = homeName.replace("Chi Cubs", "Cubs");

                                String a_img = Utilidades.getLogo(awayName);
                                String h_img = Utilidades.getLogo(homeName);

                                ModelGamesAds gamesAdsModel = new ModelGamesAds(awayName, awayScore, homeName, homeScore,
                                        status, date_time, gamePk, gameID, bottomline, a_img, h_img, bases, out, balls, strikes,
                                        razon, is_perfect, is_no_hit, inning, arriba, serie, pitcher1, pitcher2,
                                        pitcher3, lanza, batea, dueup, awayRecord, homeRecord, abrAway, abrHome, abstractGameState, imgAway, imgHome, internal_id_away, internal_id_home, odds_line, odds_underline, TV, w_img, clickable, doubleHeader, gamenbr, linescoreJson, scheduledInnings, is_postponed);

                                // Where newList, a refresh's copy, has a slot i, it is overwritten in
                                // place so rows keep their positions. Past its end (a fresh load or
                                // a changed count), games are appended.
                                if (i < newList.size()) {
                                    newList.set(i, gamesAdsModel);
                                } else {
                                    newList.add(gamesAdsModel);
                                }

                            }

                            // The stored count is games only, without banners, and it is what the
                            // next refresh compares against.
                            TOTAL_ITEMS = jsonArray.length();
                            EMPTY_RESPONSE = false;
                        }

                    } else {
                        // With total 0 the empty view is shown, and polling stops until the next
                        // onResume.
                        EMPTY_RESPONSE = true;
                    }
                } catch (JSONException e) {
                    // Any parse error, including a missing lang, counts as an empty answer, with
                    // the same effect on the view and on polling.
                    android.util.Log.e("Error", "Json parsing error: " + e.getMessage());
                    if (JSON != null) {
                        android.util.Log.e("Error:", "Respuesta es nula");
                        EMPTY_RESPONSE = true;
                    }
                }
            } else {
                // Also reached when Utilidades.isInternetAvailable reports no connection, even if
                // a body arrived.
                android.util.Log.v("Error:", "No hay conexión a Internet");
                INTERNET_OK = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog exists only for full loads, hence the null check.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // Si el hilo no es el de refresh, actualizar la actionbar
            if (!disparador.equals("refresh") && getActivity() != null)
                getActivity().invalidateOptionsMenu();

            // Success needs both a body and a non-empty answer. Otherwise the empty or no-internet
            // view replaces the list.
            if (INTERNET_OK && !EMPTY_RESPONSE) {

                emptyView.setVisibility(View.GONE);
                swipeView.setVisibility(View.VISIBLE);

                // newList becomes the shown list and gets a fresh adapter; the previous adapter
                // still points at the old list.
                list = newList;
                adapterGamesAds = new AdapterGamesAds(getContext(), list);

                // A full load installs a new layout manager and adapter, while a refresh keeps the
                // manager and swaps only the adapter further down.
                if (disparador.equals("inicio")) {
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapterGamesAds.notifyDataSetChanged();
                    recyclerView.setAdapter(adapterGamesAds);
                }

                TextView encabezado = ll.findViewById(R.id.titulo_tope);

                // The header shows CABECERA when it has more than one character, and the
                // reformatted date otherwise. With DIA empty or one character long, the header
                // keeps its previous text. If DIA does not parse, DIAFINAL is empty and, without
                // CABECERA, the header goes blank.
                if (!DIA.isEmpty() && DIA.length() > 1) {
                    String DIAFINAL = parseDateLocal(DIA);
                    // Periods are stripped and the text is upper-cased, so an abbreviated month
                    // written with a trailing period comes out as plain capitals.
                    DIAFINAL= DIAFINAL.replace(".","").toUpperCase(Locale.ROOT);
                    if (!CABECERA.isEmpty() && CABECERA.length() > 1) {
                        encabezado.setText(CABECERA);
                    } else {
                        encabezado.setText(DIAFINAL);
                    }
                }

                TextView liga = ll.findViewById(R.id.liga_tope);
                liga.setText(LIGA_NAME);

                // The manager's state is saved and restored onto the same manager, then the new
                // adapter replaces the old one.
                if (disparador.equals("refresh")) {
                    Parcelable recyclerViewState;
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    adapterGamesAds.notifyDataSetChanged();
                    recyclerView.setAdapter(adapterGamesAds);

                }


            } else {

                // No connection gets an alert dialog plus the no-internet animation and a retry
                // button. An empty answer gets the empty animation and no retry button.
                if (!INTERNET_OK) {
                    if (getActivity() != null) {
                        // Checked because the task can finish after the fragment has left its
                        // activity.
                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                        b.setMessage(getContext().getResources().getString(R.string.dialog_connection_description_new));
                        b.setPositiveButton(getResources().getString(R.string.ok), null);
                        b.setTitle(getResources().getString(R.string.dialog_connection_title));
                        b.show();
                    }

                    lottieInternetView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    lottieEmptyView.setVisibility(View.GONE);
                    retybutton.setVisibility(View.VISIBLE);

                } else {
                    lottieInternetView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    lottieEmptyView.setVisibility(View.VISIBLE);
                    retybutton.setVisibility(View.GONE);
                }

                swipeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // Header and league are blanked so that earlier text does not stay above the empty
                // view.
                TextView encabezado = ll.findViewById(R.id.titulo_tope);
                encabezado.setText("");
                TextView liga = ll.findViewById(R.id.liga_tope);
                liga.setText("");

                swipeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // The only place the running flag is cleared.
                ASYNC_RUNNING = false;
            }
        }
    }

    private void setLiveSwitch (int LIVESTATUS) {
        // Maps the response's live value to polling: 1 polls every 10 s, 0 every 60 s, and -1
        // keeps a 60 s delay but stops the loop. Any other value leaves DELAY and REFRESH as the
        // previous response set them.
        if (LIVESTATUS == 0) {
            DELAY = 60000;
            REFRESH = true;
        }

        if (LIVESTATUS == 1) {
            DELAY = 10000;
            REFRESH = true;
        }

        if (LIVESTATUS == -1) {
            DELAY = 60000;
            REFRESH = false;
        }

    }

    /**
     * Gets an inline adaptive banner size for the current orientation
     *
     * @return AdSize object that can be used to create a banner ad of the appropriate size
     */
    private AdSize getAdSizeInline() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Width in dp is widthPixels / density truncated to an int, as in getAdSize.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // The inline adaptive height is chosen for that width in the current orientation.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getActivity(), adWidth);
    }


    /**
     * Gets an inline adaptive banner with a maximum height of 180
     *
     * @return AdSize object that can be used to create a banner ad of the appropriate size
     */
    private AdSize getAdSizeInline320() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // The height is capped at 180 dp whatever the width.
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, 180);
    }

    /**
     * Expects "dd/MM/yy" with a two-digit year and reformats it in the device's medium date style.
     * Returns an empty text when the text does not parse.
     */
    private String parseDateLocal(String dateString){

        // The pattern uses the default locale and SimpleDateFormat's lenient default, so an
        // out-of-range day or month rolls over instead of failing. Two-digit years are resolved
        // within the window SimpleDateFormat sets around the present.
        SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yy");
        Date newDate=null;

        try {
            newDate= spf.parse(dateString);

            // Medium style follows the device's default locale, so the header's wording and field
            // order change with it.
            DateFormat df_medium = DateFormat.getDateInstance(DateFormat.MEDIUM);
            return df_medium.format(newDate);

        }catch (ParseException e){
            e.printStackTrace();
            android.util.Log.v("Error Fecha",""+e);
        }

        // Reached only on a parse failure; the caller then shows an empty date unless CABECERA is
        // set.
        return "";

    }

}
