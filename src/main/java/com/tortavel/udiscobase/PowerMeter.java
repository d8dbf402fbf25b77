/*
 * Turns an intensity level into a three-stage meter: left green fills over 0 to 80, middle yellow
 * over 80 to 160, and right red near the top. tick and setSpeed do nothing.
 */
package com.tortavel.udiscobase;

public class PowerMeter implements LightInterface
{
    LedManager mLedManager;
    public PowerMeter(LedManager ledManager)
    {
        mLedManager = ledManager;
    }
    @Override
    public void tick(long delta)
    {
    }

    @Override
    public void updateIntensity(int intensity)
    {
        double gf = 0.0;
        double yf = 0.0;
        double rf = 0.0;
        
        // Example: 120 keeps green at 255 and sets yellow to 255 - 40 * 255 / 80 = 127.5, written
        // as 127; 40 gives green 127. Nothing here clamps inputs above 255 or below 0.
        if (intensity <= 80)
            gf = 255.0 - (80 - intensity) * 255.0 / 80.0;
        else
        {
            gf = 255;
            if (intensity <= 160)
            {
                yf = 255.0 - (160 - intensity) * 255.0 / 80.0;
            }
            else
            {
                yf = 255;
                // Scaled over 90, so red starts at 165 (none below) and is full at 255.
                rf = Math.max(0.0, 255.0 - (255 - intensity) * 255.0 / 90.0);
            }
        }
        
        if (BackgroundService.sInstance.isColorDemoActive())
            return;
        mLedManager.setColor(LedManager.LED_LEFT, 0, (int)gf, 0);
        mLedManager.setColor(LedManager.LED_MIDDLE, (int)yf, (int)yf, 0);
        mLedManager.setColor(LedManager.LED_RIGHT, (int)rf, 0, 0);
        
    }

    @Override
    public void setSpeed(int speed)
    {
        // nothing here
    }


}
