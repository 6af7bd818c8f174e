/*
 * Wraps the support FragmentManager of one activity so that a fragment can be swapped into a
 * container with a single call. Each replace begins and commits its own transaction. After destroy
 * the manager is gone, and replace then does nothing.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil
{
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    public FragmentUtil(FragmentActivity context)
    {
        if (context == null) {
            // A null activity fails here, at construction, rather than on the first replace.
            throw new NullPointerException();
        } // if (context == null)
        else {
            if (fragmentManager == null) {
                fragmentManager = context.getSupportFragmentManager();
            } // if (fragmentManager == null)
        } // else
    }

    public void replaceFragment(int layout, Fragment newFragment)
    {
        if (newFragment != null && fragmentManager != null) {
            fragmentTransaction = fragmentManager.beginTransaction(); 
            fragmentTransaction.replace(layout, newFragment);
            // commit schedules the change to run later on the main thread rather than applying it
            // immediately.
            fragmentTransaction.commit();
        } // if (newFragment != null && fragmentManager != null)
    }

    public void destroy() {
        fragmentManager = null;
        fragmentTransaction = null;
    }
}
