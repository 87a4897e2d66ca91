/*
 * Builds the phone's screens, links to the PC over a serial cable or Bluetooth, and shows the
 * texts the PC sends. startApp builds the Connect list once, and commandAction handles its
 * commands. Choosing an entry opens a canvas, starts run on a new thread to connect and read, and
 * starts a 50 ms timer that calls showStatus and repaints. The reading thread, the timer and the
 * canvas all use textBox, so each one does so while holding the MIDlet's lock.
 */
package obtavel;

import java.util.Timer;
import java.util.TimerTask;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

//the phone side of the link: creates the app's parts, connects to the PC
//by cable (PCConn type 1) or bluetooth (type 2) and shows what the PC sends
public class ObtavelMIDlet extends MIDlet implements CommandListener, Runnable {

    public AppSettings settings;
    public BKeyGen keyGen;
    public BTConn btConn = new BTConn();
    public PCConn pcConn = new PCConn();
    public FCTextBox textBox;
    public roatadefoc roata = new roatadefoc();

    /**
     * Set true just before the connecting thread starts, and set false by run once the connect
     * attempt is over. While it is true, showStatus may rewrite the box and paint draws the wheel.
     */
    public boolean connecting = false;
    /**
     * This is 0 until an entry is chosen, then the list index plus one: Cable gives 1 and
     * Bluetooth gives 2, the type numbers that connectToPc takes.
     */
    public int connType = 0;

    private List connList;
    private TextBox keyBox;
    private Canvas canvas;

    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command regCommand = new Command("Register", Command.SCREEN, 2);
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command reconnCommand = new Command("Reconnect", Command.SCREEN, 2);

    public void startApp() {
        // startApp runs again after each resume. The null check keeps the first screens, and stops
        // a second try from being counted.
        if (settings == null) {
            settings = new AppSettings();
            keyGen = new BKeyGen();
            // An unregistered start counts one try; BKeyGenTest shows that a later BKeyGen reads
            // the count back.
            if (keyGen.reg == false) {
                keyGen.incTry();
            }
            connList = new List("Connect", List.IMPLICIT, new String[] {"Cable", "Bluetooth"}, null);
            connList.setSelectedIndex(settings.defaultConnection, true);
            connList.addCommand(regCommand);
            connList.addCommand(exitCommand);
            connList.setCommandListener(this);
            Display.getDisplay(this).setCurrent(connList);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            pcConn.fc3_disconnect();
            notifyDestroyed();
        } else if (c == regCommand) {
            // Holds 18 digits; setLicKey ignores a key that is not 18 characters long.
            keyBox = new TextBox("Register", "", 18, TextField.NUMERIC);
            keyBox.addCommand(okCommand);
            keyBox.setCommandListener(this);
            Display.getDisplay(this).setCurrent(keyBox);
        } else if (c == okCommand) {
            keyGen.setLicKey(keyBox.getString());
            Display.getDisplay(this).setCurrent(connList);
        } else if (c == reconnCommand) {
            pcConn.fc3_reconnect_req();
        } else if (c == List.SELECT_COMMAND) {
            // For example, Bluetooth is index 1, so connType becomes 2.
            connType = connList.getSelectedIndex() + 1;
            canvas = new FCCanvas();
            canvas.addCommand(exitCommand);
            canvas.addCommand(reconnCommand);
            canvas.setCommandListener(this);
            // The box takes licState as its title and fills the whole canvas.
            textBox = new FCTextBox("", licState(), "", "", "", Font.getDefaultFont(), 10, 0, 0, canvas.getWidth(), canvas.getHeight(), true, true, 0x000000, 0x0000ff, 0xffffff, null, 0, 0);
            Display.getDisplay(this).setCurrent(canvas);
            // This is set before the thread starts, so it cannot overwrite run's later reset to
            // false.
            connecting = true;
            new Thread(this).start();
            // Refreshes the status and repaints every 50 ms from now on, which keeps the wheel
            // turning and shows new text.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    showStatus();
                    canvas.repaint();
                }
            }, 0, 50);
        }
    }

    //the licence state, shown by the text box's title ticker
    public String licState() {
        // For example, no registration, three tries and an empty errCode give "not registered,
        // tries: 3".
        String state = keyGen.reg ? "registered" : "not registered";
        state = state + ", tries: " + keyGen.tryN;
        if (!keyGen.errCode.equals("")) {
            state = state + ", " + keyGen.errCode;
        }
        return state;
    }

    //while it connects: the search's state and the names found
    public synchronized void showStatus() {
        // The status is built on every timer tick, but it only reaches the box while connecting is
        // true. After run clears that flag, the PC's texts stay in place.
        String status = btConn.loginfo;
        // " &fcnl; " is the box's line-break mark, so each found name goes on a line of its own.
        for (int ii = 0; ii < btConn.devNameList.size(); ii++) {
            status = status + " &fcnl; " + btConn.devNameList.elementAt(ii);
        }
        if (connecting && !status.equals(textBox.boxText)) { //a new text only, so the names can be scrolled
            showText(status);
        }
    }

    public synchronized void showText(String text) {
        // Synchronized like paint and keyPressed, so the text never changes in the middle of a
        // draw or a scroll.
        textBox.setText(text);
    }

    //connects, then shows each text that the PC sends
    public void run() {
        if (connType == 2) {
            // waitBT blocks until loginfo starts with neither "Start" nor "A device".
            btConn.startDeviceInquiry();
            waitBT("A device");
            btConn.getNames();
            // Tries each found device in turn, and stops at the first one that leaves comCon set.
            for (int ii = 0; ii < btConn.deviceList.size() && btConn.comCon == null; ii++) {
                btConn.startServiceSearch((RemoteDevice)btConn.deviceList.elementAt(ii));
                waitBT("Service discovered.");
                btConn.connecT();
            }
            if (btConn.comCon != null) {
                pcConn.connectToPc(2, null, btConn.comCon, canvas.getWidth(), canvas.getHeight());
                pcConn.sendData(pcConn.appSignature);
            }
        }
        if (connType == 1) {
            try {
                // The trailing comma gives indexOf an end even when there is only one port. For
                // example, "COM1" becomes "COM1," and "COM1" is opened.
                String ports = System.getProperty("microedition.commports") + ",";
                CommConnection cableCon = (CommConnection)Connector.open("comm:" + ports.substring(0, ports.indexOf(',')));
                pcConn.connectToPc(1, cableCon, null, canvas.getWidth(), canvas.getHeight());
            } catch (Exception ee) {
                pcConn.pcConnError = "" + ee;
            }
        }
        // Stops the wheel and the status updates; from here on, only showText changes the box.
        connecting = false;
        if (pcConn.connStatus.equals("connected")) {
            showText(pcConn.connStatus);
            // Each frame's text replaces the box's text. The loop ends when receiveDataFromPC
            // returns false, as PCLinkTest shows it does once the PC closes the link.
            while (pcConn.receiveDataFromPC()) {
                if (pcConn.receiveData != null) {
                    showText(new String(pcConn.receiveData));
                }
            }
            showText(pcConn.pcConnError.equals("") ? "disconnected" : pcConn.pcConnError);
        } else {
            // With no PC error set, the last Bluetooth state is shown instead.
            showText(pcConn.pcConnError.equals("") ? btConn.loginfo : pcConn.pcConnError);
        }
    }

    //the inquiry and the service search end in BTConn's callbacks, until then loginfo says they go on
    private void waitBT(String busy) {
        // For example, loginfo "Inquiry compeleted" starts with neither prefix, so the wait ends.
        // The wait has no time limit, and interrupts are ignored.
        while (btConn.loginfo.startsWith("Start") || btConn.loginfo.startsWith(busy)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ee) {
            }
        }
    }

    class FCCanvas extends Canvas {

        protected void paint(Graphics g) {
            synchronized (ObtavelMIDlet.this) {
                textBox.draw(g);
            }
            if (connecting) {
                // Drawn outside the lock, at the canvas centre, with a radius of one eighth of the
                // width.
                roata.nextdraw(g, getWidth() / 2, getHeight() / 2, getWidth() / 8, 0x0080ff, 1.15f, 6);
            }
        }

        protected void keyPressed(int keyCode) {
            synchronized (ObtavelMIDlet.this) {
                // DOWN calls scrollUp, which ScreenTest shows raises scrollOffset toward later
                // lines; UP goes back.
                if (getGameAction(keyCode) == DOWN) {
                    textBox.scrollUp();
                }
                if (getGameAction(keyCode) == UP) {
                    textBox.scrollDown();
                }
            }
            repaint();
        }
    }
}
