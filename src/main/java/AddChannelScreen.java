/*
 * Lets the user add feed channels, either by typing a name and URL or by ticking entries from a
 * list bundled with the application, and saves each new channel through FeedStore. One listener
 * handles commands from this menu, from the lazily built manual form and from the lazily built
 * checklist, and the state field tells it which screen is active. Before saving, the stored
 * channel index is reloaded so that names already present are rejected or skipped. Each add
 * attempt ends with an alert reporting the outcome and a return to the idle menu state.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class AddChannelScreen extends List implements CommandListener
{
    /**
     * Holds stateIdle while this menu is active, stateManual while the form is active and
     * stateSelect while the checklist is active; the back and OK handling branch on it.
     */
    private int state;
    private RSSReaderMIDlet midlet;

    private List channelList;

    /**
     * Maps each bundled channel name to its URL; buildChannelList fills it and the select branch
     * reads it when a ticked entry is saved.
     */
    private Hashtable urlByName;
    
    /**
     * Created once and reused, so typed text survives leaving and re-entering the form.
     */
    private Form manualForm;
    /**
     * Attached only to the form and, after a successful read, to the checklist, so it is offered
     * only from those two screens.
     */
    private Command addCommand;

    private int stateIdle = 0;
    private int stateManual = 1;
    private int stateSelect = 2;

    public AddChannelScreen(RSSReaderMIDlet midlet)
    {
        super("Добавление каналов", List.IMPLICIT);
        this.midlet = midlet;
        addCommand = new Command("Добавить", Command.OK, 1);
        this.addCommand(midlet.backCommand);
        this.addCommand(midlet.okCommand);
        this.setCommandListener(this);

        state = stateIdle;
        this.append("Добавить вручную", null);
        this.append("Выбрать из списка", null);
    }

    public final void commandAction(final Command cmd, Displayable disp)
    {
        // Back from the form or the checklist returns to this menu in the idle state; back from
        // the menu itself leaves for the main menu.
        if (cmd == midlet.backCommand)
        {
            if (state == stateIdle)
            {
                midlet.show(midlet.getMainMenu());
            }
            else
            {
                state = stateIdle;
                midlet.show(this);
            }
        }

        else if (cmd == midlet.okCommand)
        {
            if (state == stateIdle)
            {
                // The entry is recognised by its label, so these comparisons must match the
                // strings appended in the constructor exactly.
                String selected = this.getString(this.getSelectedIndex());

                if (selected.equals("Добавить вручную"))
                {
                    state = stateManual;
                    midlet.show(buildManualForm());
                }
                else if (selected.equals("Выбрать из списка"))
                {
                    state = stateSelect;
                    midlet.show(buildChannelList());
                }
            }
        }
        else if (cmd == addCommand)
        {
            // Result code for the alert: a positive count of saved channels, -1 for a rejected
            // duplicate name, 0 when nothing was saved.
            int added = 0;
            if (state == stateManual)
            {
                // Reloaded on every add so channels saved earlier, by either path, count as
                // duplicates; null means the store is empty or could not be read.
                midlet.channels = FeedStore.loadChannelIndex();
                // Item 0 is the name field and item 1 the URL field, in the order buildManualForm
                // appends them.
                String name = ((TextField) manualForm.get(0)).getString();
                // verify no duplicate
                if (midlet.channels != null && midlet.channels.get(name) != null)
                {
                    added = -1;
                }
                else
                {
                    String url = ((TextField) manualForm.get(1)).getString();
                    Channel channel = new Channel();
                    channel.setTitle(name);
                    channel.setUrl(url);
                    FeedStore.saveChannel(channel);
                    added++;
                    
                    // clear text inputs for additional entry
                    ((TextField)manualForm.get(0)).setString("");
                    ((TextField)manualForm.get(1)).setString("http://");
                }
            }
            else if (state == stateSelect)
            {
                midlet.channels = FeedStore.loadChannelIndex();
                int count = channelList.size();
                for (int i = 0; i < count; i++)
                {
                    if (channelList.isSelected(i))
                    {
                        // Each ticked entry is unticked as it is handled, so the checklist starts
                        // clear on the next visit whether or not the entry was saved.
                        channelList.setSelectedIndex(i, false);
                        // verify no duplicate
                        if (midlet.channels == null || midlet.channels.get(channelList.getString(i)) == null)
                        {
                            // add this one
                            Channel channel = new Channel();
                            // A name already in the index is skipped without changing added, so
                            // ticking only existing channels leads to the zero-count error alert.
                            channel.setTitle(channelList.getString(i));
                            channel.setUrl((String) urlByName.get(channelList.getString(i)));
                            FeedStore.saveChannel(channel);
                            added++;
                        }
                    }
                }
            }

            Alert info = null;
            if (added > 0)
            {
                info = new Alert("Добавление канала", added + " канал(ов) добавлен(о)", null, AlertType.INFO);
            }
            else if (added == -1)
            {
                info = new Alert("Ошибка", "Канал с таким именем уже есть", null, AlertType.ERROR);
            }
            else
            {
                info = new Alert("Ошибка", "Каналы не добавлены (нет помеченных каналов или выбран дубликат)", null, AlertType.ERROR);
            }
            info.setTimeout(Alert.FOREVER);
            // Reset before the alert so that, back on this menu, OK again chooses between the two
            // entries.
            state = stateIdle;
            midlet.showAlert(info, this);
        }
    }

    private Form buildManualForm()
    {
        if (manualForm == null)
        {
            manualForm = new Form("Добавить вручную");
            manualForm.addCommand(midlet.backCommand);
            manualForm.addCommand(addCommand);
            manualForm.setCommandListener(this);
            manualForm.append(new TextField("Имя:", "", 64, TextField.ANY));
            manualForm.append(new TextField("URL:", "http://", 256, TextField.URL));
        }

        return manualForm;
    }

    /**
     * The cached checklist is returned as is, so the bundled file is read at most once, even when
     * that read failed.
     */
    private List buildChannelList()
    {
        if (channelList != null)
        {
            return channelList;
        }

        channelList = new List("Список каналов", List.MULTIPLE);
        channelList.addCommand(midlet.backCommand);
        channelList.setCommandListener(this);

        // open the feeds stream
        try
        {
            // The resource holds name and URL pairs as UTF strings, ended by an empty name; a
            // missing resource gives a null stream, which fails at the first read and lands in the
            // catch.
            DataInputStream datastream = new DataInputStream(getClass().getResourceAsStream("/text/feeds.datastream"));
            String name = datastream.readUTF();
            urlByName = new Hashtable();
            while (!name.equals(""))
            {
                String url = datastream.readUTF();
                urlByName.put(name, url);
                channelList.append(name, null);
                name = datastream.readUTF();
            }
            datastream.close();
            // Added only after the whole file is read, so a failed read leaves the checklist with
            // back as its only command.
            channelList.addCommand(this.addCommand);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Entries appended before the failure stay in the list, followed by this error line.
            channelList.append("Ошибка или не найден файл feeds.datastream", null);
        }
        return channelList;
    }
}
