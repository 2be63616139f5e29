/*
 * Stand-in for the core video SDK's user info, which no registry serves: what the ad request
 * says of the user.
 */
package com.zalteza.zapr.basesdk.model;

public class UserInfo {

	private int mYob;
	private String mGender;

	public void setYob(int yob) {
		mYob = yob;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	@Override
	public String toString() {
		return "yob=" + mYob + ", gender=" + mGender;
	}
}
