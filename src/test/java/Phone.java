import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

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

    /** Goes back to the main menu, as a user would, and empties the record stores. */
    static void home() throws Exception
    {
        for (int i = 0; i < 10 && !"Главное меню".equals(current().getTitle()); i++)
        {
            Displayable d = current();
            press(find(d, "Назад") != null ? "Назад" : find(d, "Отмена") != null ? "Отмена" : "OK");
        }
        FeedStore.deleteAllSummary();
    }

    /** From the main menu: "Добавить каналы" → "Добавить вручную", back to the main menu. */
    static void addChannel(String name, String url) throws Exception
    {
        choose("Добавить каналы", "OK");
        Form form = (Form) choose("Добавить вручную", "OK");
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(url);
        press("Добавить");
        press("OK");
        press("Назад");
    }

    /** From the main menu: "Читать каналы", then OK on the channel; gives its chapter menu. */
    static List openChannel(String name) throws Exception
    {
        choose("Читать каналы", "OK");
        choose(name, "OK");
        return (List) waitFor(name);
    }

    /** From the chapter menu: "Загрузка", then waits for the result and gives its text. */
    static String load() throws Exception
    {
        choose("Загрузка", "OK");
        for (int i = 0; i < 200; i++)
        {
            Displayable d = current();
            if ("Загрузка".equals(d.getTitle()) && find(d, "OK") != null)
            {
                return describe(d);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no load result, showing " + describe(current()));
    }

    static void assertContains(String expected, String actual)
    {
        if (!actual.contains(expected))
        {
            throw new AssertionError("no '" + expected + "' in: " + actual);
        }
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
                Item item = ((Form) d).get(i);
                sb.append(" " + (item.getLabel() == null ? "" : item.getLabel())
                          + (item instanceof StringItem ? ((StringItem) item).getText() : ""));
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
