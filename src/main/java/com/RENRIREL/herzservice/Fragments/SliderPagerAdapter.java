/*
 * Supplies the four pages of a FragmentSliderPager: three slider pages and one personal-data page,
 * each created new on request.
 */
package com.RENRIREL.herzservice.Fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class SliderPagerAdapter extends FragmentStatePagerAdapter
{
    /** The {@link FragmentSliderPager} owning this adapter. */
    final FragmentSliderPager pager;

    public SliderPagerAdapter(FragmentSliderPager pager, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.pager = pager;
    }

    @Override
    public int getCount()
    {
        return 4;
    }

    @Override
    public Fragment getItem(int pos)
    {
        // Positions 0 to 2 give FragmentSlider with that index, and position 3 gives
        // FragmentPersonalData.
        return pos==3 ? FragmentPersonalData.newInstance() : FragmentSlider.newInstance(pos);
    }
}
