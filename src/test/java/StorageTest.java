import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest
{
    private static final long DAY = 86400000L;

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @After
    public void home() throws Exception
    {
        Phone.home();
    }

    /** Stores a channel whose messages were loaded the given numbers of days ago. */
    private static void store(double[] daysAgo)
    {
        Channel channel = new Channel();
        channel.setTitle("Архив");
        FeedStore.saveChannel(channel);
        for (int i = 0; i < daysAgo.length; i++)
        {
            FeedItem item = new FeedItem();
            item.setTitle("Сообщение " + i);
            item.setTimestamp(System.currentTimeMillis() - (long) (daysAgo[i] * DAY));
            channel.addMessage(item);
        }
        FeedStore.saveChannel(channel);
    }

    private static void assertContains(String expected, String actual)
    {
        assertTrue(actual, actual.contains(expected));
    }

    @Test
    public void memoryUsageCountsStoredChannelsAndMessages() throws Exception
    {
        store(new double[] {0, 0, 0});
        assertContains("База данных\n  1 каналов\n  3 сообщений\n", Phone.describe(Phone.choose("Расход памяти", "OK")));
    }

    @Test
    public void diskCleanDeletesWhatItNames() throws Exception
    {
        store(new double[] {0.5, 1.5, 3, 8});
        Phone.choose("Очистка диска", "OK");
        Phone.choose("Сообщения > 1 недели", "OK");
        Phone.press("Отмена");
        assertContains("4 сообщений", FeedStore.getStorageInfo());
        Phone.choose("Сообщения > 2 дней", "OK");
        Phone.press("OK");
        Phone.waitFor("Удалено 2 сообщений");
        Phone.press("OK");
        Phone.choose("Сообщения > 1 дня", "OK");
        Phone.press("OK");
        Phone.waitFor("Удалено 1 сообщений");
        Phone.press("OK");
        Phone.choose("Все сообщения", "OK");
        Phone.press("OK");
        Phone.waitFor("Удалено 1 сообщений");
        Phone.press("OK");
        Phone.choose("Все каналы и сообщения", "OK");
        Phone.press("OK");
        Phone.waitFor("Удалено 1 каналов и 0 сообщений");
    }
}
