/*
 * Builds the alert settings screen from the activity_settings_alert preference resource and keeps
 * the listed switches in step with push topics named by each switch's key. onCreate first hides
 * five categories and orders the rest. It then asks OneSignal for this device's tags, which it
 * records as text and deletes, and for the user id, which it stores in the shared USUARIO field.
 * Next it wires each listed switch key with a change listener that acts on the state before the
 * tap, plus an immediate call that acts on the stored state. Some keys go straight to
 * FirebaseMessaging through activaNotificacion and desactivaNotificacion; the others go through
 * touchSwitch and controlSwitch into Utilidades. A click on the informacion entry shows USUARIO,
 * TAGS and MainActivity.TOKEN in a dialog.
 */
package com.fennoro.clasico;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fennoro.clasico.util.Log;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A support-library PreferenceFragment whose whole setup runs in onCreate. The state that the info
 * dialog reads is TAGS on the instance and USUARIO on the class, and OneSignal callbacks write
 * both.
 */
public class SettingsAlertsFragment extends PreferenceFragment {
    private static String PRODUCT_ID_BOUGHT = "item_1_bought";
    /**
     * Static, so every instance of this fragment shares it, and it keeps the last user id that any
     * OneSignal ids callback delivered. It stays empty until the first callback runs. It becomes
     * null if a callback passes a null user id, and the dialog then prints it as the text null.
     */
    public static String USUARIO = "";
    public static String SHOW_DIALOG="show_dialog";
    AlertDialog dialog;

    private Activity mAct;
    /**
     * Text shown in the middle of the info dialog. After a successful tags callback it holds the
     * tags JSON as text, and after a failed or null read it holds one of the fallback messages.
     * Until then it is empty, and it also stays empty when the first read finds a device with no
     * tags.
     */
    public String TAGS = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first so that the fragment's preference manager exists
        // before addPreferencesFromResource inflates into it.
        super.onCreate(savedInstanceState);

        // Inflates the XML hierarchy. Every findPreference below, including the per-key lookups
        // and the informacion entry, depends on this having run, and a key absent from that XML
        // makes findPreference return null.
        addPreferencesFromResource(R.xml.activity_settings_alert);
        // The root is looked up by the key preferenceScreen. If the XML gives the root another
        // key, this is null and the removePreference call below throws, which onCreate does not
        // catch.
        PreferenceScreen prefScr =
                (PreferenceScreen) findPreference("preferenceScreen");

        // The category lookups, removals and orders here sit outside any try, so each of these
        // keys has to exist in the XML. A null category reaching setOrder ends onCreate with a
        // NullPointerException before any switch is wired.
        PreferenceCategory prefcat1 =(PreferenceCategory) findPreference("wbcq");
        prefScr.removePreference(prefcat1);
        // individual, hrs and individualseriedelcaribe are looked up but stay on the screen; only
        // their orders change below.
        PreferenceCategory prefcat2 =(PreferenceCategory) findPreference("individual");
        PreferenceCategory prefcat3 =(PreferenceCategory) findPreference("hrs");
        PreferenceCategory prefcat4 =(PreferenceCategory) findPreference("individualseriedelcaribe");
        PreferenceCategory prefcat5 =(PreferenceCategory) findPreference("individuallvbp");
        // These removals take individuallvbp, individuallidom, individuallmp and individualPWL off
        // the screen, and together with wbcq that leaves three visible categories. A switch that
        // lives only inside a removed category is no longer found by findPreference from the root.
        // Its block below then fails on the null lookup and is skipped by that block's catch.
        prefScr.removePreference(prefcat5);
        PreferenceCategory prefcat6 =(PreferenceCategory) findPreference("individuallidom");
        prefScr.removePreference(prefcat6);
        PreferenceCategory prefcat7 =(PreferenceCategory) findPreference("individuallmp");
        prefScr.removePreference(prefcat7);
        PreferenceCategory prefcat8 =(PreferenceCategory) findPreference("individualPWL");
        prefScr.removePreference(prefcat8);

        // The orders are set after the removals, so for wbcq and the four other removed categories
        // they only change the detached objects. On screen, lower numbers are listed first, so the
        // result is hrs (101), then individual (102), then individualseriedelcaribe (103).
        prefcat1.setOrder(100);
        prefcat2.setOrder(102);
        prefcat3.setOrder(101);
        prefcat4.setOrder(103);
        prefcat5.setOrder(106);
        prefcat6.setOrder(104);
        prefcat7.setOrder(105);
        prefcat8.setOrder(106);

        mAct=getActivity();
        // Without this call the host never calls onCreateOptionsMenu on this fragment. The wizard
        // and settings items would then stay visible while this screen is shown.
        setHasOptionsMenu(true);

        // Each of the first two OneSignal calls has its own try that catches Throwable. A failure
        // to start the tags request therefore does not stop the user id request or the switch
        // wiring that follows.
        try {
            // The handler may run after onCreate returns, so TAGS can still be empty if the info
            // dialog is opened before it fires. It writes the instance field of this fragment.
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(JSONObject tags) {
                    try {
                        // This check only guards the log line. A null tags object still reaches
                        // tags.keys() below, which throws, and the catch then sets TAGS to its
                        // fallback text.
                        if (tags!=null) {
                            Log.d("debug taggtoString", tags.toString());
                        }
                        Iterator<String> keys = tags.keys();
                        // Every key seen in the loop is collected here so that one deleteTags call
                        // after the loop removes them all at once.
                        Collection<String> erase= new ArrayList<>();
                        while( keys.hasNext() ) {
                            String key = keys.next();
                            Log.d("debug keys", "Key: " + key);
                            if (tags!=null) {
                                Log.d("debug tags", tags.toString());
                                // The same full JSON text is assigned on each pass, so the number
                                // of passes does not change the result. With tags
                                // {"a":"1","b":"2"}, TAGS becomes that text on the first pass and
                                // erase ends as [a, b]. With an empty object the loop body never
                                // runs and TAGS keeps its earlier value.
                                TAGS = tags.toString();
                            }
                            else {
                                TAGS = "No OS tags";
                            }
                            erase.add(key);
                        }
                        // Asks OneSignal to delete every tag just read for this device, so each
                        // time this screen is created its tags are cleared. An empty object yields
                        // an empty list. The dialog can still show the deleted tags because their
                        // text was captured in TAGS first.
                        OneSignal.deleteTags(erase);
                        Log.d("debug borrando keys", "Key: " + erase);
                    }
                    catch (Throwable e) {
                        // Reached when tags is null or when any call in the block throws. TAGS
                        // then holds a fallback message, and no delete request is made because
                        // deleteTags comes after the throwing point.
                        TAGS = "No OS Tags";
                        Log.e("tag_empty", "Could not load from Onesignal or No Tags");
                    }

                }

            });
        }
        catch (Throwable e) {
            // Reached only if starting the tags request itself throws. Failures inside the handler
            // are handled by the inner catch instead.
            Log.e("tag_error", "Could not load from Onesignal");

        }
        try {
            // The second OneSignal request. Its handler records the user id in the static USUARIO
            // so that the info dialog can show it. registrationId is only logged, and only when it
            // is present.
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    Log.d("debug", "User:" + userId);
                    if (registrationId != null)
                        Log.d("debug", "registrationId:" + registrationId);

                    // A later callback overwrites this value, including with null if userId is
                    // null.
                    USUARIO=userId;
                }
            });
        }
        catch (Throwable e) {
            Log.e("tag_error", "Could not load from Onesignal");

        }

        // Concatenating with an empty string turns a null token into the text null before it is
        // logged.
        Log.d("Firebase TAG on AlertSettings", Utilidades.GetFirebaseToken()+"");
        // A third ids request that only logs. Unlike the two above, it is not inside a try, so
        // anything OneSignal throws here propagates out of onCreate and stops all the switch
        // wiring below.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);
            }
        });


//LIGAS
        try {

            // Each league block repeats one pattern: find the switch by its string-resource key,
            // attach a listener, then sync once. A missing key makes findPreference return null,
            // the next line throws, and the catch prints a stack trace and skips the block.
            Preference hr_col_key = findPreference(getResources().getString(R.string.hr_col_key));
            // Android calls this listener before it stores the new value, so inside it isChecked()
            // still reports the state from before the tap.
            hr_col_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The test is inverted for that reason. A switch that was off (isChecked
                    // false) is being turned on, so !false is true and the topic named by the key
                    // is subscribed. A switch that was on is being turned off and gets
                    // unsubscribed.
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.hr_col_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.hr_col_key));
                    }
                    // Returning true lets Android save the new checked state. Returning false
                    // would veto the change after the topic call had already been made.
                    return true;
                }

            });
            // The startup sync checks the stored state with the plain test: stored on subscribes
            // and stored off unsubscribes. It runs on every creation of the screen, so the topic
            // request is sent again each time even when nothing changed.
            if (!((SwitchPreference) hr_col_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.hr_col_key));
            }else{
                activaNotificacion(getResources().getString(R.string.hr_col_key));
            }}catch(Exception e){
            // The league blocks print the stack trace on failure, while most club blocks further
            // down swallow the exception silently.
            e.printStackTrace();
        }

        try {

            // The same pattern for hr_dom_key. The key string is fetched again inside the listener
            // at tap time, which needs the fragment to still be attached, because getResources()
            // on a detached support Fragment throws IllegalStateException.
            Preference hr_dom_key = findPreference(getResources().getString(R.string.hr_dom_key));
                hr_dom_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.hr_dom_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.hr_dom_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) hr_dom_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.hr_dom_key));
            }else{
                activaNotificacion(getResources().getString(R.string.hr_dom_key));
            }}catch(Exception e){
            e.printStackTrace();
        }

        try {

            // For hr_mex_key, tapping it from on to off calls desactivaNotificacion with the key,
            // because isChecked() is still true inside the listener.
            Preference hr_mex_key = findPreference(getResources().getString(R.string.hr_mex_key));
            hr_mex_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.hr_mex_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.hr_mex_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) hr_mex_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.hr_mex_key));
            }else{
                activaNotificacion(getResources().getString(R.string.hr_mex_key));
            }}catch(Exception e){
            e.printStackTrace();
        }
        try {

            // For hr_pan_key, a preference under this key that is not a SwitchPreference is found
            // and gets the listener first. The cast in the startup check then throws
            // ClassCastException, so the listener stays attached but the startup sync is skipped.
            Preference hr_pan_key = findPreference(getResources().getString(R.string.hr_pan_key));
            hr_pan_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.hr_pan_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.hr_pan_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) hr_pan_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.hr_pan_key));
            }else{
                activaNotificacion(getResources().getString(R.string.hr_pan_key));
            }}catch(Exception e){
            e.printStackTrace();
        }

        try {

            // For hr_pur_key, a device whose stored value is off sends an unsubscribe on every
            // screen open, which also removes any earlier subscription of this app instance to
            // this topic name.
            Preference hr_pur_key = findPreference(getResources().getString(R.string.hr_pur_key));
            hr_pur_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.hr_pur_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.hr_pur_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) hr_pur_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.hr_pur_key));
            }else{
                activaNotificacion(getResources().getString(R.string.hr_pur_key));
            }}catch(Exception e){
            e.printStackTrace();
        }
        try {

            // hr_ven_key is the last league block. Like the others, it reaches Firebase directly
            // and prints a stack trace if it fails.
            Preference hr_ven_key = findPreference(getResources().getString(R.string.hr_ven_key));
            hr_ven_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.hr_ven_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.hr_ven_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) hr_ven_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.hr_ven_key));
            }else{
                activaNotificacion(getResources().getString(R.string.hr_ven_key));
            }}catch(Exception e){
            e.printStackTrace();
        }

///FIN LIGAS
///////////////////CLUBES
        try {

            // From here, most blocks go through touchSwitch and controlSwitch, which call
            // Utilidades.activaTopic and desactivaTopic. The hr_* blocks above, and blocks such as
            // cub_key and ara_key through may_key, call activaNotificacion and
            // desactivaNotificacion directly instead. In every case the topic name is the
            // preference key string.
            Preference ari_key = findPreference(getResources().getString(R.string.ari_key));
            // The listener calls touchSwitch, which reads the state before the tap. The sync below
            // calls controlSwitch, which reads the stored state. That is why the same key string
            // is passed to two helpers with opposite tests.
            ari_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Trace: ari is off and the user taps it on. touchSwitch sees isChecked false
                    // and calls Utilidades.activaTopic with the ari key.
                    touchSwitch(getResources().getString(R.string.ari_key));
                    return true;
                }

            });
            // Runs once at creation. With ari stored on it calls Utilidades.activaTopic, and with
            // ari stored off it calls Utilidades.desactivaTopic.
            controlSwitch(getResources().getString(R.string.ari_key));

        }catch(Exception e){

        }

        try {

            // For atl_key, if the key is missing from the XML, findPreference returns null and the
            // next line throws. The empty catch then skips the block without any log, so nothing
            // reports that this switch was not wired.
            Preference atl_key = findPreference(getResources().getString(R.string.atl_key));
            atl_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.atl_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.atl_key));

        }catch(Exception e){

        }

        try {

            // For bal_key, a failure inside touchSwitch or controlSwitch, such as a failed cast,
            // is swallowed by those helpers. This outer catch therefore only sees failures of the
            // lookup or of attaching the listener.
            Preference bal_key = findPreference(getResources().getString(R.string.bal_key));
            bal_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.bal_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.bal_key));

        }catch(Exception e){

        }
        try {

            // For bos_key, tapping on and then off works as follows. The first change sees false
            // and activates, the second sees true and deactivates, and the switch ends off with an
            // unsubscribe as the last request sent.
            Preference bos_key = findPreference(getResources().getString(R.string.bos_key));
            bos_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.bos_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.bos_key));

        }catch(Exception e){

        }
        try {

            // The chn_key listener returns true whatever touchSwitch did. If touchSwitch hit an
            // exception and skipped its topic call, the switch is still saved in its new state.
            Preference chn_key = findPreference(getResources().getString(R.string.chn_key));
            chn_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.chn_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.chn_key));

        }catch(Exception e){

        }
        try {

            Preference cha_key = findPreference(getResources().getString(R.string.cha_key));
            cha_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.cha_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.cha_key));

        }catch(Exception e){

        }
        try {

            // The listener ignores newValue and reads the switch instead. For a SwitchPreference,
            // newValue is the Boolean after the tap, the opposite of what touchSwitch reads, and
            // both lead to the same topic call.
            Preference cin_key = findPreference(getResources().getString(R.string.cin_key));
            cin_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.cin_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.cin_key));

        }catch(Exception e){

        }
        try {

            // For cle_key, the key string serves as both the lookup key and the topic name.
            // Changing the string resource moves both together, and the stored value under the old
            // key is no longer read.
            Preference cle_key = findPreference(getResources().getString(R.string.cle_key));
            cle_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.cle_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.cle_key));

        }catch(Exception e){

        }
        try {

            Preference col_key = findPreference(getResources().getString(R.string.col_key));
            col_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.col_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.col_key));

        }catch(Exception e){

        }
        try {

            // For det_key, with the switch stored off at open, controlSwitch calls desactivaTopic
            // every time the screen is created, not only when the state changed.
            Preference det_key = findPreference(getResources().getString(R.string.det_key));
            det_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.det_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.det_key));

        }catch(Exception e){

        }
        try {

            // The order of these blocks does not affect which topic each switch drives. The one
            // exception is a key wired twice, which keeps the later listener, as happens with
            // kca_key.
            Preference hou_key = findPreference(getResources().getString(R.string.hou_key));
            hou_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.hou_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.hou_key));

        }catch(Exception e){

        }
        try {

            // kca_key is wired here and again near the end of this method. The later block
            // replaces this listener, since a Preference holds a single change listener, and it
            // runs controlSwitch a second time.
            Preference kca_key = findPreference(getResources().getString(R.string.kca_key));
            kca_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.kca_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.kca_key));

        }catch(Exception e){

        }
        try {

            // For laa_key, a preference that is found but is of another type, such as a
            // CheckBoxPreference, still gets this listener. touchSwitch then fails its cast and
            // skips the topic call, while the change is still saved.
            Preference laa_key = findPreference(getResources().getString(R.string.laa_key));
            laa_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.laa_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.laa_key));

        }catch(Exception e){

        }
        try {

            Preference lan_key = findPreference(getResources().getString(R.string.lan_key));
            lan_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.lan_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.lan_key));

        }catch(Exception e){

        }
        try {

            // For mia_key, the SuppressLint annotation on onPreferenceChange only silences a lint
            // check. It has no effect when the app runs.
            Preference mia_key = findPreference(getResources().getString(R.string.mia_key));
            mia_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.mia_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.mia_key));

        }catch(Exception e){

        }
        try {

            Preference mil_key = findPreference(getResources().getString(R.string.mil_key));
            mil_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.mil_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.mil_key));

        }catch(Exception e){

        }
        try {

            Preference min_key = findPreference(getResources().getString(R.string.min_key));
            min_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.min_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.min_key));

        }catch(Exception e){

        }
        try {

            Preference nya_key = findPreference(getResources().getString(R.string.nya_key));
            nya_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.nya_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.nya_key));

        }catch(Exception e){

        }
        try {

            Preference nyn_key = findPreference(getResources().getString(R.string.nyn_key));
            nyn_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.nyn_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.nyn_key));

        }catch(Exception e){

        }
        try {

            Preference oak_key = findPreference(getResources().getString(R.string.oak_key));
            oak_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.oak_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.oak_key));

        }catch(Exception e){

        }
        try {

            Preference phi_key = findPreference(getResources().getString(R.string.phi_key));
            phi_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.phi_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.phi_key));

        }catch(Exception e){

        }
        try {

            Preference pit_key = findPreference(getResources().getString(R.string.pit_key));
            pit_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.pit_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.pit_key));

        }catch(Exception e){

        }
        try {

            Preference sdn_key = findPreference(getResources().getString(R.string.sdn_key));
            sdn_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.sdn_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.sdn_key));

        }catch(Exception e){

        }
        try {

            Preference sea_key = findPreference(getResources().getString(R.string.sea_key));
            sea_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.sea_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.sea_key));

        }catch(Exception e){

        }
        try {

            Preference sfn_key = findPreference(getResources().getString(R.string.sfn_key));
            sfn_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.sfn_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.sfn_key));

        }catch(Exception e){

        }
        try {

            Preference sln_key = findPreference(getResources().getString(R.string.sln_key));
            sln_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.sln_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.sln_key));

        }catch(Exception e){

        }
        try {

            Preference tba_key = findPreference(getResources().getString(R.string.tba_key));
            tba_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.tba_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.tba_key));

        }catch(Exception e){

        }
        try {

            Preference tex_key = findPreference(getResources().getString(R.string.tex_key));
            tex_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.tex_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.tex_key));

        }catch(Exception e){

        }
        try {

            Preference tor_key = findPreference(getResources().getString(R.string.tor_key));
            tor_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.tor_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.tor_key));

        }catch(Exception e){

        }
        try {

            // was_key closes the first run of helper-based club blocks. The cub_key block next
            // uses the direct Firebase helpers.
            Preference was_key = findPreference(getResources().getString(R.string.was_key));
            was_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.was_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.was_key));

        }catch(Exception e){

        }
        try {

            // cub_key uses activaNotificacion and desactivaNotificacion inside the club section,
            // with the same inverted listener test as the league blocks. Its catch is silent,
            // unlike the league blocks that print a stack trace.
            Preference cub_key = findPreference(getResources().getString(R.string.cub_key));
            cub_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.cub_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.cub_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) cub_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.cub_key));
            }else{
                activaNotificacion(getResources().getString(R.string.cub_key));
            }

        }catch(Exception e){

        }
        try {

            // colwin_key returns to touchSwitch and controlSwitch, so its topic requests go
            // through Utilidades instead of straight to FirebaseMessaging.
            Preference colwin_key = findPreference(getResources().getString(R.string.colwin_key));
            colwin_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.colwin_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.colwin_key));

        }catch(Exception e){

        }
        try {

            // dom_key and hr_dom_key read different string resources. Each switch drives only the
            // topic named by its own key string.
            Preference dom_key = findPreference(getResources().getString(R.string.dom_key));
            dom_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.dom_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.dom_key));

        }catch(Exception e){

        }
        try {

            Preference mex_key = findPreference(getResources().getString(R.string.mex_key));
            mex_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.mex_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.mex_key));

        }catch(Exception e){

        }
        try {

            Preference pur_key = findPreference(getResources().getString(R.string.pur_key));
            pur_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.pur_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.pur_key));

        }catch(Exception e){

        }
        try {

            Preference pan_key = findPreference(getResources().getString(R.string.pan_key));
            pan_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.pan_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.pan_key));

        }catch(Exception e){

        }
        try {

            Preference ven_key = findPreference(getResources().getString(R.string.ven_key));
            ven_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.ven_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.ven_key));

        }catch(Exception e){

        }
        try {

            // Exceptions thrown later, when the agu_key listener runs, fall outside this try. Only
            // touchSwitch's own catch protects the topic call, and the getResources lookup before
            // it is unprotected.
            Preference agu_key = findPreference(getResources().getString(R.string.agu_key));
            agu_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.agu_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.agu_key));

        }catch(Exception e){

        }
        try {

            Preference esc_key = findPreference(getResources().getString(R.string.esc_key));
            esc_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.esc_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.esc_key));

        }catch(Exception e){

        }
        try {

            Preference est_key = findPreference(getResources().getString(R.string.est_key));
            est_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.est_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.est_key));

        }catch(Exception e){

        }
        try {

            Preference gig_key = findPreference(getResources().getString(R.string.gig_key));
            gig_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.gig_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.gig_key));

        }catch(Exception e){

        }
        try {

            Preference lic_key = findPreference(getResources().getString(R.string.lic_key));
            lic_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.lic_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.lic_key));

        }catch(Exception e){

        }
        try {

            Preference toros_key = findPreference(getResources().getString(R.string.toros_key));
            toros_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.toros_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.toros_key));

        }catch(Exception e){

        }

        // ara_key starts a run of blocks on the direct FirebaseMessaging path. Moving a key
        // between this style and the touchSwitch style changes which code issues its topic
        // request, though the topic name stays the key string.
        try {

            Preference ara_key = findPreference(getResources().getString(R.string.ara_key));
            ara_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.ara_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.ara_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) ara_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.ara_key));
            }else{
                activaNotificacion(getResources().getString(R.string.ara_key));
            }

        }catch(Exception e){

        }
        try {

            Preference ori_key = findPreference(getResources().getString(R.string.ori_key));
            ori_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Trace for ori_key: the switch is on and the user turns it off. isChecked()
                    // is still true, !true is false, so the else branch unsubscribes from the
                    // topic.
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.ori_key));
                    }else{

                        desactivaNotificacion(getResources().getString(R.string.ori_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) ori_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.ori_key));
            }else{

                activaNotificacion(getResources().getString(R.string.ori_key));
            }

        }catch(Exception e){

        }
        try {

            // For leo_key, both the listener and the startup sync cast to SwitchPreference. The
            // listener's cast runs at tap time outside any try, while the startup cast is covered
            // by this block's catch.
            Preference leo_key = findPreference(getResources().getString(R.string.leo_key));
            leo_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.leo_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.leo_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) leo_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.leo_key));
            }else{
                activaNotificacion(getResources().getString(R.string.leo_key));
            }

        }catch(Exception e){

        }
        try {

            Preference lag_key = findPreference(getResources().getString(R.string.lag_key));
            lag_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.lag_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.lag_key));
                    }
                    return true;
                }

            });
            // Startup trace for lag_key: stored on leads to activaNotificacion on each creation of
            // the screen, and stored off leads to desactivaNotificacion.
            if (!((SwitchPreference) lag_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.lag_key));
            }else{
                activaNotificacion(getResources().getString(R.string.lag_key));
            }
            
        }catch(Exception e){

        }
        try {

            Preference lar_key = findPreference(getResources().getString(R.string.lar_key));
            lar_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.lar_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.lar_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) lar_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.lar_key));
            }else{
                activaNotificacion(getResources().getString(R.string.lar_key));
            }

        }catch(Exception e){

        }
        try {

            Preference mag_key = findPreference(getResources().getString(R.string.mag_key));
            mag_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.mag_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.mag_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) mag_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.mag_key));
            }else{
                activaNotificacion(getResources().getString(R.string.mag_key));
            }

        }catch(Exception e){

        }
        try {

            Preference mar_key = findPreference(getResources().getString(R.string.mar_key));
            mar_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.mar_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.mar_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) mar_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.mar_key));
            }else{
                activaNotificacion(getResources().getString(R.string.mar_key));
            }

        }catch(Exception e){

        }
        try {

            Preference zul_key = findPreference(getResources().getString(R.string.zul_key));
            zul_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.zul_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.zul_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) zul_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.zul_key));
            }else{
                activaNotificacion(getResources().getString(R.string.zul_key));
            }

        }catch(Exception e){

        }
        try {

            Preference cul_key = findPreference(getResources().getString(R.string.cul_key));
            cul_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.cul_key));
                    }else{

                        desactivaNotificacion(getResources().getString(R.string.cul_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) cul_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.cul_key));
            }else{

                activaNotificacion(getResources().getString(R.string.cul_key));
            }

        }catch(Exception e){

        }
        try {

            Preference her_key = findPreference(getResources().getString(R.string.her_key));
            her_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.her_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.her_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) her_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.her_key));
            }else{
                activaNotificacion(getResources().getString(R.string.her_key));
            }

        }catch(Exception e){

        }
        try {

            Preference maz_key = findPreference(getResources().getString(R.string.maz_key));
            maz_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.maz_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.maz_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) maz_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.maz_key));
            }else{
                activaNotificacion(getResources().getString(R.string.maz_key));
            }

        }catch(Exception e){

        }
        try {

            Preference mxc_key = findPreference(getResources().getString(R.string.mxc_key));
            mxc_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.mxc_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.mxc_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) mxc_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.mxc_key));
            }else{
                activaNotificacion(getResources().getString(R.string.mxc_key));
            }

        }catch(Exception e){

        }
        try {

            Preference moc_key = findPreference(getResources().getString(R.string.moc_key));
            moc_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.moc_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.moc_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) moc_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.moc_key));
            }else{
                activaNotificacion(getResources().getString(R.string.moc_key));
            }

        }catch(Exception e){

        }
        try {

            Preference mty_key = findPreference(getResources().getString(R.string.mty_key));
            mty_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.mty_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.mty_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) mty_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.mty_key));
            }else{
                activaNotificacion(getResources().getString(R.string.mty_key));
            }

        }catch(Exception e){

        }
        try {

            Preference gsv_key = findPreference(getResources().getString(R.string.gsv_key));
            gsv_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.gsv_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.gsv_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) gsv_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.gsv_key));
            }else{
                activaNotificacion(getResources().getString(R.string.gsv_key));
            }

        }catch(Exception e){

        }
        try {

            Preference nav_key = findPreference(getResources().getString(R.string.nav_key));
            nav_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.nav_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.nav_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) nav_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.nav_key));
            }else{
                activaNotificacion(getResources().getString(R.string.nav_key));
            }

        }catch(Exception e){

        }
        try {

            Preference obr_key = findPreference(getResources().getString(R.string.obr_key));
            obr_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.obr_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.obr_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) obr_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.obr_key));
            }else{
                activaNotificacion(getResources().getString(R.string.obr_key));
            }

        }catch(Exception e){

        }
        try {

            Preference jal_key = findPreference(getResources().getString(R.string.jal_key));
            jal_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.jal_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.jal_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) jal_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.jal_key));
            }else{
                activaNotificacion(getResources().getString(R.string.jal_key));
            }

        }catch(Exception e){

        }
        try {

            Preference cag_key = findPreference(getResources().getString(R.string.cag_key));
            cag_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.cag_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.cag_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) cag_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.cag_key));
            }else{
                activaNotificacion(getResources().getString(R.string.cag_key));
            }

        }catch(Exception e){

        }
        try {

            Preference car_key = findPreference(getResources().getString(R.string.car_key));
            car_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.car_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.car_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) car_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.car_key));
            }else{
                activaNotificacion(getResources().getString(R.string.car_key));
            }

        }catch(Exception e){

        }
        try {

            Preference man_key = findPreference(getResources().getString(R.string.man_key));
            man_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.man_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.man_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) man_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.man_key));
            }else{
                activaNotificacion(getResources().getString(R.string.man_key));
            }

        }catch(Exception e){

        }
        // may_key is the last block on the direct Firebase path; from san_key on, every block uses
        // the helpers.
        try {

            Preference may_key = findPreference(getResources().getString(R.string.may_key));
            may_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!((SwitchPreference) preference).isChecked()) {
                        activaNotificacion(getResources().getString(R.string.may_key));
                    }else{
                        desactivaNotificacion(getResources().getString(R.string.may_key));
                    }
                    return true;
                }

            });
            if (!((SwitchPreference) may_key).isChecked()) {
                desactivaNotificacion(getResources().getString(R.string.may_key));
            }else{
                activaNotificacion(getResources().getString(R.string.may_key));
            }

        }catch(Exception e){

        }
        // san_key returns to touchSwitch and controlSwitch, and every block from here through
        // gbr_key uses the Utilidades path.
        try {

            Preference san_key = findPreference(getResources().getString(R.string.san_key));
            san_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.san_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.san_key));

        }catch(Exception e){

        }
        try {

            Preference bra_key = findPreference(getResources().getString(R.string.bra_key));
            bra_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.bra_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.bra_key));

        }catch(Exception e){

        }
        try {

            Preference kze_key = findPreference(getResources().getString(R.string.kze_key));
            kze_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.kze_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.kze_key));

        }catch(Exception e){

        }
        try {

            Preference fra_key = findPreference(getResources().getString(R.string.fra_key));
            fra_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.fra_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.fra_key));

        }catch(Exception e){

        }
        try {

            Preference ger_key = findPreference(getResources().getString(R.string.ger_key));
            ger_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.ger_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.ger_key));

        }catch(Exception e){

        }
        try {

            Preference nzl_key = findPreference(getResources().getString(R.string.nzl_key));
            nzl_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.nzl_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.nzl_key));

        }catch(Exception e){

        }
        try {

            Preference nca_key = findPreference(getResources().getString(R.string.nca_key));
            nca_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.nca_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.nca_key));

        }catch(Exception e){

        }
        try {

            Preference pak_key = findPreference(getResources().getString(R.string.pak_key));
            pak_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.pak_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.pak_key));

        }catch(Exception e){

        }
        try {

            Preference pana_key = findPreference(getResources().getString(R.string.pana_key));
            pana_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.pana_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.pana_key));

        }catch(Exception e){

        }
        try {

            Preference phil_key = findPreference(getResources().getString(R.string.phil_key));
            phil_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.phil_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.phil_key));

        }catch(Exception e){

        }
        try {

            Preference esp_key = findPreference(getResources().getString(R.string.esp_key));
            esp_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.esp_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.esp_key));

        }catch(Exception e){

        }
        try {

            // This is the second wiring of kca_key. Its listener replaces the one set earlier, and
            // controlSwitch repeats the same topic call, so Utilidades receives it twice with the
            // same key during one onCreate.
            Preference kca_key = findPreference(getResources().getString(R.string.kca_key));
            kca_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.kca_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.kca_key));

        }catch(Exception e){

        }
        try {

            // gbr_key is the last switch wired. A switch key added to the XML needs its own block
            // like this one; otherwise its state is saved on tap but no topic request is made.
            Preference gbr_key = findPreference(getResources().getString(R.string.gbr_key));
            gbr_key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    touchSwitch(getResources().getString(R.string.gbr_key));
                    return true;
                }

            });
            controlSwitch(getResources().getString(R.string.gbr_key));

        }catch(Exception e){

        }

        ///MENSAJE DE TAGS
        findPreference("informacion").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // The click handler for the informacion entry is attached outside any try. If that key
            // is missing, findPreference returns null and onCreate throws at this point.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // OneSignal is asked for fresh values only when the onesignal_app_id resource is
                // non-empty, and TextUtils.isEmpty also treats null as empty. Otherwise the dialog
                // shows whatever USUARIO and TAGS already hold.
                if (!TextUtils.isEmpty(getString(R.string.onesignal_app_id))) {
                    // The dialog below is built right after these requests are issued. It shows
                    // their new values only if the handlers have already run by then; otherwise
                    // the values appear on a later click.
                    OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                        @Override
                        public void idsAvailable(String userId, String registrationId) {
                            Log.d("debug", "User:" + userId);
                            if (registrationId != null)
                                Log.d("debug", "registrationId:" + registrationId);

                            // Writes the static USUARIO, so the next dialog, from this or any
                            // later instance of the fragment, shows this id.
                            USUARIO=userId;
                        }
                    });
                    // Unlike the read in onCreate, this one deletes nothing and is not wrapped in
                    // a try. A null tags object therefore gives No OS tags instead of an
                    // exception.
                    OneSignal.getTags(new OneSignal.GetTagsHandler() {
                        @Override
                        public void tagsAvailable(JSONObject tags) {
                            if (tags!=null) {
                                Log.d("debug", tags.toString());
                                TAGS = tags.toString();
                            }
                            else {
                                TAGS = "No OS tags";
                            }

                        }
                    });

                }
                // Built with getActivity(), so the click has to arrive while the fragment is
                // attached to an activity.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                // MainActivity.TOKEN is static, so replacing null with No token here changes it
                // for the whole app, not just for this dialog.
                if (MainActivity.TOKEN == null) {
                    MainActivity.TOKEN="No token";
                }
                // Three parts separated by blank lines: user id, tags text, then token. For
                // example, with USUARIO u1, TAGS {} and a null token, the text reads u1, a blank
                // line, {}, a blank line, then No token.
                builder1.setMessage (USUARIO+"\n\n"+TAGS+"\n\n"+MainActivity.TOKEN);
                // A null listener on the positive button means a tap on it just closes the dialog.
                builder1.setPositiveButton(getResources().getString(R.string.ok),null);

                builder1.setTitle("(v"+ MainActivity.VERSION2+"):");
                builder1.show();
                // Returning true marks the click as handled.
                return true;
            }
        });

    }

    /**
     * Called only because onCreate set setHasOptionsMenu(true). The menu must already contain
     * items with the ids wizard and settings, because findItem returns null for a missing id and
     * setVisible would then throw.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.wizard).setVisible(false);
        menu.findItem(R.id.settings).setVisible(false);
    }

    /**
     * Applies the stored switch state to the topic named clave, without inversion, and is used
     * once per key at creation. Any failure, such as a missing key or a preference that is not a
     * SwitchPreference, is swallowed, and the call then makes no topic request.
     */
    public void controlSwitch(String clave) {
        try {
            Log.d("Control Switch", clave);
            SwitchPreference pref = (SwitchPreference) findPreference(clave);
            // Trace: stored off leads to desactivaTopic(clave), and stored on leads to
            // activaTopic(clave). In both cases the key reaches Utilidades unchanged as the topic
            // name.
            if (!pref.isChecked()){
                Utilidades.desactivaTopic(clave);
            }else{
                Utilidades.activaTopic(clave);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * The counterpart of controlSwitch for the change listeners. It runs before Android stores the
     * new value, so isChecked() gives the old state and the branch is inverted. A switch that was
     * on is being turned off and gets desactivaTopic; a switch that was off gets activaTopic.
     */
    public void touchSwitch(String clave) {
        try {
            Log.d("Touch Switch", clave);
            SwitchPreference pref = (SwitchPreference) findPreference(clave);
            // This test only matches the switch's new state when the method is called before the
            // change is stored. Called at any other time, it would request the opposite of what
            // the switch shows.
            if (pref.isChecked()){
                Utilidades.desactivaTopic(clave);
            }else{
                Utilidades.activaTopic(clave);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks Firebase Cloud Messaging to subscribe this app instance to the topic named clave, which
     * must be a valid Firebase topic name. The returned task is not observed, so a failure is not
     * reported here, and the log runs as soon as the request is issued, before it completes.
     */
    public void activaNotificacion(String clave) {

            FirebaseMessaging.getInstance().subscribeToTopic(clave);
        Log.d("firebase activando topic ", clave);

    }

    /**
     * The mirror of activaNotificacion: it issues the unsubscribe request for clave and logs at
     * once. It neither waits for nor checks the outcome.
     */
    public void desactivaNotificacion(String clave) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(clave);
        Log.d("firebase desactivando topic ", clave);
    }


}
