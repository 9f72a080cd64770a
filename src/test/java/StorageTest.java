/*
 * Drives the memory-usage and disk-cleaning screens over messages stored with chosen ages. Each
 * test fills the store through the store helper, then picks menu entries and checks the totals or
 * the deletion reports that appear.
 */
import org.junit.Test;

public class StorageTest extends OnPhone
{
    private static final long DAY = 86400000L;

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
            // The timestamp is shifted back from now by the fraction of a day given, so 1.5
            // becomes 129600000 ms earlier.
            item.setTimestamp(System.currentTimeMillis() - (long) (daysAgo[i] * DAY));
            channel.addMessage(item);
        }
        FeedStore.saveChannel(channel);
    }

    @Test
    public void memoryUsageCountsStoredChannelsAndMessages() throws Exception
    {
        store(new double[] {0, 0, 0});
        // One channel holding three messages should be reported.
        Phone.assertContains("База данных\n  1 каналов\n  3 сообщений\n", Phone.describe(Phone.choose("Расход памяти", "OK")));
    }

    @Test
    public void diskCleanDeletesWhatItNames() throws Exception
    {
        // The ages are half a day, a day and a half, three days and eight days.
        store(new double[] {0.5, 1.5, 3, 8});
        Phone.choose("Очистка диска", "OK");
        Phone.choose("Сообщения > 1 недели", "OK");
        // Cancelling the one-week choice must delete nothing, so all four messages remain.
        Phone.press("Отмена");
        Phone.assertContains("4 сообщений", FeedStore.getStorageInfo());
        // The steps run in order on what is left: over two days removes the 3- and 8-day messages,
        // over one day removes the 1.5-day one, all messages removes the last one, and finally
        // only the empty channel goes.
        String[][] steps = {{"Сообщения > 2 дней", "Удалено 2 сообщений"}, {"Сообщения > 1 дня", "Удалено 1 сообщений"},
                            {"Все сообщения", "Удалено 1 сообщений"}, {"Все каналы и сообщения", "Удалено 1 каналов и 0 сообщений"}};
        for (int i = 0; i < steps.length; i++)
        {
            Phone.choose(steps[i][0], "OK");
            Phone.press("OK");
            Phone.waitFor(steps[i][1]);
            Phone.press("OK");
        }
    }
}
