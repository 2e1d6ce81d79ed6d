/*
 * Supplies the welcome pager with a fixed WelcomePageFragment.NUMBER_OF_PAGES pages; as a state
 * adapter it may destroy pages that are off screen and recreate them later through getItem.
 */
package io.telrenix.tursimo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.telrenix.tursimo.fragments.WelcomePageFragment;

public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment for the given page index on each call.
        return WelcomePageFragment.createInstance(position);
    }

    @Override
    public int getCount() {
        return WelcomePageFragment.NUMBER_OF_PAGES;
    }
}
