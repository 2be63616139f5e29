/*
 * Stand-in for the core video SDK's event listener, which no registry serves: the callbacks
 * that ZaprRewardedVideoAd reports.
 */
package com.zalteza.zapr.videosdk;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

public interface ZaprRewardedVideoAdEventListener {

	void onVideoAdError(int errorCode, String errorMessage);

	void onResponseReceived(VideoAdResponse videoAdResponse);

	void onAdReady(VideoAdResponse videoAdResponse, String adUnitId);

	void onVideoAdStarted();

	void onVideoAdClicked();

	void onVideoAdFinished();

	void onVideoAdRewardGratified(String rewardName, double rewardValue);

	void onVideoPlayerClosed();
}
