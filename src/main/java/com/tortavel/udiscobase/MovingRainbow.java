/*
 * Fades each LED through red, green and blue in turn over a loop whose length depends on speed,
 * with the middle LED ahead of the left by an eighth of the loop and the right by a quarter. Time
 * keeps accumulating while a color demo is active; only the LED writes are skipped.
 */
package com.tortavel.udiscobase;

import com.tortavel.udiscobase.Util.RGB;

public class MovingRainbow implements LightInterface
{
    long mTime = 0;
    int mSpeed = 50;
    RGB mLeftColor = new RGB();
    RGB mMiddleColor = new RGB();
    RGB mRightColor = new RGB();
    
    LedManager mLedManager;
    
    public MovingRainbow(LedManager ledManager)
    {
        mLedManager = ledManager;
    }
    
    /**
     * Splits the loop into quarters: red rises, red falls as green rises, green falls as blue
     * rises, then blue falls. With loopTime 1000, time 300 gives r 204, g 51, b 0.
     */
    void getColorFromTime(long time, int loopTime, RGB result)
    {
        result.r = 0;
        result.g = 0;
        result.b = 0;
        if (time < loopTime / 4)
        {
            result.r = (int)time * 255 / (loopTime / 4);
        }
        else if (time < 2 * loopTime / 4)
        {
            result.r = 255 - (int)(time - loopTime / 4) * 255 / (loopTime / 4);
            result.g = (int)(time - loopTime / 4) * 255 / (loopTime / 4);
        }
        else if (time < 3 * loopTime / 4)
        {
            result.g = 255 - (int)(time - 2 * loopTime / 4) * 255 / (loopTime / 4);
            result.b = (int)(time - 2 * loopTime / 4) * 255 / (loopTime / 4);
        }
        else
        {
            result.b = 255 - (int)(time - 3 * loopTime / 4) * 255 / (loopTime / 4);
        }
        
    }
    
    @Override
    public void tick(long deltaTime)
    {
        mTime += deltaTime;
        // Speed 50 gives 1000, 0 gives 1750 and 100 gives 250; loopTime stays positive only while
        // speed is at most 116.
        int loopTime =  (50 - mSpeed) * 15 + 1000;
        long leftTime = mTime % loopTime;
        long middleTime = (mTime + loopTime / 8) % loopTime;
        long rightTime = (mTime + loopTime / 4) % loopTime;
        
        getColorFromTime(leftTime, loopTime, mLeftColor);
        getColorFromTime(middleTime, loopTime, mMiddleColor);
        getColorFromTime(rightTime, loopTime, mRightColor);
        
        if (BackgroundService.sInstance.isColorDemoActive())
            return;
        mLedManager.setColor(LedManager.LED_LEFT, mLeftColor.r, mLeftColor.g, mLeftColor.b);
        mLedManager.setColor(LedManager.LED_MIDDLE, mMiddleColor.r, mMiddleColor.g, mMiddleColor.b);
        mLedManager.setColor(LedManager.LED_RIGHT, mRightColor.r, mRightColor.g, mRightColor.b);
        
        
    }

    @Override
    public void updateIntensity(int intensity)
    {

    }

    @Override
    public void setSpeed(int speed)
    {
        mSpeed = speed;
    }

}
