/*
 * Drives LEDs that each have a single brightness file. It reuses the parent's shell, remaps the
 * three LEDs to numbered so34-led files, and folds the RGB triple into one level before writing.
 */
package com.tortavel.udiscobase;

import android.graphics.Color;

import java.io.IOException;

public class LedManagerP extends LedManager
{
    private int mCounter = 0;
    public LedManagerP() throws IOException
    {
        super();
        mLedStrings[LED_LEFT] = "0";
        mLedStrings[LED_MIDDLE] = "2";
        // Middle maps to 2 and right to 1, so LED_RIGHT writes so34-led1.
        mLedStrings[LED_RIGHT] = "1";
    }
    
    @Override
    public void close()
    {
        try
        {
            mSuOutputStream.writeBytes("exit\n");
            mSuOutputStream.flush();
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public void setColor(int led, int colors)
    {
        setColor(led, Color.red(colors), Color.green(colors), Color.blue(colors));
    }
    
    @Override
    public void setColor(int led, int red, int green, int blue)
    {
        // The counter is odd on every other call, starting with the first, and odd calls write 8
        // less. (100, 100, 100) sums to 300, is capped at 255, and becomes 247 on call one and 255
        // on call two. A sum under 8 on an odd call clamps to 0.
        mCounter++;
        int intensity = red + green + blue;
        if (intensity > 255)
            intensity = 255;
        
        intensity = intensity - (mCounter % 2) * 8;
        
        if (intensity < 0)
            intensity = 0;
        
        BackgroundService.fileLog("setColor " + Integer.toString(led) + " " + Integer.toString(red) + " " + Integer.toString(green) + " " + Integer.toString(blue) + " " + Integer.toString(intensity) + " ");
        
        try
        {
            mSuOutputStream.writeBytes("echo " + Integer.toString(intensity) + " > " + "/sys/class/leds/so34-led" + mLedStrings[led] + "/brightness" + "\n");
            mSuOutputStream.flush();
        }
        catch (Exception e)
        {
        }
    }
}
