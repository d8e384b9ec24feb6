package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API's listener, which no registry serves.
 */
public interface SoundListener
{
	void soundStateChanged(Sound sound, int event);
}
