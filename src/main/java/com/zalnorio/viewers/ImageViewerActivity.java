/*
 * Decodes the image file from the "file" extra at its full resolution while the screen is created
 * and shows it in the layout's ImageView.
 */
package com.zalnorio.viewers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zalnorio.R;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.filemanager.FFile;

public class ImageViewerActivity extends SessionFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_viewer);

		FFile file = (FFile)getIntent().getSerializableExtra("file");
		ImageView image = (ImageView)findViewById(R.id.image_viewer_image);
		image.setImageBitmap(BitmapFactory.decodeFile(file.getFullPath()));
	}

	/**
	 * Converts a length in density-independent pixels to pixels for this display, dropping any
	 * fraction; e.g. 10 dip at density 1.5 gives 15.
	 */
	public static int convertDip2Pixels(Context context, int dip) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}
}
