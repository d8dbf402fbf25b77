/*
 * Contract every effect implements: time advance, intensity input, speed setting.
 */
package com.tortavel.udiscobase;

public interface LightInterface
{
	public void  tick(long deltaTime);
	public void updateIntensity(int intensity);
	public void setSpeed(int speed);
}
