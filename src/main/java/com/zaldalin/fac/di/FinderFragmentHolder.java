package com.zaldalin.fac.di;

import com.zaldalin.fac.finder.views.FinderFragment;

/**
 * This class is a singleton class responsible for managing a single instance
 * of the FinderFragment to be used throughout the lifecycle of the application.
 */
public class FinderFragmentHolder {

    private static FinderFragment finderFragment;

    public static FinderFragment getFinderFragment() {
        if (finderFragment == null) {
            synchronized (FinderFragmentHolder.class) {
                if (finderFragment == null) {
                    finderFragment = new FinderFragment();
                }
            }
        }
        return finderFragment;
    }

    /**
     * Not synchronized; the next getFinderFragment call after a reset builds a fresh fragment.
     */
    public static void resetFinderFragment(){
        finderFragment = null;
    }
}
