/*
 * Pulses one fixed color on each LED as a triangle wave, with each LED offset in time and the loop
 * length set by speed. tick accumulates elapsed time and derives each LED's phase.
 * getIntensityFactorFromTime turns that phase into a 0 to 1 factor that scales the color.
 */
package com.tortavel.udiscobase;

import com.tortavel.udiscobase.Util.RGB;

public class RunningLight  implements LightInterface
{
	public
    RunningLight(LedManager ledManager, RGB color)
    {
        mLedManager = ledManager;
        // Field initializers run before this body, so mColor already exists here even though it is
        // declared below.
        mColor.setColor(color);
    }

    LedManager mLedManager;
    
    RGB mColor = new RGB();
    
    long mTime = 0;
    
    int mSpeed = 50;
    
    
    
    static final double blink_time_fraction = 0.5;
    
    @Override
    public void tick(long deltaTime)
    {
        mTime += deltaTime;
        // Speed 50 gives 600, and speed 170 makes it zero, where % throws. Middle leads by a
        // quarter loop and right by half: at mTime 75, left 75 gives 0.5, middle 225 gives 0.5 and
        // right 375 gives 0.
        int loopTime =  (50 - mSpeed) * 5 + 600;
        long leftTime = mTime % loopTime;
        long middleTime = (long) (mTime + loopTime * blink_time_fraction * blink_time_fraction) % loopTime;
        long rightTime = (long) (mTime + loopTime * blink_time_fraction) % loopTime;
        
        double leftIntensityFactor = getIntensityFactorFromTime(leftTime, loopTime);
        double middleIntensityFactor = getIntensityFactorFromTime(middleTime, loopTime);
        double rightIntensityFactor = getIntensityFactorFromTime(rightTime, loopTime);

        if (BackgroundService.sInstance.isColorDemoActive())
            return;
        mLedManager.setColor(LedManager.LED_LEFT, (int)(mColor.r * leftIntensityFactor), (int)(mColor.g * leftIntensityFactor), (int)(mColor.b * leftIntensityFactor));
        mLedManager.setColor(LedManager.LED_MIDDLE, (int)(mColor.r * middleIntensityFactor), (int)(mColor.g * middleIntensityFactor), (int)(mColor.b * middleIntensityFactor));
        mLedManager.setColor(LedManager.LED_RIGHT, (int)(mColor.r * rightIntensityFactor), (int)(mColor.g * rightIntensityFactor), (int)(mColor.b * rightIntensityFactor));
            
    }
    double getIntensityFactorFromTime(long time, int loopTime)
    {
        double intensityFactor = 0.0;
        // Rises from 0 to 1 over the first quarter of the loop, falls back over the second
        // quarter, and stays 0 for the second half.
        if (time < loopTime * blink_time_fraction * blink_time_fraction)
        {
            intensityFactor = time / (loopTime * blink_time_fraction * blink_time_fraction);
        }
        else if (time < loopTime * blink_time_fraction)
        {
            intensityFactor = 1 - (time - loopTime * blink_time_fraction * blink_time_fraction) / (loopTime * blink_time_fraction * blink_time_fraction);
        }
        return intensityFactor;
    }
    
    @Override
    public
    void updateIntensity(int intensity)
    {
        // empty here
    }

    @Override
    public
    void setSpeed(int speed)
    {
        mSpeed = speed;
    }

}
