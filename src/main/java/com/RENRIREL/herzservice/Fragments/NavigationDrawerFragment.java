package com.RENRIREL.herzservice.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.RENRIREL.herzservice.Objects.DiaryType;
import com.RENRIREL.herzservice.R;

import java.util.List;

import unnamed.AndroidUtils;
import unnamed.NavigationDrawerAdapter;

/**
 * Drawer list fragment. The host activity must implement NavigationDrawerCallbacks. setUp must be
 * called after the view exists, before drawer, title or configuration handling can work.
 */
public class NavigationDrawerFragment extends Fragment
{
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * The drawer is shown on launch until the user manually opens it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private View drawerContainer;
    ListView drawerList;
    private TextView titleView;

    boolean userLearnedDrawer;
    private boolean fromSavedState;
    /**
     * Used until a saved position or a click replaces it. setUp reports it to the activity as the
     * initial selection.
     */
    private int selectedPosition = 2;

    public NavigationDrawerFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected here are never called, so
        // the toolbar home button would not reach drawerToggle.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context attachingContext)
    {
        super.onAttach(attachingContext);

        // A non-Activity context leaves callbacks null. selectItem then only records the position.
        if (attachingContext instanceof Activity)
        {
            Activity attachingActivity = (Activity) attachingContext;

            try
            {
                callbacks = (NavigationDrawerCallbacks) attachingActivity;
            }
            catch (ClassCastException e)
            {
                // Rethrown with a message naming the interface the host lacks.
                throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // drawerToggle is only assigned in setUp, so setUp must have run before a configuration
        // change reaches this fragment.
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // A restored instance keeps its old selection and counts as already seen, which keeps
        // setUp from auto-showing the drawer again.
        if (savedInstanceState != null)
        {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedState = true;
        }
    }

    /**
     * Callback for when an item has been selected.
     */
    final void selectItem(int position)
    {
        selectedPosition = position;
        // drawerLayout is null before setUp. The position is still stored and forwarded in that
        // case.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerContainer);

        if (callbacks != null)
            callbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Runs again whenever the drawer toggle invalidates the menu, so opening the drawer
        // re-highlights the current row and resets the toolbar title.
        if (drawerLayout!=null && isDrawerOpen())
        {
            // With an empty adapter there is no row to highlight, but the title is still reset.
            if (drawerList != null && !drawerList.getAdapter().isEmpty())
            {
                // ListView children exist only for visible rows and are indexed from the first
                // visible one: first visible 4 and selected 6 give child 2. getChildAt returns
                // null for a negative or too-large index.
                AndroidUtils.logDebug("firstVisible: " + drawerList.getFirstVisiblePosition() +
                        " lastVisible: " + drawerList.getLastVisiblePosition() +
                        " selected: " + selectedPosition);
                // the selected row may be scrolled out of view
                View selectedView = drawerList.getChildAt(selectedPosition - drawerList.getFirstVisiblePosition());
                if (selectedView != null)
                    selectedView.setSelected(true);
            }
            setDefaultTitle();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The ListView itself is the fragment's root view. setUp gives it an adapter later, so
        // this must run first.
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Relies on setUp having installed a NavigationDrawerAdapter on this list.
                DiaryType diaryType = ((NavigationDrawerAdapter)drawerList.getAdapter()).getItem(position);
                if (!diaryType.isHeader())
                {
                    view.setSelected (true);
                    selectItem(position);
                }
            }
        });
        return drawerList;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a later selectItem does not call into a detached activity.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle gets the home-button press first. Other items fall through to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and reapplied by the selectItem call at the end of setUp.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    private void setDefaultTitle()
    {
        // titleView is assigned in setUp, so this needs setUp to have run.
        titleView.setText(R.string.app_name);
    }

    public boolean isDrawerOpen()
    {
        // False before setUp, when no layout is known.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    public void closeDrawer()
    {
        // Needs setUp, because drawerLayout is null until then.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Users of this fragment must call the method to set up the navigation drawer interactions.
     * @param toolbar      The toolbar holding the title view.
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param types        The definitions for the sections.
     */
    public void setUp(Toolbar toolbar, int fragmentId, DrawerLayout drawerLayout, List<DiaryType> types)
    {
        // fragmentId must name a view in the activity's current layout. All later drawer calls act
        // on this view.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        titleView = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);

        NavigationDrawerAdapter drawerAdapter = new NavigationDrawerAdapter (getActivity().getApplicationContext(), types);
        drawerList.setAdapter(drawerAdapter);

        // The host must be an ActionBarActivity, otherwise this cast throws.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);            // handle by custom textView (dynamic behavior)
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        /* ActionBarDrawerToggle ties together the the proper interactions between the navigation
           drawer and the action bar app icon. */
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is removed, when getActivity() would
                // be null.
                if (!isAdded()) {
                    return;
                }
                // Re-creating the menu makes onCreateOptionsMenu above refresh the selection and
                // title.
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The field is set first, so later opens in this session skip the write. apply()
                // stores the flag asynchronously.
                if (!userLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing the navigation drawer automatically in the future.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                // Same menu refresh as on close.
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // show the drawer
        if (!userLearnedDrawer && !fromSavedState)
            this.drawerLayout.openDrawer(drawerContainer);

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable()
        {
            @Override
            public void run() {
                // Runs after the layout has restored its open or closed state, so the toggle
                // indicator matches it.
                drawerToggle.syncState();
            }
        });

        // The toggle's open and close callbacks above only fire once it is registered here.
        this.drawerLayout.setDrawerListener(drawerToggle);
        // Reports the default or restored position to the activity once layout, list and adapter
        // are ready.
        selectItem(selectedPosition);
    }
}
