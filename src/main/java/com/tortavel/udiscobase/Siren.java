/*
 * Shows one color on the left LED for half of each cycle and on the right for the other half, and
 * the middle stays dark. With randomColors set, a new color is picked whenever the side flips.
 * Side and color still update during a color demo; only the writes are skipped.
 */
package com.tortavel.udiscobase;

import com.tortavel.udiscobase.Util.RGB;

import java.util.Random;

public class Siren implements LightInterface
{
    LedManager mLedManager;
    boolean mRandomColor;
    
    public Siren(LedManager ledManager, RGB color, boolean randomColors)
    {
        mRandomColor = randomColors;
        mLedManager = ledManager;
        mColor.setColor(color);
    }

    RGB mColor = new RGB();
    
    long mTime = 0;
    int mSpeed = 50;
    
    /**
     * Starts true, so no recoloring happens until the first switch to the right; until then the
     * constructor's color shows.
     */
    boolean mActiveSideIsLeft = true;
    
    @Override
    public void tick(long deltaTime)
    {
        mTime += deltaTime;
        // Speed 50 gives 300, so left is lit while mTime % 600 is at most 300 and right after
        // that. Speed 110 makes loopTime zero and the % throws.
        int loopTime =  (50 - mSpeed) * 5 + 300;
        long leftTime = mTime % (loopTime * 2);
        
        boolean newSideIsLeft = true;
        
        if (leftTime > loopTime)
            newSideIsLeft = false;
        
        double leftIntensityFactor = 0.0;
        double middleIntensityFactor = 0.0;
        double rightIntensityFactor = 0.0;
        
        if ((mActiveSideIsLeft != newSideIsLeft) && (mRandomColor))
        {
            // Change Color
            do 
            {
                // Each channel is 0 or 255, and black and white are rejected, leaving six colors:
                // red, green, blue, yellow, cyan and magenta.
                mColor.r = mRandomGenerator.nextInt(2) * 255;
                mColor.g = mRandomGenerator.nextInt(2) * 255;
                mColor.b = mRandomGenerator.nextInt(2) * 255;
            } while (((mColor.r == 0) && (mColor.g == 0) && (mColor.b == 0)) ||
                     ((mColor.r == 255) && (mColor.g == 255) && (mColor.b == 255)));
        }
        
        mActiveSideIsLeft = newSideIsLeft;
        
        if (mActiveSideIsLeft)
            leftIntensityFactor = 1.0;
        else
            rightIntensityFactor = 1.0;

        if (BackgroundService.sInstance.isColorDemoActive())
            return;
        mLedManager.setColor(LedManager.LED_LEFT, (int)(mColor.r * leftIntensityFactor), (int)(mColor.g * leftIntensityFactor), (int)(mColor.b * leftIntensityFactor));
        mLedManager.setColor(LedManager.LED_MIDDLE, (int)(mColor.r * middleIntensityFactor), (int)(mColor.g * middleIntensityFactor), (int)(mColor.b * middleIntensityFactor));
        mLedManager.setColor(LedManager.LED_RIGHT, (int)(mColor.r * rightIntensityFactor), (int)(mColor.g * rightIntensityFactor), (int)(mColor.b * rightIntensityFactor));
            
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

    Random mRandomGenerator = new Random();
}
