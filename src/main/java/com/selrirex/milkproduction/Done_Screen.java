/*
 * Shows the time of the finished round, read from Milk_Activity.str_time, in the game's font, and
 * offers at most one interstitial ad. The listener reloads an ad after each close, and show_ads is
 * called both right after the first request and from onAdLoaded, with ad_shown stopping any second
 * display. The try-again button starts a new Milk_Activity and finishes this screen, and back
 * presses are ignored.
 */
package com.selrirex.milkproduction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Done_Screen extends Activity {
	private TextView timer_Value;
	private Button btn_try_again;
	private Typeface font;
	private InterstitialAd interstitial;
	/**
	 * Set by the first show_ads call that finds a loaded ad; it is never cleared, so later loads
	 * on this instance show nothing.
	 */
	private boolean ad_shown = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.done_screen);
		font = Typeface.createFromAsset(getResources().getAssets(), "ComicNoteSmooth.ttf");
		// Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	   
	    // Create ad request.
	    requestNewInterstitial();
	    
        // Set Ad Listener to use the callbacks below
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The reload after a close keeps an ad ready, but onAdLoaded then finds ad_shown
                // true and does nothing.
                requestNewInterstitial();
                
            }
            @Override
            public void onAdLoaded() {
                show_ads();
            }
        });
	    // Shows an interstitial if one has already finished loading; otherwise onAdLoaded shows it
	    // once it loads. Only one is shown on this screen.
	    show_ads();
	    timer_Value = (TextView) findViewById(R.id.timer_Value);
	    // Milk_Activity stores this text in the static field before it starts this screen.
	    timer_Value.setText(Milk_Activity.str_time);
	    timer_Value.setTypeface(font);
	    btn_try_again = (Button) findViewById(R.id.btn_playagain);
	    btn_try_again.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent next_screen = new Intent(Done_Screen.this, Milk_Activity.class);
	    		startActivity(next_screen);	
	    		// Finishing here keeps a single results screen from stacking behind the new round.
	    		finish();
			}
		});
	}

	/**
	 * Left empty so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	private void show_ads()
	{
		if (!ad_shown && interstitial.isLoaded()) {
			ad_shown = true;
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
