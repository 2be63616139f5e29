/*
 * Checks VideoAdapter through AdMobHostExample, with each ad server answer written to a temporary
 * file and read back through its file: URL. Tests compare the exact callback lines the host
 * recorded. The shared host serves one test at a time, while loadFrom builds a new host for every
 * error case, so no adapter state carries over between answers.
 */
package com.zalteza.zapr.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** VideoAdapter as AdMobHostExample joins it, with ad server answers written to files. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {

	/**
	 * An answer without errorCode is an ad. Its rewardValue of 2.9 is expected to reach onRewarded
	 * as the amount 2, and "clicked" true adds onAdClicked to playback.
	 */
	private static final String AD = "{\"rewardName\":\"coins\",\"rewardValue\":2.9,\"clicked\":true}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AdMobHostExample host = new AdMobHostExample();

	/**
	 * Each call makes a new file in the rule's folder, so earlier answers are never overwritten.
	 */
	private String adServerUrl(String answer) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), answer.getBytes("UTF-8"));
		return file.toURI().toString();
	}

	private static String parameter(String adServerUrl) {
		return "{\"adUnitId\":\"unit-1\",\"adServerUrl\":\"" + adServerUrl + "\",\"logLevel\":\"info\"}";
	}

	/** The last callback of a load from the ad server URL. */
	private static String loadFrom(String adServerUrl) throws Exception {
		AdMobHostExample host = new AdMobHostExample();
		host.initialize(parameter(adServerUrl), null, AdRequest.GENDER_UNKNOWN, false);
		host.load();
		return host.callbacks.get(host.callbacks.size() - 1);
	}

	@Test
	public void initializeNeedsAnAdUnitIdButNotAKnownLogLevel() throws Exception {
		// "loud" is no known log level, yet initialization still succeeds.
		host.initialize("{\"adUnitId\":\"unit-1\",\"logLevel\":\"loud\"}", null, AdRequest.GENDER_UNKNOWN, false);
		assertEquals(Arrays.asList("onInitializationSucceeded"), host.callbacks);
		assertTrue(host.adapter.isInitialized());

		// A null parameter, JSON without adUnitId and text that isn't JSON each fail with
		// ERROR_CODE_INTERNAL_ERROR and leave the adapter uninitialized.
		for(String parameter : new String[] {null, "{\"adServerUrl\":\"file:/ad.json\"}", "not json"}) {
			AdMobHostExample failed = new AdMobHostExample();
			failed.initialize(parameter, null, AdRequest.GENDER_UNKNOWN, false);
			assertEquals(Arrays.asList("onInitializationFailed " + AdRequest.ERROR_CODE_INTERNAL_ERROR), failed.callbacks);
			assertFalse(failed.adapter.isInitialized());
		}
	}

	@Test
	public void loadAsksWithTheRequestAndMapsServerErrors() throws Exception {
		// The birthday 1990-05-17, GENDER_FEMALE and testing true are expected to reach the
		// request log as "testMode=true, yob=1990, gender=F"; the "info" log level lets that line
		// through.
		host.initialize(parameter(adServerUrl(AD)), new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-17"), AdRequest.GENDER_FEMALE, true);
		host.load();
		assertEquals(Arrays.asList("onInitializationSucceeded", "onAdLoaded"), host.callbacks);
		assertTrue(ShadowLog.getLogsForTag("ZaprRewardedVideoAd").get(0).msg.endsWith("testMode=true, yob=1990, gender=F"));

		// Server code to AdMob code: 1001 gives no fill, 1002 and 1003 give network error, 1004
		// and 1009 give invalid request, and 1005 and any other code, here 1234, give internal
		// error.
		int[][] errors = {
				{1001, AdRequest.ERROR_CODE_NO_FILL}, {1002, AdRequest.ERROR_CODE_NETWORK_ERROR}, {1003, AdRequest.ERROR_CODE_NETWORK_ERROR},
				{1004, AdRequest.ERROR_CODE_INVALID_REQUEST}, {1009, AdRequest.ERROR_CODE_INVALID_REQUEST},
				{1005, AdRequest.ERROR_CODE_INTERNAL_ERROR}, {1234, AdRequest.ERROR_CODE_INTERNAL_ERROR}};
		for(int[] error : errors) {
			assertEquals("onAdFailedToLoad " + error[1], loadFrom(adServerUrl("{\"errorCode\":" + error[0] + ",\"errorMessage\":\"refused\"}")));
		}
		// A file that doesn't exist can't be opened, so it comes back as network error.
		assertEquals("onAdFailedToLoad " + AdRequest.ERROR_CODE_NETWORK_ERROR, loadFrom(folder.getRoot().toURI() + "missing.json"));
	}

	@Test
	public void showPlaysEachLoadedAdOnce() throws Exception {
		host.initialize(parameter(adServerUrl(AD)), null, AdRequest.GENDER_UNKNOWN, false);
		// Showing before any load adds no callbacks.
		host.adapter.showVideo();
		host.load();
		host.adapter.showVideo();
		// A second show of the same load adds nothing, because each loaded ad plays only once.
		host.adapter.showVideo();
		// A new load makes the adapter showable again.
		host.load();
		host.adapter.showVideo();

		List<String> playback = Arrays.asList("onVideoStarted", "onAdClicked", "onVideoCompleted", "onRewarded coins 2", "onAdClosed");
		List<String> expected = new ArrayList<>(Arrays.asList("onInitializationSucceeded", "onAdLoaded"));
		expected.addAll(playback);
		expected.add("onAdLoaded");
		expected.addAll(playback);
		assertEquals(expected, host.callbacks);
	}

	@Test
	public void destroyEndsInitialization() throws Exception {
		host.initialize(parameter(adServerUrl(AD)), null, AdRequest.GENDER_UNKNOWN, false);
		// onDestroy must leave isInitialized false even after a successful initialization.
		host.adapter.onDestroy();
		assertFalse(host.adapter.isInitialized());
	}
}
