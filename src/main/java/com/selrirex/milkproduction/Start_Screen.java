package com.selrirex.milkproduction;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Start_Screen extends Activity {
	
	private Button btn_milk;
    private InterstitialAd interstitial;

	private Thread mThread_sound;
	/**
	 * Static, so it outlives this instance; background_sound replaces it on each resume.
	 */
	public static MediaPlayer player;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
		
		 // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
   
        // Create ad request.
        requestNewInterstitial();
        
        // Set Ad Listener to use the callbacks below
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad when one closes, so the following tap can show it.
                requestNewInterstitial();
                
            }
        });

		btn_milk = (Button) findViewById(R.id.btn_milk);
		btn_milk.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shows the interstitial only if one has already loaded. The game starts right
				// away either way.
				show_ads();
				Intent next_screen = new Intent(Start_Screen.this, Milk_Activity.class);
	    		startActivity(next_screen);					
			}
		});
		
	}
	/**
	 * The back key is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
/**
 * Stops any playing track and releases it, then creates and starts a looping one on a worker
 * thread. Runs on every onResume.
 */
private void background_sound()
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
					Start_Screen.this, R.raw.background);
			player.setLooping(true);
			player.start();
		}
	};
	mThread_sound.start();
}
	
@Override
protected void onResume() {
	super.onResume();
	background_sound();	
}


@Override
protected void onStart() {
	super.onStart();
    EasyTracker.getInstance(this).activityStart(this);
}

@Override
protected void onStop() {
	super.onStop();
	
	player_stop();
    EasyTracker.getInstance(this).activityStop(this);
}
/**
 * Called from onStop, so the music stops once the screen is hidden.
 */
private void player_stop()
{
	
	try {
		// Waits for the worker that background_sound started, so a player that it creates late is
		// stopped too.
		mThread_sound.join();
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	if(null != player)
	{
		if ( player.isPlaying())
		{
			player.stop();
			player.reset();
			
		}
	}
}
private void show_ads()
{
	if (interstitial.isLoaded()) {
        interstitial.show();
      }
}
private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("")
            .build();

    interstitial.loadAd(adRequest);
}
	
}
