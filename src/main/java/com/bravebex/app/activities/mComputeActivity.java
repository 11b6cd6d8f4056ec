package com.bravebex.app.activities;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.bravebex.boothstache.R;

import java.util.Calendar;

public class mComputeActivity extends Activity {

	AnimationDrawable loadingAnimation;
	private ComputeTask computeTask;

	/**
	 * Called when the activity is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.compute_activity);

		Calendar.getInstance();

		// The loading wheel rotation animation
		ImageView progressBar = (ImageView) findViewById(R.id.progressbar);
		progressBar.setBackgroundResource(R.drawable.loading_animation);
		loadingAnimation = (AnimationDrawable) progressBar.getBackground();
		// Starting is posted to the view's queue rather than done here, so it runs after onCreate
		// returns.
		progressBar.post(new LoadingAnimationStarter(this));

		// the compute task is the real workhorse

		computeTask = new ComputeTask(this);

		computeTask.execute();
	}

	/**
	 * Called when the user hits home, quits app etc
	 */
	@Override
	protected void onPause() {
		if (computeTask != null) {
			// The task is cancelled with interrupt when the screen is left. onPostExecute is then
			// not called, so the result screen is not opened; onResume starts a new task.
			computeTask.cancel(true);
		}
		super.onPause();
	}

	/**
	 * Called when the user comes back: a task that onPause cancelled is run again
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (computeTask.isCancelled()) {
			computeTask = new ComputeTask(this);
			computeTask.execute();
		}
	}
}
