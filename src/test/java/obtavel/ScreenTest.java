/*
 * Draws FCTextBox, FCTicker and roatadefoc into off-screen images and checks pixel colours or
 * layout fields such as scrollOffset. Text, border and background differ in how their red compares
 * with their green. That lets isText and textSpan find text pixels in a 200 by 120 image, while
 * tickerStrip and wheelColours sample the ticker and the wheel in the same way.
 */
package obtavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// FCTextBox, FCTicker and roatadefoc, drawn into images on MicroEmulator's device
public class ScreenTest {

    static final int TEXT = 0xff0000, BORDER = 0x00ff00, BACK = 0xffffff;
    static Font font;

    @BeforeClass
    public static void phone() {
        TestBed.startPhone();
        font = Font.getDefaultFont();
    }

    /** A box two words "xxxx" wide and two lines high. */
    static FCTextBox narrowBox(String text) {
        // Room for "xxxx xxxx" plus 5 pixels and two 'A' widths, so a line holds two "xxxx" words.
        int width = font.stringWidth("xxxx xxxx") + 5 + 2 * font.charWidth('A');
        return new FCTextBox(text, "T", "L", "M", "R", font, 0, 0, 0, width, 5 * font.getHeight() + 2, true, true, TEXT, BORDER, BACK, null, 0, 0);
    }

    static FCTextBox wideBox(String text, int textMode) {
        // textMode 0, 1 and 2 give left, justified and right text, as
        // textBoxAlignsLeftJustifiedAndRight checks.
        return new FCTextBox(text, "Title", "L", "M", "R", font, 0, 0, 0, 200, 120, true, true, TEXT, BORDER, BACK, null, textMode, 0);
    }

    static int[] draw(FCTextBox box) {
        Image image = Image.createImage(200, 120);
        box.draw(image.getGraphics());
        int[] rgb = new int[200 * 120];
        // Rows are 200 pixels long, so pixel (x, y) is at index y * 200 + x.
        image.getRGB(rgb, 0, 200, 0, 0, 200, 120);
        return rgb;
    }

    static boolean isText(int rgb) {
        // Red minus green: text 0xff0000 gives 255, a white background gives 0, and the green
        // border gives a negative number.
        return ((rgb >> 16) & 0xff) - ((rgb >> 8) & 0xff) > 100;
    }

    /** The first and last column with text colour in the rectangle x0..x1, y0..y1 of a 200 wide image. */
    static int[] textSpan(int[] rgb, int x0, int x1, int y0, int y1) {
        // Starts inverted, so span[1] stays -1 when the rectangle holds no text pixel.
        int[] span = {200, -1};
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (isText(rgb[y * 200 + x])) {
                    span[0] = Math.min(span[0], x);
                    span[1] = Math.max(span[1], x);
                }
            }
        }
        return span;
    }

    @Test
    public void textBoxWrapsWordsDropsTooWideOnesAndBreaksAtNewLineMarks() {
        // Five words at two per line make 3 lines with 2 shown, which leaves one step of scroll.
        FCTextBox box = narrowBox("xxxx xxxx xxxx xxxx xxxx");
        assertTrue(box.isScrollable);
        assertEquals(1, box.maxScrollOffset); // 3 lines, 2 shown

        // The long word fits on no line and is dropped, leaving "xxxx xxxx" on one line.
        box = narrowBox("xxxx xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx xxxx");
        assertFalse(box.isScrollable); // 1 line: the wide word is gone

        // Each &fcnl; ends a line, which gives three one-word lines.
        box = narrowBox("xxxx &fcnl; xxxx &fcnl; xxxx");
        assertTrue(box.isScrollable);
        assertEquals(1, box.maxScrollOffset);
    }

    @Test
    public void textBoxScrollsThroughItsLinesAndStopsAtBothEnds() {
        // Eight words make 4 lines; with 2 shown, the offset runs from 0 to 2.
        FCTextBox box = narrowBox("xxxx xxxx xxxx xxxx xxxx xxxx xxxx xxxx");
        assertEquals(2, box.maxScrollOffset);
        // At 0, scrollDown stays at 0; three scrollUps then stop at 2.
        box.scrollDown();
        assertEquals(0, box.scrollOffset);
        box.scrollUp();
        box.scrollUp();
        box.scrollUp();
        assertEquals(2, box.scrollOffset);
        box.scrollDown();
        assertEquals(1, box.scrollOffset);

        box = narrowBox("xxxx");
        box.scrollUp();
        assertEquals(0, box.scrollOffset);
        // setText works out the lines again, so this box, which had one line, can now scroll.
        box.setText("xxxx xxxx xxxx xxxx xxxx"); // a longer text later scrolls again
        box.scrollUp();
        assertEquals(1, box.scrollOffset);
    }

    @Test
    public void textBoxAlignsLeftJustifiedAndRight() {
        // The first text line lies in the row under the title row.
        int top = font.getHeight() + 2, bottom = 2 * font.getHeight() + 2; // the first line
        int[] left = textSpan(draw(wideBox("ab cd", 0)), 0, 200, top, bottom);
        int[] justified = textSpan(draw(wideBox("ab cd", 1)), 0, 200, top, bottom);
        int[] right = textSpan(draw(wideBox("ab cd", 2)), 0, 200, top, bottom);
        assertTrue(left[0] < 20 && left[1] < 100);
        assertEquals(left[0], justified[0]);
        // Justified text keeps the left edge but spreads the two words to the right.
        assertTrue(justified[1] > left[1] + 20); // the space between the words grows
        assertTrue(right[0] > 100);
        assertTrue(right[1] > 180);
    }

    @Test
    public void textBoxDrawsBackgroundBorderCommandsAndTitle() {
        int[] rgb = draw(wideBox("", 0));
        int cw = font.charWidth('A'), h = font.getHeight();
        assertEquals(BACK, rgb[60 * 200 + 100] & 0xffffff);
        // Half a character width in from the left, at mid-height, is border.
        assertEquals(BORDER, rgb[60 * 200 + cw / 2] & 0xffffff);
        // The bottom row, one font height tall, holds the three commands, one in each third of the
        // width.
        int bottom = 120 - h;
        assertTrue(textSpan(rgb, 0, 66, bottom, 120)[1] >= 0); // L
        assertTrue(textSpan(rgb, 66, 133, bottom, 120)[1] >= 0); // M
        assertTrue(textSpan(rgb, 133, 200, bottom, 120)[1] >= 0); // R
        // the title ticker: white text on black at the top
        int black = 0, white = 0;
        // Scans the title row, leaving out three character widths at each end.
        for (int x = 3 * cw; x < 200 - 3 * cw; x++) {
            for (int y = 0; y < h; y++) {
                int p = rgb[y * 200 + x] & 0xffffff;
                black += p == 0 ? 1 : 0;
                white += p == 0xffffff ? 1 : 0;
            }
        }
        assertTrue(black > 0);
        assertTrue(white > 0);
    }

    @Test
    public void backgroundImageIsTiledOverTheBoxAndItsTitleWhereverTheyStand() {
        Image tile = Image.createImage(10, 10);
        Graphics g = tile.getGraphics();
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 10, 10);
        // The box stands at (100, 60) and is 100 by 60, so both pixels checked below lie away from
        // the image's origin.
        FCTextBox box = new FCTextBox("", "T", "", "", "", font, 0, 100, 60, 100, 60, false, true, TEXT, BORDER, BACK, tile, 0, 0);
        int[] rgb = draw(box);
        assertEquals(0x0000ff, rgb[90 * 200 + 150] & 0xffffff); // in the box
        // A pixel in the title row at the box's top, near its right end.
        assertEquals(0x0000ff, rgb[61 * 200 + 197 - 3 * font.charWidth('A')] & 0xffffff); // in the title ticker, right end
    }

    static int[] tickerStrip(FCTicker ticker) throws Exception {
        Thread.sleep(2); // the ticker moves once a millisecond at most (tickSpeed 0)
        Image image = Image.createImage(100, 20);
        ticker.draw(image.getGraphics());
        int[] rgb = new int[100 * 20];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 20);
        return rgb;
    }

    @Test
    public void tickerMovesAWideTextLeftAndBringsItBack() throws Exception {
        String text = "a ticker text far wider than its box";
        FCTicker ticker = new FCTicker(text, font, 0, 0, 100, 0xffffff, 0x000000, null, 0);
        int difference = font.stringWidth(text) - 100;
        // Enough draws for the text to move difference pixels left and come back, with 22 draws to
        // spare.
        int[][] strips = new int[2 * difference + 22][];
        for (int i = 0; i < strips.length; i++) {
            strips[i] = tickerStrip(ticker);
        }
        assertArrayEquals(strips[0], strips[9]); // the pause at the start
        assertNotEquals(Arrays.hashCode(strips[11]), Arrays.hashCode(strips[12]));
        for (int y = 0; y < 20; y++) { // one pixel to the left
            for (int x = 0; x < 99; x++) {
                // Each pixel of strip 12 equals its right neighbour in strip 11, which is a move
                // of one pixel to the left.
                assertEquals(strips[11][y * 100 + x + 1], strips[12][y * 100 + x]);
            }
        }
        assertArrayEquals(strips[0], strips[strips.length - 1]); // back at the start
        // With tickSpeed 60000, two draws in a row show the same position.
        ticker = new FCTicker(text, font, 0, 0, 100, 0xffffff, 0x000000, null, 60000);
        assertArrayEquals(tickerStrip(ticker), tickerStrip(ticker)); // drawn again before the next tick

        // "fits" is narrower than 100, so 15 more draws show it unmoved.
        ticker = new FCTicker("fits", font, 0, 0, 100, 0xffffff, 0x000000, null, 0);
        int[] first = tickerStrip(ticker);
        for (int i = 0; i < 15; i++) {
            assertArrayEquals(first, tickerStrip(ticker));
        }
    }

    static int[] wheelColours(roatadefoc wheel, float ratio) {
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        wheel.nextdraw(g, 50, 50, 40, 0xff0000, ratio, 5);
        int[] colours = new int[24];
        for (int i = 0; i < 24; i++) { // the dot 15 degrees * i clockwise from the top
            // For example, i = 6 is 90 degrees, which gives x = 90 and y = 50, the rightmost dot.
            int x = 50 + (int)(40 * Math.sin(Math.toRadians(15 * i)));
            int y = 50 - (int)(40 * Math.cos(Math.toRadians(15 * i)));
            int[] p = new int[1];
            image.getRGB(p, 0, 1, x, y, 1, 1);
            colours[i] = p[0] & 0xffffff;
        }
        return colours;
    }

    @Test
    public void wheelDarkensItsDotsAndTurnsEveryTenCalls() {
        roatadefoc wheel = new roatadefoc();
        int[] colours = wheelColours(wheel, 1.05f);
        int red = 0xff;
        for (int dot = 0; dot < 24; dot++) { // the brightest dot stands before the top, the darkest at it
            // With ratio 1.05, index 23 is 0xff0000, index 22 has red 242 and index 21 has red
            // 230, and so on down to the top dot at index 0.
            assertEquals(red << 16, colours[(23 - dot) % 24]);
            red = (int)(red / 1.05f);
        }
        // Calls 2 to 10 draw the same picture as call 1.
        for (int call = 2; call <= 10; call++) {
            assertArrayEquals(colours, wheelColours(wheel, 1.05f));
        }
        int[] turned = wheelColours(wheel, 1.05f);
        // The eleventh call shows each colour one dot further clockwise.
        for (int i = 0; i < 24; i++) {
            assertEquals(colours[i], turned[(i + 1) % 24]);
        }
    }
}
