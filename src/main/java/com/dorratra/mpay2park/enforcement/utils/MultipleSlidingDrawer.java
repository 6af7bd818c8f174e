/*
 * Shows parking zones as a horizontal, scrollable strip of bookmarks and, for one bookmark at a
 * time, a slide panel that animates in with a copy of that bookmark at the same horizontal
 * position. A tap or a downward swipe on a strip bookmark hides it and opens the panel. An upward
 * swipe on the copy, a scroll of the strip or a new list animates the panel back out.
 * AnimationViewManager keeps the shared state: currentSlideView is non-null while a panel is
 * shown, lastBookmarkView is the hidden strip bookmark, and needNewOpen chains a close into the
 * next open. OnSlideListener gets the zone and panel on open and the zone on close. The
 * constructor looks up views in the activity, so the activity's layout must already be set.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;

import java.util.HashMap;
import java.util.List;

public class MultipleSlidingDrawer {
	private Activity activity;

	private WindowManager windowManager;
	/**
	 * Read once at construction; onTouchFilter compares bookmark positions against it to detect
	 * clipping at the right edge.
	 */
	private int displayWidth;

	private LinearLayout bookmarksListLayout;
	private LinearLayout slidePanelLayout;
	private HorizontalScrollViewScrollChanged bookmarksListScroll;
	private ViewGroup currentSlideView;
	private TextView bookmarkItemTxtv;
	private LayoutInflater inflater;

	private SwipeViewDetector swipeViewDetectorTopToBottom;
	private SwipeViewDetector swipeViewDetectorBottomToTop;
	private View.OnClickListener bookmarkOnClickListener;

	private AnimationViewManager animationViewManager;
	/**
	 * The strip bookmark whose slide is shown; it stays invisible and without listeners until
	 * onAnimationEnd gives them back.
	 */
	private View lastBookmarkView;

	/**
	 * Labels are cut to this many characters; "Zone #" uses 6 of them, so "Zone #1234567890" (16)
	 * becomes "Zone #123456789".
	 */
	public static final int BOOKMARK_MAX_LENTH = 15;

	private List<ParkingZone> bookmarksList;
	private OnSlideListener onSlideListener;
	/**
	 * Maps zone id to its strip view so openSlide(ParkingZone) can find it; if two zones share an
	 * id, only the later view is kept.
	 */
	private HashMap<Integer, View> parkingZoneViewsHash;


	public MultipleSlidingDrawer(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		initControls();
	}

	private void initControls() {
		bookmarksListLayout = (LinearLayout) activity.findViewById(R.id.bookmarks_list);
		slidePanelLayout = (LinearLayout) activity.findViewById(R.id.slide_panel_layout);
		bookmarksListScroll = (HorizontalScrollViewScrollChanged) activity.findViewById(R.id.bookmarks_list_scroll);

		swipeViewDetectorTopToBottom = new SwipeViewDetector(
				ESwipeMode.TOP_TO_BOTTOM);
		swipeViewDetectorBottomToTop = new SwipeViewDetector(
				ESwipeMode.BOTTOM_TO_TOP);

		animationViewManager = new AnimationViewManager();

		// The panel's copy is placed at the bookmark's window x when it opens, and scrolling
		// changes that x, so any scroll closes the slide.
		bookmarksListScroll.setOnScrollChangedListener(new HorizontalScrollViewScrollChanged.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				if (animationViewManager != null) {
					animationViewManager.closeSlide(null, false);
				}
			}
		});

		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = windowManager.getDefaultDisplay().getWidth();

		bookmarkOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap opens the slide only when onTouchFilter accepts the bookmark, the same
				// check that swipes go through.
				if (animationViewManager != null
						&& swipeViewDetectorTopToBottom != null) {
					if (swipeViewDetectorTopToBottom.onTouchFilter(v)) {
						animationViewManager.openSlide(v);
					}
				}
			}
		};

	}

	public List<ParkingZone> getBookmarksList() {
		return bookmarksList;
	}

	@SuppressLint("UseSparseArrays")
	public void setBookmarksList(List<ParkingZone> bookmarksList) {
		// An open slide starts closing first; its close callback still reports the zone saved when
		// it opened, not a zone from the new list.
		closeSlide();

		if (this.bookmarksList != null) {
			this.bookmarksList.clear();
		}
		this.bookmarksList = bookmarksList;

		bookmarksListLayout.removeAllViews();

		if (bookmarksList != null && !bookmarksList.isEmpty()) {

			LinearLayout bookmarkItemLayout;

			if (parkingZoneViewsHash == null) {
				parkingZoneViewsHash = new HashMap<Integer, View>();
			} else {
				parkingZoneViewsHash.clear();
			}
			for (int i = 0; i < bookmarksList.size(); i++) {
				bookmarkItemLayout = (LinearLayout) inflater.inflate(
						R.layout.bookmark_item_layout, bookmarksListLayout, false);
				bookmarksListLayout.addView(bookmarkItemLayout);
				// openSlideNew reads this index back to fetch the zone from bookmarksList, so it
				// must match the list order.
				bookmarkItemLayout.setTag(i);

				bookmarkItemTxtv = (TextView) bookmarkItemLayout.findViewById(R.id.bookmark_item_txtv);

				ParkingZone parkingZone = (ParkingZone) bookmarksList.get(i);
				String bookmarkText = "Zone #" + parkingZone.number;
				if (bookmarkText.length() > BOOKMARK_MAX_LENTH) {
					bookmarkText = bookmarkText.substring(0,
							BOOKMARK_MAX_LENTH);
				}
				bookmarkItemTxtv.setText(bookmarkText);

				bookmarkItemLayout
				.setOnTouchListener(swipeViewDetectorTopToBottom);
				bookmarkItemLayout.setOnClickListener(bookmarkOnClickListener);
				if (parkingZone != null) {
					parkingZoneViewsHash.put(parkingZone.id,
							bookmarkItemLayout);
				}
			}
		}
	}

	public void openSlide(ParkingZone parkingZone) {
		if (bookmarksListScroll != null && parkingZone != null
				&& parkingZoneViewsHash != null && animationViewManager != null) {
			View slideView = parkingZoneViewsHash.get(parkingZone.id);
			if (slideView != null) {
				// Scrolls the strip to the bookmark's x inside the strip, bringing the bookmark to
				// the strip's left edge before its slide opens.
				bookmarksListScroll.setScrollX((int) slideView.getX());
				animationViewManager.openSlide(slideView);
			}
		}
	}

	public void closeSlide() {
		if (animationViewManager != null) {
			animationViewManager.closeSlide(null, false);
		}
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	private class SwipeViewDetector implements View.OnTouchListener {
		private static final int STOCK_DISTANCE = 5;
		/**
		 * A swipe counts only when the vertical travel between down and up exceeds this many
		 * pixels.
		 */
		private static final int MIN_DISTANCE = 40;
		private float downY, upY;
		private ESwipeMode eSwipeMode;

		public SwipeViewDetector(ESwipeMode eSwipeMode) {
			this.eSwipeMode = eSwipeMode;
		}

		public void onTopToBottomSwipe(View v) {
			if (animationViewManager != null) {
				animationViewManager.openSlide(v);
			}
		}

		public void onBottomToTopSwipe(View v) {
			if (animationViewManager != null) {
				animationViewManager.closeSlide(v, false);
			}
		}

		public boolean onTouchFilter(View v) {
			boolean touchAccess = true;
			int viewWidth = v.getWidth();
			int[] location = new int[2];
			v.getLocationInWindow(location);
			int xpos = location[0];

			// Rejects views hanging 5 px or more past either screen edge: with displayWidth 720
			// and width 100, x=-4 and x=624 pass, but x=-5 and x=625 fail.
			if (xpos + STOCK_DISTANCE <= 0
					|| xpos + viewWidth - STOCK_DISTANCE >= displayWidth) {
				touchAccess = false;
			}

			return touchAccess;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (onTouchFilter(v)) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downY = event.getY();
					break;
				}
				case MotionEvent.ACTION_UP: {
					upY = event.getY();
					// Positive means the finger moved up; for example, down at y=100 and up at
					// y=150 gives -50, which passes the 40 px threshold and, in TOP_TO_BOTTOM
					// mode, opens the slide.
					float deltaY = downY - upY;
					if (Math.abs(deltaY) > MIN_DISTANCE) {
						if (eSwipeMode == ESwipeMode.TOP_TO_BOTTOM
								&& deltaY < 0) {
							onTopToBottomSwipe(v);
							break;
						}
						if (eSwipeMode == ESwipeMode.BOTTOM_TO_TOP
								&& deltaY > 0) {
							onBottomToTopSwipe(v);
							break;
						}

						break;
					}
				}
				}
			}
			// Never consumes the event, so the view's own touch handling and its click listener
			// still run.
			return false;
		}
	}

	private class AnimationViewManager implements Animator.AnimatorListener {
		private LinearLayout bookmarksLayout;
		private LinearLayout currentBookmarkLayout;
		private Interpolator interpolator;
		private static final int DURATION = 500;
		private ViewPropertyAnimator viewPropertyAnimator;
		/**
		 * The bookmark most recently asked to open; while one slide closes to make way for
		 * another, it differs from lastBookmarkView.
		 */
		private View currentBookmarkView;
		/**
		 * When true, onAnimationEnd opens a slide for currentBookmarkView as soon as the closing
		 * animation finishes.
		 */
		private boolean needNewOpen;
		/** The zone of the open slide, as it was when the slide opened */
		private ParkingZone openParkingZone;

		public AnimationViewManager() {
			interpolator = AnimationUtils
					.loadInterpolator(activity,
							android.R.anim.accelerate_interpolator);
		}

		@SuppressLint("NewApi")
		public void closeSlide(View swipedView, boolean needNewOpen) {
			this.needNewOpen = needNewOpen;

			// A bookmark closed by a plain swipe loses its listeners until onAnimationEnd restores
			// them; when the close only leads into a reopen, the view passed in keeps its
			// listeners.
			if (swipedView != null && !needNewOpen) {
				swipedView.setOnTouchListener(null);
				swipedView.setOnClickListener(null);
			}

			// With no slide shown, nothing animates, so onAnimationEnd is not reached and the
			// needNewOpen just set has no effect.
			if (slidePanelLayout != null && currentSlideView != null) {
				viewPropertyAnimator = slidePanelLayout.animate();
				// Only the closing animation gets this listener; onAnimationEnd removes it again,
				// so the opening animation that follows ends without a callback.
				viewPropertyAnimator.setListener(AnimationViewManager.this);
				viewPropertyAnimator
				.setInterpolator(interpolator)
				.setDuration(DURATION)
				.translationY(
						bookmarksListLayout.getHeight()
						- slidePanelLayout.getHeight());
			}
		}

		public void openSlide(View bookmarkView) {
			this.currentBookmarkView = bookmarkView;
			// With a slide already shown, the request becomes a close with needNewOpen set, and
			// onAnimationEnd then opens the new bookmark.
			if (currentSlideView == null && bookmarkView != null) {
				lastBookmarkView = bookmarkView;
				lastBookmarkView.setOnTouchListener(null);
				lastBookmarkView.setOnClickListener(null);
				lastBookmarkView.setVisibility(View.INVISIBLE);

				openSlideNew();
			} else {
				closeSlide(slidePanelLayout, true);
			}
		}

		@SuppressLint("NewApi")
		private void openSlideNew() {
			// The panel starts at the closed offset and animates to 0 below; its content is
			// inflated fresh on every open and removed in onAnimationEnd.
			slidePanelLayout
					.setTranslationY(bookmarksListLayout.getHeight()
							- slidePanelLayout.getHeight());
			inflater.inflate(R.layout.slide_layout, slidePanelLayout);

			currentSlideView = (ViewGroup) slidePanelLayout
					.findViewById(R.id.slide_layout);

			Integer index = null;
			if (currentBookmarkView != null) {
				// The tag set in setBookmarksList is the zone's index; the listener receives the
				// panel before the bookmark copy below is added to it.
				index = (Integer) currentBookmarkView.getTag();
				if (onSlideListener != null && currentSlideView != null) {
					if (index != null && bookmarksList != null) {
						ParkingZone parkingZone = (ParkingZone) bookmarksList.get(index);
						onSlideListener.onSlideOpen(parkingZone,
								currentSlideView);
					}
				}
			}

			bookmarksLayout = (LinearLayout) currentSlideView
					.findViewById(R.id.bookmarks_layout);

			inflater.inflate(R.layout.bookmark_item_layout, bookmarksLayout);

			currentBookmarkLayout = (LinearLayout) bookmarksLayout
					.findViewById(R.id.bookmark_item_layout);

			currentBookmarkLayout
			.setOnTouchListener(swipeViewDetectorBottomToTop);

			if (currentBookmarkView != null) {
				int[] location = new int[2];
				currentBookmarkView.getLocationInWindow(location);
				// Places the copy at the same window x as the hidden strip bookmark.
				currentBookmarkLayout.setTranslationX(location[0]);

				if (index != null && bookmarksList != null
						&& !bookmarksList.isEmpty()) {
					TextView currentBookmarkTxtv = (TextView) bookmarksLayout
							.findViewById(R.id.bookmark_item_txtv);

					ParkingZone parkingZone = (ParkingZone) bookmarksList.get(index);
					openParkingZone = parkingZone;
					String bookmarkText = "Zone #" + parkingZone.number;
					if (bookmarkText.length() > BOOKMARK_MAX_LENTH) {
						bookmarkText = bookmarkText.substring(0,
								BOOKMARK_MAX_LENTH);
					}
					currentBookmarkTxtv.setText(bookmarkText);
				}
			}

			viewPropertyAnimator = slidePanelLayout.animate();
			viewPropertyAnimator.setInterpolator(interpolator)
			.setDuration(DURATION).translationY(0);
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			if (onSlideListener != null && lastBookmarkView != null) {
				// The zone kept at open, since the list may have been replaced while the slide
				// was open.
				if (openParkingZone != null) {
					onSlideListener.onSlideClose(openParkingZone);
				}

			}

			// The next open reuses this view's animator, so the listener is cleared to keep that
			// open from calling back here.
			if (viewPropertyAnimator != null) {
				viewPropertyAnimator.setListener(null);
			}
			if (lastBookmarkView != null) {
				lastBookmarkView.setVisibility(View.VISIBLE);
				lastBookmarkView
				.setOnTouchListener(swipeViewDetectorTopToBottom);
				lastBookmarkView.setOnClickListener(bookmarkOnClickListener);
			}

			// Dropping the panel content lets the next openSlideNew inflate into an empty panel.
			if (currentSlideView != null) {
				currentSlideView.removeAllViews();
			}
			if (slidePanelLayout != null) {
				slidePanelLayout.removeAllViews();
			}

			// This finishes a switch started by openSlide: the waiting bookmark is hidden and its
			// slide opened. Otherwise currentSlideView is cleared, which marks that no slide is
			// open.
			if (needNewOpen && currentBookmarkView != null) {
				lastBookmarkView = currentBookmarkView;
				lastBookmarkView.setVisibility(View.INVISIBLE);
				lastBookmarkView.setOnTouchListener(null);
				lastBookmarkView.setOnClickListener(null);
				openSlideNew();
			} else {
				currentSlideView = null;
			}
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			// do nothing
		}

	}

	/**
	 * Starts closing any open slide, then drops views and listeners; once animationViewManager is
	 * null, openSlide and closeSlide do nothing. The list cleared here is the object given to
	 * setBookmarksList.
	 */
	public void destroy() {
		closeSlide();
		if (bookmarksList != null) {
			bookmarksList.clear();
			bookmarksList = null;
		}
		windowManager = null;
		bookmarksListLayout = null;
		bookmarksListScroll = null;
		slidePanelLayout = null;
		currentSlideView = null;
		bookmarkItemTxtv = null;
		inflater = null;
		swipeViewDetectorTopToBottom = null;
		swipeViewDetectorBottomToTop = null;
		bookmarkOnClickListener = null;
		animationViewManager = null;
		lastBookmarkView = null;
		onSlideListener = null; 
	}

	/**
	 * onSlideOpen receives the freshly inflated panel so content can be added to it; onSlideClose
	 * receives the zone stored when that slide opened.
	 */
	public interface OnSlideListener {

		public void onSlideOpen(ParkingZone parkingZone, View slideView);

		public void onSlideClose(ParkingZone parkingZone);
	}

	public enum ESwipeMode {
		TOP_TO_BOTTOM, BOTTOM_TO_TOP
	}
}
