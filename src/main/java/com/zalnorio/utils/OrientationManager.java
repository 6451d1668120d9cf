/*
 * Listens to the orientation sensor at the normal sensor rate and reduces each reading in degrees
 * to Configuration's portrait or landscape constant. Unknown readings are dropped without touching
 * the state. The last reported value is kept, and the listener is called only when a reading falls
 * in the other band, so a run of readings within one band produces no calls.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's degrees into portrait or landscape, and tells the listener each time that
 * changes.
 */
public class OrientationManager extends OrientationEventListener {

	public interface OrientationChangeListener {
		void onOrientationChanged(int orientation);
	}

	private OrientationChangeListener listener;
	/**
	 * Seeded from the current configuration, so a first reading in the same band reports nothing;
	 * e.g. a portrait start and a reading of 90 reports landscape.
	 */
	private int orientation;

	public OrientationManager(Context context) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		orientation = context.getResources().getConfiguration().orientation;
	}

	public void setOrientationChangedListener(OrientationChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		if (degrees == ORIENTATION_UNKNOWN)
			return;
		// Within 45 degrees of upright or upside down is portrait, the rest landscape.
		int newOrientation;
		if (degrees < 45 || degrees >= 315 || (degrees >= 135 && degrees < 225))
			newOrientation = Configuration.ORIENTATION_PORTRAIT;
		else
			newOrientation = Configuration.ORIENTATION_LANDSCAPE;
		if (newOrientation != orientation) {
			orientation = newOrientation;
			if (listener != null)
				listener.onOrientationChanged(newOrientation);
		}
	}
}
