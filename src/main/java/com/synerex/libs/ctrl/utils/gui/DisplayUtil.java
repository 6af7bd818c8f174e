package com.synerex.libs.ctrl.utils.gui;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Display helpers.
 */
public class DisplayUtil {

	/**
	 * Gets the display size in pixels.
	 *
	 * @param context the context
	 * @return the display size
	 */
	public static Point getSize(Context context) {
		Point size = new Point();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}
}
