/*
 * Creates the game canvas on construction, makes it the current screen and starts it; the MIDlet
 * lifecycle callbacks are empty.
 */
package Container;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet //midlet
{
	public Display display = null;
	public GameCanvas gameCanvas = null;
	public GameMidlet()
	{
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
		display.setCurrent(gameCanvas);
		gameCanvas.start();

	}
	public void destroyApp (boolean unconditional)
	{
	}
	public void pauseApp ()
	{
	}
	public void startApp ()
	{
	}
	public void quit()
	{
		// The canvas is stopped before notifyDestroyed tells the platform the MIDlet has ended.
		gameCanvas.stop();
		notifyDestroyed();
	}
}
