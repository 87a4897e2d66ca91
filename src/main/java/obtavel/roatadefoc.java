/*
 * Draws a spinner of 24 dots on a circle, one every 15 degrees, taken from the sine and cosine
 * tables, with the colour fading along the trail. Each nextdraw call advances rotIndex through 0
 * to 239, so the lead dot moves one position every 10 calls.
 */
package obtavel;

import javax.microedition.lcdui.Graphics;

public class roatadefoc {
   public float[] hardcode_sin
   ={(float)0,
    (float)0.258,
    (float)0.5,
    (float)0.707,
    (float)0.866,
    (float)0.965,
    (float)1,
    (float)0.965,
    (float)0.866,
    (float)0.707,
    (float)0.5,
    (float)0.258,
    (float)0,
    -(float)0.258,
    -(float)0.5,
    -(float)0.707,
    -(float)0.866,
    -(float)0.965,
    -(float)1,
    -(float)0.965,
    -(float)0.866,
    -(float)0.707,
    -(float)0.5,
    -(float)0.258};

   public float[] hardcode_cos
   ={(float)1,
    (float)0.965,
    (float)0.866,
    (float)0.707,
    (float)0.5,
    (float)0.258,
    (float)0,
    -(float)0.258,
    -(float)0.5,
    -(float)0.707,
    -(float)0.866,
    -(float)0.965,
    -(float)1,
    -(float)0.965,
    -(float)0.866,
    -(float)0.707,
    -(float)0.5,
    -(float)0.258,
    (float)0,
    (float)0.258,
    (float)0.5,
    (float)0.707,
    (float)0.866,
    (float)0.965};

    int rotIndex=0;

    public void nextdraw(Graphics g, int posx, int posy, int radius, int color, float divideRatio, int ballSize) {

        int firstcolor=color;
 
        int xc=0, yc=0;

        for(int ii=0; ii<24; ii++) {
            // Dot ii uses angle step (rotIndex/10 + 23 - ii) mod 24, so each dot sits one step
            // behind the one before. x uses sine and y negated cosine, putting step 0 at the top
            // and step 6 at the right.
            xc = (int)(radius * hardcode_sin[(rotIndex / 10 + 23 - ii)%24]);
            yc = -(int)(radius * hardcode_cos[(rotIndex / 10 + 23 - ii)%24]);
            xc+=posx; yc+=posy;
            g.setColor(firstcolor);
            g.fillArc(xc - ballSize / 2 , yc - ballSize / 2, ballSize, ballSize, 0, 360);

            int rcol=( firstcolor >> 16) & 0xff;
            int gcol=( firstcolor >> 8) & 0xff;
            int bcol=( firstcolor) & 0xff;
            // Each following dot divides every channel by divideRatio; 0xFF0000 with ratio 2
            // becomes 0x7F0000.
            rcol=(int)(rcol / divideRatio);
            gcol=(int)(gcol / divideRatio);
            bcol=(int)(bcol / divideRatio);
            firstcolor = (rcol <<16) + (gcol << 8) + bcol;
            
        }
        rotIndex=(rotIndex+1)%240;

    }

}
