/*
 * Shows one fixed color on all three LEDs, scaled by each intensity update; tick and setSpeed do
 * nothing.
 */
package com.tortavel.udiscobase;

import com.tortavel.udiscobase.Util.RGB;

public class RedBeat  implements LightInterface
{
    RGB mColor = new RGB();
    LedManager mLedManager;
    
    public RedBeat(LedManager ledManager, RGB color)
    {
        mLedManager = ledManager;
        // The channels are copied, so later changes to the caller's RGB don't reach this effect.
        mColor.r = color.r;
        mColor.g = color.g;
        mColor.b = color.b;
    }
    
    @Override
    public void tick(long delta)
    {
    }

    @Override
    public void updateIntensity(int intensity)
    {
        // Intensity 255 gives the stored color and 0 turns the LEDs off; each scaled channel is
        // truncated to int.
        double lightPowerFactor = intensity / 255.0;
        if (BackgroundService.sInstance.isColorDemoActive())
            return;
        mLedManager.setColor(LedManager.LED_LEFT, (int)(mColor.r * lightPowerFactor), (int)(mColor.g * lightPowerFactor), (int)(mColor.b * lightPowerFactor));
        mLedManager.setColor(LedManager.LED_MIDDLE, (int)(mColor.r * lightPowerFactor), (int)(mColor.g * lightPowerFactor), (int)(mColor.b * lightPowerFactor));
        mLedManager.setColor(LedManager.LED_RIGHT, (int)(mColor.r * lightPowerFactor), (int)(mColor.g * lightPowerFactor), (int)(mColor.b * lightPowerFactor));
    }

    @Override
    public void setSpeed(int speed)
    {
        // empty here
    }

}
