/*
 * Runs one timed milking round. Touching either teat button sets a side flag and feeds one shared
 * GestureDetector, so onFling can tell which side was swiped. Each fling plays a squirt sound,
 * counts one swipe and calls startProgress, which starts the timer on the first swipe and then, on
 * the UI thread, picks the active button and the bucket image from the swipe count. The fling that
 * brings the count to 50 stops the timer, plays the end sound and, after a delay, lets the done
 * layout open Done_Screen. Sound players are built on worker threads and shared through fields,
 * and onStop releases them and finishes the activity.
 */
package com.selrirex.milkproduction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Milk_Activity extends Activity implements GestureDetector.OnGestureListener{
	private ImageView image_left,image_right,image_bucket;
	private RelativeLayout rl_cow,rl_touch,rl_done;
	private Handler customHandler = new Handler();
	/**
	 * Time since startTime, refreshed on every timer pass and added into timeSwapBuff when the
	 * round ends.
	 */
	long timeInMilliseconds = 0L;
	/**
	 * Time banked before the current run; it starts at 0, so the shown time is simply the elapsed
	 * time.
	 */
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	private TextView timerValue;
	private long startTime = 0L;
    private Button btn_right,btn_left;
	/**
	 * Round state: 0 before the first swipe, 1 while the timer runs, -1 once the round has ended.
	 */
	private int int_count_start = 0 ;
	/**
	 * Set to 1 by the left button's touch listener and cleared by every onFling, so it marks a
	 * left touch since the last fling.
	 */
	private int int_left = 0;
	private int int_right = 0 ;
	/**
	 * Toggles between 0 and 1 so the blinking hint alternates between shown and hidden.
	 */
	private int int_show = 0;
	/**
	 * Counts flings; startProgress maps it to a stage, and 50 ends the round.
	 */
	private int int_check_swipe = 0;
	private AdView adView;
    /**
     * Reposted with zero delay, so it runs on every pass of the main loop until the end branch or
     * onStop removes it.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            // The display shows whole seconds, then the hundredths of the second. Example: 12345 ms
            // gives 12 and 34, shown as "12:34". Seconds are not wrapped at 60.
            int hundredths = (int) (updatedTime % 1000 / 10);
            timerValue.setText(String.format("%02d", secs) + ":"
                    + String.format("%02d", hundredths));
            customHandler.postDelayed(this, 0);
        }

    };
    private GestureDetector gestureScanner;
    private Typeface font ;
    private MediaPlayer player;
   	private Thread mThread_sound;
   	private Thread mThread_sound_bg;
   	private MediaPlayer player_bg;
   	/**
   	 * Static so Done_Screen can read the final time after this activity has started it.
   	 */
   	public static String str_time = "";
   	/**
   	 * Set by the first swipe to stop the hint blink, and cleared again when the round ends.
   	 */
   	private boolean mStopHandler = false;
   	private Handler mHandler;
   	private Runnable runnable_touch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// This activity is the listener, so flings on either button reach onFling.
		gestureScanner = new GestureDetector(this);
		
		// Look up the AdView as a resource and load a request.
	    adView = (AdView)this.findViewById(R.id.adView);
	    adView.loadAd(new AdRequest.Builder().build());
		font = Typeface.createFromAsset(getResources().getAssets(), "ComicNoteSmooth.ttf");
		timerValue = (TextView) findViewById(R.id.timerValue);
		timerValue.setTypeface(font);
		image_left = (ImageView) findViewById(R.id.image_left);
		image_right = (ImageView) findViewById(R.id.image_right);
		image_bucket = (ImageView) findViewById(R.id.image_backet);
		
		rl_cow = (RelativeLayout) findViewById(R.id.rl_main_cover);
		rl_touch = (RelativeLayout) findViewById(R.id.ll_touch);
		rl_done = (RelativeLayout) findViewById(R.id.ll_done);
		// Stays inactive until next_screen enables it 1.5 s after the round ends.
		rl_done.setEnabled(false);
		rl_done.setClickable(false);
		rl_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str_time = timerValue.getText().toString();
				Intent next_screen = new Intent(Milk_Activity.this, Done_Screen.class);
	    		startActivity(next_screen);
				
			}
		});
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The flag must be set before the event goes to the detector, because onFling
				// reads it when the fling completes.
				int_right = 1;
				return gestureScanner.onTouchEvent(event);
			}
		});
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int_left = 1;
				return gestureScanner.onTouchEvent(event);
				
			}
		});
		
		touch_thread();
	     
	}
private void right_images()
{
	rl_cow.setBackgroundResource(R.drawable.cowthin);
}
private void left_images()
{
	rl_cow.setBackgroundResource(R.drawable.cowthin);
}
private void real_images()
{
	rl_cow.setBackgroundResource(R.drawable.cow_two);
	
}
private void cow_image_right_show()
{
	btn_left.setClickable(false);
	btn_left.setEnabled(false);
	btn_right.setEnabled(true);
	btn_right.setEnabled(true);
	btn_left.setBackgroundResource(R.drawable.milkgrayleft);
	btn_right.setBackgroundResource(R.drawable.milkhighright);
	// The touch overlay is shown with the active button and hidden again by cow_image_hide.
	rl_touch.setVisibility(View.VISIBLE);
}
private void cow_image_left_show()
{
	btn_left.setClickable(true);
	btn_left.setEnabled(true);
	btn_right.setEnabled(false);
	btn_right.setEnabled(false);
	btn_right.setBackgroundResource(R.drawable.milkgrayright);
	btn_left.setBackgroundResource(R.drawable.milkhighleft);
	rl_touch.setVisibility(View.VISIBLE);
}

private void cow_image_hide()
{
	
	btn_left.setBackgroundResource(R.drawable.milkgrayleft);
	btn_right.setBackgroundResource(R.drawable.milkgrayright);
	rl_touch.setVisibility(View.GONE);
}
	/**
	 * Stops a playing tick and releases it, then starts a new looping one on a worker thread. Runs
	 * on every onResume.
	 */
	private void tictic_sound()
	{
		
		// Drops the previous tick player first, so repeated resumes do not leave several loops
		// playing.
		if(null != player_bg)
		{
			if ( player_bg.isPlaying())
			{
				player_bg.stop();
				player_bg.reset();
				
			}
			player_bg.release();
			player_bg = null;
		}
		// Creation runs off the main thread; player_bg is only valid once this worker finishes,
		// which is why player_stop joins it.
		mThread_sound_bg = new Thread() {
			public void run() {
				player_bg = MediaPlayer.create(
						Milk_Activity.this, R.raw.tick);
				player_bg.start();	
				player_bg.setLooping(true);
			}
		};
		mThread_sound_bg.start();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		
		Log.i("Gesture","On Down");
		// Returning true on down keeps the detector receiving the rest of the gesture, so it can
		// report a fling.
		return true;
	}

	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// After the round ends the side flags are no longer read, but the sound, the count and
		// startProgress still run.
		if(int_count_start != -1)
		{
		
			// Both sides were touched since the last fling, so no squeeze image is shown and the
			// flags are simply cleared.
			if(int_left == 1 && int_right ==1)
			{
				int_left = 0;
				int_right = 0;
				
			}
			else if(int_left == 0 && int_right ==1 )
			{
				right_images();
				image_right.setVisibility(View.VISIBLE);
				int_left = 0;
				int_right = 0;
			}
			else if(int_left == 1 && int_right ==0)
			{
				left_images();
				image_left.setVisibility(View.VISIBLE);
				int_left = 0;
				int_right = 0;
			}
			else
			{
				 int_left = 0;
				 int_right = 0;
			}
		}
		// The count goes up on every fling, whichever side was touched.
		milk_sound();
		int_check_swipe++;
		startProgress();
		return true;
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	       
	          tictic_sound();
	    }
	
	
		
		
	/**
	 * Runs on a new thread so its sleeps do not block the UI. The first call also starts the
	 * timer, and every call then shows the squeeze image for about 50 ms before resetting it.
	 */
	private  void startProgress() {
		final Runnable runnable = new Runnable() {
	    public void run() {
	    	
	    		// first swipe starts the timer
	    		if(int_count_start == 0)
	    		{
	    			int_count_start = 1;
	    			mStopHandler = true;
	    			// Cancels the pending blink so it cannot hide the buttons that the stage logic
	    			// is about to show.
	    			mHandler.removeCallbacks(runnable_touch);
	    			try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					startTime = SystemClock.uptimeMillis();
	            	// customHandler was built on the main thread, so the timer runnable runs there
	            	// even though it is posted from this worker.
	            	customHandler.postDelayed(updateTimerThread, 0);
	    			
	    		}
	    	
    		try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		
            // View changes have to run on the UI thread, so this worker hands them over after its
            // pause.
            runOnUiThread(new Runnable(){
                public void run() {
                	
                	real_images();
                	image_right.setVisibility(View.GONE);
        			image_left.setVisibility(View.GONE);
        			// Stages by count: 1–9 right button and milk01, 10–19 left and milk02, 20–29
        			// right, 30–39 left, 40–49 right, all three with milk03, and 50–59 the end
        			// branch.
        			if(int_check_swipe < 10)
        			{
        				
        				cow_image_right_show();
        			
        				image_bucket.setBackgroundResource(R.drawable.milk01);
        				
        			}
        			else if(int_check_swipe < 20)
        			{
        				
        				cow_image_left_show();
        				image_bucket.setBackgroundResource(R.drawable.milk02);
        				
        			}
        			else if(int_check_swipe < 30)
        			{
        				
        				cow_image_right_show();
        				image_bucket.setBackgroundResource(R.drawable.milk03);
        				
        			}
        			else if(int_check_swipe < 40)
        			{
        				
        				cow_image_left_show();
        				image_bucket.setBackgroundResource(R.drawable.milk03);
        				
        			}
        			else if(int_check_swipe < 50)
        			{
        				
        				cow_image_right_show();
        				image_bucket.setBackgroundResource(R.drawable.milk03);
        				
        			}
        			else if(int_check_swipe < 60)
        			{
        				
        				cow_image_hide();
        				// Marks the round over, so onFling no longer reads the side flags and the
        				// first-swipe timer start cannot run again.
        				int_count_start = -1;
        				// Adding the last elapsed time banks the final value before the timer
        				// runnable is removed, which freezes the display.
        				timeSwapBuff += timeInMilliseconds;

		            	customHandler.removeCallbacks(updateTimerThread);
		            	end_sound();
		            	// The task waits 1.5 s and then enables the done layout, so the player
		            	// cannot tap it at once.
		            	new next_screen().execute();
    					
		            	rl_done.setVisibility(View.VISIBLE);
    					player_bg.stop();
    					image_left.setClickable(false);
    					image_right.setEnabled(false);
    					image_left.setEnabled(false);
    					image_right.setEnabled(false);
    					int_left = 0;
						 int_right = 0;
						 int_show = 0;
						 // Cleared so a later touch_thread call would blink again.
						 mStopHandler = false;
        			}
        			 image_right.setVisibility(View.GONE);
        			 image_left.setVisibility(View.GONE);
                } 
	    	});

	    }
    };
 
    new Thread(runnable).start();
	}
		

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Its only job is the delay before the done layout becomes tappable, and onPostExecute runs on
	 * the UI thread.
	 */
	private class next_screen extends AsyncTask
	{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		@Override
		protected void onPostExecute(Object result) {
			// Captures the frozen time again when the layout is enabled, matching what the click
			// handler stores.
			str_time = timerValue.getText().toString();
			rl_done.setEnabled(true);
			rl_done.setClickable(true);
		}
		
	}
	
	/**
	 * Blinks the right-button hint once a second on the main thread until the first fling sets
	 * mStopHandler and removes the pending blink, so no late blink hides the buttons that
	 * startProgress shows.
	 */
	private void touch_thread()
	{
		// Built on the main thread, so the blink runs there and can update views directly.
		mHandler = new Handler();
		runnable_touch = new  Runnable() {
				    public void run() {
	    				// Example: the first run shows the right hint and sets int_show to 1, and
	    				// the next run a second later hides it and sets it back to 0.
	    				if(int_show == 0)
	    				{
	    					int_show = 1;
	    					cow_image_right_show();

	    				}
	    				else if(int_show == 1)
	    				{
	    					int_show = 0;
	    					cow_image_hide();

	    				}   
				       // blink the hint every second until the game starts
				       if (! mStopHandler) {
				           mHandler.postDelayed(this, 1000);
				       } else {
				    	   // Once the game has started the blink ends hidden, whatever state it
				    	   // was in.
				    	   int_show = 0;
				    	   cow_image_hide();
				       }
				 }
				};
				mHandler.post(runnable_touch);
		
	}
	/**
	 * Cuts off any squirt still playing so rapid flings restart the sound; end_sound uses the same
	 * player field.
	 */
	private void milk_sound()
	{
		
		if(null != player)
		{
			if ( player.isPlaying())
			{
				player.stop();
				player.reset();
				
			}
			player.release();
			player = null;
		}
				mThread_sound = new Thread() {
					public void run() {
						player = MediaPlayer.create(
								Milk_Activity.this, R.raw.milk);
						player.start();	
					}
				};
				mThread_sound.start();
		
	}
	
	/**
	 * Replaces the squirt player with the end clip, using the same field, so player_stop also
	 * releases it.
	 */
	private void end_sound()
	{
		if(null != player)
		{
			if ( player.isPlaying())
			{
				player.stop();
				player.reset();
				
			}
			player.release();
			player = null;
		}
		mThread_sound = new Thread() {
			public void run() {
				player = MediaPlayer.create(
						Milk_Activity.this, R.raw.end);
				player.start();	
			}
		};
		mThread_sound.start();
	}
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The players are released first, then both repeating runnables are removed so none runs
		// after the activity finishes.
		player_stop();
		customHandler.removeCallbacks(updateTimerThread);
		mHandler.removeCallbacks(runnable_touch);
		// Because the activity finishes here, a round is never resumed after the screen is left, and
		// its players and repeating runnables are not needed again.
		finish();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * mThread_sound_bg was started in onResume, so it exists by the time onStop calls this.
	 */
	private void player_stop()
	{
		try {
			// Waits for the tick's worker, so a player that it creates late is stopped too.
			mThread_sound_bg.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(null != player_bg)
		{
			if ( player_bg.isPlaying())
			{
				player_bg.stop();
				
			}
			player_bg.release();
		}
		if(null != player)
		{
			if ( player.isPlaying())
			{
				
				player.stop();
				
			}
			player.release();
		}
	}

}
