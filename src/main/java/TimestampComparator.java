/*
 * Orders records for a record enumeration by the long that follows a leading int in each record,
 * with larger values first, so the messages that FeedStore loads come out newest first by that
 * value.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public final class TimestampComparator implements RecordComparator
{

    public final int compare(byte[] record1, byte[] record2)
    {
        int retVal = 0;

        try
        {
            long timestamp1 = 0, timestamp2 = 0;
            ByteArrayInputStream inStream = new ByteArrayInputStream(record1);
            DataInputStream indataStream = new DataInputStream(inStream);
            indataStream.readInt();
            timestamp1 = indataStream.readLong();
            indataStream.close();
            inStream.close();
            inStream = null;
            indataStream = null;

            inStream = new ByteArrayInputStream(record2);
            indataStream = new DataInputStream(inStream);
            indataStream.readInt();
            timestamp2 = indataStream.readLong();

            // For example, 100 against 200 returns FOLLOWS, so the record holding 200 is listed
            // first. If either record is too short or cannot be read, retVal stays 0, which is
            // EQUIVALENT.
            if (timestamp1 < timestamp2)
            {
                retVal = RecordComparator.FOLLOWS;
            }
            else if (timestamp1 > timestamp2)
            {
                retVal = RecordComparator.PRECEDES;
            }
            else
            {
                retVal = RecordComparator.EQUIVALENT;
            }

            indataStream.close();
            inStream.close();
            inStream = null;
            indataStream = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return retVal;
    }
}
