/*
 * Draws one line of text in a fixed-width strip and loops a scroll when the text is wider than the
 * strip. The loop holds at the start, slides left until the end shows, holds again, then slides
 * back. setText works out the overflow width and loop length. Each draw paints the background,
 * places the text for the current offset and advances the offset once tickSpeed milliseconds have
 * passed.
 */
package obtavel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FCTicker {


    public String tickerText;

    public Font textFont;

    public int posX, posY;
    public int tWidth;

    public int textColor;
    public int backColor;
    public Image backImage;

    /**
     * Minimum milliseconds between one-pixel steps; with 0, a step happens whenever the clock has
     * moved since the last one.
     */
    public int tickSpeed=0;//vitesa de mers in ms

    private long sLineLastTime=0;
    private int tickerOffset=0;
    private int maxTickerOffset=0;
    /**
     * Pixels by which the text is wider than tWidth, or 0 when it fits.
     */
    private int tickerDifference=0;

    public FCTicker(String tickertext, Font textfont, int posx, int posy, int twidth, int textcolor, int backcolor, Image backimage, int tickspeed) {

        tickerText = tickertext;

        textFont = textfont;

        posX = posx;
        posY = posy;

        tWidth = twidth;

        textColor = textcolor;
        backColor = backcolor;
        backImage = backimage;
        tickSpeed = tickspeed;

        setText(tickertext);
    }

    public void setText(String tickertext) {
        tickerText=tickertext;
        tickerOffset=0;
        // With text 130 px wide in a 100 px strip, tickerDifference is 30 and maxTickerOffset is
        // 50; the extra 20 covers two 10-step pauses.
        tickerDifference= textFont.stringWidth(tickertext) - tWidth ;
        if(tickerDifference < 0) {
            tickerDifference=0;
        }
        maxTickerOffset=tickerDifference + 20;
    }
    
    public void setPosition(int posx, int posy) {
        posX=posx;
        posY=posy;
    }

    public void draw(Graphics g) {
        int cX=g.getClipX();
        int cY=g.getClipY();
        int cWid=g.getClipWidth();
        int cHei=g.getClipHeight();
        this.drawBox(g);
        this.drawSingleline(g);
        g.setClip(cX,cY,cWid,cHei);
    }

    private void drawBox(Graphics g) {

        g.clipRect(posX, posY, tWidth, textFont.getHeight());
        g.setColor(backColor);
        g.fillRect(posX, posY, tWidth, textFont.getHeight());
        if(backImage!=null) {
            int nx=tWidth / backImage.getWidth() + 1, ny=textFont.getHeight()/backImage.getHeight() + 1;
            for(int ii=0; ii<nx; ii++) {
                for(int jj=0; jj<ny; jj++) {
                    g.drawImage(backImage, posX + ii * backImage.getWidth(), posY + jj * backImage.getHeight(), 0);
                }
            }
        }
    }

    private void drawSingleline(Graphics g) {

        g.setClip(posX, posY, tWidth, textFont.getHeight());
        g.setColor(textColor);

        if(tickerDifference > 0) {

            long sLinectime=System.currentTimeMillis();
            // In that example, offsets 0-9 hold at the start and 10-39 slide left one pixel each.
            // Offsets 40-49 hold with the end showing, and 50-80 slide back right until the text
            // is at posX again.
            if(tickerOffset<10) {
                g.drawString(tickerText, posX , posY , Graphics.LEFT | Graphics.TOP);
            } else
            if(tickerOffset < tickerDifference + 10 ) {
                g.drawString(tickerText, posX - tickerOffset + 10, posY, Graphics.LEFT | Graphics.TOP); //+10 pt sa asteapta sa stea muta la inceput
            } else
            if(tickerOffset < maxTickerOffset ) {
                g.drawString(tickerText, posX - tickerDifference, posY, Graphics.LEFT | Graphics.TOP); //arata ultimul cu liniie de la inceput sa nu dispara lin
            } else {
                g.drawString(tickerText, posX - tickerDifference + (tickerOffset - maxTickerOffset), posY, Graphics.LEFT | Graphics.TOP); // afiseaza de la inceput (evita micul sariit care apare normal)
            }
            if(sLinectime-sLineLastTime > tickSpeed) {
                sLineLastTime=sLinectime;
                tickerOffset++;
                // Past maxTickerOffset plus tickerDifference (80 in the example), the loop
                // restarts from the held start.
                if(tickerOffset > maxTickerOffset + tickerDifference) {
                    tickerOffset=0;
                }
            }
        } else {
            // Text that fits is drawn at posX, because setText zeroes tickerOffset and only the
            // scrolling branch advances it.
            g.drawString(tickerText, posX - tickerOffset, posY, Graphics.LEFT | Graphics.TOP);
        }
    }
    
}
