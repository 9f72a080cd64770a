/*
 * Entry point of the application that owns the Display, the shared commands and the channel index.
 * Other screens read the channel index and call show, showAlert and showConfirm. On the first
 * startApp it shows a splash screen, blocks until the splash reports it has finished, and then
 * shows the main menu. Later activations go straight to the main menu. commandAction dispatches
 * main-menu choices by their label text and creates the sub-screens lazily. The Back and OK
 * handling here serves the main menu and the forms this class builds.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Class: RSSReaderMIDlet
 */

public class RSSReaderMIDlet extends MIDlet implements CommandListener
{
    /*
    *
    * Main MIDLet class to organise and keep all the GUI components together
    *
    */


    protected Command okCommand = new Command("OK", Command.OK, 1);
    /**
     * Screens compare incoming commands against these instances by reference, so they must reuse
     * these objects rather than create equal ones.
     */
    protected Command backCommand = new Command("Назад", Command.BACK, 1);
    protected Command cancelCommand = new Command("Отмена", Command.CANCEL, 1);
    protected Command stopCommand = new Command("Стоп", Command.STOP, 1);
    protected Command exitCommand = new Command("Выход", Command.EXIT, 1);
    /**
     * Replaced each time the channel list reloads. It can be null or empty when no index is
     * stored, and readers check for both.
     */
    protected Hashtable channels;     // Channels index (name --> number)
    /**
     * Stays null until the first startApp. show, showAlert and showConfirm can only be used after
     * that.
     */
    private Display display;          // The only instance of Display


    // Main menu components
    private List mainMenu;

    /**
     * Built on first use and then reused, so their state survives between visits.
     */
    private ChannelListScreen channelListScreen;
    private ClearDataScreen diskCleanScreen = null;
    private AddChannelScreen addChannelScreen = null;

    /**
     * Stays null when the image resource cannot be loaded.
     */
    protected Image starImage;
    

    /**
     * The MIDlet constructor. Performs initialization
     */
    public RSSReaderMIDlet()
    {
        try
        {
            starImage = Image.createImage("/images/star1.png");
        }
        catch(IOException e)
        {
            starImage = null;
        }


        // Loaded before any screen exists, so the field has a value even before the channel list
        // is opened.
        channels = FeedStore.loadChannelIndex();

        mainMenu = getMainMenu();

    }


    // MIDlet Overrides    

    /**
     * Called by the run-time when MIDlet is activated. For the first time, it
     * displays a splash screen until it has finished.
     */
    protected final void startApp() throws MIDletStateChangeException
    {
        // A null display marks the first activation. A resume after a pause takes the else branch
        // and skips the splash.
        if (display == null)
        {
            display = Display.getDisplay(this);
            SplashCanvas sc = new SplashCanvas();
            display.setCurrent(sc);
            // The splash runs on its own thread while startApp polls isFinished once per second,
            // so startApp does not return until the splash ends.
            Thread t = new Thread(sc);
            t.start();
            while (!sc.isFinished())
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    // An interrupted sleep is only printed. The loop keeps polling until the
                    // splash finishes.
                    e.printStackTrace();
                }

            }
            display.setCurrent(getMainMenu());
        }
        else
        {
            // A resume always shows the main menu, whatever screen was showing before the pause.
            display.setCurrent(getMainMenu());
        }
    }

    /**
     * Called by the run-time to ask MIDlet to pause.
     */
    protected final void pauseApp()
    {
    }

    /**
     * Called by the run-time to ask MIDlet to terminate.
     */
    protected final void destroyApp(boolean unconditional)
    {
    }


    // Command Listener    

    public final void commandAction(Command com, Displayable displable)
    {
        // Check if exit command
        if (com == exitCommand)
        {
            // Ends the MIDlet directly. destroyApp is empty, so there is nothing left to release.
            notifyDestroyed();
        }
        else if (com == backCommand)
        {
            // Back from the memory and about forms, which list this class as their listener,
            // returns to the main menu.
            display.setCurrent(getMainMenu());
        }
        else if (com == okCommand)
        {
            // Dispatch matches the exact strings appended in getMainMenu, so a label changed in
            // one place must be changed in the other.
            String label = mainMenu.getString(mainMenu.getSelectedIndex());
            if (label.equals("Читать каналы"))
            {
                if (channelListScreen == null)
                {
                    channelListScreen = new ChannelListScreen(this);
                }
                else
                {
                    // Reloading on each visit picks up channels added since the screen was first
                    // built.
                    channelListScreen.reloadChannels();
                }
                display.setCurrent(channelListScreen);            
            }
            else if (label.equals("Добавить каналы"))
            {
                if (addChannelScreen == null)
                {
                    addChannelScreen = new AddChannelScreen(this);
                }                    

                display.setCurrent(addChannelScreen);

            }
            else if (label.equals("Настройки"))
            {
                // No settings screen
            }
            else if (label.equals("Расход памяти"))
            {
                // Rebuilt on every visit, so the storage figures are current.
                display.setCurrent(createMemoryUsageForm());
            }
            else if (label.equals("Очистка диска"))
            {
                if (diskCleanScreen == null)
                {
                    diskCleanScreen = new ClearDataScreen(this);
                }
                display.setCurrent(diskCleanScreen);
            }
            else if (label.equals("О программе"))
            {
                display.setCurrent(createAboutForm());
            }
        }
    } // End of 'commandAction'
    
    

    /**
     * Create and return the main menu
     */
    public final List getMainMenu()
    {
        // Built only once. The constructor and every later call return the same List, and
        // commandAction reads its selection.
        if (mainMenu == null)
        {
            mainMenu = new List("Главное меню", Choice.IMPLICIT);
            mainMenu.append("Читать каналы", null);
            mainMenu.append("Добавить каналы", null);
            mainMenu.append("Расход памяти", null);
            mainMenu.append("Очистка диска", null);
            mainMenu.append("О программе", null);
            mainMenu.addCommand(exitCommand);
            mainMenu.addCommand(okCommand);
            mainMenu.setCommandListener(this);
        }
        return mainMenu;
    } // End of 'getMainMenu'


    /**
     * Return form containing memory usage statistics
     */
    private Form createMemoryUsageForm()
    {
        Form form = new Form("Расход памяти");
        form.append(FeedStore.getStorageInfo());
        form.addCommand(backCommand);
        form.setCommandListener(this);
        return form;
    } // End of 'createMemoryUsageForm'


    /**
     * Return form containing 'About' info
     */
    private Form createAboutForm()
    {
        // Create string items
        StringItem titleItem = new StringItem("RSSReader v" +
                                              getAppProperty("MIDlet-Version") + "\n",
                                              "Программа для чтения лент новостей, блогов и т.п. Для MIDP 2.0 CLDC 1.0 телефонов с более 256кб heap-памяти.\n\n" +
                                              "Автор:\n" +
                                              "John Doe\n" +
                                              "author@mail.example\n" +
                                              "http://www.author.example/rssr/\n\n" +
                                              "Сделано по лицензии GPL, чтобы посмотреть копию лицензии посетите сайт http://www.gnu.org/licenses/gpl.txt\n" +
                                              "RSSReader использует kXML2 2.1.7, выпущенный по лицензии BSD.\n" +
                                              "http://www.kxml.org/\n\n" +
                                              "Перевод by TR\n" +
                                              "translator@mail.example\n\n" +
                                              "Большой выбор адресов лент новостей можно найти на следующих сайтах:\n" +
                                              "http://www.retranslator.ru/directory/rss/\n" +
                                              "http://www.kanban.ru/catalog.asp\r\n");        

        // Create form
        Form form = new Form("RSSReader v" + getAppProperty("MIDlet-Version"));
        form.append(titleItem);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        return form;
    } // End of 'createAboutForm'


    /**
     * Show an confirm dialog
     */
    protected final void showConfirm(String title, CommandListener cl, Command ok, Command cancel)
    {
        // A new form on every call. The supplied listener gets the ok and cancel commands, so the
        // caller decides what each one does and where to go next.
        Form confirm = new Form("Подтверждение");
        confirm.append(title);
        confirm.addCommand(ok);
        confirm.addCommand(cancel);
        confirm.setCommandListener(cl);
        show(confirm);
    } // End of 'showConfirm'

    // Show function
    protected final void show(Displayable screen)
    {
        // Requires startApp to have set display first.
        display.setCurrent(screen);
    }


    // Show alert
    protected final void showAlert(Alert alert, Displayable nextDisplayable)
    {
        // The alert is shown first, and nextDisplayable appears when it is dismissed or times out.
        display.setCurrent(alert, nextDisplayable);
    }

    
} // End of class 'RSSReaderMIDlet'
