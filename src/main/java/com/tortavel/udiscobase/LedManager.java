/*
 * Starts one superuser shell and drives three RGB LEDs by writing echo commands to its input, one
 * per color channel, each aimed at a sysfs brightness file built from mLedStrings. The constructor
 * must run before setColor can be called any number of times, and close then sends exit to end the
 * shell.
 */
package com.tortavel.udiscobase;

import android.graphics.Color;

import java.io.DataOutputStream;
import java.io.IOException;

public class LedManager
{
    public static final int LED_LEFT = 0;
    public static final int LED_MIDDLE = 1;
    public static final int LED_RIGHT = 2;
    
    protected Process mSuProcess;
    protected DataOutputStream mSuOutputStream;
    /**
     * Indexed by the LED_ constants; subclasses overwrite these name parts to change every path.
     */
    protected String[] mLedStrings = new String[3];
    
    public LedManager() throws IOException
    {
        mSuProcess = Runtime.getRuntime().exec("su");
        mSuOutputStream = new DataOutputStream(mSuProcess.getOutputStream());
        mLedStrings[LED_LEFT] = "l";
        mLedStrings[LED_MIDDLE] = "m";
        mLedStrings[LED_RIGHT] = "r";
    }
    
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
    
    public void setColor(int led, int colors)
    {
        // Color.red, green and blue take the 8-bit channels of a packed ARGB int and drop alpha,
        // so 0xFF00FF00 becomes 0, 255, 0.
        setColor(led, Color.red(colors), Color.green(colors), Color.blue(colors));
    }
    
    public void setColor(int led, int red, int green, int blue)
    {
        try
        {
            // Example: led 0 with red 255 writes "echo 255 >
            // /sys/class/leds/l-key-red/brightness". A led outside 0..2 throws inside the try and
            // is dropped like a write error.
            mSuOutputStream.writeBytes("echo " + Integer.toString(red) + " > /sys/class/leds/" + mLedStrings[led] + "-key-red/brightness" + "\n");
            mSuOutputStream.writeBytes("echo " + Integer.toString(green) + " > /sys/class/leds/" + mLedStrings[led] + "-key-green/brightness" +"\n");
            mSuOutputStream.writeBytes("echo " + Integer.toString(blue) + " > /sys/class/leds/" + mLedStrings[led] + "-key-blue/brightness" + "\n");
            mSuOutputStream.flush();
        }
        catch (Exception e)
        {
        }
        
    }

}
