package com.dorrira.app.fzjh.sdk;

/**
 * A channel's ads backend.
 */
public interface AdsInterface {
	boolean isReady();

	void showAds(String id);
}
