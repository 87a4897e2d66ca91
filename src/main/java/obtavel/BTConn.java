/*
 * Finds Bluetooth devices and their services through the JSR-82 DiscoveryAgent and opens a stream
 * connection to one of them. startDeviceInquiry and startServiceSearch start asynchronous searches
 * with this object as listener. The callbacks deviceDiscovered and servicesDiscovered fill
 * deviceList and serviceList, and each step writes a status line to loginfo. Once serviceList is
 * filled, connecT, connecTInd and testFCHUB pick a record by its service name or index, and the
 * connect methods put the opened link in comCon.
 */
package obtavel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class BTConn implements DiscoveryListener{

  public String loginfo = ""; // error messages
  public String BTurl = "";

  public ServiceRecord[] recs;

  public StreamConnection comCon;

  public boolean DEBUG = false;
  static final String DEBUG_address = "001122334455";

  /**
   * Passed as the only UUID in startServiceSearch, so found records are filtered afterwards by
   * name in servicesDiscovered.
   */
  protected UUID uuid = new UUID(0x100);
  /**
   * Attribute IDs fetched with each record; 0x0100 is the one findServiceName reads.
   */
  public int[] attr = {0x0000, 0x0001, 0x0100}; // Get service name
  protected int inquiryMode = DiscoveryAgent.GIAC; // Unlimited inquiry
  protected int connectionOptions = ServiceRecord.NOAUTHENTICATE_NOENCRYPT;
  /**
   * Byte value that ends the echo loop in handleConnection.
   */
  protected int stopToken = 255;

  /**
   * Cleared by startDeviceInquiry and added to by deviceDiscovered; devs is not reset there, so it
   * counts across inquiries.
   */
  public Vector deviceList = new Vector();
  public Vector devicefchubList = new Vector();
  public Vector serviceList = new Vector();
  public Vector serviceNameList = new Vector();
  public Vector fullServiceList = new Vector();
  public Vector fullServiceNameList = new Vector();

  public Vector devNameList = new Vector();

  public int devs = 0;

  /**
   * Meant to run after an inquiry finishes; rebuilds devNameList in the same order as deviceList.
   */
  public void getNames() {
    //after inquiry fill devNameList
    devNameList.removeAllElements();
    for (int ii=0;ii<deviceList.size();ii++)
      devNameList.addElement(getDeviceStr((RemoteDevice)deviceList.elementAt(ii)));
  }

  /**
   * On failure comCon keeps its previous value and only loginfo is set.
   */
  public void connecTUrl (String cUrl) {
    try {
      comCon = (StreamConnection)Connector.open(cUrl);
    } catch (Exception ee) {
      loginfo = "bt conn error";
    }
  }

  /**
   * An index outside serviceList throws, and that lands in the catch with "bt conn error".
   */
  public void connecTInd (int cInd) {
    try {
      BTurl = ((ServiceRecord)serviceList.elementAt(cInd)).getConnectionURL(connectionOptions,false);
      comCon = (StreamConnection)Connector.open(BTurl);
    } catch (Exception ee) {
      loginfo = "bt conn error";
    }
  }

  public void connecT() {
    try {
      //find rs232 port
      //APP_FASTCODE_MOBILE_HUB_0__4_6
      //APP_FASTCODE_MOBILE_REMOTE_0__4_6
      int servIndex = -1;
      String cSerN;
      // Keeps the last match, so when several names contain the text, the highest index wins.
      for (int ii=0;ii<serviceList.size();ii++) {
        cSerN = findServiceName((ServiceRecord)serviceList.elementAt(ii));
        if (cSerN.indexOf("FASTCODE_MOBILE_REMOTE") > -1) {
          servIndex = ii;
        }
      }
        if (servIndex >= 0) {
        try {
          // If opening fails, the empty catch leaves loginfo as it was.
          BTurl = ((ServiceRecord)serviceList.elementAt(servIndex)).getConnectionURL(connectionOptions,false);
          comCon = (StreamConnection)Connector.open(BTurl);
          loginfo = "bt conn ok";
        } catch (Exception ee) {
        }
      } else loginfo = "bt no fc hub";
    } catch (Exception ee) {
      loginfo = "bt no fc hub";
    }
  }

  /**
   * Tests if FC HUB available
   */
  public boolean testFCHUB() {
    // True when any name in serviceList contains the hub text; no connection is opened.
    // serviceList holds only names containing "COM", so only those are checked.
    boolean retValue = false;
    try {
      //find rs232 port
      //APP_FASTCODE_MOBILE_HUB_0__4_6
      //APP_FASTCODE_MOBILE_REMOTE_0__4_6
      int servIndex = -1;
      String cSerN;
      for (int ii=0;ii<serviceList.size();ii++) {
        cSerN = findServiceName((ServiceRecord)serviceList.elementAt(ii));
        if (cSerN.indexOf("FASTCODE_MOBILE_HUB") > -1) {
          servIndex = ii;
        }
      }
      if (servIndex >= 0) {
        try {
          retValue = true;
        } catch (Exception ee) {
        }
      } else retValue = false;
    } catch (Exception ee) {
      retValue = false;
    }
    return retValue;
  }

  public void startDeviceInquiry() {
    deviceList.removeAllElements();
    try {
      loginfo = "Start inquiry method " +"- this will take few seconds...";
      DiscoveryAgent agent = getAgent();
      // Returns at once; results arrive later through deviceDiscovered and inquiryCompleted.
      agent.startInquiry(inquiryMode, this);
    } catch (Exception e) {loginfo = "" + e;}
  }

  public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
    loginfo = "A device discovered (" + getDeviceStr(btDevice) + ")";
    deviceList.addElement(btDevice);
    devs++;
  }

  public void inquiryCompleted(int discType) {
    loginfo = "Inquiry compeleted";
  }

  /* Service search */

  public void startServiceSearch(RemoteDevice device) {
    serviceList.removeAllElements();
    try {
      loginfo = "Start search for Serial Port Profile service from " + getDeviceStr(device);
      UUID uuids[] = {uuid};
      getAgent().searchServices(attr, uuids, device, this);
    }
    catch (Exception e) {loginfo = "" + e;}
  }

  public void servicesDiscovered(int transId, ServiceRecord[] records) {
    loginfo = "Service discovered.";

    // Keeps records whose name contains "COM" in any case; others are dropped. serviceList is
    // cleared only in startServiceSearch, so several callbacks add to the same list.
    for (int i=0; i < records.length; i++)
      if (findServiceName(records[i]).toUpperCase().indexOf("COM") >= 0)
        serviceList.addElement(records[i]);


  }

  /**
   * Returns "" when the name attribute is absent or not a string, and "ERROR" if reading it
   * throws.
   */
  public String findServiceName(ServiceRecord sr) {
     String sName = "";
     try {
       DataElement elm = sr.getAttributeValue(0x0100);
       if (elm!=null && elm.getDataType() == DataElement.STRING)
         sName = elm.getValue().toString();
     } catch(Throwable tt) {sName = "ERROR";}
     return sName;
  }

  public void serviceSearchCompleted(int transID, int respCode) {
    String msg = null;
    // A response code not listed leaves msg null, so loginfo becomes null.
    switch (respCode) {
      case DiscoveryListener.SERVICE_SEARCH_COMPLETED:
        msg = "the service search completed normally";
        break;
      case DiscoveryListener.SERVICE_SEARCH_TERMINATED:
        msg = "the service search request was cancelled by a call to DiscoveryAgent.cancelServiceSearch()";
        break;
      case DiscoveryListener.SERVICE_SEARCH_ERROR:
        msg = "an error occurred while processing the request";
        break;
      case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS:
        msg = "no records were found during the service search";
        break;
      case DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
        msg = "the device specified in the search request could not be reached" + " or the local device could not establish a connection to the remote device";
        break;
      default:
    }
    loginfo = msg;
  }

  /**
   * Handle connection from client
   */

  private void handleConnection(final String url) {
    // Opens url on its own thread and writes each byte back as it is read, stopping after echoing
    // stopToken; the stream is closed in finally.
    Thread echo = new Thread() {
      public void run() {
        StreamConnection stream = null;
        try {
          stream = (StreamConnection)Connector.open(url);
          InputStream in = stream.openInputStream();
          OutputStream out = stream.openOutputStream();
          int r;
          do {
            r = in.read();
            out.write(r);
            out.flush();
          } while (r != stopToken);
        } catch (IOException e) {
        } finally {
          if (stream != null)
            try { stream.close(); } catch (IOException e1) {}
        }
      }
    };
    echo.start();
  }

  /* HELPING METHODS */

  private DiscoveryAgent getAgent() {
    try {
      // BluetoothStateException is rethrown as Error, which the catch (Exception) blocks in the
      // callers do not catch.
      return LocalDevice.getLocalDevice().getDiscoveryAgent();
    } catch (BluetoothStateException e) {
      throw new Error(e.getMessage());
    }
  }

  public String getDeviceStr(RemoteDevice btDevice) {
    // Produces the friendly name, then " - 0x", then the raw address.
    return getFriendlyName(btDevice) + " - 0x" + btDevice.getBluetoothAddress();
  }

  private String getFriendlyName(RemoteDevice btDevice) {
    try {
      // false asks for the cached name without querying the remote device; an IOException gives
      // "no name available".
      return btDevice.getFriendlyName(false);
    } catch (IOException e) {
      return "no name " + "available";
    }
  }
}
