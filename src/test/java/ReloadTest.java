/*
 * Checks conditional reloading against a local feed server. The first load of a channel stores its
 * one new message. The second load sends back the stored entity tag, and the channel is reported
 * as unchanged and not loaded.
 */
import static org.junit.Assert.assertEquals;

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
        Phone.assertContains("Загружен канал Новости с 1 новыми сообщениями", first);
        Phone.press("OK");
        String second = Phone.load();
        Phone.assertContains("Новости не изменился последнее обновление.\n(Канал не загружен)", second);
        // The server records the request's If-None-Match header, so this proves the tag saved from
        // the first response was sent back.
        assertEquals("\"v1\"", server.ifNoneMatch);
        server.stop();
    }
}
