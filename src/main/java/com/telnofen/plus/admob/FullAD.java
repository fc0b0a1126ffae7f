/*
 * Wraps one AdMob interstitial for an Activity; the constructor builds it and starts the first
 * load. adShow shows the ad if it has loaded, otherwise it calls the listener's onClose at once.
 * Closing a shown ad requests a fresh one and then fires onClose, so the caller continues the same
 * way whether or not an ad appeared.
 */
package com.telnofen.plus.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FullAD {

	private InterstitialAd mInterstitialAd;
	
	private final static String APP_ID = "pub-XXXXXXXXXXXXXXXX";
	
	private String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	private Activity mact;
	private FullADListener mFullADListener;
	
	public FullAD(Activity act, FullADListener mFullADListener) {
		mact = act;
		this.mFullADListener = mFullADListener;	
		init();
	}
	
	public void adShow() {
        if (mInterstitialAd.isLoaded()) {
        	mInterstitialAd.show();
        } else {
    		mFullADListener.onClose();
        }
	}
	
	private void init() {
		// Create an ad.
        mInterstitialAd = new InterstitialAd(mact);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
		
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		    	requestNewInterstitial();
		    	mFullADListener.onClose();
		    }
		});
		
    	requestNewInterstitial();
	}

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);	
    }	
}
