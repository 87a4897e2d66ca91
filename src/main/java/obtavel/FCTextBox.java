/*
 * Lays out and draws a bordered text panel on a MIDP canvas. setText splits the text into words,
 * wraps them into lines that fit the inner width, and aligns them by textMode. It also works out
 * how many lines fit and how far the view can scroll. draw paints the background, the command
 * labels and the border, then the visible lines and a scroll bar, and last the title through an
 * FCTicker, restoring the caller's clip after each stage. scrollUp and scrollDown only move
 * scrollOffset within the range setText computed, so setText must run again after the text, font
 * or size changes.
 */
package obtavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FCTextBox {


    public String boxText;
    public String boxTitle;
    public String boxCommLeft;
    public String boxCommMiddle;
    public String boxCommRight;

    public Font textFont;
    public int lineSpacing;

    public int posX, posY;
    public int bWidth, bHeight;
    public boolean multiLine;
    public boolean hasBorder;

    public boolean isScrollable;
    private boolean canScroll; //the caller's isscrollable, isScrollable is off while the text fits
    /**
     * Index into jLines of the first visible line.
     */
    public int scrollOffset=0;
    /**
     * Pixel position of the scroll thumb within the inner height, kept in step with scrollOffset
     * by computeScrollOff.
     */
    public int scrollOffsetBar=0;
    public int maxScrollOffset=0;

    public int textColor;
    public int borderColor;
    public int backColor;
    public Image backImage;
    /**
     * 0 aligns left, 1 pads between words, 2 aligns right.
     */
    public int textMode;

    public int borderType;

    private Vector tWords = new Vector();
    private Vector tLines = new Vector();
    private Vector jLines = new Vector();
    private int lineHeight=1;
    private int spacingHeight=1;
    /**
     * Number of lines drawn, capped at the number of lines the text has.
     */
    private int noBoxLines=0;

    private FCTicker titleTicker;

    public FCTextBox(String boxtext, String boxtitle, String boxcommLeft, String boxcommMiddle, String boxcommRight, Font textfont, int linespacing, int posx, int posy, int bwidth, int bheight, boolean hasborder, boolean isscrollable, int textcolor, int bordercolor, int backcolor, Image backimage, int textmode, int bordertype) {

        textFont = textfont;
        lineSpacing = linespacing;

        // The stored position and size describe the inner text area: one 'A' width in from each
        // side, one line height down from the top, and three line heights shorter. drawBox adds
        // the same margins back to get the outer box.
        posX = posx +  textFont.charWidth('A');
        posY = posy +  textFont.getHeight();

        bWidth = bwidth -  2* textFont.charWidth('A');
        bHeight = bheight - 3* textFont.getHeight();

        hasBorder = hasborder;
        isScrollable = isscrollable;
        canScroll = isscrollable;

        textColor = textcolor;
        borderColor = bordercolor;
        backColor = backcolor;
        backImage = backimage;
        textMode = textmode;

        borderType = bordertype;

        // setText runs after the font, size, line spacing, textMode and canScroll are set, because
        // wrapping, alignment and the line count all read them.
        setText(boxtext);
        boxTitle=boxtitle;
        boxCommLeft=boxcommLeft;
        boxCommMiddle=boxcommMiddle;
        boxCommRight=boxcommRight;

       // The title ticker starts three 'A' widths in from the outer left edge and is six 'A'
       // widths narrower than the outer box, so it spans exactly the gap left in the border's top
       // edge. It uses tick speed 0, so it steps whenever the clock has moved.
       titleTicker = new FCTicker(boxTitle, textFont, posx + 3* textFont.charWidth('A'), posy, bwidth- 3*textFont.charWidth('A') - 3*textFont.charWidth('A') , 0xffffff, 0x000000, backImage, 0);
    }

    public void draw(Graphics g) {
        // The clip is saved because drawBox narrows it with clipRect and drawMultiline replaces
        // it.
        int cX=g.getClipX();
        int cY=g.getClipY();
        int cWid=g.getClipWidth();
        int cHei=g.getClipHeight();
        this.drawBox(g);
        this.drawMultiline(g);
        g.setClip(cX,cY,cWid,cHei);
        titleTicker.draw(g);
        g.setClip(cX,cY,cWid,cHei);
    }

    /**
     * Moves one line back toward the start of the text; it does nothing at offset 0 or when the
     * text fits.
     */
    public void scrollDown() {
        if(isScrollable==true) {
            if((scrollOffset-1)>=0) {
                scrollOffset--;
                computeScrollOff();
            }
        }
    }

    /**
     * Shows one later line, up to maxScrollOffset, where the last line reaches the bottom of the
     * box.
     */
    public void scrollUp() {
        if(isScrollable==true) {
            if((scrollOffset+1)<=maxScrollOffset) { 
                scrollOffset++;
                computeScrollOff();
            }
        }
    }

    public void setText(String boxtext) {
        boxText=boxtext;
        tWords.removeAllElements();
        // Splits on single spaces and drops empty pieces, so runs of spaces collapse; a trailing
        // empty remainder is still kept.
        tWords=splitStringVector(boxText, " ", true); //se fac cuvintele

        tLines.removeAllElements();
        //sterge cuvintele prea lungi
        for(int ii=tWords.size()-1; ii>=0; ii-- ) {
            if(textFont.stringWidth((String)tWords.elementAt(ii))>bWidth-4) {//4= span de margine de perete de box cuvantul sa nu atinga peretele
                tWords.removeElementAt(ii);
            }
        }

        String tLine="";
        // Greedy wrapping: each word is appended with a trailing space while line plus word stays
        // under bWidth-4; otherwise the line is closed and the word starts the next one. A word
        // containing &fcnl; closes the line and is itself discarded.
        for(int ii=0; ii<tWords.size(); ii++ ) {//se fac liniile
            if( ((String)tWords.elementAt(ii)).indexOf("&fcnl;") >= 0 ) {
                tLines.addElement(tLine);
                tLine="";
            } else if(textFont.stringWidth(tLine+tWords.elementAt(ii)) < bWidth-4) {//4 = span de margine de perete de box cuvantul sa nu atinga peretele
                tLine=tLine+tWords.elementAt(ii)+" ";
            } else {
                tLines.addElement(tLine);
                tLine=tWords.elementAt(ii)+" ";
            }
        }
        if(tLine != "") {
            tLines.addElement(tLine);
        }

        justifyText();

        lineHeight=textFont.getHeight();
        // lineSpacing is a percentage of font height. With height 12 and lineSpacing 50, spacing
        // is 6 px, and bHeight 100 holds (100-2)/18 = 5 lines.
        spacingHeight = lineSpacing * lineHeight / 100;
        noBoxLines = (bHeight - 2)/(lineHeight + spacingHeight );//2px span

        // Scrolling is restored from the caller's setting on each call, then turned off when every
        // line fits.
        isScrollable=canScroll;
        if(noBoxLines>tLines.size()) {
            noBoxLines=tLines.size();
            isScrollable=false;
        }
        scrollOffset=0; maxScrollOffset = tLines.size()-noBoxLines;
        computeScrollOff();
    }

    private void computeScrollOff() {
        if(isScrollable==true) {
            // Maps the offset onto the inner height; offset 1 of 3 with bHeight 100 gives a thumb
            // at 33.
            float py=(float)scrollOffset/(float)maxScrollOffset;
            scrollOffsetBar=(int)(py * bHeight);
        }
    }

    /**
     * Rebuilds jLines from tLines, one entry per line, for textMode 0, 1 or 2; other values leave
     * jLines empty.
     */
    private void justifyText() {
        jLines.removeAllElements();
        if(textMode==0) {//stanga
            for(int ii=0; ii<tLines.size(); ii++) {
                jLines.addElement(tLines.elementAt(ii));
            }
        }

        if(textMode==1) {//justifica
            int tWid =  bWidth-2;
            int spaceWidth=textFont.charWidth(' ');
            for(int ii=0; ii<tLines.size(); ii++) {
                // lineDiff counts the whole spaces that fit in the free width. With tWid 100, a
                // line of 82 px and 3 px spaces, it is 6.
                int lineDiff = (tWid-(textFont.stringWidth((String)tLines.elementAt(ii))))/spaceWidth;
                // A wrapped line ends with a space, so the split yields a final empty element,
                // which is padded like a word.
                String[] ltWords=splitString((String)tLines.elementAt(ii), " ", true);
                for(int xx=0; xx<ltWords.length; xx++) {
                    ltWords[xx]=ltWords[xx]+" ";
                }
                int cntXX=0;
                // Extra spaces are dealt round-robin from the first element, so the leftmost gaps
                // get one more when lineDiff does not divide evenly.
                for(int yy=lineDiff; yy>0; yy--) {
                    ltWords[cntXX]=ltWords[cntXX]+" ";
                    cntXX++;
                    if(cntXX==ltWords.length) {
                        cntXX=0;
                    }
                }
                String jLine="";
                for(int jj=0; jj<ltWords.length; jj++) {
                    jLine=jLine+ltWords[jj];
                }
                jLines.addElement(jLine);
            }
        }

        if(textMode==2) {//dreapta
            int tWid =  bWidth-2;
            int spaceWidth=textFont.charWidth(' ');
            for(int ii=0; ii<tLines.size(); ii++) {
                // Right alignment puts lineDiff spaces in front; the line's own trailing space
                // stays at its end.
                int lineDiff = (tWid-(textFont.stringWidth((String)tLines.elementAt(ii))))/spaceWidth;
                String jLine="";
                for(int yy=0; yy<lineDiff; yy++) {
                    jLine=jLine+" ";
                }
                jLine=jLine+tLines.elementAt(ii);
                jLines.addElement(jLine);
            }
        }

    }

    private void drawBox(Graphics g) {

        int px= posX - textFont.charWidth('A'), py= posY - textFont.getHeight();
        int bw= bWidth+ 2* textFont.charWidth('A'), bh= bHeight + 3* textFont.getHeight();
        // clipRect intersects the caller's clip, so the fill and tiles stay inside the outer box.
        g.clipRect(px, py, bw, bh );
        g.setColor(backColor);
        g.fillRect(px, py, bw, bh);
        if(backImage!=null) {
            // One extra column and row of tiles lets partial tiles reach the far edges; the clip
            // trims the overflow.
            int nx=bw / backImage.getWidth() + 1, ny=bh/backImage.getHeight() + 1;
            for(int ii=0; ii<nx; ii++) {
                for(int jj=0; jj<ny; jj++) {
                    g.drawImage(backImage, px + ii * backImage.getWidth(), py + jj * backImage.getHeight(), 0);
                }
            }
        }

        int midd=px+(bw/2);
        g.setColor(textColor);
        // The command labels sit on the bottom edge, one pixel in, anchored left, centre and
        // right.
        g.drawString(boxCommLeft, px+1, py+bh-1, Graphics.LEFT|Graphics.BOTTOM );
        g.drawString(boxCommMiddle, midd, py+bh-1, Graphics.HCENTER|Graphics.BOTTOM);
        g.drawString(boxCommRight, px+bw-1, py+bh-1, Graphics.RIGHT|Graphics.BOTTOM);

        // Border type 0 draws a rectangle midway between the outer and inner edges. Its top edge
        // is split at l1 and l2 to leave room for the title.
        if(hasBorder==true && borderType==0 ) {
            int ppx=px + (posX - px)/2;
            int ppy=py + (posY - py)/2;
            int bbw=(posX+bWidth) + (posX - px)/2;
            // The bottom edge is half a line height below the inner area, above the command row.
            int bbh2=(posY+bHeight) + textFont.getHeight()/2;
            g.setColor(borderColor);
            int l2 = posX+bWidth - 2* textFont.charWidth('A');
            int l1 = posX+ 2* textFont.charWidth('A');
            g.drawLine(ppx, ppy, l1, ppy);
            g.drawLine(l2, ppy, bbw, ppy);
            g.drawLine(bbw, ppy, bbw, bbh2);
            g.drawLine(bbw, bbh2, ppx, bbh2);
            g.drawLine(ppx, bbh2, ppx, ppy);
        }
    }

    private void drawMultiline(Graphics g) {

        if (isScrollable == false) {
            scrollOffset=0;
        }

        g.setClip(posX + 1, posY + 1, bWidth - 2, bHeight - 2);
        g.setColor(textColor);
        // Entries scrollOffset to scrollOffset+noBoxLines-1 are drawn; this stays within jLines
        // while scrollOffset is at most tLines.size()-noBoxLines.
        for(int ii=0; ii<noBoxLines; ii++) {
            // Anchor 0 is top-left. Each line sits below a spacing gap; with the numbers above,
            // the second line starts at posY+2+6+18.
            g.drawString((String)jLines.elementAt(ii + scrollOffset), posX + 2, posY+2 + spacingHeight + ii*(spacingHeight + lineHeight), 0);
        }


        // The scroll bar uses the outer box's rightmost 'A'-wide column. A half-width track runs
        // down the inner height, and a full-width thumb one line high is centred on
        // scrollOffsetBar.
        if(isScrollable == true) {
            int px= posX - textFont.charWidth('A'), py= posY - textFont.getHeight();
            int bw= bWidth+ 2* textFont.charWidth('A'), bh= bHeight + 3* textFont.getHeight();
            g.setClip(px+bw-textFont.charWidth('A'), py, textFont.charWidth('A'), bh );
            g.setColor(borderColor);
            g.fillRect(px+bw-textFont.charWidth('A')/2 - textFont.charWidth('A')/2/2, posY, textFont.charWidth('A')/2, bHeight);
            g.fillRect(px+bw-textFont.charWidth('A'), posY + scrollOffsetBar - textFont.getHeight()/2, textFont.charWidth('A'), textFont.getHeight());
        }
    }

    /**
     * Cuts at each separator and, with removeEmpty, drops empty pieces found before a separator.
     * The remainder after the last separator is always kept, so "a b " gives "a", "b" and "".
     */
    private String[] splitString(String original, String separator, boolean removeEmpty)
    {
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while(index >= 0) 
        {
            String part = original.substring(0, index);
            if (removeEmpty) 
            {
                if (part.length() > 0) 
                {
                    nodes.addElement(part);
                }
            } 
            else 
            {
                nodes.addElement(part);
            }
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement(original);
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) 
        {
            for (int loop = 0; loop < nodes.size(); loop++) 
            {
                result[loop] = (String)nodes.elementAt(loop);
            }
        }
        return result;
    }
    
    /**
     * Same splitting as splitString, returned as the Vector.
     */
    private Vector splitStringVector(String original, String separator, boolean removeEmpty) {
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while(index >= 0) 
        {
            String part = original.substring(0, index);
            if (removeEmpty) 
            {
                if (part.length() > 0) 
                {
                    nodes.addElement(part);
                }
            } 
            else 
            {
                nodes.addElement(part);
            }
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement(original);
        return nodes;
    }

    
}
