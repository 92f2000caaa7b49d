/*
 * Hosts the navigation drawer and one content container, R.id.container, and swaps a fragment into
 * it when a drawer item is picked or when an entry is opened through showDiaryEntry. The title,
 * icon and info text for the current screen are kept in shared fields, and updateToolbar reads
 * them into the toolbar. createMenuItems fills the list in onCreate, and the drawer hands back
 * positions into that same list, so the two must stay in step. Every pause saves the local profile
 * and starts cloud registration or login, and a successful login reported through report starts a
 * data upload.
 */
package com.RENRIREL.herzservice.Activities;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RENRIREL.herzservice.Fragments.FragmentAnalysis;
import com.RENRIREL.herzservice.Fragments.FragmentBMI;
import com.RENRIREL.herzservice.Fragments.FragmentDiary;
import com.RENRIREL.herzservice.Fragments.FragmentDiaryEntry;
import com.RENRIREL.herzservice.Fragments.FragmentSettings;
import com.RENRIREL.herzservice.Fragments.FragmentViewPager;
import com.RENRIREL.herzservice.Fragments.NavigationDrawerCallbacks;
import com.RENRIREL.herzservice.Fragments.NavigationDrawerFragment;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.Objects.DiaryType;
import com.RENRIREL.herzservice.R;
import com.RENRIREL.herzservice.Tools.HealthDataUploader;
import com.RENRIREL.herzservice.Tools.OnLoginListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garlavio.healthcare.data.profiles.Profile;

import unnamed.AndroidUtils;
import unnamed.DialogHelper;
import unnamed.PrefsUtils;

public class ActivityMain extends ActionBarActivity implements NavigationDrawerCallbacks, OnLoginListener {

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment navigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    CharSequence title;

    /**
     * The drawer reports positions in this list, and headers take up positions too, so the order
     * of adds sets the meaning of each position.
     */
    private List<DiaryType> menuItems = new ArrayList<DiaryType>();

    private TextView toolbarTitle;
    /**
     * Holds the icon for the current screen, along with title and infoRes; showDiaryEntry and
     * drawer selection both overwrite it.
     */
    private int iconRes;

    private ImageView toolbarIcon;
    private HealthDataUploader accountManager;
    private final String logTag = "ActivityMain";
    DialogHelper dialogs;

    private FragmentDiary diaryFragment;

    /**
     * Integer.MIN_VALUE marks a screen with no info text; any other value is shown as the message
     * when the toolbar icon is tapped.
     */
    int infoRes;

    /**
     * Needs onCreate to have looked up toolbarTitle, toolbarIcon and dialogs first. The click
     * listener reads title and infoRes only when tapped, so later changes to them take effect even
     * before the listener is bound again.
     */
    private void updateToolbar()
    {
        toolbarTitle.setText(title);
        toolbarIcon.setImageResource(iconRes);

        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(infoRes > Integer.MIN_VALUE)
                {
                    dialogs.showInfoDialog(R.color.primary_color, String.valueOf(title), infoRes, R.style.infoTitle, R.style.infoMsg);
                }
            }
        });
    }

    /**
     * Resulting positions are 0 header, 1 respiration, 2 HRV, 3 BMI, 4 header, 5 diary, 6 glucose,
     * 7 blood pressure, 8 constitution, 9 note, 10 settings. Negative codes (-1 header, -2 diary,
     * -5 settings) are matched in onNavigationDrawerItemSelected to screens that are not entry
     * forms.
     */
    private void createMenuItems()
    {
        DiaryType header1 = new DiaryType(-1, getString(R.string.head_meaurements), Integer.MIN_VALUE, true );
        DiaryType respiration = new DiaryType( 5, getString(R.string.head_respiration), R.drawable.ic_respiration, false);
        DiaryType hrv = new DiaryType( 4, getString(R.string.head_hrv), R.drawable.ic_hrv, false);
        DiaryType bmi = new DiaryType( 12, getString(R.string.head_bmi), R.drawable.ic_bmi, false);

        DiaryType header2 = new DiaryType(-1, getString(R.string.head_entries), Integer.MIN_VALUE, true );
        DiaryType diary = new DiaryType( -2, getString(R.string.head_diary), R.drawable.ic_diary, false);
        DiaryType bloodGluc = new DiaryType( 8, getString(R.string.head_bloodGlucose), R.drawable.ic_blood_glucose, false);
        DiaryType bloodPressure = new DiaryType( 3, getString(R.string.head_bloodpressure), R.drawable.ic_blood_pressure, false);
        DiaryType constitution = new DiaryType( 11, getString(R.string.head_personalConstitution), R.drawable.ic_constitution, false);
        DiaryType note = new DiaryType( 9, getString(R.string.head_note), R.drawable.ic_note, false);

        DiaryType settings = new DiaryType( -5, getString(R.string.head_settings), R.drawable.ic_settings, false);


        menuItems.add(header1);
        menuItems.add(respiration);
        menuItems.add(hrv);
        menuItems.add(bmi);

        menuItems.add(header2);
        menuItems.add(diary);
        menuItems.add(bloodGluc);
        menuItems.add(bloodPressure);
        menuItems.add(constitution);
        menuItems.add(note);

        menuItems.add(settings);

    }

    /**
     *  If there's no local profile yet, create it and set unique id.
     *  Also store profile info, such as year of birth and gender.
     *  Then register with cloud or login, depending on existance of internal id.
     */
    private void ensureProfile()
    {
        // The activity is passed as both context and login listener, so report receives the
        // result. A new instance is made on every call, and report uses the latest one.
        accountManager = new HealthDataUploader(this, this, null);
        Profile localProf = accountManager.getStoredProfile();

        // A new profile is made only when none is stored, and the device's ANDROID_ID goes into
        // both its name and its id fields.
        if( localProf == null )
        {
            localProf = new Profile();

            //use the Android ID as profile name and id
            String androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            AndroidUtils.logMessage(this.getApplicationContext(), logTag, "create new local Profile ANDROID ID: " + androidID);
            localProf.setProfileName(androidID);
            localProf.setGoogleId(androidID);
        }

        // A stored year below 1910 leaves the birth year untouched.
        int yearBirth = PrefsUtils.getIntPref(this.getApplicationContext(), "birthday");

        //just a sanity check
        if(yearBirth >= 1910)
            localProf.setBirthYear(yearBirth);

        //gender got stored as
        // 1 = male
        // 2 = female
        int gender = PrefsUtils.readIntPref(this.getApplicationContext(), "gender", 0);
        // Any gender value other than 1 or 2, including the default 0, leaves gender unset.
        if( gender == 1){
            localProf.setGender("male");
        }
        else if ( gender == 2){
            localProf.setGender("female");
        }

        String json = AndroidUtils.toJson(localProf);
        AndroidUtils.logMessage(this.getApplicationContext(), logTag, "json for local account: " + json);
        // The profile is written under "profile" on every call, before registration or login
        // starts.
        PrefsUtils.putStringPref(this.getApplicationContext(), "profile", json);

        // A profile without a cloud id is registered; one with an id logs in instead.
        if( localProf.getId() == null )
        {
            AndroidUtils.logMessage(this.getApplicationContext(), logTag, "profile has no ID so do cloud registration");
            boolean registering = accountManager.registerProfile();
            AndroidUtils.logMessage(this.getApplicationContext(), logTag, "registration started: " + registering);
        }
        else {
            boolean loggingIn = accountManager.loginProfile();
            AndroidUtils.logMessage(this.getApplicationContext(), logTag, "login started: " + loggingIn );
        }
    }

    /**
     * Does nothing until the diary has been opened once, because diaryFragment is created lazily.
     */
    public void refreshDiary()
    {
        if(diaryFragment != null)
            diaryFragment.reload();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // The position must be within menuItems; header positions are accepted but change nothing.
        DiaryType selectedItem = menuItems.get(position);

        // Only items that are not headers change the content; headers are ignored here.
        if(!selectedItem.isHeader())
        {

            // These fields are set before the fragment swap, but only updateToolbar copies them
            // into the views.
            title = selectedItem.getLabel();
            iconRes = selectedItem.getIconRes();
            infoRes = selectedItem.getInfoRes();

            Fragment newFrag = null;

            FragmentManager fragman = getSupportFragmentManager();

            // Codes 8, 3, 11 and 9 fall to default and open a form for a new, empty entry of that
            // item's category. The numbers passed to FragmentViewPager, 14 and 6, are the same
            // type codes that showDiaryEntry uses for respiration and RR intervals.
            switch(selectedItem.getTypeCode())
            {
                default:
                    newFrag = FragmentDiaryEntry.newInstance(new DiaryEntry(selectedItem.getCategory()));
                    break;

                case 5: // respiration
                    newFrag = FragmentViewPager.newInstance(14);
                    break;

                case 4: // heart rate variability
                    newFrag = FragmentViewPager.newInstance(6);
                    break;

                case 12: // BMI
                    newFrag = FragmentBMI.newInstance(null);
                    break;

                case -5: // settings
                    newFrag = FragmentSettings.newInstance();
                    break;

                case -2: // diary
                    // One diary fragment is created and reused on every later selection, which
                    // keeps it reachable by refreshDiary.
                    if(diaryFragment == null)
                        diaryFragment = FragmentDiary.newInstance();

                    newFrag = diaryFragment;

                    break;
            }

            if (newFrag != null) {
                // update the main content by replacing fragments
                fragman.beginTransaction()
                        .replace(R.id.container, newFrag)
                        .commit();


            }
        }

    }

    /**
     * Entry type codes here differ from the drawer's type codes, for example blood pressure is 3
     * in the drawer but 2 here. An unlisted type still opens FragmentDiaryEntry but keeps the
     * previous title, icon and info text.
     */
    public void showDiaryEntry(DiaryEntry entry)
    {
        FragmentManager fmanager = getSupportFragmentManager();

        Fragment fgmt = null;

        switch(entry.getType())
        {
            default:
                fgmt = FragmentDiaryEntry.newInstance(entry);

                switch( entry.getType() )
                {
                    case 2: // blood pressure
                        title = getString( R.string.head_bloodpressure );
                        iconRes = R.drawable.ic_blood_pressure;
                        infoRes = R.string.info_bp;
                        break;

                    case 11: // blood glucose
                        title = getString( R.string.head_bloodGlucose );
                        iconRes = R.drawable.ic_blood_glucose;
                        infoRes = R.string.info_glucose;
                        break;

                    case 13: // personal constitution
                        title = getString( R.string.head_personalConstitution );
                        iconRes = R.drawable.ic_constitution;
                        infoRes = R.string.info_const;
                        break;

                    case 5: // note
                        title = getString( R.string.head_note );
                        iconRes = R.drawable.ic_note;
                        infoRes = R.string.info_note;
                        break;
                }

                break;

            // RR-interval and respiration entries both open FragmentAnalysis; only the header
            // fields differ.
            case 6: // RR intervals
                fgmt = FragmentAnalysis.newInstance(entry);
                title = getString( R.string.head_hrv );
                iconRes = R.drawable.ic_hrv;
                infoRes = R.string.info_hrv;
                break;

            case 4: // BMI
                fgmt = FragmentBMI.newInstance(entry);
                title = getString( R.string.head_bmi );
                iconRes = R.drawable.ic_bmi;
                infoRes = R.string.info_bmi;
                break;

            case 14: // respiration
                fgmt = FragmentAnalysis.newInstance(entry);
                title = getString( R.string.head_respiration );
                iconRes = R.drawable.ic_respiration;
                infoRes = R.string.info_respiration;
                break;
        }

        if (fgmt != null) {
            // update the main content by replacing fragments
            fmanager
                    .beginTransaction()
                    .replace(R.id.container, fgmt)
                    .commit();
        }

        // Unlike drawer selection, opening an entry refreshes the toolbar at once.
        updateToolbar();
    }

    /**
     * Called with the login result; only a successful login starts the upload, and a failure is
     * only logged.
     */
    @Override
    public void report(boolean loggedIn, String profileName)
    {
        AndroidUtils.logMessage(getApplicationContext(), logTag, "logged in to cloud: " + loggedIn);

        if(loggedIn)
        {
            boolean uploading = accountManager.uploadData();
            AndroidUtils.logMessage(getApplicationContext(), logTag, "upload started: " + uploading);
        }
    }

    @Override
    public void onBackPressed() {

        // With the drawer closed, back gets the default handling. Otherwise the drawer is told to
        // close and a toast is shown, and the activity stays open.
        if( !navigationDrawerFragment.isDrawerOpen() )
            super.onBackPressed();
        else
        {
            // Closing the drawer absorbs this back press, so the user must press back again with
            // the drawer closed to leave.
            navigationDrawerFragment.closeDrawer();
            AndroidUtils.showToast(getApplicationContext(), R.string.msg_app_closing);
        }
    }

    /**
     * setContentView must run before the fragment and view lookups. createMenuItems must fill
     * menuItems before setUp receives the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dialogs = new DialogHelper(this);

        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Until an item is picked, the toolbar shows the activity's own title.
        title = getTitle();

        // Set up the drawer.
        createMenuItems();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView)findViewById(R.id.tvToolbarTitle);
        toolbarIcon = (ImageView)findViewById(R.id.ivToolbar);

        navigationDrawerFragment.setUp(
                toolbar,
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), menuItems);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Used as the point where the toolbar is refreshed while the drawer is closed. It returns
        // true without inflating any menu items; with the drawer open, the default handling runs.
        if (!navigationDrawerFragment.isDrawerOpen()) {
            updateToolbar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPause()
    {
        AndroidUtils.logMessage(this.getApplicationContext(), logTag, "onPause()");
        // Runs before super.onPause, so the profile is saved and registration or login starts
        // again each time the activity pauses.
        ensureProfile();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        AndroidUtils.logMessage(this.getApplicationContext(), logTag, "onResume()");

        // The flag defaults to true, so the dialog appears on the first resume. It is cleared
        // right after, so it appears only once.
        if( PrefsUtils.readBooleanPref(this.getApplicationContext(), "showVideo", true) )
        {
            String link = "";

            Locale current = Locale.getDefault();
            Locale german = Locale.GERMANY;

            // Locale.equals needs both language and country to match, so only German as used in
            // Germany gets the first link, and German for other countries gets the second.
            if( current.equals(german) )
                link = "https://www.youtube.com/watch?v=rrSc_1SEIks";
            else
                link = "https://www.youtube.com/watch?v=oQm_NyZFoME";

            dialogs.showLinkDialog(R.color.primary_color, R.string.label_info, R.string.msg_link_video,
                    R.string.label_link_video, link, R.style.infoTitle, R.style.infoMsg, R.style.buttonDialogLink, R.drawable.round_rect_white);

            PrefsUtils.putBooleanPref(this.getApplicationContext(), "showVideo", false);
        }

        super.onResume();
    }

}
