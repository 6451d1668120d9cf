/*
 * Shows a popup that counts down five seconds, then hands off to another app through MainActivity
 * and closes. Tapping the image hands off at once; the close button or back key cancels the timer
 * and instead sets two static flags on MainActivity. The timer starts in onCreate and is cancelled
 * again in onDestroy.
 */
package com.zalnorio.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;

public class VPNPopup extends Activity {

	private Context context = VPNPopup.this;

	private TextView closeButton;
	private TextView timerText;
	private ImageView vpnImage;
	private CountDownTimer timerVPN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vpn_popup);

		closeButton = (TextView)findViewById(R.id.closeButton);
		timerText = (TextView)findViewById(R.id.timerText);
		vpnImage = (ImageView)findViewById(R.id.vpnImage);

		// Five seconds in total, with a tick about every second.
		timerVPN = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 4999 ms left shows as 4.
				timerText.setText(getResources().getString(R.string.rocket_vpn_timer_redirect) + " " + ((millisUntilFinished)/1000) + " " + getResources().getString(R.string.rocket_vpn_timer_redirect_seconds));
			}

			@Override
			public void onFinish() {
				MainActivity.showOtherMindgeekApp(context, "com.liquidum.rocketvpn", "notification_popup");
				finish();
			}
		}.start();

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timerVPN.cancel();
				// These flags are set only when the user dismisses the popup, never on the
				// hand-off paths.
				MainActivity.isAdShowenNewLogic = true;
				MainActivity.isInterruptionThirdLogic = true;
				finish();
			}
		});

		vpnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timerVPN.cancel();
				MainActivity.showOtherMindgeekApp(context, "com.liquidum.rocketvpn", "notification_popup");
				finish();
			}
		});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops a running countdown so onFinish cannot fire after the activity is gone.
		timerVPN.cancel();

	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		timerVPN.cancel();
		MainActivity.isAdShowenNewLogic = true;
		MainActivity.isInterruptionThirdLogic = true;
	}

}
