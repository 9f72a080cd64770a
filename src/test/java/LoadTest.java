/*
 * Loads feeds from one shared FeedServer. The load helper adds a channel named Лента, opens it and
 * returns the text of the result form. The tests check new and ignored counts, windows-1251 text,
 * a parse error, a connection error and a cancelled slow load. Each test can add Лента again
 * because OnPhone empties the record stores after every test.
 */
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoadTest extends OnPhone
{
    private static FeedServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new FeedServer();
    }

    private static String load(String url) throws Exception
    {
        Phone.addChannel("Лента", url);
        Phone.openChannel("Лента");
        return Phone.load();
    }

    @Test
    public void newItemsAreCountedAndKnownOnesIgnored() throws Exception
    {
        String url = server.serve("/utf8.xml", "UTF-8",
                "<item><title>Первая</title></item><item><title>Вторая</title></item><item><title>Третья</title></item>");
        // The status shows the user's name Лента, not the feed's own title, because a title
        // already set on the channel is kept.
        Phone.assertContains("Загружен канал Лента с 3 новыми сообщениями (0 игнорируются)", load(url));
        // OK on the result leaves the chapter menu, whose read row now counts 3 of 3.
        Phone.assertContains("[Чтение (3/3)]", Phone.describe(Phone.press("OK")));
        // The second load fetches the same three titles; they are already indexed, so all three
        // are counted as ignored.
        Phone.assertContains("Загружен канал Лента с 0 новыми сообщениями (3 игнорируются)", Phone.load());
    }

    @Test
    public void windows1251TitlesReadAsRussian() throws Exception
    {
        load(server.serve("/cp1251.xml", "windows-1251", "<item><title>Ёлка и ёж</title></item>"));
        Phone.press("OK");
        Phone.assertContains("[Ёлка и ёж]", Phone.describe(Phone.choose("Чтение", "OK")));
    }

    @Test
    public void malformedFeedIsAParseError() throws Exception
    {
        // The title is left open when the item closes, so the parser throws XmlPullParserException
        // and the parse message is shown.
        String url = server.serve("/bad.xml", "UTF-8", "<item><title>Без конца</item>");
        Phone.assertContains("Ошибка во время парсинга RSS", load(url));
    }

    @Test
    public void noServerIsAConnectionError() throws Exception
    {
        // Binding to port 0 and closing at once yields a port with nothing listening, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        Phone.assertContains("Ошибка при соединении с", load("http://127.0.0.1:" + socket.getLocalPort() + "/rss.xml"));
    }

    @Test
    public void stopInterruptsSlowLoad() throws Exception
    {
        FeedServer slow = new FeedServer();
        // Two seconds keep the request blocked while Stop is pressed.
        slow.delayMillis = 2000;
        Phone.addChannel("Лента", slow.serve("/slow.xml", "UTF-8", "<item><title>Поздно</title></item>"));
        Phone.openChannel("Лента");
        Phone.choose("Загрузка", "OK");
        Phone.waitFor("Загрузка");
        // Stop shows the cancelled text at once without waiting for the blocked request to end.
        Phone.assertContains("Прервано", Phone.describe(Phone.press("Стоп")));
    }
}
