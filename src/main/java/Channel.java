/*
 * Holds one feed channel's metadata and an in-memory list of FeedItem messages. serialize writes
 * the scalar fields to bytes through a caller-supplied stream pair, and deserialize reads them
 * back in the same order. The index is not part of the bytes: deserialize takes it as an argument,
 * and messages are never written. addMessage stamps each item with the channel's current index, so
 * the index should be set before messages are added.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Class: Channel
 */

public final class Channel
{
    /*
    *
    * A channel data structure in RMS, contains all info about a channel and its messages
    *
    */

    // Description strings
    private String title, description;

    private String url, modified;

    // Other
    private long lastUpdated, size;
    /**
     * updateInterval starts at 60 and has no setter, so only deserialize changes it. index starts
     * at -1 until setIndex or deserialize assigns it.
     */
    private int updateInterval, index;
    /**
     * Their setters ignore null, so these two stay non-null. title, description, url and modified
     * accept null, and a null there makes writeUTF throw, so serialize returns null.
     */
    private String etag, lastModifiedHeader;

    // The items, in order of appearance
    private Vector messages;    


    // Constructor
    public Channel()
    {
        title = "";
        description = "";
        url = "";
        modified = "";
        lastUpdated = 0;
        size = 0;
        updateInterval = 60;
        index = -1;
        etag = "";
        lastModifiedHeader = "";
        messages = new Vector();
    }  // End of 'Channel'



    // ---------------------------------------------------
    //
    //  Serialization (write to a byte array)
    //
    // ---------------------------------------------------

    public final byte[] serialize(ByteArrayOutputStream baos, DataOutputStream dout)
    {
        try
        {
            // Clears bytes left from an earlier call, so a stream pair shared across channels
            // yields only this channel's record.
            baos.reset();

            // The write order here must match deserialize's read order exactly, or every later
            // field is read from the wrong offset.
            dout.writeUTF(title);
            dout.writeUTF(description);
            dout.writeUTF(url);
            dout.writeUTF(modified);
            dout.writeLong(lastUpdated);
            dout.writeLong(size);

            dout.writeInt(updateInterval);

            dout.writeUTF(etag);
            dout.writeUTF(lastModifiedHeader);

            // Flush and return the byte array
            dout.flush();
            
            // toByteArray hands back a new array, so the caller keeps it even after the next
            // reset.
            return baos.toByteArray();
        }
        catch (Exception e)
        {
            // Any write failure returns null instead of a partial record, so callers must check
            // for null.
            return null;
        }
    }  // End of 'serialize'

    
    

    // ---------------------------------------------------
    //
    //  Deserialization (read from a byte array)
    //
    // ---------------------------------------------------
    
    public final static Channel deserialize(byte[] bytes, int length, int index)
    {
        if (bytes == null)
        {
            return null;
        }
        
        // Append all data to the channel instance
        try
        {
            Channel chan = new Channel();
            // Only the first length bytes are parsed, so a buffer larger than the record can be
            // passed.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes, 0, length);
            DataInputStream din = new DataInputStream(bais);

            // Read the info
            chan.setTitle(din.readUTF());
            chan.setDescription(din.readUTF());
            chan.setUrl(din.readUTF());
            chan.setModified(din.readUTF());
            chan.setLastUpdated(din.readLong());
            chan.setSize(din.readLong());

            // Assigned directly because Channel has no setter for the interval.
            chan.updateInterval = din.readInt();

            chan.setEtag(din.readUTF());
            chan.setLastModifiedHeader(din.readUTF());
            // The index comes from the caller, typically the record's id, since it is not stored
            // in the bytes.
            chan.setIndex(index);
        
            din.close();
            bais.close();

            return chan;
        }
        catch (Exception e)
        {
            // Truncated or malformed data, for example an EOFException from a short buffer,
            // returns null rather than a half-filled channel.
            return null;
        }
    }  // End of 'deserialize'



    // Setters
    public final void setTitle(String title)
    {
        this.title = title;
    }
    public final void setDescription(String descr)
    {
        this.description = descr;
    }
    public final void setUrl(String url)
    {
        this.url = url;
    }
    public final void setModified(String modified)
    {
        this.modified = modified;
    }
    public final void setLastUpdated(long millis)
    {
        lastUpdated = millis;
    }
    public final void setIndex(int index)
    {
        this.index = index;
    }
    public final void setSize(long size)
    {
        this.size = size;
    }
    public final void setEtag(String etag)
    {
        // A null argument leaves the previous value, empty by default, in place.
        if (etag != null)
        {
            this.etag = etag;
        }
    }
    public final void setLastModifiedHeader(String lastModified)
    {
        if (lastModified != null)
        {                
            this.lastModifiedHeader = lastModified;
        }
    }

    
    // Append
    public final void addMessage(FeedItem msg)
    {
        // Tie the message to this channel's record id
        msg.setChannelId(getIndex());

        messages.addElement(msg);
    }
    
    // Getters
    public final String getTitle()
    {
        return title;
    }
    public final String getDescription()
    {
        return description;
    }
    public final String getUrl()
    {
        return url;
    }
    public final int getMessageCount()
    {
        return messages.size();
    }
    public final int getUpdateInterval()
    {
        return updateInterval;
    }
    public final String getModified()
    {
        return modified;
    }
    public final long getLastUpdated()
    {
        return lastUpdated;
    }
    public final long getSize()
    {
        return size;
    }
    public final String getEtag()
    {
        return etag;
    }
    public final String getLastModifiedHeader()
    {
        return lastModifiedHeader;
    }    
    public final FeedItem getMessage(int index)
    {
        try
        {
            // An index outside 0..getMessageCount()-1 throws inside elementAt and is turned into a
            // null return.
            return (FeedItem) messages.elementAt(index);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    public final int getIndex()
    {
        return index;
    }
    
} // End of class 'Channel'
