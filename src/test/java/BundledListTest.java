/*
 * Drives the MIDlet through the Phone helpers from an empty main menu, as OnPhone arranges for
 * each test. The tests cover three things: adding channels marked in the bundled list, refusing an
 * add with nothing marked, and star images that unread items get only the first time their list is
 * shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class BundledListTest extends OnPhone
{
    @Test
    public void twoMarkedChannelsAreAdded() throws Exception
    {
        Phone.choose("Добавить каналы", "OK");
        List list = (List) Phone.choose("Выбрать из списка", "OK");
        assertEquals("Список каналов", list.getTitle());
        // The two row texts are read before adding, so the final check holds whatever the bundled
        // list contains.
        String first = list.getString(0), second = list.getString(1);
        list.setSelectedIndex(0, true);
        list.setSelectedIndex(1, true);
        Phone.press("Добавить");
        // waitFor also accepts an alert whose text starts with the given words, and this result
        // arrives as such an alert.
        Phone.waitFor("2 канал(ов) добавлен(о)");
        Phone.press("OK");
        Phone.press("Назад");
        // describe writes each list row in brackets, so the bracketed names match whole rows of
        // the channel list.
        String channels = Phone.describe(Phone.choose("Читать каналы", "OK"));
        Phone.assertContains("[" + first + "]", channels);
        Phone.assertContains("[" + second + "]", channels);
    }

    @Test
    public void nothingMarkedIsAnError() throws Exception
    {
        Phone.choose("Добавить каналы", "OK");
        Phone.choose("Выбрать из списка", "OK");
        // No row is marked here, so the add has nothing to take.
        Phone.press("Добавить");
        Phone.waitFor("Каналы не добавлены");
    }

    @Test
    public void unreadItemsAreStarredOnFirstListingOnly() throws Exception
    {
        FeedServer server = new FeedServer();
        // serve returns a URL carrying the port the server was given, so the channel points at
        // this server.
        Phone.addChannel("Звёзды", server.serve("/star.xml", "UTF-8",
                "<item><title>Один</title></item><item><title>Два</title></item>"));
        Phone.openChannel("Звёзды");
        Phone.load();
        Phone.press("OK");
        List items = (List) Phone.choose("Чтение", "OK");
        assertNotNull(Phone.midlet.starImage);
        assertEquals(Phone.midlet.starImage, items.getImage(0));
        assertEquals(Phone.midlet.starImage, items.getImage(1));
        // The same item list is opened a second time; by then both items are expected to have lost
        // their star image.
        Phone.press("Назад");
        items = (List) Phone.choose("Чтение", "OK");
        assertNull(items.getImage(0));
        assertNull(items.getImage(1));
        server.stop();
    }
}
