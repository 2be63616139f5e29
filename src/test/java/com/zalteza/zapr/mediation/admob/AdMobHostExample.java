/*
 * Plays the Google Mobile Ads SDK's side for VideoAdapter in one sequence. run reads the system
 * properties and hands them to initialize, which builds the adapter and a proxy request. load then
 * sends that same request and the same serverParameters bundle again, so initialize must come
 * first. Every listener call is printed and appended to callbacks, and run checks that list to
 * decide whether to show.
 */
package com.zalteza.zapr.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Google Mobile Ads SDK's part for VideoAdapter under Robolectric: creates the adapter by
 * class name, initializes it with the server parameter, loads an ad, shows it once loaded and
 * destroys it, printing every callback. Started as the README shows, with its inputs in -Dparameter,
 * -Dbirthday (yyyy-MM-dd), -Dgender and -Dtesting.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobHostExample {

	/** Every callback the adapter made, one line each: its name and arguments. */
	final List<String> callbacks = new ArrayList<>();

	/**
	 * adapter and request stay null until initialize; serverParameters is one bundle shared by
	 * initialize and load, so both calls send the same "parameter" string.
	 */
	MediationRewardedVideoAdAdapter adapter;
	MediationAdRequest request;
	Bundle serverParameters = new Bundle();

	@Test
	public void run() throws Exception {
		// Routes Robolectric's log output, including what the adapter logs through
		// android.util.Log, to standard output next to the printed callbacks.
		ShadowLog.stream = System.out;
		String birthday = System.getProperty("birthday");
		// A missing -Dbirthday gives null, and a malformed one makes parse throw. Gender defaults
		// to GENDER_UNKNOWN, and testing is true only when the property reads "true", ignoring
		// case.
		initialize(System.getProperty("parameter"), birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(birthday),
				Integer.getInteger("gender", AdRequest.GENDER_UNKNOWN), Boolean.getBoolean("testing"));
		// A failed initialization skips loading and showing but still reaches onDestroy below.
		if(adapter.isInitialized()) {
			load();
			// The match is on the whole line, which works because onAdLoaded's only argument is
			// the adapter, and that argument is never printed.
			if(callbacks.contains("onAdLoaded")) {
				adapter.showVideo();
			}
		}
		adapter.onDestroy();
	}

	void initialize(String parameter, final Date birthday, final int gender, final boolean testing) throws Exception {
		// Needs the class on the classpath and a public no-argument constructor; a class not
		// implementing MediationRewardedVideoAdAdapter fails with ClassCastException.
		adapter = (MediationRewardedVideoAdAdapter) Class.forName("com.zalteza.zapr.mediation.admob.VideoAdapter").newInstance();
		request = (MediationAdRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediationAdRequest.class},
				(proxy, method, args) -> {
					// Only these three methods are answered; every other MediationAdRequest method
					// returns null.
					switch(method.getName()) {
						case "getBirthday": return birthday;
						case "getGender": return gender;
						case "isTesting": return testing;
						default: return null;
					}
				});
		serverParameters.putString("parameter", parameter);
		// "app-id" is a fixed user id, and the empty Bundle stands for no network extras.
		adapter.initialize(RuntimeEnvironment.getApplication(), request, "app-id", listener(), serverParameters, new Bundle());
	}

	void load() {
		adapter.loadAd(request, serverParameters, new Bundle());
	}

	private MediationRewardedVideoAdListener listener() {
		return (MediationRewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediationRewardedVideoAdListener.class},
				(proxy, method, args) -> {
					StringBuilder line = new StringBuilder(method.getName());
					// Starts at 1 because args[0] is the calling adapter in every listener method.
					// A RewardItem prints as its type and amount, so a reward of 2 coins gives
					// "onRewarded coins 2".
					for(int i = 1; i < args.length; i++) {
						Object arg = args[i] instanceof RewardItem ? ((RewardItem) args[i]).getType() + " " + ((RewardItem) args[i]).getAmount() : args[i];
						line.append(' ').append(arg);
					}
					System.out.println("AdMob callback: " + line);
					callbacks.add(line.toString());
					return null;
				});
	}
}
