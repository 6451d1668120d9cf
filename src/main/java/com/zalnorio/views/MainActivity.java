/*
 * Hosts the app's two pages, a web browser and a download manager, in a swipeable pager, and runs
 * the monetisation logic around them: a banner ad, interstitials chosen by one of three
 * configurable logics, an upgrade or subscribe dialog, a timed rating prompt, a launch video ad,
 * and rewarded videos that grant a timed premium trial. onCreate reads the "dm_preferences" store,
 * a server interval and a Tag Manager container into fields, sets up the ad libraries and
 * registers a package-install receiver. Each onResume then uses those fields and persisted keys
 * such as "show_openx_video", "interstitials_first_time" and the two offer-state keys to decide
 * what to show. Ad and dialog callbacks write back static flags and preference values that the
 * next onResume reads, so the order of resume, callback and resume matters.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.utils.ContainerHolderSingleton;
import com.zalnorio.utils.OrientationManager;
import com.zalnorio.utils.VPNAlarm;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.liquidum.openxlib.lib.OpenXVideoInterstitialListener;
import com.liquidum.openxlib.lib.OpenXVideoVASTInterstitial;
import com.elrilor.io.NetJSONTask;
import com.elrilor.io.NetTask;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity that binds the two main components of the app together:
 * FragmentDownloads and FragmentBrowser
 *
 */
public class MainActivity extends DPBBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, OrientationManager.OrientationChangeListener, FragmentBrowser.OnFullScreenListener, AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener, OpenXVideoInterstitialListener {

	public static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Soft-keyboard detection state shared with the global layout listener set up in onCreate:
	 * heightDiff is the window root height minus the home container height, treshold is the screen
	 * density ratio times 150, and keyboardShown keeps showBottomBar from being called again on
	 * every layout pass once a state change has been handled.
	 */
	private static View activityRootView;
	private static int heightDiff = 0;
	private static int treshold = 0;
	private static boolean keyboardShown = false;

	/**
	 * Page indices used both as pager positions and as list indices in HomeFragmentPagerAdapter;
	 * the adapter adds them in this order with List.add(index, ...), so the values must stay 0 and
	 * 1 or that constructor throws IndexOutOfBoundsException.
	 */
	public static final int WEB_BROWSER = 0;
	public static final int DOWNLOAD_MANAGER = 1;
	
	public static final int BUY_PREMIUM_REQ_CODE = 21212;
	public static final int SUBSCRIBE_TO_PREMIUM_REQ_CODE = 31313;
	
	/**
	 * Values for interstitialsWhichLogic, picked in onResume: 101 shows the upgrade dialog and an
	 * interstitial on every resume, 102 draws a random outcome once per session, 103 shows a fixed
	 * number of consecutive interstitials per app load and per session.
	 */
	public static final int INTERSTITIALS_WHICH_LOGIC_101 = 101;
	public static final int INTERSTITIALS_WHICH_LOGIC_102 = 102;
	public static final int INTERSTITIALS_WHICH_LOGIC_103 = 103;

	/**
	 * Values for interstitialsNotAvailableLogic, read only in onInterstitialFailedNewLogic under
	 * logic 102: SKIP marks the ad as shown, SHOW_UPGRADE opens the upgrade dialog, and KEEP_TIMER
	 * has no branch there, so a failed load then changes nothing.
	 */
	public static final int INTERSTITIALS_NOT_AVAILABLE_LOGIC_SKIP = 201;
	public static final int INTERSTITIALS_NOT_AVAILABLE_LOGIC_SHOW_UPGRADE = 202;
	public static final int INTERSTITIALS_NOT_AVAILABLE_LOGIC_KEEP_TIMER = 203;
	
	/**
	 * Compared with the result code, not the request code, in onActivityResult; any activity that
	 * finishes with this code makes this activity open the payment options dialog.
	 */
	public static final int SHOW_PAYMENT_OPTIONS_DIALOG = 41414;
	
	/**
	 * When true, onCreate marks the application premium before any isPremium check runs, so
	 * banners, interstitials and the launch video are all skipped.
	 */
	public static boolean TEST_PREMIUM_MODE = false;

	private CustomViewPager pager = null;
	private HomeFragmentPagerAdapter mPagerAdapter;
	
	/**
	 * Tags under which the browser, downloads and files fragments are registered; they are set
	 * from outside through the setters, and getFragBrowser and getFragDownloads look the fragments
	 * up with them.
	 */
	private String fBrowserTag;
	private String fDownloadsTag;
	private String fFilesTag;

	/** Banner ad container */
	private LinearLayout bannerView;
	/**
	 * bannerNormalLp is the banner layout captured in onCreate; bannerFullScreenLp is built lazily
	 * in onFullScreen as a copy aligned to the bottom of the parent, and the two are swapped as
	 * the browser enters and leaves full screen.
	 */
	private RelativeLayout.LayoutParams bannerNormalLp;
	private RelativeLayout.LayoutParams bannerFullScreenLp;

	private OrientationManager orientationManager;
	private boolean portraitLock;
	/**
	 * Last known screen orientation: starts from the configuration and is updated in
	 * onOrientationChanged, except while the launch video is pending.
	 */
	private int orientation;
	private SharedPreferences prefs;
	/**
	 * Records whether the browser was already full screen when the device turned to landscape, so
	 * that turning back to portrait only restores normal mode if full screen was entered by the
	 * rotation.
	 */
	private boolean isFullScreen;
	/**
	 * URL from a VIEW intent at launch; the adapter hands it once to the browser fragment as its
	 * "url" argument and then clears it.
	 */
	private String externalUrl = "";
	/**
	 * Set while a WebChromeClient custom view replaces the whole content view; callback is kept so
	 * onBackPressed can tell the web view the custom view was hidden.
	 */
	private boolean isCustomViewShown;
	private WebChromeClient.CustomViewCallback callback;
	private final Context context = this;

	/**
	 * Minimum milliseconds between upgrade dialogs under logic 101; it defaults to 2000, is loaded
	 * from preferences, and is replaced by the server's "duration" in seconds times 1000.
	 */
	private int intervaDuration;

	private Intent intent;

	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Rewarded-video settings read from the Tag Manager container in onCreate; the hours are how
	 * long a premium trial earned by watching lasts, and both flags stay false for premium users
	 * because the container is not read for them.
	 */
	boolean adColonyEnabled=false;
	boolean vungleEnabled=false;
	boolean quitInterstitialEnabled = false;
	int adColonyHours,vungleHours;
	public static String adColonyShowInFilesView;
	public static String adColonyShowInDownloadsView;
	public static String adColonyShowFreeOffer;
	public static String adColonyShowInSettingsView;
	public static String gcmSenderId;
	/**
	 * Rewarded AdColony ad, created only when AdColony is enabled; isAdColonyAvailable mirrors the
	 * library's availability callback and gates the promo button in the payment options dialog.
	 */
	private AdColonyV4VCAd v4vc_ad;
	private boolean isAdColonyAvailable;
	/**
	 * True from onResume to onStop; the rating timer and showRatingDialog only display the dialog
	 * while the activity is in front.
	 */
	private boolean isInFront = false;
	
	/**
	 * The rating timer fires 60 seconds after onCreate; ratingDialogIntervalHours (24 unless the
	 * container overrides it) is the minimum gap since the last rating dialog before a new timer
	 * is started.
	 */
	private CountDownTimer ratingDialogCountDownTimer;
	private int ratingDialogIntervalHours;
	
	/**
	 * Interstitial tuning from the container: which logic to run, the percentages used by logic
	 * 102's random draw, what to do when an ad fails to load, and the seconds after which a return
	 * counts as a new session.
	 */
	private int interstitialsWhichLogic;
	/**
	 * Static so the static app launchers below can set it; true once an interstitial or upgrade
	 * dialog has been shown or the user was sent to another app, and under logics 102 and 103 it
	 * blocks the rating dialog.
	 */
	public static boolean isAdShowenNewLogic ;
	private int interstitialsPercentNone;
	private int interstitialsPercentUpgrade;
	private int interstitialsPercentInterstitial;
	private int interstitialsNotAvailableLogic;
	private int interstitialsIntervalNewSession;
	/**
	 * True while the upgrade dialog is open; it blocks a second upgrade dialog and the rating
	 * dialog, and only the dialog's buttons and cancel listener clear it.
	 */
	private boolean isBuyDialogShown;
	
	/**
	 * Set by the static launchers and by the VPN notification path when the user is sent to
	 * another app; under logic 103 the next onResume clears it and skips that resume's ad step.
	 */
	public static boolean isInterruptionThirdLogic;

	/**
	 * Logic 103 counters: interstitialsApploadNumber is how many consecutive interstitials remain
	 * for this app load, isAdShowenThirdLogic switches onResume from load ads to session draws,
	 * and interstitialsSessionNumber counts session interstitials left.
	 */
	public int interstitialsApploadNumber;
	private int interstitialsSessionNumber;
	public boolean isAdShowenThirdLogic;

	/**
	 * Logic 103 session draw percentages; a draw below the "none" value shows nothing and a draw
	 * up to none plus upgrade shows the upgrade dialog, with everything above going to an
	 * interstitial.
	 */
	private int interstitialsSessionPercentNone;
	private int interstitialsSessionPercentUpgrade;

	private int interstitialsSessionPercentInterstitial;
	/**
	 * Container value that interstitialsSessionNumber is reset to when both counters run out or an
	 * ad fails to load; isAdSessionThirdLogic marks that the last session draw chose an
	 * interstitial.
	 */
	private int interstitialsContainerSessionNumber;
	private boolean isAdSessionThirdLogic;
	/**
	 * adColonyIsShowing is set when a rewarded AdColony video starts and makes onResume skip the
	 * interstitial logic until the trial confirmation or expiry message clears it.
	 */
	public static boolean adColonyIsShowing;
	public static boolean adColonyIsButtonUsed;
	
	/**
	 * Launch video ad state: skipping is only honoured once openXIsSkipAllowed is true,
	 * openXCountDownTimer counts down the seconds before a skip, and openXIsUsed marks that the
	 * video view owns the screen.
	 */
	private boolean openXIsSkipAllowed;
	private TextView openXSkipTextView;
	private CountDownTimer openXCountDownTimer;
	private OpenXVideoVASTInterstitial mVideoView;
	/**
	 * Static flag that logic 101 uses to allow only one interstitial until a load fails;
	 * showInterstitial checks it before building a request.
	 */
	public static boolean isAdShowen;
	/**
	 * Price text shown on the purchase button of the payment options dialog; 801 mode appends a
	 * per-month suffix to it.
	 */
	public static String paymentProductPrice;
	/**
	 * Keeps requesting a banner on each resume until one loads; the listener clears it on the
	 * first successful load.
	 */
	private boolean loadBannerBrowser =true;
    public static boolean openXIsUsed;
    private PublisherInterstitialAd interstitial;
	private PublisherAdView adView;

	/**
	 * Rewarded Vungle listener: only a completed view has an effect, and it posts
	 * vungleBecomePremium to the UI thread because that method finishes and restarts the activity.
	 */
	private final EventListener vungleListener = new EventListener(){
		@Override
		public void onAdEnd() {
			// Called when the user leaves the ad and control is returned to your application

			Log.e(TAG, "vungleListener onAdEnd");
		}

		@Override
		public void onAdStart() {
			// Called before playing an ad
			Log.e(TAG, "vungleListener onAdStart");
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,int videoDurationMillis) {
			// A partly watched video only logs, so the trial is granted only for a full view.
			if(isCompletedView){
				Log.e(TAG, "vungleListener isCompletedView onVideoView");
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						vungleBecomePremium();
					}
				});
			}else{
				Log.e(TAG, "vungleListener NO COMPLETED onVideoView");
			}
		}

		@Override
		public void onCachedAdAvailable() {
			Log.e(TAG, "vungleListener onCachedAdAvailable");
		}

		@Override
		public void onAdUnavailable(String arg0) {
			Log.e(TAG, "vungleListener onAdUnavailable");
		}
	};
	
    /**
     * Registered in onCreate for package-added broadcasts with the "package" scheme and
     * unregistered in onDestroy; it reacts only when the installed package matches
     * packageNameToInstall, which the static store launchers set before opening the store.
     */
    final BroadcastReceiver pkgAddedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String packageName = intent.getDataString();
                    // The broadcast data string has the form "package:<name>", so a contains check
                    // is used; for example "package:com.example.app" matches a target of
                    // "com.example.app".
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && packageName != null && packageNameToInstall!=null && packageNameToInstall.length()>0 && packageName.contains(packageNameToInstall)) {
                    	// The target is cleared first so a later broadcast for the same package
                    	// does not repeat the reload and restart.
                    	packageNameToInstall = "";
                    	reloadHomePage();
                		try {
							Container containerTM = ContainerHolderSingleton.getContainerHolder().getContainer();
							if (containerTM != null){
								// Either container key set to "YES" brings MainActivity back to
								// the front after the install; container errors are only logged.
								if(containerTM.getString("REDIRECT_AFTER_SUBSCRIBE_ENABLED")!=null && containerTM.getString("REDIRECT_AFTER_SUBSCRIBE_ENABLED").equals("YES")){
									Intent homeIntent = new Intent( context, MainActivity.class );
									MainActivity.this.startActivity(homeIntent);
								}
								else if(containerTM.getString("CLEANER_REDIRECT_AFTER_INSTALL")!=null && containerTM.getString("CLEANER_REDIRECT_AFTER_INSTALL").equals("YES")){
									Intent homeIntent = new Intent( context, MainActivity.class );
									MainActivity.this.startActivity(homeIntent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                }
            };
	
	/**
	 * Setup order matters: preferences and the premium flag are read before the layout, the pager
	 * and banner are built before the keyboard listener uses them, and the intent URL is stored
	 * before the adapter can read it. The ad logic is configured only for non-premium users, and
	 * the install receiver is registered last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any isPremium check below, since those checks decide whether banners,
		// the launch video and the container-driven ad logic are set up.
		if(TEST_PREMIUM_MODE){
			DMApplication.setPremium(true);
		}
		gcmSenderId= getResources().getString(R.string.gcm_senderId);
		Crittercism.initialize(getApplicationContext(),getResources().getString(R.string.crittercism_app_id));
		prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
		portraitLock = prefs.getBoolean("portrait_lock", false);
		// The listener is removed in onDestroy; while registered, a change to "portrait_lock"
		// re-applies the orientation rule through registerOrientationChange.
		prefs.registerOnSharedPreferenceChangeListener(this);

		orientation = getResources().getConfiguration().orientation;

		// Opens the WebView favicon database in the app's private "icons" directory so the browser
		// can store site icons there.
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

		setContentView(R.layout.main);
		bannerView = (LinearLayout) findViewById(R.id.bannerView);
		bannerView.setVisibility(DMApplication.isPremium()?View.GONE:View.VISIBLE);
		pager = (CustomViewPager) findViewById(R.id.pager);
		mPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
		// With two pages, a limit of 2 keeps both fragments attached whichever page is current, so
		// getFragBrowser and getFragDownloads can find them.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(mPagerAdapter);
		activityRootView = findViewById(R.id.homeContainer);
		// Create the adView.
		adView = new PublisherAdView(this);
		adView.setAdSizes(AdSize.BANNER); 
		adView.setAdUnitId(getResources().getString(R.string.DFP_browser_banner_unit_id)); 
		bannerView.addView(adView);
		
		// Runs on every layout pass. Example: with a density ratio of 2 the threshold is 300
		// pixels; a root height of 1920 and a container height of 1500 give a difference of 420,
		// so the keyboard is treated as open and showBottomBar(false) runs once. A difference
		// exactly equal to the threshold changes nothing.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();

						treshold = DMApplication.getIntScreenDensityRatio() * 150;
						if (heightDiff > treshold && !keyboardShown) {
							showBottomBar(false);
						} else if (heightDiff < treshold && keyboardShown) {
							showBottomBar(true);
						}
					}
				});

		// A VIEW intent carries the page to open; its data URI is kept in externalUrl and used
		// when the adapter builds the browser page.
		intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if ((action != null) && action.equalsIgnoreCase("android.intent.action.VIEW")) {
				Uri data = intent.getData();
				if (data != null)
					externalUrl = data.toString();
			}
		}
		//show file downloader
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("show_downloads"))
			pager.setCurrentItem(DOWNLOAD_MANAGER, false);
		else
			pager.setCurrentItem(WEB_BROWSER, false);

		// The browser page disables download list refreshing, hides the keyboard and gradient, and
		// forces portrait; the downloads page enables refreshing, shows the gradient and logs a
		// "Downloads" screen view. On versions before Honeycomb, swiping is turned off on the
		// browser page and back on for downloads.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case WEB_BROWSER:
					// When the browser page is selected the downloads fragment may not be attached
					// yet, hence the null check here.
					if (getFragDownloads() != null)
						getFragDownloads().setRefreshable(false);
					getFragBrowser().hideKeyboard();
					getFragBrowser().showRightGradient(false);
					orientationManager.setOrientationChangedListener(null);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						pager.setPagingEnabled(false);
					}
					break;
				case DOWNLOAD_MANAGER:
					getFragDownloads().setRefreshable(true);
					getFragBrowser().showRightGradient(true);
		            Tracker t = ((DMApplication) getApplication()).getTracker();
		            t.setScreenName("Downloads");
		            t.send(new HitBuilders.AppViewBuilder().build());
					
					orientationManager.setOrientationChangedListener(null);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						pager.setPagingEnabled(true);
					}
					break;
				}
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The browser's right-edge gradient is hidden as soon as the user starts dragging,
				// before a page is selected.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					getFragBrowser().showRightGradient(false);
				}
			}
		});

		// Captured before any full screen change so onFullScreen can restore the original
		// placement.
		bannerNormalLp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		orientationManager = new OrientationManager(this);
		// Shows the dialog carried by a notification, if the launching intent has one.
		notifyFromIntent(intent);
		
		// Last server-supplied interval, or 2000 ms when the server has never answered.
		intervaDuration = prefs.getInt("show_sliding_banner_or_dialog_interval_duration", 2000);
		
		// Asynchronous fetch of the upgrade dialog interval. Example: {"ad":{"duration":30}} sets
		// intervaDuration to 30000 ms and persists it. A failed request or missing key leaves the
		// stored value unchanged.
		NetJSONTask task = new NetJSONTask(new NetTask.OnProcessListener() {
		 
		 @Override
		 public void onSuccess(Object result) {
			 JSONObject object = (JSONObject) result;
			 try {
				 JSONObject adJson = object.getJSONObject("ad");
				 intervaDuration = adJson.getInt("duration") * 1000;
				 
				 SharedPreferences.Editor editor = prefs.edit();
				 editor.putInt("show_sliding_banner_or_dialog_interval_duration", intervaDuration);
				 editor.commit();
			 } catch (JSONException e) {
				 e.printStackTrace();
			}
		 }
		 @Override
		 public void onFailure(Throwable exception) {}
		});
		
		task.execute(new HttpGet(getResources().getString(R.string.server_api_url) + "/dpb/banner_params?id=android_dialog_upgrade_aggressive"));

        //new OPENX ad
		openXSkipTextView = (TextView)findViewById(R.id.textViewOpenX);
		// The launch video view stays in the layout for all users; only non-premium users get it
		// loaded.
		mVideoView =  (OpenXVideoVASTInterstitial) findViewById(R.id.videoViewOpenX);
        openXIsSkipAllowed = true;
        openXIsUsed = false;
        // For non-premium users the video view is shrunk to 1×1 pixel at the top but left visible,
        // and "show_openx_video" is set to 1 so the next onResume loads the ad and
        // onOrientationChanged keeps landscape. The skip label only acts once skipping is allowed;
        // it restores the pager and banner and stores 2 so the normal ad flow runs on later
        // resumes.
        if(!DMApplication.isPremium()){ 
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.height = 1;
			layoutParams.width = 1;
			layoutParams.setMargins(0, 0, 0, 0);
			mVideoView.setLayoutParams(layoutParams);
			mVideoView.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("show_openx_video",1);
			editor.commit();
            openXSkipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	if(openXIsSkipAllowed){
	              		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            			mVideoView.setVisibility(View.INVISIBLE);
            			openXSkipTextView.setVisibility(View.INVISIBLE);
            			pager.setVisibility(View.VISIBLE);
            			bannerView.setVisibility(View.VISIBLE);
            			openXIsSkipAllowed = true;
            			openXIsUsed = false;
            			SharedPreferences.Editor editor = prefs.edit();
            			editor.putInt("show_openx_video",2);
            			editor.commit();
                	}
                }
            }); 
        }else{
			// Premium users never see the launch video; storing 2 sends onResume straight to the
			// normal ad flow.
			mVideoView.setVisibility(View.GONE);
			openXSkipTextView.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("show_openx_video",2);
			editor.commit();
        }
     	
		
		// Defaults used when the container is missing or a value is empty; fields not listed here
		// keep Java's default of 0.
		ratingDialogIntervalHours = 24;
		interstitialsWhichLogic = INTERSTITIALS_WHICH_LOGIC_101;
		isAdShowen=false;
		// Each key is applied only when its value is non-empty. A non-numeric value makes
		// Integer.parseInt throw, and the outer catch only logs it, so every key read after the
		// bad one keeps its default.
		if(!DMApplication.isPremium()){
			try {
				Container container = ContainerHolderSingleton.getContainerHolder().getContainer();
				if (container != null){
					Log.i("TAG MANAGER","TAG MANAGER container not null");
					if(container.getString("RATING_DIALOG_INTERVAL_HOURS").length()>0)
						ratingDialogIntervalHours = Integer.parseInt(container.getString("RATING_DIALOG_INTERVAL_HOURS"));
					if(container.getString("INTERSTITIALS_WHICH_LOGIC").length()>0)
						interstitialsWhichLogic = Integer.parseInt(container.getString("INTERSTITIALS_WHICH_LOGIC"));
					if(container.getString("INTERSTITIALS_PERCENT_NONE").length()>0)
						interstitialsPercentNone = Integer.parseInt(container.getString("INTERSTITIALS_PERCENT_NONE"));
					if(container.getString("INTERSTITIALS_PERCENT_UPGRADE").length()>0)
						interstitialsPercentUpgrade = Integer.parseInt(container.getString("INTERSTITIALS_PERCENT_UPGRADE"));
					if(container.getString("INTERSTITIALS_PERCENT_INTERSTITIAL").length()>0)
						interstitialsPercentInterstitial = Integer.parseInt(container.getString("INTERSTITIALS_PERCENT_INTERSTITIAL"));
					if(container.getString("INTERSTITIALS_NOT_AVAILABLE_LOGIC").length()>0)
						interstitialsNotAvailableLogic = Integer.parseInt(container.getString("INTERSTITIALS_NOT_AVAILABLE_LOGIC"));
					if(container.getString("INTERSTITIALS_INTERVAL_TO_CONSIDER_NEW_SESSION").length()>0)
						interstitialsIntervalNewSession = Integer.parseInt(container.getString("INTERSTITIALS_INTERVAL_TO_CONSIDER_NEW_SESSION"));
					if(container.getString("THIRD_LOGIC_APPLOAD_CONSECUTIVE_INTERSTITIALS").length()>0)
						interstitialsApploadNumber = Integer.parseInt(container.getString("THIRD_LOGIC_APPLOAD_CONSECUTIVE_INTERSTITIALS"));
					if(container.getString("THIRD_LOGIC_SESSION_PERCENT_NONE").length()>0)
						interstitialsSessionPercentNone = Integer.parseInt(container.getString("THIRD_LOGIC_SESSION_PERCENT_NONE"));
					if(container.getString("THIRD_LOGIC_SESSION_PERCENT_UPGRADE").length()>0)
						interstitialsSessionPercentUpgrade = Integer.parseInt(container.getString("THIRD_LOGIC_SESSION_PERCENT_UPGRADE"));
					if(container.getString("THIRD_LOGIC_SESSION_PERCENT_INTERSTITIALS").length()>0)
						interstitialsSessionPercentInterstitial = Integer.parseInt(container.getString("THIRD_LOGIC_SESSION_PERCENT_INTERSTITIALS"));
					// The session count is also kept in interstitialsContainerSessionNumber, the
					// value that onAdClosed and onInterstitialFailedNewLogic reset the counter to.
					if(container.getString("THIRD_LOGIC_SESSION_CONSECUTIVE_INTERSTITIALS").length()>0){
						interstitialsSessionNumber = Integer.parseInt(container.getString("THIRD_LOGIC_SESSION_CONSECUTIVE_INTERSTITIALS"));
						interstitialsContainerSessionNumber = interstitialsSessionNumber;
					}
					// Only the exact string "YES" enables a rewarded-video provider; any other
					// value leaves it off.
					if(container.getString("PAYMENT_ADCOLONY_ENABLED").length()>0 && container.getString("PAYMENT_ADCOLONY_ENABLED").equals("YES"))
						adColonyEnabled = true;
					if(container.getString("PAYMENT_ADCOLONY_DURATION_HOURS").length()>0)
						adColonyHours = Integer.parseInt(container.getString("PAYMENT_ADCOLONY_DURATION_HOURS"));
					if(container.getString("PAYMENT_VUNGLE_ENABLED").length()>0 && container.getString("PAYMENT_VUNGLE_ENABLED").equals("YES"))
						vungleEnabled = true;
					if(container.getString("PAYMENT_VUNGLE_DURATION_HOURS").length()>0)
						vungleHours = Integer.parseInt(container.getString("PAYMENT_VUNGLE_DURATION_HOURS"));
					// Schedules the VPN local notification only when the container asks for it and
					// the fixed VPN package is not installed.
					if(container.getString("ROCKET_VPN_SEND_LOCAL_NOTIFICATION")!=null && container.getString("ROCKET_VPN_SEND_LOCAL_NOTIFICATION").equals("YES") && !MainActivity.appInstalled(this,"com.liquidum.rocketvpn")){
						sendVPNNotification();
					}
				}
				else{
					Log.i("TAG MANAGER","TAG MANAGER container Null");
					interstitialsWhichLogic= INTERSTITIALS_WHICH_LOGIC_101;
					isAdShowen = false;
				}
				// A container value of 0 falls back to logic 101; any other unrecognised number is
				// kept, and then no branch in onResume shows interstitials.
				if(interstitialsWhichLogic==0){
					Log.i("TAG MANAGER","TAG MANAGER interstitialsWhichLogic == 0");
					interstitialsWhichLogic= INTERSTITIALS_WHICH_LOGIC_101;
					isAdShowen = false;
				}
				if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_101){
					isAdShowen = false;
				}
				if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_102){
					
				}
				if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_103){
					
				}Log.i("TAG MANAGER","TAG MANAGER interstitialsWhichLogic:"+interstitialsWhichLogic);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// AdColony is configured once per activity instance, guarded by v4vc_ad being null; on
			// phones the activity is locked to portrait, and this activity receives the reward and
			// availability callbacks.
			if(adColonyEnabled && v4vc_ad == null){
				AdColony.configure( this, 
						"version:" + getPackageName() + ",store:google", 
						getResources().getString(R.string.adcolony_app_id),
						getResources().getString(R.string.adcolony_v4vc_zone_id));
				if ( !AdColony.isTablet() )
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				AdColony.addV4VCListener( this );
				AdColony.addAdAvailabilityListener( this );
				v4vc_ad = new AdColonyV4VCAd(getResources().getString(R.string.adcolony_v4vc_zone_id)).withListener( this );
			}
			
			// Vungle ads are marked incentivized so a completed view reaches vungleListener, which
			// grants the trial.
			if(vungleEnabled){
				//===================================================
			    // VUNGLE
			    vunglePub.init(this, getPackageName());
			    vunglePub.getGlobalAdConfig().setIncentivized(true);
			    vunglePub.setEventListener(vungleListener);
				//===================================================
			}
			// No timer is started once "rating_dialog_flag" is true, which happens when the user
			// chooses to rate or to send feedback.
			if(!prefs.getBoolean("rating_dialog_flag", false)){
				// No stored timestamp means the dialog was never shown, so the timer starts right
				// away without checking the interval.
				if(prefs.getLong("rating_dialog_interval", 0)==0){
					ratingDialogCountDownTimer = new CountDownTimer(60000, 1000) {
						 
					     public void onTick(long millisUntilFinished) {
					    	 Log.i(TAG,"showRatingDialog CountDownTimer onTick");
					     }
					 
					     public void onFinish() {
					    	 Log.i(TAG,"showRatingDialog CountDownTimer onFinish");
					    	 // The dialog is skipped when the activity is not in front or the
					    	 // upgrade dialog is open; under logics 102 and 103 it is also skipped
					    	 // after an ad or upgrade dialog has been shown, and other logic
					    	 // values never show it.
					    	 if(isInFront){
					    		 if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_101){
					    			 if(!isBuyDialogShown){
					    				 showRatingDialog();
					    			 }
					    		 }
					    		 else if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_102){
					    			 if(!isAdShowenNewLogic && !isBuyDialogShown){
					    				 showRatingDialog();
					    			 }
					    		 }
					    		 else if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_103){
					    			 if(!isAdShowenNewLogic && !isBuyDialogShown){
					    				 showRatingDialog();
					    			 }
					    		 }
					    	 }
					     }
					  }.start();
				}
				else{
					Log.i(TAG,"ratingDialogIntervalHours: "+ratingDialogIntervalHours);
					long timeRating = prefs.getLong("rating_dialog_interval",new Date().getTime());
					long nowDate = new Date().getTime();
					// Example: 24 hours gives 86,400,000 ms; a dialog last shown 25 hours ago
					// starts a new 60-second timer, one shown 23 hours ago does not.
					long dh = 1000*60*60*ratingDialogIntervalHours;
					if((nowDate-timeRating)>dh){
						Log.i(TAG,"ratingDialogIntervalHours: "+ratingDialogIntervalHours);
						ratingDialogCountDownTimer = new CountDownTimer(60000, 1000) {
							 
						     public void onTick(long millisUntilFinished) {
						    	 Log.i(TAG,"showRatingDialog CountDownTimer onTick");
						     }
						 
						     public void onFinish() {
						    	 Log.i(TAG,"showRatingDialog CountDownTimer onFinish");
						    	 if(isInFront){
						    		 if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_101){
						    			 if(!isBuyDialogShown){
						    				 showRatingDialog();
						    			 }
						    		 }
						    		 else if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_102){
						    			 if(!isAdShowenNewLogic && !isBuyDialogShown){
						    				 showRatingDialog();
						    			 }
						    		 }
						    		 else if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_103){
						    			 if(!isAdShowenNewLogic && !isBuyDialogShown){
						    				 showRatingDialog();
						    			 }
						    		 }
						    	 }
						     }
						  }.start();
					}
				}
			}
		}
		// Google Analytics screen view
		Tracker t = ((DMApplication) getApplication()).getTracker();
        // The "Home" screen view carries campaign parameters taken from the intent's data URI when
        // the intent has both an action and data, so deep link opens are attributed.
        t.setScreenName("Home");
        if (intent != null) {
			String action = intent.getAction();
			if ((action != null)) {
				Uri data = intent.getData();
				//deeplink
				if (data != null)
					t.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(intent.getData().toString()).build());
				else
	                t.send(new HitBuilders.AppViewBuilder().build());
			}
			else
                t.send(new HitBuilders.AppViewBuilder().build());
		}else{
            t.send(new HitBuilders.AppViewBuilder().build());
		}
        
        // Add the proper actions and scheme to capture when a 
        // package is installed.
        IntentFilter intentFilter = new IntentFilter();
        // The "package" data scheme is required, because package-added broadcasts carry a package
        // URI and a filter without that scheme would not match them.
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        // Register the receiver.
        registerReceiver(pkgAddedReceiver, intentFilter);
	}
	
	/**
	 * Sets a wake-up alarm for the current elapsed time, so the VPNAlarm broadcast fires almost at
	 * once. onDestroy cancels the same alarm by building an equal PendingIntent with the same
	 * component and request code 0.
	 */
	private void sendVPNNotification(){
		Log.i(TAG,"sendVPNNotification");
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(this, VPNAlarm.class);
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(), contentIntent);
	}
	
	private void showRatingDialog(){
		// The timestamp is saved before anything is shown, so even a dialog skipped because the
		// activity is finishing or in the background restarts the 24-hour interval.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("rating_dialog_interval", new Date().getTime());
		editor.commit();
		if(!isFinishing()){
			try{
	            Tracker t = ((DMApplication) getApplication()).getTracker();
	            t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("show").build());
	            AlertDialog.Builder    builder; 
	            final AlertDialog ratingDialog;
				builder = new AlertDialog.Builder(this);
				LayoutInflater factory =LayoutInflater.from(this);
			    View view = factory.inflate(R.layout.dialog_rating_enjoying, null);
			    builder.setView(view);
			    ratingDialog = builder.create();
			    TextView titleDialog = (TextView) view.findViewById(R.id.rating_title);
			    titleDialog.setText(getResources().getString(R.string.rating_enjoying)+" "+getResources().getString(R.string.app_name)+"?");
			    
			    view.findViewById(R.id.option1).setOnClickListener(new View.OnClickListener() {  
			        @Override
			          public void onClick(View v) {
			        	 Tracker t = ((DMApplication) getApplication()).getTracker();
				         t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("rating_stars").build());
			        	 ratingDialog.dismiss();
			        	 LayoutInflater factory =LayoutInflater.from(context);
							View view = factory.inflate(R.layout.dialog_rating_enjoying_yes, null);
							// Reuses the outer builder with a new view, so this second dialog also
							// gets the cancel listener that is registered on the builder further
							// down.
							builder.setView(view);
							final AlertDialog enjoyingDialog = builder.create();
							view.findViewById(R.id.option1).setOnClickListener(new View.OnClickListener() {  
						        @Override
						          public void onClick(View v) {
						        	 Tracker t = ((DMApplication) getApplication()).getTracker();
							         t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("give_stars").build());
									 SharedPreferences.Editor editor = prefs.edit();
									 editor.putBoolean("rating_dialog_flag", true);
									 editor.commit();
						             //open google play
								 	 Intent intent = new Intent(Intent.ACTION_VIEW);
								 	 // Opens this app's own store page through the market URI
								 	 // scheme.
								 	 String url = "market://details?id=" + getPackageName();
								 	 intent.setData(Uri.parse(url)); 
								 	 startActivity(intent);
								 	 enjoyingDialog.dismiss();
						          }
						        });
							  view.findViewById(R.id.option_cancel).setOnClickListener(new View.OnClickListener() {  
							        @Override
							          public void onClick(View v) {
							        	 Tracker t = ((DMApplication) getApplication()).getTracker();
								         t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("cancel_stars").build());
							        	 enjoyingDialog.dismiss();
							          }
							        });
							  enjoyingDialog.show();
			          }
			        });
			    
				view.findViewById(R.id.option2).setOnClickListener(new View.OnClickListener() {
			        @Override
			          public void onClick(View v) {
			        	 Tracker t = ((DMApplication) getApplication()).getTracker();
				         t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("rating_issue").build());
			             // open feedback email
						 ratingDialog.dismiss();
						 SharedPreferences.Editor editor = prefs.edit();
						 editor.putBoolean("rating_dialog_flag", true);
						 editor.commit();
						 //send email	
	                	 Intent email = new Intent(Intent.ACTION_VIEW);
	 					 // Builds a mailto URI with the feedback address and subject from
	 					 // resources and an empty body, and lets the user pick a mail app from a
	 					 // chooser.
	 					 String emailHeaderText = "mailto:" + getResources().getString(R.string.feedback_email)+"?subject="+getResources().getString(R.string.rating_feedback)+"&body=";
	 					 Uri data = Uri.parse(emailHeaderText);
	 					 email.setData(data);
	 					 startActivity(Intent.createChooser(email, getResources().getString(R.string.send_mail_with)));
			          }
			        });
				
				
				view.findViewById(R.id.option_cancel).setOnClickListener(new View.OnClickListener() {
			        @Override
			          public void onClick(View v) {
				        Tracker t = ((DMApplication) getApplication()).getTracker();
				        t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("cancel_rating_dialog").build());
						ratingDialog.dismiss();
			          }
			        });
				
				// The cancel listener only logs the cancel event; it does not set
				// "rating_dialog_flag", so the dialog can return after the next interval.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        @Override
			          public void onCancel(DialogInterface dialog) {
				        Tracker t = ((DMApplication) getApplication()).getTracker();
				        t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("cancel_rating_dialog").build());
			          }
			        });
				// If the activity left the front before this point, the dialog is built but not
				// shown.
				if(isInFront){
					ratingDialog.show();
				}
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		}
	}

	/**
	 * Replaces the whole content view with the web page's full-screen view; the callback is kept
	 * so back navigation can report that the view was hidden.
	 */
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		this.callback = callback;
		isCustomViewShown = true;
		setContentView(view);
	}

	/**
	 * Restores the saved home container only if a custom view is on screen, so a second call does
	 * nothing.
	 */
	public void onHideCustomView() {
		if (isCustomViewShown) {
			isCustomViewShown = false;
			callback = null;
			setContentView(activityRootView);
		}
	}

	/**
	 * Checks for a notification_title and a notification_message in the intent extras,
	 * shows them in a dialog.
	 * 
	 * @param intent
	 *            - incoming intent
	 */
	private void notifyFromIntent(Intent intent) {
		// Called from both onCreate and onNewIntent; both the title and message extras must be
		// present, and the OK button only closes the dialog.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("notification_message") && intent.getExtras().containsKey("notification_title")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(intent.getExtras().getString("notification_title"));
			builder.setMessage(intent.getExtras().getString("notification_message"));
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
	}

	/**
	 * Registers orientation change to rotate the screen
	 */
	public void registerOrientationChange() {
		// Both branches request portrait; the only difference is whether this activity receives
		// orientation callbacks, which onOrientationChanged uses to toggle the browser's full
		// screen mode.
		if (!portraitLock) {
			orientationManager.setOrientationChangedListener(this);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			orientationManager.setOrientationChangedListener(null);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("MainActivity onStart");
		// SessionFragmentActivity.onStart sets CheckPasscodeActivity as the login when the lock is on.
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The orientation listener is disabled while paused and re-enabled in onResume; the ad
		// libraries are paused here and resumed there.
		orientationManager.disable();
		mPagerAdapter.notifyDataSetChanged();
	    if (adView != null) {
	       adView.pause();
	    }
		if(vunglePub!=null){
			vunglePub.onPause();
		}
		AdColony.pause();
	}

	@Override
	public void onDestroy() {
		// Stops the rating timer, destroys the banner, removes the preference listener and install
		// receiver, clears all of this app's notifications, and cancels the VPN alarm through an
		// equal PendingIntent.
		if (ratingDialogCountDownTimer!=null){
			ratingDialogCountDownTimer.cancel();
		}
	    if (adView != null) {
	      adView.destroy();
	    }
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		 unregisterReceiver(pkgAddedReceiver);
		 NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 notificationManager.cancelAll();
		Intent notificationIntent = new Intent(this, VPNAlarm.class);
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(contentIntent);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG,"onNewIntent");
		super.onNewIntent(intent);
		
		// The VPN notification carries this extra; the click is logged and the user is sent to the
		// VPN package or to the VPN popup.
		if (intent.getExtras() != null && intent.getExtras().containsKey("vpn_notification")) {
			checkVPNFromNotification();
            Tracker t = ((DMApplication) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("notification").setAction("rocket_vpn_app").setLabel("click").build());
		}
		
		// A "dpband" scheme URI starts the purchase flow; any other VIEW intent with data loads
		// that URL in the browser, passing the MIME type when the intent has one.
		if (intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equalsIgnoreCase("dpband")) {
			// The product id is the URI path with slashes removed; for example a path of "/pro"
			// gives "pro".
			String productId = intent.getData().getPath();
			if (productId != null)
				productId = productId.replace("/", "");
			upgradeButttonClicked();
		} else {
			String action = intent.getAction();
			if ((action != null) && action.equalsIgnoreCase("android.intent.action.VIEW")) {
				Uri data = intent.getData();
				if (data != null && getFragBrowser() != null && getFragBrowser().getBrowser() != null) {
					String externalUrl = data.toString();
					if (intent.getType() != null)
						getFragBrowser().getBrowser().loadUrl(externalUrl, intent.getType());
					else
						getFragBrowser().getBrowser().loadUrl(externalUrl);
				}
			}
		}

		notifyFromIntent(intent);
	}
	
	/**
	 * Runs when the ad has not been shown yet, or at any time under logics 102 and 103, and only
	 * when there is no login activity or the user is logged in. A new interstitial is built on
	 * each call and shown as soon as it loads.
	 */
	public void showInterstitial() {
		if((!isAdShowen || (interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_102 || interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_103)) && loginActivity!=null && isLoggedIn || ((!isAdShowen || (interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_102 || interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_103)) && loginActivity==null)){	
			System.out.println("MainActivity showInterstitial");
		  interstitial = new PublisherInterstitialAd(this);
		  interstitial.setAdUnitId(getString(R.string.DFP_interstial_unit_id));
		  interstitial.setAdListener(new AdListener() {
		      @Override
		      public void onAdLoaded() {
		        if (interstitial.isLoaded()) {
		          interstitial.show();
		        }
		      }
		      @Override
		      public void onAdClosed() {
		    	  // Under logic 103, once the per-load count is used up the next resume takes the
		    	  // one-time branch that switches to session draws; when both counters are at
		    	  // zero, the session count is reset from the container value.
		    	  isAdShowenNewLogic = true;
		    	  isAdShowen = true;
		    	  if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_103){
		    		  if(interstitialsApploadNumber==0){
		    			  isAdShowenThirdLogic = false;
		    		  }
		    		  if(interstitialsSessionNumber==0 && interstitialsApploadNumber==0){
		    			  interstitialsSessionNumber = interstitialsContainerSessionNumber;
		    			  isAdSessionThirdLogic = false;
		    		  }
		    	  }
		    	  // Code to be executed when the interstitial ad is closed.
		      }    
		      @Override
		      public void onAdFailedToLoad(int errorCode) {
		    	  // Clearing isAdShowen lets logic 101 try again on the next resume; the fallback
		    	  // then depends on the logic in use.
		    	  isAdShowen = false;
		    	  onInterstitialFailedNewLogic();
		      } 
		      
		      @Override
		      public void onAdLeftApplication() {
		    	  isAdShowenNewLogic = true;
		    	  isAdShowen = true;
		      }
		      
		      @Override
		      public void onAdOpened() {
		    	  // lock is an inherited flag and is cleared once the interstitial opens.
		    	  lock = false;
		    	  isAdShowenNewLogic = true;
		    	  isAdShowen = true;
		      }
		  });

		  // The request is built with a test device id from resources.
		  PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
	        .addTestDevice(getString(R.string.DFPTestDeviceID))
	        .build();
		  interstitial.loadAd(adRequest);
		}
	}
	
	/**
	 * Under logic 101 the dialog appears only when a previous show time is recorded and more than
	 * intervaDuration has passed; logics 102 and 103 skip the time check. Example: a time T
	 * recorded and an interval of 2000 ms means a call at T+5000 shows it. A premium user or an
	 * already open dialog never gets a second one.
	 */
	public void showUpgradeDialog(){
		// 0 means the time has not been loaded this run; the session store's "show_sliding_banner"
		// is read, and its default of -1 means no record, which blocks the dialog under logic 101.
		if(DMApplication.timeBuyPremiumDialog==0){
			DMApplication.timeBuyPremiumDialog = getSharedPreferences(SESSION_PREFERENCES_NAME, MODE_PRIVATE).getLong("show_sliding_banner", -1);
		}

		long now = new Date().getTime();
		System.out.println("calc) intervaDuration=" + intervaDuration);
		System.out.println("calc) delta=" +  (now - DMApplication.timeBuyPremiumDialog));
		
		// Setting isAdShowenNewLogic as well blocks the rating dialog while the upgrade dialog is
		// open.
		if (!isBuyDialogShown && !DMApplication.isPremium() && ((DMApplication.timeBuyPremiumDialog > 0 && (now - DMApplication.timeBuyPremiumDialog) > intervaDuration) || interstitialsWhichLogic == INTERSTITIALS_WHICH_LOGIC_102 || interstitialsWhichLogic == INTERSTITIALS_WHICH_LOGIC_103)) {
			System.out.println("MainActivity showUpgradeDialog");
			//record the purchase source
			SharedPreferences.Editor editorGA = prefs.edit();
			editorGA.putString("purchase_source", "dialog");
			editorGA.commit();
			isBuyDialogShown = true;
			isAdShowenNewLogic = true;
				// "upgrade_choices_mode" picks the offer: 800 purchase, 801 subscribe, 802
				// alternating; any other value falls back to the purchase text.
				int mode = prefs.getInt("upgrade_choices_mode", 800);
				int lastMode = prefs.getInt("last_upgrade_choices_mode", 800);
				String tag_str="";
					switch (mode) {
						case 800: // Purchase premium dialog
							tag_str = getString(R.string.product_type_upgrade);
				            Tracker t1 = ((DMApplication) getApplication()).getTracker();
				            t1.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_dialog").setLabel("show").build());
							 break;
						case 801: // Subscribe dialog
							tag_str = getString(R.string.product_type_subscribe);
				            Tracker t2 = ((DMApplication) getApplication()).getTracker();
				            t2.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_dialog").setLabel("show").build());
							 break;
						// Purchase or subscribe dialog user can toggle through the
						// options
						case 802: 
								// For mode 802 the stored last mode alternates. With the default
								// of 800 the first dialog offers the subscription and stores 801,
								// the next offers the upgrade and stores 800, and so on.
								switch (lastMode) {
									case 800:
										tag_str = getString(R.string.product_type_subscribe);
										SharedPreferences.Editor editor = prefs.edit();
										editor.putInt("last_upgrade_choices_mode", 801);
										editor.commit();
										break;
									case 801:
										tag_str = getString(R.string.product_type_upgrade);
										SharedPreferences.Editor editor1 = prefs.edit();
										editor1.putInt("last_upgrade_choices_mode", 800);
										editor1.commit();
										break;
									default:
										tag_str = getString(R.string.product_type_upgrade);
										break;
								}
							break;
					default:
						tag_str = getString(R.string.product_type_upgrade);
						break;
					}
					final String tag =tag_str;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String text = getString(R.string.unlock_the_premium_version_today);
					
					builder 
					.setTitle(tag+getString(R.string.home_today)) 
					.setMessage(text+"\n\n-" +getString(R.string.home_no_ads) + "\n-" +getString(R.string.home_unlimited_downloads) + "\n-" +getString(R.string.home_better_performance) +"\n-" +getString(R.string.home_stunning_glossy_skin)+"\n")
					.setPositiveButton(tag+getString(R.string.home_now), new DialogInterface.OnClickListener() { 
						
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							// Every mode leads to the payment options dialog. Only logic 102
							// clears the flags here, so under the other logics no further upgrade
							// or rating dialog appears in this activity instance after the user
							// accepts.
							switch (mode) {
							case 800:
							case 802:
					            Tracker t1 = ((DMApplication) getApplication()).getTracker();
					            t1.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_dialog").setLabel("click").build());
								 showPaymentOptionsDialog();
								break;
							case 801:
					            Tracker t2 = ((DMApplication) getApplication()).getTracker();
					            t2.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_dialog").setLabel("click").build());
					            showPaymentOptionsDialog();
								break;
							}
							if(interstitialsWhichLogic==INTERSTITIALS_WHICH_LOGIC_102){
								isBuyDialogShown=false;
								isAdShowenNewLogic=false;
							}
								  
						} 
					})
					.setNegativeButton(getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() { 
	 
						@Override 
						public void onClick(DialogInterface dialog, int which){ 
							switch (mode) {
								case 800:
									Tracker t1 = ((DMApplication) getApplication()).getTracker();
									t1.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_dialog").setLabel("no_thanks").build());
								break;
								case 801:
									Tracker t2 = ((DMApplication) getApplication()).getTracker();
									t2.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_dialog").setLabel("no_thanks").build());
								break;
							}

							 // Declining clears both flags so a later resume can show the dialog
							 // again once the interval allows.
							 isBuyDialogShown=false;
							 isAdShowenNewLogic=false;
						} 
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						  
					     @Override 
					     public void onCancel(DialogInterface dialog) {
								switch (mode) {
								case 800:
						            Tracker t1 = ((DMApplication) getApplication()).getTracker();
						            t1.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_dialog").setLabel("cancel").build());
									break;
								case 801:
						            Tracker t2 = ((DMApplication) getApplication()).getTracker();
						            t2.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_dialog").setLabel("cancel").build());
									break;
								}
							 isBuyDialogShown=false;
							 isAdShowenNewLogic=false;
					     } 
					}).create().show(); 
					
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							isBuyDialogShown=false;
							isAdShowenNewLogic=false;
						}
					});
			}
	}

	/**
	 * Order: mark the activity in front, resume orientation tracking, the ad libraries and the
	 * banner; then, for non-premium users, load the banner and choose the launch video or
	 * interstitial logic; finally advance the rewarded-trial states for AdColony and Vungle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isInFront = true;
		orientationManager.enable();
		if(vunglePub!=null){
			vunglePub.onResume();
		}
		AdColony.resume(this);
	    if (adView != null) {
	       adView.resume();
	    }
		// set up the ui
		if(!DMApplication.isPremium()){
			// The banner request is repeated on every resume until one loads; the listener only
			// reacts to a successful load.
			if(loadBannerBrowser){
				adView.loadAd(new PublisherAdRequest.Builder().build());
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
					}
	
					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
	
					@Override
					public void onAdLeftApplication() {
					}
	
					@Override
					public void onAdOpened() {
					}
	
					@Override
					public void onAdLoaded() {
						loadBannerBrowser = false;
					}
				});
			}
            // "show_openx_video": 1 means the launch video still has to load, 2 means the normal
            // ad flow, and 3 (set by onStop during playback) leaves both out on this resume.
            int showOpenxVideo = prefs.getInt("show_openx_video", 2);
            if (showOpenxVideo == 1){
				// The video is only loaded when no login screen is in use or the user has logged
				// in; the zone id comes from resources.
				if(loginActivity==null || (loginActivity!=null && isLoggedIn)){
					openXIsUsed = true;
					mVideoView.LoadInterstitial(Integer.parseInt(this.getResources().getString(R.string.openx_zoneId)),false,this);
					mVideoView.start();
				}
            }else if(showOpenxVideo == 2 && !adColonyIsShowing){
            	// Logic 101 asks for both on every resume; the dialog applies its own interval and
            	// the interstitial its isAdShowen flag, so either or both may be skipped.
            	if(interstitialsWhichLogic == INTERSTITIALS_WHICH_LOGIC_101){
    				showUpgradeDialog();
    				showInterstitial();
    			}else if(interstitialsWhichLogic == INTERSTITIALS_WHICH_LOGIC_102){
    				// "interstitials_first_time": missing (-1) stores 0 and shows nothing, 0 shows
    				// the first interstitial and stores 1 with the time, and above 0 a new session
    				// is checked against the stored display time.
    				int adFirstTime = prefs.getInt("interstitials_first_time",-1);
    				if(adFirstTime>0){
    					//Later app opens
    					long lastTime = prefs.getLong("interstitials_displayed_time", 0);
    					long now = new Date().getTime();
        				// A return counts as a new session only after
        				// interstitialsIntervalNewSession seconds; for example 600 means more than
        				// 600,000 ms since the last display time.
        				if(!isAdShowenNewLogic && now-lastTime>interstitialsIntervalNewSession*1000){
        					// Draws an integer from 0 to 100 (0 only if Math.random returns
        					// exactly 0). Example with none 20 and upgrade 30: 1–19 shows nothing,
        					// 20–50 the upgrade dialog, 51–100 an interstitial.
        					int random = (int) Math.ceil(Math.random()*100);
        					 if(random<interstitialsPercentNone){
        					    	// no ad this time
        					     }
        					    else  if(random>=interstitialsPercentNone && random<=(interstitialsPercentNone+interstitialsPercentUpgrade)){
        					    	 showUpgradeDialog();
        					     }
        					    else{
        					    	 showInterstitial();
        					    }
        					   // The display time is updated after every draw, including a draw
        					   // that showed nothing, so the next session starts counting from
        					   // now.
        					   SharedPreferences.Editor editor = prefs.edit();
        					   editor.putLong("interstitials_displayed_time", new Date().getTime());
        					   editor.commit();
        				}
    				} 
    				else if(adFirstTime==0){
    					//Logic First App Open
    					showInterstitial();
    					// The first-time marker and display time are written right after the
    					// interstitial is requested, before it loads or fails.
    					SharedPreferences.Editor editor = prefs.edit();
    					editor.putInt("interstitials_first_time", 1);
 					   	editor.putLong("interstitials_displayed_time", new Date().getTime());
    					editor.commit();
    				}else {
    					//No record yet, no ads
    					SharedPreferences.Editor editor = prefs.edit();
					   	editor.putInt("interstitials_first_time", 0);
    					editor.commit();
    				}
					// Together these two checks clear isAdShowenNewLogic whenever the upgrade
					// dialog is not open, whatever isAdShowen holds, so the next session check can
					// run.
					if(isAdShowen && isAdShowenNewLogic && !isBuyDialogShown){
						isAdShowenNewLogic = false;
					}
					if(!isAdShowen && isAdShowenNewLogic && !isBuyDialogShown){
						isAdShowenNewLogic = false;

					}
    			}else if(interstitialsWhichLogic == INTERSTITIALS_WHICH_LOGIC_103){
    				// A resume right after the user was sent to another app clears the flag and
    				// skips the ad step once. The rest runs only when the stored
    				// "interstitials_first_time" is above zero.
    				if(!isInterruptionThirdLogic){
    					int adFirstTime = prefs.getInt("interstitials_first_time",-1);
    					if(adFirstTime>0){
    						// Example with a per-load count of 2: the first two resumes each use
    						// one and show an interstitial; the next resume takes the final else
    						// branch once, and after that every resume runs a session draw.
    						if(interstitialsApploadNumber>0){
	    						interstitialsApploadNumber--;
	    						isAdShowenThirdLogic = false;
	    						showInterstitial();
    						}
    						else if(isAdShowenThirdLogic){
	    						// The session draw uses the same ranges as logic 102's draw, but
	    						// an interstitial is shown only while session interstitials remain
	    						// and the per-load count is zero.
	    						isAdSessionThirdLogic = false;
								int random = (int) Math.ceil(Math.random()*100);
								if(random<interstitialsSessionPercentNone){
									// no ad this time
								}else if(random>=interstitialsSessionPercentNone && random<=(interstitialsSessionPercentNone+interstitialsSessionPercentUpgrade)){
									showUpgradeDialog();
								}
								else{
	    							if(interstitialsSessionNumber>0 && interstitialsApploadNumber==0){
	    								isAdSessionThirdLogic = true;
	    								interstitialsSessionNumber--;
	    								showInterstitial();
	    							}
								}
    						}else{
	    						// One-time switch into session draws; if the last session draw
	    						// chose an interstitial, another one is shown now while the
	    						// session count allows.
	    						isAdShowenThirdLogic = true;
	    						if(isAdSessionThirdLogic){
	    							if(interstitialsSessionNumber>0 && interstitialsApploadNumber==0){
	    								interstitialsSessionNumber--;
	    								showInterstitial();
	    							}
	    						}
    						}	
    					}
    				}else{
    					isInterruptionThirdLogic = false;
    				}
    			}
            }        
		}else{
			// Premium users get the banner container emptied instead of a new request.
			bannerView.removeAllViews();
		}
		// Trial state in "addcolony_offer_state": 1 is set by the reward callback, 2 is a running
		// trial, 3 is an expired trial, and 0 means nothing pending.
		if(adColonyEnabled){
			int addColonyState = prefs.getInt("addcolony_offer_state",0);
			Log.d("AdColony","addcolony_offer_state "+addColonyState);
			// Confirms the reward once and moves to the running state, so the message does not
			// repeat on later resumes.
			if(addColonyState==1){
				adColonyIsShowing = false;
				showMessage(getString(R.string.adcolony_unlock_confirmation, adColonyHours));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("addcolony_offer_state", 2);
				editor.commit();
			}else if(addColonyState==2){
				long trialTime = prefs.getLong("addcolony_trial_time", 0);
				long now = new Date().getTime();
				// Example: 24 hours is 86,400,000 ms after the stored trial time; then premium is
				// switched off and the activity restarts so the ads come back. The premium check
				// stops a trial from expiring a user who is not premium.
				if((now-trialTime)>(1000*60*60*adColonyHours) && DMApplication.isPremium()){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("addcolony_offer_state", 3);
					editor.commit();
					DMApplication.setPremium(false);
					Intent homeIntent = new Intent( this, MainActivity.class );
					finish();
					this.startActivity(homeIntent);
				}
			}else if(addColonyState==3){
				adColonyIsShowing = false;
				showMessage(getString(R.string.ad_unlock_expired));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("addcolony_offer_state", 0);
				editor.commit();
			}
		}
		if(vungleEnabled){
			// Same state sequence as AdColony, using "vungle_offer_state" and "vungle_trial_time"
			// set by vungleBecomePremium.
			int vungleState = prefs.getInt("vungle_offer_state",0);
			Log.d("Vungle","vungle_offer_state "+vungleState);
			if(vungleState==1){
				showMessage(getString(R.string.ad_unlock_confirmation, vungleHours));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("vungle_offer_state", 2);
				editor.commit();
			}else if(vungleState==2){
				long trialTime = prefs.getLong("vungle_trial_time", 0);
				long now = new Date().getTime();
				if((now-trialTime)>(1000*60*60*vungleHours) && DMApplication.isPremium()){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("vungle_offer_state", 3);
					editor.commit();
					DMApplication.setPremium(false);
					Intent homeIntent = new Intent( this, MainActivity.class );
					finish();
					this.startActivity(homeIntent);
				}
			}else if(vungleState==3){
				showMessage(getString(R.string.ad_unlock_expired));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("vungle_offer_state", 0);
				editor.commit();
			}
		}
	}
	
	@Override
	protected void onStop(){
		// Stopping during the video pauses it, stops the skip countdown and makes skipping
		// possible at once; storing 3 tells onVideoInterstitialPrepared to resume playback instead
		// of setting the video up again.
		if (openXIsUsed){
			try { 
                mVideoView.pause(); 
                if (openXCountDownTimer != null)
                	openXCountDownTimer.cancel();
                openXSkipTextView.setTextSize(30);
	    		openXSkipTextView.setText(getResources().getString(R.string.openx_skip_title_button));

            } catch (Exception e) {
                e.printStackTrace();
            }
            
            SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("show_openx_video", 3);
			editor.commit();
        }
		// Cleared before super.onStop so a pending rating timer that finishes now shows nothing.
		isInFront = false;
		 super.onStop();
	}

	public String getfFilesTag() {
		return fFilesTag;
	}

	public void setfFilesTag(String fFilesTag) {
		this.fFilesTag = fFilesTag;
	}

	public String getfBrowserTag() {
		return fBrowserTag;
	}

	public void setfBrowserTag(String fBrowserTag) {
		this.fBrowserTag = fBrowserTag;
	}

	public String getfDownloadsTag() {
		return fDownloadsTag;
	}

	public void setfDownloadsTag(String fDownloadsTag) {
		this.fDownloadsTag = fDownloadsTag;
	}

	/**
	 * Looks the fragment up by its registered tag; it returns null until the fragment is added
	 * under that tag, and several callers here use the result without a check.
	 */
	public FragmentBrowser getFragBrowser() {
		return (FragmentBrowser) getSupportFragmentManager().findFragmentByTag(fBrowserTag);
	}

	public FragmentDownloads getFragDownloads() {
		return (FragmentDownloads) getSupportFragmentManager().findFragmentByTag(fDownloadsTag);
	}

	public CustomViewPager getViewPager() {
		return pager;
	}

	/**
	 * Adds the info of the file to the downloads fragment
	 * 
	 * @param url
	 *            - file url
	 * @param contentType
	 *            - content type of the file
	 */
	void enqueueUrl(String url, String contentType) {
		// Delegates straight to the downloads fragment, which must already be attached.
		getFragDownloads().enqueueUrl(url, contentType);
	}
	
	/**
	 * Adds the info of the file to the downloads fragment
	 * 
	 * @param url
	 *            - file url
	 * @param name
	 *            - name of file, including it's extension
	 * @param contentType
	 *            - content type of the file
	 */
	void enqueueUrl(String url, String name, String contentType) {
		getFragDownloads().enqueueUrl(url, name, contentType);
	}
	
	/** Moves the view to the Downloads fragment */
	void goToDownloadManager() {
		// The browser leaves full screen and the banner is shown again for non-premium users whose
		// banner was hidden, before the pager moves to the downloads page.
		if(getFragBrowser().isFullScreen()){
			getFragBrowser().goNormalMode();
		}
		if(!DMApplication.isPremium() && adView.getVisibility() == View.GONE){
			showAds(true);
		}
		
		if(getFragBrowser().isFullScreen()){
			getFragBrowser().goNormalMode();
		}
		pager.setCurrentItem(DOWNLOAD_MANAGER);
	}

	/** Moves the view to the Browser fragment */
	public void goToBrowser() {
		getFragBrowser().showRightGradient(false);
		pager.setCurrentItem(WEB_BROWSER);
	}

	/**
	 * Removes all the dialogs shown from the dialog manager
	 */
	void removeDialogs() {
		// Removes the activity's managed dialogs with these ids; it runs on each back press and
		// when the quit dialog is cancelled.
		removeDialog(2);
		removeDialog(1);
		removeDialog(0);
	}

	/** Handles back navigation: skips the video ad, hides custom views or moves back to the Browser fragment */
	@Override
	public void onBackPressed() {
        // While the launch video owns the screen, back only closes it once skipping is allowed and
        // is ignored otherwise; after that the normal back handling applies.
        if (openXIsUsed){
        	if(openXIsSkipAllowed){
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			mVideoView.setVisibility(View.INVISIBLE);
    			openXSkipTextView.setVisibility(View.INVISIBLE);
    			pager.setVisibility(View.VISIBLE);
    			bannerView.setVisibility(View.VISIBLE);
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putInt("show_openx_video",2);
    			editor.commit();
    			openXIsUsed = false;
            }
        }else{
        	removeDialogs();
			if (isCustomViewShown) {
				if (callback != null) {
					try {
						// A NullPointerException thrown by the web view callback is logged, and
						// the custom view is still removed below.
						callback.onCustomViewHidden();
					} catch (NullPointerException e) {
						Log.e("callback.onCustomViewHidden", "NullPointerException");
					}
				}
				isCustomViewShown = false;
				callback = null;
				setContentView(activityRootView);
			} else if (pager.getCurrentItem() == WEB_BROWSER) {
				// The browser fragment handles back first; only when it reports nothing to go back
				// to is the quit dialog shown instead of closing.
				if (!getFragBrowser().onBackPressed()) {
					quit();
				}
			} else if (pager.getCurrentItem() == DOWNLOAD_MANAGER) {
				// Back on the downloads page returns to the browser rather than leaving the app.
				pager.setCurrentItem(WEB_BROWSER);
			} else {
				super.onBackPressed();
			}
        }
	}

	/** Shows the quit confirmation dialog */
	public void showQuitDialog(){
		
		// The confirm-delete layout is reused as an extra view under the quit message; OK logs the
		// choice and finishes, and Cancel logs and clears the managed dialogs.
		LayoutInflater factory = LayoutInflater.from(this);
        View confirmDeleteLayout = factory.inflate(R.layout.dialog_confirm_delete,
                null);
        String message = getResources().getString(R.string.quit_app_desc);
	    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.quit_app_title))
	    		.setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setView(confirmDeleteLayout)
	                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
	                  @Override
	                  public void onClick(DialogInterface dialog, int whichButton) {
	    		          Tracker t = ((DMApplication) getApplication()).getTracker();
	    		          t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("close_application").setLabel("yes").build());
	                	// In private mode all browser tabs are deleted before the activity
	                	// finishes.
	                	if (prefs.getBoolean("privateMode", false))
							TabsManager.deleteAllTabs(context);
	                    finish();
	                  }
	                })
	                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
	                  @Override
	                  public void onClick(DialogInterface dialog, int whichButton) {
		    	        Tracker t = ((DMApplication) getApplication()).getTracker();
		    	        t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("close_application").setLabel("no").build());
	                    removeDialogs();
	                  }
	                })
	                .create();	
	    dialog.show();
	}
	
	
	public void quit() {
		showQuitDialog();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * Switch the app to premium by hiding the ads
	 */
	public void switchToPremium(){
			// Hides the banner container and ad, removes the ad view and returns the browser to
			// normal mode.
			showAds(false);
			bannerView.removeAllViews();
			getFragBrowser().goNormalMode();
	}
	
	public void showAds(boolean show){
		// Visibility is set on both the container and the ad view, so goToDownloadManager's check
		// on the ad view sees the change.
		bannerView.setVisibility(show?View.VISIBLE:View.GONE);
		if(adView != null){
			adView.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}

	/** Full screen is being shown */
	@Override
	public void onFullScreen(boolean fullScreen) {
		// Premium users have no banner, so the layout is not touched for them.
		if (!DMApplication.isPremium()) {
			if (fullScreen) {
				// Built once from the normal layout, aligned to the bottom of the parent with zero
				// margins, and reused for later full screen changes.
				if (bannerFullScreenLp == null) {
					bannerFullScreenLp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) bannerNormalLp);
					// to make the parameters bottom align with the parent
					bannerFullScreenLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					bannerFullScreenLp.setMargins(0, 0, 0, 0);
				}
				bannerView.setLayoutParams(bannerFullScreenLp);
			} else {
				bannerView.setLayoutParams(bannerNormalLp);
			}
		}
	}

	/**
	 * Adjusts the layout when the soft keyboard is shown or hidden
	 */
	@SuppressLint("NewApi")
	public void showBottomBar(boolean show) {
		// to show it.. because user has opened keypad..
		if (!show) {
			// With the keyboard open the banner is pinned to the bottom and shown, and the browser
			// layout is placed below buy_layout at full size.
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			findViewById(R.id.bannerView).setLayoutParams(bannerParams);
			findViewById(R.id.bannerView).setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams browserParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			browserParams.addRule(RelativeLayout.BELOW, R.id.buy_layout);

			findViewById(R.id.web_browser_layout).setLayoutParams(browserParams);

			keyboardShown = true;
			// to hide it.. because user has closed the keypad..
		} else if (!getFragBrowser().isFullScreen()) {
			// Restoring normal mode happens only when the browser is not full screen; otherwise
			// keyboardShown stays true and the layout listener keeps asking on later passes.
			getFragBrowser().goNormalMode();
			keyboardShown = false;

		}
	}

	public int getOrientation() {
		return orientation;
	}

	/** Orientation has been changed, handles it accordingly */
	@Override
	public void onOrientationChanged(int newOrientation) {
		// Only acts once the browser fragment exists. While the launch video is pending the screen
		// is held in landscape and the stored orientation is not updated.
		if (getFragBrowser() != null) {
			//openX video
	        int showOpenxVideo = prefs.getInt("show_openx_video", 2);
	        if (showOpenxVideo == 1){
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	        else{
				orientation = newOrientation;
				// Portrait releases the forced orientation and returns to normal mode unless the
				// browser was already full screen before the rotation; landscape records that
				// state and enters full screen.
				if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if (!isFullScreen) {
						getFragBrowser().goNormalMode();
					}
				} else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					isFullScreen = getFragBrowser().isFullScreen();
					if (!getFragBrowser().isFullScreen()) {
						getFragBrowser().goFullScreenMode();
					}
				}
	        }
		}
	}

	/** A preference value is changed */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the portrait lock key matters here; other preference changes are ignored apart from
		// the log line.
		if ("portrait_lock".equals(key)) {
			portraitLock = prefs.getBoolean("portrait_lock", false);
			registerOrientationChange();
		}
		System.out.println("portraitLock="+portraitLock);
	}

	/** Adapter for the tabbed pages */
	public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The list only sets the page count and the index order; getItem builds the fragments by
		 * class name.
		 */
		private List<Class> fragments = new ArrayList<Class>();

		/**
		 * Creates an instance of the {@link HomeFragmentPagerAdapter}
		 * 
		 * @param fm
		 */
		public HomeFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(WEB_BROWSER, FragmentBrowser.class);
			fragments.add(DOWNLOAD_MANAGER, FragmentDownloads.class);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int index) {
			Fragment f = null;
			switch (index) {
			case WEB_BROWSER:
				f = Fragment.instantiate(MainActivity.this, FragmentBrowser.class.getName());
				// The launch URL is handed over once: after it is put into the arguments it is
				// cleared, so a rebuilt browser fragment does not open it again.
				if (externalUrl != "") {
					Bundle b = new Bundle();
					b.putString("url", externalUrl);
					f.setArguments(b);
					externalUrl = "";
				}
				break;
			case DOWNLOAD_MANAGER:
				// The downloads fragment gets the activity's launch extras as arguments, such as
				// the "show_downloads" flag.
				f = Fragment.instantiate(MainActivity.this, FragmentDownloads.class.getName(), getIntent().getExtras());
				break;
			}
			return f;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * The downloads page takes 90% of the pager width, so part of the browser page stays
		 * visible beside it.
		 */
		public float getPageWidth(int position) {
			if (position == DOWNLOAD_MANAGER) {
				return .9f;
			}
			return 1f;
		}

	}
	
	/**
	 * Both wrappers call the inherited purchase and subscription handlers with no view.
	 */
	public void upgradeButttonClicked(){
		onUpgradeAppButtonClicked(null);
	}
	
	public void subscribeButttonClicked(){
		onInfiniteGasButtonClicked(null);
	}

	public void onInterstitialFailedNewLogic() {
		// the ad is not ready
		boolean isConnected = connectedToNetwork();
		
		
		// Without a connection nothing happens, so an offline failure leaves the counters and
		// flags untouched.
		if(isConnected){
			if(interstitialsWhichLogic == INTERSTITIALS_WHICH_LOGIC_102){
				// With SKIP the failed ad counts as shown, so logic 101's one-ad check and the
				// session flag behave as after a real display.
				if(interstitialsNotAvailableLogic == INTERSTITIALS_NOT_AVAILABLE_LOGIC_SKIP){
					isAdShowenNewLogic = false;
					isAdShowen = true;
				} else if(interstitialsNotAvailableLogic == INTERSTITIALS_NOT_AVAILABLE_LOGIC_SHOW_UPGRADE && !isFinishing()){
					showUpgradeDialog();
				}
			}else if(interstitialsWhichLogic == INTERSTITIALS_WHICH_LOGIC_103){
				// Under logic 103 the upgrade dialog replaces the missing ad, unless the activity
				// is finishing.
				if(!isFinishing()){
					showUpgradeDialog();
				}
				//in every case
				interstitialsApploadNumber = 0;
				isAdShowenThirdLogic = true;
				interstitialsSessionNumber = interstitialsContainerSessionNumber;
			}
		}
	}
    
    /**
     * Simple OK-only message dialog built on the activity context.
     */
    private void showMessage(String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
	    builder.setPositiveButton(R.string.ok, null);
	    builder.show();
    }
    
    private boolean connectedToNetwork(){
    	// Connected only when an active network exists and reports itself both available and
    	// connected.
    	final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    	return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }
    
    @Override
    public void onAdColonyV4VCReward( AdColonyV4VCReward reward ) { 
        // A successful reward stores the trial start and state 1, turns premium on, and restarts
        // the activity; the new instance's onResume shows the confirmation and moves to state 2.
        if ( reward.success() ) {
        	SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("addcolony_trial_time", new Date().getTime());
			editor.putInt("addcolony_offer_state", 1);
			editor.commit();
			DMApplication.setPremium(true);
			Intent homeIntent = new Intent( this, MainActivity.class );
			finish();
			this.startActivity(homeIntent);
        }
        else
        	showMessage(getResources().getString(R.string.adcolony_video_error));
    }

    @Override
    public void onAdColonyAdStarted( AdColonyAd ad ) {
    	Log.d("AdColony","onAdColonyAdStarted");
    }

    @Override
    public void onAdColonyAdAttemptFinished( final AdColonyAd ad ) {
    	Log.d("AdColony","onAdColonyAdAttemptFinished");
    	// If the ad was shown and more views are needed for the reward,
    	// show the payment options again
        if ( ad.shown() && v4vc_ad != null && v4vc_ad.getRemainingViewsUntilReward() > 0){
            // When the video was shown but more views are still needed for the reward, the payment
            // options are reopened on the UI thread; any failure there is only logged.
            runOnUiThread(new Runnable() {
    			public void run() {
    				try{
        				showPaymentOptionsDialog();
    				} catch( Exception e ) { Log.e("AdColony", "upgradeButttonClicked() failed", e); }
    			}
    	   	});
        }
    }
    
    @Override
    public void onAdColonyAdAvailabilityChange( boolean available, String zone_id ) {
    	Log.d("AdColony","available "+available);
    	// The latest availability is kept, and the promo button checks it before playing.
    	isAdColonyAvailable = available;
    }

	@Override
	public void onVideoInterstitialCompletion() {
		Log.i("OPENX","onVideoInterstitialCompletion");
		// A completed launch video hands the screen back to the pager and banner in portrait and
		// stores 2 so later resumes use the normal ad flow.
		openXIsSkipAllowed = true;
		openXIsUsed = false;
		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mVideoView.setVisibility(View.INVISIBLE);
		openXSkipTextView.setVisibility(View.INVISIBLE);
		pager.setVisibility(View.VISIBLE);
		bannerView.setVisibility(View.VISIBLE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("show_openx_video",2);
		editor.commit();
	}

	@Override
	public boolean onVideoInterstitialFailure(int arg0, int arg1) {
		// Failure resets the screen the same way as completion.
		Log.i("OPENX","onVideoInterstitialFailure");
		openXIsSkipAllowed = true;
		openXIsUsed = false;
		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mVideoView.setVisibility(View.INVISIBLE);
		openXSkipTextView.setVisibility(View.INVISIBLE);
		pager.setVisibility(View.VISIBLE);
		bannerView.setVisibility(View.VISIBLE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("show_openx_video",2);
		editor.commit();
		// Calls onResume directly with the stored value now 2, so the normal ad decision runs
		// right away instead of waiting for the next resume.
		this.onResume();
		return true; 
	}

	@Override
	public void onVideoInterstitialPrepared() {

		Log.i("OPENX","onVideoInterstitialPrepared");
		// A stored 3 means the video was interrupted by onStop after it had been set up, so
		// playback simply restarts with skipping allowed; any other value sets the video up for
		// its first showing.
		int showOpenxVideo = prefs.getInt("show_openx_video", 2);
		if(showOpenxVideo==3){
			mVideoView.start();
			openXSkipTextView.setTextSize(30);
    		openXSkipTextView.setText(getResources().getString(R.string.openx_skip_title_button));
            openXIsSkipAllowed = true;
		}else{
			// First showing: logs the impression, removes the media controls, forces landscape,
			// hides the pager and banner, and stretches the video over the whole layout.
			mVideoView.logImpression();
			mVideoView.setMediaController(null);
			openXIsUsed = true;
			openXIsSkipAllowed = false;
			MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			pager.setVisibility(View.INVISIBLE);
			bannerView.setVisibility(View.INVISIBLE);
			mVideoView.setVisibility(View.VISIBLE);
			openXSkipTextView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 0, 0, 0);
			mVideoView.setLayoutParams(layoutParams);
			// A positive skip delay runs a countdown. For example, 5 seconds gives a 5000 ms timer
			// that updates the label every second and allows skipping when it ends; a zero delay
			// allows skipping at once.
			if(mVideoView.videoInfo.durationBeforeSkip > 0){
     		openXCountDownTimer = new CountDownTimer(mVideoView.videoInfo.durationBeforeSkip*1000, 1000) {
     			 
                     public void onTick(long millisUntilFinished) {
                    	 MainActivity.this.openXSkipTextView.setText(MainActivity.this.getResources().getString(R.string.openx_skip_counter_message)+" "+millisUntilFinished / 1000+" "+MainActivity.this.getResources().getString(R.string.openx_skip_seconds));
                     }
 
                     public void onFinish() {
                    	 MainActivity.this.openXSkipTextView.setTextSize(30);
                    	 MainActivity.this.openXSkipTextView.setText(MainActivity.this.getResources().getString(R.string.openx_skip_title_button));
                    	 MainActivity.this.openXIsSkipAllowed = true;
                     }
                  }.start();
     		}
			else{
				openXSkipTextView.setTextSize(30);
	    		openXSkipTextView.setText(getResources().getString(R.string.openx_skip_title_button));
	    		openXIsSkipAllowed = true;
			}
				
		}
	}

	@Override
	public boolean onVideoInterstitialTouch(View arg0, MotionEvent arg1) {
		// A touch with a click-through URL opens it in a browser, sends the tracking requests,
		// closes the video and returns false; without one it returns true and the video keeps
		// playing.
		Log.i("OPENX","onVideoInterstitialTouch");
		
		if(mVideoView.vastData.getClickThroughUrl()!=null && mVideoView.vastData.getClickThroughUrl().length()>0){

	  		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoView.vastData.getClickThroughUrl()));
	  		startActivity(browserIntent);  
	  		// send track info to the video tracking url, off the main thread
	  		if(mVideoView.vastData.getClickTrackingUrl().size()>0 && mVideoView.vastData.getClickTrackingUrl().get(0)!=null && ((String) mVideoView.vastData.getClickTrackingUrl().get(0)).length()>0){
	  			// The first click-tracking URL and the video's click URL are requested on a
	  			// background thread, each in its own try block so one failure does not stop the
	  			// other.
	  			final String trackingUrl = (String) mVideoView.vastData.getClickTrackingUrl().get(0);
	  			final String clickUrl = mVideoView.videoInfo.clickUrl;
	  			new Thread(new Runnable() {
	  				public void run() {
	  					try {
	  						HttpClient httpclient = new DefaultHttpClient();
	  						HttpGet httpget = new HttpGet(trackingUrl);
	  						httpclient.execute(httpget);
	  					} catch (Exception e){
	  						Log.w("OpenX Send TrackingUrl() ", e);
	  					}
	  					try {
	  						HttpClient httpclient = new DefaultHttpClient();
	  						HttpGet httpget = new HttpGet(clickUrl);
	  						httpclient.execute(httpget);
	  					} catch (Exception e){
	  						Log.w("OpenX Send TrackingUrl() ", e);
	  					}
	  				}
	  			}).start();
	  		}
	  		SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("show_openx_video",2);
			editor.commit();
	  		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mVideoView.setVisibility(View.INVISIBLE);
			openXSkipTextView.setVisibility(View.INVISIBLE);
			pager.setVisibility(View.VISIBLE);
			bannerView.setVisibility(View.VISIBLE);
			openXIsSkipAllowed = true;
			openXIsUsed = false;
	  		return false;
		}
		return true;
	}
	
	public void vungleBecomePremium(){
		// Same grant path as the AdColony reward: store the trial start and state 1, turn premium
		// on, and restart so onResume shows the confirmation.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("vungle_trial_time", new Date().getTime());
		editor.putInt("vungle_offer_state", 1);
		editor.commit();
		DMApplication.setPremium(true);
		Intent homeIntent = new Intent( this, MainActivity.class );
		finish();
		this.startActivity(homeIntent);
	}
	
	public void showPaymentOptionsDialog(){
		String optionsText ="";
		// With a rewarded provider enabled, a dialog offers a free trial by video next to the paid
		// option; otherwise the purchase flow starts at once.
		if(adColonyEnabled || vungleEnabled){
			int numberOfVideos = 1;
			// AdColony takes priority over Vungle; its text shows the views still needed, while
			// Vungle always shows one video.
			if(adColonyEnabled){
				numberOfVideos = v4vc_ad.getRemainingViewsUntilReward();
				if(numberOfVideos > 0)
					optionsText = getResources().getString(R.string.payment_promo_video, adColonyHours, numberOfVideos);
				else
					optionsText = getResources().getString(R.string.ad_not_ready);
			}else if(vungleEnabled){
				optionsText = getResources().getString(R.string.payment_promo_video, vungleHours, numberOfVideos);
			}
        	final Dialog dialog = new Dialog(this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.dialog_payment_options);
			TextView promoTextView = (TextView) dialog.findViewById(R.id.promo_option_textView);
			promoTextView.setText(Html.fromHtml(optionsText));
			TextView textView = (TextView) dialog.findViewById(R.id.google_wallet_option);
			// The paid button shows the stored price, with a per-month suffix for the subscription
			// mode, or a generic label when no price is known.
			int mode = prefs.getInt("upgrade_choices_mode", 800);
			switch (mode) {
			case 800:
				if(paymentProductPrice!=null && paymentProductPrice.length()>0)
					textView.setText(paymentProductPrice);
				else
					textView.setText(getString(R.string.payment_go));
				break;
			case 801:
				if(paymentProductPrice!=null && paymentProductPrice.length()>0)
					textView.setText(paymentProductPrice+"/"+getString(R.string.payment_month));
				else
					textView.setText(getString(R.string.payment_go));
				break;
			case 802:
				if(paymentProductPrice!=null && paymentProductPrice.length()>0)
					textView.setText(paymentProductPrice);
				else
					textView.setText(getString(R.string.payment_go));
				break;
			}
			dialog.findViewById(R.id.promo_option).setOnClickListener(new View.OnClickListener() {
		        @Override
		          public void onClick(View v) {
		        	if(adColonyEnabled){
			          // The rewarded AdColony video plays only when the library reports it
			          // available and views remain; adColonyIsShowing then keeps onResume from
			          // starting interstitials over it.
			          if(isAdColonyAvailable && v4vc_ad.getRemainingViewsUntilReward() > 0){
			        	  v4vc_ad.show();
			        	  adColonyIsShowing = true;
			        	  adColonyIsButtonUsed = true;
			        	  Tracker t2 = ((DMApplication) getApplication()).getTracker();
			    	      t2.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("adcolony").setLabel("click").build());
			          }else{  
			        	  showMessage(getResources().getString(R.string.ad_not_ready));
			          }
		        	}else if(vungleEnabled){
		        		try{
		        			if(vunglePub.isCachedAdAvailable()){
		        				vunglePub.playAd();
		        				Tracker t2 = ((DMApplication) getApplication()).getTracker();
		        				t2.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("vungle").setLabel("click").build());
		        			}
		        			else{
		        				showMessage(getResources().getString(R.string.ad_not_ready));
		        			}
		        		} catch( Exception e ) {e.printStackTrace();}
		        	}
	        			
		        	dialog.dismiss();
		          }
		        });
			  // Mode 801 goes to the subscription flow; 800 and 802 go to the one-time upgrade.
			  dialog.findViewById(R.id.google_wallet_option).setOnClickListener(new View.OnClickListener() {   
			        @Override
			          public void onClick(View v) {
			        	dialog.dismiss();
			        	int mode = prefs.getInt("upgrade_choices_mode", 800);
			        	switch (mode) {
							case 800:
					        	upgradeButttonClicked();
								 break;
							case 801:
					        	subscribeButttonClicked();
								 break;
							case 802:
					        	upgradeButttonClicked();
								 break;
			        	}
			          }
			        });
			  dialog.show();
		}else{
			// Without rewarded video, the same mode rule picks the purchase or subscription flow
			// directly.
			int mode = prefs.getInt("upgrade_choices_mode", 800);
			switch (mode) {
				case 800:
		        	upgradeButttonClicked();
					 break;
				case 801:
		        	subscribeButttonClicked();
					break;
				case 802:
		        	upgradeButttonClicked();
					break;
			}
		}
	}

	public static boolean appInstalled(Context context, String packageName) {
	    // Installed means the package manager can return its package info; NameNotFoundException
	    // means not installed.
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return false;
	}
	
	
	
	/**
	 * Static target of the install receiver: the launchers set it before opening the store, and
	 * the receiver clears it after a matching install.
	 */
	public static String packageNameToInstall;
    public static void showCastboxApp(Context context, String filePath, String fileType){
    	    Log.i("Castbox Method",""+filePath);
	    	// Both interruption flags are set first, so returning from the other app does not
	    	// trigger an interstitial or the rating dialog.
	    	isAdShowenNewLogic = true;
	    	isInterruptionThirdLogic = true;
	    	if(appInstalled(context,"com.liquidum.castbox")){
		    	Log.i(TAG,"filePath"+filePath);
		    	Log.i(TAG,"fileType"+fileType);
		    	final Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.liquidum.castbox");
		    	if (intent != null) {
		    		intent.setDataAndType(Uri.parse(filePath), fileType);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(intent);
	            }
			} else {
				packageNameToInstall = "com.liquidum.castbox";
				// When the fixed package is missing, the store page is opened with an encoded
				// referrer naming this app as source, and the package is remembered for the
				// install receiver.
				String strUrl = "market://details?id=com.liquidum.castbox&referrer=utm_source%3D"+context.getPackageName();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(strUrl));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);
			}
    }
    
	public static void showOtherMindgeekApp(Context context, String packageName, String source) {
		// Same flow for any package; an installed app is launched with a "from" extra of "<this
		// package>/<source>".
		isAdShowenNewLogic = true;
		isInterruptionThirdLogic = true;
		if (appInstalled(context, packageName)) {
			final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent.putExtra("from", context.getPackageName() + "/" + source);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			packageNameToInstall = packageName;
			// The encoded referrer carries this app's package as source and the caller's source as
			// medium.
			String strUrl = "market://details?id=" + packageName + "&referrer=utm_source%3D" + context.getPackageName()+"%26utm_medium%3D"+source;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(strUrl));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
		}
	}
	
	public static void openMarketToInstallApp(Context context, String packageName) {
		// Only opens the store when the package is missing and does not set the interruption
		// flags, so the next resume runs the ad logic as usual.
		if (!appInstalled(context, packageName)) {
			packageNameToInstall = packageName;
			String strUrl = "market://details?id=" + packageName + "&referrer=utm_source%3D" + context.getPackageName();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(strUrl));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i("MainActivity onActivityResult",""+resultCode);
		 // Any result with this code opens the payment options dialog and is not passed to the
		 // superclass.
		 if(resultCode==SHOW_PAYMENT_OPTIONS_DIALOG){
			 showPaymentOptionsDialog(); 
		 }
         else{
 	    	super.onActivityResult(requestCode, resultCode, data);
         }
    } 

	private void checkVPNFromNotification(){
		// An installed VPN package is launched with a "from" extra naming this app and the
		// notification; otherwise the interruption flags are set and the VPN popup is shown.
		if (appInstalled(context,"com.liquidum.rocketvpn")){
			final Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.liquidum.rocketvpn");
			intent.putExtra("from", context.getPackageName()+"/vpn_notification");
			context.startActivity(intent);
		} else {
	    	isAdShowenNewLogic = true;
	    	isInterruptionThirdLogic = true;
			Intent intent = new Intent(this, VPNPopup.class);
			startActivity(intent);
		}
	}
	
	private void reloadHomePage(){
			// Only for non-premium users whose container enables homepage settings; the browser
			// home page is reloaded with the list of listed apps that are installed.
			if(!DMApplication.isPremium()){
				String installedPackages = "";
				try {
					Container container = ContainerHolderSingleton.getContainerHolder().getContainer();
					if (container != null){
						if(container.getString("USE_HOMEPAGE_SETTINGS").length()>0 && container.getString("USE_HOMEPAGE_SETTINGS").equals("YES")){
							if(container.getString("INSTALLED_APPS").length()>0){
								// Example: "a;b;c" with a and c installed builds "a;c;", and the
								// last semicolon is then cut off, leaving "a;c".
								String[] packages = container.getString("INSTALLED_APPS").split(";");
								for(int i=0;i<packages.length;i++){
									if(appInstalled(this,packages[i])){
										installedPackages+=packages[i]+";";
									}
								}
								if(installedPackages.length()>0){
									installedPackages = installedPackages.substring(0, installedPackages.length()-1);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is URL-encoded as UTF-8, so "a;c" becomes "a%3Bc"; with no installed
				// apps the page is not reloaded.
				if(installedPackages.length()>0){
					try {
						installedPackages = URLEncoder.encode(installedPackages,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					getFragBrowser().reloadHomePage("http://m.homepage.example/dpb?installed="+installedPackages);
				}
			}
	}
}
