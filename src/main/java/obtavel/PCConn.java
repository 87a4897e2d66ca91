/*
 * Holds a byte-stream link to a PC over either a serial cable connection or a stream connection
 * and exchanges fixed-layout packets on it. connectToPc opens the output and data input streams
 * for the chosen link. sendData, receiveDataFromPC, readNoBytesFromPC, wait4Ack and checkForToken
 * then use those two streams, so connectToPc must succeed first. Open, send, read and flush errors
 * are not thrown; they set pcConnError and checkPcConnError, while other reads report failure
 * through their return values.
 */
package obtavel;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.StreamConnection;

public class PCConn {


    public byte[] rgData;

    public String pcConnError="";
    public boolean checkPcConnError=false;

    public StreamConnection commBtCon;
    public CommConnection commCableCon;

    public OutputStream outS;
    public DataInputStream inS;

    public String connStatus="";

    public byte[] appSignature = {(byte) 0x45, (byte) 0x45, (byte) 0x10,  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,  (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    public byte[] receiveData;

    public int hotspotX=0, hotspotY=0;

    public int receiveType=0;
    public String receiveTypes="";

    /**
     * connType 1 uses the cable connection and 2 the stream connection; other values open nothing.
     * canvasWidth and canvasHeight are not read.
     */
    public void connectToPc(int connType, CommConnection commcablecon, StreamConnection commbtcon, int canvasWidth, int canvasHeight) {

       if(connType==1) {
            commCableCon=commcablecon;

            try {
                outS=commCableCon.openOutputStream();
                inS=commCableCon.openDataInputStream();
                connStatus="connected";
            } catch(Exception ee) { pcConnError="PCConn error"; checkPcConnError=true;}

       }

       if(connType==2) {
            commBtCon = commbtcon;

            try {
                outS=commBtCon.openOutputStream();
                inS=commBtCon.openDataInputStream();
                connStatus="connected";
            } catch(Exception ee) { pcConnError="PCConn error"; checkPcConnError=true;}
       }
    }

    public void fc3_reconnect_req() {
        try {
            // Sends a 15-byte packet whose first three bytes are set and the rest zero;
            // fc3_disconnect sends the same packet before closing.
            byte[] endCon=new byte[15]; endCon[0]=(byte)66; endCon[1]=(byte)66; endCon[2]=(byte)67;
            sendData(endCon);
        } catch(Exception ee) { }
    }

    public void fc3_disconnect() {
        try {
            byte[] endCon=new byte[15]; endCon[0]=(byte)66; endCon[1]=(byte)66; endCon[2]=(byte)67;
            sendData(endCon);
        } catch(Exception ee) { }

        // Each close has its own try, so a failure on one stream still lets the other close and
        // the status change.
        try {
            outS.close();
        } catch(Exception ee) { }

        try {
            inS.close();
        } catch(Exception ee) { }
        
        connStatus="disconnected";
    }

    /**
     * Consumes one byte; returns true when a byte arrived and false at end of stream or on any
     * error.
     */
    public boolean checkForToken() {
        boolean retVal=false;
        try {
            if(inS.read()!=-1) retVal=true;
        } catch(Exception ee) { }
        return retVal;
    }

    /**
     * Fills a new rgData with noB bytes, asking for as many as are available but at least one, so
     * read blocks when nothing is waiting. An error or end of stream sets the error flag and
     * stops, leaving the rest of rgData zero.
     */
    public void readNoBytesFromPC(int noB) {
        int i=0, c=0, br=0, v;
        rgData=new byte[noB];
        try {
            while(i<noB) {
                v=0;
                try {
                    v=inS.available();
                } catch(Exception ee) {}
                if(v==0) { v=1; } //read waits for the next byte
                if(v!=0) {
                    try {                    
                    br=v;
                    if(br>noB-i) { br=noB-i; }
                    c=inS.read(rgData,i,br);
                    if(c>0) i+=c;
                    if(c<0) throw new EOFException();
                    } catch(Exception ee) { pcConnError="PCConn error read"; checkPcConnError=true; break; }
                }
            }
        } catch(Exception ee) {}
    }

    public boolean receiveDataFromPC() {
        boolean retValue=true;

        byte l1=0,l2=0,l3=0,l4=0;
        try {
            // trei bytes de antet, ignorati
            inS.readByte();
            inS.readByte();
            inS.readByte();
            l2=inS.readByte();
            l3=inS.readByte();
            l4=inS.readByte();
            // Only the low four bits of each byte count, giving a 12-bit value: bytes 0x01, 0x02,
            // 0x03 give 0x123, which is 291.
            int hotspotXx=((l2&0x0f) << 8) +((l3&0x0f) << 4) + (l4&0x0f);
            l2=inS.readByte();
            l3=inS.readByte();
            l4=inS.readByte();
            int hotspotYy=((l2&0x0f) << 8) +((l3&0x0f) << 4) + (l4&0x0f);

            inS.readByte();
            receiveType=inS.readByte();
            // The coordinates are stored only for packet type 14; for other types they are read
            // and dropped.
            if(receiveType==14) {
                hotspotX=hotspotXx;
                hotspotY=hotspotYy;
            }

            l1=inS.readByte();
            l2=inS.readByte();
            l3=inS.readByte();
            l4=inS.readByte();

            // The payload length comes from four nibbles, so it is at most 65535. With 0, the
            // previous receiveData is left as it was.
            int recDataSize = ((l1&0x0f) << 12) + ((l2&0x0f) << 8) + ((l3&0x0f) << 4) + (l4&0x0f);
            if(recDataSize>0) {
                receiveData=new byte[recDataSize];
                for(int ii=0; ii<recDataSize; ii++) {
                    receiveData[ii]=inS.readByte();
                }
            }
        } catch(Exception ee) { retValue=false; }

        return retValue;
    }


    /**
     * Returns the next byte as a signed value, or -1 if the read fails; the loop runs at most
     * once, since both paths leave it.
     */
    public int wait4Ack() {
        int retValue=-1;
        boolean rec_ok = false;
        while (rec_ok == false) {
            try {
                retValue = inS.readByte();
                rec_ok = true;
            } catch (Exception ee) {
                rec_ok = false;
                break; //the link is gone, no ack
            }
        }

        return retValue;
    }

    public boolean sendData(byte[] dtS) {
        boolean retValue=true;

        try {

            // Writes the whole array and flushes so the packet leaves at once.
            outS.write(dtS,0,dtS.length);

            outS.flush();


        } catch(Exception ee) { pcConnError="PCConn error data send"; checkPcConnError=true; retValue=false;}

        return retValue;
    }


    public void disconnectFromPc() {
        try {
            outS.flush();
        } catch(Exception ee) { pcConnError="PCConn error disconnect"; checkPcConnError=true;}
    }


}
