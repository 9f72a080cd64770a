/*
 * Reads a channel loaded from a two-item feed. The first item has a link and a description; the
 * second has an empty description and no link. Before each test the channel is added, loaded and
 * left on its chapter menu. The tests check the item screens, the channel info, and message
 * deletion behind a confirmation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReadTest extends OnPhone
{
    private static FeedServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new FeedServer();
        // In the first item the link comes before pubDate, so the link stays. In the second,
        // pubDate arrives while the link is still empty and is stored in its place.
        url = server.serve("/read.xml", "UTF-8",
                "<item><title>Первая</title><link>http://127.0.0.1/first</link><pubDate>Wed, 16 Dec 2026</pubDate><description>Текст первой</description></item>\n"
                + "<item><title>Вторая</title><description></description><pubDate>Wed, 16 Dec 2026</pubDate></item>");
    }

    /** A loaded channel of two messages, its chapter menu on show. */
    @Before
    public void loadChannel() throws Exception
    {
        Phone.addChannel("Чтиво", url);
        Phone.openChannel("Чтиво");
        Phone.load();
        Phone.press("OK");
    }

    @Test
    public void itemsShowTheirTextAndLinkAndAreThenRead() throws Exception
    {
        Phone.choose("Чтение", "OK");
        String first = Phone.describe(Phone.choose("Первая", "Читать"));
        // The first item shows its description and real link, and its screen offers the +url
        // command.
        Phone.assertContains("Первая: Текст первой\n\nСсылка: http://127.0.0.1/first\nЗагружено: ", first);
        assertNotNull(Phone.find(Phone.current(), "+url"));
        Phone.press("+url");
        String second = Phone.describe(Phone.choose("Вторая", "Читать"));
        // The empty description becomes the placeholder Пустой1, because it is the first empty
        // field in the whole feed. The stored pubDate is shown as publication time.
        Phone.assertContains("Вторая: Пустой1\n\nОпубликовано: Wed, 16 Dec 2026\nЗагружено: ", second);
        // The second item has no real link, so no +url command is offered.
        assertNull(Phone.find(Phone.current(), "+url"));
        Phone.press("Назад");
        // After both items are opened, the read row counts 0 of 2.
        Phone.assertContains("[Чтение (0/2)]", Phone.describe(Phone.press("Назад")));
        Phone.assertContains("[Первая]", Phone.describe(Phone.press("Назад")));
    }

    @Test
    public void infoDescribesLoadedChannel() throws Exception
    {
        String info = Phone.describe(Phone.choose("Информация", "OK"));
        Phone.assertContains("Описание: Канал для проверки\n", info);
        // The size shown equals the byte count the server sent, because the loader stores the
        // response length. The modified time comes from lastBuildDate.
        Phone.assertContains("\nВсего сообщений: 2\nИзменено: Wed, 16 Dec 2026 10:00:00 GMT\nРазмер: "
                       + server.feeds.get("/read.xml").length + "b\nURL: " + url, info);
    }

    @Test
    public void deleteMessagesAsksFirst() throws Exception
    {
        Phone.choose("Удаление сообщений", "OK");
        Phone.press("Отмена");
        // Cancelling the confirmation deletes nothing, so the store still reports both messages.
        Phone.assertContains("2 сообщений", FeedStore.getStorageInfo());
        Phone.choose("Удаление сообщений", "OK");
        Phone.press("OK");
        Phone.waitFor("Удалено 2 сообщений");
        // Once the messages are deleted, the read row counts 0 of 0 again.
        assertEquals("Чтиво: [Чтение (0/0)] [Загрузка] [Информация] [Удаление сообщений] [Удаление канала]",
                     Phone.describe(Phone.press("OK")));
    }
}
