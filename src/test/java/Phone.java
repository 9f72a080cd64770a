import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts RSSReader in MicroEmulator inside the test JVM, as shared/HOST.md shows,
 * and presses the commands the screens offer, as a user would.
 */
final class Phone
{
    static RSSReaderMIDlet midlet;

    /** Starts the MIDlet and waits for the main menu after the splash. */
    static RSSReaderMIDlet start() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "RSSReaderMIDlet",
                                    "--propertiesjad", "src/main/midlet/MANIFEST.MF"});
        midlet = (RSSReaderMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("Главное меню");
        return midlet;
    }

    static Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the screen on show has the given title (an alert: the given text start). */
    static Displayable waitFor(String title) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            Displayable d = current();
            if (d != null && (title.equals(d.getTitle()) || (d instanceof Alert && ((Alert) d).getString().startsWith(title))))
            {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen '" + title + "', showing " + describe(current()));
    }

    /** Marks the row that starts with label, then presses the command named command. */
    static Displayable choose(String label, String command) throws Exception
    {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++)
        {
            if (list.getString(i).startsWith(label))
            {
                list.setSelectedIndex(i, true);
                return press(command);
            }
        }
        throw new AssertionError("no row '" + label + "' in " + describe(list));
    }

    /** Presses a command that the screen on show offers, through the screen's own listener. */
    static Displayable press(String command) throws Exception
    {
        Displayable d = current();
        Command c = find(d, command);
        if (c == null)
        {
            throw new AssertionError("no command '" + command + "' on " + describe(d));
        }
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
        Thread.sleep(100);
        return current();
    }

    static Command find(Displayable d, String label) throws Exception
    {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++)
        {
            if (((Command) commands.elementAt(i)).getLabel().equals(label))
            {
                return (Command) commands.elementAt(i);
            }
        }
        return null;
    }

    /** The rows of a list, or the text of a form or alert. */
    static String describe(Displayable d)
    {
        if (d == null)
        {
            return "nothing";
        }
        StringBuffer sb = new StringBuffer(d.getTitle() + ":");
        if (d instanceof List)
        {
            for (int i = 0; i < ((List) d).size(); i++)
            {
                sb.append(" [" + ((List) d).getString(i) + "]");
            }
        }
        else if (d instanceof Form)
        {
            for (int i = 0; i < ((Form) d).size(); i++)
            {
                StringItem item = (StringItem) ((Form) d).get(i);
                sb.append(" " + (item.getLabel() == null ? "" : item.getLabel()) + item.getText());
            }
        }
        else if (d instanceof Alert)
        {
            sb.append(" " + ((Alert) d).getString());
        }
        return sb.toString();
    }

    private static Object call(Displayable d, String name) throws Exception
    {
        Method m = Displayable.class.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(d, new Object[0]);
    }
}
