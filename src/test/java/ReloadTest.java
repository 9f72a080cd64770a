import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReloadTest
{
    @Test
    public void unchangedFeedIsNotLoadedAgain() throws Exception
    {
        FeedServer server = new FeedServer();
        server.etag = "\"v1\"";
        Phone.start();
        Phone.addChannel("Новости", server.serve("/news.xml", "UTF-8", "<item><title>Первая</title></item>"));
        Phone.openChannel("Новости");
        String first = Phone.load();
        assertTrue(first, first.contains("Загружен канал Новости с 1 новыми сообщениями"));
        Phone.press("OK");
        String second = Phone.load();
        assertTrue(second, second.contains("Новости не изменился последнее обновление.\n(Канал не загружен)"));
        assertEquals("\"v1\"", server.ifNoneMatch);
        server.stop();
    }
}
