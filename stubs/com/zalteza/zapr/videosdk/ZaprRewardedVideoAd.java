/*
 * Stand-in for the core video SDK's rewarded video ad, which no registry serves. It loads one ad
 * as JSON from the ad server URL set (a file: URL or a server on this machine) and plays it with
 * no screen. Calls run on the caller's thread; with no listener set, nothing is reported.
 */
package com.zalteza.zapr.videosdk;

import android.content.Context;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;

import java.io.IOException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaprRewardedVideoAd {

	private static final String TAG = "ZaprRewardedVideoAd";

	/** Reported when the ad server can't be read or its answer isn't JSON. */
	private static final int ERROR_CODE_NETWORK = 1002;

	private String mAdUnitId;
	private String mAdServerUrl;
	private boolean mTestModeEnabled;
	private boolean mLocationDetectionEnabled;
	private boolean mRequestForPermissionsEnabled;
	private boolean mUseInAppBrowser;
	private boolean mPreCachingEnabled;
	private UserInfo mUserInfo = new UserInfo();
	private ZaprRewardedVideoAdEventListener mListener;
	private VideoAdResponse mVideoAdResponse;

	public ZaprRewardedVideoAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdServerUrl(String adServerUrl) {
		mAdServerUrl = adServerUrl;
	}

	public void setTestModeEnabled(boolean testModeEnabled) {
		mTestModeEnabled = testModeEnabled;
	}

	public void setLocationDetectionEnabled(boolean locationDetectionEnabled) {
		mLocationDetectionEnabled = locationDetectionEnabled;
	}

	public void setRequestForPermissionsEnabled(boolean requestForPermissionsEnabled) {
		mRequestForPermissionsEnabled = requestForPermissionsEnabled;
	}

	public void setUseInAppBrowser(boolean useInAppBrowser) {
		mUseInAppBrowser = useInAppBrowser;
	}

	public void setPreCachingEnabled(boolean preCachingEnabled) {
		mPreCachingEnabled = preCachingEnabled;
	}

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public void setZaprRewardedVideoAdEventListener(ZaprRewardedVideoAdEventListener listener) {
		mListener = listener;
	}

	/**
	 * Fetches one ad. An answer with errorCode is reported as that error; one that can't be had
	 * as ERROR_CODE_NETWORK; any other is the ad.
	 */
	public void loadAd() {
		Log.i(TAG, "Requesting ad: adUnitId=" + mAdUnitId + ", testMode=" + mTestModeEnabled + ", " + mUserInfo);

		int errorCode = ERROR_CODE_NETWORK;
		String errorMessage = null;
		mVideoAdResponse = null;
		try(Scanner scanner = new Scanner(new URL(mAdServerUrl).openStream(), "UTF-8")) {
			JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
			if(json.has("errorCode")) {
				errorCode = json.optInt("errorCode");
				errorMessage = json.optString("errorMessage");
			} else {
				mVideoAdResponse = new VideoAdResponse(json);
			}
		} catch (IOException | JSONException | NoSuchElementException e) {
			errorMessage = "Could not read an ad from " + mAdServerUrl + ": " + e;
		}

		if(mListener == null) {
			return;
		}
		if(mVideoAdResponse == null) {
			mListener.onVideoAdError(errorCode, errorMessage);
		} else {
			mListener.onResponseReceived(mVideoAdResponse);
			mListener.onAdReady(mVideoAdResponse, mAdUnitId);
		}
	}

	/** Plays the loaded ad through once; with no ad loaded it does nothing. */
	public void showVideoAd() {
		if(mVideoAdResponse == null || mListener == null) {
			return;
		}
		mListener.onVideoAdStarted();
		if(mVideoAdResponse.isClicked()) {
			mListener.onVideoAdClicked();
		}
		mListener.onVideoAdFinished();
		mListener.onVideoAdRewardGratified(mVideoAdResponse.getRewardName(), mVideoAdResponse.getRewardValue());
		mListener.onVideoPlayerClosed();
	}

	public void destroy() {
		mListener = null;
		mVideoAdResponse = null;
	}
}
