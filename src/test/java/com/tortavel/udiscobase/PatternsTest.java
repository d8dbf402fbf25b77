package com.tortavel.udiscobase;

import static com.tortavel.udiscobase.LedJobsTest.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.tortavel.udiscobase.Util.RGB;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The rules that the patterns, the sound's power and the two kinds of LED hardware follow. */
@RunWith(RobolectricTestRunner.class)
public class PatternsTest {

	/** Keeps what a pattern shows: "red,green,blue" for each LED. */
	static class Leds extends LedManager {
		/**
		 * Indexed by LED number, so only LEDs 0 to 2 fit.
		 */
		final String[] mShown = new String[3];

		/**
		 * Declares IOException because LedManager's constructor does.
		 */
		Leds() throws IOException {
		}

		@Override
		public void setColor(int led, int red, int green, int blue) {
			mShown[led] = red + "," + green + "," + blue;
		}

		String shown() {
			return String.join(" ", mShown);
		}
	}

	final ServiceController<BackgroundService> mService = Robolectric.buildService(BackgroundService.class).create();
	final Leds mLeds = new Leds();

	public PatternsTest() throws IOException {
	}

	@After
	public void stopService() {
		mService.destroy();
	}

	static RGB rgb(int red, int green, int blue) {
		RGB color = new RGB();
		color.r = red;
		color.g = green;
		color.b = blue;
		return color;
	}

	static byte[] frame(int level) {
		byte[] frame = new byte[1024];
		Arrays.fill(frame, (byte) level);
		return frame;
	}

	@Test
	public void powerIsSmoothedOverThreeCapturesAndScaledToTheRangeHeard() {
		BackgroundService service = mService.get();
		List<Integer> intensities = new ArrayList<>();
		// Records each intensity the service passes on, in place of a pattern.
		service.mLightInterface = new LightInterface() {
			public void tick(long micro) {
			}

			public void updateIntensity(int intensity) {
				intensities.add(intensity);
			}

			public void setSpeed(int speed) {
			}
		};
		// Silence, one capture at half amplitude, silence, then a quarter amplitude.
		for (int level : new int[] {128, 192, 128, 128, 128, 160})
			service.onWaveFormDataCapture(null, frame(level), 0);
		// While 192 is among the last three captures, the result stays at 255. After that, 160
		// gives 63, a quarter of 255.
		assertEquals(Arrays.asList(0, 255, 255, 255, 0, 63), intensities);
	}

	@Test
	public void soundPatternsFollowTheIntensity() {
		new RedBeat(mLeds, rgb(255, 0, 0)).updateIntensity(51);
		assertEquals(all("51,0,0"), mLeds.shown());

		PowerMeter meter = new PowerMeter(mLeds);
		meter.updateIntensity(40);
		assertEquals("0,127,0 0,0,0 0,0,0", mLeds.shown());
		meter.updateIntensity(120);
		assertEquals("0,255,0 127,127,0 0,0,0", mLeds.shown());
		meter.updateIntensity(210);
		assertEquals("0,255,0 255,255,0 127,0,0", mLeds.shown());
	}

	@Test
	public void rainbowsFadeFromRedToGreenToBlue() {
		Rainbow rainbow = new Rainbow(mLeds);
		// A 4000 ms loop.
		rainbow.tick(500);
		assertEquals(all("127,0,0"), mLeds.shown());
		// tick takes the time passed since the last tick, so this brings the rainbow to 2500 ms.
		rainbow.tick(2000);
		assertEquals(all("0,128,127"), mLeds.shown());

		// The middle LED runs an eighth of the 1000 ms loop ahead, the right one a quarter.
		new MovingRainbow(mLeds).tick(0);
		assertEquals("0,0,0 127,0,0 255,0,0", mLeds.shown());
	}

	@Test
	public void lightsRunAndBounceAcrossTheLeds() {
		// A 600 ms loop; the middle LED a quarter ahead, the right one half.
		new RunningLight(mLeds, rgb(255, 255, 0)).tick(75);
		assertEquals("127,127,0 127,127,0 0,0,0", mLeds.shown());

		// 800 ms out and back.
		BouncingLight bouncing = new BouncingLight(mLeds, rgb(0, 255, 0));
		bouncing.tick(100);
		assertEquals("0,255,0 0,0,0 0,0,0", mLeds.shown());
		// The second 100 ms brings the total to 200, and the light has moved to the middle.
		bouncing.tick(100);
		assertEquals("0,0,0 0,255,0 0,0,0", mLeds.shown());
		// At 700 ms the light is on its way back and at the left again.
		bouncing.tick(500);
		assertEquals("0,255,0 0,0,0 0,0,0", mLeds.shown());
	}

	@Test
	public void strobeSirenAndHeartBeatKeepTheirRhythm() {
		// A 200 ms loop, lit for its first half.
		StrobeLight strobe = new StrobeLight(mLeds, rgb(10, 20, 30));
		strobe.tick(50);
		assertEquals(all("10,20,30"), mLeds.shown());
		strobe.tick(100);
		assertEquals(all("0,0,0"), mLeds.shown());

		// 300 ms a side; the middle LED stays dark.
		Siren siren = new Siren(mLeds, rgb(0, 255, 0), false);
		siren.tick(100);
		assertEquals("0,255,0 0,0,0 0,0,0", mLeds.shown());
		siren.tick(300);
		assertEquals("0,0,0 0,0,0 0,255,0", mLeds.shown());

		// Each change of side picks one of the six colours of full channels but black and white.
		Siren randomSiren = new Siren(mLeds, rgb(0, 0, 0), true);
		randomSiren.tick(100);
		for (int change = 0; change < 20; change++) {
			randomSiren.tick(300);
			// Starting from 100 ms, each 300 ms crosses to the other side. Even changes light the
			// right LED, odd ones the left.
			String lit = mLeds.mShown[change % 2 == 0 ? 2 : 0];
			assertTrue(lit, lit.matches("(0|255),(0|255),(0|255)") && !lit.equals("0,0,0") && !lit.equals("255,255,255"));
		}

		// A 1000 ms beat.
		HeartBeat heart = new HeartBeat(mLeds, rgb(255, 255, 0));
		heart.tick(25);
		assertEquals(all("127,127,0"), mLeds.shown());
		heart.tick(175);
		assertEquals(all("127,127,0"), mLeds.shown());
		heart.tick(300);
		assertEquals(all("0,0,0"), mLeds.shown());
	}

	@Test
	public void ledManagersWriteTheBrightnessFilesOfTheirHardware() throws IOException {
		ByteArrayOutputStream shell = new ByteArrayOutputStream();
		LedManager keys = new LedManager();
		keys.mSuOutputStream = new DataOutputStream(shell);
		// LedManager writes each channel to the LED's own key file through the su stream.
		keys.setColor(LedManager.LED_RIGHT, Color.rgb(1, 2, 3));
		assertEquals("echo 1 > /sys/class/leds/r-key-red/brightness\n"
				+ "echo 2 > /sys/class/leds/r-key-green/brightness\n"
				+ "echo 3 > /sys/class/leds/r-key-blue/brightness\n", shell.toString());

		shell.reset();
		LedManagerP single = new LedManagerP();
		single.mSuOutputStream = new DataOutputStream(shell);
		// Channels are summed and capped at 255; every other write is 8 lower, but not below 0.
		single.setColor(LedManager.LED_MIDDLE, 200, 100, 0);
		single.setColor(LedManager.LED_RIGHT, 200, 100, 0);
		single.setColor(LedManager.LED_LEFT, 3, 0, 2);
		assertEquals("echo 247 > /sys/class/leds/so34-led2/brightness\n"
				+ "echo 255 > /sys/class/leds/so34-led1/brightness\n"
				+ "echo 0 > /sys/class/leds/so34-led0/brightness\n", shell.toString());
	}
}
