/*
 * Checks, after the fact, the start-up that the base class waited through, by reading private
 * static fields by reflection. It expects the logo counter at 1 and the logo flag off, the splash
 * shown with progress 100, ResManager.pack null, the main menu up (mode 5) and menu text loaded.
 * The second test asks for an image that does not exist and expects null and an Alert on the
 * display. Dismissing that Alert must end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import env.CEngine;

public class StartupTest extends GameTestBase {

    /**
     * Only static fields are read, so null stands in for the instance.
     */
    private static Object read(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void logosThenSplashWithLoadingThenMenu() throws Exception {
        // the base class waited for the menu; the way there shows in what the start left behind
        assertEquals(1, read(GameCanvas.class, "logoCounter"));
        assertFalse((Boolean) read(GameCanvas.class, "showLogo"));
        assertEquals(true, read(GameController.class, "splashShown"));
        assertEquals(100, read(GameController.class, "lastSplashProgress"));
        assertNull(ResManager.pack);
        assertEquals(5, GameController.renderMode);
        assertEquals("new game", ResManager.textNewGame);
    }

    @Test
    public void aMissingResourceShowsAnAlertWhoseDismissalEndsTheMidlet() throws Exception {
        // The failed load returns null at once; the Alert is shown afterwards through the display,
        // hence the wait.
        assertNull(ResManager.getImage("missing.png"));
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor("the alert", 5000, new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof Alert && display.getCurrent().isShown();
            }
        });
        // Delivers the Alert's dismiss command as the display would on a key press.
        display.commandAction(Alert.DISMISS_COMMAND, display.getCurrent());
        waitFor("the MIDlet to end", 5000, new Condition() {
            public boolean holds() throws Exception {
                return read(CEngine.class, "canvas") == null;
            }
        });
    }
}
