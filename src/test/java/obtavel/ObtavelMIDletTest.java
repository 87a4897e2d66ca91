/*
 * Runs the MIDlet on the headless phone, with PCStandIn on the Bluetooth emulator. Choosing
 * Bluetooth must bring the app signature to the PC, and a frame that the PC then sends must end up
 * as the text box's text.
 */
package obtavel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import pc.PCStandIn;

public class ObtavelMIDletTest {

    @Test
    public void showsWhatThePCSendsOverBluetooth() throws Exception {
        // Started first, so the MIDlet's threads, which have no stack of their own, share the test
        // thread's Bluetooth device.
        TestBed.startBluetooth();
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        PCStandIn pc = TestBed.startPC(log, new String[] {PCStandIn.REMOTE, PCStandIn.HUB});
        TestBed.startPhone("--appclassloader", "system", "obtavel.ObtavelMIDlet");
        TestBed.await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof ObtavelMIDlet);
        final ObtavelMIDlet app = (ObtavelMIDlet)MIDletBridge.getCurrentMIDlet();
        TestBed.await("the Connect list", () -> Display.getDisplay(app).getCurrent() instanceof List);
        List connect = (List)Display.getDisplay(app).getCurrent();
        assertEquals("Bluetooth", connect.getString(1));

        connect.setSelectedIndex(1, true);
        // Acts as pressing select on the implicit list.
        app.commandAction(List.SELECT_COMMAND, connect);
        TestBed.await("the app's signature at the PC", () -> log.toString().contains("45 45 10 00"));
        // A type 1 frame at x 0, y 0, whose text is "hello phone".
        pc.send("1 0 0 hello phone");
        TestBed.await("the text on the phone", () -> "hello phone".equals(app.textBox.boxText));
    }
}
