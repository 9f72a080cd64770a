import org.junit.After;
import org.junit.BeforeClass;

/** Test helper: a test class whose tests share one started MIDlet and begin at an empty main menu. */
abstract class OnPhone
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @After
    public void home() throws Exception
    {
        Phone.home();
    }
}
