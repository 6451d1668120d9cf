/*
 * Shows the list of downloads kept by a bound download service, keeps that list refreshed, and
 * manages the upgrade and promotion buttons around it. onStart starts and binds DownloadService,
 * and onServiceConnected stores the binder in the static mService and builds the list adapter
 * through initDownloadsList. The handler runs a polling loop every 1000 ms, but only while refresh
 * is true, and setRefreshable is what sets it. Each pass redraws the list, shows or hides the
 * clear button, and rebinds when the service is gone. onCreateView sets which purchase and
 * promotion buttons appear, based on premium status, the "upgrade_choices_mode" preference and Tag
 * Manager container values, and onSharedPreferenceChanged updates them later. Tapping a finished
 * entry looks up its file by id, and playFile opens a viewer chosen by the file's type.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.download.DownloadService;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.download.DownloadingFileAdapter;
import com.zalnorio.download.IDownloadService;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.ContainerHolderSingleton;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.Song;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDownloads extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener{

	/**
	 * Holds the shared fragment returned by getInstance, and onDestroy clears it only when the
	 * destroyed fragment is this same object.
	 */
	private static FragmentDownloads instance;

	/**
	 * Static and public, so every instance and outside callers share one binder; mConnection sets
	 * it on connect and sets it to null on disconnect, and enqueueUrl and clearDownloaded call
	 * through it directly.
	 */
	public static IDownloadService mService;
	private DownloadingFileAdapter downloadingFileAdapter;
	/**
	 * Gates the polling loop in handler; it starts false, so nothing is polled until
	 * setRefreshable(true) is called.
	 */
	private boolean refresh = false;
	/**
	 * Counts rebind attempts made while mService is null; it is capped at 3 and reset to 0 after
	 * each pass that reaches the service.
	 */
	private int retryCount = 0;

	private ListView listView;
	private MainActivity home;
	private View contentView;

    private TextView mSubscribeButton;
    private TextView mBuyButton;
    private TextView vpnSubscribeButton;
    private TextView vpnBuyButton;
    private TextView clear;
    private ViewGroup mBuyLayout;
    private SharedPreferences prefs;
    private RelativeLayout mainLayout;
    private LinearLayout cleanerButton;
    private LinearLayout rocketVpnButton;

    /**
     * Lazily creates the shared instance, so every later call returns the same fragment until that
     * fragment is destroyed.
     */
    public static FragmentDownloads getInstance() {
        if (instance == null) {
            instance = new FragmentDownloads();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MainActivity; onCreate,
        // onCreateView and every click listener use home afterwards.
        this.home = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs home from onAttach, which runs first; the listener registered here lets preference
        // changes update the buttons, and onDestroy unregisters it.
        prefs = home.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contentView = inflater.inflate(R.layout.download_manager_list_fragment, container, false); 
		mainLayout = (RelativeLayout)contentView.findViewById(R.id.mainlayout);
		listView = (ListView)contentView.findViewById(R.id.dowloadsList);
        mBuyButton =(TextView) contentView.findViewById(R.id.buy_button);
        mSubscribeButton = (TextView) contentView.findViewById(R.id.subs_button);
        mBuyLayout = (ViewGroup) contentView.findViewById(R.id.buy_layout);

        vpnBuyButton =(TextView) contentView.findViewById(R.id.buy_vpn_button);
        vpnSubscribeButton = (TextView) contentView.findViewById(R.id.subs_vpn_button);

        // INVISIBLE keeps the buttons' space in the layout; the container checks further down are
        // the only place that makes them visible.
        vpnBuyButton.setVisibility(View.INVISIBLE);
        vpnSubscribeButton.setVisibility(View.INVISIBLE);

        cleanerButton = (LinearLayout)contentView.findViewById(R.id.cleaner);
        // These visibilities are defaults that the container values below may override.
        cleanerButton.setVisibility(View.VISIBLE);

        rocketVpnButton = (LinearLayout)contentView.findViewById(R.id.rocket_vpn_button);
        rocketVpnButton.setVisibility(View.GONE);

        clear = (TextView)contentView.findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh is switched off during the clear; setRefreshable(true) then posts an
				// immediate message, so the list and the clear button update right after the
				// service clears.
				setRefreshable(false);				
				clearDownloaded();
				setRefreshable(true);
                Tracker tracker = ((DMApplication)home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("downloads").setAction("clear").setLabel("clear").build());
			}
		});

        // Passes this fragment's tag to the host activity so it can look the fragment up later.
        home.setfDownloadsTag(getTag());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Non-premium users get a bottom margin of the ad height from DMApplication, so the list
        // is not covered; premium users get 0.
        int margin = DMApplication.isPremium() ? 0 : DMApplication.getAdMargin();
        lp.setMargins(0, 0, 0, margin);
        mainLayout.setLayoutParams(lp);

        cleanerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker tracker = ((DMApplication)home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("downloads").setAction("cleaner_app").setLabel("click").build());
                MainActivity.showOtherMindgeekApp(home, "com.liquidum.thecleaner", "downloads");
            }
        });

        rocketVpnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker tracker = ((DMApplication)home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("downloads").setAction("rocket_vpn_app").setLabel("click").build());
                MainActivity.showOtherMindgeekApp(home, "com.liquidum.rocketvpn", "downloads");
            }
        });


        // For non-premium users, container values can override the cleaner text and visibility;
        // any exception, including a failing container lookup, is printed and the layout defaults
        // stay.
        if(!DMApplication.isPremium())
        {	
    	    try{
    	    	Container containerTM = ContainerHolderSingleton.getContainerHolder().getContainer();
    	    	if(containerTM!=null)
    	    	{
    	    		if(containerTM.getString("CLEANER_BUTTON_TEXT")!=null && containerTM.getString("CLEANER_BUTTON_TEXT").length()>0)
    	    		{	
    	    			TextView cleanerText = (TextView)cleanerButton.findViewById(R.id.cleaner_text);
    	    			cleanerText.setText(containerTM.getString("CLEANER_BUTTON_TEXT"));
    	    		}

    	    		// Only the exact values "YES" and "NO" change visibility; a null or any other
    	    		// value leaves the cleaner button VISIBLE as set above.
    	    		if(containerTM.getString("CLEANER_SHOW_IN_DOWNLOADS_VIEW")!=null && containerTM.getString("CLEANER_SHOW_IN_DOWNLOADS_VIEW").equals("YES"))
    	    		{
    	    			cleanerButton.setVisibility(View.VISIBLE);
    	    		}
    	    		else if(containerTM.getString("CLEANER_SHOW_IN_DOWNLOADS_VIEW")!=null && containerTM.getString("CLEANER_SHOW_IN_DOWNLOADS_VIEW").equals("NO"))
    	    		{
    	    			cleanerButton.setVisibility(View.GONE);
    	    		}

                    // No "NO" case exists here, so the VPN button stays GONE unless the value is
                    // exactly "YES".
                    if(containerTM.getString("ROCKET_VPN_SHOW_IN_DOWNLOADS_VIEW")!=null && containerTM.getString("ROCKET_VPN_SHOW_IN_DOWNLOADS_VIEW").equals("YES"))
                    {
                        rocketVpnButton.setVisibility(View.VISIBLE);
                    }
    	    	}
    	 	}catch(Exception e)
    	 	{
    	 		e.printStackTrace();
    	 	}
            mBuyButton.setEnabled(true); 
            mBuyButton.setOnClickListener(this);
            mSubscribeButton.setEnabled(true);
            mSubscribeButton.setOnClickListener(this);

            vpnBuyButton.setEnabled(true);
            vpnBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker tracker = ((DMApplication)home.getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_download").setLabel("rocket_vpn_app").build());
                    MainActivity.showOtherMindgeekApp(home, "com.liquidum.rocketvpn", "buy_button_downloads");
                }
            });

            vpnSubscribeButton.setEnabled(true);
            vpnSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker tracker = ((DMApplication)home.getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_download").setLabel("rocket_vpn_app").build());
                    MainActivity.showOtherMindgeekApp(home, "com.liquidum.rocketvpn", "subs_button_downloads");
                }
            });

	        // Mode defaults to 800 when the preference is unset; a value outside 800 to 802
	        // matches no case and leaves both buttons as the layout defined them.
	        int mode = prefs.getInt("upgrade_choices_mode", 800);
	        switch (mode) {
	            case 800:
	                mSubscribeButton.setVisibility(View.GONE);
	                mBuyButton.setVisibility(View.VISIBLE);
	                break;
	            case 801:
	                mSubscribeButton.setVisibility(View.VISIBLE);
	                mBuyButton.setVisibility(View.GONE);
	                break;
	            case 802:
	                mSubscribeButton.setVisibility(View.VISIBLE);
	                mBuyButton.setVisibility(View.VISIBLE);
	                break;
	        }

            String buyButtonTitleExperiments = "";
            String buyButtonBackgroundColorExperiments = "";

            // If an exception occurs partway, it is printed and any title or color already read is
            // kept for the check below.
            try{
                Container containerTM = ContainerHolderSingleton.getContainerHolder().getContainer();
                if(containerTM!=null)
                {
                    if(containerTM.getString("BUY_BUTTON_TITLE").length()>0)
                    {
                        buyButtonTitleExperiments = containerTM.getString("BUY_BUTTON_TITLE");
                    }

                    if(containerTM.getString("BUY_BUTTON_BACKGROUND_COLOR").length()>0)
                    {
                        buyButtonBackgroundColorExperiments = containerTM.getString("BUY_BUTTON_BACKGROUND_COLOR");
                    }

                    // VPN purchase buttons appear only when the flag is "YES" and the VPN app is
                    // not installed, and the layout changes depend on the same mode. Example: on a
                    // 1080 px wide screen, the VPN button gets (int)(0.25 * 1080) = 270 px and the
                    // main button (int)(0.61 * 1080) = 658 px.
                    if(containerTM.getString("ROCKET_VPN_SHOW_IN_BUY_BUTTON").length()>0 && containerTM.getString("ROCKET_VPN_SHOW_IN_BUY_BUTTON").equals("YES") && !(MainActivity.appInstalled(home, "com.liquidum.rocketvpn")))
                    {
                        switch (mode) {
                            case 800:
                                vpnBuyButton.setVisibility(View.VISIBLE);
                                vpnSubscribeButton.setVisibility(View.INVISIBLE);
                                vpnBuyButton.getLayoutParams().width = (int)(0.25 * DMApplication.getScreenWidth());
                                mBuyButton.getLayoutParams().width = (int)(0.61 * DMApplication.getScreenWidth());
                                break;
                            case 801:
                                vpnSubscribeButton.setVisibility(View.VISIBLE);
                                vpnBuyButton.setVisibility(View.INVISIBLE);
                                vpnSubscribeButton.getLayoutParams().width = (int)(0.25 * DMApplication.getScreenWidth());
                                mSubscribeButton.getLayoutParams().width = (int)(0.61 * DMApplication.getScreenWidth());
                                break;
                            case 802:
                                vpnBuyButton.setVisibility(View.VISIBLE);
                                vpnBuyButton.getLayoutParams().width = (int)(0.25 * DMApplication.getScreenWidth());
                                mBuyButton.getLayoutParams().width = (int)(0.61 * DMApplication.getScreenWidth());

                                vpnSubscribeButton.setVisibility(View.VISIBLE);
                                vpnSubscribeButton.getLayoutParams().width = (int)(0.25 * DMApplication.getScreenWidth());
                                mSubscribeButton.getLayoutParams().width = (int)(0.61 * DMApplication.getScreenWidth());
                                break;
                        }

                    }

                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            // Both experiment values must be non-empty to apply them. With only one set, both
            // buttons fall back to the string resources and the layout's background.
            if(buyButtonTitleExperiments.length()>0 && buyButtonBackgroundColorExperiments.length()>0)
            {
                mBuyButton.setText(buyButtonTitleExperiments);
                mBuyButton.setBackgroundColor(Color.parseColor(buyButtonBackgroundColorExperiments));
                mSubscribeButton.setText(buyButtonTitleExperiments);
                mSubscribeButton.setBackgroundColor(Color.parseColor(buyButtonBackgroundColorExperiments));
            }
            else
            {
                mBuyButton.setText(getResources().getString(R.string.product_type_upgrade));
                mSubscribeButton.setText(getResources().getString(R.string.product_type_subscribe));
            }

        }else
	    {
	    	// Premium users see no purchase button. The cleaner shows only when the container says
	    	// "YES" and the app is installed; every other path, including a missing container or
	    	// an exception, hides it.
	    	mSubscribeButton.setVisibility(View.GONE);
	    	mBuyButton.setVisibility(View.GONE);
            vpnBuyButton.setVisibility(View.GONE);
            vpnSubscribeButton.setVisibility(View.GONE);
	        
	        
        	try{

                Container containerTM = ContainerHolderSingleton.getContainerHolder().getContainer();
                if(containerTM!=null)
                {
                    if(containerTM.getString("CLEANER_SHOW_IN_DOWNLOADS_VIEW")!=null && containerTM.getString("CLEANER_SHOW_IN_DOWNLOADS_VIEW").equals("YES"))
                    {
                        if(MainActivity.appInstalled(home, "com.liquidum.thecleaner"))
                        {
                            cleanerButton.setVisibility(View.VISIBLE);
                            if(containerTM.getString("CLEANER_BUTTON_TEXT")!=null && containerTM.getString("CLEANER_BUTTON_TEXT").length()>0)
                            {
                                TextView cleanerText = (TextView)cleanerButton.findViewById(R.id.cleaner_text);
                                cleanerText.setText(containerTM.getString("CLEANER_BUTTON_TEXT"));
                            }
                        }
                        else
                        {
                            cleanerButton.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        cleanerButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    cleanerButton.setVisibility(View.GONE);
                }
            }catch(Exception e)
            {
            	cleanerButton.setVisibility(View.GONE);
            	e.printStackTrace();
            }
	    }

		
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binds on every start. onStop unbinds, so the two calls stay paired across start and stop
		// cycles.
		bindDownloadService();
	}

	private void bindDownloadService(){
		// startService comes before bindService, so the service stays running as a started service
		// after onStop unbinds.
		Intent intent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
		getActivity().startService(intent);
		// BIND_AUTO_CREATE creates the service if it is not already running; the result arrives
		// later through mConnection, not here.
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts one immediate message. It only restarts polling if refresh is already true;
		// otherwise handleMessage does nothing.
		handler.sendMessage(handler.obtainMessage());
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flags below are set whatever the request or result.
        if (requestCode == MainActivity.BUY_PREMIUM_REQ_CODE) {
            // Only a RESULT_OK for either purchase request clears the button flag and calls the
            // matching handler on home; any other result just falls through to the flags below.
            if (resultCode == Activity.RESULT_OK) {
            	MainActivity.adColonyIsButtonUsed = false;
                home.upgradeButttonClicked();
            }
        }else if (requestCode == MainActivity.SUBSCRIBE_TO_PREMIUM_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
            	MainActivity.adColonyIsButtonUsed = false;
                home.subscribeButttonClicked();
            }
        }
        MainActivity.isAdShowenNewLogic = true;
		MainActivity.isInterruptionThirdLogic = true;
    }

	@Override
	public void onStop() {
		super.onStop();
		// The refresh loop stops with the fragment; onResume posts again.
		handler.removeCallbacksAndMessages(null);
		// An explicit unbind does not call onServiceDisconnected, so mService keeps its last
		// binder after this call.
		getActivity().unbindService(mConnection);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate; otherwise prefs would keep a listener for a
		// destroyed fragment.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		// Checking identity means that destroying an old fragment leaves a newer shared instance
		// in place.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Forwards the URL and content type to the service. A RemoteException is printed and
	 * swallowed, so the caller gets no sign of failure.
	 */
	public void enqueueUrl(String url,String contentType){
		try {
			mService.downloadWithContentType(url, contentType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the two-argument form, but also passes a file name to the service.
	 */
	public void enqueueUrl(String url, String name, String contentType) {
		try {
            mService.downloadWithNameAndContentType(url, name, contentType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Asks the service to clear its list. The clear button calls this between switching refresh
	 * off and on.
	 */
	public void clearDownloaded(){
		try {
			mService.clear();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean isRefreshable() {
		return refresh;
	}

	/**
	 * Setting this to false lets the running loop stop at its next tick. Setting it to true posts
	 * a message at once, which starts the loop or adds a pass.
	 */
	public void setRefreshable(boolean refreshable) {
		this.refresh = refreshable;
		if (refreshable){
			handler.sendMessage(handler.obtainMessage());
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// While refresh is false, or after onStop, nothing is done and no message is queued, so
			// the loop stops until setRefreshable(true) or onResume posts again.
			if (refresh){				
				// The adapter is null until the first service connection. Until then each tick
				// only reschedules itself and never tries to rebind.
				if (downloadingFileAdapter != null){ 
					// Redraws rows from the adapter's current data before the clear button state
					// is recomputed.
					downloadingFileAdapter.notifyDataSetChanged();
					if (mService != null){
						try {
							boolean showClearButton = false;
							// A binder call; a RemoteException skips the clear button update for
							// this tick, but retryCount is still reset below.
							List<DownloadingFile> downloadingFiles = mService.getAllFile();
							for(DownloadingFile downloadingFile : downloadingFiles){
								int status = downloadingFile.getStatus();
								// The clear button appears as soon as any file has status 6, is
								// done or has failed, and is hidden when none has.
								if(status == 6 || status == DownloadingFile.STATUS_DONE || status == DownloadingFile.STATUS_FAILED){
									showClearButton = true;
								}
							}
							clear.setVisibility(showClearButton ? View.VISIBLE : View.GONE);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						retryCount = 0;
					}else if (retryCount < 3){
						bindDownloadService();
						retryCount ++;
					}
				}
				// Reschedules itself every 1000 ms for as long as refresh stays true and the fragment
				// is started.
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}		
	};

    /**
     * Connects the bind from bindDownloadService to the static mService, and with it the polling
     * loop and the enqueue methods.
     */
    private ServiceConnection mConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface wraps the raw binder as the service's interface, whether it comes from
			// this process or another one.
			mService = IDownloadService.Stub.asInterface(service);
			// Each connection, including each one after a rebind, builds a new adapter that
			// replaces the list's earlier one.
			if (mService != null)
				initDownloadsList(mService);
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Runs when the connection is lost without an unbind; the null value sends the next
			// polling tick into the rebind branch.
			mService = null;
		}
    };

	@Override
	public void onClick(View v) {
		// The buy and subscribe buttons differ only in their analytics action. Both store
		// "purchase_source" as "download" and open the same payment dialog.
		if (v.getId() == mBuyButton.getId()) 
		{
			Tracker tracker = ((DMApplication)home.getApplication()).getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_download").setLabel("click").build());

			SharedPreferences.Editor editor = prefs.edit();
            editor.putString("purchase_source", "download");
            // commit writes synchronously, so the purchase source is saved before the dialog
            // opens; the write also fires onSharedPreferenceChanged for that key, which ignores
            // it.
            editor.commit();
            home.showPaymentOptionsDialog();

		} else if(v.getId() == mSubscribeButton.getId())
		{
			Tracker tracker = ((DMApplication)home.getApplication()).getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_download").setLabel("click").build());

			SharedPreferences.Editor editor = prefs.edit();
            editor.putString("purchase_source", "download");
            editor.commit();
            home.showPaymentOptionsDialog();
		}
	}


    /**
     * Returns without doing anything when no activity is attached, because the adapter and the tap
     * handler both need home.
     */
    public void initDownloadsList(IDownloadService service){
		if (home == null)
			return;
		try {
			// The adapter is built from the list the service returns at this moment; the polling
			// loop then calls notifyDataSetChanged on it.
			downloadingFileAdapter = new DownloadingFileAdapter(home, R.layout.downloads_list_item, service.getAllFile());
			listView.setAdapter(downloadingFileAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DownloadingFile downloadingFile = downloadingFileAdapter.getItem(position);
					// Only finished entries react to a tap; all others are ignored.
					if (downloadingFile.getStatus() == DownloadingFile.STATUS_DONE){

                        // the last path segment of the url holds the id of the downloaded file
                        String destFilePath = downloadingFile.getUrl();
                        // Example: a URL ending in "/1234" gives the index of the last slash, the
                        // substring "1234" and the file id 1234.
                        int index = destFilePath.lastIndexOf("/");
                        String s = destFilePath.substring(index + 1);
                        int fileId = Integer.parseInt(s);

                        // Returns null when no file has that id, for instance after deletion, and
                        // the user then gets the "not available" toast.
                        FFile f = FFile.Manager.getInstance(home).findFileById(fileId);

                        if (f != null)
                        {
                            // For archives, the parent is played instead of the file itself.
                            if (f.getType() == FFileType.ARCHIVE)
                            {
                                playFile(f.getParent());
                            }
                            else
                            {
                                playFile(f);
                            }
                        }
                        else
                        {
                            ToastUtils.display(getActivity(), getResources().getString(R.string.download_manager_file_not_available));
                        }
					}
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Preference changes that arrive before onCreateView has found the buttons are ignored.
        if (mBuyButton == null || mSubscribeButton == null)
            return;

        // For these keys the text is reset from string resources, not from the stored value, which
        // also replaces any title set by a container experiment.
        if(key.equals("product_name"))
        {
            mBuyButton.setText(home.getResources().getString(R.string.product_type_upgrade));
        }
        else if(key.equals("subscription_name_prefs_name"))
        {
            mSubscribeButton.setText(home.getResources().getString(R.string.product_type_subscribe));
        }
        else if(key.equals("upgrade_choices_mode") && !DMApplication.isPremium()){
            // Same mapping as in onCreateView: 800 buy only, 801 subscribe only, 802 both; premium
            // users keep both hidden.
            int mode = sharedPreferences.getInt("upgrade_choices_mode", 800);

            // Same mapping as in onCreateView: 800 shows buy only, 801 shows subscribe only, 802
            // shows both, and any other value leaves the buttons unchanged.
            switch (mode) {
                case 800:
                    mSubscribeButton.setVisibility(View.GONE);
                    mBuyButton.setVisibility(View.VISIBLE);
                    break;
                case 801:
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    mBuyButton.setVisibility(View.GONE);
                    break;
                case 802:
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    mBuyButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Chooses a viewer by file type: audio, image, video and archive each get their own activity,
     * and anything else goes to an external app through ACTION_VIEW.
     */
    public void playFile(FFile file) {
        if(file.getType() == FFileType.AUDIO) {
            // The whole folder becomes the playlist: every entry returned by the parent's ls
            // becomes a Song. current is the index of the chosen file, or -1 if ls did not return
            // it.
            ArrayList<FFile> files = file.getParent().ls(false, false);
            ArrayList<Song> songs = new ArrayList<Song>(files.size());
            for (FFile f : files) {
                songs.add(new Song(f));
            }
            Intent intent = new Intent(home, AudioPlayerActivity.class);
            intent.putExtra("songs", songs);
            intent.putExtra("current", files.indexOf(file));
            intent.putExtra("collectionName",
                    files.get(0).getParent().getName());
            this.startActivity(intent);
        } else if(file.getType() == FFileType.IMAGE) {

            Intent intent = new Intent(home, ImageViewerActivity.class);
            // The FFile goes into the intent as an extra, so ImageViewerActivity receives the
            // object itself, not a path.
            intent.putExtra("file", file);
            this.startActivity(intent);

        } else if(file.getType() == FFileType.VIDEO) {
            Intent intent = new Intent(home, VideoPlayerActivity.class);
            intent.putExtra("file", file);
            this.startActivity(intent);
        } else if(file.getType() == FFileType.ARCHIVE)
        {
            // Archive files open in the file manager activity; tapping a finished archive in the
            // list plays its parent instead and never reaches this branch.
            Intent intent = new Intent(home, FileManagerActivity.class);
            intent.putExtra("file", file);
            this.startActivity(intent);

        } else {
            try {
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                // Builds a file URI from the full path and pairs it with the file's MIME type, so
                // the system can pick a matching viewer.
                Uri uri = Uri.fromFile(new File(file.getFullPath()));
                i.setDataAndType(uri,
                        file.getMime());
                this.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed app handles that type; the user sees a toast and the
                // trace is printed.
                e.printStackTrace();
                ToastUtils
                        .display(this.getActivity(),
                                getResources()
                                        .getString(
                                                R.string.external_app_to_open_not_found));

            }
        }
    }
}
