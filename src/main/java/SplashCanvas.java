import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Displays splash screen, with fade in and slide effect on logo.
 */
public final class SplashCanvas extends Canvas implements Runnable {

    private Font font;
    /** Boolean to indicate if animation thread should stop */
    private boolean finished = false;
    /** Width and height of canvas */
    private int width, height;
    /** Position calculations and dimensions */
    private int rssX, readerX;
    private int textY = 0;
    private int frame = 0;
    private int fontHeight, targetY;
    /** Separator line position and color */
    private int barX;
    private int barColor = 0xff;
    /** Color delta per frame used to fade separator line */
    private int barDelta;
    /** Pixels to slide the text per frame */
    private int pixelDelta;
	
    /**
     * Constructor.
     */
    public SplashCanvas() {
        // Get width and height of canvas
        width = getWidth();
        height = getHeight();
		
        // Get font
        font = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_BOLD,
            Font.SIZE_LARGE);

        // Get horizontal position for each word by width
        int pixels = font.stringWidth("RSS Reader");
        // Centres the whole "RSS Reader" string. "Reader" starts after the width of "RSS ", and
        // the bar sits in the middle of the space.
        rssX = (width - pixels) / 2;
        readerX = rssX + font.stringWidth("RSS ");
		
        // Calculate final end space midpoint
        fontHeight = font.getHeight();
        targetY = (height / 2) - (fontHeight / 2);
        barX = readerX - font.stringWidth(" ") / 2;
		
        // Dynamically calculate scroll speed
        pixelDelta = (height / 2) / 12;
        // Both values spread the effect over 12 frames. Example: a height of 320 gives 13 px per
        // frame, and barColor falls by 21 per frame, from 255 to 24 after 11 steps.
        barDelta = 0xff / 12;
    }

    /**
     * Cancel splash screen when user presses a key.
     * 
     * @param keyCode key code
     */
    protected final void keyPressed(int keyCode) {
        finished = true;
    }
	
    /**
     * Uses graphics to paint a nice splash screen.
     * 
     * @param g a graphics instance
     */
    public final void paint(Graphics g) {
        g.setColor(0xffffff);
	g.fillRect(0, 0, width, height);
        
        g.setColor(barColor, barColor, barColor);
        g.drawLine(barX, (height / 2) - 10, barX, (height / 2) + 10);
				   
        // Set color and font
        g.setColor(0);
        g.setFont(font);
		
        // Draw RSS
        g.drawString("RSS", rssX, textY, Graphics.TOP | Graphics.LEFT);
		
        // Draw Reader
        g.drawString(
            "Reader", 
            readerX, 
            height - textY - fontHeight,
            Graphics.TOP | Graphics.LEFT);
		
        // If still animating
        if (++frame < 12) {
            // The animation advances inside paint, so every repaint moves it one frame. "Reader"
            // uses the mirrored y, so it rises as "RSS" falls.
            textY += pixelDelta;
            barColor -= barDelta;
        }
		
        // If exactly last frame
        else if (frame == 12) {
            // Snaps to the exact middle, where both words meet, because the per-frame steps are
            // rounded down.
            textY = targetY;
        }
		
        else {
            // The paint after the last frame ends the run loop.
            finished = true;
        }
    }
	
    /**
     * Animates the splash screen.
     * This should only be run on it's own thread.
     */
    public final void run() {
        while (!finished) {
            // Wait
            try {
                // About 50 ms per frame, so the slide takes roughly 0.6 s.
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
			
            // Repaint
            repaint();
        }
    }
	
    /**
     * Returns whether we are finished (or rather animating) the splash screen.
     * 
     * @return <code>true</code> if finished animation
     */
    public final boolean isFinished() {
        return finished;
    }

}
