import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Represents a single item from a RSS feed.
 * 
 * A feed item contains several fields which defines the message
 * that feed contains; title, desctiption, timestamp and so on.
 */
public
final
class
FeedItem
{
	private int channelId;
	private String title;
	private String description;
	private String link = "";
	private long timestamp;
	private boolean read;
	private int recordId;
	
	public
	FeedItem()
	{
		title = "";
		description = "";
		timestamp = System.currentTimeMillis();
		read = false;
		// -1 marks an item that has no record yet.
		recordId = -1;
	} // FeedItem constructor
	
	/**
	 * Serializes the feed item and returns serialized data stream.
	 * The streams are prepared by the caller and passed in; the byte
	 * stream is reset before writing.
	 * 
	 * @param outputStream A prepared output stream
	 * @param dataOutputStream A prepared data output stream
	 * @return byte array which represents the serialized FeedItem, or null if serialization failed
	 */
	public 
	final
	byte[]
	serialize(ByteArrayOutputStream outputStream, DataOutputStream dataOutputStream)
	{
		try
		{
			// Clears bytes from a previous item. dataOutputStream must write into outputStream,
			// and flush must come before toByteArray so buffered bytes are included.
			outputStream.reset();
			// Field order must match deserialize. RecordMatcher reads the leading int, long and
			// boolean, and recordId is not written.
			dataOutputStream.writeInt(channelId);
			dataOutputStream.writeLong(timestamp);
			dataOutputStream.writeBoolean(read);
			// writeUTF throws on strings over 65535 encoded bytes, which makes this method return
			// null.
			dataOutputStream.writeUTF(title);
			dataOutputStream.writeUTF(description);
			dataOutputStream.writeUTF(link);
			
			dataOutputStream.flush();
			
			return outputStream.toByteArray();
		}
		
		catch (Exception e)
		{
			return null;
		} // catch (General Exception)
	} // serialize()

	/**
	 * Takes byte stream representing a serialized FeedItem object and creates an
	 * object from the stream.
	 * 
	 * @param blob A byte array created by serialize() of an Object of FeedItem type
	 * @param length number of bytes of the blob to read
	 * @param recordId record id to assign to the item
	 * @return An object of FeedItem assembled from the serialized stream
	 */
	public
	static
	FeedItem
	deserialize(byte[] blob, int length, int recordId)
	{
		if (blob == null)
			return null;
			
		try
		{
			FeedItem item = new FeedItem();
			item.setRecordId(recordId);
			// length bounds the read, so a larger reused buffer can be passed in.
			ByteArrayInputStream inputStream =
					new ByteArrayInputStream(blob, 0, length);
					
			DataInputStream dataInputStream =
					new DataInputStream(inputStream);
			
			item.setChannelId(dataInputStream.readInt());
			item.setTimestamp(dataInputStream.readLong());
			item.setRead(dataInputStream.readBoolean());
			item.setTitle(dataInputStream.readUTF());
			item.setDescription(dataInputStream.readUTF());
			item.setLink(dataInputStream.readUTF());
			
			// Close streams
			dataInputStream.close();
			inputStream.close();

			return item;
		}
		
		catch (Exception e)
		{
			// Truncated or malformed data yields null rather than an exception.
			return null;
		} // catch (General Exception)
	} // deserialize()
	
	public
	final
	void
	setChannelId(int channelId)
	{
		this.channelId = channelId;
	}
	
	public
	final
	void
	setRecordId(int recordId)
	{
		this.recordId = recordId;
	}
	
	public
	final
	void
	setTitle(String title)
	{
		this.title = title;
	}
	
	public
	final
	void
	setDescription(String description)
	{
		this.description = description;
	}
	
	public
	final
	void
	setLink(String link)
	{
		this.link = link;
	}
	
	public
	final
	void
	setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public
	final
	void
	setRead(boolean read)
	{
		this.read = read;
	}
	
	public
	final
	boolean
	isRead()
	{
		return read;
	}
	
	public
	final
	int
	getRecordId()
	{
		return recordId;
	}
	
	public
	final
	String
	getTitle()
	{
		return title;
	}
	
	public
	final
	String
	getDescription()
	{
		return description;
	}
	
	public
	final
	String
	getLink()
	{
		return link;
	}
	
	public
	final
	long
	getTimestamp()
	{
		return timestamp;
	}

} // FeedItem
