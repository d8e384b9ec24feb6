/*
 * Plays a tone-format tune through a single Nokia Sound object, and drives the vibrator and lights
 * through DeviceControl. The Sound is created on the first play and then reused, and every play
 * reinitialises it with the given data. Until something has played, pause and resume do nothing.
 * Every device call swallows its exceptions, so failures are silent.
 */
package Ninja;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

class GameEffect implements SoundListener
{
	private Sound m_pSound = null;
	private Sound m_pBGSound = null;
    
	void PlayBGM() 
	{
		PlaySound(SOUND_BG, 0);
	}
	
	void PlayBossSound()
	{
		// Plays the same tune with the same loop count as PlayBGM.
		PlaySound(SOUND_BG, 0);
	}
	
    void pause()
    {
    	if (m_pSound != null)
    		StopSound();
    }
    
    void resume()
    {
    	// ResumeSound needs a tune that has played
    	if (m_pSound != null)
    		ResumeSound();
    }
		
    private void PlaySound(byte[] soundData, int iLoopCount)
    {
    	try 
    	{
    		if (m_pSound == null)
    		{
    			m_pSound = new Sound(soundData, Sound.FORMAT_TONE);
    			m_pSound.setSoundListener(this);
    			m_pSound.setGain(250); // max is 255
    		}
    		
    		// Runs even right after construction, so a reused Sound is switched to the new data
    		// before it plays.
    		m_pSound.init(soundData, Sound.FORMAT_TONE);
    		m_pSound.play(iLoopCount);
    	}
    	catch(Exception ex) 
    	{ 
    	}
    }
    
    public void ResumeSound()
    {
    	// Requires a prior play, since m_pSound is only created in PlaySound.
    	m_pSound.resume();
    }
    
    public void StopSound()
    {
    	m_pSound.stop();
    }
    
    /**
     * Registered as the listener in PlaySound, but state events are ignored.
     */
    public void soundStateChanged(Sound sound, int event)
    {
    }
    
    void vibrate()
    {
    	try
    	{
    		DeviceControl.startVibra(100, 200);
    	}
    	catch (Exception e) {}
    }
    
    void Lights(int iColor, int iDuration)
    {
    	try
    	{
    		DeviceControl.setLights(iColor, iDuration);
    	}
    	catch (Exception ex) {}
    }
	
	/**
	 * Tone data handed to Sound with FORMAT_TONE and used by both the background and boss calls.
	 */
	private final static byte[] SOUND_BG = 
    {
        (byte) 0x02,  (byte) 0x4A,  (byte) 0x3A,  (byte) 0x69,  (byte) 0x35,  (byte) 0x3D,  (byte) 0x39,  (byte) 0x3D,  (byte) 0xA9,  (byte) 0x85,  (byte) 0xC1,  (byte) 0x85,  (byte) 0xB8,  (byte) 0xC4,  (byte) 0x04,  (byte) 0x00,
        (byte) 0x2D,  (byte) 0x1C,  (byte) 0x92,  (byte) 0xAC,  (byte) 0x2C,  (byte) 0xC3,  (byte) 0x4C,  (byte) 0x38,  (byte) 0xC5,  (byte) 0x12,  (byte) 0xA1,  (byte) 0x3A,  (byte) 0x12,  (byte) 0x82,  (byte) 0x4E,  (byte) 0x31,
        (byte) 0x44,  (byte) 0x98,  (byte) 0x4D,  (byte) 0x85,  (byte) 0xD8,  (byte) 0x4D,  (byte) 0x84,  (byte) 0x98,  (byte) 0x93,  (byte) 0x8C,  (byte) 0x51,  (byte) 0x20,  (byte) 0x00,  (byte) 0x00
    };
}
