/*
 * Runs the in-app web browser screen. It keeps a stack of WebViews, one per tab, inside
 * browserView, with only the current one visible, and a single Browser object that is repointed at
 * whichever WebView is current. Tabs and WebViews are paired by id, and TabsManager holds the tab
 * list that is restored from shared preferences at start and saved on stop. Page events come back
 * through IBrowserEvents to drive address-bar suggestions, download dialogs, long-press link menus
 * and pages that open new windows. The fragment also binds to DownloadService for a live download
 * badge, and for non-premium users shows purchase buttons and returns to a portal homepage tab
 * after a configurable interval, with settings read from a tag manager container. onAttach must
 * run before onCreate and onCreateView, since both use home.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.browser.Bookmarks;
import com.zalnorio.browser.Browser;
import com.zalnorio.browser.History;
import com.zalnorio.browser.IBrowserEvents;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.browser.WebPageItem;
import com.zalnorio.download.DownloadService;
import com.zalnorio.download.IDownloadService;
import com.zalnorio.download.IDownloadingCountChangeListener;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.filemanager.IFFile;
import com.zalnorio.tabs.Tab;
import com.zalnorio.tabs.TabsActivity;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.utils.Animations;
import com.zalnorio.utils.ContainerHolderSingleton;
import com.zalnorio.utils.EditTextBackEvent;
import com.zalnorio.utils.PreferencesConstants;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.zalnorio.views.adapters.BrowserSearchSuggestionsAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Fills three listener roles: preference changes update the purchase buttons, item clicks load a
 * suggestion, and IBrowserEvents receives page events from Browser. One shared instance is kept in
 * the static instance field and handed out by getInstance.
 */
public class FragmentBrowser extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemClickListener, IBrowserEvents {

    //Browser
    public static final String TAG = FragmentBrowser.class.getSimpleName();
    /**
     * Same text as the literal preference key "homepage_interval" used below, which stores the
     * epoch-millisecond time the homepage interval was last restarted.
     */
    public static final String HOMEPAGE_INTERVAL = "homepage_interval";
    /**
     * One Browser for all tabs: the first addNewWebView call creates it, and afterwards
     * updateBrowserWebView repoints it at the visible WebView, so every loadUrl goes to the
     * current tab.
     */
    private Browser browser;
    /**
     * WebView of the current tab; onPause, onResume and the new-tab animations call it directly,
     * so it must be set before any of them run.
     */
    private NoZoomControllWebView webView;
    private RelativeLayout mainView;
    private View urlBar;
    /**
     * Address bar; its text changes arrive back through onTextChanged to drive suggestions, and
     * its focus switches the bar between two layouts.
     */
    private EditTextBackEvent editUrl;
    /**
     * Suggestion list under the address bar; displayResults shows it and it is hidden whenever a
     * page starts or finishes or a download dialog appears.
     */
    private ListView autocomplete;

    /**
     * File manager opened in onCreateView; its IFFile callback seeds the folder tree when the file
     * database is first created.
     */
    private FFile.Manager filemanager;

    private ProgressDialog progressDialog;
    /**
     * Set when a download dialog opens and cleared when an option is picked or the dialog is
     * cancelled; onDownload opens no second dialog while it is set.
     */
    private boolean isDownloadDialogOpen;

    /**
     * Registered in onCreateView and unregistered in onDestroyView; receives the "deleteTabItem"
     * broadcast carrying the deleted Tab.
     */
    private BroadcastReceiver tabDeletedReceiver;
    /**
     * Receives "clearWebViewsCookies" and clears the localStorage of every open page.
     */
    private BroadcastReceiver clearWebViewsCookies;

    /**
     * Holds all tab WebViews stacked on top of each other; the new-tab slide and the full-screen
     * slide run on this container.
     */
    private RelativeLayout browserView;

    private ArrayList<String> audioFiles;

    /**
     * Shared fragment returned by getInstance; onDestroy resets it to null so the next call builds
     * a fresh one.
     */
    private static FragmentBrowser instance;

    /**
     * Tab count badge, refreshed from TabsManager.getTabs().size() after every add and delete and
     * on resume.
     */
    private TextView tabsCounter;
    /**
     * Every WebView created for a tab, in creation order. Each view id equals the webViewId of its
     * Tab, which is how tabs and views are matched. Restored tabs get a WebView only when they are
     * first selected, so this list can be shorter than the tab list.
     */
    private ArrayList<NoZoomControllWebView> webViewsArray;
    boolean indexLoaded = false;
    //Browser

    //download
    public static final int DIALOG_DOWNLOAD = 99;
    public static final int REQ_CODE = 2;
    private ImageView downloadbtn;
    private TextView counter;

    /**
     * Static, so the binder is reachable without the fragment; null until onServiceConnected and
     * again after onServiceDisconnected.
     */
    public static IDownloadService mService;

    /**
     * Last known active download count; updateCounter falls back to it when the service is not
     * bound.
     */
    private static int downloadsCount = 0;

    //download
    private ImageView showMenu;
    /**
     * True between goFullScreenMode and goNormalMode; each change is reported to
     * fullScreenListener.
     */
    private boolean fullScreen;

    /**
     * Hosting activity, cast in onAttach; nearly every method uses it, so none may run before
     * attach.
     */
    private MainActivity home;
    private ViewGroup mBuyLayout;
    private TextView mBuyButton;
    private TextView mSubscribeButton;
    /**
     * Same object as home, cast to the listener interface in onAttach.
     */
    private OnFullScreenListener fullScreenListener;
    /**
     * Overlay on the right edge; tapping it hides it and switches the host to the browser.
     */
    private View coverRight;
    private TextView vpnBuyButton;
    private TextView vpnSubscribeButton;

    /**
     * Private preferences file "dm_preferences", opened in onCreate; holds saved tabs, the WebView
     * id counter, homepage timing, purchase settings and the private-mode and large-file flags.
     */
    private SharedPreferences prefs;

    // Taken while the browser is paused or a video opens, so the page's sound stops; given back on
    // resume.
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus changes are ignored; only the request in onPause and for video, and the release in
        // onResume, matter.
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Suggestion adapter; null while the list is hidden, because hideSearchResults drops it, so
     * displayResults builds a new one on the next show.
     */
    private BrowserSearchSuggestionsAdapter adapter;
    /**
     * Last address-bar text searched or last URL loaded or downloaded; onTextChanged skips
     * searching when the text equals it ignoring case, so a URL landing in the bar after a page
     * load does not open suggestions.
     */
    private String previousSearch = "";

    /**
     * Lazily creates the shared fragment on the first call and returns the same one until
     * onDestroy clears it.
     */
    public static FragmentBrowser getInstance() {
        if (instance == null){
            instance = new FragmentBrowser();
        }
        return instance;
    }

    /**
     * Uses home, which onAttach always sets before onCreate. The preference listener is registered
     * here and removed in onDestroy, so it lives for the whole fragment, not just while a view
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = home.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);

        home.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built through runOnUiThread, so it is created on the main thread.
                progressDialog = new ProgressDialog(home);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        AudioManager manager = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        manager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // WebView.onPause exists only from API 11 (Honeycomb), hence the version check; only the
        // current tab's WebView is paused here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }



    /**
     * Builds the screen in a fixed order: restore tabs, which creates the first WebView and the
     * Browser, then wire the buttons, purchase bar, address bar and Browser callbacks, then start
     * the Browser and load any URL passed in. The browser setter calls further down need browser
     * to be non-null. Every path in loadTabsFromPreferences calls addNewWebView with fromSavedTabs
     * true, and that call builds the Browser synchronously when none exists.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        //Browser
        mainView = (RelativeLayout) inflater.inflate(R.layout.web_browser, container, false);
        browserView = (RelativeLayout) mainView.findViewById(R.id.web_browser_layout);
        tabsCounter = (TextView) mainView.findViewById(R.id.tabsCounter);
        webViewsArray = new ArrayList<>();


        // Must come before the browser setters below, because it is what creates the Browser and
        // the first WebView.
        loadTabsFromPreferences();

        // Matches the deleted Tab to its WebView by id and drops that view from both the list and
        // the layout. A tab never opened this session has no WebView, so the loop can find
        // nothing.
        tabDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Tab tabObj = (Tab) intent.getSerializableExtra("tab");
                try {
                    for (final NoZoomControllWebView webView : webViewsArray) {
                        if (webView.getId() == tabObj.getWebViewId()) {
                            webViewsArray.remove(webView);
                            browserView.removeView(webView);
                            tabsCounter.setText(TabsManager.getTabs().size() + "");

                            break;
                        }
                    }
                    // When the deleted tab was on screen and tabs remain, another one must be
                    // shown: the most recently created WebView if any is left, otherwise a new
                    // WebView for the last tab in TabsManager. Example: WebViews with ids 3, 5 and
                    // 7, with tab 7 deleted, leave 3 and 5, so 5 becomes current and its URL fills
                    // the address bar.
                    if (tabObj.isCurrent() && TabsManager.getTabs().size() > 0) {
                        if (webViewsArray.size() > 0) {
                            NoZoomControllWebView currentWebView = webViewsArray.get(webViewsArray.size() - 1);
                            webView = currentWebView;
                            currentWebView.setVisibility(View.VISIBLE);
                            currentWebView.bringToFront();
                            editUrl.setText(currentWebView.getUrl());
                            TabsManager.setCurrentTabFromId(currentWebView.getId());
                            browser.updateBrowserWebView(currentWebView, false);
                        } else {
                            // No WebView is left, for example when only restored tabs remain;
                            // fromSavedTabs true builds one at once, without animation and without
                            // the tab limit check.
                            Tab tabTemp = TabsManager.getTabs().get(TabsManager.getTabs().size() - 1);
                            addNewWebView(tabTemp.getUrl(), tabTemp.getWebViewId(), false, true);
                            TabsManager.setCurrentTab(tabTemp);
                        }
                        tabsCounter.setText(TabsManager.getTabs().size() + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Clears only localStorage, by running a javascript: URL in each page. The current WebView
        // is also in webViewsArray, so it gets the call twice.
        clearWebViewsCookies = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "clearAllWebViews");
                try {
                    webView.loadUrl("javascript:localStorage.clear()");

                    if(webViewsArray.size()>0){
                        for (final NoZoomControllWebView webView : webViewsArray) {
                            webView.loadUrl("javascript:localStorage.clear()");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Both receivers are registered on the activity, not the fragment, so they must be
        // unregistered in onDestroyView before a new view registers fresh ones.
        home.registerReceiver(tabDeletedReceiver, new IntentFilter("deleteTabItem"));
        home.registerReceiver(clearWebViewsCookies, new IntentFilter("clearWebViewsCookies"));

        //Browser

        //Downloader
        filemanager = FFile.Manager.getInstance(home, new IFFile() {


            // Runs when the file database is first created. It makes one locked top-level folder
            // per file type, then a locked default subfolder inside each. The weights order the
            // top level as audio 1, documents 2, images 3, archives 4, video 5, and every default
            // subfolder has weight 0.
            @Override
            public void onCreate(SQLiteDatabase db) {
                FFile vid = new FFile(null, home.getResources().getString(R.string.file_manager_video),
                        null, false, null, null, FFileType.VIDEO).create(db);
                FFile img = new FFile(null, home.getResources().getString(R.string.file_manager_images),
                        null, false, null, null, FFileType.IMAGE).create(db);
                FFile aud = new FFile(null, home.getResources().getString(R.string.file_manager_audio),
                        null, false, null, null, FFileType.AUDIO).create(db);
                FFile arc = new FFile(null, home.getResources().getString(R.string.file_manager_archives),
                        null, false, null, null, FFileType.ARCHIVE).create(db);
                FFile doc = new FFile(null, home.getResources().getString(R.string.file_manager_documents),
                        null, false, null, null, FFileType.DOCUMENT).create(db);

                aud.setWeight(1, db);
                aud.setLocked(true, db);
                doc.setWeight(2, db);
                doc.setLocked(true, db);
                img.setWeight(3, db);
                img.setLocked(true, db);
                arc.setWeight(4, db);
                arc.setLocked(true, db);
                vid.setWeight(5, db);
                vid.setLocked(true, db);

                // Each default folder takes its parent's id and type, so the parents must already
                // be created.
                FFile defVid = new FFile(vid.getId(), home.getResources().getString(R.string.file_manager_default),
                        null, false, null, null, vid.getType()).create(db);
                FFile defImg = new FFile(img.getId(), home.getResources().getString(R.string.file_manager_default),
                        null, false, null, null, img.getType()).create(db);
                FFile defAud = new FFile(aud.getId(), home.getResources().getString(R.string.file_manager_default),
                        null, false, null, null, aud.getType()).create(db);
                FFile defArc = new FFile(arc.getId(), home.getResources().getString(R.string.file_manager_default),
                        null, false, null, null, arc.getType()).create(db);
                FFile defDoc = new FFile(doc.getId(), home.getResources().getString(R.string.file_manager_default),
                        null, false, null, null, doc.getType()).create(db);

                defVid.setWeight(0, db);
                defVid.setLocked(true, db);
                defImg.setWeight(0, db);
                defImg.setLocked(true, db);
                defAud.setWeight(0, db);
                defAud.setLocked(true, db);
                defArc.setWeight(0, db);
                defArc.setLocked(true, db);
                defDoc.setWeight(0, db);
                defDoc.setLocked(true, db);
            }
        });
        //downloader

        coverRight = mainView.findViewById(R.id.browser_cover_right);
        //Downloader
        urlBar = mainView.findViewById(R.id.bar);
        downloadbtn = (ImageView) mainView.findViewById(R.id.downloadsIcon);
        counter = (TextView) mainView.findViewById(R.id.downloadsCounter);
        mBuyLayout = (ViewGroup) mainView.findViewById(R.id.buy_layout);
        mBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_button);
        mSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_button);
        showMenu = (ImageView) mainView.findViewById(R.id.showMenu);
        vpnBuyButton=(TextView)mBuyLayout.findViewById(R.id.buy_vpn_button);
        vpnSubscribeButton=(TextView) mBuyLayout.findViewById(R.id.subs_vpn_button);
        // The extra buttons start hidden and appear only when the container flag below enables
        // them and the other app is not installed.
        vpnBuyButton.setVisibility(View.INVISIBLE);
        vpnSubscribeButton.setVisibility(View.INVISIBLE);

        // Opens the tab list with request code 100; its result, either a chosen Tab or a "newtab"
        // extra, is handled in onActivityResult.
        mainView.findViewById(R.id.tabsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.isAdShowenNewLogic = true;
                MainActivity.isAdShowen = true;
                MainActivity.isInterruptionThirdLogic = true;
                Intent intent = new Intent(home, TabsActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        // Performs the icon's own click, then switches the host to the download manager and logs
        // the event.
        mainView.findViewById(R.id.downloadsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainView.findViewById(R.id.downloadsIcon).performClick();
                ((MainActivity) getActivity()).goToDownloadManager();
                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("menu")
                        .setLabel("gotodownloads")
                        .build());
            }
        });
        showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrowserMenuPopup(v);
            }
        });


        //downloader
        coverRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                home.goToBrowser();
            }
        });

        // Only non-premium users see the purchase bar; for premium users it is hidden and none of
        // its buttons get listeners.
        if (!DMApplication.isPremium()) {
            mBuyLayout.setVisibility(View.VISIBLE);
            mBuyButton.setEnabled(true);
            mBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ads")
                            .setAction("go_premium_mainmenu")
                            .setLabel("click")
                            .build());
                    // purchase_source records which button led to the payment dialog; commit
                    // writes it synchronously before the dialog opens.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("purchase_source", "mainmenu");
                    editor.commit();
                    home.showPaymentOptionsDialog();
                }
            });

            mSubscribeButton.setEnabled(true);
            mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ads")
                            .setAction("go_subscription_mainmenu")
                            .setLabel("click")
                            .build());

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("purchase_source", "mainmenu");
                    editor.commit();
                    home.showPaymentOptionsDialog();
                }
            });


            vpnBuyButton.setEnabled(true);
            vpnBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ads")
                            .setAction("go_premium_mainmenu")
                            .setLabel("rocket_vpn_app")
                            .build());

                    // Opens another app by its package id, passing a label for where the click
                    // came from.
                    MainActivity.showOtherMindgeekApp(home, "com.liquidum.rocketvpn","buy_button_browser");
                }
            });

            vpnSubscribeButton.setEnabled(true);
            vpnSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ads")
                            .setAction("go_subscription_mainmenu")
                            .setLabel("rocket_vpn_app")
                            .build());

                    MainActivity.showOtherMindgeekApp(home, "com.liquidum.rocketvpn","subs_button_browser");

                }
            });

            // 800: upgrade only, 801: subscription only, 802: both
            int mode = prefs.getInt("upgrade_choices_mode", 800);
            // A stored mode other than 800, 801 or 802 leaves both buttons as the layout defines
            // them.
            switch (mode) {
                case 800: {
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.GONE);
                }
                break;
                case 801: {
                    mBuyButton.setVisibility(View.GONE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
                }
                break;
                case 802: {
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
                }
                break;
            }

            // Both experiment strings must end up non-empty to restyle the buttons; otherwise the
            // string resources are used and the layout colors stay.
            String buyButtonTitleExperiments="";
            String buyButtonBackgroundColorExperiments="";
            try {
                Container containerTM = ContainerHolderSingleton.getContainerHolder().getContainer();
                if (containerTM != null) {

                    // A container value is taken only when it is non-empty; any exception in this
                    // block is logged and leaves the defaults.
                    if (containerTM.getString("BUY_BUTTON_TITLE").length() > 0) {
                        buyButtonTitleExperiments = containerTM.getString("BUY_BUTTON_TITLE");
                    }

                    if (containerTM.getString("BUY_BUTTON_BACKGROUND_COLOR").length() > 0) {
                        buyButtonBackgroundColorExperiments = containerTM.getString("BUY_BUTTON_BACKGROUND_COLOR");
                    }

                    // The extra button appears only when the flag is exactly "YES" and the other
                    // app is not installed. It then takes 30% of the screen width and the matching
                    // purchase button 66%, for example 324 and 712 pixels on a 1080-pixel-wide
                    // screen, with the remaining 4% unassigned.
                    if (containerTM.getString("ROCKET_VPN_SHOW_IN_BUY_BUTTON").length() > 0 &&
                            containerTM.getString("ROCKET_VPN_SHOW_IN_BUY_BUTTON").equals("YES")&&
                            !MainActivity.appInstalled(home, "com.liquidum.rocketvpn")) {

                        switch (mode) {
                            case 800:
                                vpnBuyButton.setVisibility(View.VISIBLE);
                                vpnSubscribeButton.setVisibility(View.INVISIBLE);
                                vpnBuyButton.getLayoutParams().width=(int) (0.30 * DMApplication.getScreenWidth());
                                mBuyButton.getLayoutParams().width=(int) (0.66 * DMApplication.getScreenWidth());
                                break;
                            case 801:
                                vpnBuyButton.setVisibility(View.INVISIBLE);
                                vpnSubscribeButton.setVisibility(View.VISIBLE);
                                vpnSubscribeButton.getLayoutParams().width=(int) (0.30 * DMApplication.getScreenWidth());
                                mSubscribeButton.getLayoutParams().width=(int) (0.66 * DMApplication.getScreenWidth());
                                break;
                            case 802:
                                vpnBuyButton.setVisibility(View.VISIBLE);
                                vpnBuyButton.getLayoutParams().width=(int) (0.30 * DMApplication.getScreenWidth());
                                mBuyButton.getLayoutParams().width=(int) (0.66 * DMApplication.getScreenWidth());
                                vpnSubscribeButton.setVisibility(View.VISIBLE);
                                vpnSubscribeButton.getLayoutParams().width=(int) (0.30 * DMApplication.getScreenWidth());
                                mSubscribeButton.getLayoutParams().width=(int) (0.66 * DMApplication.getScreenWidth());
                                break;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Color.parseColor throws IllegalArgumentException for an unparsable color, and this
            // call sits outside the try, so the container color must be a valid color string.
            if(buyButtonTitleExperiments.length()>0 && buyButtonBackgroundColorExperiments.length()>0){
                mBuyButton.setText(buyButtonTitleExperiments);
                mBuyButton.setBackgroundColor(Color.parseColor(buyButtonBackgroundColorExperiments));

                mSubscribeButton.setText(buyButtonTitleExperiments);
                mSubscribeButton.setBackgroundColor(Color.parseColor(buyButtonBackgroundColorExperiments));
            }
            else {
                mBuyButton.setText(getResources().getString(R.string.product_type_upgrade));
                mSubscribeButton.setText(getResources().getString(R.string.product_type_subscribe));
            }

        } else mBuyLayout.setVisibility(View.GONE);

        autocomplete = (ListView) mainView.findViewById(R.id.autocomplete_listview);
        autocomplete.setOnItemClickListener(this);

        home.setfBrowserTag(getTag());

        // browser is already non-null here only because loadTabsFromPreferences created it above.
        browser.setProgressBar((ProgressBar) mainView.findViewById(R.id.page_progress));

        editUrl = (EditTextBackEvent) mainView.findViewById(R.id.edit_url);
        browser.setEditUrl(editUrl);
        browser.setdDefaultFavicon(getResources().getDrawable(R.drawable.ic_launcher));
        browser.setiRefreshStop((ImageView) mainView.findViewById(R.id.refreshstop));
        browser.setdRefresh(getResources().getDrawable(R.drawable.icon_browser_reload));
        browser.setdStop(getResources().getDrawable(R.drawable.icon_browser_load_cancel));

        browser.setBookmarkAddedMsg(getResources().getString(R.string.web_browser_bookmark_added));
        browser.setBookmarkDuplicateMsg(getResources().getString(R.string.web_browser_bookmark_exists));
        browser.setBookmarkRemovedMsg(getResources().getString(R.string.web_browser_bookmark_removed));
        browser.setHistoryNoNextMsg(getResources().getString(R.string.history_no_next));
        browser.setHistoryNoPrevMsg(getResources().getString(R.string.history_no_previous));

        // From here on Browser reports page starts and finishes, downloads, text changes, long
        // presses and new-window requests back to this fragment.
        browser.setBrowserEvents(this);

        // Stops the parent from intercepting this touch stream; returning false still lets the
        // EditText handle the touch itself.
        editUrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                editUrl.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Switches the address bar between two layouts. With focus, the field fills the bar, a
        // clear button appears when there is text, and the reload, tabs, downloads and menu
        // controls are hidden. Without focus, the margins drop to 0, the clear button goes and
        // those controls return.
        editUrl.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    // Set layout params
                    RelativeLayout.LayoutParams paramsEditUrl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsEditUrl.setMargins(ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 3), 0, ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 10), 0); // left, top, right, bottom
                    editUrl.setLayoutParams(paramsEditUrl);
                    RelativeLayout.LayoutParams paramsImageView = new RelativeLayout.LayoutParams(
                            ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 18),
                            ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 18));
                    paramsImageView.setMargins(ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 10), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5)); // left, top, right, bottom
                    paramsImageView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    paramsImageView.addRule(RelativeLayout.CENTER_VERTICAL);
                    mainView.findViewById(R.id.imageView1).setLayoutParams(paramsImageView);
                    RelativeLayout.LayoutParams paramsClearUrl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsClearUrl.setMargins(ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 15), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5)); // left, top, right, bottom
                    paramsClearUrl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsClearUrl.addRule(RelativeLayout.CENTER_VERTICAL);
                    mainView.findViewById(R.id.clearUrl).setLayoutParams(paramsClearUrl);

                    // The clear button shows only when there is text to clear; onTextChanged keeps
                    // it in step while typing.
                    if(editUrl.getText().length()>0) mainView.findViewById(R.id.clearUrl).setVisibility(View.VISIBLE);
                    else mainView.findViewById(R.id.clearUrl).setVisibility(View.GONE);

                    // Set again on every focus gain, replacing the previous listener; it only
                    // empties the text.
                    mainView.findViewById(R.id.clearUrl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editUrl.setText("");
                        }
                    });


                    mainView.findViewById(R.id.refreshstop).setVisibility(View.GONE);
                    mainView.findViewById(R.id.tabsLayout).setVisibility(View.GONE);
                    mainView.findViewById(R.id.downloadsLayout).setVisibility(View.GONE);
                    mainView.findViewById(R.id.showMenu).setVisibility(View.GONE);
                }else{

                    // Set layout params
                    RelativeLayout.LayoutParams paramsEditUrl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsEditUrl.setMargins(0, 0, 0, 0); // left, top, right, bottom
                    editUrl.setLayoutParams(paramsEditUrl);
                    RelativeLayout.LayoutParams paramsImageView = new RelativeLayout.LayoutParams(
                            ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 18),
                            ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 18));
                    paramsImageView.setMargins(ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5)); // left, top, right, bottom
                    paramsImageView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    paramsImageView.addRule(RelativeLayout.CENTER_VERTICAL);
                    mainView.findViewById(R.id.imageView1).setLayoutParams(paramsImageView);
                    RelativeLayout.LayoutParams paramsRefreshStop = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsRefreshStop.setMargins(ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5), ImageViewerActivity.convertDip2Pixels(home.getApplicationContext(), 5)); // left, top, right, bottom
                    paramsRefreshStop.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsRefreshStop.addRule(RelativeLayout.CENTER_VERTICAL);
                    mainView.findViewById(R.id.refreshstop).setLayoutParams(paramsRefreshStop);
                    mainView.findViewById(R.id.clearUrl).setVisibility(View.GONE);
                    mainView.findViewById(R.id.refreshstop).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.tabsLayout).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.downloadsLayout).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.showMenu).setVisibility(View.VISIBLE);
                }
            }
        });

        //downloader

        browser.start();
        // The privateMode preference is handled separately: saved tabs are discarded at start and
        // not saved in onStop.
        browser.setPrivate(false);
        // Handle external Url

        if (getArguments() != null) {
            String externalUrl = getArguments().getString("url");
            if (externalUrl != null) {
                browser.loadUrl(externalUrl);
            }
        } else if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
            browser.loadUrl(savedInstanceState.getString("url"));
        }
        //downloader

        return mainView;
    }

    /**
     * Creates a WebView for a tab and makes it current. webId -1 asks for a fresh id from the
     * persisted counter, and any other value reuses a tab's id. addTab records a new tab in
     * TabsManager. fromSavedTabs skips both the tab limit and the animation and swaps the view in
     * at once; otherwise the old page shrinks and the new one slides up before the URL loads. A
     * null url leaves a blank page and focuses the address bar with the keyboard forced open.
     */
    private void addNewWebView(final String url, final int webId, final boolean addTab, final boolean fromSavedTabs) {
        Log.i(TAG, "addNewWebView url:" + url + " webId:" + webId + " addTab:" + addTab);

        // The limit applies only when fromSavedTabs is false; restored tabs bypass it. At the
        // limit the user only gets a message that includes the limit, and nothing is created.
        if (TabsManager.getTabs().size() >= PreferencesConstants.TABS_TOTAL_LIMIT && !fromSavedTabs) {

                AlertDialog alertDialog = new AlertDialog.Builder(home).create();
                alertDialog.setMessage(getResources().getString(R.string.tabs_limit)+" "+PreferencesConstants.TABS_TOTAL_LIMIT);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();

        } else {

            final int webViewIdCounter;
            // Ids come from a counter kept in preferences, so they stay unique across restarts and
            // match saved Tab webViewIds. Example: a stored 4 gives 5, which is written back at
            // once; no stored value reads as -1 and gives 1.
            if (webId == -1) {
                int webviewIdCounterTemp = prefs.getInt("webViewIdCounter", -1);
                if (webviewIdCounterTemp > -1) {
                    webViewIdCounter = webviewIdCounterTemp + 1;

                } else {
                    webViewIdCounter = 1;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("webViewIdCounter", webViewIdCounter);
                editor.commit();
            } else {
                webViewIdCounter = webId;
            }
            final NoZoomControllWebView webViewTemp = new NoZoomControllWebView(home);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.page_progress);
            webViewTemp.setBackgroundColor(Color.parseColor("#383838"));
            webViewTemp.setLayoutParams(params);
            // The view id is the tab's webViewId; every lookup in this class matches views to tabs
            // through it.
            webViewTemp.setId(webViewIdCounter);

            // Hides every view except the current one, which stays visible for the shrink
            // animation. On the first call the list is empty, so the still-null current webView is
            // never read.
            for (final NoZoomControllWebView webView : webViewsArray) {
                if (this.webView.getId() != webView.getId()) {
                    webView.setVisibility(View.GONE);
                }
            }
            webViewsArray.add(webViewTemp);
            if (addTab) {

                // A blank new tab is recorded with "about:blank" in both text fields.
                if (url == null) {
                    TabsManager.addTab(home, "about:blank", "about:blank", true, null, webViewIdCounter);
                } else {
                    TabsManager.addTab(home, url, url, true, null, webViewIdCounter);
                }
                tabsCounter.setText(TabsManager.getTabs().size() + "");
            }

            if (!fromSavedTabs) {
                // Shrinks the current page to 80% around the parent's centre over 400 ms. When
                // that ends, the new view is added and the whole container slides up from one
                // screen height below, also over 400 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
                scaleAnimation.setDuration(400);

                final TranslateAnimation transAnimationUp = new TranslateAnimation(0, 0, DMApplication.getScreenHeight(), 0);
                transAnimationUp.setDuration(400);

                transAnimationUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // By now webView is the new view, set when the shrink ended. An existing
                        // Browser is repointed and loads the URL only if a network is connected; a
                        // null URL focuses the address bar and forces the keyboard open instead.
                        if (browser != null) {
                            browser.updateBrowserWebView(webView, true);
                            if (url != null) {
                                if(connectedToNetwork())
                                browser.loadUrl(url);
                            } else {
                                editUrl.requestFocus();
                                InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        } else {
                            browser = new Browser(home, webView, false, (ImageView) mainView.findViewById(R.id.imageView1));
                            if (fromSavedTabs) {
                                if (url != null) {
                                    if(connectedToNetwork())
                                        browser.loadUrl(url);
                                } else {
                                    editUrl.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            }
                        }


                    }
                });

                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // webView is switched before the slide starts, because the slide's end
                        // handler reads it.
                        webView = webViewTemp;
                        browserView.addView(webViewTemp);
                        browserView.startAnimation(transAnimationUp);

                    }
                });

                webView.startAnimation(scaleAnimation);
            } else {
                // Immediate path used for restored tabs: no animation, and the view becomes
                // current at once.
                webView = webViewTemp;
                webView.setBackgroundColor(Color.parseColor("#383838"));
                browserView.addView(webViewTemp);

                // An existing Browser is repointed; on the first call the Browser is created bound
                // to this view and the favicon image. Either way the URL loads only when a network
                // is connected.
                if (browser != null) {
                    browser.updateBrowserWebView(webView, true);
                    if(connectedToNetwork())
                        browser.loadUrl(url);
                } else {
                    browser = new Browser(home, webView, false, (ImageView) mainView.findViewById(R.id.imageView1));
                    if (fromSavedTabs) {
                        if(connectedToNetwork())
                            browser.loadUrl(url);
                    }
                }
            }

        }
    }



    /**
     * Chooses the start page and restores tabs. Non-premium users start on the portal homepage,
     * with installed app ids from the container appended; premium users get the container's
     * homepage or about:blank. In private mode the saved tabs and their preview images are thrown
     * away and one fresh tab opens. Otherwise saved tabs are restored and only the current one
     * gets a WebView, except that a non-premium user whose homepage interval has passed is taken
     * to a homepage tab. The homepage timestamp is reset at the end in every case.
     */
    private void loadTabsFromPreferences() {
        Log.i(TAG, "loadTabsFromPreferences");
        int homepageIntervalMinutes = PreferencesConstants.HOMEPAGE_INTERVAL_MINUTES;
        String urlToOpen = "";

        if (!DMApplication.isPremium()) {
            urlToOpen = "http://m.portal.example/dpb";
            String apps = "";
            String installed = "";
            try {
                Container container = ContainerHolderSingleton.getContainerHolder().getContainer();
                if (container != null) {

                    // Container settings apply only when USE_HOMEPAGE_SETTINGS is exactly "YES".
                    // If HOMEPAGE_INTERVAL_MINUTES is not numeric, parseInt throws into the catch,
                    // so the default interval stays and the installed-app list is not built.
                    if (container.getString("USE_HOMEPAGE_SETTINGS").length() > 0 &&
                            container.getString("USE_HOMEPAGE_SETTINGS").equals("YES")
                            ) {
                        if (container.getString("HOMEPAGE_INTERVAL_MINUTES").length() > 0) {
                            Log.i(TAG, "container.getString(HOMEPAGE_INTERVAL_MINUTES)" + container.getString("HOMEPAGE_INTERVAL_MINUTES"));
                            homepageIntervalMinutes = Integer.parseInt(container.getString("HOMEPAGE_INTERVAL_MINUTES"));
                        }

                        // Keeps only the listed package ids that are installed, joined with ';',
                        // and cuts the trailing ';'. Example: "a.b;c.d;e.f" with a.b and e.f
                        // installed gives "a.b;e.f".
                        if (container.getString("INSTALLED_APPS").length() > 0) {
                            apps = container.getString("INSTALLED_APPS");
                            String[] appsList = apps.split(";");

                            for (int i = 0; i < appsList.length; i++) {
                                if (MainActivity.appInstalled(home, appsList[i])) {
                                    installed += appsList[i] + ";";
                                }
                            }

                            if (installed.length() > 0) {
                                installed = installed.substring(0, installed.length() - 1);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "apps installed: " + installed);

            // URL-encoding turns each ';' into %3B, so the example becomes "?installed=a.b%3Be.f"
            // added to the homepage address. Nothing is added when no listed app is installed.
            if (installed.length() > 0) {
                try {
                    installed = URLEncoder.encode(installed, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                urlToOpen += "?installed=" + installed;
            }

        } else {

            boolean home_page = false;

            try {
                Container container = ContainerHolderSingleton.getContainerHolder().getContainer();
                if (container != null) {
                    if (container.getString("USE_HOMEPAGE_SETTINGS").length() > 0 &&
                            container.getString("USE_HOMEPAGE_SETTINGS").equals("YES")
                            ) {
                        if (container.getString("PREMIUM_HOMEPAGE").length() > 0) {
                            home_page = true;
                            urlToOpen = container.getString("PREMIUM_HOMEPAGE");
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Premium fallback when the container supplies no homepage.
            if(!home_page)
                urlToOpen = "about:blank";
        }
        // Minutes to milliseconds, for example 30 minutes gives 60000 × 30 = 1,800,000 ms.
        long interval = 60000 * homepageIntervalMinutes;
        // In private mode the saved tabs are read only to delete their preview images; then the
        // list and its stored JSON are cleared before one new tab opens.
        if (prefs.getBoolean("privateMode", false)) {
            Type typeTabObj = new TypeToken<List<Tab>>() {
            }.getType();
            // A missing entry reads as the empty string, for which Gson returns null, hence the
            // null check.
            ArrayList<Tab> tabsArray = new Gson().fromJson(prefs.getString("TabsArray", ""), typeTabObj);
            if (tabsArray != null && tabsArray.size() > 0) {
                for (Tab tabTemp : tabsArray) {
                    TabsManager.deleteImageFromInternalStorage(home, tabTemp.getPreviewImagePath());
                }
            }
            TabsManager.setTabs(null);
            //persist tabs
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TabsArray", null);
            editor.commit();

            addNewWebView(urlToOpen, -1, true, true);

        } else {
            Type typeTabObj = new TypeToken<List<Tab>>() {
            }.getType();
            ArrayList<Tab> tabsArray = new Gson().fromJson(prefs.getString("TabsArray", ""), typeTabObj);
            if (tabsArray != null && tabsArray.size() > 0) {
                Log.i(TAG, "loadTabsFromPreferences tabsArray.size()" + tabsArray.size());
                TabsManager.setTabs(tabsArray);

                // Premium users go straight back to the tab that was current; the other tabs get a
                // WebView only when picked in the tab list.
                if (DMApplication.isPremium()) {
                    Tab tabObj=TabsManager.getCurrentTab();
                    addNewWebView(tabObj.getUrl(), tabObj.getWebViewId(), false, true);
                }else {
                    // The default is now, so a first run with no stored time never counts as
                    // elapsed. Example: a stored time 40 minutes ago with a 30-minute interval
                    // gives 2,400,000 > 1,800,000 ms, so the homepage opens.
                    long timeHomepage = prefs.getLong("homepage_interval", new Date().getTime());
                    long nowDate = new Date().getTime();
                    Log.i(TAG, "nowDate-timeHomepage:" + (nowDate - timeHomepage));
                    if (nowDate - timeHomepage > interval) {
                        boolean openHomePage = false;
                        // Reuses the first saved tab whose URL is on the portal homepage, compared
                        // case-insensitively, and loads the fresh homepage URL into it; a new tab
                        // is created only when none matches.
                        for (Tab tabTemp : tabsArray) {
                            if (tabTemp.getUrl().toLowerCase().contains("http://m.portal.example/dpb".toLowerCase())) {
                                addNewWebView(urlToOpen, tabTemp.getWebViewId(), false, true);
                                TabsManager.setCurrentTabFromId(tabTemp.getWebViewId());
                                openHomePage = true;
                                break;
                            }
                        }
                        if (!openHomePage) {
                            addNewWebView(urlToOpen, -1, true, true);
                        }
                    } else {
                        Tab tabObj=TabsManager.getCurrentTab();
                        addNewWebView(tabObj.getUrl(), tabObj.getWebViewId(), false, true);
                    }
                }


            } else {
                Log.i(TAG, "loadTabsFromPreferences tabsArray null");
                addNewWebView(urlToOpen, -1, true, true);

            }
        }

        // Restarts the homepage interval from now; showHomepage measures from this time.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("homepage_interval", new Date().getTime());
        editor.commit();
    }

    /**
     * Called from onResume for non-premium users. When the homepage interval has passed since the
     * last reset, it builds the same URL as loadTabsFromPreferences and loads it into every
     * WebView whose current URL is on the portal, hiding all the others, so the last match ends up
     * current. With no match, a new tab is added if below the tab limit. The timestamp is reset
     * only when the interval had passed, so repeated resumes within the interval do nothing.
     */
    public void showHomepage() {

        if (!DMApplication.isPremium()) {
            int homepageIntervalMinutes = PreferencesConstants.HOMEPAGE_INTERVAL_MINUTES;
            String apps = "";
            String installed = "";
            String urlToOpen = "http://m.portal.example/dpb";

            try {
                Container container = ContainerHolderSingleton.getContainerHolder().getContainer();
                if (container != null) {
                    if (container.getString("USE_HOMEPAGE_SETTINGS").length() > 0 &&
                            container.getString("USE_HOMEPAGE_SETTINGS").equals("YES")
                            ) {
                        if (container.getString("HOMEPAGE_INTERVAL_MINUTES").length() > 0) {
                            Log.i(TAG, "container.getString(HOMEPAGE_INTERVAL_MINUTES)" + container.getString("HOMEPAGE_INTERVAL_MINUTES"));
                            homepageIntervalMinutes = Integer.parseInt(container.getString("HOMEPAGE_INTERVAL_MINUTES"));
                        }
                        if (container.getString("INSTALLED_APPS").length() > 0) {
                            apps = container.getString("INSTALLED_APPS");
                            String[] appsList = apps.split(";");

                            for (int i = 0; i < appsList.length; i++) {
                                if (MainActivity.appInstalled(home, appsList[i])) {
                                    installed += appsList[i] + ";";
                                }
                            }

                            if (installed.length() > 0) {
                                installed = installed.substring(0, installed.length() - 1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "apps installed: " + installed);

            if (installed.length() > 0) {
                try {
                    installed = URLEncoder.encode(installed, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                urlToOpen += "?installed=" + installed;
            }

            long interval = 60000 * homepageIntervalMinutes;
            long timeHomepage = prefs.getLong("homepage_interval", new Date().getTime());
            long nowDate = new Date().getTime();
            Log.i(TAG, "nowDate-timeHomepage:" + (nowDate - timeHomepage));
            if (nowDate - timeHomepage > interval) {

                try {
                    boolean isWebViewPresent = false;
                    for (final NoZoomControllWebView webViewTemp : webViewsArray) {
                        // getUrl is null for a WebView that has loaded nothing yet, so it is
                        // checked first.
                        if (webViewTemp.getUrl() != null
                                && webViewTemp.getUrl().toLowerCase().contains("http://m.portal.example/dpb".toLowerCase())) {
                            Log.i(TAG, "webView.bringToFront(): " + webViewTemp.getId());
                            Log.i(TAG, "webViewTemp.getUrl(): " + webViewTemp.getUrl());
                            browser.updateBrowserWebView(webViewTemp, false);
                            webViewTemp.setVisibility(View.VISIBLE);
                            webViewTemp.bringToFront();
                            webView = webViewTemp;
                            editUrl.setText(urlToOpen);
                            // The tab record is updated too, so the tab list and saved tabs show
                            // the homepage URL.
                            TabsManager.updateTabContent(home, urlToOpen, urlToOpen, null
                                    , webViewTemp.getId());


                            browser.loadUrl(urlToOpen);
                            isWebViewPresent = true;
                        } else {
                            webViewTemp.setVisibility(View.GONE);
                        }
                    }
                    if (!isWebViewPresent) {
                        // fromSavedTabs true skips addNewWebView's own limit check, so the limit
                        // is checked here instead; at the limit nothing opens.
                        if (TabsManager.getTabs().size() < PreferencesConstants.TABS_TOTAL_LIMIT) {
                            addNewWebView(urlToOpen, -1, true, true);
                        }
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("homepage_interval", new Date().getTime());
                editor.commit();
            }

        }

    }

    /**
     * Saves the address-bar text; onCreateView loads it when no arguments were given.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", editUrl.getText().toString());
    }

    /**
     * Mirrors onPause: gives back audio focus and resumes the current WebView and the Browser. It
     * then refreshes the download badge, from the service if bound and otherwise from the last
     * count, and the tab count. Non-premium users may also be sent back to the homepage here.
     */
    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        ((AudioManager) home.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }

        browser.resume();

        updateCounter();
        tabsCounter.setText(TabsManager.getTabs().size() + "");

        if(!DMApplication.isPremium()) {
            showHomepage();
        }
    }

    public NoZoomControllWebView getWebView() {
        return webView;
    }

    /**
     * Passes Browser.goBack's boolean on to the host's back handling.
     */
    public boolean onBackPressed() {
        return browser.goBack();
    }

    public void goForward() {
        browser.next();
    }

    public void showRightGradient(boolean state) {

        coverRight.setVisibility(state ? View.VISIBLE : View.GONE);
    }


    public Browser getBrowser() {
        return browser;
    }


    public void showHistory() {
        Intent intent = new Intent(home, HistoryActivity.class);
        startActivity(intent);
    }

    public void showBookmarks() {
        Intent intent = new Intent(home, BookmarksActivity.class);
        startActivity(intent);
    }

    /**
     * Implemented by the host activity; it is told true when the page goes full screen and false
     * when it returns.
     */
    public interface OnFullScreenListener {
        public void onFullScreen(boolean fullScreenMode);
    }

    /**
     * Both casts throw ClassCastException if the host is not a MainActivity that also implements
     * OnFullScreenListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        home = (MainActivity) activity;
        fullScreenListener = (OnFullScreenListener) activity;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Slides the page container out over 200 ms. Only when the slide ends are the URL bar hidden
     * and the container stretched to fill its parent, so the layout changes after the slide rather
     * than during it.
     */
    public void goFullScreenMode() {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                urlBar.setVisibility(View.GONE);
                browserView.setLayoutParams(lp);
            }
        };
        Animations.slideOutToBottom(browserView, listener, 200);
        RelativeLayout.LayoutParams imvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (!DMApplication.isPremium())
            imvLp.setMargins(0, 0, 0, DMApplication.getAdMargin());
        // The flag and the listener change right away, before the slide finishes.
        fullScreen = true;
        fullScreenListener.onFullScreen(fullScreen);
    }

    /**
     * Restores the layout without animation: the container sits below the purchase bar and, for
     * non-premium users, leaves the ad margin at the bottom.
     */
    public void goNormalMode() {
        int bottomMargin = DMApplication.isPremium() ? 0 : DMApplication.getAdMargin();
        urlBar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.buy_layout);

        lp.setMargins(0, 0, 0, bottomMargin);
        browserView.setLayoutParams(lp);
        fullScreen = false;
        fullScreenListener.onFullScreen(fullScreen);
    }

    /**
     * Offers the same save, save-as and open choices for an image; the title joins the image type
     * word and the "found" word with a space, the same pattern onDownload uses.
     */
    @Override
    public void onSaveImageAs(String url, String mimeType, long contentLength) {

        hideSearchResults(null);
        String found = home.getResources().getString(R.string.web_browser_file_found);
        String type = home.getResources().getString(R.string.web_browser_file_type_image);
        String title = String.format("%s %s", type, found);
        openDownloadDialog(title, url, mimeType, contentLength);

    }

    /**
     * Maps a MIME type to a localized type word through FFileType; UNKNOWN and any other type give
     * null. onDownload opens a dialog only for known types, so a null word never reaches a dialog
     * title.
     */
    private String getFileTypeString(String mime) {
        FFileType ftype = FFileType.getFileType(mime);
        String fileTypeString = null;
        Resources resources = home.getResources();

        switch (ftype) {
            case VIDEO:
                fileTypeString = resources.getString(R.string.web_browser_file_type_video);
                break;
            case IMAGE:
                fileTypeString = resources.getString(R.string.web_browser_file_type_image);
                break;
            case AUDIO:
                fileTypeString = resources.getString(R.string.web_browser_file_type_audio);
                break;
            case ARCHIVE:
                fileTypeString = resources.getString(R.string.web_browser_file_type_archive);
                break;
            case DOCUMENT:
                fileTypeString = resources.getString(R.string.web_browser_file_type_document);
                break;
            default:
                break;
        }


        return fileTypeString;
    }

    /**
     * Handles a download started by a page. previousSearch is set to the URL first, so the
     * address-bar change does not trigger suggestions. Known file types open the save dialog
     * unless one is already open; unknown types only show a toast naming the MIME type.
     */
    @Override
    public void onDownload(final String url, String userAgent, String contentDisposition, final String mimeType, final long contentLength) {
        previousSearch = url;
        hideSearchResults(null);
        String found = home.getResources().getString(R.string.web_browser_file_found);
        String typeLocalString = getFileTypeString(mimeType);
        String title = String.format("%s %s", typeLocalString, found);
        Log.i("onDownload FFileType.getFileType(mimeType)", "" + FFileType.getFileType(mimeType));
        if (FFileType.getFileType(mimeType) != FFileType.UNKNOWN) {
            if (!isDownloadDialogOpen) {
                openDownloadDialog(title, url, mimeType, contentLength);
            }

        } else {
            ToastUtils.displayShort(home, getResources().getString(R.string.web_browser_unsupported_mime, mimeType));
        }
        hideSearchResults(null);

    }

    /**
     * Does nothing while MainActivity.openXIsUsed is set, or when the host is gone or finishing.
     * The option order is index 0 save, 1 save as, 2 open, which showDownloadDialog's switch
     * depends on.
     */
    public void openDownloadDialog(String title, final String url, final String mimeType, final long contentLength) {


        if (MainActivity.openXIsUsed) {
            return;
        }

        isDownloadDialogOpen = true;
        final String[] options;
        if (FFileType.getFileType(mimeType) != FFileType.UNKNOWN) {
            if (home == null || home.isFinishing()) {
                return;
            }
            options = new String[]{
                    home.getResources().getString(R.string.web_browser_save),
                    home.getResources().getString(R.string.saveAs),
                    home.getResources().getString(R.string.web_browser_open)
            };

            showDownloadDialog(title, url, mimeType, contentLength, options);
        }

    }

    /**
     * Shows the choices for a found file. Save queues the file with DownloadService's naming,
     * asking first on mobile data for large files. Save as lets the user edit the file name. Open
     * offers the in-app player or another app for video, and hands other types to any app that
     * views the MIME type.
     */
    private void showDownloadDialog(String title, final String url, final String mimeType, final long contentLength, final String[] options) {

        hideSearchResults(null);


        final AlertDialog downloadDialog = new AlertDialog.Builder(home)
                .setTitle(title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        previousSearch = url;
                        hideSearchResults(null);

                        isDownloadDialogOpen = false;
                        switch (which) {
                            case 0: {
                                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("browser")
                                        .setAction("file_found")
                                        .setLabel("download")
                                        .build());

                                // Asks only when on a mobile network, the largeFilesOnWifi setting
                                // is on and the size is at least 20971520 bytes, which is 20 ×
                                // 1024 × 1024. A smaller size, including a negative one, queues at
                                // once.
                                if (DownloadService.isInMobileNetwork(home) && prefs.getBoolean("largeFilesOnWifi", false)
                                        && contentLength >= 20971520) {

                                    // The button labelled with the "no" string only closes. The
                                    // one labelled "yes" queues the file and also turns the
                                    // largeFilesOnWifi setting off, so later large files are not
                                    // asked about.
                                    new AlertDialog.Builder(home)
                                            .setMessage(home.getResources().getString(R.string.cellular_data_file_over_20)
                                                    + "\n" + home.getResources().getString(R.string.cellular_data_continue))
                                            .setPositiveButton(home.getResources().getString(R.string.cellular_data_no), null)
                                            .setNegativeButton(home.getResources().getString(R.string.cellular_data_yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    home.enqueueUrl(url, mimeType);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putBoolean("largeFilesOnWifi", false);
                                                    editor.commit();
                                                }
                                            }).create().show();
                                } else home.enqueueUrl(url, mimeType);
                            }
                            break;
                            case 1: {
                                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("browser")
                                        .setAction("file_found")
                                        .setLabel("download_as")
                                        .build());

                                LayoutInflater factory = LayoutInflater.from(home);

                                final View renameLayout = factory.inflate(R.layout.dialog_new_folder, null);

                                final EditText renameText = (EditText) renameLayout.findViewById(R.id.new_folder_name);

                                // Pre-fills the file name DownloadService would use and selects
                                // all of it, so typing replaces it.
                                renameText.setText(DownloadService.getFileNameFromUrl(url, mimeType));
                                renameText.selectAll();

                                Dialog rename = new AlertDialog.Builder(home)
                                        .setTitle(R.string.saveAs)
                                        .setView(renameLayout)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {

                                                String newName = renameText.getText()
                                                        .toString();
                                                // A name made only of spaces counts as empty; for
                                                // example "   " becomes "" once spaces are removed.
                                                // The dialog still closes, with a toast, and nothing
                                                // is queued.
                                                if (newName.equals("") || newName.replace(" ", "").length() == 0) {
                                                    ToastUtils.displayShort(home, R.string.file_manager_name_cannot_be_empty);
                                                } else {
                                                    home.enqueueUrl(url, newName, mimeType);
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // nothing
                                            }
                                        })
                                        .create();

                                // The keyboard is requested once the dialog is shown, when the
                                // EditText is on screen.
                                rename.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        DMApplication.showKeyboard(renameText, true);
                                    }
                                });
                                rename.show();
                            }
                            break;
                            case 2: {
                                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("browser")
                                        .setAction("file_found")
                                        .setLabel("open")
                                        .build());

                                MainActivity.isAdShowenNewLogic = true;
                                MainActivity.isAdShowen = true;
                                MainActivity.isInterruptionThirdLogic = true;
                                // Videos get a choice between the in-app player and another app;
                                // the same transient audio focus request as in onPause is made
                                // first.
                                if (FFileType.getFileType(mimeType) == FFileType.VIDEO) {
                                    try {
                                        AudioManager manager = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
                                        manager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    LayoutInflater inflater = home.getLayoutInflater();
                                    View dialoglayout = inflater.inflate(R.layout.browser_openwith_dialog, null);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(home);
                                    builder.setView(dialoglayout);
                                    builder.setTitle(R.string.browser_openvideo_title);

                                    builder.setCancelable(true);

                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.show();

                                    // Click listeners are looked up after show(), because the
                                    // dialog's content views exist only once it has been shown.
                                    alertDialog.findViewById(R.id.downloader_layout).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();

                                            Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("open_with_dialog")
                                                    .setAction("downloader_app")
                                                    .setLabel("click")
                                                    .build());

                                            // The in-app player receives the page URL in the
                                            // remoteUrl extra.
                                            Intent intent = new Intent(home, VideoPlayerActivity.class);
                                            intent.putExtra("remoteUrl", url);
                                            startActivity(intent);

                                        }
                                    });

                                    alertDialog.findViewById(R.id.castbox_layout).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();

                                            Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("open_with_dialog")
                                                    .setAction("castbox_app")
                                                    .setLabel("click")
                                                    .build());

                                            MainActivity.showCastboxApp(home, url, "video");
                                        }
                                    });


                                } else {
                                    try {
                                        // Other types go to whatever app handles this URL and MIME
                                        // type; with none, startActivity throws
                                        // ActivityNotFoundException and the choice dialog is
                                        // dismissed.
                                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                        viewIntent.setDataAndType(Uri.parse(url), mimeType);

                                        startActivity(viewIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Log.w(TAG, "Couldn't find activity to view mimetype: " + mimeType);
                                        dialog.dismiss();
                                    }
                                }
                            }
                            break;
                            case 3: {
                                for (String audioUrl : audioFiles) {
                                    home.enqueueUrl(audioUrl, mimeType);
                                }
                            }
                            break;
                        }

                    }
                })
                .create();

        downloadDialog.show();
        // Cancelling by back or an outside tap also clears the flag, so the next download can open
        // a dialog.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isDownloadDialogOpen = false;
            }
        });

    }

    /**
     * History and bookmark creation need no UI update in this fragment.
     */
    @Override
    public void onHistoryItemCreated(History.HistoryItem i) {
    }

    @Override
    public void onBookmarkItemCreated(Bookmarks.BookmarkItem i) {
    }

    /**
     * Drives the suggestion list from the address-bar text. Empty text, or text equal to the hint,
     * hides the list and the clear button. Otherwise the clear button shows and, if the text
     * differs from previousSearch ignoring case, Browser.search runs on it with round brackets
     * removed. For example "news (today)" becomes "news today".
     */
    @Override
    public void onTextChanged(String addressBarString) {

        if (addressBarString.length() == 0 || editUrl.getText().toString().equalsIgnoreCase
                (home.getResources().getString(R.string.web_browser_url_hint))
                || editUrl.getText().toString().length() == 0) {
            hideSearchResults(null);
            mainView.findViewById(R.id.clearUrl).setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.clearUrl).setVisibility(View.VISIBLE);
            if (!addressBarString.equalsIgnoreCase(previousSearch)) {
                String query = addressBarString.replaceAll("[()]", "");
                List<Object> searchresults = browser.search(query);
                displayResults(searchresults, query);
                previousSearch = addressBarString;
            }
        }
    }

    /**
     * A starting page sets previousSearch to its URL, so text equal to that URL does not start a
     * search; the keyboard is also closed.
     */
    @Override
    public void onPageStarted(String url) {
        previousSearch = url;
        hideSearchResults(null);
        DMApplication.showKeyboard(mainView.findViewById(R.id.edit_url), false);
    }

    /**
     * The browser argument is passed along, but hideSearchResults does not use it.
     */
    @Override
    public void onPageFinished(String url, Browser browser) {
        previousSearch = url;
        hideSearchResults(browser);
    }

    public void showSearchResults() {
        autocomplete.setVisibility(View.VISIBLE);
    }


    /**
     * Dropping the adapter means the next displayResults builds a new one instead of updating a
     * stale list.
     */
    public void hideSearchResults(Browser browser) {
        autocomplete.setVisibility(View.GONE);
        adapter = null;
    }

    /**
     * Merges every result group into one set, so an item found by several searches appears once,
     * as decided by WebPageItem's equals and hashCode. Each list element must be a HashSet of
     * WebPageItem, or the cast throws ClassCastException. The sorted list is shown only when there
     * are results and the address bar holds real text; a null list changes nothing.
     */
    private void displayResults(List<Object> list, String query) {

        if (list != null) {
            HashSet<WebPageItem> set = new HashSet<WebPageItem>();
            for (Object obj : list) {
                for (WebPageItem item : (HashSet<WebPageItem>) obj) {

                    set.add(item);
                }
            }
            ArrayList<WebPageItem> results = new ArrayList<WebPageItem>(set);

            if (results.size() > 0 && !editUrl.getText().toString().equalsIgnoreCase
                    (home.getResources().getString(R.string.web_browser_url_hint))
                    && editUrl.getText().toString().length() != 0) {
                //sort results
                results = sortSuggestions(results, query);
                showSearchResults();
                if (adapter == null) {
                    adapter = new BrowserSearchSuggestionsAdapter(home, results);
                    adapter.setPattern(query);
                    autocomplete.setAdapter(adapter);
                } else {
                    adapter.setItems(results);
                    adapter.setPattern(query);
                    adapter.notifyDataSetChanged();
                }
            } else hideSearchResults(null);
        }


    }

    /**
     * Ranks suggestions by how well they match the query words. For each word longer than one
     * character, a title or URL containing it adds its occurrence count plus the word length;
     * one-character words are ignored. Example: query "news sport" with title "sport news" and a
     * URL containing neither word scores (1+4)+(1+5) = 11. Results are reordered in place, highest
     * first, and the same list is returned.
     */
    public ArrayList<WebPageItem> sortSuggestions(ArrayList<WebPageItem> results, String query) {
        int[] weightsArray = new int[results.size()];

        // Splits on runs of whitespace; a leading space gives an empty first word, which the
        // length check drops.
        String[] terms = query.split("\\s+");
        for (int i = 0; i < results.size(); i++) {


            int weight = 0;

            for (String term : terms) {
                if (results.get(i).getTitle().toString().toLowerCase().indexOf(term.toLowerCase()) != -1
                        && term.length() > 1) {
                    weight += this.matchCount(results.get(i).getTitle().toString().toLowerCase(), term.toLowerCase())
                            + term.length();
                }

                if (results.get(i).getUrl().toString().toLowerCase().indexOf(term.toLowerCase()) != -1
                        && term.length() > 1) {
                    weight += this.matchCount(results.get(i).getUrl().toString().toLowerCase(), term.toLowerCase())
                            + term.length();
                }

            }
            weightsArray[i] = weight;
        }

        // Exchange sort that keeps weights and results in step: whenever a later weight is larger,
        // both arrays swap the pair. Example: weights 2, 5, 5 become 5, 2, 5 and then 5, 5, 2, so
        // the order becomes second, third, first. Items with equal weights can change their
        // relative order, and the pass takes O(n²) comparisons.
        for (int i = 0; i < weightsArray.length - 1; ++i) {
            for (int j = i + 1; j < weightsArray.length; ++j) {
                if (weightsArray[j] > weightsArray[i]) {
                    int tempWeight = weightsArray[j];
                    weightsArray[j] = weightsArray[i];
                    weightsArray[i] = tempWeight;
                    Collections.swap(results, i, j);
                }
            }
        }
        return results;
    }

    /**
     * Counts occurrences, and two matches may share one character, since each search restarts at
     * the last character of the previous match. Example: "aaaa" with "aa" finds positions 0, 1 and
     * 2 for a count of 3; "abab" with "ab" gives 2. Callers must pass at least two characters, as
     * sortSuggestions does, because a one-character findStr leaves the restart position unchanged.
     */
    public int matchCount(String text, String findStr) {
        int lastIndex = 0;
        int count = 0;

        while ((lastIndex = text.indexOf(findStr, lastIndex)) != -1) {
            count++;
            lastIndex += findStr.length() - 1;
        }
        return count;
    }

    /**
     * {@link AdapterView.OnItemClickListener} interface for clicking on an item in the autocomplete list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the adapter's current items can be clicked, and the position indexes that list
        // directly.
        if (adapter != null) {
            ArrayList<WebPageItem> items = adapter.getItems();
            if (items != null) {

                WebPageItem item = items.get(position);
                String url = item.getUrl();
                if (url != null) {
                    // Clearing focus first puts the address bar back into its unfocused layout
                    // before the page loads.
                    editUrl.clearFocus();
                    browser.loadUrl(url);
                }
                hideSearchResults(null);
            }
        }
    }

    public void hideKeyboard() {
        DMApplication.showKeyboard(urlBar, false);
    }


    /**
     * Keeps the purchase bar in step with preference changes. The two product-name keys reset the
     * button texts to the string resources, and upgrade_choices_mode applies the same 800/801/802
     * visibility as onCreateView; other keys are ignored. The listener is registered from onCreate
     * to onDestroy, so it can run while no view exists.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (mSubscribeButton != null || mBuyButton != null) {
            if (key.equals("product_name")) {
                mBuyButton.setText(home.getResources().getString(R.string.product_type_upgrade));
            } else if (key.equals("subscription_name_prefs_name")) {
                mSubscribeButton.setText(home.getResources().getString(R.string.product_type_subscribe));
            } else if (key.equals("upgrade_choices_mode")) {
                int mode = sharedPreferences.getInt("upgrade_choices_mode", 800);
                switch (mode) {
                    case 800: {
                        mSubscribeButton.setVisibility(View.GONE);
                        mBuyButton.setVisibility(View.VISIBLE);
                    }
                    break;

                    case 801: {
                        mSubscribeButton.setVisibility(View.VISIBLE);
                        mBuyButton.setVisibility(View.GONE);
                    }
                    break;

                    case 802: {
                        mSubscribeButton.setVisibility(View.VISIBLE);
                        mBuyButton.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The download service is started and bound each time the fragment becomes visible, and
     * unbound in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        connectDownloadService();
    }

    /**
     * Tabs are saved when the fragment stops, not in onPause. In private mode nothing is written,
     * so the list cleared at start-up stays empty in storage.
     */
    @Override
    public void onStop() {
        super.onStop();
        disconnectDownloadService();

        if(!prefs.getBoolean("privateMode", false)) {
            TabsManager.saveTabsToPreferences(home);
        }
    }

    /**
     * Records now as the homepage time, so the interval restarts from when the browser closed. It
     * then unregisters the preference listener and clears the singleton only if it still points
     * here, so getInstance builds a new fragment next time.
     */
    @Override
    public void onDestroy() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("homepage_interval", new Date().getTime());
        editor.commit();

        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registrations in onCreateView, so a new view does not leave the old
        // receivers behind.
        home.unregisterReceiver(tabDeletedReceiver);
        home.unregisterReceiver(clearWebViewsCookies);
        super.onDestroyView();
    }

    /**
     * Calling startService before bindService keeps the service running after unbind, so downloads
     * continue while the browser is stopped.
     */
    private void connectDownloadService() {
        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
        getActivity().startService(intent);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void disconnectDownloadService() {
        getActivity().unbindService(mConnection);
    }

    /**
     * On connect, the raw binder is wrapped with the AIDL stub's asInterface and the count
     * listener is registered. On disconnect, the static reference is cleared, which updateCounter
     * checks.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IDownloadService.Stub.asInterface(service);
            initCountListener(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Registers a callback that redraws the download badge on each count change (icon, number and
     * visibility) and stores the count in downloadsCount. updateCounter then reads the count once,
     * so the badge is right before the first callback. A RemoteException while registering is
     * logged and the initial read still runs.
     */
    private void initCountListener(IDownloadService service) {
        try {
            service.setOnDownloadCountChangeListener(new IDownloadingCountChangeListener.Stub() {
                @Override
                public void onCountChange(final int count) throws RemoteException {
                    if (count > 0) {
                        if (counter.getVisibility() == View.GONE) {
                            counter.setVisibility(View.VISIBLE);
                        }
                        downloadbtn.setImageResource(R.drawable.button_icon_dl2_pressed);
                        counter.setText(Integer.toString(count));
                        downloadsCount = count;
                    } else {
                        downloadbtn.setImageResource(R.drawable.button_icon_dl);
                        counter.setText(Integer.toString(count));
                        counter.setVisibility(View.GONE);
                        downloadsCount = count;
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        updateCounter();
    }


    /**
     * Reads the active count from the service when bound, otherwise reuses the last stored count.
     * Above zero, the counter shows the number and the icon switches to its active image; at zero,
     * the counter is hidden and the plain icon returns.
     */
    private void updateCounter() {
        if (mService != null) {
            try {
                downloadsCount = mService.getActiveDownloadsCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (downloadsCount > 0) {
            if (counter.getVisibility() == View.GONE) {
                counter.setVisibility(View.VISIBLE);
            }
            downloadbtn.setImageResource(R.drawable.button_icon_dl2_pressed);
            counter.setText(Integer.toString(downloadsCount));
        } else {
            downloadbtn.setImageResource(R.drawable.button_icon_dl);
            counter.setText(Integer.toString(downloadsCount));
            counter.setVisibility(View.GONE);
        }
    }

    public void showAddressBar(boolean show) {
        if (show) {
            urlBar.setVisibility(View.VISIBLE);
        } else {
            urlBar.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the overflow menu as a popup 60% of the screen wide, for example 648 pixels on a
     * 1080-pixel screen, under the menu button. Each item logs an analytics event, runs its action
     * and closes the popup. The button shows its pressed image while the popup is open and
     * switches back on dismiss. Container flags can rename or hide the cleaner entry and show the
     * other-app entry for non-premium users.
     */
    private void showBrowserMenuPopup(View view) {
        View viewMenu = LayoutInflater.from(home).inflate(R.layout.browser_popup_menu, null);
        final PopupWindow menuPopUp = new PopupWindow(home);
        menuPopUp.setContentView(viewMenu);
        menuPopUp.setWidth((int) (0.6 * DMApplication.getScreenWidth()));
        menuPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_background));
        // Focusable, so the popup receives key events such as back while it is open.
        menuPopUp.setFocusable(true);
        menuPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showMenu.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_menu));
            }
        });

        viewMenu.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("menu")
                        .setLabel("historyback")
                        .build());

                onBackPressed();
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("menu")
                        .setLabel("refresh")
                        .build());

                // Refresh loads whatever text is in the address bar, which may differ from the
                // current page if the user has typed in it.
                browser.loadUrl(editUrl.getText().toString());
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("menu")
                        .setLabel("historynext")
                        .build());

                goForward();
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.menu_addtab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("new_tab")
                        .setLabel("" + TabsManager.getTabs().size())
                        .build());

                // The address bar is cleared first; addNewWebView with a null URL then focuses it
                // for typing.
                editUrl.setText("");
                addNewWebView(null, -1, true, false);
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.menu_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("menu")
                        .setLabel("openhistory")
                        .build());

                showHistory();
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.menu_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("menu")
                        .setLabel("openbookmarks")
                        .build());

                showBookmarks();
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.menu_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(home, FilesActivity.class), MainActivity.SHOW_PAYMENT_OPTIONS_DIALOG);
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(home, SettingsActivity.class), MainActivity.SHOW_PAYMENT_OPTIONS_DIALOG);
                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("settings_from_menu")
                        .setLabel("settings_from_menu")
                        .build());
                menuPopUp.dismiss();
            }
        });

        viewMenu.findViewById(R.id.menu_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("rate_app")
                        .setLabel("rate_app")
                        .build());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String urlMarket = "market://details?id=" + home.getPackageName();
                intent.setData(Uri.parse(urlMarket));
                startActivity(intent);
                menuPopUp.dismiss();
            }
        });
        LinearLayout cleanerview = (LinearLayout) viewMenu.findViewById(R.id.menu_cleaner);
        // Visible unless the container sets CLEANER_SHOW_IN_BROWSER_MENU to exactly "NO"; a
        // missing or any other value leaves it shown.
        cleanerview.setVisibility(View.VISIBLE);
        cleanerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("browser")
                        .setAction("cleaner_app")
                        .setLabel("click")
                        .build());

                MainActivity.showOtherMindgeekApp(home, "com.liquidum.thecleaner", "browser");
                menuPopUp.dismiss();
            }
        });

        try {
            Container containerTM = ContainerHolderSingleton.getContainerHolder().getContainer();
            if (containerTM != null) {

                if (containerTM.getString("CLEANER_BUTTON_TEXT") != null &&
                        containerTM.getString("CLEANER_BUTTON_TEXT").length() > 0) {
                    TextView cleanerTextView = (TextView) cleanerview.findViewById(R.id.menu_cleaner_textview);
                    cleanerTextView.setText(containerTM.getString("CLEANER_BUTTON_TEXT"));
                }

                if (containerTM.getString("CLEANER_SHOW_IN_BROWSER_MENU") != null &&
                        containerTM.getString("CLEANER_SHOW_IN_BROWSER_MENU").equals("YES")) {
                    cleanerview.setVisibility(View.VISIBLE);
                } else if (containerTM.getString("CLEANER_SHOW_IN_BROWSER_MENU") != null &&
                        containerTM.getString("CLEANER_SHOW_IN_BROWSER_MENU").equals("NO")) {
                    cleanerview.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        RelativeLayout vpnView = (RelativeLayout) viewMenu.findViewById(R.id.menu_vpn_relative);
        // Hidden by default; shown only for non-premium users whose container flag for the browser
        // menu is exactly "YES".
        vpnView.setVisibility(View.GONE);
        if (!DMApplication.isPremium()) {

            vpnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("browser")
                            .setAction("rocket_vpn_app")
                            .setLabel("click")
                            .build());

                    MainActivity.showOtherMindgeekApp(home, "com.liquidum.rocketvpn", "browser");
                    menuPopUp.dismiss();
                }
            });

            try {
                Container containerTM = ContainerHolderSingleton.getContainerHolder().getContainer();
                if (containerTM != null) {
                    if (containerTM.getString("ROCKET_VPN_SHOW_IN_BROWSER_MENU") != null && containerTM.getString("ROCKET_VPN_SHOW_IN_BROWSER_MENU").equals("YES")
                            ) {
                        vpnView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        int OFFSET_X = 0;
        int OFFSET_Y = 0;
        // Anchored directly under the menu button with no offset.
        menuPopUp.showAsDropDown(view, OFFSET_X, OFFSET_Y);

        showMenu.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_menu_pressed));
    }


    /**
     * Handles the tab list's result, request 100. A picked Tab is shown by bringing its WebView to
     * the front and hiding the rest, or by creating a WebView if it has none yet. A "newtab" extra
     * opens a blank tab with animation and the tab limit. Those outcomes, and a cancel, also clear
     * home.lock and stamp time_name when a login activity exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {


            if (data.getSerializableExtra("tab") != null) {
                Tab tabObj = (Tab) data.getSerializableExtra("tab");

                try {
                    boolean isWebViewPresent = false;
                    for (final NoZoomControllWebView webViewTemp : webViewsArray) {
                        if (webViewTemp.getId() == tabObj.getWebViewId()) {
                            Log.i(TAG, "webView.bringToFront(): " + webViewTemp.getId());
                            Log.i(TAG, "webViewTemp.getUrl(): " + webViewTemp.getUrl());
                            browser.updateBrowserWebView(webViewTemp, false);
                            webViewTemp.setVisibility(View.VISIBLE);
                            webViewTemp.bringToFront();
                            webView = webViewTemp;
                            // Null, empty or about:blank pages leave the address bar empty, so the
                            // hint shows instead.
                            if (webViewTemp.getUrl() == null) {
                                editUrl.setText("");
                            } else if (webViewTemp.getUrl().length() == 0) {
                                editUrl.setText("");
                            } else if (webViewTemp.getUrl().equals("about:blank")) {
                                editUrl.setText("");
                            } else {
                                editUrl.setText(webViewTemp.getUrl());
                            }
                            isWebViewPresent = true;

                            //Login feature
                            if (home.getLoginActivity() != null) {
                                home.lock = false;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("time_name", new Date().getTime());
                                editor.commit();
                            }

                            // A tab with no preview gets one from the WebView's drawing cache; the
                            // cache is turned off again right after.
                            if (tabObj.getPreviewImagePath() == null) {
                                webViewTemp.setDrawingCacheEnabled(true);
                                Bitmap previewWebView = webViewTemp.getDrawingCache(true);
                                if (previewWebView != null) {
                                    TabsManager.updateTabContent(home, null, null, previewWebView
                                            , tabObj.getWebViewId());
                                }
                                webViewTemp.setDrawingCacheEnabled(false);
                            }
                        } else {
                            webViewTemp.setVisibility(View.GONE);
                        }
                    }
                    // Tabs restored at start-up have no WebView until first picked; this creates
                    // one without animation and loads the tab's URL if online.
                    if (!isWebViewPresent) {
                        editUrl.setText(tabObj.getUrl());
                        addNewWebView(tabObj.getUrl(), tabObj.getWebViewId(), false, true);


                        //Login feature
                        if (home.getLoginActivity() != null) {
                            home.lock = false;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("time_name", new Date().getTime());
                            editor.commit();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.getExtras().getString("newtab") != null) {
                // New tab from the tab list: the same as the menu's new tab, with an empty bar and
                // a null URL.
                editUrl.setText("");
                addNewWebView(null, -1, true, false);

                //Login feature
                if (home.getLoginActivity() != null) {
                    home.lock = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("time_name", new Date().getTime());
                    editor.commit();
                }

            }


        } else if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            //Login feature
            if (home.getLoginActivity() != null) {
                home.lock = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("time_name", new Date().getTime());
                editor.commit();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * For non-premium users, makes the first tab whose saved URL is on the portal homepage
     * current, brings its WebView to the front and loads urlToOpen into it. Other WebViews are not
     * hidden here. If that tab has no WebView yet, only the current tab changes and nothing loads.
     * Premium users and non-portal tabs are left alone.
     */
    public void reloadHomePage(String urlToOpen) {

        if (!DMApplication.isPremium()) {

            for (final Tab tabTemp : TabsManager.getTabs()) {
                if (tabTemp.getUrl().toLowerCase().contains("http://m.portal.example/dpb".toLowerCase())) {
                    TabsManager.setCurrentTabFromId(tabTemp.getWebViewId());
                    for (final NoZoomControllWebView webView : webViewsArray) {
                        if (webView.getId() == tabTemp.getWebViewId()) {
                            browser.updateBrowserWebView(webView, false);
                            webView.setVisibility(View.VISIBLE);
                            webView.bringToFront();

                            browser.loadUrl(urlToOpen);

                            editUrl.setText(urlToOpen);
                        }

                    }

                    // only the first homepage tab is reloaded
                    break;
                }

            }

        }
    }

    /**
     * A long press on a link offers opening it in the current tab or in a new one. The new tab
     * takes the animated path with the tab limit, and the event logs the tab count before the add.
     */
    @Override
    public void onLongClickOverLink(final String url) {
        final String[] options = new String[]{
                home.getResources().getString(R.string.open_link),
                home.getResources().getString(R.string.open_in_new_tab)
        };

        final AlertDialog.Builder openNewTabDialog = new AlertDialog.Builder(home)
                .setTitle(url)
                .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0: {
                                        browser.loadUrl(url);
                                    }
                                    break;
                                    case 1: {
                                        Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("open_with_dialog")
                                                .setAction("new_tab")
                                                .setLabel("" + TabsManager.getTabs().size())
                                                .build());
                                        addNewWebView(url, -1, true, false);
                                    }
                                    break;
                                }
                            }
                        }
                );

        openNewTabDialog.show();
    }

    /**
     * Answers a page's request for a new window. msg.obj carries a WebView.WebViewTransport; the
     * new WebView is put into it and the message is sent back, after which the new window's
     * content loads into that view. The view gets the next id from the persisted counter, a tab is
     * recorded as about:blank, and the view becomes current after the same shrink-and-slide
     * animation as addNewWebView.
     */
    @Override
    public void openNewTabFromBrowser(final Message msg) {
        Log.i(TAG, "openNewTabFromBrowser");
        // Hides every background tab, leaving only the current page visible for the shrink
        // animation.
        for (final NoZoomControllWebView webViewFromArray : webViewsArray) {
            if (webView.getId() != webViewFromArray.getId()) {
                webViewFromArray.setVisibility(View.GONE);
            }
        }


        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnimation.setDuration(400);

        final TranslateAnimation transAnimationUp = new TranslateAnimation(0, 0, DMApplication.getScreenHeight(), 0);
        transAnimationUp.setDuration(400);


        transAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Same id rule as addNewWebView: the stored counter plus one, or 1 when none is
                // stored, written back at once so ids do not repeat.
                int webviewIdCounterTemp = prefs.getInt("webViewIdCounter", -1);
                int webViewIdCounter;
                if (webviewIdCounterTemp > -1) {
                    webViewIdCounter = webviewIdCounterTemp + 1;

                } else {
                    webViewIdCounter = 1;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("webViewIdCounter", webViewIdCounter);
                editor.commit();

                NoZoomControllWebView webViewTemp = new NoZoomControllWebView(home);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.page_progress);
                webViewTemp.setLayoutParams(params);
                webViewTemp.setId(webViewIdCounter);

                browserView.addView(webViewTemp);
                // The transport must hold the new view before sendToTarget, since sending the
                // message continues the page's window creation.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                transport.setWebView(webViewTemp);
                msg.sendToTarget();
                TabsManager.addTab(home, "about:blank", "about:blank", true, null, webViewIdCounter);
                tabsCounter.setText(TabsManager.getTabs().size() + "");

                webView = webViewTemp;

                webViewsArray.add(webViewTemp);
                // The Browser is repointed to the new view before the slide-in starts.
                browser.updateBrowserWebView(webView, true);
                browserView.startAnimation(transAnimationUp);

            }
        });

        webView.startAnimation(scaleAnimation);


    }

    /**
     * True only when there is an active network that is both available and connected;
     * addNewWebView skips loading a URL otherwise, leaving a blank page.
     */
    private boolean connectedToNetwork(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected();
    }



}
