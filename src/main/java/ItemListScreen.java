import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Shows items in a channel.
 * User may select one and switch to item screen, or they can back out to the channel screen.
 */
public final class ItemListScreen extends List implements CommandListener {

    /** The application which switches us between UI screens. */
    private RSSReaderMIDlet midlet;
    
    /** The channel screen that this item screen can back out to. */
    private ChannelListScreen channelList;
    
    /** Reads a single item chapter on the current (super) screen. */
    private Command readCommand;
    
    /** Adds the current link as a new channel. */
    private Command linkCommand;
    
    /** Contains all the items for the list. */
    private Channel channel;
    
    /** Holds the view of items in the currently selected chapter. */
    private Form itemForm;
    
    /** Currently showing individual items. */
    private boolean showingItem;
    
    /** The message being read */
    private FeedItem currentItem;
    
    /** Formats item load time */
    private Calendar calendar;
    
    /**
     * Builds the list at once, which marks every item read and saves the channel.
     */
    public ItemListScreen(RSSReaderMIDlet midlet, ChannelListScreen parent, Channel channel) {
        super(channel.getTitle(), Choice.IMPLICIT);
        this.midlet = midlet;
        this.channel = channel;
        this.channelList = parent;
        readCommand = new Command("Читать", Command.OK, 1);

        addCommand(this.midlet.backCommand);
        setCommandListener(this);
        showingItem = false;
        rebuildList();
    }

    /**
     * Event handler for back, read, and link commands.
     *
     * @param c command triggered
     * @param d panel on which the command was activated
     */
    public final void commandAction(Command c, Displayable d) {
        // The list and the item form share this listener and the back command; showingItem tells
        // them apart.
        if (c == midlet.backCommand) {
            // Check if currently viewing item
            if (showingItem) {
                showingItem = false;

                // Show me (without item)
                midlet.show(this);
            }
            
            // Switch back to channel screen
            else {
                midlet.show(channelList.createChapterMenu());
            }
        }
		
        // The "read" command
        else if (c == readCommand) {
            // Get current selected item. The rows follow the channel's message order, so the row
            // index finds it even when two items share a title.
            currentItem = channel.getMessage(getSelectedIndex());
            
            // Found it.  Show item
            if (currentItem != null) {
                showingItem = true;
                midlet.show(buildItemForm(currentItem));
            }
			
            // Hmm... item not found?
            else {
                midlet.showAlert(
                        new Alert(
                            "сообщение не найдено",
                            "Сообщение не найдено!",
                            null,
                            AlertType.ERROR),
                        this);
            }
        }
		
        // User wants to add the current link as a new channel
        else if (c == linkCommand) {
            // currentItem is set here, because the link command is added only to an item form
            // built after a successful lookup.
            Channel rssFeed = new Channel();
            rssFeed.setTitle(currentItem.getTitle());
            rssFeed.setUrl(currentItem.getLink());
            FeedStore.saveChannel(rssFeed);
            showingItem = false;
            midlet.show(this);
        }
    }

    /**
     * Updates the list strings.
     */
    private void rebuildList() {
        // Remove all items from List (EVIL hack!)
        int n = this.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                // Always index 0, because each delete shifts the remaining elements up.
                this.delete(0);
            }
        }
		
        // Remove command
        removeCommand(readCommand);
		
        // If there are no items in this channel...
        if (channel == null ||
                channel.getMessageCount() == 0) {
            // The placeholder row gets no read command, since it was removed above.
            append(
                "(Сообщений нет)",
                null);
        }
		
        // Otherwise for each item
        else {
            int messageCount = channel.getMessageCount();
            
            // Add read command
            addCommand(readCommand);
            
            // Add item titles
            boolean marked = false;
            for (int i = 0; i < messageCount; i++) {
                FeedItem item = channel.getMessage(i);
                // The star marks items that were unread before this listing. setRead below clears
                // it, so an item is starred on its first listing only.
                if (item.isRead()) {
                    append(item.getTitle(), null);
                } else {
                    append(item.getTitle(),
                            midlet.starImage);
                }
                item.setRead(true);
                marked = true;
            }
            
            // Save the channel, since its items have been marked read
            if (marked) {
                FeedStore.saveChannel(channel);
            }
        }
    }
    
    /**
     * Dynamically builds a viewable form to hold the current selected item.
     * The form may have a "link" command.
     * 
     * @param item The current item
     * @return Form that has been built
     */
    private Form buildItemForm(FeedItem item) {
        // One form is reused for every item and is cleared before filling.
        if (itemForm == null) {
            itemForm = new Form(item.getTitle());
            itemForm.addCommand(midlet.backCommand);
            itemForm.setCommandListener(this);
        }
        itemForm.setTitle(item.getTitle());
        
        // Clear form
        while (itemForm.size() > 0) {
            itemForm.delete(0);
        }
        if (linkCommand != null) {
            itemForm.removeCommand(linkCommand);
        }
        
        // Add item description if available...
        String text = null;
        if (!item.getDescription().equals("")) {
            text = item.getDescription();
        }
        
        // otherwise use title
        else {
            text = item.getTitle();
        }
        
        text += "\n";
        
        // Inform the user that a link follows
        if (!item.getLink().equals("")) {
            if (item.getLink().startsWith("http://") &&
                    item.getLink().indexOf(" ") == -1) {
                // Add link command
                if (linkCommand == null) {
                    linkCommand = new Command("+url", Command.OK, 1);
                }
                text += "\nСсылка: " + item.getLink();
                itemForm.addCommand(linkCommand);
            } else {
                text += "\nОпубликовано: " + item.getLink();
            }
        }

        // Get time
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(item.getTimestamp()));
        // MONTH is zero-based, hence the +1. Minutes are not padded, so 9:05 prints as 9:5.
        text += "\nЗагружено: " + calendar.get(Calendar.DATE) + "/" + 
            (calendar.get(Calendar.MONTH) + 1) + " " +
            calendar.get(Calendar.YEAR) + " " +
            calendar.get(Calendar.HOUR_OF_DAY) + ":" +
            calendar.get(Calendar.MINUTE);

        text += " (" + formatAge(item.getTimestamp(), System.currentTimeMillis()) + ")";
        
        // Add a string
        itemForm.append(text);
        
        return itemForm;
    }

    /**
     * Formats a readable age string.
     *
     * @param from time to test from
     * @param to date to test to
     * @return readable string
     */
    public static String formatAge(long from, long to)
    {
        // A unit appears once delta reaches it, and smaller units are remainders of the next
        // larger one. Example: 90061000 ms gives "1д 1ч 1м 1с назад". Under one second, or a
        // negative delta, gives just "назад".
        long delta = to - from;
        String result = "";
        if (delta >= 24 * 60 * 60 * 1000) {
            result += (delta/ (24 * 60 * 60 * 1000)) + "д ";
        }
        if (delta >= 60 * 60 * 1000) {
            result += ((delta % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000)) + "ч ";
        }
        if (delta >= 60 * 1000) {
            result += ((delta % (60 * 60 * 1000)) / (60 * 1000)) + "м ";
        }
        if (delta >= 1000) {
            result += ((delta % (60 * 1000)) / 1000) + "с ";
        }
        result += "назад";
        return result;
    }
     
}
