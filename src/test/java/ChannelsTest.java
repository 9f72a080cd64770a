/*
 * Covers channel management through the phone screens: a manual add followed by a refused add
 * under the same name, the empty channel list, the chapter menu of a new channel, and deleting a
 * channel after the confirmation screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ChannelsTest extends OnPhone
{
    @Test
    public void manualAddSavesChannelAndRefusesSameName() throws Exception
    {
        Phone.choose("Добавить каналы", "OK");
        // Both rounds enter the same name, so the first should be stored and the second refused.
        for (int i = 0; i < 2; i++)
        {
            Form form = (Form) Phone.choose("Добавить вручную", "OK");
            ((TextField) form.get(0)).setString("Мой канал");
            ((TextField) form.get(1)).setString("http://127.0.0.1/rss.xml");
            Phone.press("Добавить");
            Phone.waitFor(i == 0 ? "1 канал(ов) добавлен(о)" : "Канал с таким именем уже есть");
            Phone.press("OK");
        }
        Phone.press("Назад");
        // A single row proves that the refused duplicate was not stored.
        assertEquals("RSS каналы: [Мой канал]", Phone.describe(Phone.choose("Читать каналы", "OK")));
    }

    @Test
    public void channelListOpensChapterMenu() throws Exception
    {
        Displayable empty = Phone.choose("Читать каналы", "OK");
        // With no channels the list holds one placeholder row and offers no OK command, so there
        // is nothing to open.
        assertEquals("RSS каналы: [(Нет добавленных каналов)]", Phone.describe(empty));
        assertNull(Phone.find(empty, "OK"));
        Phone.press("Назад");
        Phone.addChannel("Канал", "http://127.0.0.1/rss.xml");
        // The channel has never been loaded, so its read row counts 0 of 0.
        assertEquals("Канал: [Чтение (0/0)] [Загрузка] [Информация] [Удаление сообщений] [Удаление канала]",
                     Phone.describe(Phone.openChannel("Канал")));
    }

    @Test
    public void deletedChannelLeavesList() throws Exception
    {
        Phone.addChannel("Первый", "http://127.0.0.1/1.xml");
        Phone.addChannel("Второй", "http://127.0.0.1/2.xml");
        Phone.openChannel("Первый");
        Phone.choose("Удаление канала", "OK");
        // Deleting first shows a confirmation whose text contains this question; only OK on it
        // removes the channel.
        Phone.assertContains("Удалить канал?", Phone.describe(Phone.current()));
        assertEquals("RSS каналы: [Второй]", Phone.describe(Phone.press("OK")));
    }
}
