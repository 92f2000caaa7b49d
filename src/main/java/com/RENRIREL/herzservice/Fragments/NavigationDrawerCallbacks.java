package com.RENRIREL.herzservice.Fragments;

/**
 * Implemented by the hosting activity. onAttach throws if it is missing.
 */
public interface NavigationDrawerCallbacks
{
    /**
     * Called when an item in the navigation drawer is selected.
     */
    public void onNavigationDrawerItemSelected(int position);
}
