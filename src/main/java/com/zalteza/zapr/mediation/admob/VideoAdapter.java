package com.zalteza.zapr.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.videosdk.ZaprRewardedVideoAd;
import com.zalteza.zapr.videosdk.ZaprRewardedVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for handling the Android specific code to load and communicate core SDK code with
 * AdMob SDK for video ads.
 *
 * <p> For use with Google Mobile Ads SDK. </p>
 *
 */

public class VideoAdapter implements MediationRewardedVideoAdAdapter {

	private static final String TAG = "VideoAdapter";

	private static final String JSON_KEY_AD_SERVER_URL = "adServerUrl";
	private static final String JSON_KEY_AD_UNIT_ID = "adUnitId";
	private static final String JSON_KEY_ENABLE_LOCATION_DETECTION = "detectLocation";
	private static final String JSON_KEY_LOG_LEVEL = "logLevel";
	private static final String JSON_KEY_REWARD_NAME = "rewardName";
	private static final String JSON_KEY_REWARD_AMOUNT = "rewardAmount";
	private static final String JSON_KEY_ENABLE_TEST_ADS = "testAds";
	private static final String JSON_KEY_USE_IN_APP_BROWSER = "useInAppBrowser";
	private static final String JSON_KEY_RUNTIME_PERMISSION_REQUEST = "permissionRequest";

	/**
	 * The mIsInitialized will be initially false and will be set to true after the initialize call
	 * is made. After this the same adapter instance will be used to request ads via Admob SDK.
	 */
	private boolean mIsInitialized;
	private boolean mIsVideoFinished;
	private boolean mIsAdReady;

	private ZaprRewardedVideoAd mZaprRewardedVideoAd;

	private MediationRewardedVideoAdListener mMediationRewardedVideoAdListener;

	private boolean isAdmobOnVideoCompletedMethodPresent = false;

	/**
	 * This variable is used to assign value for rewardbased video callback in AdMob
	 */
	private String mRewardName = "";
	private int mRewardAmount = 0;

	/*
	 * ZaprVideoAdEventListener is responsible to transmit various video ad related information from
	 * core SDK to app via this Adapter layer.
	 */
	private ZaprRewardedVideoAdEventListener mZaprVideoAdEventListener = new ZaprRewardedVideoAdEventListener() {

		@Override
		public void onVideoAdError(int errorCode, String errorMessage) {
			// Both flags are cleared so a failed load cannot be shown and a later playback can
			// report completion again.
			mIsAdReady = false;
			mIsVideoFinished = false;

			// Map the Zapr error code to an AdMob error code and transmit the error to the
			// application via the mediation adapter layer.
			if(mMediationRewardedVideoAdListener != null) {
				// Codes not listed, including any future ones, fall through to the internal-error
				// default. 1001 alone is reported as no fill.
				switch(errorCode) {
					case 1005:
					case 1006:
					case 1007:
					case 1011:
						mMediationRewardedVideoAdListener.onAdFailedToLoad(VideoAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
						break;

					case 1002:
					case 1003:
						mMediationRewardedVideoAdListener.onAdFailedToLoad(VideoAdapter.this, AdRequest.ERROR_CODE_NETWORK_ERROR);
						break;

					case 1004:
					case 1009:
						mMediationRewardedVideoAdListener.onAdFailedToLoad(VideoAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
						break;

					case 1001:
						mMediationRewardedVideoAdListener.onAdFailedToLoad(VideoAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
						break;

					default:
						mMediationRewardedVideoAdListener.onAdFailedToLoad(VideoAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
						break;

				}
			}
		}

		@Override
		public void onResponseReceived(VideoAdResponse videoAdResponse) {
			Log.i(TAG, "Video ad response received.");
		}

		@Override
		public void onAdReady(VideoAdResponse videoAdResponse, String adUnitId) {
			mIsAdReady = true;

			// transmit the video ad ready status to the
			// application via the mediation adapter layer.
			if(mMediationRewardedVideoAdListener != null) {
				mMediationRewardedVideoAdListener.onAdLoaded(VideoAdapter.this);
			}
		}

		@Override
		public void onVideoAdStarted() {
			// transmit the video ad started status to the
			// application via the mediation adapter layer.
			if(mMediationRewardedVideoAdListener != null) {
				mMediationRewardedVideoAdListener.onVideoStarted(VideoAdapter.this);
			}
		}

		@Override
		public void onVideoAdClicked() {
			// transmit the video ad clicked status to the
			// application via the mediation adapter layer.
			if(mMediationRewardedVideoAdListener != null) {
				mMediationRewardedVideoAdListener.onAdClicked(VideoAdapter.this);
			}
		}

		@Override
		public void onVideoAdFinished() {
			try {
				// The flag is reset in showVideo, so completion is reported at most once per
				// playback even if the SDK signals finish more than once.
				if(!mIsVideoFinished) {

					if(mMediationRewardedVideoAdListener != null) {

						// Notify completion only once per playback.
						mMediationRewardedVideoAdListener.onVideoCompleted(VideoAdapter.this);
						// Set only after onVideoCompleted returns, so onVideoAdRewardGratified
						// forwards rewards only on that path. With a null listener it stays false
						// and SDK rewards are dropped.
						isAdmobOnVideoCompletedMethodPresent = true;
					}
				}

				mIsVideoFinished = true;

			} catch (NoSuchMethodError e) {
				if(!mIsVideoFinished) {

					if(mMediationRewardedVideoAdListener != null) {

						//signifies that onVideoCompleted is not available
						mMediationRewardedVideoAdListener.onRewarded(VideoAdapter.this, new ZaprReward());
						isAdmobOnVideoCompletedMethodPresent = false;
					}
				}

				mIsVideoFinished = true;

			} catch (Exception | Error e) {
				Log.printStackTrace(e);
			}
		}

		@Override
		public void onVideoAdRewardGratified(String rewardName, double rewardValue) {

			try {
				// Skipped on the NoSuchMethodError path, which has already sent onRewarded, so the
				// reward is not granted twice.
				if(!isAdmobOnVideoCompletedMethodPresent) {
					return;
				}

				if(mMediationRewardedVideoAdListener != null) {
					mRewardName = rewardName;
					try {
						// The cast truncates toward zero: 2.9 becomes 2, NaN becomes 0, and values
						// beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
						mRewardAmount = (int) rewardValue;
					} catch (Exception | Error e) {
						//do nothing
					}

					mMediationRewardedVideoAdListener.onRewarded(VideoAdapter.this, new ZaprReward());
				}

			} catch (Exception | Error e) {
				Log.printStackTrace(e);
			}
		}


		@Override
		public void onVideoPlayerClosed() {
			// A closed ad cannot be shown again without another loadAd.
			mIsAdReady = false;

			// transmit the video ad closed status to the
			// application via the mediation adapter layer.
			if(mMediationRewardedVideoAdListener != null) {
				mMediationRewardedVideoAdListener.onAdClosed(VideoAdapter.this);
			}
		}
	};


	public VideoAdapter() {
	}

	@Override
	public void initialize(Context context, MediationAdRequest mediationAdRequest, String appId, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle networkExtras) {

		Log.LOG_LEVEL selectedLogLevel = Log.LOG_LEVEL.none;
		String adUnitId = null;
		String adServerUrl = null;
		boolean enableLocationDetection = true;
		boolean enableTestAds = false;
		String userRuntimePermissionRequest = null;
		String useInAppBrowser = null;

		//referencing the listener
		this.mMediationRewardedVideoAdListener = mediationRewardedVideoAdListener;

		// The "parameter" key of serverParameters holds the configuration parameters of our SDK as a JSON string.
		final String parameterJson = serverParameters.getString("parameter");

		if(!TextUtils.isEmpty(parameterJson)) {

			// Try to parse the serverParameters json string obtained so that we can forward the relevant ad server URL value and other
			// configuration parameters to the core SDK.
			try {

				JSONObject serverParametersJson = new JSONObject(parameterJson);

				//mandatory parameter
				adUnitId = serverParametersJson.optString(JSON_KEY_AD_UNIT_ID);

				//optional parameters
				adServerUrl = serverParametersJson.optString(JSON_KEY_AD_SERVER_URL, null);
				userRuntimePermissionRequest = serverParametersJson.optString(JSON_KEY_RUNTIME_PERMISSION_REQUEST);
				useInAppBrowser = serverParametersJson.optString(JSON_KEY_USE_IN_APP_BROWSER);
				enableTestAds = serverParametersJson.optBoolean(JSON_KEY_ENABLE_TEST_ADS, false);
				enableLocationDetection = serverParametersJson.optBoolean(JSON_KEY_ENABLE_LOCATION_DETECTION, true);
				String logLevel = serverParametersJson.optString(JSON_KEY_LOG_LEVEL, "none");

				//log level
				if(!TextUtils.isEmpty(logLevel)) {
					// valueOf is case-sensitive and throws IllegalArgumentException for an unknown
					// name. The fields read above are already set by then, so initialization still
					// goes ahead, with log level none and the reward name and amount unchanged.
					selectedLogLevel = Log.LOG_LEVEL.valueOf(logLevel);
				}

				mRewardName = serverParametersJson.optString(JSON_KEY_REWARD_NAME, "");
				// Defaults to 0 when missing or not numeric.
				mRewardAmount = serverParametersJson.optInt(JSON_KEY_REWARD_AMOUNT);

			} catch (JSONException | IllegalArgumentException | NullPointerException jsonParseEx) {
				Log.e(TAG, "Error while parsing serverParameter string received from adMob. ServerParameter string received: " + parameterJson);
				Log.printStackTrace(jsonParseEx);
			}

		} else {
			if(mMediationRewardedVideoAdListener != null) {
				mMediationRewardedVideoAdListener.onInitializationFailed(VideoAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
			return;
		}

		// Abort if mandatory fields (Ad Unit ID) are found invalid; else proceed.
		if(TextUtils.isEmpty(adUnitId)) {

			if(mMediationRewardedVideoAdListener != null) {
				mMediationRewardedVideoAdListener.onInitializationFailed(VideoAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}

			return;
		}

		// initializing ZaprRewardedVideoAd object with context
		mZaprRewardedVideoAd = new ZaprRewardedVideoAd(context);

		//setting up log level
		Log.setLogLevel(selectedLogLevel);

		// Set Ad Unit ID.
		mZaprRewardedVideoAd.setAdUnitId(adUnitId);

		// Whether to enable test video ads or not.
		mZaprRewardedVideoAd.setTestModeEnabled(enableTestAds);

		// Whether to enable location detection or not.
		mZaprRewardedVideoAd.setLocationDetectionEnabled(enableLocationDetection);

		// Set Ad server URL.
		if(adServerUrl != null) {
			mZaprRewardedVideoAd.setAdServerUrl(adServerUrl);
		}

		// Request for runtime permission, defaults to true, only when a valid false is received.
		if(!TextUtils.isEmpty(userRuntimePermissionRequest) && TextUtils.equals(userRuntimePermissionRequest.trim().toLowerCase(), "false")) {
			mZaprRewardedVideoAd.setRequestForPermissionsEnabled(false);
		} else {
			mZaprRewardedVideoAd.setRequestForPermissionsEnabled(true);
		}

		// Use In-app browser, defaults to true, when a valid false is received.
		if(!TextUtils.isEmpty(useInAppBrowser) && TextUtils.equals(useInAppBrowser.trim().toLowerCase(), "false")) {
			mZaprRewardedVideoAd.setUseInAppBrowser(false);
		} else {
			mZaprRewardedVideoAd.setUseInAppBrowser(true);
		}

		mIsInitialized = true;
		mediationRewardedVideoAdListener.onInitializationSucceeded(VideoAdapter.this);
	}

	@Override
	public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {

		// Without an ad object, because initialize failed on a missing ad unit ID, this does
		// nothing and reports no callback.
		if(mZaprRewardedVideoAd != null) {

			// Assigning the Zapr video ad event listener.
			mZaprRewardedVideoAd.setZaprRewardedVideoAdEventListener(mZaprVideoAdEventListener);

			// This replaces the testAds value set in initialize, so the AdMob request's test flag
			// wins.
			mZaprRewardedVideoAd.setTestModeEnabled(mediationAdRequest.isTesting());

			UserInfo userInfo = new UserInfo();

			//mediationAdRequest.getBirthday() will provide birthday in the form of Date object.
			Date birthday = mediationAdRequest.getBirthday();
			if(birthday != null) {

				//Extract year from birthday
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(birthday);
				// The year comes from the device's default time zone, so a birthday near midnight
				// on 1 January can give the adjacent year.
				int year = calendar.get(Calendar.YEAR);

				//Setting user YoB
				userInfo.setYob(year);
			}

			int gender = mediationAdRequest.getGender();
			// Unknown or unlisted gender values leave gender unset on the UserInfo.
			switch(gender) {
				case AdRequest.GENDER_FEMALE:
					//Setting female gender
					userInfo.setGender("F");
					break;
				case AdRequest.GENDER_MALE:
					//Setting male gender
					userInfo.setGender("M");
					break;
				case AdRequest.GENDER_UNKNOWN:
					//do nothing
					break;
			}

			mZaprRewardedVideoAd.setUserInfo(userInfo);

			// Enable pre-caching of the video
			mZaprRewardedVideoAd.setPreCachingEnabled(true);

			// Cleared before loading so showVideo cannot play a previous ad until onAdReady fires
			// again.
			mIsAdReady = false;

			// call load ad
			mZaprRewardedVideoAd.loadAd();
		}
	}

	@Override
	public void showVideo() {
		// Reset even when the ad is not ready, so the next finish event is always treated as a new
		// playback.
		mIsVideoFinished = false;

		if(mZaprRewardedVideoAd != null && mIsAdReady) {
			mZaprRewardedVideoAd.showVideoAd();
		} else {
			android.util.Log.e(TAG, "#ZAPR# Video ad not ready to play. Try calling showVideo after some time.");
		}
	}


	@Override
	public boolean isInitialized() {
		return mIsInitialized;
	}


	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
		if(mZaprRewardedVideoAd != null) {
			// The flag stays set when no ad object was ever created.
			mIsInitialized = false;
			mZaprRewardedVideoAd.destroy();
		}
	}

	/**
	 * The getters read the adapter fields at call time, so a reward reflects whatever name and
	 * amount are current when AdMob reads it.
	 */
	private class ZaprReward implements RewardItem {
		@Override
		public String getType() {
			// A null name is reported as an empty type.
			return TextUtils.isEmpty(mRewardName) ? "" : mRewardName;
		}

		@Override
		public int getAmount() {
			return mRewardAmount;
		}
	}
}
