/*
 * MIDlet entry point that records itself in a static field, creates the Game canvas only on the
 * first start, shows it, and exits through the static shutdown method.
 */
package belralor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class FTMIDlet extends MIDlet {
	public static FTMIDlet instance = null;
	public static Game gameCanvas = null;

	public FTMIDlet() {
		instance = this;
	}

	public void startApp() {
		if (gameCanvas == null) {
			gameCanvas = new Game();
		}
		Display.getDisplay(instance).setCurrent(gameCanvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void shutdown() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
