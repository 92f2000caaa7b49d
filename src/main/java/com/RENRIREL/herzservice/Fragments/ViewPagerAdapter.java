/*
 * Supplies the pages of a FragmentViewPager: a signal page and, outside setup, an analysis page.
 * The signal fragment is cached on the owning pager, so later requests for page 0 reuse it. The
 * analysis page is built fresh from pager.lastEntry on each request.
 */
package com.RENRIREL.herzservice.Fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class ViewPagerAdapter extends FragmentStatePagerAdapter
{
    /** The {@link FragmentViewPager} owning this adapter. */
    final FragmentViewPager pager;

    public ViewPagerAdapter(FragmentViewPager pager, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.pager = pager;
    }

    @Override
    public int getCount()
    {
        // During setup only the signal page exists, so position 1 is never requested.
        return (pager.showingSetup) ? 1 : 2;
    }

    @Override
    public Fragment getItem(int pos)
    {
        Fragment fragment;
        if (pos==0)
        {   // signal fragment from last measurement
            // Kind 6 is the type code DiaryEntry maps to the HRV icon and title; any other kind
            // falls to respiration.
            if (pager.kind == 6)
            {   // HRV - if fragment not set yet, create one and pass pagerActivity instance
                // Creating the fragment once and storing it on the pager keeps the same instance
                // across repeated getItem calls.
                if (pager.hrvFragment == null)
                    pager.hrvFragment = FragmentHRV.newInstance(pager);
                fragment = pager.hrvFragment;
            }
            else
            {   // Respiration
                if (pager.respirationFragment == null)
                    pager.respirationFragment = FragmentRespiration.newInstance(pager);
                fragment = pager.respirationFragment;
            }
        }
        else    // statistics/analysis fragment
            fragment = FragmentAnalysis.newInstance(pager.lastEntry);

        return fragment;
    }
}
