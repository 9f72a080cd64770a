/*
 * Starts its own MIDlet rather than the shared OnPhone one, sends the exit command straight to the
 * MIDlet, and expects the emulator to no longer hold an RSSReaderMIDlet.
 */
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.start();
        Displayable menu = Phone.current();
        Phone.midlet.commandAction(Phone.find(menu, "Выход"), menu);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RSSReaderMIDlet);
    }
}
