/*
 * Base for popup windows placed at absolute screen coordinates. A subclass sets the content view,
 * the size and the position, then calls show with any view of the target window as the anchor.
 * Sizes are given either in density-independent units, which are converted to pixels, or as a
 * percentage of the display size read in the constructor. A touch outside the popup dismisses it.
 * The checkEpty and checkEmpty helpers replace null or empty text with N/A for display.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindows
{
    protected PopupWindow popup;
    protected Context context;
    protected WindowManager windowManager;
    protected int xPos;
    protected int yPos;
    protected View rootView;
    protected int width;
    protected int height;
    protected float density;
    protected LayoutInflater inflater;
    public static final String EMPTY_STRING = "N/A";
    private Point displaySize;
    /**
     * Fallback percentage used when a requested percentage is outside 0 to 100.
     */
    private static final int SIZE_PERCENT_DEF = 50;
    
    public PopupWindows(Context context)
    {
        this.context = context;
        popup = new PopupWindow(context);
        // Outside touches are delivered here only because show makes the popup outside-touchable.
        // Consuming them dismisses the popup.
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean retVal = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    retVal = true;
                }
                return retVal;
            }
        });
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once here; setWidthPercent and setHeightPercent scale from this size.
        displaySize = DisplayUtil.getSize(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Set content view.
     * 
     * @param root
     *            Root view
     */
    protected void setContentView(View root)
    {
        rootView = root;
        popup.setContentView(root);
    }

    /**
     * Set content view.
     * 
     * @param layoutResID
     *            Resource id
     */
    protected void setContentView(int layoutResID)
    {
        setContentView(inflater.inflate(layoutResID, null));
    }

    /**
     * Show the popup at the set position and size.
     */
    protected void show(View anchor)
    {
        // setContentView must be called first. Width and height stay 0 unless one of the size
        // setters has run.
        if (rootView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        else {
            popup.setTouchable(true);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setWidth(width);
            popup.setHeight(height);
            popup.setContentView(rootView);
            // A non-null background lets the popup receive outside touches and back presses on
            // platform versions that require one.
            popup.setBackgroundDrawable(new BitmapDrawable());
            // With NO_GRAVITY, xPos and yPos are pixel offsets from the top left of the anchor's
            // window.
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        }
    }

    protected String checkEpty(String popupField)
    {
        String reval;
        // Null and zero-length text are treated alike. Text made only of whitespace passes through
        // unchanged.
        if (popupField == null || popupField.length() <= 0) {
            reval = EMPTY_STRING;
        } // popupField == null || popupField.length() <= 0 
        else {
            reval = popupField;
        } // popupField == null || popupField.length() <= 0
        return reval;
    }
    
    @SuppressLint("NewApi")
    public void setWidth(int width)
    {
        // Converts dp to pixels with rounding. For example, 101 at density 1.5 gives 151.5 + 0.5 =
        // 152.
        this.width = (int) (width * density + 0.5f);
    }
    
    @SuppressLint("NewApi")
    protected String checkEmpty(String popupField)
    {
        String reval;
        // Gives the same result as checkEpty.
        if (popupField == null || popupField.isEmpty()) {
            reval = EMPTY_STRING;
        } // popupField == null || popupField.isEmpty()
        else {
            reval = popupField;
        } // popupField == null || popupField.isEmpty()
        return reval;
    }
    
    public void setHeight(int height)
    {
        this.height = (int) (height * density + 0.5f);
    }
    
    public void setWidthPercent(int percent)
    {
        int widthPercentFinish;
        // Out-of-range percentages fall back to 50. On a display 1080 pixels wide, 120 gives 1080
        // * 50 / 100 = 540.
        if (percent < 0 || percent > 100) {
            widthPercentFinish = SIZE_PERCENT_DEF;
        } // percent < 0 || percent > 100
        else {
            widthPercentFinish = percent;
        } // percent < 0 || percent > 100
        this.width = displaySize.x * widthPercentFinish / 100;
    }
    
    public void setHeightPercent(int percent)
    {
        int heightPercentFinish;
        if (percent < 0 || percent > 100) {
            heightPercentFinish = SIZE_PERCENT_DEF;
        } // percent < 0 || percent > 100
        else {
            heightPercentFinish = percent;
        } // percent < 0 || percent > 100
        // Integer division truncates: 1920 * 33 / 100 is stored as 633, not 633.6.
        this.height = displaySize.y * heightPercentFinish / 100;
    }
    
    public void setXPos(int x)
    {
        xPos = x;
    }
    
    public void setYPos(int y)
    {
        yPos = y;
    }
    
    protected void setOnDismissListener(PopupWindow.OnDismissListener listener)
    {
        popup.setOnDismissListener(listener);
    }
    
    public void dismiss()
    {
        popup.dismiss();
    }
}
