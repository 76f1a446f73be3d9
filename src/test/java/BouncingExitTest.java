/*
 * Checks that the Exit item ends the MIDlet, waiting until the emulator no longer reports it as
 * current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;

public class BouncingExitTest {

    @Test
    public void exitEndsTheMidlet() throws InterruptedException {
        final BouncingMIDlet midlet = Phone.start();
        Phone.select(Phone.EXIT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
