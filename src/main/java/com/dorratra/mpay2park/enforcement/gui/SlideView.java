/*
 * Runs one slide of the enforcement screen. It finds its views inside a given root view and shows
 * a zone's address, counters and parking spaces from a ParkingSpaceController. Spaces appear
 * either in one grid or in three grids for occupied, expiring and violation spaces, and a toggle
 * picks which. Updates come through setItems, notifyDataSetChanged and search, which refresh the
 * controller status, the counters, the live-read strip and the adapters of the active mode. For
 * zones that are not numerated, an observer on the shared ObserverHandler also starts these
 * refreshes when LPR scan or status signals arrive. The constructor must run initControls before
 * refreshModeView, because refreshModeView uses the views it finds, and destroy unregisters and
 * releases them.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jess.ui.TwoWayGridView;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingSpaceController;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.utils.DateFormatter;
import com.dorratra.mpay2park.enforcement.utils.ObserverHandler;
import com.dorratra.mpay2park.enforcement.utils.Preferences;
import com.dorratra.mpay2park.enforcement.utils.RightAlignedHorizontalScrollView;
import com.dorratra.mpay2park.enforcement.webservice.ViolatedLPRListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SlideView
{
	/**
	 * Created once by liveReadBarScrollStart and reused, so destroy can cancel the one pending
	 * post with removeCallbacks.
	 */
	private Runnable scrollStartRun;
	private MainActivity activity;
	private TextView occuipedTxtv;
	private TextView expiringTxtv;
	private TextView violationTxtv;
	private TextView totalTxtv;
	private TextView totalLabTxtv;
	private TextView addressTxtv;
	/**
	 * Shown only in grid mode; in list mode parkingPlaceLyt, which holds the three category grids,
	 * is shown instead.
	 */
	private TwoWayGridView parkingPlaceGrdv;
	private LinearLayout parkingPlaceLyt;
	private GridView validSpacesGrdv;
	private GridView expiringSpacesGrdv; 
	private GridView violationsSpacesGrdv;
	private TextView lprTxtv;
	/**
	 * The three list-mode adapters are created on the first list-mode refresh and refilled on each
	 * later one.
	 */
	private PSpaceAdapterList occupiedAdapter;
	private PSpaceAdapterList expiringAdapter; 
	private PSpaceAdapterList violationAdapter;
	private View slideView;
	private Preferences preferences;
	private LayoutInflater inflater;
	private ParkingSpaceController parkingSpaceController;
	private TextView subzoneEmptyTxtv;
	/**
	 * Snapshot taken from the controller at construction; destroy clears it.
	 */
	private List<ParkingSpace> items;
	private ParkingSpaceAdapter parkingSpaceAdapter;
	private ViolatedLPRListener violatedLPRListener;
	private ObserverHandler observerHandler;
	private ObserverHandler.Observer observer;
	private Button reportIssueBtn;
	private ToggleButton toggleModeTgl;
	/**
	 * Mirrors the toggle's checked state and decides which container refreshModeView fills and
	 * shows.
	 */
	private boolean isGridListMode;
	private LinearLayout liveReadLyt;
	private LinearLayout liveReadBarLyt;
	private RightAlignedHorizontalScrollView liveReadBarScrl;
	private Handler scrollHndler;
	/**
	 * True while a delayed scroll is pending, so a burst of scan events leads to a single scroll.
	 */
	private AtomicBoolean scrollStart = new AtomicBoolean(false);
	private Typeface lcdTypeface;
	private ImageView statusLprImgv;
	
	/**
	 * The order matters: fields and preferences first, then initControls to find the views, then
	 * the observer, then refreshModeView, which needs both the views and the mode flag set in
	 * initControls.
	 */
	public SlideView(MainActivity activity, View slideView, ParkingSpaceController parkingSpaceController)
	{
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.slideView = slideView;
		preferences = new Preferences(activity);
		// With a null controller, items stays null and every refresh that checks the controller
		// does nothing, which leaves the views as inflated.
		if (parkingSpaceController != null)
		{
			this.parkingSpaceController = parkingSpaceController;
			items = parkingSpaceController.getCloneItems();
		}
		initControls();
		
		// Only zones that are not numerated show live LPR reads, so only they subscribe to scan
		// and status signals.
		if (parkingSpaceController != null && !parkingSpaceController.isParkZoneNumerated())
		{
		  initObserver();
		}
		refreshModeView();
	}

	/**
	 * Starts the listener with the host and port from preferences only when the LPR setting is on
	 * and the zone is not numerated; in every other case it stops the listener. Nothing happens
	 * until a listener has been set.
	 */
	private void refreshViolatedLPRListener()
	{
	  boolean lprStatus = getLprSettings();
	  
	  if (violatedLPRListener != null)
	  {
  	  if (lprStatus && !parkingSpaceController.isParkZoneNumerated() && preferences != null) 
  	  {
  	    violatedLPRListener.start(preferences.getLprHost(), preferences.getLprPort());
  	  }
  	  else
  	  {
        violatedLPRListener.stop();
  	  }
	  }
	}
	
	private void setStatusLpr(int iconIdLprStatus)
	{
	  if (statusLprImgv != null)
	  {
  	  statusLprImgv.setImageResource(iconIdLprStatus);
	  }
	}
	
	/**
	 * Returns false when preferences is null or the key has never been stored.
	 */
	private boolean getLprSettings()
	{
	  boolean result = false;
	  if (preferences != null)
	  {
	    result = preferences.getBoolean("LPR_LISTENER_STATUS", false);
	  }
	  
	  return result;
	}
	/**
	 * In grid mode the grid adapter is built once from a clone of the controller's items, and
	 * later calls only notify it. In list mode each category adapter is created once and then
	 * refilled from the controller's current occupied, violation and expiring lists. After that
	 * exactly one of the two containers is made visible.
	 */
	private void refreshModeView()
	{
	  if (parkingSpaceController != null)
	  {
    	if (isGridListMode) 
    	{
        if (parkingSpaceAdapter == null) 
        {
          parkingSpaceAdapter =
          new ParkingSpaceAdapter(activity,
          R.layout.parking_space_layout,
          parkingSpaceController.getCloneItems());
          parkingPlaceGrdv.setAdapter(parkingSpaceAdapter);
          parkingSpaceAdapter.setNotifyOnChange(true);
        } 
        else 
        {
          parkingSpaceAdapter.setItems(parkingSpaceController.getCloneItems());
        }
    	}
    	else
    	{
    	  if (occupiedAdapter == null)
  	    {
         occupiedAdapter =  new PSpaceAdapterList(activity, R.layout.parking_space_list_item);
         validSpacesGrdv.setAdapter(occupiedAdapter);
        }
    	  occupiedAdapter.setItems(parkingSpaceController.getOccupiedItems());
    	  
        if (violationAdapter == null)
        {
          violationAdapter =  new PSpaceAdapterList(activity, R.layout.parking_space_list_item);
          violationsSpacesGrdv.setAdapter(violationAdapter);
        }
        violationAdapter.setItems(parkingSpaceController.getViolationItems());
        
        if (expiringAdapter == null)
        {
          expiringAdapter =  new PSpaceAdapterList(activity, R.layout.parking_space_list_item);
          expiringSpacesGrdv.setAdapter(expiringAdapter);
          
        }
        expiringAdapter.setItems(parkingSpaceController.getExpiringItems());
    	}
    	// The grid and the list container always have opposite visibility, so only one mode shows
    	// at a time.
    	parkingPlaceGrdv.setVisibility(isGridListMode ? View.VISIBLE : View.GONE);
    	parkingPlaceLyt.setVisibility(isGridListMode ? View.GONE : View.VISIBLE);
	  }
	}
	
	private void showLiveRead(boolean isVisible)
	{
	  if (liveReadLyt != null)
	  {
  	  liveReadLyt.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	  }
	}
	
	private void initControls()
	{
		occuipedTxtv = (TextView) slideView.findViewById(R.id.occuiped_txtv);
		expiringTxtv = (TextView) slideView.findViewById(R.id.expiring_txtv);
		violationTxtv = (TextView) slideView.findViewById(R.id.violation_txtv);
		totalTxtv = (TextView) slideView.findViewById(R.id.total_txtv);
		totalLabTxtv = (TextView) slideView.findViewById(R.id.total_lab_txtv);
		addressTxtv = (TextView) slideView.findViewById(R.id.address_txtv);
		subzoneEmptyTxtv = (TextView) slideView.findViewById(R.id.subzone_is_empty_txtv);
		parkingPlaceGrdv = (TwoWayGridView) slideView.findViewById(R.id.parking_place_grdv);
		parkingPlaceLyt = (LinearLayout)slideView.findViewById(R.id.parking_place_lyt);
		validSpacesGrdv = (GridView)slideView.findViewById(R.id.valid_spaces_grdv);
		expiringSpacesGrdv = (GridView)slideView.findViewById(R.id.expiring_spaces_grdv);
		violationsSpacesGrdv = (GridView)slideView.findViewById(R.id.violations_spaces_grdv);
		reportIssueBtn = (Button) slideView.findViewById(R.id.report_issue_btn);
		liveReadLyt = (LinearLayout) slideView.findViewById(R.id.live_read_lyt);
		toggleModeTgl = (ToggleButton) slideView.findViewById(R.id.toggle_mode_tgl);
		liveReadBarLyt = (LinearLayout) slideView.findViewById(R.id.live_read_bar_lyt);
		liveReadBarScrl = (RightAlignedHorizontalScrollView) slideView.findViewById(R.id.live_read_bar_scrl);
		statusLprImgv = (ImageView) slideView.findViewById(R.id.status_lpr_imgv);
		
		
		// Switching the toggle re-renders the other mode at once, and the activity's filter button
		// is enabled only in grid mode.
		toggleModeTgl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				isGridListMode = isChecked;
				refreshModeView();
				if (activity != null)
				{
					activity.setEnableFilterBtn(isGridListMode);
				}
			}
		});
		
		// Numerated zones keep the total counter and hide both the live-read strip and the toggle.
		// Other zones hide the total and show the strip and the toggle, so there the user can
		// switch modes.
		if (parkingSpaceController != null)
		{
			ParkingZone parkingZone = parkingSpaceController.getCurrentParkingZone();
			addressTxtv.setText(getAddress(parkingZone));			
			if (!parkingSpaceController.isParkZoneNumerated())
			{
				totalTxtv.setVisibility(View.GONE);
				totalLabTxtv.setVisibility(View.GONE);
			}
			showLiveRead(!parkingSpaceController.isParkZoneNumerated());
			toggleModeTgl.setVisibility((parkingSpaceController.isParkZoneNumerated() ? View.GONE : View.VISIBLE));
			// Takes the initial mode from the toggle's current checked state rather than from a
			// stored preference.
			isGridListMode = toggleModeTgl.isChecked();
		}
		
		reportIssueBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (parkingSpaceController != null)
				{
					// A new popup is built for each click and is anchored to the button for the
					// current zone.
					IssueReportPopup issueReportPopup = new IssueReportPopup(activity);
					issueReportPopup.show(reportIssueBtn, parkingSpaceController.getCurrentParkingZone());
				}
			}
		});
		
		if (activity != null)
		{
			activity.setEnableFilterBtn(isGridListMode);
		}
		// The LCD font is loaded here so it is ready before any live-read label is added, and the
		// radar icon is first drawn from the saved LPR setting.
		initLiveReadTxtV();
		refreshRadarStstus();
	}

	/**
	 * Setting the listener at once starts or stops it according to the current settings and zone
	 * type.
	 */
	public void setViolatedLPRListener(ViolatedLPRListener violatedLPRListener)
	{
		this.violatedLPRListener = violatedLPRListener;
		refreshViolatedLPRListener();
	}

	private void initLiveReadTxtV()
	{
		lcdTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/LCDPHONE.TTF");
	}
	
	/**
	 * Appends one LCD-styled plate label to the live-read bar, coloured by the space's status. It
	 * does nothing after destroy has nulled the inflater or the bar.
	 */
	@SuppressLint("InflateParams")
	private void addScanLpr(ParkingSpace parkingSpace)
	{
		if (inflater != null && parkingSpace != null && liveReadBarLyt != null)
		{
			TextView liveReadTxtVItem = (TextView) inflater.inflate(R.layout.live_read_item, null);
			liveReadBarLyt.addView(liveReadTxtVItem);
			liveReadTxtVItem.setTypeface(lcdTypeface);
			liveReadTxtVItem.setTextColor(parkingSpace.getTextColorByStatus());
			String licNumber = ParkingSpace.getLicPlateCorrectUI(parkingSpace.getNumberVar());
			liveReadTxtVItem.setText(licNumber);
		}
	}
	
	
	/**
	 * Posts a scroll to the right end of the live-read bar 300 ms later, on a Handler bound to the
	 * calling thread's looper. While a post is pending, further calls are ignored, and the run
	 * clears the flag again. For example, three scan events arriving within 100 ms produce one
	 * scroll.
	 */
	private void liveReadBarScrollStart()
	{
		if (scrollStartRun == null)
		{
			scrollStartRun = new Runnable()
			{
				@Override
				public void run()
				{
					liveReadBarScrl.scrollTo(liveReadBarLyt.getRight(), 0);
					scrollStart.set(false);
				}
			};
		}
		
		if (scrollHndler == null)
		{
			scrollHndler = new Handler();
		}
		
		if (!scrollStart.get())
		{
			scrollStart.set(true);
			scrollHndler.postDelayed(scrollStartRun, 300);
		}
	}
	
	/**
	 * Rebuilds the strip from scratch, so it always matches the controller's current scan list and
	 * never keeps stale labels. An empty or null list leaves the strip blank.
	 */
	private synchronized void refreshLiveRead()
	{
		if (liveReadBarLyt != null)
		{
			liveReadBarLyt.removeAllViews();
		}
		
		if (parkingSpaceController != null)
		{
			List<ParkingSpace> scanLprItems = parkingSpaceController.getScanLpritems();
			if (scanLprItems != null && scanLprItems.size() > 0)
			{
				for(ParkingSpace item : scanLprItems)
				{
					addScanLpr(item);
				}
			}
		}
	}
	
	/**
	 * The null check on observerHandler means each instance registers at most one observer;
	 * destroy later removes it.
	 */
	private void initObserver()
	{
		if (observerHandler == null)
		{
			observer = new ObserverHandler.Observer()
			{
				@Override
				public void update(String signal)
				{
					if (signal != null)
					{
						// Signals are matched ignoring case. A scan event re-renders everything
						// and scrolls the strip, while a status event only redraws the radar icon.
						if (signal.compareToIgnoreCase("SCAN_LPR_EVENT") == 0)
						{
							if (parkingSpaceController != null)
							{
								setItems(parkingSpaceController.getCloneItems());
								liveReadBarScrollStart();
							}
						}
						else if (signal.compareToIgnoreCase("STATUS_LPR_EVENT") == 0)
						{
							refreshRadarStstus();
						}
					}
				}
			};
			
			observerHandler = ObserverHandler.getInstance();
			observerHandler.addObserver(observer);
		}
	}
	
	/**
	 * Picks gray when the LPR setting is off and red when it is on. Either is replaced by green
	 * whenever the listener reports a connection, even if the setting is off.
	 */
	private void refreshRadarStstus()
	{
	  boolean lprStatus = getLprSettings();
	  int radarRes = lprStatus ? R.drawable.radar_red : R.drawable.radar_gray;
	  if (violatedLPRListener != null)
	  {
      boolean isConnected = violatedLPRListener.isConnected();
      if (isConnected) { radarRes = R.drawable.radar_green; }
	  }
	  setStatusLpr(radarRes);
	}
	
	/**
	 * Joins the non-empty parts as "address, city, state zip". For example, address A, city B,
	 * state S and zip Z give "A, B, S Z"; city B and zip Z alone give "B Z"; a null zone gives an
	 * empty string.
	 */
	private String getAddress(ParkingZone parkingZone)
	{
		StringBuilder address = new StringBuilder();
		if (parkingZone != null)
		{
			boolean isNeedComma = false;
			if (parkingZone.address != null && !parkingZone.address.isEmpty())
			{
				address.append(parkingZone.address);
				isNeedComma = true;
			}
			
			if (parkingZone.city != null && !parkingZone.city.isEmpty())
			{
				if (isNeedComma)
				{
					address.append(", ");
				}
				address.append(parkingZone.city);
				isNeedComma = true;
			}
			
			if (parkingZone.state != null && !parkingZone.state.isEmpty())
			{
				if (isNeedComma)
				{
					address.append(", ");
				}
				address.append(parkingZone.state);
				isNeedComma = true;
			}
			
			if (parkingZone.zipcode != null && !parkingZone.zipcode.isEmpty())
			{
				if (isNeedComma)
				{
					// The zip code follows the earlier parts after a space, not a comma.
					address.append(" ");
				}
				address.append(parkingZone.zipcode);
			}
		}
		return address.toString();
	}
	
	/**
	 * Adapter for one category grid in list mode. It starts empty and is filled through setItems.
	 */
	private class PSpaceAdapterList extends ArrayAdapter<ParkingSpace>
	{
		private ParkingSpace item;
    private int resource;
    private LinearLayout itemLayout;
		private View.OnClickListener onClickListener;
		
		public PSpaceAdapterList(Context context, int resource)
		{
			super(context, resource);
			this.resource = resource;
			if (onClickListener == null)
			{
				onClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View paramView)
					{
						// The popup opens only when none is already showing, so rapid taps do not
						// stack popups.
						if(!ParkingSpacePopup.isActive())
					  {
						  // The tag is the position stored by getView, which maps the tapped row
						  // back to its item.
						  int position = (Integer)paramView.getTag();
						  ParkingSpace parkingSpace = getItem(position);
						  if (parkingSpace != null)
						  {
						    ParkingSpacePopup parkingSpacePopup = new ParkingSpacePopup(activity);
						    parkingSpacePopup.show(parkingSpace, paramView);
						  }
					  }
					}
				};
			}
		}
		
		/**
		 * Shows the plate number as stored, and shows the ticket and acknowledged icons only when
		 * those flags are set.
		 */
		private void fillItem(ParkingSpace item, LinearLayout itemLayout)
		{
		  ImageView ticketImgv = (ImageView)itemLayout.findViewById(R.id.ticket_imgv);
      TextView numberTxtv = (TextView)itemLayout.findViewById(R.id.number_txtv);
      ImageView acknowLicImg = (ImageView)itemLayout.findViewById(R.id.acknow_lic_img);
      
      numberTxtv.setText(item.getNumberVar());
      ticketImgv.setVisibility(item.isTicketed ? View.VISIBLE : View.GONE);
      acknowLicImg.setVisibility(item.isAcknowledged ? View.VISIBLE : View.GONE);
		}
		
		/**
		 * Reuses convertView when it is given. The tag and the click listener are attached only
		 * when the item exists.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		  item = getItem(position);
      if (convertView == null)
      {
        itemLayout =  (LinearLayout)inflater.inflate(resource, null);
      }
      else
      {
        itemLayout = (LinearLayout)convertView;
      }
      
      if (item != null)
      {
        fillItem(item, itemLayout);
        itemLayout.setTag(position);
        itemLayout.setOnClickListener(onClickListener);       
      }
      
      return itemLayout;
		}
		
		/**
		 * Clears the list and adds the items one by one; a null or empty list leaves the adapter
		 * empty. Because an ArrayAdapter notifies on change by default, each clear and add
		 * refreshes the grid.
		 */
		public void setItems(List<ParkingSpace> items)
		{
			clear();
			if (items != null && !items.isEmpty())
			{
				for(ParkingSpace item : items)
				{
					add(item);
				}
			}
		}
		
		public void destroy()
		{
			clear();
			onClickListener = null;
		}
	}
	
	/**
	 * Grid-mode adapter backed by the list passed to its constructor. Each cell shows the plate, a
	 * time label, the ticket and acknowledged icons, and a background chosen by the space.
	 */
	private class ParkingSpaceAdapter extends ArrayAdapter<ParkingSpace> 
  {
      private DateFormatter dateFormatter;
      private int resource;
      private String naStr;
      private View.OnClickListener onClickListener;

      public ParkingSpaceAdapter(Context context, int resource, List<ParkingSpace> items)
      {
        super(context, resource, items);
        this.resource = resource;
        dateFormatter = new DateFormatter(context);
        naStr = context.getString(R.string.n_a);
        onClickListener = new View.OnClickListener()
        {
          @Override
          public void onClick(View paramView)
          {
            if(!ParkingSpacePopup.isActive())
            {
              int position = (Integer)paramView.getTag();
              ParkingSpace parkingSpace = getItem(position);
              if (parkingSpace != null)
              {
                ParkingSpacePopup parkingSpacePopup = new ParkingSpacePopup(activity);
                parkingSpacePopup.show(parkingSpace, paramView);
              }
            }
          }
        };
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        ParkingSpace item = getItem(position);
        LinearLayout itemLayout;
        
        if (convertView == null)
        {
          itemLayout = (LinearLayout) inflater.inflate(resource, parent, false);
        } 
        else 
        {
          itemLayout = (LinearLayout) convertView;
        }
        
        // The tag and the listener are set before the null check, so a cell is clickable even when
        // its item is null; the click handler then skips the popup.
        itemLayout.setTag(position);
        itemLayout.setOnClickListener(onClickListener);

        if (item != null)
        {
          int backgroundResId = item.getBackground();
          
          itemLayout.setBackgroundResource(backgroundResId);
          
          TextView numberSpaceTxtv = (TextView)itemLayout.findViewById(R.id.number_space);
          TextView timeSpaceTxtv = (TextView)itemLayout.findViewById(R.id.time_space);
          ImageView ticketImgv = (ImageView)itemLayout.findViewById(R.id.ticket_imgv);
          ImageView acknowLicImg = (ImageView)itemLayout.findViewById(R.id.acknow_lic_img);
          
          numberSpaceTxtv.setText(ParkingSpace.getLicPlateCorrectUI(item.getNumberVar()));
          
          // A free space without a ticket gets black text and every other state gets white text,
          // against the background from getBackground.
          if (item.status.compareTo(ParkingSpace.EStatus.FREE) == 0 &&  item.isTicketed == false)
          {
            numberSpaceTxtv.setTextColor(Color.BLACK);
          } 
          else
          {
            numberSpaceTxtv.setTextColor(Color.WHITE);
          }

          ticketImgv.setVisibility((item.isTicketed ? View.VISIBLE : View.GONE));

          // The time label is chosen in priority order: a scanned LPR space shows "LPR", an
          // acknowledged space shows the n/a string, and any other space shows its formatted
          // duration.
          String time = "";
          if (item.isScanLpr)
          {
            time = "LPR";
          } 
          else if (item.isAcknowledged)
          {
            time = naStr;
          } 
          else
          {
            time = dateFormatter.getFormattedTimeDurection(item.time);
          }
          
          timeSpaceTxtv.setText(time);
          acknowLicImg.setVisibility((item.isAcknowledged ? View.VISIBLE : View.GONE));
        }

        return itemLayout;
      }

      /**
       * Only redraws the cells from the backing list given at construction; the list passed in is
       * not read.
       */
      public void setItems(List<ParkingSpace> items)
      {
        notifyDataSetChanged();
      }
      
      public void destroy()
      {
        clear();
        onClickListener = null;
      }
  }

	/**
	 * Removes this view's observer from the shared handler, stops the LPR listener and drops a
	 * pending scroll, so none keeps calling into a destroyed view.
	 */
	public void destroy()
	{
		// The same nulling of views and adapters is what makes the later refresh methods skip
		// their work.
		activity = null;
		inflater = null;
		slideView = null;
		
		if (parkingSpaceAdapter != null)
		{
			parkingSpaceAdapter.destroy();
		}	
		parkingSpaceAdapter = null;
		parkingSpaceController = null;
		if (items != null)
		{
			items.clear();
		}
		items = null;
		
		// Unregistering from the shared singleton is what stops later scan and status signals from
		// reaching this instance.
		if (observerHandler != null && observer != null)
		{
			observerHandler.removeObserver(observer);
		}
		
		observerHandler = null;
		observer = null;
		if (violatedLPRListener != null)
		{
			violatedLPRListener.stop();
		}
		violatedLPRListener = null;
		parkingPlaceLyt = null;
		validSpacesGrdv = null;
		expiringSpacesGrdv = null; 
		violationsSpacesGrdv = null;
		parkingPlaceGrdv = null;
		if (occupiedAdapter != null)
		{
		  occupiedAdapter.destroy();
		}
		occupiedAdapter = null;
		if (violationAdapter != null)
		{
		  violationAdapter.destroy();
		}
		violationAdapter = null;
		if (expiringAdapter != null)
		{
		  expiringAdapter.destroy();
		}
		expiringAdapter = null;
		inflater = null;
		if (liveReadBarLyt != null)
		{
			liveReadBarLyt.removeAllViews();
		}
		liveReadBarLyt = null;
		// Only the pending scroll is cancelled; the handler object is left in place.
		if (scrollHndler != null && scrollStartRun != null)
		{
			scrollHndler.removeCallbacks(scrollStartRun);
		}
		preferences = null;
	}
	
	/**
	 * Does not check for null, so it must be called before destroy.
	 */
	public void showSubzoneEmpty(boolean isVisible)
	{
	  subzoneEmptyTxtv.setVisibility((isVisible ? View.VISIBLE : View.GONE));
	}
	
	
	/**
	 * The argument is not read; the data always comes from the controller. The status is refreshed
	 * first, and then the counters, the live strip and the mode view are rebuilt in that order.
	 */
	public void setItems(List<ParkingSpace> items)
	{
		if (parkingSpaceController != null)
		{
			parkingSpaceController.refreshStatus();
		}
		refreshCount();
		refreshLiveRead();
		refreshModeView();
	}
	
	/**
	 * Writes the controller's four counters as plain decimal text. The total stays hidden for
	 * zones that are not numerated, but it is still written.
	 */
	private void refreshCount()
	{
		if (parkingSpaceController != null)
		{
			occuipedTxtv.setText(Integer.toString(parkingSpaceController.occupiedCount));
			expiringTxtv.setText(Integer.toString(parkingSpaceController.expiringCount));
			violationTxtv.setText(Integer.toString(parkingSpaceController.violatedCount));
			totalTxtv.setText(Integer.toString(parkingSpaceController.totalCount));
		}
	}

	/**
	 * A lighter refresh than setItems: it leaves the live-read strip alone and updates only the
	 * adapters that already exist, plus the counters.
	 */
	public void notifyDataSetChanged()
  {
    if (parkingSpaceController != null)
    {
      parkingSpaceController.refreshStatus();
    }
    
    if (parkingSpaceAdapter != null)
    {
      parkingSpaceAdapter.notifyDataSetChanged();
    }
    
    if (occupiedAdapter != null)
    {
      occupiedAdapter.setItems(parkingSpaceController.getOccupiedItems());
    }
    
    if (violationAdapter != null)
    {
      violationAdapter.setItems(parkingSpaceController.getViolationItems());
    }
    
    if (expiringAdapter != null)
    {
      expiringAdapter.setItems(parkingSpaceController.getExpiringItems());
    }
    
    refreshCount();
  }

	/**
	 * Sets the plate filter on the controller and rebuilds through setItems, then
	 * notifyDataSetChanged refills the list adapters again. With no controller, only
	 * notifyDataSetChanged runs.
	 */
	public void search(String string)
	{
		if (parkingSpaceController != null)
		{
			parkingSpaceController.setFilterByNumber(string);
			setItems(parkingSpaceController.getCloneItems());
		}
		
		notifyDataSetChanged();
	}
}
