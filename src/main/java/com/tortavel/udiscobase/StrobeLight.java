/*
 * Flashes one fixed color on all three LEDs together, fully on for the first half of each loop and
 * off for the second; only tick has an effect.
 */
package com.tortavel.udiscobase;

import com.tortavel.udiscobase.Util.RGB;

public class StrobeLight  implements LightInterface
{
	public StrobeLight(LedManager ledManager, RGB color)
    {
        mLedManager = ledManager;
        mColor.setColor(color);
    }

    LedManager mLedManager;
    
    RGB mColor = new RGB();
    
    long mTime = 0;
    int mSpeed = 50;
    
    @Override
    public void tick(long deltaTime)
    {
        mTime += deltaTime;
        // Speed 50 gives 200, lit for the first half; the service keeps speed at 100 or less.
        int loopTime =  (50 - mSpeed) * 2 + 200;
        // loopTime is always even, so the halves are equal. Speed 0 gives 300, and speed 150 makes
        // it zero, where % throws.
        long time = mTime % loopTime;
        
        double lightPowerFactor = 0.0;
        
        if (time < loopTime / 2)
        {
            lightPowerFactor = 1.0;
        }
        
        // Time still advances during a color demo; only the writes are skipped.
        if (BackgroundService.sInstance.isColorDemoActive())
            return;
        mLedManager.setColor(LedManager.LED_LEFT, (int)(mColor.r * lightPowerFactor), (int)(mColor.g * lightPowerFactor), (int)(mColor.b * lightPowerFactor));
        mLedManager.setColor(LedManager.LED_MIDDLE, (int)(mColor.r * lightPowerFactor), (int)(mColor.g * lightPowerFactor), (int)(mColor.b * lightPowerFactor));
        mLedManager.setColor(LedManager.LED_RIGHT, (int)(mColor.r * lightPowerFactor), (int)(mColor.g * lightPowerFactor), (int)(mColor.b * lightPowerFactor));
            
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
