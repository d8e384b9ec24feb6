package com.nokia.mid.sound;

/**
 * Plain stand-in for the phone's tone player (Nokia sound API, which no registry serves): it keeps
 * the tune and whether it is playing, and makes no sound.
 */
public class Sound
{
	public static final int FORMAT_TONE = 1;

	public byte[] tune;
	public boolean playing;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		tune = data;
		playing = false;
	}

	public void play(int loop)
	{
		playing = true;
	}

	public void resume()
	{
		playing = true;
	}

	public void stop()
	{
		playing = false;
	}

	public void setGain(int gain)
	{
	}

	public void setSoundListener(SoundListener listener)
	{
	}
}
