// Stand-in for the phone's serial port and the cable to the PC: MicroEmulator opens a comm: URL
// through this class. Its streams are a socket to the PC stand-in (pc.PCStandIn) on its loopback
// port, the setting obtavel.pc.port; the baud rate is only kept as set.
package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.microedition.io.CommConnection;

import org.microemu.cldc.ClosedConnection;

import pc.PCStandIn;

public class Connection implements ClosedConnection, CommConnection {

    private Socket socket;
    private int baudRate = 9600;

    public javax.microedition.io.Connection open(String name) throws IOException {
        int b = name.indexOf(";baudrate=");
        if (b >= 0) {
            baudRate = Integer.parseInt(name.substring(b + 10).split(";")[0]);
        }
        socket = new Socket(InetAddress.getLoopbackAddress(), PCStandIn.port());
        return this;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int setBaudRate(int baudrate) {
        int old = baudRate;
        baudRate = baudrate;
        return old;
    }

    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public void close() throws IOException {
        socket.close();
    }
}
