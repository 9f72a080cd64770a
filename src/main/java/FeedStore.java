/*
 * Persists channels and their messages in two MIDP record stores, one for channel records and one
 * for message records, and provides loading, saving, counting, deletion and a storage report over
 * them. Each method opens the store it needs, works on it and closes it on its normal path. The
 * record ids returned by the stores are kept on the Channel and FeedItem objects and decide
 * whether a later save adds a record or overwrites one. Messages are tied to a channel through a
 * RecordMatcher built from the channel's record id, and they are loaded in TimestampComparator
 * order. Failures become null, -1, false, a partial count or fallback text instead of exceptions.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class FeedStore
{

    /**
     * Any method that opens these stores with createIfNecessary true creates them if they are
     * missing.
     */
    private static String channelStoreName = "RSS каналы";
    private static String messageStoreName = "RSS сообщения";

    /**
     * Maps the first UTF string of each channel record to its record id as an Integer; the add
     * screen uses it for duplicate checks. Both an empty store and any failure give null, so
     * callers must treat null as having no channels.
     */
    public static Hashtable loadChannelIndex()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(channelStoreName, true);

            if (store.getNumRecords() == 0)
            {
                store.closeRecordStore();
                return null;
            }

            // stream through the stored channels and get their names
            RecordEnumeration records = store.enumerateRecords(null, null, false);

            Hashtable table = new Hashtable(store.getNumRecords());

            while (records.hasNextElement())
            {
                int index = records.nextRecordId();
                ByteArrayInputStream inStream = new ByteArrayInputStream(store.getRecord(index));
                DataInputStream datastream = new DataInputStream(inStream);
                // If two records begin with the same string, the one enumerated later replaces the
                // earlier id.
                table.put(datastream.readUTF(), new Integer(index));
                inStream.close();
                inStream = null;
                datastream.close();
                datastream = null;
            }

            records.destroy();
            records = null;
            store.closeRecordStore();
            return table;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Reads the channel record, then adds every message record that the matcher ties to the
     * channel's id, in the order TimestampComparator gives. Returns null if the channel cannot be
     * read or parsed.
     */
    public static Channel loadChannel(int id)
    {
        RecordStore store = null;
        try
        {
            Channel channel = null;
            int size = 0;
            store = RecordStore.openRecordStore(channelStoreName, true);
            // The buffer is the record size plus one byte, with a minimum of 100 bytes, and is
            // reused for messages: a 40-byte channel gets 100 bytes, and a later 150-byte message
            // replaces it with a 170-byte buffer.
            byte[] record = new byte[Math.max(100, store.getRecordSize(id) + 1)];

            size = store.getRecord(id, record, 0);
            store.closeRecordStore();

            channel = Channel.deserialize(record, size, id);
            if (channel == null)
            {
                return null;
            }

            store = RecordStore.openRecordStore(messageStoreName, true);

            RecordEnumeration records = store.enumerateRecords(new RecordMatcher(channel.getIndex(), RecordMatcher.NO_TIME, RecordMatcher.MODE_ANY), new TimestampComparator(), false);

            while (records.hasNextElement())
            {
                int index = records.nextRecordId();
                size = store.getRecordSize(index);
                // Grown only when too small, with 20 bytes of slack, so one buffer serves every
                // message record.
                if (size > record.length)
                {
                    record = new byte[size + 20];
                }
                size = store.getRecord(index, record, 0);
                FeedItem message = FeedItem.deserialize(record, size, index);
                channel.addMessage(message);
            }

            records.destroy();
            records = null;
            store.closeRecordStore();

            return channel;
        }
        catch (Exception e)
        {
            closeQuietly(store);
            return null;
        }
    }

    /**
     * Writes the channel record, then each message it holds, adding a record for each object whose
     * id is -1 and overwriting the record of any other. Returns the channel's record id, or -1 for
     * a null channel or a storage failure; a failure inside the message loop can leave the channel
     * saved with only some of its messages.
     */
    public static int saveChannel(Channel channel)
    {
        ByteArrayOutputStream outStream = null;
        DataOutputStream dataStream = null;
        RecordStore store = null;

        try
        {
            byte[] binary = null;

            if (channel == null)
            {
                return -1;
            }

            outStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(outStream);

            store = RecordStore.openRecordStore(channelStoreName, true);

            // The same byte and data stream pair is handed to every serialize call in this method
            // and is closed once in finally.
            binary = channel.serialize(outStream, dataStream);

            if (channel.getIndex() == -1)
            {
                // The new id is stored back, so the next save of this object overwrites its record
                // and does not add another.
                channel.setIndex(store.addRecord(binary, 0, binary.length));
            }
            else
            {
                store.setRecord(channel.getIndex(), binary, 0, binary.length);
            }
            store.closeRecordStore();

            store = RecordStore.openRecordStore(messageStoreName, true);

            int messageCount = channel.getMessageCount();

            for (int i = 0; i < messageCount; i++)
            {
                FeedItem message = channel.getMessage(i);
                binary = message.serialize(outStream, dataStream);
                if (message.getRecordId() == -1)
                {
                    message.setRecordId(store.addRecord(binary, 0, binary.length));
                }
                else
                {
                    store.setRecord(message.getRecordId(), binary, 0, binary.length);
                }
            }
            store.closeRecordStore();

            return channel.getIndex();
        }
        catch (Exception e)
        {
            closeQuietly(store);
            return -1;
        }
        finally
        {
            try
            {
                if (dataStream != null && outStream != null)
                {
                    dataStream.close();
                    outStream.close();
                }
                dataStream = null;
                outStream = null;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes only the channel record; the channel's message records stay in the message store.
     * The store is opened without creating it, so a missing store or an invalid id gives false.
     */
    public static boolean deleteChannel(Channel channel)
    {
        try
        {
            if (channel == null || channel.getIndex() < 0)
            {
                return false;
            }
            RecordStore store = RecordStore.openRecordStore(channelStoreName, false);
            store.deleteRecord(channel.getIndex());
            store.closeRecordStore();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Each count is taken just before its whole store is deleted; a missing store counts as 0.
     */
    public static String deleteAllSummary()
    {
        return "Удалено " + deleteStore(channelStoreName) + " каналов и " + deleteStore(messageStoreName) + " сообщений";
    }

    public static String deleteMessagesSummary()
    {
        return "Удалено " + deleteStore(messageStoreName) + " сообщений";
    }

    /**
     * Deletes every message record the matcher accepts; on a failure it still reports the records
     * deleted so far, and a missing store reports 0.
     */
    public static String deleteMessagesBefore(RecordMatcher match)
    {
        int total = 0;
        try
        {
            RecordStore store = RecordStore.openRecordStore(messageStoreName, false);
            RecordEnumeration records = store.enumerateRecords(match, null, false);
            while (records.hasNextElement())
            {
                store.deleteRecord(records.nextRecordId());
                ++total;
            }
            records.destroy();
            records = null;
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        return "Удалено " + total + " сообщений";
    }

    /** Closes a store that a failed operation left open; a store already closed is ignored. */
    private static void closeQuietly(RecordStore store)
    {
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Counts the records, closes the store and deletes it whole; because total is set before
     * deleteRecordStore, a failed delete still returns the count. Opening with createIfNecessary
     * false makes a missing store return 0 and keeps it from being created.
     */
    private static int deleteStore(String name)
    {
        int total = 0;
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            total = store.getNumRecords();
            store.closeRecordStore();
            store = null;
            RecordStore.deleteRecordStore(name);
            return total;
        }
        catch (Exception e)
        {
        }
        return total;
    }

    /**
     * Counts the message records accepted by a matcher built from channelId with MODE_FALSE; -1
     * means the store could not be used, which is distinct from a count of 0.
     */
    public static int countMessages(int channelId)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(messageStoreName, true);
            RecordEnumeration records = store.enumerateRecords(new RecordMatcher(channelId, RecordMatcher.NO_TIME, RecordMatcher.MODE_FALSE), null, false);
            int count = records.numRecords();
            records.destroy();
            records = null;
            store.closeRecordStore();
            return count;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Reports the record counts and sizes of both stores plus heap use, each size in whole
     * kilobytes by integer division, so 3000 bytes shows as 2 kb.
     */
    public static String getStorageInfo()
    {
        int used = 0;
        int avail = 0;
        RecordStore store;
        try
        {
            store = RecordStore.openRecordStore(channelStoreName, true);
            used += store.getSize();
            avail = store.getSizeAvailable();

            RecordStore store2 = RecordStore.openRecordStore(messageStoreName, true);
            used += store2.getSize();
            // The free-space figure shown is the smaller of the two stores' values.
            avail = Math.min(avail, store2.getSizeAvailable());

            String info = "База данных\n  " + store.getNumRecords() + " каналов\n  " + store2.getNumRecords() + " сообщений\n";
            info += "  Занято: " + (used / 1024) + "кб\n";
            info += "  Свободно: " + (avail / 1024) + "кб";
            // Heap in use is total memory minus free memory at the moment of the call.
            info += "\nПамять\n  Занято: " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024) + "кб\n";
            info += "  Свободно: " + (Runtime.getRuntime().freeMemory() / 1024) + "кб";

            store.closeRecordStore();
            store2.closeRecordStore();
            store = null;
            store2 = null;

            return info;
        }
        catch (RecordStoreNotFoundException rsnf)
        {
            return "Занято: 0б\nСвободно: ?б";

        }
        catch (Exception e)
        {

            return "Занято: 0б\nСвободно: ?б";
        }
    }
}
