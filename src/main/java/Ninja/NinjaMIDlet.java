/*
 * Ties the MIDlet lifecycle to the game logic, which is shown and started in startApp and stopped
 * on pause or destroy.
 */
package Ninja;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class NinjaMIDlet extends MIDlet {
	
	private NinjaLogic pLogic = new NinjaLogic(this); // Main logic object

	void QuitGame()
	{
		// Stops the logic before telling the platform the MIDlet has ended.
		destroyApp(false);
		notifyDestroyed();
	}
	
	void StartGame() 
	{
		if(pLogic != null) 
			pLogic.InitGame();	
	}
	
	protected void destroyApp(final boolean unconditional) {
		if(pLogic != null) pLogic.stop();
	}
	
	protected void pauseApp() {
		if(pLogic != null) pLogic.stop();
	}
	
	protected void startApp() throws MIDletStateChangeException {
		if(pLogic != null) {
			Display.getDisplay(this).setCurrent(pLogic);
			pLogic.start();
		}
	}
}
