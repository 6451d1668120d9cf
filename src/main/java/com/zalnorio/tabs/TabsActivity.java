/*
 * Shows the open tabs from TabsManager and returns a result to the screen that started it. Tapping
 * a row marks that tab current and returns it under "tab". The add button returns "newtab" set to
 * "yes". Deleting a tab, by button animation or by swipe, broadcasts "deleteTabItem", removes the
 * tab and its preview file, saves the list unless private mode is on, and refreshes the counter
 * and rows. An "imagePreviewTab" broadcast refreshes rows while the screen exists.
 * Swipe-to-dismiss is attached only while more than one tab exists.
 */
package com.zalnorio.tabs;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TabsActivity extends ListActivity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private TabListAdapter adapter;
    private SwipeDismissListViewTouchListener touchListener;
    private TextView tabsTitle;
    private ImageView addTabButton;
    private TextView tabsCounter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabs_activity);

        listview = (ListView) findViewById(android.R.id.list);

        // getTabs returns the static list itself, so the adapter sees removals made through
        // TabsManager once notified.
        adapter = new TabListAdapter(this, TabsManager.getTabs());

        tabsCounter = (TextView) findViewById(R.id.tabsCounter);
        // A tap on the surrounding layout closes the screen like back, without setting a result.
        findViewById(R.id.tabsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);


        addTabButton = (ImageView) findViewById(R.id.addTabButton);
        addTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get tracker.
                Tracker t = ((DMApplication) getApplication()).getTracker();
                // Send an event with the current tab count.
                t.send(new HitBuilders.EventBuilder().setCategory("tabs_activity").setAction("new_tab").setLabel(TabsManager.getTabs().size()+"").build());

                // The caller reads the "newtab" extra to open a fresh tab; the analytics label
                // above is the tab count at the time of the tap.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("newtab", "yes");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });


        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks past the activity.
        registerReceiver(newImagePreviewReceiver, new IntentFilter("imagePreviewTab"));

        touchListener = new SwipeDismissListViewTouchListener(listview, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            public boolean canDismiss(int position) {
                return true;
            }
            // Only the first dismissed position is used, and the size check keeps at least one tab
            // in the list.
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                if (TabsManager.getTabs().size()>1) {
                    Tab tabItem = TabsManager.getTabs().get(reverseSortedPositions[0]);
                    deleteItem(tabItem);
                }
            }
        });

        tabsCounter.setText(""+TabsManager.getTabs().size());

        // Same rule as in deleteItem: with a single tab, touch and scroll listeners are removed so
        // it cannot be swiped away.
        if (TabsManager.getTabs().size() == 1) {
            listview.setOnTouchListener(null);
            listview.setOnScrollListener(null);
        } else {
            listview.setOnTouchListener(touchListener);
            listview.setOnScrollListener(touchListener.makeScrollListener());
        }




	}
	
	public void back(View v) {
		onBackPressed();
	}
	
	
	public void clickOnItem(Tab tabItem) {
		// Get tracker.
		Tracker t = ((DMApplication) getApplication()).getTracker();
		// Send a tap event.
		t.send(new HitBuilders.EventBuilder().setCategory("tabs_activity").setAction("tap_on_tab").setLabel("click").build());

        // Marking the tab current before finishing lets the caller find it through
        // TabsManager.getCurrentTab.
        TabsManager.setCurrentTab(tabItem);

        Intent returnIntent = new Intent();
        // Passing Tab as an extra compiles only because Tab implements Serializable or Parcelable.
        returnIntent.putExtra("tab", tabItem);
        setResult(RESULT_OK, returnIntent);
        finish();
	}



    public void deleteItemAnimation(final Tab tabItem, int position) {

        Animation slide = AnimationUtils.loadAnimation(this, R.anim.delete_tab_animation);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {}
            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                deleteItem(tabItem);
            }
        });

        // Map the adapter position to the index of the visible child view
        int first = listview.getFirstVisiblePosition() - listview.getHeaderViewsCount();
        // Converts the adapter position to a child index among visible rows, e.g. first visible
        // position 3 with no headers and position 5 gives child 2.
        int wantedPositionToDelete = position - first;

        Log.i("deleteItemAnimation", "position: " + wantedPositionToDelete);

        View view = listview.getChildAt(wantedPositionToDelete);

        // If the row is off screen, getChildAt returns null, no animation runs, and nothing is
        // deleted because deletion happens only at animation end.
        if (view != null) {
            view.startAnimation(slide);
        }

    }


    public void deleteItem(Tab tabItem) {


        // Get tracker.
        Tracker t = ((DMApplication) getApplication()).getTracker();
        // Send a delete event.
        t.send(new HitBuilders.EventBuilder().setCategory("tabs_activity").setAction("delete_tab").setLabel("click").build());

        // The broadcast carries the tab before TabsManager removes it and deletes its preview
        // file.
        Intent deleteIntent = new Intent("deleteTabItem");
        deleteIntent.putExtra("tab", tabItem);
        sendBroadcast(deleteIntent);


        TabsManager.deleteTab(TabsActivity.this, tabItem);

        // Re-checked after every delete so dropping to one tab switches swipe handling off.
        if (TabsManager.getTabs().size() == 1) {
            listview.setOnTouchListener(null);
            listview.setOnScrollListener(null);
        } else {
            listview.setOnTouchListener(touchListener);
            listview.setOnScrollListener(touchListener.makeScrollListener());
        }


        SharedPreferences preferences = getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        boolean privateMode = preferences.getBoolean("privateMode", false);

        // In private mode the stored list is left as it was, so the deletion is not persisted.
        if (!privateMode) {
            TabsManager.saveTabsToPreferences(this);
        }

        tabsCounter.setText(""+TabsManager.getTabs().size());
        adapter.notifyDataSetChanged();
    }


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


    @Override
    public void onDestroy () {
        unregisterReceiver(newImagePreviewReceiver);
        super.onDestroy();
    }

    /**
     * Only refreshes rows; the preview paths themselves are updated in TabsManager before the
     * broadcast.
     */
    private final BroadcastReceiver newImagePreviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.i("onItemClick", "onListItemClick" + position);

		// The click position indexes the TabsManager list directly, the same list the adapter
		// displays.
		Tab tabItem = TabsManager.getTabs().get(position);
        clickOnItem(tabItem);
	}
	
}
