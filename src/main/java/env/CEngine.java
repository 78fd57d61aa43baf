package env;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * Only one GameCanvas exists per process; showError below reaches the display through the static
 * field.
 */
public class CEngine extends MIDlet {

	private static Display display = null;
	private static GameCanvas canvas = null;
	
	public CEngine() {
		System.gc();		
		display = Display.getDisplay(this);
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
		canvas.stop();
		
		canvas = null;
		display = null;
	}
	
	public final void exitApp() {
		destroyApp(false);
		notifyDestroyed();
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
        display.setCurrent(mError);
        // Polls every 50 ms until the alert is dismissed, holding the calling thread the whole
        // time.
        while (mError.isShown()) {
           try { Thread.sleep(50); } catch (Exception e) {}
        }
        
        System.exit(-1);
	}
    
}
