/*
 * Runs one inquiry and one service search in BeforeClass and shares the resulting BTConn, bt, with
 * every test. Tests that connect copy its serviceList into a fresh BTConn. PCStandIn prints each
 * 15-byte frame it gets into log in hex, and awaitPC polls that log to check what the phone sent.
 * Bytes sent by the PC are read back through PCConn.
 */
package obtavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

import pc.PCStandIn;

// the Bluetooth search and connect (BTConn) and the link to the PC (PCConn), with the PC stand-in as the peer
public class PCLinkTest {

    static ByteArrayOutputStream log = new ByteArrayOutputStream();
    static PCStandIn pc;
    static BTConn bt = new BTConn();

    @BeforeClass
    public static void pcAndSearch() throws Exception {
        TestBed.startBluetooth();
        // An OBEX service is offered too, so the test can see BTConn keep only the two COM
        // services.
        pc = TestBed.startPC(log, new String[] {PCStandIn.REMOTE, PCStandIn.HUB, "OBEX Object Push"});
        bt.startDeviceInquiry();
        // Must match BTConn's loginfo exactly, spelling included.
        TestBed.await("the inquiry", () -> bt.loginfo.equals("Inquiry compeleted"));
        bt.getNames();
        bt.startServiceSearch((RemoteDevice)bt.deviceList.elementAt(0));
        TestBed.await("the service search", () -> bt.loginfo.startsWith("the service search"));
    }

    /**
     * Returns the first kept record with this service name, or null if there is none.
     */
    static ServiceRecord service(String name) {
        for (int i = 0; i < bt.serviceList.size(); i++) {
            if (bt.findServiceName((ServiceRecord)bt.serviceList.elementAt(i)).equals(name)) {
                return (ServiceRecord)bt.serviceList.elementAt(i);
            }
        }
        return null;
    }

    static void awaitPC(final String line) throws Exception {
        TestBed.await(line + " at the PC", () -> log.toString().contains(line));
    }

    @Test
    public void searchFindsThePCAndKeepsItsCOMServices() {
        assertEquals(1, bt.deviceList.size());
        RemoteDevice device = (RemoteDevice)bt.deviceList.elementAt(0);
        assertTrue(((String)bt.devNameList.elementAt(0)).endsWith(" - 0x" + device.getBluetoothAddress()));
        // Running getNames a second time does not add the name twice.
        bt.getNames(); // again, as after a second inquiry
        assertEquals(1, bt.devNameList.size());
        assertEquals("the service search completed normally", bt.loginfo);
        // Three services were offered and two kept; the OBEX one is left out.
        assertEquals(2, bt.serviceList.size());
        assertNotNull(service(PCStandIn.REMOTE));
        assertNotNull(service(PCStandIn.HUB));
    }

    @Test
    public void connectsToTheRemoteServiceAndFindsTheHub() throws Exception {
        BTConn link = new BTConn();
        link.serviceList = bt.serviceList;
        link.connecT();
        assertEquals("bt conn ok", link.loginfo);
        assertNotNull(link.comCon);
        assertTrue(link.testFCHUB());
        link.comCon.close(); // one link at a time to a service

        link.comCon = null;
        // Connects by the hub's index in serviceList.
        link.connecTInd(bt.serviceList.indexOf(service(PCStandIn.HUB)));
        assertNotNull(link.comCon);
        link.comCon.close();
        link.comCon = null;
        // Connects again through BTurl, as the earlier connects left it.
        link.connecTUrl(link.BTurl);
        assertNotNull(link.comCon);
        link.comCon.close();
        // With this URL the connect fails, and loginfo reads "bt conn error".
        link.connecTUrl("btspp://000000000000:1");
        assertEquals("bt conn error", link.loginfo);

        // With only the hub service, testFCHUB still holds, yet connecT makes no link and reports
        // "bt no fc hub". An empty list fails testFCHUB.
        BTConn hubOnly = new BTConn();
        hubOnly.serviceList.addElement(service(PCStandIn.HUB));
        assertTrue(hubOnly.testFCHUB());
        hubOnly.connecT();
        assertEquals("bt no fc hub", hubOnly.loginfo);
        assertNull(hubOnly.comCon);
        assertFalse(new BTConn().testFCHUB());
    }

    @Test
    public void talksToThePCOverBluetooth() throws Exception {
        BTConn link = new BTConn();
        link.serviceList = bt.serviceList;
        link.connecT();
        PCConn pcConn = new PCConn();
        // Type 2 takes the Bluetooth connection and no cable; 176 by 208 stands where
        // ObtavelMIDlet passes its canvas size.
        pcConn.connectToPc(2, null, link.comCon, 176, 208);
        assertEquals("connected", pcConn.connStatus);
        assertTrue(pcConn.sendData(pcConn.appSignature));
        awaitPC("45 45 10 00 00 00 00 00 00 00 00 00 00 00 00");

        // PCStandIn turns this line into a frame of type 14 with x 120 and y 80, and this type
        // sets the hotspot.
        pc.send("14 120 80 hello");
        assertTrue(pcConn.receiveDataFromPC());
        assertEquals(14, pcConn.receiveType);
        assertEquals("hello", new String(pcConn.receiveData));
        assertEquals(120, pcConn.hotspotX);
        assertEquals(80, pcConn.hotspotY);
        // Type 3 leaves the hotspot where it was, at 120.
        pc.send("3 7 9 not a hotspot");
        assertTrue(pcConn.receiveDataFromPC());
        assertEquals(3, pcConn.receiveType);
        assertEquals("not a hotspot", new String(pcConn.receiveData));
        assertEquals(120, pcConn.hotspotX);

        pc.send("1 0 0 abc"); // 18 bytes: 15 of header, then the data
        // checkForToken takes the first of the three zero header bytes. The next 14 bytes are two
        // header zeros, x 0 0 0, y 0 0 0, a zero, type 1 and length 0 0 0 3. wait4Ack then returns
        // the first data byte 'a', which leaves "bc".
        assertTrue(pcConn.checkForToken());
        pcConn.readNoBytesFromPC(14);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 3}, pcConn.rgData);
        assertEquals('a', pcConn.wait4Ack());
        pcConn.readNoBytesFromPC(2);
        assertEquals("bc", new String(pcConn.rgData));

        // Sends a frame to the PC and sets connStatus to "disconnected".
        pcConn.fc3_disconnect();
        awaitPC("42 42 43 00 00 00 00 00 00 00 00 00 00 00 00");
        assertEquals("disconnected", pcConn.connStatus);
        link.comCon.close();
    }

    @Test(timeout = 30000)
    public void talksToThePCOverTheCableUntilThePCGoesAway() throws Exception {
        // Cleared so that frames logged by the Bluetooth tests cannot satisfy awaitPC here.
        log.reset();
        // MicroEmulator opens this through org.microemu.cldc.comm.Connection, a socket to
        // PCStandIn's loopback port; 19200 is only recorded.
        CommConnection cable = (CommConnection)Connector.open("comm:COM1;baudrate=19200");
        PCConn pcConn = new PCConn();
        pcConn.connectToPc(1, cable, null, 176, 208);
        assertEquals("connected", pcConn.connStatus);
        assertTrue(pcConn.sendData(pcConn.appSignature));
        awaitPC("45 45 10 00 00 00 00 00 00 00 00 00 00 00 00");

        pc.send("5 1 2 by cable");
        assertTrue(pcConn.receiveDataFromPC());
        assertEquals("by cable", new String(pcConn.receiveData));
        ((OutputStream)pc.phones.lastElement()).close();
        assertFalse(pcConn.receiveDataFromPC());
        assertFalse(pcConn.checkForToken());
        assertEquals(-1, pcConn.wait4Ack());
        // The reads above fail without setting checkPcConnError; only the failing
        // readNoBytesFromPC sets it.
        assertFalse(pcConn.checkPcConnError);
        pcConn.readNoBytesFromPC(2);
        assertTrue(pcConn.checkPcConnError);
    }
}
