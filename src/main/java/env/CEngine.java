package env;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * Only one GameCanvas exists per process; showError below reaches the display through the static
 * field.
 */
public class CEngine extends MIDlet implements CommandListener {

	private static Display display = null;
	private static GameCanvas canvas = null;
	private static CEngine midlet = null;
	
	public CEngine() {
		System.gc();		
		display = Display.getDisplay(this);
		midlet = this;
	}	
	
	// call this once the midlet started
	public final void startApp() {
		// startApp can run again after a pause, so the existing canvas is reused rather than
		// replaced.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		
		canvas.start2(this);
		display.setCurrent(canvas);
	}
	
	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean unconditional) {
		// The engine thread ends with exitApp too, after an error alert may have ended the MIDlet.
		if (canvas != null) canvas.stop();
		
		canvas = null;
		display = null;
	}
	
	public final void exitApp() {
		destroyApp(false);
		notifyDestroyed();
	}
	
	// the error alert's dismiss command
	public final void commandAction(Command c, Displayable d) {
		exitApp();
	}
	
	// static methods
	public static final void showError(String message) {
        Runtime rt = Runtime.getRuntime();
        long mem_total = rt.totalMemory()/1024;
        long mem_free = rt.freeMemory()/1024;
        
        message += "; mem: " + mem_free + "kb/" + mem_total + "kb";
        
        System.out.println(message);
        
        Alert mError = new Alert("Error", message, null, AlertType.ERROR);
        mError.setTimeout(Alert.FOREVER);
        // The display switches later, on the event thread, which may be the caller: the alert's
        // dismiss command ends the MIDlet, and the caller goes on meanwhile.
        mError.setCommandListener(midlet);
        display.setCurrent(mError);
	}
    
}
