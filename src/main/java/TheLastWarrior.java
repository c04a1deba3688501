/*
 * Starts the game: startApp shows one GameCanvas and runs it on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TheLastWarrior extends MIDlet {
	public static TheLastWarrior instance;
	public static GameCanvas canvas;

	public TheLastWarrior() {
		instance = this;
	}

	public void startApp() {
		// startApp runs again after a resume, and the null check prevents a second canvas and
		// thread.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}

	}

	public void pauseApp() {
		this.notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		this.notifyDestroyed();
	}
}
