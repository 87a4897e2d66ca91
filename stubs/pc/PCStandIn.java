// Stand-in for the PC program that obtavel talks to; not that program, only what BTConn and PCConn
// need of it. On BlueCove's Bluetooth stack (the emulator: -Dbluecove.stack=emulator) it is
// discoverable and offers the two serial port services that BTConn looks for, and it listens on a
// loopback TCP port (setting obtavel.pc.port) for the cable stand-in, org.microemu.cldc.comm.Connection.
// It prints in hex each 15-byte frame a phone sends, and sends each line typed on its standard input,
// "TYPE X Y TEXT", as one frame of the form that PCConn.receiveDataFromPC reads.
package pc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import com.intel.bluetooth.BlueCoveImpl;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class PCStandIn {

    public static final String REMOTE = "COM5 APP_FASTCODE_MOBILE_REMOTE_0__4_6";
    public static final String HUB = "COM6 APP_FASTCODE_MOBILE_HUB_0__4_6";

    public PrintStream log;
    public Vector phones = new Vector(); // output streams of the phones connected now

    public PCStandIn(PrintStream log) {
        this.log = log;
    }

    public static int port() {
        return Integer.getInteger("obtavel.pc.port", 5566).intValue();
    }

    public static void main(String[] args) throws Exception {
        PCStandIn pc = new PCStandIn(System.out);
        pc.offer(new String[] {REMOTE, HUB});
        pc.listen(port());
        System.out.println("PC stand-in ready; type TYPE X Y TEXT, e.g. 14 120 80 hello");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            pc.send(line);
        }
        System.exit(0);
    }

    /** Makes this device discoverable and offers an SPP service for each name. */
    public void offer(String[] names) throws IOException {
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        for (int i = 0; i < names.length; i++) {
            final StreamConnectionNotifier notifier = (StreamConnectionNotifier)Connector.open("btspp://localhost:1101;name=" + names[i]);
            start(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            StreamConnection con = notifier.acceptAndOpen();
                            talk(con.openInputStream(), con.openOutputStream());
                        }
                    } catch (IOException e) {
                        log.println("bluetooth: " + e);
                    }
                }
            });
        }
    }

    /** Takes the cable stand-in's connections on this loopback port. */
    public void listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        start(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        talk(s.getInputStream(), s.getOutputStream());
                    }
                } catch (IOException e) {
                    log.println("cable: " + e);
                }
            }
        });
    }

    void talk(InputStream in, final OutputStream out) {
        log.println("phone connected");
        phones.addElement(out);
        final DataInputStream frames = new DataInputStream(in);
        start(new Runnable() {
            public void run() {
                byte[] frame = new byte[15];
                try {
                    while (true) {
                        frames.readFully(frame);
                        StringBuffer hex = new StringBuffer();
                        for (int i = 0; i < frame.length; i++) {
                            hex.append(String.format("%02x ", frame[i] & 0xff));
                        }
                        log.println(hex.toString().trim());
                    }
                } catch (IOException e) {
                    phones.removeElement(out);
                    log.println("phone gone");
                }
            }
        });
    }

    /** Sends "TYPE X Y TEXT" to each phone as one frame. */
    public void send(String line) {
        String[] p = line.trim().split(" ", 4);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            byte[] data = (p.length > 3 ? p[3] : "").getBytes("UTF-8");
            frame.write(new byte[3]); // header
            nibbles(frame, Integer.parseInt(p[1]), 3);
            nibbles(frame, Integer.parseInt(p[2]), 3);
            frame.write(0);
            frame.write(Integer.parseInt(p[0]));
            nibbles(frame, data.length, 4);
            frame.write(data);
        } catch (Exception e) {
            log.println("type TYPE X Y TEXT, e.g. 14 120 80 hello");
            return;
        }
        for (int i = phones.size() - 1; i >= 0; i--) {
            try {
                OutputStream out = (OutputStream)phones.elementAt(i);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                phones.removeElementAt(i);
            }
        }
        log.println("sent " + frame.size() + " bytes to " + phones.size() + " phone(s)");
    }

    private static void nibbles(ByteArrayOutputStream out, int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            out.write((value >> (4 * i)) & 0x0f);
        }
    }

    private static void start(final Runnable r) {
        final Object stack = BlueCoveImpl.getCurrentThreadBluetoothStackID();
        Thread t = new Thread() {
            public void run() {
                if (stack != null) {
                    BlueCoveImpl.setThreadBluetoothStackID(stack); // where it shares a JVM with a phone
                }
                r.run();
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
