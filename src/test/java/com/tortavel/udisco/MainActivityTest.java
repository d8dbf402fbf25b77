/*
 * Drives MainActivity under Robolectric and checks what it sends to BackgroundService through
 * startService, and where the Buy button leads. Each test gets a fresh activity, built and set up
 * in the field initializers. commands() drains the queue of started services, so each call reports
 * only what was sent since the previous call.
 */
package com.tortavel.udisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.tortavel.udiscobase.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	final ActivityController<MainActivity> mScreen = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity mActivity = mScreen.get();
	final Spinner mPatterns = mActivity.findViewById(R.id.blinkPatternSpinner);

	/** The commands sent to BackgroundService since the last call, as "command:parameter". */
	String commands() {
		// Runs pending main-thread work first, so that intents sent from posted spinner callbacks
		// are already queued.
		ShadowLooper.idleMainLooper();
		String sent = "";
		// Pops each queued service intent until none is left; a missing extra reads as 0, giving
		// for example "5:0".
		for (Intent intent; (intent = shadowOf(mActivity.getApplication()).getNextStartedService()) != null; )
			sent += (sent.isEmpty() ? "" : " ") + intent.getIntExtra(BackgroundService.COMMAND, 0) + ":" + intent.getIntExtra(BackgroundService.PARAMETER, 0);
		return sent;
	}

	@Test
	public void opensWithFilledSpinnersAndSendsTheChosenPattern() {
		Spinner audio = mActivity.findViewById(R.id.audioSourceSpinner);
		assertEquals(11, mPatterns.getCount());
		assertEquals("Heart beat", mPatterns.getItemAtPosition(10));
		assertEquals(2, audio.getCount());
		// The spinners' first selections.
		assertEquals(BackgroundService.SET_BLINK_PATTERN + ":0 " + BackgroundService.SET_AUDIO_SOURCE + ":0", commands());

		mPatterns.setSelection(3);
		assertEquals(BackgroundService.SET_BLINK_PATTERN + ":3", commands());
	}

	@Test
	public void leavingSetsThePatternOffQuitClosesAndClosingStopsTheService() {
		mPatterns.setSelection(4);
		// Discards the commands from the selection above, so the next check sees only what pausing
		// sent.
		commands();
		mScreen.pause();
		assertEquals(BackgroundService.SET_BLINK_PATTERN + ":0", commands());
		assertEquals(0, mPatterns.getSelectedItemPosition());

		mScreen.resume();
		mActivity.findViewById(R.id.QuitButton).performClick();
		assertTrue(mActivity.isFinishing());
		// Robolectric does not walk a finishing activity through its lifecycle, so the test drives
		// it to destroy; only the stop command is expected after that.
		mScreen.pause().stop().destroy();
		assertEquals(BackgroundService.STOP_SERVICE + ":0", commands());
	}

	@Test
	public void buyOpensTheProEditionsStorePage() {
		mActivity.findViewById(R.id.BuyButton).performClick();
		Intent store = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.tortavel.udiscopro", store.getDataString());
	}
}
