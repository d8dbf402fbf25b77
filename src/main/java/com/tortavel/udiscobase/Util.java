/*
 * RGB holds a mutable r, g, b triple; setColor copies another triple channel by channel.
 */
package com.tortavel.udiscobase;

public class Util
{
    public static class RGB
    {
        void setColor(RGB newColor)
        {
            r = newColor.r;
            g = newColor.g;
            b = newColor.b;
        }
        public int r = 0;
        public int g = 0;
        public int b = 0;
    }
}
