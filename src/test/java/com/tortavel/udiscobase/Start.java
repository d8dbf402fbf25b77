package com.tortavel.udiscobase;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.tortavel.udisco.MainActivity;
import com.tortavel.udisco.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Starts the app under Robolectric as Android starts it on a phone, doing the host's part and the
 * user's taps and no more: {@code mvn -q test -Dtest=Start -Dpattern=3 -Dseconds=3}.
 * The user's choices, as -D properties: pattern (the pattern spinner's position), audio (the audio
 * spinner's: 1 is music), red, green and blue (the colour dialog's bars, for pattern 7), sound (raw
 * unsigned 8-bit mono PCM, played into the audio stand-in a capture-sized frame at a time at the
 * capture rate), model (Build.MODEL: LT22i drives LedManagerP) and seconds (how long to run). At
 * the end it presses Quit. It prints the three LEDs as the LED stand-in's files hold them a few
 * times a second, and each toast and dialog that the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * LEDS_DIR must be set. If it is unset, new File(null) throws, and every test using this class
	 * fails.
	 */
	static final File LEDS = new File(System.getenv("LEDS_DIR"));

	ActivityController<MainActivity> mScreen;
	ServiceController<BackgroundService> mService;
	/**
	 * Start ids count from 1, one per delivered intent, across service restarts.
	 */
	int mStartId = 0;
	int mToastsShown = 0;
	Dialog mDialogShown = null;

	@Test
	public void run() throws Exception {
		// Set before launch, so the app sees the model from its first start.
		if (System.getProperty("model") != null)
			ShadowBuild.setModel(System.getProperty("model"));
		launch();
		int pattern = Integer.getInteger("pattern", 0);
		choose(R.id.blinkPatternSpinner, pattern);
		if (pattern == 7)
			pickColor(Integer.getInteger("red", 0), Integer.getInteger("green", 0), Integer.getInteger("blue", 0));
		choose(R.id.audioSourceSpinner, Integer.getInteger("audio", 0));

		String soundFile = System.getProperty("sound");
		// play gives null when the service has no Visualizer, and the loop then makes no captures.
		ShadowVisualizer audio = play(soundFile == null ? new byte[0] : Files.readAllBytes(Paths.get(soundFile)));

		// The rate is in milliHertz: at 20000, that is one capture every 1000000 / 20000 = 50 ms.
		long capturePeriod = 1000000 / Visualizer.getMaxCaptureRate();
		long start = System.currentTimeMillis();
		long end = start + 1000L * Integer.getInteger("seconds", 3);
		for (long now = start, nextPrint = now; now < end; now = System.currentTimeMillis()) {
			if (audio != null)
				audio.triggerDataCapture();
			deliver();
			if (now >= nextPrint) {
				System.out.printf("%5.2f s  LEDs %s%n", (now - start) / 1000.0, leds());
				// Added to rather than set from now, so the prints keep to the quarter-second
				// grid.
				nextPrint += 250;
			}
			Thread.sleep(capturePeriod);
		}
		quit();
		// Real time for the LEDs' final writes to land before printing them.
		Thread.sleep(300);
		System.out.println("after Quit  LEDs " + leds());
	}

	/** Builds MainActivity as the launcher does. */
	MainActivity launch() {
		mScreen = Robolectric.buildActivity(MainActivity.class).setup();
		// Starts the service the screen asked for before any choice is made.
		deliver();
		return mScreen.get();
	}

	/** The user picks a position on one of the screen's spinners. */
	void choose(int spinnerId, int position) {
		((Spinner) mScreen.get().findViewById(spinnerId)).setSelection(position);
		deliver();
	}

	/** The user sets the colour dialog's three bars, sees the preview, then presses OK. */
	void pickColor(int red, int green, int blue) throws InterruptedException {
		AlertDialog dialog = setBars(red, green, blue);
		// Real time for the preview to reach the LED files.
		Thread.sleep(200);
		System.out.println("bars set  LEDs " + leds());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		deliver();
	}

	/** The user moves the colour dialog's three bars. */
	AlertDialog setBars(int red, int green, int blue) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.seekBarRed)).setProgress(red);
		((SeekBar) dialog.findViewById(R.id.seekBarGreen)).setProgress(green);
		((SeekBar) dialog.findViewById(R.id.seekBarBlue)).setProgress(blue);
		return dialog;
	}

	/**
	 * Plays the sound into the audio stand-in of the running service, a capture-sized frame at
	 * each capture, then silence; returns the stand-in, or null when the service has no Visualizer.
	 */
	ShadowVisualizer play(byte[] sound) {
		if (mService == null || mService.get().mVisualizer == null)
			return null;
		ShadowVisualizer audio = Shadow.extract(mService.get().mVisualizer);
		int[] played = {0};
		audio.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				// Silence is filled in first, so a capture past the end of the sound is silent,
				// and length is clamped at 0 once played passes the end. For example, with 1500
				// bytes in 1024-byte frames, the second capture copies 476 bytes, then silence.
				Arrays.fill(waveform, (byte) 128);
				int length = Math.max(0, Math.min(waveform.length, sound.length - played[0]));
				System.arraycopy(sound, played[0], waveform, 0, length);
				played[0] += waveform.length;
				return Visualizer.SUCCESS;
			}
		});
		return audio;
	}

	/** The user presses Quit; Android then closes the finished screen. */
	void quit() {
		mScreen.get().findViewById(R.id.QuitButton).performClick();
		mScreen.pause().stop().destroy();
		deliver();
	}

	/**
	 * Android's part: hands each intent that the app passed to startService to the one
	 * BackgroundService, created at the first and destroyed when it has stopped itself, and shows
	 * what the app shows.
	 */
	BackgroundService deliver() {
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The first intent creates the service, as Android does when none is running.
			if (mService == null)
				mService = Robolectric.buildService(BackgroundService.class, intent).create();
			mService.withIntent(intent).startCommand(0, ++mStartId);
			// A service that stopped itself is destroyed and dropped, and the next intent creates
			// a new one.
			if (shadowOf(mService.get()).isStoppedBySelf()) {
				mService.destroy();
				mService = null;
			}
		}
		// When several toasts came since the last call, only the latest is printed.
		if (ShadowToast.shownToastCount() > mToastsShown) {
			mToastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// A dialog is printed once, when it first becomes the latest.
		if (ShadowDialog.getLatestDialog() != mDialogShown) {
			mDialogShown = ShadowDialog.getLatestDialog();
			ShadowAlertDialog shown = Shadow.extract(mDialogShown);
			System.out.println("dialog: " + (shown.getTitle() + " " + shown.getMessage()).trim());
		}
		return mService == null ? null : mService.get();
	}

	/**
	 * The LEDs, left, middle and right, as the stand-in's files hold them: "red,green,blue" each,
	 * or one brightness each on LT22 models.
	 */
	static String leds() {
		if (Build.MODEL.contains("LT22"))
			return led("so34-led0") + " " + led("so34-led2") + " " + led("so34-led1");
		String shown = "";
		for (String led : new String[] {"l", "m", "r"})
			shown += (shown.isEmpty() ? "" : " ") + led(led + "-key-red") + "," + led(led + "-key-green") + "," + led(led + "-key-blue");
		return shown;
	}

	/** One LED file; the shell empties a file for a moment while it rewrites it. */
	static String led(String name) {
		try {
			// Up to 20 reads, 1 ms apart. Gives "-" when the file stays empty or cannot be read.
			for (int tries = 0; tries < 20; tries++, Thread.sleep(1)) {
				String value = new String(Files.readAllBytes(new File(LEDS, name + "/brightness").toPath())).trim();
				if (!value.isEmpty())
					return value;
			}
		} catch (IOException | InterruptedException e) {
		}
		return "-";
	}

	/** Waits up to five seconds for the LEDs to match the expected pattern; returns what they show. */
	static String awaitLeds(String expected) throws InterruptedException {
		for (int i = 0; i < 100 && !leds().matches(expected); i++)
			Thread.sleep(50);
		return leds();
	}
}
