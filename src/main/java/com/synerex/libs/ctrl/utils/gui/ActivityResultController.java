/*
 * Fans one activity result out to any number of registered listeners. A host forwards its
 * onActivityResult call here, and every non-null listener in the set receives the same request
 * code, result code and intent. The set is created on the first add and dropped by destroy; a
 * later add then starts a fresh set.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class ActivityResultController
{
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
    
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order in which
     * listeners are notified is not defined.
     */
    private Set<OnActivityResultListener> listeners;
       
    public void addResultListener(OnActivityResultListener item)
    {
        if (listeners == null) {
            listeners = new HashSet<OnActivityResultListener>();
        }
        listeners.add(item);
    }
    
    public void removeResultListener(OnActivityResultListener item)
    {
        if (listeners != null && listeners.size() > 0) {
            listeners.remove(item);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (listeners != null && listeners.size() > 0) {
            for (OnActivityResultListener item : listeners) {
                if (item != null) {
                    item.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
    
    public void destroy()
    {
        if (listeners != null) {
            listeners.clear();
        }
        listeners = null;
    }
}
