/*
 * Binds a list of Tab objects to rows that show each tab's title, a preview image loaded from a
 * local file path, and a delete button. The adapter keeps the same ArrayList the activity passes
 * in, so removals made elsewhere appear after notifyDataSetChanged. Delete taps go back to
 * TabsActivity.deleteItemAnimation with the row's tab and position.
 */
package com.zalnorio.tabs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.elrilor.graphics.ImageLoader;

import java.util.ArrayList;

public class TabListAdapter extends BaseAdapter {

    /**
     * Holds the same object as tabsActivity; this reference is used for the inflater and the
     * ImageLoader.
     */
    private Context context;
    private ArrayList<Tab> tabsArray;
    private ImageLoader imageLoader;
    private TabsActivity tabsActivity;

    public TabListAdapter(TabsActivity context, ArrayList<Tab> tabsArray) {
        this.context = context;
        this.tabsArray = tabsArray;
        this.tabsActivity = context;

        imageLoader = new ImageLoader(this.context, ImageLoader.BitmapSource.LOCAL);
    }

    public int getCount() {
        // A null list is shown as zero rows instead of throwing.
        return tabsArray != null ? tabsArray.size() : 0;
    }

    public Object getItem(int position) {
		return tabsArray.get(position);
	}

    public long getItemId(int position) {
		// The id is just the position, so ids shift when an earlier tab is removed.
		return position;
	}


    public View getView(final int position, View convertView, ViewGroup parent) {

        final Tab tabItem = tabsArray.get(position);

        Log.i("tabItem", "ID:" + tabItem.getWebViewId() + " Image:" + tabItem.getPreviewImagePath());

        ViewHolder vh;

        // New rows inflate the layout and cache their child lookups in a ViewHolder tag; recycled
        // rows reuse that tag and skip findViewById.
        if (convertView == null){
            vh = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tabs_item, null);

            vh.previewImage = (ImageView) convertView.findViewById(R.id.imageView);
            vh.webUrlTextView = (TextView) convertView.findViewById(R.id.textView);
            vh.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder)convertView.getTag();
        }


        vh.webUrlTextView.setText(tabItem.getTitle());

        if (tabItem.getPreviewImagePath() != null) {
            imageLoader.loadBitmap(tabItem.getPreviewImagePath(), vh.previewImage);
        } else {
            // Clears the drawable so a recycled row does not keep the previous tab's preview.
            vh.previewImage.setImageDrawable(null);
        }

        // The only remaining tab hides its delete button; INVISIBLE keeps the button's space so
        // the row layout does not shift.
        if (tabsArray.size() == 1) {
            vh.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            vh.deleteButton.setVisibility(View.VISIBLE);
        }


        // The listener is replaced on every bind so a recycled row deletes the tab it now shows,
        // with the position captured at bind time.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tabsActivity.deleteItemAnimation(tabItem, position);
            }
        });

        return convertView;

    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }


    static class ViewHolder {
        ImageView previewImage;
        TextView webUrlTextView;
        ImageView deleteButton;
    }


}
