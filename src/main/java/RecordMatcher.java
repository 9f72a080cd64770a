import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

/**
 * A record matcher.
 * 
 * Does so by scanning RMS records for identifaction and id, timestamp value, and read status.
 */
public final class RecordMatcher implements RecordFilter {

    /* Constants */
    public static int NO_ID = -1;
    /**
     * A criterion is off at or below its constant: an id of -1 or less, or an olderThan of 0 or
     * less, matches anything.
     */
    public static int NO_TIME = 0;
    public static int MODE_ANY = 0;
    public static int MODE_TRUE = 1;
    public static int MODE_FALSE = 2;

    /* Variables */
    private int id;
    private long olderThan;
    private int mode;
    private ByteArrayInputStream byteStream;
    private DataInputStream dataStream;

    /**
     * Constructor.
     * 
     * @param id to check
     * @param olderThan time to compare
     * @param mode for match
     */
    public RecordMatcher(int id, long olderThan, int mode) {
        this.id = id;
        this.olderThan = olderThan;
        this.mode = mode;
    }
    
    /**
     * Determines a record match.
     *
     * @param blob byte representation
     * @return <code>true</code> if byte representation matches criteria
     */
    public final boolean matches(byte[] blob) {
        // The blob must begin with an int, a long and a boolean, the order in which
        // FeedItem.serialize writes channelId, timestamp and read. MODE_ANY leaves the boolean
        // unread. A short blob throws and yields false.
        boolean result = false;
        try {
            result = true;

            // Open data input stream
            byteStream = new ByteArrayInputStream(blob);
            dataStream =
                new DataInputStream(byteStream);

            // If ID criteria set
            if (id > NO_ID) {
                // And record ID doesn't match, record doesn't match
                result = dataStream.readInt() == id;
            }

            // Otherwise go to the next stage; skip ID in data stream
            else
                dataStream.readInt();
			
            // If time criteria set
            if (olderThan > NO_TIME) {
                // If still possible match
                if (result) {
                    // And record time is greater than criteria, record doesn't match
                    result = dataStream.readLong() < olderThan;
                }
            }
            
            // Otherwise go to the next stage; skip time in data stream
            else {
                // Read even when unused, so the stream reaches the boolean.
                dataStream.readLong();
            }
            
            // If read state criteria set
            if (mode == MODE_TRUE) {
                // If still possible match
                if (result) {
                    // And record is not read, record doesn't match
                    result = dataStream.readBoolean();
                }
            }
            
            else if (mode == MODE_FALSE) {
                // Once result is false, the remaining fields are not read and result stays false.
                if (result) {
                    result = !dataStream.readBoolean();
                }
            }
            
            // Close streams
            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }
}
