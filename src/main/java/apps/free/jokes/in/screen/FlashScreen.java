package apps.free.jokes.in.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import apps.free.jokes.in.R;
import apps.free.jokes.in.commons.ConstStrings;

public class FlashScreen extends Activity {
	public static final int TimeWait = 100;
	// Set once this screen is gone (back pressed, or recreated on rotation): its wait starts nothing
	private volatile boolean destroyed = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_screen);
		setTitle("");
		ConstStrings.APP_NAME = this.getString(R.string.app_name);
		ProgressBar p = (ProgressBar) findViewById(R.id.processbar);
		p.setVisibility(View.VISIBLE);
		Thread waitthread = new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 1; i < TimeWait; i++) {
						sleep(10);
					}
				} catch (InterruptedException e) {
					// Interrupted: go on to the home screen anyway
				} finally {
					if (!destroyed) {
						finish();
						// Load home activity
						Intent i = new Intent(FlashScreen.this, HomeScreen.class);
						startActivity(i);
						overridePendingTransition(R.anim.zoom_enter,
								R.anim.zoom_exit);
					}
				}
			}
		};
		waitthread.start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
