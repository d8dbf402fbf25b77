package com.tortavel.udiscobase;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.widget.Spinner;

import com.tortavel.udisco.MainActivity;
import com.tortavel.udisco.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The jobs that end on the LEDs, started as Start starts the app; the app's clock is Robolectric's,
 * so each pattern's time is what the test advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tortavel.udiscobase")
public class LedJobsTest {

	/**
	 * Every test must call launch first: quit, run after each test, presses Quit on the screen
	 * that launch built.
	 */
	final Start mPhone = new Start();
	final Application mApp = RuntimeEnvironment.getApplication();

	/** Screen frames would move the clock too. */
	@Before
	public void stillFrames() {
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	@After
	public void quit() {
		mPhone.quit();
	}

	/** expected is a regular expression. */
	static void assertLeds(String expected) throws InterruptedException {
		String shown = Start.awaitLeds(expected);
		// This is reached only on a mismatch, so the failure shows both strings.
		if (!shown.matches(expected))
			assertEquals(expected, shown);
	}

	static String all(String led) {
		return led + " " + led + " " + led;
	}

	static void advance(long millis) {
		ShadowSystemClock.advanceBy(millis, MILLISECONDS);
	}

	@Test
	public void aNewScreenShowsTheRunningServicesPatternAndAudioSource() {
		mPhone.launch();
		mPhone.choose(R.id.blinkPatternSpinner, 3);
		mPhone.choose(R.id.audioSourceSpinner, 1);
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, ((Spinner) second.findViewById(R.id.blinkPatternSpinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) second.findViewById(R.id.audioSourceSpinner)).getSelectedItemPosition());
		// Those selections come from code: they send nothing.
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void timePatternChosenOnScreenLightsTheLeds() throws Exception {
		mPhone.launch();
		mPhone.choose(R.id.blinkPatternSpinner, 5);
		// The running light's 600 ms loop: at 150 ms the yellow pulse peaks on the left.
		advance(150);
		assertLeds("255,255,0 0,0,0 0,0,0");
	}

	@Test
	public void colorDialogPreviewsOnTheLedsAndOkRunsTheStrobeInThatColor() throws Exception {
		mPhone.launch();
		mPhone.choose(R.id.blinkPatternSpinner, 7);
		AlertDialog dialog = mPhone.setBars(10, 20, 30);
		assertLeds(all("10,20,30"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Hands the command that OK sent to the service.
		mPhone.deliver();
		assertLeds(all("0,0,0"));
		// The strobe's lit half, still within the preview's 3 s: no writes.
		advance(50);
		// Real time, so any write that the clock advance caused would have reached the files.
		Thread.sleep(300);
		assertEquals(all("0,0,0"), Start.leds());
		advance(3000);
		assertLeds(all("10,20,30"));

		// Beyond the speed bar's 100 the strobe blinks as at 100: a 100 ms loop.
		mApp.startService(new Intent(mApp, BackgroundService.class)
				.putExtra(BackgroundService.COMMAND, BackgroundService.SET_SPEED)
				.putExtra(BackgroundService.PARAMETER, 150));
		mPhone.deliver();
		assertLeds(all("0,0,0"));
		advance(50);
		assertLeds(all("10,20,30"));
	}

	@Test
	public void musicDrivesRedBeatAndPowerMeterUntilTheAudioSourceIsOff() throws Exception {
		mPhone.launch();
		mPhone.choose(R.id.audioSourceSpinner, 1);
		mPhone.choose(R.id.blinkPatternSpinner, 1);
		// A silent frame, then loud ones: a square wave at full scale.
		byte[] sound = new byte[4 * 1024];
		// 128 is the midpoint of unsigned 8-bit samples, which is zero amplitude. After it, 255
		// and 1 alternate every 32 samples.
		Arrays.fill(sound, 0, 1024, (byte) 128);
		for (int i = 1024; i < sound.length; i++)
			sound[i] = (byte) (i / 32 % 2 == 0 ? 255 : 1);
		ShadowVisualizer audio = mPhone.play(sound);
		// The first capture takes the silent frame, so the loud one after it spans the range
		// heard.
		audio.triggerDataCapture();
		audio.triggerDataCapture();
		assertLeds(all("255,0,0"));

		mPhone.choose(R.id.blinkPatternSpinner, 2);
		audio.triggerDataCapture();
		assertLeds("0,255,0 255,255,0 255,0,0");

		mPhone.choose(R.id.audioSourceSpinner, 0);
		// The capture below is not counted: mPowerCounter stays at the three captures made while
		// music was on.
		BackgroundService service = mPhone.deliver();
		audio.triggerDataCapture();
		assertEquals(3, service.mPowerCounter);

		// With no Visualizer, choosing music again must report the failure in a toast.
		service.mVisualizer = null;
		mPhone.choose(R.id.audioSourceSpinner, 1);
		assertEquals("ERROR: Failed to create audio source (Visualizer)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setSpeedChangesTheRunningPatternsSpeed() throws Exception {
		mPhone.launch();
		mPhone.choose(R.id.blinkPatternSpinner, 3);
		mApp.startService(new Intent(mApp, BackgroundService.class)
				.putExtra(BackgroundService.COMMAND, BackgroundService.SET_SPEED)
				.putExtra(BackgroundService.PARAMETER, 100));
		mPhone.deliver();
		// A quarter of the rainbow's loop, 2500 ms at speed 100 (4000 ms at 50): full red.
		advance(625);
		assertLeds(all("255,0,0"));
	}

	@Test
	public void lt22ModelDrivesOneBrightnessFilePerLed() throws Exception {
		ShadowBuild.setModel("LT22i");
		// LT22i selects LedManagerP, which has one brightness file per LED.
		mPhone.launch();
		mPhone.choose(R.id.blinkPatternSpinner, 5);
		advance(150);
		// Yellow sums to 510, capped at 255; every other write is 8 lower.
		assertLeds("(255|247) 0 0");
	}

	@Test
	public void selectingTheNotificationStopsTheServiceAndRemovesIt() throws Exception {
		mPhone.launch();
		Visualizer audio = mPhone.deliver().mVisualizer;
		NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
		// Fires the notification's pending intent as a tap would. peek leaves the command queued
		// for deliver.
		shadowOf(notifications).getNotification(BackgroundService.STATUSBAR_NOTIFICATION_ID).contentIntent.send();
		assertEquals(BackgroundService.STOP_SERVICE,
				shadowOf(mApp).peekNextStartedService().getIntExtra(BackgroundService.COMMAND, 0));

		// The service stopped itself, so deliver destroyed it and returns null.
		assertNull(mPhone.deliver());
		assertNull(BackgroundService.sInstance);
		assertEquals(0, shadowOf(notifications).size());
		// The audio capture is released with the service.
		assertThrows(IllegalStateException.class, audio::getEnabled);
	}
}
