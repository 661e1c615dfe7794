/*
 * Listener with a single no-argument notification method, onFragment.
 */
package com.elmerio.xicheclient.inter;

/**
 * fragment回调
 *
 */

public interface OnFragmentListener {
    public void onFragment();
}
