/*
 * Stand-in for the core video SDK's ad response, which no registry serves: one loaded ad, read
 * from the ad server's JSON.
 */
package com.zalteza.zapr.videosdk.net;

import org.json.JSONObject;

public class VideoAdResponse {

	private final JSONObject mJson;

	public VideoAdResponse(JSONObject json) {
		mJson = json;
	}

	public String getRewardName() {
		return mJson.optString("rewardName");
	}

	public double getRewardValue() {
		return mJson.optDouble("rewardValue", 0);
	}

	/** Whether the viewer taps the ad while it plays. */
	public boolean isClicked() {
		return mJson.optBoolean("clicked");
	}
}
