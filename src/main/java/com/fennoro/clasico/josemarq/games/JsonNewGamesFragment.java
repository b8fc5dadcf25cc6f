/*
 * Loads a list of games for one date as JSON from a URL passed in the fragment arguments, turns
 * each game into a ModelRecyclerNewGames and shows them in a RecyclerView. A title bar shows the
 * date or header text and the league name; an empty view or a no-connection view replaces the list
 * when needed. DoWork does a full load behind a progress dialog, while DoRefresh reloads quietly,
 * replacing items in place when the game count is unchanged and handing over to DoWork when it
 * changes. From onResume, a Handler loop runs DoRefresh every DELAY milliseconds; the response's
 * "live" value sets DELAY through setLiveSwitch, and onPause stops the loop. The tasks and the UI
 * talk only through fields: the flags INTERNET_OK, EMPTY_RESPONSE and CAMBIO, the count
 * TOTAL_ITEMS, the list pair list/newlist, and the static header values.
 */
package com.fennoro.clasico.josemarq.games;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.fennoro.clasico.HolderActivity;
import com.fennoro.clasico.MainActivity;
import com.fennoro.clasico.R;
import com.fennoro.clasico.SettingsAlertsFragment;
import com.fennoro.clasico.Utilidades;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNewGamesFragment extends Fragment {
    private ProgressDialog dialog;
    LottieAnimationView lottieEmptyView;
    LottieAnimationView lottieInternetView;
    /**
     * Captured in onCreateView. DoWork.onPreExecute builds its progress dialog only when this and
     * the activity are both non-null.
     */
    private Context MCONTEXT;
    private CoordinatorLayout ll;
    private SwipeRefreshLayout swipeRefreshLayout;
    Button retybutton;
    SwipeRefreshLayout swipeView;

    AdapterNewGames adapterGames;
    /**
     * Static, so it is shared by every instance of this fragment and outlives it. Only DoWork sets
     * it, from the response's "showLinescore".
     */
    public static Boolean SHOWLINESCORE;
    /**
     * Set on each load from the second element of the FRAGMENT_DATA argument array.
     */
    public static String VALUES = "";
    /**
     * Date text from the response, read by parseDateLocal in "dd/MM/yy" form. DoWork.onPreExecute
     * resets it to empty.
     */
    public static String DIA = "";
    /**
     * Header text from the response. When it is longer than one character, it replaces the
     * formatted date in the title bar. Only DoWork sets it, so refreshes keep the last full load's
     * value.
     */
    public static String CABECERA = "";
    /**
     * Set from "show_calender". onCreateOptionsMenu reads it, and onCreateOptionsMenu runs again
     * after DoWork invalidates the menu.
     */
    private static Boolean CAL = false;
    /**
     * Date in "yyyy-MM-dd" form chosen in the date picker. Every load and refresh sends it as the
     * "fecha" query parameter; it stays empty until a date is picked.
     */
    private String FECHA_CAL = "";
    String LIGA = "";
    String LIGA_NAME = "";
    String USERAGENT = "";
    String LANG = "";
    /**
     * Raw "live" value from the last response, passed to setLiveSwitch.
     */
    int LIVESTATUS = 0;
    /**
     * False after a fetch with no connectivity or a null body. onPostExecute then shows the
     * no-connection view instead of the list.
     */
    Boolean INTERNET_OK = true;
    /**
     * Number of games in the last load whose array was non-empty. DoRefresh compares the new array
     * length with it to choose between an in-place update and a full reload.
     */
    int TOTAL_ITEMS = 0;
    /**
     * Set by DoRefresh when the game count differs from TOTAL_ITEMS. Its onPostExecute then starts
     * a DoWork instead of showing the copy.
     */
    boolean CAMBIO = false;

    private View emptyText;
    LinearLayout emptyView;
    private Activity mAct;
    Handler handler = new Handler();
    /**
     * Milliseconds between timed refreshes. It is 10000 until a response passes through
     * setLiveSwitch.
     */
    private int DELAY = 10000;
    /**
     * The timer runnable sets this to !EMPTY_RESPONSE just before testing it, so that test decides
     * whether the loop posts again.
     */
    private Boolean REFRESH = true;
    private Boolean EMPTY_RESPONSE = false;
    /**
     * Set true in both tasks' onPreExecute. Set back to false at the end of DoRefresh and on
     * DoWork's empty or error path.
     */
    private Boolean ASYNC_RUNNING = false;
    /**
     * Filled by the background tasks. It becomes the shown list only in onPostExecute, so the
     * worker thread never changes the list the adapter is drawing.
     */
    ArrayList<ModelRecyclerNewGames> newlist;
    /**
     * The list the current adapter wraps. It is cleared and notified only on the main thread.
     */
    ArrayList<ModelRecyclerNewGames> list;

    RecyclerView recyclerView;

    /**
     * False right after onViewCreated, so the first onResume does not start a DoRefresh while the
     * first DoWork is still loading; each later resume refreshes.
     */
    private Boolean EXEC_ONRESUME = false;


    /**
     * Rebuilt in each onResume. onPause removes whichever instance is in this field.
     */
    Runnable runnable;


    /**
     * Inflates R.layout.list into ll, which every later findViewById in this class searches.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        MCONTEXT = getContext();
        ll = (CoordinatorLayout) inflater.inflate(R.layout.list, container, false);

        return ll;

    }


    /**
     * Finds the views, creates both lists, starts the first full load and installs the swipe and
     * retry handlers.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {


        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);


        recyclerView = ll.findViewById(R.id.recycle_view);
        emptyView = ll.findViewById(R.id.empty_view);
        swipeView = ll.findViewById(R.id.swipeContainer);

        lottieEmptyView = ll.findViewById(R.id.lottie_pic_empty);
        lottieInternetView = ll.findViewById(R.id.lottie_no_internet);
        retybutton = ll.findViewById(R.id.retry_button);
        emptyText = ll.findViewById(R.id.empty_view_text);


        list = new ArrayList<>();
        newlist = new ArrayList<>();

        // execute runs onPreExecute on this thread before returning, while adapterGames is still
        // null. That is why DoWork.onPreExecute checks adapterGames for null.
        new DoWork().execute(FECHA_CAL);

        // Pairs with the check in onResume: the resume that follows view creation only arms this
        // flag.
        EXEC_ONRESUME = false;

        swipeRefreshLayout = ll.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(R.color.myAccentColor);


        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                manager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // This adapter is not attached to recyclerView; DoWork.onPostExecute attaches a fresh one.
        // It exists here so the swipe and retry handlers can notify it.
        adapterGames = new AdapterNewGames(list, getContext());


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // A manual refresh clears both error flags so onPostExecute judges only the new
                // response.
                INTERNET_OK = true;
                EMPTY_RESPONSE = false;

                list.clear();
                adapterGames.notifyDataSetChanged();


                new DoWork().execute(FECHA_CAL);

                // The spinner is stopped at once; DoWork's progress dialog shows the loading
                // instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // Same view as retybutton, which is shown only in the no-connection state. Unlike a swipe,
        // a retry resets INTERNET_OK but leaves EMPTY_RESPONSE as it is.
        Button btnRetry = ll.findViewById(R.id.retry_button);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INTERNET_OK = true;
                list.clear();
                adapterGames.notifyDataSetChanged();
                new DoWork().execute(FECHA_CAL);
            }
        });
    }

    /**
     * Parses DIA in the "dd/MM/yy" form and formats it as a MEDIUM date in the device locale.
     * Returns an empty text when the text does not match that pattern.
     */
    private String parseDateLocal(String time) {
        // "yy" is a two-digit year, which SimpleDateFormat places in a window around the current
        // date. The formatter uses the device's default locale.
        String inputPattern = "dd/MM/yy";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);


        Date date = null;


        try {

            // DateFormat.parse reads from the start of the text and may ignore trailing
            // characters, so only a mismatched prefix reaches the catch.
            date = inputFormat.parse(time);

            // MEDIUM output depends on the device locale. onPostExecute then strips dots and
            // uppercases the result.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            Log.v("Error Fecha", "" + e);
            return "";
        }

    }

    /**
     * Full load: clears the shown list, shows a progress dialog, fetches and parses every game
     * into a new list, and swaps that list in on success.
     */
    private class DoWork extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ASYNC_RUNNING = true;

            // DIA, CABECERA and LIGA are cleared so a failed load keeps none of their previous
            // values. LIGA_NAME is not cleared and keeps its last value.
            DIA = "";
            CABECERA = "";
            LIGA = "";


            if (MCONTEXT != null && getActivity() != null) {
                dialog = new ProgressDialog(MCONTEXT);
                dialog.setMessage(MCONTEXT.getResources().getString(R.string.wait));
                // Back dismisses the dialog but does not stop the task.
                dialog.setCancelable(true);
                dialog.show();
            }

            // The list empties at once, so a stale list never shows while the load runs.
            list.clear();
            if (adapterGames != null) {
                adapterGames.notifyDataSetChanged();
            }
            // The load fills a list of its own off the main thread; onPostExecute shows it.
            newlist = new ArrayList<>();

        }

        /**
         * Shows a toast, closes the dialog if it is open and empties the shown list.
         */
        @Override
        protected void onCancelled() {


            Toast.makeText(getContext(), "Problem with connection.", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }
            list.clear();
            adapterGames.notifyDataSetChanged();

            super.onCancelled();
        }

        /**
         * Runs on a worker thread. It fetches, parses into newlist and sets the flags that
         * onPostExecute reads, but touches no view.
         */
        @Override
        protected Void doInBackground(String... params) {


            String fecha_api = null;


            // Every call site passes FECHA_CAL, so params has one element.
            if (params != null && params.length > 0) {
                fecha_api = params[0];
            }

            // If reading the preference throws, for example because getActivity() returns null
            // once detached, fav_team stays "" and the URL has no "fav" parameter.
            String fav_team = "";
            try {

                fav_team = "&fav=" + getActivity().
                        getSharedPreferences("pref", Context.MODE_PRIVATE)
                        .getString("favorite_team_mlb", "");

            } catch (Exception e) {

            }


            // The arguments must hold a FRAGMENT_DATA string array with at least two elements: [0]
            // is the base URL. With base B, favorite X and date D, the URL is "B&fav=X&fecha=D".
            String url = getArguments().getStringArray(MainActivity.FRAGMENT_DATA)[0] + fav_team + "&fecha=" + fecha_api;
            Log.v("URL", String.valueOf(url));


            // A null result takes the same branch below as no connectivity.
            String JSON_String = Utilidades.getDataFromUrlOk(url);

            VALUES = getArguments().getStringArray(MainActivity.FRAGMENT_DATA)[1];
            Log.v("VALUES GET NO MULTI", String.valueOf(VALUES));

            if (Utilidades.isInternetAvailable() && JSON_String != null) {
                INTERNET_OK = true;
                try {
                    JSONObject jsonObject = new JSONObject(JSON_String);
                    String tv = "";
                    DIA = jsonObject.optString("date");
                    CABECERA = jsonObject.optString("cabecera");
                    LIGA = jsonObject.optString("liga");
                    LIGA_NAME = jsonObject.optString("ligaName");


                    Boolean w_img = jsonObject.optBoolean("w_img");

                    LIVESTATUS = jsonObject.optInt("live");

                    int total_files = jsonObject.optInt("total");
                    boolean SERIES = jsonObject.optBoolean("series");
                    // Unlike the opt calls, getString throws when "lang" is missing. The catch
                    // then treats the whole response as empty even if it lists games.
                    LANG = jsonObject.getString("lang");

                    SHOWLINESCORE = jsonObject.optBoolean("showLinescore");
                    CAL = jsonObject.optBoolean("show_calender");
                    // Called on the worker thread. The Handler on the main thread reads DELAY at
                    // its next post.
                    setLiveSwitch(LIVESTATUS);


                    // A "total" of 0 marks the response empty. When the games array is empty,
                    // EMPTY_RESPONSE and TOTAL_ITEMS are left as they were.
                    if (total_files != 0) {

                        JSONArray array = jsonObject.optJSONArray("games");

                        if (array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject daily_object = array.getJSONObject(i);

                                String status = daily_object.optString("status");
                                String contador = daily_object.optString("contador");

                                String awayName = daily_object.optString("awayName");

                                int awayScore = daily_object.optInt("awayScore");

                                String homeName = daily_object.optString("homeName");

                                int homeScore = daily_object.optInt("homeScore");


                                String awayRecord = daily_object.optString("awayRecord");
                                String homeRecord = daily_object.optString("homeRecord");

                                // Team records are passed on only when the response marks a
                                // series; otherwise the model gets null.
                                if(!SERIES) {
                                    awayRecord = null;
                                    homeRecord = null;
                                }

                                String gameDate = daily_object.optString("gameDate");

                                int gamePk = daily_object.optInt("gamePk");

                                int gameId = daily_object.optInt("gameId");

                                int outs = daily_object.optInt("outs");

                                String strikes = daily_object.optString("strikes");

                                String balls = daily_object.optString("balls");


                                String is_perfect = daily_object.optString("is_perfect");
                                String is_no_hit = daily_object.optString("is_no_hit");

                                String razon = daily_object.optString("razon");


                                Boolean isPostponed = daily_object.optBoolean("isPostponed");

                                int inning = daily_object.optInt("inning");
                                Boolean arriba = daily_object.optBoolean("arriba");

                                String serie = daily_object.optString("serie");


                                int bases = daily_object.optInt("bases");

                                String pitcher1 = daily_object.optString("pitcher1");
                                String pitcher2 = daily_object.optString("pitcher2");
                                String pitcher3 = daily_object.optString("pitcher3");

                                String lanza = daily_object.optString("lanza");
                                String batea = daily_object.optString("batea");
                                String dueup = daily_object.optString("dueup");
                                String bottom_line = daily_object.optString("bottom_line");

                                String abrAway = daily_object.optString("abrAway");
                                String abrHome = daily_object.optString("abrHome");

                                String abstractGameState = daily_object.optString("abstractGameState");


                                String imgAway = daily_object.optString("imgAway");
                                String imgHome = daily_object.optString("imgHome");
                                String internal_id_home = daily_object.optString("internal_id_home");
                                String internal_id_away = daily_object.optString("internal_id_away");

                                // Assigned to the variable declared outside the loop, but each
                                // model gets the value read for its own game.
                                tv = daily_object.optString("tv");
                                String oddsLine = daily_object.optString("odds_line");
                                String oddsUnderline = daily_object.optString("odds_underline");

                                Boolean clickable = daily_object.optBoolean("clickable");

                                Boolean header_group = daily_object.optBoolean("header_group");

                                String doubleHeader = daily_object.optString("doubleHeader");
                                int gameNbr = daily_object.optInt("gameNbr");

                                String linescoreJson = daily_object.optString("linescoreJson");
                                int scheduledInnings = daily_object.optInt("scheduledInnings");

                                // Names are shortened before both the model and getLogo see them;
                                // for example, "Chi Cubs" becomes "Cubs".
                                awayName = awayName.replace("Chi White Sox", "White Sox");
                                homeName = homeName.replace("Chi White Sox", "White Sox");

                                awayName = awayName.replace("Chi Cubs", "Cubs");
                                homeName = homeName.replace("Chi Cubs", "Cubs");

                                String logo_away = Utilidades.getLogo(awayName);
                                String logo_home = Utilidades.getLogo(homeName);


                                // Arguments are positional; their order must match the
                                // ModelRecyclerNewGames constructor.
                                ModelRecyclerNewGames model =
                                        new ModelRecyclerNewGames(awayName, awayScore, homeName
                                                , homeScore, status, gameDate, gamePk, gameId, bottom_line
                                                , logo_away, logo_home, bases, outs, balls, strikes, razon, is_perfect,
                                                is_no_hit, inning, arriba, serie, pitcher1, pitcher2, pitcher3, lanza, batea, dueup,
                                                awayRecord, homeRecord, abrAway, abrHome, abstractGameState, imgAway, imgHome,
                                                internal_id_away, internal_id_home, oddsLine, oddsUnderline, tv, w_img, clickable, doubleHeader,
                                                gameNbr, linescoreJson, scheduledInnings, isPostponed);


                                newlist.add(model);

                            }

                            // Recorded only after a non-empty array. DoRefresh compares future
                            // responses against this count.
                            TOTAL_ITEMS = array.length();
                            EMPTY_RESPONSE = false;
                        }

                    } else {
                        EMPTY_RESPONSE = true;
                    }


                } catch (final JSONException e) {
                    Log.e("Error", "Json parsing error: " + e.getMessage());
                    if (JSON_String != null) {
                        Log.e("Error:", "Respuesta es nula");
                        EMPTY_RESPONSE = true;
                    }
                }

            } else {
                Log.v("Error:", "No hay conexión a Internet");
                // This is set when there is no connectivity or when the fetch returned null, and
                // cleared by the next fetch that gets an answer.
                INTERNET_OK = false;
            }

            return null;
        }

        /**
         * Runs on the main thread. It closes the dialog, refreshes the menu and shows the list,
         * the empty view or the no-connection view from the flags doInBackground set.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Hide ProgressDialog
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Actualiza estado del menu
            if (getActivity() != null) {
                // Makes onCreateOptionsMenu run again, so the calendar item follows the new CAL
                // value.
                getActivity().invalidateOptionsMenu();
            }


            // Hay conexion y hay juegos
            if (INTERNET_OK && !EMPTY_RESPONSE) {

                emptyView.setVisibility(View.GONE); // <-- NO EMPTY VIEW
                swipeView.setVisibility(View.VISIBLE); // <--- THERE IS RECYCLERVIEW -->
                // A new layout manager replaces the one set in onViewCreated, so the list starts
                // at the top.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVisibility(View.VISIBLE); // <--- SHOW recyclerview
                // From here on, list and newlist point to the same ArrayList, until the next load
                // or refresh takes a list of its own.
                list = newlist;
                // A new adapter is built around the new list rather than notifying the old one.
                adapterGames = new AdapterNewGames(list, getContext());
                adapterGames.notifyDataSetChanged();
                recyclerView.setAdapter(adapterGames);


                // NEW BAR HEADER
                TextView tdia = ll.findViewById(R.id.titulo_tope);
                // When DIA is empty, the title keeps its previous text.
                if (!DIA.isEmpty() && DIA.length() > 1) {

                    // PARSE DAY
                    String fecha_parser = parseDateLocal(DIA);
                    // If parseDateLocal fails, fecha_parser is "" and the title is blank unless
                    // CABECERA is set. Locale.ROOT keeps uppercasing independent of the device
                    // locale.
                    fecha_parser = fecha_parser.replace(".", "").toUpperCase(Locale.ROOT);

                    if (!CABECERA.isEmpty() && CABECERA.length() > 1) {
                        tdia.setText(CABECERA);
                    } else {
                        tdia.setText(fecha_parser);
                    }


                }

                // NEW LEYENDA LIGA
                TextView tliga = ll.findViewById(R.id.liga_tope);
                tliga.setText(LIGA_NAME);
            } else {

                // No hay conexion
                if (!INTERNET_OK) {

                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getContext()
                                .getResources()
                                .getString(R.string.dialog_connection_description_new));
                        // A null listener simply dismisses the dialog on OK.
                        builder.setPositiveButton(getResources().getString(R.string.ok), null);
                        builder.setTitle(getResources().getString(R.string.dialog_connection_title));
                        builder.show();

                    }

                    lottieInternetView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    lottieEmptyView.setVisibility(View.GONE);
                    retybutton.setVisibility(View.VISIBLE);


                } else {
                    // Hay conexion y No hay juegos
                    lottieInternetView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    lottieEmptyView.setVisibility(View.VISIBLE);
                    retybutton.setVisibility(View.GONE);

                }

                // SHOW FIX CONTENT
                swipeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                TextView tb_date = ll.findViewById(R.id.titulo_tope);
                tb_date.setText("");

                TextView tb_liga = ll.findViewById(R.id.liga_tope);
                tb_liga.setText("");

                swipeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // Reset only on this path; the success path leaves it true.
                ASYNC_RUNNING = false;
            }

        }
    }


    /**
     * Quiet refresh: no dialog and no clearing of the shown list. When the game count matches
     * TOTAL_ITEMS, it updates a copy item by item; when it differs, it defers to DoWork.
     */
    private class DoRefresh extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!ASYNC_RUNNING) {
                ASYNC_RUNNING = true;
            }
            // The refresh works on a copy of the shown list off the main thread; onPostExecute
            // shows it.
            newlist = new ArrayList<>(list);


        }

        /**
         * Shows a toast and hides the progress dialog. Unlike DoWork, it does not clear the list.
         */
        @Override
        protected void onCancelled() {


            Toast.makeText(getContext(), "Problem with connection.", Toast.LENGTH_SHORT).show();

            dialog.hide();

            super.onCancelled();
        }

        @Override
        protected Void doInBackground(String... params) {


            // The URL is built the same way as in DoWork, with the same argument and preference
            // requirements.
            String fecha_api = null;


            if (params != null && params.length > 0) {
                fecha_api = params[0];
            }


            String fav_team = "";
            try {

                fav_team = "&fav=" + getActivity().
                        getSharedPreferences("pref", Context.MODE_PRIVATE)
                        .getString("favorite_team_mlb", "");

            } catch (Exception e) {

            }


            String url = getArguments().getStringArray(MainActivity.FRAGMENT_DATA)[0] + fav_team + "&fecha=" + fecha_api;
            Log.v("URL", String.valueOf(url));


            String JSON_String = Utilidades.getDataFromUrlOk(url);

            VALUES = getArguments().getStringArray(MainActivity.FRAGMENT_DATA)[1];
            Log.v("VALUES PARA EL GET", String.valueOf(VALUES));

            if (Utilidades.isInternetAvailable() && JSON_String != null) {
                INTERNET_OK = true;
                try {
                    JSONObject jsonObject = new JSONObject(JSON_String);
                    // CABECERA is not read here, so the title keeps the header from the last full
                    // load.
                    DIA = jsonObject.optString("date");
                    LIGA = jsonObject.optString("liga");
                    LIGA_NAME = jsonObject.optString("ligaName");

                    // Set only by this task.
                    USERAGENT = jsonObject.optString("ua");

                    Boolean w_img = jsonObject.optBoolean("w_img");

                    LIVESTATUS = jsonObject.optInt("live");

                    int total_files = jsonObject.optInt("total");

                    boolean SERIES = jsonObject.optBoolean("series");

                    // optString does not throw, so a missing "lang" does not send the response to
                    // the catch, unlike in DoWork.
                    LANG = jsonObject.optString("lang");
                    CAL = jsonObject.optBoolean("show_calender");

                    setLiveSwitch(LIVESTATUS);


                    if (total_files != 0) {

                        JSONArray array = jsonObject.optJSONArray("games");


                        // This adapter wraps the copy but is never attached to recyclerView.
                        AdapterNewGames temp_adapter = new AdapterNewGames(newlist, getContext());

                        // For example, if TOTAL_ITEMS is 12 and the response lists 13 games, the
                        // copy is emptied and CAMBIO asks onPostExecute for a full reload.
                        if (TOTAL_ITEMS != array.length()) {

                            newlist.clear();
                            temp_adapter.notifyDataSetChanged();
                            CAMBIO = true;

                        } else {

                            CAMBIO = false;


                            // The counts match, so index i fits the copy when it holds the last
                            // load. With 5 games before and now, items 0 to 4 are replaced one by
                            // one.
                            if (array.length() > 0) {

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject daily_object = array.getJSONObject(i);


                                    String status = daily_object.optString("status");

                                    String contador = daily_object.optString("contador");
                                    String awayName = daily_object.optString("awayName");

                                    int awayScore = daily_object.optInt("awayScore");
                                    String awayRecord = daily_object.optString("awayRecord");

                                    String homeName = daily_object.optString("homeName");
                                    int homeScore = daily_object.optInt("homeScore");
                                    String homeRecord = daily_object.optString("homeRecord");

                                    if(!SERIES) {
                                        awayRecord = null;
                                        homeRecord = null;
                                    }

                                    String gameDate = daily_object.optString("gameDate");

                                    int gamePk = daily_object.optInt("gamePk");

                                    int gameId = daily_object.optInt("gameId");

                                    int outs = daily_object.optInt("outs");
                                    String strikes = daily_object.optString("strikes");
                                    String balls = daily_object.optString("balls");


                                    String is_perfect = daily_object.optString("is_perfect");
                                    String is_no_hit = daily_object.optString("is_no_hit");
                                    String razon = daily_object.optString("razon");

                                    Boolean isPostponed = daily_object.optBoolean("isPostponed");


                                    int inning = daily_object.optInt("inning");
                                    Boolean arriba = daily_object.optBoolean("arriba");
                                    String serie = daily_object.optString("serie");

                                    int bases = daily_object.optInt("bases");

                                    String pitcher1 = daily_object.optString("pitcher1");
                                    String pitcher2 = daily_object.optString("pitcher2");
                                    String pitcher3 = daily_object.optString("pitcher3");


                                    String lanza = daily_object.optString("lanza");
                                    String batea = daily_object.optString("batea");
                                    String dueup = daily_object.optString("dueup");

                                    String bottom_line = daily_object.optString("bottom_line");

                                    String abrAway = daily_object.optString("abrAway");
                                    String abrHome = daily_object.optString("abrHome");

                                    String abstractGameState = daily_object.optString("abstractGameState");

                                    String imgAway = daily_object.optString("imgAway");
                                    String imgHome = daily_object.optString("imgHome");

                                    String internal_id_home = daily_object.optString("internal_id_home");
                                    String internal_id_away = daily_object.optString("internal_id_away");


                                    String tv = daily_object.optString("tv");


                                    String oddsLine = daily_object.optString("odds_line");
                                    String oddsUnderline = daily_object.optString("odds_underline");
                                    Boolean clickable = daily_object.optBoolean("clickable");

                                    Boolean header_group = daily_object.optBoolean("header_group");

                                    String doubleHeader = daily_object.optString("doubleHeader");
                                    int gameNbr = daily_object.optInt("gameNbr");

                                    String linescoreJson = daily_object.optString("linescoreJson");
                                    int scheduledInnings = daily_object.optInt("scheduledInnings");


                                    awayName = awayName.replace("Chi White Sox", "White Sox");
                                    homeName = homeName.replace("Chi White Sox", "White Sox");

                                    awayName = awayName.replace("Chi Cubs", "Cubs");
                                    homeName = homeName.replace("Chi Cubs", "Cubs");


                                    String logo_away = Utilidades.getLogo(awayName);
                                    String logo_home = Utilidades.getLogo(homeName);


                                    ModelRecyclerNewGames model =
                                            new ModelRecyclerNewGames(awayName, awayScore, homeName
                                                    , homeScore, status, gameDate, gamePk, gameId, bottom_line, logo_away
                                                    , logo_home, bases, outs, balls, strikes, razon,
                                                    is_perfect, is_no_hit, inning, arriba, serie, pitcher1, pitcher2, pitcher3,
                                                    lanza, batea, dueup, awayRecord, homeRecord, abrAway, abrHome, abstractGameState
                                                    , imgAway, imgHome, internal_id_away, internal_id_home, oddsLine, oddsUnderline, tv, w_img,
                                                    clickable, doubleHeader, gameNbr, linescoreJson, scheduledInnings, isPostponed);


                                    // Items are replaced only while the copy holds the previous
                                    // load. A list that a swipe, a retry or a DoWork in progress
                                    // had cleared when the refresh began is left alone.
                                    if (!newlist.isEmpty()) {
                                        newlist.set(i, model);
                                    }


                                }

                                // Both are set only after a non-empty array. An equal count of
                                // zero leaves them unchanged.
                                EMPTY_RESPONSE = false;

                                TOTAL_ITEMS = array.length();

                            }
                        }

                    } else {

                        EMPTY_RESPONSE = true;
                    }


                } catch (final JSONException e) {
                    // As in DoWork, any parse error with a non-null body marks the response empty.
                    Log.e("Error", "Json parsing error: " + e.getMessage());
                    if (JSON_String != null) {
                        Log.e("Error:", "Respuesta es nula");
                        EMPTY_RESPONSE = true;
                    }
                }

            } else {
                Log.v("Error:", "No hay conexión a Internet");
                // The no-connection animation and retry button are not shown by this task; its
                // onPostExecute only switches to the empty container.
                INTERNET_OK = false;

            }

            return null;
        }


        /**
         * Runs on the main thread. It either starts a full reload or shows the updated copy under
         * a new adapter.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // The number of games changed: reload everything
            if (CAMBIO) {

                // A full reload clears the view first. execute runs DoWork.onPreExecute before
                // returning, so that method sets ASYNC_RUNNING to true and the next line then sets
                // it to false.
                list.clear();
                adapterGames.notifyDataSetChanged();
                new DoWork().execute(FECHA_CAL);
                ASYNC_RUNNING = false;

            } else {

                if (INTERNET_OK && !EMPTY_RESPONSE) {

                    emptyView.setVisibility(View.GONE);
                    swipeView.setVisibility(View.VISIBLE);
                    // REFRESCAR BARRA DE TITULO
                    TextView tdia = ll.findViewById(R.id.titulo_tope);
                    // parseDateLocal catches ParseException itself; the catch below covers
                    // anything else thrown while setting the title.
                    if (DIA != null && !DIA.equals("")) {

                        try {
                            String fecha_parser = parseDateLocal(DIA);

                            fecha_parser = fecha_parser.replace(".", "").toUpperCase(Locale.ROOT);

                            if (!CABECERA.isEmpty() && CABECERA.length() > 1) {
                                tdia.setText(CABECERA);
                            } else {
                                tdia.setText(fecha_parser);
                            }


                        } catch (Exception e) {

                        }
                    }

                    // NEW LEYENDA LIGA
                    TextView tliga = ll.findViewById(R.id.liga_tope);
                    tliga.setText(LIGA_NAME);

                    // The copy with the in-place updates from doInBackground becomes the shown list,
                    // and the new adapter wraps it.
                    list = newlist;
                    adapterGames = new AdapterNewGames(newlist, getContext());
                    // The layout manager's state is saved and restored on the same manager, which
                    // stays attached through the adapter swap, unlike in DoWork, which installs a
                    // new one.
                    Parcelable parcel_rec = recyclerView.getLayoutManager().onSaveInstanceState();
                    recyclerView.getLayoutManager().onRestoreInstanceState(parcel_rec);
                    adapterGames.notifyDataSetChanged();


                    recyclerView.setAdapter(adapterGames);


                } else {


                    // With no connection, the indicator views stay as they were; only the list is
                    // hidden and the empty container shown.
                    if (INTERNET_OK) {

                        lottieInternetView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        lottieEmptyView.setVisibility(View.VISIBLE);

                        retybutton.setVisibility(View.GONE);
                    }
                    swipeView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);


                }
                // The CAMBIO path resets this flag in its own branch, and all other paths reach
                // this line.
                ASYNC_RUNNING = false;
            }
        }
    }


    /**
     * Maps the response's "live" value to the refresh timing. 0 gives 60000 ms with REFRESH true,
     * 1 gives 10000 ms with REFRESH true, and -1 gives 60000 ms with REFRESH false. Any other
     * value leaves both fields unchanged.
     */
    private void setLiveSwitch(int di) {

        switch (di) {

            case 0:
                DELAY = 60000;
                REFRESH = true;

                break;

            case 1:

                DELAY = 10000;
                REFRESH = true;
                break;

            case -1:
                DELAY = 60000;
                REFRESH = false;
                break;
            default:
        }

    }

    /**
     * Share and screenshot are hidden and alerts shown. The date item is made visible only when
     * CAL is true; otherwise it keeps the visibility the menu resource gives it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.webview_menu, menu);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.alerts).setVisible(true);
        menu.findItem(R.id.screenshot).setVisible(false);

        // CHECK CALENDAR

        if (CAL) {
            menu.findItem(R.id.action_date).setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);


    }

    /**
     * The date item opens the picker, and alerts opens SettingsAlertsFragment through
     * HolderActivity. Other items go to the superclass.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_date:
                showDatePicker();
                return true;

            case R.id.alerts:
                HolderActivity.startActivity(getContext(), SettingsAlertsFragment.class);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void updateMenuItemState(boolean state) {

    }

    /**
     * Applies the keep-screen-on preference, refreshes on any resume except the first after view
     * creation, and starts the timed refresh loop.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // "keep_screen" defaults to true, so the screen stays on until the user turns the setting
        // off.
        Boolean isOnScreen = prefs.getBoolean("keep_screen", true);

        if (isOnScreen) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.v("Screen", "Will keep ON");


        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.v("Screen", "Will go Off");
        }


        if (EXEC_ONRESUME) {
            new DoRefresh().execute(FECHA_CAL);


        } else {
            EXEC_ONRESUME = true;
        }

        // Each run posts itself again before starting a DoRefresh, so refreshes repeat every DELAY
        // ms until EMPTY_RESPONSE becomes true or onPause removes the runnable. For example,
        // "live" 1 gives a refresh about every 10 seconds.
        runnable = new Runnable() {
            @Override
            public void run() {
                REFRESH = !EMPTY_RESPONSE;
                if (REFRESH) {
                    handler.postDelayed(runnable, DELAY);
                    new DoRefresh().execute(FECHA_CAL);
                }
            }
        };
        // The first timed refresh comes after one full delay, not immediately.
        handler.postDelayed(runnable, DELAY);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // This stops the loop, but a DoRefresh already running still finishes and updates the
        // views.
        handler.removeCallbacks(runnable);
    }


    @Override
    public void onDestroy() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }

        super.onDestroy();

    }

    /**
     * Opens a DatePickerDialog set to today. Calendar.MONTH and the dialog's month are both
     * zero-based, so neither needs an offset.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(),
                (view, year1, month1, dayOfMonth) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(year1, month1, dayOfMonth);
                    onDateSelected(selectedDate);
                },
                year,
                month,
                day
        );
        datePickerDialog.show();
    }

    /**
     * Locale.US keeps the digits and format stable whatever the device locale. Saving the date in
     * FECHA_CAL makes every later refresh, timed or manual, ask for the picked day. A full DoWork
     * follows, so the list is cleared first.
     */
    private void onDateSelected(Calendar date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String selectedDate = sdf.format(date.getTime());
        FECHA_CAL = selectedDate;
        new DoWork().execute(FECHA_CAL);
    }

}
