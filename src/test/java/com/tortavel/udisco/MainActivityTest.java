package com.tortavel.udisco;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.tortavel.udiscobase.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithFilledSpinnersAndSendsChosenPattern() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner patterns = activity.findViewById(R.id.blinkPatternSpinner);
		Spinner audio = activity.findViewById(R.id.audioSourceSpinner);
		assertEquals(11, patterns.getCount());
		assertEquals("Heart beat", patterns.getItemAtPosition(10));
		assertEquals(2, audio.getCount());

		patterns.setSelection(3);
		ShadowLooper.idleMainLooper();

		Intent sent = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
		Intent last = sent;
		while (sent != null) {
			last = sent;
			sent = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
		}
		assertEquals(BackgroundService.SET_BLINK_PATTERN, last.getIntExtra(BackgroundService.COMMAND, 0));
		assertEquals(3, last.getIntExtra(BackgroundService.PARAMETER, -1));
	}
}
