/*
 * Pulses all three LEDs together in the stored color once per loop, with a short rise and a slower
 * fall, driven only by elapsed time. Audio intensity is ignored, and drawing pauses during the
 * color demo.
 */
package com.tortavel.udiscobase;

public class HeartBeat implements LightInterface {

	
	Util.RGB mColor = new Util.RGB();
	LedManager mLedManager;
	long mTime = 0;
	int mSpeed = 50;
	
	public HeartBeat(LedManager ledManager, Util.RGB color) {
		mLedManager = ledManager;
		mColor.setColor(color);
	}

	@Override
	public void tick(long deltaTime) {
		mTime += deltaTime;
		
		// Loop length in ms is 1000 at speed 50 and 500 at speed 100; the 350 ms pulse fits in
		// either.
		int loopTime = (50-mSpeed)*10+1000;
		
		long time = mTime % loopTime;
		
		// Each channel is scaled by the factor and truncated. At time 200 the factor is
		// (350-200)/300 = 0.5, so red 255 becomes 127.
		double lightPowerFactor = getIntensityFactorFromTime(time);
		
		if (!BackgroundService.sInstance.isColorDemoActive() ){
			mLedManager.setColor(LedManager.LED_LEFT, (int) (mColor.r*lightPowerFactor), 
					(int) (mColor.g*lightPowerFactor), (int) (mColor.b*lightPowerFactor));
			mLedManager.setColor(LedManager.LED_MIDDLE, (int) (mColor.r*lightPowerFactor), 
					(int) (mColor.g*lightPowerFactor), (int) (mColor.b*lightPowerFactor));
			mLedManager.setColor(LedManager.LED_RIGHT, (int) (mColor.r*lightPowerFactor), 
					(int) (mColor.g*lightPowerFactor), (int) (mColor.b*lightPowerFactor));
		}
	}


	@Override
	public void updateIntensity(int intensity) {
	}


	@Override
	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	private double getIntensityFactorFromTime(long time) {
		
		double intensity;
		
		// Rises to full in 50 ms, falls to 0 at 350 ms, then stays dark for the rest of the loop.
		if ( time < 50 ) 
			intensity = time / 50.0;
		else if ( time < 350)
			intensity = (350.0 - time) / 300; 
		else
			intensity = 0;
		
		return intensity;
	}

}
