/*
 * Fades all three LEDs together through the same red, green, blue cycle, advancing by the time
 * passed to tick; updateIntensity does nothing.
 */
package com.tortavel.udiscobase;

public class Rainbow implements LightInterface
{
    long time = 0;
    int mSpeed = 50;
    LedManager mLedManager;
    
    public Rainbow(LedManager ledManager)
    {
        mLedManager = ledManager;
    }
    
    @Override
    public void tick(long delta)
    {
        time += delta;
        // Speed 50 gives a 4000 loop of four 1000 quarters, and speed 0 gives 5500; the loop stays
        // positive only while speed is at most 183.
        int loopTime =  (50 - mSpeed) * 30 + 4000;
        long xTime = time % loopTime;
        int r = 0;
        int g = 0;
        int b = 0;
        if (xTime < loopTime / 4)
        {
            r = (int)xTime * 255 / (loopTime / 4);
        }
        else if (xTime < 2 * loopTime / 4)
        {
            r = 255 - (int)(xTime - loopTime / 4) * 255 / (loopTime / 4);
            g = (int)(xTime - loopTime / 4) * 255 / (loopTime / 4);
        }
        else if (xTime < 3 * loopTime / 4)
        {
            // Example: xTime 2500 is 500 into this quarter, so b = 500 * 255 / 1000 = 127 and g =
            // 255 - 127 = 128.
            g = 255 - (int)(xTime - 2 * loopTime / 4) * 255 / (loopTime / 4);
            b = (int)(xTime - 2 * loopTime / 4) * 255 / (loopTime / 4);
        }
        else
        {
            b = 255 - (int)(xTime - 3 * loopTime / 4) * 255 / (loopTime / 4);
        }
        
        if (BackgroundService.sInstance.isColorDemoActive())
            return;
        mLedManager.setColor(LedManager.LED_LEFT, r, g, b);
        mLedManager.setColor(LedManager.LED_MIDDLE, r, g, b);
        mLedManager.setColor(LedManager.LED_RIGHT, r, g, b);
    }

    @Override
    public void updateIntensity(int intensity)
    {
        // empty here
    }

    @Override
    public void setSpeed(int speed)
    {
        mSpeed = speed;
    }

}
