// Stand-in for a phone's audio capture (a device, not rebuilt here): Robolectric's own
// ShadowVisualizer, answering a phone's capture-size range and maximum capture rate, and handing on
// captures only while the Visualizer is enabled, as a phone does. The sound reaches it through
// ShadowVisualizer's setSource and triggerDataCapture.
import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowPhoneVisualizer extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] {128, 1024};
	}

	/** In milliHertz: 20 captures a second. */
	@Implementation
	protected static int getMaxCaptureRate() {
		// Fixed here; a phone's driver reports its own.
		return 20000;
	}

	@Override
	public void triggerDataCapture() {
		if (native_getEnabled())
			super.triggerDataCapture();
	}
}
