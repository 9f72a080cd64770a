import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * An RSS feed loader.
 * Fetches and parses RSS for a specific feed.
 */
public final class FeedLoader implements CommandListener {

    // Tags we might encounter
    protected static String itemTag = "item";
    protected static String pubDateTag = "pubDate";
    protected static String titleTag = "title";
    protected static String descriptionTag = "description";
    protected static String linkTag = "link";
    protected static String lastbuilddateTag = "lastBuildDate";
    protected static String dcdateTag = "dc:date";
    
    private FeedLoaderThread loader;
    /** Number of new messages added when loading has completed */
    protected int newItemCount;
    private RSSReaderMIDlet midlet;

    /**
     * Creates loader.
     * 
     * @param midlet application
     */
    public FeedLoader(RSSReaderMIDlet midlet) {
        this.midlet = midlet;
        newItemCount = 0;
    }

    /**
     * Starts loading the channel in a background thread, which shows the progress panel.
     *
     * @param channel containing base URL
     * @param listener for result
     */
    protected final void startLoading(Channel channel, CommandListener listener) {
          // Reset before each load. The worker thread writes the final count only after a
          // successful save, so a cancelled or failed load leaves 0.
          newItemCount = 0;
          loader = new FeedLoaderThread(channel, midlet, this, listener);
          loader.start();
    }

    /**
     * Event delegation for cancel button.
     *
     * @param c command in question
     * @param d panel on which this happened
     */
    public final void commandAction(Command c, Displayable d) {
        // Expects startLoading to have run, because loader is created there and is null until
        // then.
        loader.cancel();
    }

}
