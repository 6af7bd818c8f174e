/*
 * Downloads a bitmap on a background daemon thread and reports the result to a delegate. load
 * starts a new thread that runs a shared runnable to fetch the url. The runnable uses Basic
 * authentication when both the username and the password are non-empty. When built with
 * returnToMainThread, results are posted through a Handler created in the constructor; the
 * constructor must then run on a thread with a Looper, and the callbacks arrive on that thread.
 * Otherwise the delegate is called on the download thread. The bitmap and the exception reach the
 * posted runnables through fields.
 */
package com.synerex.libs.sys.utils;

import android.graphics.Bitmap;
import android.os.Handler;

public class BitmapLoader
{
    private Handler handler;
    private Runnable runnable;
    private Runnable callBackRunnable;
    private String url;
    private boolean returnToMainThread;
    private Thread thread;
    private Delegate delegate;
    private Bitmap bitmap;
    private Runnable errorRunnable;
    /**
     * Set by the worker before errorRunnable is posted; the posted runnable reads it later.
     */
    protected Exception exception;
    private String username;
    private String password;
    public interface Delegate {
        public void onLoad(Bitmap bitmap);
        public void onError(Exception exception);
    }
    
    public BitmapLoader(boolean returnToMainThread)
    {
        this.returnToMainThread = returnToMainThread;
        initRunnable();
        if (returnToMainThread) {
            initHandler();
        } // if (returnToMainThread)
    }
    
    public boolean isAlive()
    {
        boolean retVal = false;
        if (thread != null) {
            retVal = thread.isAlive();
        } // if (thread != null)
        return retVal;
    }
    
    public void interrupt()
    {
        if (thread != null) {
            thread.interrupt();
        } // if (thread != null)
    }

    private void initRunnable()
    {
        if (runnable == null) {
            runnable = new Runnable() {
                
                @Override
                public void run()
                {
                    try {
                        // Both credentials must be non-empty; otherwise the plain URLConnection
                        // download is used.
                        if (username != null && password != null && username.length() > 0 && password.length() > 0) {
                            bitmap = BitmapTools.bitmapFromUrl(url, username, password, null);
                        } // if (username != null && password != null)
                        else {
                            bitmap = BitmapTools.bitmapFromUrl(url, null);  
                        } // else 
                        // With no delegate, a successful bitmap is kept in the field and nothing
                        // is reported.
                        if (delegate != null) {
                            if (returnToMainThread) {
                                // The posted runnable reads the bitmap field when it runs, not at
                                // the moment it is posted.
                                handler.post(callBackRunnable);
                            } // if (returnToMainThread)
                            else {
                                // A body that does not decode as an image yields a null bitmap,
                                // and that null is reported through onLoad, not onError.
                                delegate.onLoad(bitmap);
                            } // else
                        } // if (delegate != null)
                    }
                    catch (Exception e) {
                        exception = e;
                        if (delegate != null) {
                            if (returnToMainThread) {
                                handler.post(errorRunnable);
                            } // if (returnToMainThread)
                            else {
                                delegate.onError(e);
                            } // else
                        } // if (delegate != null)
                        else {
                            // Without a delegate, the error is only printed.
                            e.printStackTrace();
                        } // else
                    } // catch (Exception e)
                } // run()
            }; // runnable = new Runnable()
        } // if (runnable == null)    
    } // initRunnable()
    
    public void load(String url) throws IllegalArgumentException
    {
        // A null or empty url throws at once instead of starting a thread.
        if (url != null && url.length() > 0) {
            this.url = url;
            thread = new Thread(runnable);
            // As a daemon thread, a pending download does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        } // if (url != null && url.length() > 0)
        else {
            throw new IllegalArgumentException(" Incorrect parametrs url ");
        } // else
    }
    
    public void setUsernamePassword(String username, String password)
    {
        this.username = username;
        this.password = password;
    }
    
    private void initHandler()
    {
        // Runs only from the constructor, when returnToMainThread is true. A Handler built with no
        // arguments binds to the calling thread's Looper.
        if (handler == null) {
            handler = new Handler();
            callBackRunnable = new Runnable() {
                @Override
                public void run()
                {
                    if (delegate != null) {
                        delegate.onLoad(bitmap);
                    } // if (delegate != null)
                } // run()
            }; // callBackRunnable = new Runnable()
            errorRunnable = new Runnable() {
                @Override
                public void run()
                {
                    if (delegate != null) {
                        delegate.onError(exception);
                    } // if (delegate != null)
                } // run()
            }; // errorRunnable = new Runnable()
        }
    } // initHandler()

    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }
    
    public void destroy() {
        if (isAlive()) {
            interrupt();
        } // if (isAlive())
        // With the delegate cleared, a download that is still finishing reports nothing.
        delegate = null;
        handler = null;
        runnable = null;
        callBackRunnable = null;
        bitmap = null;
    }
}
