import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoadTest
{
    private static FeedServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new FeedServer();
        Phone.start();
    }

    @After
    public void home() throws Exception
    {
        server.delayMillis = 0;
        Phone.home();
    }

    private static String load(String url) throws Exception
    {
        Phone.addChannel("Лента", url);
        Phone.openChannel("Лента");
        return Phone.load();
    }

    private static void assertContains(String expected, String actual)
    {
        assertTrue(actual, actual.contains(expected));
    }

    @Test
    public void newItemsAreCountedAndKnownOnesIgnored() throws Exception
    {
        String url = server.serve("/utf8.xml", "UTF-8",
                "<item><title>Первая</title></item><item><title>Вторая</title></item><item><title>Третья</title></item>");
        assertContains("Загружен канал Лента с 3 новыми сообщениями (0 игнорируются)", load(url));
        assertContains("[Чтение (3/3)]", Phone.describe(Phone.press("OK")));
        assertContains("Загружен канал Лента с 0 новыми сообщениями (3 игнорируются)", Phone.load());
    }

    @Test
    public void windows1251TitlesReadAsRussian() throws Exception
    {
        load(server.serve("/cp1251.xml", "windows-1251", "<item><title>Ёлка и ёж</title></item>"));
        Phone.press("OK");
        assertContains("[Ёлка и ёж]", Phone.describe(Phone.choose("Чтение", "OK")));
    }

    @Test
    public void malformedFeedIsAParseError() throws Exception
    {
        String url = server.serve("/bad.xml", "UTF-8", "<item><title>Без конца</item>");
        assertContains("Ошибка во время парсинга RSS", load(url));
    }

    @Test
    public void noServerIsAConnectionError() throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        assertContains("Ошибка при соединении с", load("http://127.0.0.1:" + socket.getLocalPort() + "/rss.xml"));
    }

    @Test
    public void stopInterruptsSlowLoad() throws Exception
    {
        server.delayMillis = 2000;
        Phone.addChannel("Лента", server.serve("/slow.xml", "UTF-8", "<item><title>Поздно</title></item>"));
        Phone.openChannel("Лента");
        Phone.choose("Загрузка", "OK");
        Phone.waitFor("Загрузка");
        assertContains("Прервано", Phone.describe(Phone.press("Стоп")));
    }
}
