/*
 * Shows the root level of the file manager as a list, a live search over a shared index of files,
 * and, for non-premium users, purchase buttons, a banner ad and promotion tiles. The host activity
 * is stored in onAttach, then onCreate registers for preference changes and builds a receiver, and
 * then onCreateView inflates and binds the views. onCreateView also shows the root content, starts
 * filling the search index in the background and sets up the buttons from preferences and a tag
 * manager container. Typing in the search box queries the index and swaps the folder list for a
 * result list. Tapping a row opens a folder in another activity or hands a file to a viewer
 * through playFile. The receiver is registered in onStart and unregistered in onStop, and it
 * refreshes the list whenever a "new_file" broadcast arrives.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileDB;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.ContainerHolderSingleton;
import com.zalnorio.utils.InvertedIndex;
import com.zalnorio.utils.archive.Archive;
import com.zalnorio.utils.archive.Entry;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.Song;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.zalnorio.views.adapters.FileManagerAdapter;
import com.zalnorio.views.adapters.FileManagerListAdapter;
import com.zalnorio.views.adapters.FilemanagerSearchSuggestionsAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FragmentFiles extends AbstractFilesFragment
                           implements SharedPreferences.OnSharedPreferenceChangeListener,
									      View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shared instance handed out by getInstance; onDestroy clears it only when it still points at
     * the fragment being destroyed, so a newer instance is kept.
     */
    private static FragmentFiles instance;
    public static final String TAG = FragmentFiles.class.getSimpleName();
    public static final int DIALOG_NEW_FOLDER =  0;
    public static final int DIALOG_RENAME =      1;
    public static final int DIALOG_MOVE =        2;
    public static final int DIALOG_CONFIRM_DELETE = 3;

    private SharedPreferences prefs;
    private TextView mSubscribeButton;
    private TextView mBuyButton;
    private TextView vpnSubscribeButton;
    private TextView vpnBuyButton;    
    /**
     * Created in onCreate, registered on the host activity in onStart and unregistered in onStop,
     * so it only receives broadcasts while the fragment is started.
     */
    private BroadcastReceiver newFileReceiver;
    private DMApplication app;
    /**
     * Index held by the application object; InitSearchIndexTask fills it and each change to the
     * search text queries it.
     */
    private InvertedIndex searchIndex;
    /**
     * Created by the first call to displayResults and reused after that; initView sets it back to
     * null so a newly inflated result list gets its own adapter.
     */
    private FilemanagerSearchSuggestionsAdapter searchAdapter;

    /**
     * One shared instance, created on the first call and returned on every later call until it is
     * destroyed.
     */
    public static FragmentFiles getInstance() {
        if (instance == null) {
            instance = new FragmentFiles();
        }
        return instance;
    }

    /**
     * Adds every non-root file to the search index on a worker thread; onPostExecute then makes
     * the search box focusable on the main thread.
     */
    private class InitSearchIndexTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
	    	ArrayList<FFile> files =  filemanager.getAll();
	    	for (FFile file : files ) {
	    	    if ( !file.isRoot() ) {
		    		try {
					    // The exceptions are caught inside the loop, so a file that cannot be
					    // added is skipped and the remaining files are still indexed.
					    searchIndex.add(file, new String[]{"name", "title", "artist", "album"});
				    }
				    catch (SecurityException e) {
				    }
				    catch (IllegalArgumentException e) {
				    }
				    catch (NoSuchFieldException e) {
				    }
				    catch (IllegalAccessException e) {
				    }
	    	    }
	    	}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The search box becomes focusable only after every non-root file has been added to
			// the index, on the main thread that owns the view.
			headerSearch.setFocusable(true);
		}
    	
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // home is set in onAttach, which the fragment lifecycle runs before onCreate, so it is
        // available here.
        prefs = home.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);

        newFileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
    }

    private RelativeLayout headerBar;
    private EditText headerSearch;
    private ListView searchResults;
    private ViewGroup mBuyLayout;
    private LinearLayout cleanerView;
    private LinearLayout rocketVpnView;
    private LinearLayout bannerView; 
    private ImageButton closeButton; 

    private FFile.Manager filemanager;
    private FileManagerAdapter adapter;

    private ListView gridlist;
    
    private View viewer; 

    /**
     * Set in onAttach by a cast, so the host activity must be a FilesActivity or attaching throws
     * ClassCastException.
     */
    private FilesActivity home;

    private PublisherAdView adView;
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the manager's current folder on each resume; if that folder is not the root,
        // displayFolderContent starts FileManagerActivity again.
        refresh();

    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewer = inflater.inflate(R.layout.file_manager_home, container, false);
        cleanerView = (LinearLayout)viewer.findViewById(R.id.cleaner_view);
        rocketVpnView = (LinearLayout)viewer.findViewById(R.id.rocket_view);

        // Must run after viewer is inflated and before the code below, because it looks up the
        // buttons, mBuyLayout and gridlist that the rest of this method uses.
        initView(); 

        filemanager = FFile.Manager.getInstance(home);
        displayFolderContent(filemanager.current());
    	app =  (DMApplication) home.getApplication();
        // Assigned before the task starts because doInBackground reads searchIndex.
        searchIndex = app.getFileManagerIndex();
        
        // From Honeycomb on, execute() runs tasks one at a time on a shared serial queue; the
        // thread pool executor lets indexing run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	new InitSearchIndexTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
        	new InitSearchIndexTask().execute(); 
        }
        	
        if (!DMApplication.isPremium()) {
        	
    		
        	mBuyLayout.setVisibility(View.VISIBLE); 

            // Passing true enables the main buy and subscribe buttons and routes their clicks to
            // onClick in this fragment.
            adaptLayoutForAdds(true);
            
            vpnBuyButton.setEnabled(true); 
            vpnBuyButton.setOnClickListener( new View.OnClickListener() {
        		public void onClick(View v) {
					Tracker t = ((DMApplication)home.getApplication()).getTracker();
			        t.send(new HitBuilders.EventBuilder()
			                .setCategory("ads").setAction("go_premium_mainmenu").setLabel("rocket_vpn_app").build());
        			MainActivity.showOtherMindgeekApp(home,"com.liquidum.rocketvpn", "buy_button_files");
        		}
		    });
			
            vpnSubscribeButton.setEnabled(true); 
            vpnSubscribeButton.setOnClickListener( new View.OnClickListener() {
        		public void onClick(View v) {
					Tracker t = ((DMApplication)home.getApplication()).getTracker();
			        t.send(new HitBuilders.EventBuilder()
			                .setCategory("ads").setAction("go_subscription_mainmenu").setLabel("rocket_vpn_app").build());
        			MainActivity.showOtherMindgeekApp(home,"com.liquidum.rocketvpn", "subs_button_files");
        		}
		    });
            
    		// Mode 800 shows only the buy button, 801 only the subscribe button and 802 both; any
    		// other value leaves the visibility set in the layout. onSharedPreferenceChanged
    		// repeats this switch when the value changes.
    		int mode = prefs.getInt("upgrade_choices_mode", 800); 
    		switch(mode) {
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

    		// An empty string means the container supplied nothing; the custom title and color are
    		// applied only when both are non-empty, otherwise the default string resources are
    		// used.
    		String buyButtontitle = ""; 
    		String buyButtonColor = ""; 

    		
    		// Any exception while reading the container is printed, and the buttons keep the
    		// defaults set above.
    		try {
    			
            	   Container containerTM =  ContainerHolderSingleton.getContainerHolder().getContainer();
                   if (containerTM != null) {
                  	   if (containerTM.getString("BUY_BUTTON_TITLE").length() > 0 ){
                  		   buyButtontitle = containerTM.getString("BUY_BUTTON_TITLE");
                  	   }
                  	   if (containerTM.getString("BUY_BUTTON_BACKGROUND_COLOR").length() > 0 ){
		   				   buyButtonColor = containerTM.getString("BUY_BUTTON_BACKGROUND_COLOR");
                  	   }
                  	   
                  	   if (containerTM.getString("ROCKET_VPN_SHOW_IN_BUY_BUTTON").length() > 0 ){
                  		   if (containerTM.getString("ROCKET_VPN_SHOW_IN_BUY_BUTTON").equals("YES")) {
                  			   // The extra VPN buttons appear only when the container flag is
                  			   // "YES" and that package is not installed on the device.
                  			   if(!MainActivity.appInstalled(home, "com.liquidum.rocketvpn")) {
                  				   switch(mode) {
                  				   case 800:
                  					   vpnBuyButton.setVisibility(View.VISIBLE);
                  					   vpnSubscribeButton.setVisibility(View.INVISIBLE);
                  					   // Each pair splits the screen width, for example 1080 px
                  					   // gives 324 px for the VPN button and 712 px for the main
                  					   // button (1080 × 0.66 = 712.8, truncated).
                  					   vpnBuyButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.3);
                  					   mBuyButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.66);
                  					   break;
                  				   case 801:
                  					   vpnSubscribeButton.setVisibility(View.VISIBLE);
                  					   vpnBuyButton.setVisibility(View.INVISIBLE);
                  					   vpnSubscribeButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.3);
                  					   mSubscribeButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.66);
                  					   break;
                  				   case 802:
                  					   vpnBuyButton.setVisibility(View.VISIBLE);
                  					   vpnBuyButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.3);
                  					   mBuyButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.66);
                  					   vpnSubscribeButton.setVisibility(View.VISIBLE);
                  					   vpnSubscribeButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.3);
                  					   mSubscribeButton.getLayoutParams().width = (int)(DMApplication.getScreenWidth() * 0.66);
                  					   break;
                  				   
                  				   
                  				   }
                  			   
                  			   }
                  		   }
                  	   }
                   }
            } catch (Exception e) {
        	   e.printStackTrace(); 
            }
    		
    		if (buyButtontitle.length() > 0 && buyButtonColor.length() > 0) {
    			mBuyButton.setText(buyButtontitle); 
    			mBuyButton.setBackgroundColor(Color.parseColor(buyButtonColor));
    			mSubscribeButton.setText(buyButtontitle); 
    			mSubscribeButton.setBackgroundColor(Color.parseColor(buyButtonColor));
    		} else {
			     mBuyButton.setText(getResources().getString(R.string.product_type_upgrade));
			     mSubscribeButton.setText(getResources().getString(R.string.product_type_subscribe));
    		}
        } else {
        	mBuyLayout.setVisibility(View.GONE); 

            adaptLayoutForAdds(false);
        }
        
	    bannerView = (LinearLayout) viewer.findViewById(R.id.bannerView);
        if (!DMApplication.isPremium()) {
        	bannerView.setVisibility(View.VISIBLE); 
	    	// The ad view is built and loaded only for non-premium users; premium users get the
	    	// banner container hidden instead.
	    	adView = new PublisherAdView(getActivity());
	   		adView.setAdSizes(AdSize.BANNER); 
	    	adView.setAdUnitId(getResources().getString(R.string.DFP_banner_unit_id));
	    	bannerView.addView(adView); 
	    	adView.loadAd(new PublisherAdRequest.Builder().build());
        } else {
        	bannerView.setVisibility(View.GONE); 
        }
        

	    // The cleaner tile is hidden first, then shown for non-premium users. A container value of
	    // "YES" or "NO" then overrides this, and any other value keeps the tile visible.
	    cleanerView.setVisibility(View.GONE); 
	    
        if (!DMApplication.isPremium()) {
        	cleanerView.setVisibility(View.VISIBLE); 
        	cleanerView.setOnClickListener( new View.OnClickListener() {
    		public void onClick(View v) {
    			Tracker t = ((DMApplication)home.getApplication()).getTracker();
    	        t.send(new HitBuilders.EventBuilder()
    	                .setCategory("main_menu").setAction("cleaner_app").setLabel("click").build());
    			MainActivity.showOtherMindgeekApp(home,"com.liquidum.thecleaner", "main_menu");
    		}
    		});
        	
        	try {
        		   Container containerTM =  ContainerHolderSingleton.getContainerHolder().getContainer();
                   if (containerTM != null) {
                	   if (containerTM.getString("CLEANER_BUTTON_TEXT") != null && containerTM.getString("CLEANER_BUTTON_TEXT").length() > 0) {
                		   TextView cleanerText = (TextView) cleanerView.findViewById(R.id.cleaner_text); 
           	        	   cleanerText.setText(containerTM.getString("CLEANER_BUTTON_TEXT")); 
                	   }
                	   
                	   if (containerTM.getString("CLEANER_SHOW_IN_FILES_VIEW") != null && containerTM.getString("CLEANER_SHOW_IN_FILES_VIEW").equals("YES")) {
                		   cleanerView.setVisibility(View.VISIBLE); 
                	   } else if (containerTM.getString("CLEANER_SHOW_IN_FILES_VIEW") != null && containerTM.getString("CLEANER_SHOW_IN_FILES_VIEW").equals("NO")) {
                		   cleanerView.setVisibility(View.GONE); 
                	   }
                   }
        	} catch (Exception e) {
        		e.printStackTrace(); 
        	}
        }

	    // The VPN tile stays hidden unless the user is not premium and the container flag is
	    // exactly "YES"; the click listener is attached either way for non-premium users.
	    rocketVpnView.setVisibility(View.GONE); 
        if (!DMApplication.isPremium()) {
	      	rocketVpnView.setOnClickListener( new View.OnClickListener() {
	    		public void onClick(View v) {
				Tracker t = ((DMApplication)home.getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder()
				        .setCategory("main_menu").setAction("rocket_vpn_app").setLabel("click").build());
				
				MainActivity.showOtherMindgeekApp(home,"com.liquidum.rocketvpn", "files");
			}
		  });
	      	
	      	try {
	   		   Container containerTM =  ContainerHolderSingleton.getContainerHolder().getContainer();
	           if (containerTM != null) {
	        	   if (containerTM.getString("ROCKET_VPN_SHOW_IN_FILES_VIEW") != null && containerTM.getString("ROCKET_VPN_SHOW_IN_FILES_VIEW").equals("YES")) {
	        		   rocketVpnView.setVisibility(View.VISIBLE); 
	        	   }
	           }
	       } catch (Exception e) {
	       	 e.printStackTrace(); 
	       }
	    }
        
        // The close button finishes the whole host activity, not just this fragment.
        closeButton = (ImageButton) viewer.findViewById(R.id.files_close); 
        closeButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				home.finish(); 
			}
		  });
        return viewer;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        home = (FilesActivity) activity;
    }
    
    private void initView() {
    	// A new results list gets a new adapter on the next search.
    	searchAdapter = null;
    	headerBar     = (RelativeLayout) viewer.findViewById(R.id.header_bar);
    	headerSearch  = (EditText) viewer.findViewById(R.id.search_box);
    	searchResults = (ListView) viewer.findViewById(R.id.filemanager_search_results_listview);
    	mBuyButton  = (TextView) viewer.findViewById(R.id.buy_button);
        mSubscribeButton = (TextView) viewer.findViewById(R.id.subs_button);
        vpnBuyButton  = (TextView) viewer.findViewById(R.id.buy_vpn_button);
        vpnSubscribeButton = (TextView) viewer.findViewById(R.id.subs_vpn_button);
        
        // INVISIBLE rather than GONE keeps the space of these buttons in the layout; only the
        // container branch in onCreateView makes them visible.
        vpnBuyButton.setVisibility(View.INVISIBLE);
        vpnSubscribeButton.setVisibility(View.INVISIBLE);
        
    	mBuyLayout  = (ViewGroup) viewer.findViewById(R.id.buy_layout);
    	gridlist = (ListView) viewer.findViewById(R.id.list_folders);

        headerSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Swallow the enter key so the search box stays single-line
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
        
        searchResults.setOnItemClickListener(this);
        headerSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The index is reset before each search. The query then has every character other
				// than letters, digits, underscore and space removed, so "my-song!" becomes
				// "mysong".
				searchIndex.reset();
				final String searchQuery = headerSearch.getText()
						.toString().replaceAll("[^A-Za-z0-9_ ]", "");
				displayResults(searchIndex.search(searchQuery) , searchQuery);
			}
		});
    }
    
    /**
     * Gets the manager if onCreateView has not set it yet, then shows the manager's current
     * folder.
     */
    public void refresh() {
    	if (filemanager == null) {
    		filemanager = FFile.Manager.getInstance(home);
    	}
        displayFolderContent(filemanager.current());
    }
    
    /**
     * Only the root folder is listed in place; any other folder is passed as an extra to a new
     * FileManagerActivity.
     */
    public void displayFolderContent(FFile f) {
    	if (!f.isRoot()) {
    		Intent intent = new Intent(home, FileManagerActivity.class);
    		intent.putExtra("file", f);
    		startActivity(intent);
    	}
    	else {
    		setAdapter(f);
	        gridlist.setVisibility(View.VISIBLE);
			gridlist.setOnItemClickListener(this);
    	}
    }

    /**
     * Each element of the search result is cast to a set of files and flattened into one list, so
     * a file found in two sets appears twice. The result list is shown only when at least one file
     * was found.
     */
    private void displayResults(List<Object> search, String query) {
		showSearchResults(true);
        ArrayList<FFile> results = new ArrayList<FFile>();
        if (search != null) {
            for (Object obj : search ) {
            	HashSet<FFile> files = (HashSet<FFile>)obj;
            	for (FFile file : files) {
            		results.add(file);
            	}
            }
        }
        showSearchResults(results.size() > 0);

        // The first search creates the adapter; later searches replace its items and pattern and
        // redraw it.
        if (searchAdapter == null) {
        	searchAdapter = new FilemanagerSearchSuggestionsAdapter(home, results);
        	searchAdapter.setPattern(query);
        	searchResults.setAdapter(searchAdapter);
        }
        else {
        	searchAdapter.setItems(results);
        	searchAdapter.setPattern(query);
        	searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Folders at depth 0 are listed by ascending weight; deeper folders use ls's default order.
     * The adapter starts with an empty selection set.
     */
    private void setAdapter(FFile f) {
    	ArrayList<FFile> files = null;
    	
    	if (f.depth() == 0) {
    		files = f.ls(false, FFileDB.WEIGHT, FFile.Sort.ASC);
    	}
    	else {
    		files = f.ls(false);
    	}
    	adapter = new FileManagerListAdapter(this, files, new HashSet<FFile>());
    	gridlist.setAdapter(adapter);
    }

    /**
     * Does nothing when the current folder has no parent.
     */
    public void showParentFolder() {
    	FFile f = filemanager.current().getParent();
		if (f != null) {
			displayFolderContent(f);
		}
    }
    
    
    public void notifyDataSetChanged() {
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * Exactly one of the two lists is visible at a time: the search results or the folder list.
     */
    private void showSearchResults(boolean state) {
        searchResults.setVisibility(state ? View.VISIBLE : View.GONE);
        gridlist.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    /**
     * Screen height minus the header, the banner margins for non-premium users and 80 dp converted
     * to pixels. For example, a 1920 px screen at density 480 with a 150 px header and margins of
     * 100 + 50 gives 1920 − 150 − 150 − 80 × 3 = 1380 px.
     */
    public int getListViewRowHeight() {
        int bannerHeight = (DMApplication.isPremium()) ? 0 : DMApplication.getBottomMenuMargin() + DMApplication.getAdMargin();
        double dpDensity = DMApplication.getScreenDensity();
        int verticalConsumed = 80;
        int availableHeight = (int)((
                        DMApplication.getScreenHeight() -
                        (headerBar.getLayoutParams().height) -
                        bannerHeight -
                        (verticalConsumed * (dpDensity/160.0)))
                );
        return availableHeight;
    }
    
    /**
     * This screen has no multi-selection, so it reports false and the two selection callbacks
     * below do nothing.
     */
    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public void updateMultipleItemsSelection(FFile file) {
    }

    @Override
    public void updateMultipleItemsSelection(Archive archive, Entry entry) {
    }

    /**
     * Unregisters the preference listener registered in onCreate, so this fragment gets no
     * callbacks after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("onStart", "onStart");
        if ( home !=  null) {
            home.registerReceiver(newFileReceiver, new IntentFilter("new_file"));
        }
    }
    
    @Override
    public void onStop() {
    	super.onStop();
        if ( home !=  null) {
            home.unregisterReceiver(newFileReceiver);
        }
    }

    /**
     * Both buttons store "mainmenu" as the purchase source with commit(), which writes
     * synchronously before the payment dialog opens. The two static flags are set for every click
     * that reaches this method.
     */
    @Override
	public void onClick(View v) {
		if (v.getId() == mBuyButton.getId()) {
            Tracker t = ((DMApplication)home.getApplication()).getTracker();
	        t.send(new HitBuilders.EventBuilder()
	                .setCategory("ads").setAction("go_premium_mainmenu").setLabel("click").build());
            	SharedPreferences.Editor editor = prefs.edit();
    			editor.putString("purchase_source", "mainmenu");
    			editor.commit();
            home.showPaymentOptionsDialog();
		} else if(v.getId() == mSubscribeButton.getId()) {
			Tracker t = ((DMApplication)home.getApplication()).getTracker();
	        t.send(new HitBuilders.EventBuilder()
	                .setCategory("ads").setAction("go_subscription_mainmenu").setLabel("click").build());
			
	        SharedPreferences.Editor editor = prefs.edit();
			editor.putString("purchase_source", "mainmenu");
			editor.commit();
			home.showPaymentOptionsDialog();
		}
		MainActivity.isAdShowenNewLogic = true;
		MainActivity.isInterruptionThirdLogic = true;
	}

	/**
	 * Hides the search results first. A search event is tracked only when the tapped row came from
	 * the search results adapter.
	 */
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        showSearchResults(false);
        if (listView.getAdapter() instanceof FilemanagerSearchSuggestionsAdapter) {
			Tracker t = ((DMApplication)home.getApplication()).getTracker();
	        t.send(new HitBuilders.EventBuilder()
	                .setCategory("main_menu").setAction("search_from_main_menu").setLabel("search_from_main_menu").build());

        }
        FFile f = (FFile)listView.getAdapter().getItem(position);
        Log.i("file.getFullPath();", "" +  f.getFullPath());
        if (f != null) {
	        // Rows at depth 2 or less are always treated as folders. Deeper rows open as folders
	        // only when they are directories; anything else goes to playFile.
	        if (f.depth() <= 2) {
	        	displayFolderContent(f);
	        }
	        else {
	        	if (f.isDirectory()) {
	        		displayFolderContent(f);
	        	}
	        	else {
	        		playFile(f);
	        	}
	        }
        }
    }
    
    /**
     * Picks a viewer by file type. Audio builds a playlist from the files in the same folder,
     * starting at the tapped file's index. Images and videos open in their own viewer, archives
     * open in FileManagerActivity, and any other type goes to ACTION_VIEW with the file's URI and
     * MIME type.
     */
    public void playFile(FFile file) {
		if (file.getType() == FFileType.AUDIO) {
			ArrayList<FFile> files = file.getParent().ls(false, false);
			ArrayList<Song> songs = new ArrayList<Song>(files.size());
			for (FFile f : files) {
				songs.add(new Song(f));
			}
			Intent intent = new Intent(home, AudioPlayerActivity.class);
			intent.putExtra("songs", songs);
			intent.putExtra("current", files.indexOf(file));
			// The collection name comes from the parent of the first listed file, which is the
			// folder that holds the tapped file.
			intent.putExtra("collectionName", files.get(0).getParent().getName());
			startActivity(intent);
		}
		else if (file.getType() == FFileType.IMAGE) {
			Intent intent = new Intent(home, ImageViewerActivity.class);
			intent.putExtra("file", file);
			startActivity(intent);
		}
		else if (file.getType() == FFileType.VIDEO) {
			Intent intent = new Intent(home, VideoPlayerActivity.class);
			intent.putExtra("file", file);
			startActivity(intent);
		}
		else if (file.getType() == FFileType.ARCHIVE) {
			Intent intent = new Intent(home, FileManagerActivity.class);
    		intent.putExtra("file", file);
    		startActivity(intent);
		}
		else {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(file.getFullPath()));
			i.setDataAndType(uri, file.getMime());
			startActivity(i);
		}
    }
    
	/**
	 * Returns true when the fragment handled the back press. If results are showing, it clears the
	 * text, which runs the search again with an empty query. Otherwise it moves up one folder, and
	 * at depth 0 it returns false so the activity handles the press.
	 */
	public boolean onBackPressed() {
        boolean handled = true;
        if (searchResults.getAdapter() != null && searchResults.getAdapter().getCount() > 0) {
            headerSearch.setText("");
        }
        else {
	        boolean consume = filemanager.current().depth() > 0;
	        if (consume) {
	            showParentFolder();
	        }
	        else {
	        	handled = false;
	        }
        }
        return handled;
	}

    public void hideKeyboard() {
        DMApplication.showKeyboard(headerSearch, false);
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Preference changes can arrive before onCreateView has bound the buttons, because the
		// listener is registered in onCreate.
		if (mSubscribeButton == null && mBuyButton == null) return; // views not created yet

		// A change to either name resets the button text to the default string resource; the new
		// stored value itself is not read.
		if (key.equals("product_name")) {
			mBuyButton.setText(home.getResources().getString(R.string.product_type_upgrade));
		} else if (key.equals("subscription_name_prefs_name")) {
			mSubscribeButton.setText(home.getResources().getString(R.string.product_type_subscribe));
		} else if (key.equals("upgrade_choices_mode")) {
			int mode = sharedPreferences.getInt("upgrade_choices_mode", 800); 
    		switch(mode) {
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
	 * With true, the buy layout is shown only to non-premium users and both buttons send their
	 * clicks to this fragment. With false, the layout is hidden and the folder list is placed
	 * below the header, aligned to the bottom with a 40 dp bottom margin.
	 */
	public void adaptLayoutForAdds(boolean billingSupported) {
		if (billingSupported) {
			mBuyLayout.setVisibility(DMApplication.isPremium() ? View.GONE : View.VISIBLE);
			mBuyButton.setEnabled(true);
			mBuyButton.setOnClickListener(this);
			mSubscribeButton.setEnabled(true);
			mSubscribeButton.setOnClickListener(this);
		} else {
			mBuyLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams res = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			res.setMargins(0, 0, 0, ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 40));
			res.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			res.addRule(RelativeLayout.BELOW, R.id.header_bar);
			gridlist.setLayoutParams(res);
		}
	}
}
