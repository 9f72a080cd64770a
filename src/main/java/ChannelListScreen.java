import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Class: ChannelListScreen
 */

public final class ChannelListScreen extends List implements CommandListener
{
    /*
    *
    * Lists all the channels available for the user 
    *
    */

    // The current state of the screen
    private int stateChannels = 0;    
    /**
     * Back or Cancel from the info or delete-messages state returns to the chapter menu; from any
     * other state except the channel list it returns to the channel list.
     */
    private int stateChapters = 1;    
    private int stateInfo = 2;    
    private int stateDeleteMessages = 3;    
    private int stateDeleteChannel = 4;    
    private int stateLoading = 5;    
    
    private RSSReaderMIDlet midlet;

    private FeedLoader loader;

    private Channel channel;

    private ItemListScreen itemScreen;

    // Components
    private List chapterList;
    private Form infoForm;

    private int state;

    private String readLabel;
    
    


    public ChannelListScreen(RSSReaderMIDlet midlet)
    {
        super("RSS каналы", Choice.IMPLICIT);

        this.midlet = midlet;

        channel = null;
        loader = null;

        addCommand(midlet.backCommand);
        setCommandListener(this);

        // Set the current state to showing the channels
        state = stateChannels;

        reloadChannels();
    }


    // Command Listener
    
    public final void commandAction(Command com, Displayable curr)
    {
        // Back from normal screens and Cancel from the confirm forms are handled the same way.
        if ((com == midlet.backCommand) ||
            (com == midlet.cancelCommand))
        {
            // Check the state of the screen
            if (state == stateChannels)
            {
                // Return to the main menu
                midlet.show(midlet.getMainMenu());
            }
            else if ((state == stateInfo) || (state == stateDeleteMessages))
            {
                state = stateChapters;
                midlet.show(chapterList);
            }
            else
            {
                state = stateChannels;
                reloadChannels();
                midlet.show(this);
            }
        }
        else if (com == midlet.okCommand)
        {
            // Use the current state to know where we are in the process
            if (state == stateChannels)
            {
                // Get the channel selected
                String title = getString(getSelectedIndex());

                // The selected title is the key into the channel index. OK is offered only when
                // the index is non-empty, so the "no channels" placeholder never reaches this
                // lookup.
                int i = ((Integer) midlet.channels.get(title)).intValue();
                channel = FeedStore.loadChannel(i);                

                state = stateChapters;
                midlet.show(createChapterMenu());                
            }
            else if (state == stateChapters)
            {
                // Get the selected title
                String title = chapterList.getString(chapterList.getSelectedIndex());

                // readLabel contains message counts, so it is matched against the label built by
                // the latest createChapterMenu, not a fixed string.
                if (title.equals(readLabel))
                {
                    // Show the items of the channel
                    itemScreen = new ItemListScreen(midlet, this, channel);
                    midlet.show(itemScreen);
                }
                else if (title.equals("Загрузка"))
                {
                    // The state changes before loading starts, so the next OK press, which returns
                    // to the chapter menu, is handled by the stateLoading branch.
                    state = stateLoading;
                    if (loader == null)
                    {
                        // One loader is created lazily and reused for every later load on this
                        // screen.
                        loader = new FeedLoader(midlet);
                    }
                    loader.startLoading(channel, this);
                }
                else if (title.equals("Информация"))
                {
                    state = stateInfo;
                    midlet.show(createInfoForm());
                }
                else if (title.equals("Удаление сообщений"))
                {
                    state = stateDeleteMessages;
                    midlet.showConfirm("Удалить все сообщения?", this, midlet.okCommand, midlet.cancelCommand);
                }
                else if (title.equals("Удаление канала"))
                {
                    state = stateDeleteChannel;
                    midlet.showConfirm("Удалить канал?", this, midlet.okCommand, midlet.cancelCommand);
                } 
            }                
            else if (state == stateLoading)
            {
                // Return to the chapter menu
                state = stateChapters;
                
                // Update the channel ...if there are some new items
                if (loader.newItemCount > 0)
                {
                    // The channel is reloaded from storage only when the load stored new items;
                    // otherwise the in-memory copy stays.
                    channel = FeedStore.loadChannel(channel.getIndex());
                }

                midlet.show(createChapterMenu());
            }
            else if (state == stateDeleteMessages)
            {
                // The matcher selects this channel's records with no time limit and any mode. This
                // is the branch behind the "delete all messages" confirmation.
                String msg = FeedStore.deleteMessagesBefore(new RecordMatcher(channel.getIndex(), RecordMatcher.NO_TIME, RecordMatcher.MODE_ANY));
                Alert alert = new Alert("Удаление", msg, null, AlertType.INFO);
                // The user must dismiss the result message.
                alert.setTimeout(Alert.FOREVER);
                // UPDATE Channel summary!!!
                channel = FeedStore.loadChannel(channel.getIndex());
                // The state is set before the alert so that OK on the chapter menu shown after it
                // is treated as a chapter choice.
                state = stateChapters;
                midlet.showAlert(alert, createChapterMenu());
            }
            else if (state == stateDeleteChannel)
            {
                FeedStore.deleteChannel(channel);
                // The channel list is reloaded so the deleted channel disappears from both the
                // index and this List.
                reloadChannels();
                state = stateChannels;
                midlet.show(this);
            }
        }
    }  // End of 'commandAction'


    /**
     * Clears and refills the list from storage. OK is removed and added back only when there are
     * channels, so the placeholder entry cannot be selected.
     */
    protected final void reloadChannels()
    {
        /*
        *
        * Reload all channel data and update the screen
        *
        */

        // Remove all elements from this List
        int size = size();
        if (size > 0)
        {
            for (int i=0; i < size; i++)
            {
                // Index 0 is deleted size times; size is read before the loop because it shrinks
                // with each delete.
                delete(0);
            }
        }

        // Reset okCommand
        removeCommand(midlet.okCommand);

        // Load channels (if any)
        midlet.channels = FeedStore.loadChannelIndex();
        
        // Check that there are channels
        if ((midlet.channels == null) || (midlet.channels.isEmpty()))
        {
            // No channels, tell the user...
            append("(Нет добавленных каналов)", null);        
        }
        else
        {
            // Add back okCommand
            addCommand(midlet.okCommand);

            // Add all channels
            for (Enumeration e = midlet.channels.keys(); e.hasMoreElements();)
            {
                // Hashtable enumeration order is unspecified, so channels may not appear in the
                // order they were added.
                append((String) e.nextElement(), null);        
            }
        }        
    }  // End of 'reloadChannels'



    protected final List createChapterMenu()
    {
        /*
        *
        * Build a list with the different options that is possible for a channel
        *
        */

        if (chapterList == null)
        {
            // The chapter list is built once and reused; on reuse its items are cleared and the
            // title is reset because the channel may have changed.
            chapterList = new List(channel.getTitle(), Choice.IMPLICIT);
            chapterList.addCommand(midlet.backCommand);
            chapterList.addCommand(midlet.okCommand);
            chapterList.setCommandListener(this);        
        }
        else
        {
            // Remove all elements from this List
            int size = chapterList.size();
            if (size > 0)
            {
                for (int i=0; i < size; i++)
                {
                    chapterList.delete(0);
                }
            }
            
            // Reset the title
            chapterList.setTitle(channel.getTitle());
        }

        // Reading
        readLabel = "Чтение" + " (" + FeedStore.countMessages(channel.getIndex()) + "/" + channel.getMessageCount() + ")";
        // The counts shown are messages in storage for this index and messages held by the loaded
        // Channel object.
        chapterList.append(readLabel, null);

        // Loading
        chapterList.append("Загрузка", null);
        
        // Info
        chapterList.append("Информация", null);

        // Delete messages
        chapterList.append("Удаление сообщений", null);

        // Remove channel
        chapterList.append("Удаление канала", null);


        return chapterList;
    }  // End of 'createChapterMenu'


    // Create and return the info form
    private Form createInfoForm()
    {
        /*
        *
        * Render the channel info form
        *
        */

        if (infoForm == null)
        {
            // The info form is reused; it is emptied and refilled on every call so its text
            // matches the current channel.
            infoForm = new Form(channel.getTitle());
            infoForm.addCommand(midlet.backCommand);
            infoForm.setCommandListener(this);
        }
        else
        {
            infoForm.setTitle(channel.getTitle());
        }
        
        // Remove all elements from this Form
        int size = infoForm.size();
        if (size > 0)
        {
            for (int i=0; i < size; i++)
            {
                infoForm.delete(0);
            }
        }

        // Add description
        String descr = "Описание: " + channel.getDescription();
        
        // Add updated time
        descr += "\nОбновлено: " + (channel.getLastUpdated() > 0 ? ItemListScreen.formatAge(channel.getLastUpdated(), System.currentTimeMillis()) : "(никогда)");

        // Update interval
        descr += "\nИнт. обновлений: " + channel.getUpdateInterval() + "мин.";

        // Message count
        descr += "\nВсего сообщений: " + channel.getMessageCount();

        // Modified
        descr += "\nИзменено: " + channel.getModified();

        // Size info
        descr += "\nРазмер: " + (channel.getSize() > 0 ? ("" + channel.getSize() + "b") : "-");
            
        // Add URL
        descr += "\nURL: " + channel.getUrl();

        // Add to form
        infoForm.append(descr);

        return infoForm;
    }  // End of 'createInfoForm'

} // End of class 'ChannelListScreen'
