/*
 * Offers five ways to wipe stored data and runs each one only after a confirmation prompt. The
 * first OK records the chosen action in pendingAction and asks for confirmation, passing this
 * screen and the shared ok and cancel commands to the prompt. The second OK, seen with an action
 * pending, performs the deletion through FeedStore, resets pendingAction and shows the returned
 * summary in an alert that waits for the user. Cancel clears the pending action and returns to
 * this list.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ClearDataScreen extends List implements CommandListener
{
    private RSSReaderMIDlet midlet;
    /**
     * ACTION_NONE means the next OK picks an action from the selected label; any other value means
     * the next OK carries that action out.
     */
    private int pendingAction;

    // Action constants
    private static final int ACTION_NONE = 0;
    /**
     * One code for each list entry, in the same order as the entries appended in the constructor.
     */
    private static final int ACTION_DELETE_ALL = 1;
    private static final int ACTION_DELETE_MESSAGES = 2;
    private static final int ACTION_DELETE_BEFORE_1_DAY = 3;
    private static final int ACTION_DELETE_BEFORE_2_DAYS = 4;
    private static final int ACTION_DELETE_BEFORE_1_WEEK = 5;

    public ClearDataScreen(RSSReaderMIDlet midlet)
    {
        super("Очистка диска", List.IMPLICIT);
        this.midlet = midlet;
        this.addCommand(midlet.backCommand);
        this.addCommand(midlet.okCommand);
        this.setCommandListener(this);

        pendingAction = ACTION_NONE;
        this.append("Все каналы и сообщения", null);
        this.append("Все сообщения", null);
        this.append("Сообщения > 1 дня", null);
        this.append("Сообщения > 2 дней", null);
        this.append("Сообщения > 1 недели", null);
    }

    public final void commandAction(final Command cmd, Displayable displayable)
    {
        if (cmd == midlet.backCommand)
        {
            midlet.show(midlet.getMainMenu());
        }
        else if (cmd == midlet.cancelCommand)
        {
            // from a prompt
            midlet.show(this);
            // Cleared so that the next OK is treated as a new choice and not as a confirmation.
            pendingAction = ACTION_NONE;
        }
        else if (cmd == midlet.okCommand)
        {
            // Read on every OK but consulted only when no action is pending, to map the label to
            // an action.
            String selectedString = this.getString(this.getSelectedIndex());
            String summary = null;
            Alert alert = null;

            // The alert is created only while an action is pending, which is also the only case in
            // which summary becomes non-null below, so alert is set wherever it is used.
            if (pendingAction != ACTION_NONE)
            {
                // confirmed action
                // delete what needs deleting and show a message
                alert = new Alert("Удаление");
                alert.setTimeout(Alert.FOREVER);
                alert.setType(AlertType.INFO);
            }
            if (pendingAction == ACTION_DELETE_ALL)
            {
                summary = FeedStore.deleteAllSummary();
            }
            else if (pendingAction == ACTION_DELETE_MESSAGES)
            {
                summary = FeedStore.deleteMessagesSummary();
            }
            else if (pendingAction == ACTION_DELETE_BEFORE_1_DAY)
            {
                // one day
                RecordMatcher matcher = new RecordMatcher(RecordMatcher.NO_ID, System.currentTimeMillis() - 86400000L, RecordMatcher.MODE_ANY);
                // The cutoff is the current time minus 86,400,000 ms (24 × 60 × 60 × 1000); the
                // two-day and one-week branches use 172,800,000 and 604,800,000, that is, two and
                // seven times this value.
                summary = FeedStore.deleteMessagesBefore(matcher);
            }
            else if (pendingAction == ACTION_DELETE_BEFORE_2_DAYS)
            {
                // two days
                RecordMatcher matcher = new RecordMatcher(RecordMatcher.NO_ID, System.currentTimeMillis() - 172800000L, RecordMatcher.MODE_ANY);
                summary = FeedStore.deleteMessagesBefore(matcher);
            }
            else if (pendingAction == ACTION_DELETE_BEFORE_1_WEEK)
            {
                // one week
                RecordMatcher matcher = new RecordMatcher(RecordMatcher.NO_ID, System.currentTimeMillis() - 604800000L, RecordMatcher.MODE_ANY);
                summary = FeedStore.deleteMessagesBefore(matcher);
            }
            else
            {
                // set the pending action
                if (selectedString.equals("Все каналы и сообщения"))
                {
                    // A label that matches none of these branches leaves pendingAction at
                    // ACTION_NONE and shows no prompt.
                    pendingAction = ACTION_DELETE_ALL;
                    midlet.showConfirm("Удалить все каналы и сообщения?", this, midlet.okCommand, midlet.cancelCommand);
                }
                else if (selectedString.equals("Все сообщения"))
                {
                    pendingAction = ACTION_DELETE_MESSAGES;
                    midlet.showConfirm("Удалить все сообщения?", this, midlet.okCommand, midlet.cancelCommand);
                }
                else if (selectedString.equals("Сообщения > 1 дня"))
                {
                    pendingAction = ACTION_DELETE_BEFORE_1_DAY;
                    midlet.showConfirm("Удалить сообщения?", this, midlet.okCommand, midlet.cancelCommand);
                }
                else if (selectedString.equals("Сообщения > 2 дней"))
                {
                    pendingAction = ACTION_DELETE_BEFORE_2_DAYS;
                    midlet.showConfirm("Удалить сообщения?", this, midlet.okCommand, midlet.cancelCommand);
                }
                else if (selectedString.equals("Сообщения > 1 недели"))
                {
                    pendingAction = ACTION_DELETE_BEFORE_1_WEEK;
                    midlet.showConfirm("Удалить сообщения?", this, midlet.okCommand, midlet.cancelCommand);
                }
            }

            // Each FeedStore delete call used above returns a non-null string, so this holds
            // exactly when a deletion ran; resetting first makes the next OK start a fresh choice.
            if (summary != null)
            {
                pendingAction = ACTION_NONE;
                alert.setString(summary);
                midlet.showAlert(alert, this);
            }
        }
    }
}
