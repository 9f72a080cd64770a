/*
 * Starts the phone, checks that the first screen is the main menu with its five entries, then
 * opens the About screen and expects the version from the application descriptor.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashLeadsToMainMenuAndAboutShowsDescriptorVersion() throws Exception
    {
        Phone.start();
        List menu = (List) Phone.current();
        assertEquals("Главное меню: [Читать каналы] [Добавить каналы] [Расход памяти] [Очистка диска] [О программе]",
                     Phone.describe(menu));
        Phone.choose("О программе", "OK");
        String about = Phone.describe(Phone.waitFor("RSSReader v1.0.0"));
        Phone.assertContains("RSSReader v1.0.0\n", about);
    }
}
