package main;

import com.game.core.GameCanvas;
import com.game.engine.error.NetworkException;
import com.game.ui.NameInputPage;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/** The game's MIDlet: creates the one GameCanvas and shows it. */
public class MainMIDlet extends MIDlet {

	public static MainMIDlet instance;
	/** False until the canvas has been shown once; later shows pause the game. */
	public static boolean wasShown;
	public static boolean active = true;
	public static boolean inputEnabled = true;
	/** Handed to the publisher SDK as its context. */
	public Object context;
	GameCanvas canvas;

	public MainMIDlet() {
		instance = this;
		context = this;
	}

	protected void startApp() {
		active = true;
		if (canvas == null) {
			canvas = new GameCanvas(true);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		active = false;
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void request(String url) throws NetworkException {
		try {
			platformRequest(url);
		} catch (Exception e) {
			throw new NetworkException(e.getMessage());
		}
	}

	/** The system text box for the player's name; OK hands the text to the page. */
	public static void showTextInput(final NameInputPage page) {
		final TextBox box = new TextBox("", page.playerName, 8, TextField.ANY);
		final Command ok = new Command("确定", Command.OK, 1);
		box.addCommand(ok);
		box.addCommand(new Command("取消", Command.CANCEL, 1));
		box.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == ok) {
					page.playerName = box.getString();
				}
				Display.getDisplay(instance).setCurrent(instance.canvas);
			}
		});
		Display.getDisplay(instance).setCurrent(box);
	}
}
