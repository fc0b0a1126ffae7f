/*
 * Called by FullAD when its interstitial closes or is not ready to show.
 */
package com.telnofen.plus.admob;

public interface FullADListener {

	public void onClose();
	
}
