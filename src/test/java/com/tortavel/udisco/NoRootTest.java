package com.tortavel.udisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runs on its own, with no su on PATH (the pom's no-root execution). */
@RunWith(RobolectricTestRunner.class)
public class NoRootTest {

	@Test
	public void withoutRootTheWarningShowsAndTheAppStillOpens() {
		// setup must complete even though the root check fails. The warning is only a dialog.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.RootFailedWarning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(activity.findViewById(R.id.blinkPatternSpinner).isShown());

		// The colour dialog's bars have no LEDs to preview on, and the screen stays.
		((Spinner) activity.findViewById(R.id.blinkPatternSpinner)).setSelection(7);
		// This lets the selection open the colour dialog, which then takes the warning's place as
		// the latest dialog.
		ShadowLooper.idleMainLooper();
		((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBarRed)).setProgress(10);
		assertEquals(10, activity.mPickedColor.r);
	}
}
