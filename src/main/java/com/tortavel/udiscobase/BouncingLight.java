/*
 * Bounces one colored light back and forth across the left, middle and right LEDs, driven only by
 * elapsed time; audio intensity is ignored. Each tick folds the time into a ping-pong position
 * from 0 to 2 and gives each LED a triangular brightness around its own position.
 */
package com.tortavel.udiscobase;

public class BouncingLight implements LightInterface {

	LedManager mLedManager;
	Util.RGB mColor = new Util.RGB();
	int mSpeed = 50;
	long mTime = 0;
	
	static final double blink_time_fraction = 0.25;
	
	public BouncingLight(LedManager ledManager, Util.RGB color) {
		mLedManager = ledManager;
		mColor.setColor(color);
	}
	
	@Override
	public void tick(long deltaTime) {
		
		mTime += deltaTime;
		
		// Loop length in ms is 800 at speed 50, 300 at speed 100 and 1300 at speed 0; a higher
		// speed shortens it.
		int loopTime = (50-mSpeed)*10+800;
		long time = mTime % loopTime;
		
		// Folds the second half of the loop back, so time runs from 0 to loopTime/2 and back, and
		// the position 4*time/loopTime sweeps from 0 to 2 and back.
		if ( time > loopTime/2)
			time = loopTime - time;
		
		double currentPosition = ( 4.0 * time /loopTime );
		
		// LED centres sit at 0.5, 1 and 1.5, each with width 1. At position 0.75, left and middle
		// each get 0.5 and right gets 0.
		double leftFactor = getIntensityFactorFromPosition(0.5, 1.0, currentPosition);
		double centerColorFactor = getIntensityFactorFromPosition(1,1, currentPosition);
		double rightFactor = getIntensityFactorFromPosition(1.5, 1.0, currentPosition);
		
		// Skips drawing during the color demo; this requires a live service instance.
		if (!BackgroundService.sInstance.isColorDemoActive() ) {
			mLedManager.setColor(LedManager.LED_LEFT, (int) (mColor.r * leftFactor), (int) (mColor.g * leftFactor), (int) (mColor.b * leftFactor));
			mLedManager.setColor(LedManager.LED_MIDDLE, (int) (mColor.r * centerColorFactor), (int) (mColor.g * centerColorFactor), (int) (mColor.b * centerColorFactor));
			mLedManager.setColor(LedManager.LED_RIGHT, (int) (mColor.r * rightFactor), (int) (mColor.g * rightFactor), (int) (mColor.b * rightFactor));
		}
			
	}

	@Override
	public void updateIntensity(int intensity) {
	}

	@Override
	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	/**
	 * Triangle of height 1 centred on lightPosition. It rises linearly from lightPosition -
	 * width/2, peaks at lightPosition, falls to 0 at lightPosition + width/2, and is 0 outside
	 * that span.
	 */
	double getIntensityFactorFromPosition(double lightPosition, double lightWidth, double currentPosition) {
		
		double lightIntensityFactor = 0;
		
		if ( currentPosition > lightPosition-lightWidth/2 && currentPosition <= lightPosition )
			lightIntensityFactor = ( currentPosition - (lightPosition-lightWidth/2) ) / (lightWidth/2);
		if ( currentPosition < lightPosition+lightWidth/2 && currentPosition > lightPosition )
			lightIntensityFactor = 1 - ( currentPosition - (lightPosition) ) / (lightWidth/2);			
	
		return lightIntensityFactor;
	}
	
}
