package com.ixbetia.kartudigital.fragment;

/**
 * Lets a fragment ask its activity to mark another bottom navigation tab as the current one.
 */
public interface OnFragmentInteractionListener {
    /**
     * The activity implementing this maps indexFragment to a tab; nothing here checks the range.
     */
    void changeFragment(int indexFragment);
}
