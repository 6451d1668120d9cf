/*
 * Keeps the app-wide list of open tabs in one static ArrayList, tracks the current tab through
 * each Tab's current flag, stores preview bitmaps as JPEG files in a private app directory named
 * by web view id, and persists the list as JSON under "TabsArray" in the "dm_preferences"
 * preferences. getTabs and addTab create the list lazily. Every other method that loops over
 * tabsArray throws NullPointerException if it is called before the list exists, so getTabs, addTab
 * or setTabs must come first.
 */
package com.zalnorio.tabs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TabsManager {

    private static String TAG = "TabsManager";


    /**
     * The single list shared with TabsActivity and TabListAdapter; code holding a reference sees
     * every add and remove.
     */
    private static ArrayList<Tab> tabsArray;

    public static ArrayList<Tab> getTabs() {
        if (tabsArray==null) {
            tabsArray = new ArrayList<Tab>();
        }
        return tabsArray;
    }

    public static void setTabs (ArrayList<Tab> tabs) {
        // Replaces the list instance; an adapter already holding the old list keeps showing the
        // old one.
        tabsArray = tabs;
    }

    /**
     * All flags are cleared before the given tab is set, and the tab is flagged even if it is not
     * in the list.
     */
    public static void setCurrentTab (Tab tab) {

        for (Tab tabTemp:tabsArray) {
            if (tabTemp.isCurrent()==true) {
                tabTemp.setCurrent(false);
            }
        }

        tab.setCurrent(true);
    }


    /**
     * For ids 1, 2, 3 and id 2, only tab 2 ends up current; an id that matches no tab leaves every
     * tab non-current.
     */
    public static void setCurrentTabFromId (int id) {

        for (Tab tabTemp:tabsArray) {
            if (tabTemp.getWebViewId()==id) {
                tabTemp.setCurrent(true);
            } else {
                tabTemp.setCurrent(false);
            }
        }

    }

    /**
     * Returns the first flagged tab; an empty list returns null.
     */
    public static Tab getCurrentTab () {

        Tab currentTab = null;

        for (Tab tabTemp:tabsArray) {
            if (tabTemp.isCurrent()==true) {
                currentTab = tabTemp;
                break;
            }
        }

        // no tab marked as current: fall back to the last one

        if (currentTab==null && tabsArray.size()>0) {
            // With three tabs and none flagged, the third becomes current and stays flagged for
            // later calls.
            currentTab = tabsArray.get(tabsArray.size()-1);
            currentTab.setCurrent(true);
        }

        return currentTab;
    }



    /**
     * Returns the first tab with the id, or null when none matches.
     */
    public static Tab getTabById(int tabId) {

        Tab currentTab = null;

        for (Tab tabTemp:tabsArray) {
            if (tabTemp.getWebViewId()==tabId) {
                currentTab = tabTemp;
                break;
            }
        }

        return currentTab;
    }



	
	public static void addTab(Context context, String title, String url, boolean current, Bitmap previewImage, int webViewId) {

        if (tabsArray==null) {
            tabsArray = new ArrayList<Tab>();
        }

        // Existing flags are cleared first, so passing current as false leaves no tab current
        // until getCurrentTab falls back to the last tab.
        for (Tab tabTemp:tabsArray) {
            if (tabTemp.isCurrent()==true) {
                tabTemp.setCurrent(false);
            }
        }

        if (previewImage!=null) {
            // The file name comes from webViewId, so two tabs with the same id share one preview
            // file.
            String previewImagePath = saveImageToInternalStorage(context, previewImage, webViewId);
            Tab newTabObj = new Tab(title, previewImagePath, url, current, webViewId);
            tabsArray.add(newTabObj);
        } else {
            Tab newTabObj = new Tab(title, null, url, current, webViewId);
            tabsArray.add(newTabObj);
        }
	}


    public static void setPreviewImageToTab(Context context, Bitmap previewImage, int tabId) {

        // There is no break, so every tab with the id gets the same path.
        for (Tab tabTemp:tabsArray) {
            if (tabTemp.getWebViewId()==tabId) {
                String previewImagePath = TabsManager.saveImageToInternalStorage(context, previewImage, tabId);
                tabTemp.setPreviewImagePath(previewImagePath);
            }
        }

    }

    /**
     * Null title, url or image leaves that field unchanged; the loop stops at the first matching
     * tab.
     */
    public static void updateTabContent (Context context, String title, String url, Bitmap previewImage, int tabId) {

        for (Tab tabTemp:tabsArray) {
            if (tabTemp.getWebViewId()==tabId) {

                if (title!=null) {
                    tabTemp.setTitle(title);
                }

                if (url!=null) {
                    tabTemp.setUrl(url);
                }

                if (previewImage!=null) {
                    // save image to internal storage
                    String previewImagePath = saveImageToInternalStorage(context, previewImage, tabId);
                    tabTemp.setPreviewImagePath(previewImagePath);
                }
                break;
            }
        }
    }


	public static void deleteTab (Context context, Tab tabItem) {

        // delete image preview
        if (deleteImageFromInternalStorage(context, tabItem.getPreviewImagePath())) {
        }

		// The list entry is removed whether or not the file deletion succeeded; remove drops the
		// first element equal to tabItem.
		tabsArray.remove(tabItem);
	}


    private static String saveImageToInternalStorage(Context context, Bitmap bitmapImage, int tabId){
        // For example, tabId 7 gives previewImage_7.jpg.
        String imageName = "previewImage_" + tabId + ".jpg";

        File path = null;


        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // private app directory for tab previews
        File directory = cw.getDir("tabspreviews", Context.MODE_PRIVATE);
        path = new File(directory, imageName);

        // An existing file for the id is deleted before the new image is written.
        if (path.exists()) {
            Log.i(TAG, "saveImageToInternalStorage Exist: " + path);

            if (deleteImageFromInternalStorage(context, directory+"/"+imageName)) {
                Log.i(TAG, "deleteImageFromInternalStorage saveImageToInternalStorage: " + path);
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path, false);
            // JPEG at quality 75; if writing throws, the path is still returned even though the
            // file may be missing or partial.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.close();

            Log.i(TAG, "saveImageToInternalStorage Saved" + path);

        }
        catch (Exception e) {
            Log.i(TAG, "saveImageToInternalStorage Exception" + path);
            e.printStackTrace();
        }

        return path.getAbsolutePath();
    }



    public static boolean deleteImageFromInternalStorage(Context context, String path) {
        boolean deleted = false;

        Log.i(TAG, "deleteImageFromInternalStorage Image deleted: " + path);

        // A null path returns false without touching the disk.
        if (path!=null) {
            File file = new File(path);
            deleted = file.delete();
        }

        return deleted;
    }


    /**
     * Deletes every preview file and the stored JSON but leaves the in-memory list and its preview
     * paths unchanged.
     */
    public static void deleteAllTabs(Context context) {

        for (Tab tabTemp:tabsArray) {
            TabsManager.deleteImageFromInternalStorage(context, tabTemp.getPreviewImagePath());
        }


        SharedPreferences preferences = context.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Putting null removes the key, so a later load finds no saved tabs.
        editor.putString("TabsArray", null);
        editor.commit();
    }


    public static void saveTabsToPreferences(Context context) {


        SharedPreferences preferences = context.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            // save them on shared preferences as gson
            Gson gson = new Gson();

            // The whole list is written as one JSON string; commit writes it synchronously.
            editor.putString("TabsArray", gson.toJson(tabsArray));
            Log.i(TAG, "saveTabsToPreferences: " + tabsArray.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.commit();
    }



    public static boolean isUrlInTabsArray (Context context, String websiteUrl) {
        boolean result = false;

        for (Tab tabTemp:tabsArray) {
            // Matching is a case-insensitive substring test, e.g. "News" matches a stored url
            // containing "news".
            if (tabTemp.getUrl().toLowerCase().contains(websiteUrl.toLowerCase())) {
                result = true;
                break;
            }
        }

        return result;
    }


	
}
