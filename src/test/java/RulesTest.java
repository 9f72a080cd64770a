/*
 * Checks rules kept by the storage and text layer without going through any screen. It covers
 * which serialized records RecordMatcher accepts and how a channel with its messages round-trips
 * through FeedStore. It also covers how TextDecoder turns raw bytes carried in a string into text,
 * and how ItemListScreen.formatAge spells out an age.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class RulesTest extends OnPhone
{
    private static byte[] record(int channel, long timestamp, boolean read)
    {
        FeedItem item = new FeedItem();
        item.setChannelId(channel);
        item.setTimestamp(timestamp);
        item.setRead(read);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // serialize writes through the data stream into out and returns the bytes, giving a record
        // in the same form that matches() is handed below.
        return item.serialize(out, new DataOutputStream(out));
    }

    @Test
    public void recordMatcherCombinesIdTimeAndReadCriteria()
    {
        byte[] unread = record(3, 1000, false);
        assertTrue(new RecordMatcher(3, RecordMatcher.NO_TIME, RecordMatcher.MODE_ANY).matches(unread));
        assertFalse(new RecordMatcher(4, RecordMatcher.NO_TIME, RecordMatcher.MODE_ANY).matches(unread));
        // Together with the next line this shows the time bound is strict: a record stamped 1000
        // passes a limit of 1001 but not a limit of 1000.
        assertTrue(new RecordMatcher(RecordMatcher.NO_ID, 1001, RecordMatcher.MODE_ANY).matches(unread));
        assertFalse(new RecordMatcher(RecordMatcher.NO_ID, 1000, RecordMatcher.MODE_ANY).matches(unread));
        // MODE_FALSE accepts unread records and MODE_TRUE rejects them.
        assertTrue(new RecordMatcher(3, RecordMatcher.NO_TIME, RecordMatcher.MODE_FALSE).matches(unread));
        assertFalse(new RecordMatcher(3, RecordMatcher.NO_TIME, RecordMatcher.MODE_TRUE).matches(unread));
        // A read record passes when id, time and read criteria all agree.
        assertTrue(new RecordMatcher(3, 1001, RecordMatcher.MODE_TRUE).matches(record(3, 1000, true)));
        // A wrong id alone fails the match even though the time and read criteria would pass.
        assertFalse(new RecordMatcher(4, 1001, RecordMatcher.MODE_FALSE).matches(unread));
        // A two-byte array is rejected even with every criterion left open.
        assertFalse(new RecordMatcher(RecordMatcher.NO_ID, RecordMatcher.NO_TIME, RecordMatcher.MODE_ANY).matches(new byte[2]));
    }

    @Test
    public void channelAndItsMessagesSurviveStoreNewestFirst() throws Exception
    {
        // A message of another channel is stored first, so loading by id must skip records that
        // belong to a different channel.
        Channel other = new Channel();
        other.setTitle("Другой");
        FeedStore.saveChannel(other);
        other.addMessage(new FeedItem());
        FeedStore.saveChannel(other);

        Channel channel = new Channel();
        channel.setTitle("Канал");
        channel.setDescription("Описание");
        channel.setUrl("http://127.0.0.1/rss.xml");
        channel.setModified("вчера");
        channel.setLastUpdated(123456789L);
        channel.setSize(4096);
        channel.setEtag("\"e1\"");
        channel.setLastModifiedHeader("Wed, 16 Dec 2026 10:00:00 GMT");
        // This first save returns the id that loadChannel takes and getIndex reports back.
        int id = FeedStore.saveChannel(channel);
        // Messages are added out of time order to show that loading sorts them.
        long[] times = {2000, 3000, 1000};
        for (int i = 0; i < times.length; i++)
        {
            FeedItem item = new FeedItem();
            item.setTitle("Сообщение " + times[i]);
            item.setDescription("Текст");
            item.setLink("http://127.0.0.1/" + i);
            item.setTimestamp(times[i]);
            // Only the second item, stamped 3000, is marked read.
            item.setRead(i == 1);
            channel.addMessage(item);
        }
        FeedStore.saveChannel(channel);

        Channel loaded = FeedStore.loadChannel(id);
        // The update interval is never set here, yet it reads back as 60.
        assertEquals("Канал|Описание|http://127.0.0.1/rss.xml|вчера|123456789|4096|60|\"e1\"|Wed, 16 Dec 2026 10:00:00 GMT|" + id,
                     loaded.getTitle() + "|" + loaded.getDescription() + "|" + loaded.getUrl() + "|" + loaded.getModified()
                     + "|" + loaded.getLastUpdated() + "|" + loaded.getSize() + "|" + loaded.getUpdateInterval() + "|"
                     + loaded.getEtag() + "|" + loaded.getLastModifiedHeader() + "|" + loaded.getIndex());
        StringBuffer messages = new StringBuffer();
        for (int i = 0; i < loaded.getMessageCount(); i++)
        {
            FeedItem item = loaded.getMessage(i);
            messages.append(item.getTitle() + "," + item.getTimestamp() + "," + item.getDescription() + ","
                            + item.getLink() + "," + item.isRead() + ";");
        }
        // Order is newest first (3000, 2000, 1000), while the link suffix still shows each item's
        // insertion position (1, 0, 2).
        assertEquals("Сообщение 3000,3000,Текст,http://127.0.0.1/1,true;Сообщение 2000,2000,Текст,http://127.0.0.1/0,false;"
                     + "Сообщение 1000,1000,Текст,http://127.0.0.1/2,false;", messages.toString());
        assertEquals(2, FeedStore.countMessages(id));
        // A loaded channel saved again overwrites its records instead of adding new ones.
        FeedStore.saveChannel(loaded);
        assertEquals(3, FeedStore.loadChannel(id).getMessageCount());
    }

    @Test
    public void textDecoderReadsWindows1251AndUtf8() throws Exception
    {
        String cp1251 = new String(new byte[] {(byte) 0xa8, (byte) 0xb8, (byte) 0xc0, (byte) 0xff, '!'}, "ISO-8859-1");
        assertEquals("ЁёАя!", TextDecoder.decodeText(cp1251, "windows-1251"));
        assertEquals("ЁёАя!", TextDecoder.decodeText(cp1251, "WIN"));
        assertEquals(cp1251, TextDecoder.decodeText(cp1251, "KOI8-R"));
        assertEquals("Привет", TextDecoder.decodeText(new String("Привет".getBytes("UTF-8"), "ISO-8859-1"), "utf-8"));
    }

    @Test
    public void formatAgeShowsEachUnitFromTheLargestReached()
    {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which is one day, one hour, one minute
        // and one second.
        assertEquals("1д 1ч 1м 1с назад", ItemListScreen.formatAge(0, 90061000L));
        // Exactly one hour still prints zero minutes and seconds, because every unit below the
        // largest one reached is shown.
        assertEquals("1ч 0м 0с назад", ItemListScreen.formatAge(0, 3600000L));
        // When the second time is before the first, no unit is printed and only the suffix
        // remains.
        assertEquals("назад", ItemListScreen.formatAge(1000, 500));
    }
}
