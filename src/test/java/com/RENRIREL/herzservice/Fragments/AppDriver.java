/*
 * Static helpers that the Robolectric tests use to reach app screens and answer dialogs without
 * real timing. prepare resets shared static state, so it runs before each test. The other helpers
 * do one of two things: advance the main looper in fixed 20 ms steps, or read the view tree or the
 * most recently shown dialog. openItem builds on slideDrawer. picker and ok act on whatever dialog
 * Robolectric saw last, so a click must open that dialog before either is called.
 */
package com.RENRIREL.herzservice.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.R;
import com.google.android.gms.analytics.Tracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: no network (so nothing is sent on pause), background tasks run
 * at once, drawer animations run to their end.
 */
final class AppDriver {

    static void prepare() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app has nothing to send on. Running AsyncTask work inline on
        // the calling thread makes loading and saving tasks finish inside the call that starts
        // them.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // SCREENS is static and outlives a single test, so it is emptied here. Otherwise screens
        // recorded by earlier tests would satisfy later containsAll checks.
        Tracker.SCREENS.clear();
    }

    static void idle() {
        // Thirty steps of 20 ms advance the main looper by 600 ms in all. Posted and delayed work
        // that falls inside that window runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static ActivityMain startMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    static DrawerLayout drawer(ActivityMain main) {
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    /** Opens or closes the drawer and lets it settle. */
    static void slideDrawer(ActivityMain main, boolean open) {
        if (open) {
            drawer(main).openDrawer(GravityCompat.START);
        } else {
            drawer(main).closeDrawer(GravityCompat.START);
        }
        // computeScroll is called by hand in each of the 30 rounds to advance the drawer's scroll,
        // and then 20 ms of looper time runs.
        for (int i = 0; i < 30; i++) {
            drawer(main).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the drawer and taps its row at position. */
    static void openItem(ActivityMain main, int position) {
        slideDrawer(main, true);
        ListView list = (ListView) main.findViewById(R.id.navigation_drawer);
        // getChildAt counts only rows laid out on screen, so the adapter position is shifted by
        // the first visible one. A row off screen gives null. The position also serves as the item
        // id.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        slideDrawer(main, false);
    }

    static Fragment shown(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static NumberPicker picker(int id) {
        return (NumberPicker) dialog().findViewById(id);
    }

    static void ok() {
        // Idling after the click lets work posted by the dialog's listener run before the caller
        // reads results.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
