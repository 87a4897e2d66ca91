/*
 * Checks an 18-digit key against the local Bluetooth address and keeps the result in reg. The
 * constructor reads the address, loads the last stored key and the try count from record stores,
 * unpacks the key into licKey with preplk, then has isReg build testKey from the address and
 * compare the two 48-entry bit arrays. setLicKey follows the same preplk-then-isReg order for a
 * newly entered key, and incTry appends one record to the try store. Exceptions are caught and
 * their text put in errCode, or dropped silently in readRecords.
 */
package obtavel;

import javax.bluetooth.LocalDevice;
import javax.microedition.rms.RecordStore;

//this is bluetooth license keygen
//based on bt address
//the license encoder will consider first 12 chars from bt address
//as 1_2 3_4 5_6 7_8 9_10 and 11_12
//and will produce a 48bit key
public class BKeyGen {
    
    /**
     * Loaded as the number of records in the try store, and raised by one on each incTry call.
     */
    public int tryN = 0; //number of tries

    /**
     * Holds the toString of the last exception caught by the constructor, incTry or setLicKey;
     * stays empty if none occurred.
     */
    public String errCode = ""; //error (if any)

    //reg or not reg flag
    public boolean reg = false;

    //licKey 18 chars
    public String lK = "";
    /**
     * One bit per element, each 0 or 1, filled by preplk from lK in six groups of eight, most
     * significant bit first.
     */
    public byte[] licKey = new byte[48];

    //bit permutation
    public byte[] testKey = new byte[48];
    /**
     * Gives, for each address bit position, the testKey index it is written to; as listed it maps
     * each index to itself, and changing the order changes which key matches.
     */
    public byte[] directKey = new byte[] {0,1,2,3,4,5,6,7,
      8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,
      39,40,41,42,43,44,45,46,47};

    public String btAddr = "";
    /**
     * Shared handle reused by every method; each use opens a store and closes it again within the
     * same call.
     */
    public RecordStore rs;

    public BKeyGen() {
        try {
          LocalDevice local = LocalDevice.getLocalDevice();
          btAddr = local.getBluetoothAddress();
          // The order matters: readRecords fills lK before preplk reads it, and preplk fills
          // licKey before isReg compares against it. If any step throws, the later steps are
          // skipped and reg keeps its false default.
          readRecords();
          preplk();
          isReg();
        } catch(Exception ee) {
          errCode = ee.toString();
        }
    }

    public void incTry() {
      tryN++;
      // For counts 1 to 11 this is the decimal count; any other count stores "0". readRecords uses
      // only the number of records, not their contents.
      String tmpss = "0";
      if (tryN==1) tmpss = "1";
      if (tryN==2) tmpss = "2";
      if (tryN==3) tmpss = "3";
      if (tryN==4) tmpss = "4";
      if (tryN==5) tmpss = "5";
      if (tryN==6) tmpss = "6";
      if (tryN==7) tmpss = "7";
      if (tryN==8) tmpss = "8";
      if (tryN==9) tmpss = "9";
      if (tryN==10) tmpss = "10";
      if (tryN==11) tmpss = "11";
      try {
        rs = RecordStore.openRecordStore("fclikeytry",true);
        // The byte count comes from tmpss.length(), which equals the byte length here because the
        // text is ASCII digits.
        rs.addRecord(tmpss.getBytes(), 0, tmpss.length());
        rs.closeRecordStore();
      } catch(Exception ee) {
        errCode = ee.toString();
      }
    }

    /**
     * Reads the first 12 characters of btAddr as six hex bytes, unpacks them into testKey, and
     * returns true only when testKey equals licKey.
     */
    public boolean isReg() {
      boolean retValue = true;
      // Each pair of hex characters becomes one byte value from 0 to 255, for example "1A" gives
      // 1*16+10=26. A btAddr shorter than 12 characters throws StringIndexOutOfBoundsException,
      // which is not caught here.
      int l1 = getDigitH(btAddr.charAt(0))*16+getDigitH(btAddr.charAt(1));
      int l2 = getDigitH(btAddr.charAt(2))*16+getDigitH(btAddr.charAt(3));
      int l3 = getDigitH(btAddr.charAt(4))*16+getDigitH(btAddr.charAt(5));
      int l4 = getDigitH(btAddr.charAt(6))*16+getDigitH(btAddr.charAt(7));
      int l5 = getDigitH(btAddr.charAt(8))*16+getDigitH(btAddr.charAt(9));
      int l6 = getDigitH(btAddr.charAt(10))*16+getDigitH(btAddr.charAt(11));
      // Bits are written most significant first, so l1=26 (binary 00011010) yields entries 0 to 7
      // of 0,0,0,1,1,0,1,0.
      testKey[directKey[0]] = (byte)((l1>>7)&1);
      testKey[directKey[1]] = (byte)((l1>>6)&1);
      testKey[directKey[2]] = (byte)((l1>>5)&1);
      testKey[directKey[3]] = (byte)((l1>>4)&1);
      testKey[directKey[4]] = (byte)((l1>>3)&1);
      testKey[directKey[5]] = (byte)((l1>>2)&1);
      testKey[directKey[6]] = (byte)((l1>>1)&1);
      testKey[directKey[7]] = (byte)(l1&1);
      testKey[directKey[8]] = (byte)((l2>>7)&1);
      testKey[directKey[9]] = (byte)((l2>>6)&1);
      testKey[directKey[10]] = (byte)((l2>>5)&1);
      testKey[directKey[11]] = (byte)((l2>>4)&1);
      testKey[directKey[12]] = (byte)((l2>>3)&1);
      testKey[directKey[13]] = (byte)((l2>>2)&1);
      testKey[directKey[14]] = (byte)((l2>>1)&1);
      testKey[directKey[15]] = (byte)(l2&1);
      testKey[directKey[16]] = (byte)((l3>>7)&1);
      testKey[directKey[17]] = (byte)((l3>>6)&1);
      testKey[directKey[18]] = (byte)((l3>>5)&1);
      testKey[directKey[19]] = (byte)((l3>>4)&1);
      testKey[directKey[20]] = (byte)((l3>>3)&1);
      testKey[directKey[21]] = (byte)((l3>>2)&1);
      testKey[directKey[22]] = (byte)((l3>>1)&1);
      testKey[directKey[23]] = (byte)(l3&1);
      testKey[directKey[24]] = (byte)((l4>>7)&1);
      testKey[directKey[25]] = (byte)((l4>>6)&1);
      testKey[directKey[26]] = (byte)((l4>>5)&1);
      testKey[directKey[27]] = (byte)((l4>>4)&1);
      testKey[directKey[28]] = (byte)((l4>>3)&1);
      testKey[directKey[29]] = (byte)((l4>>2)&1);
      testKey[directKey[30]] = (byte)((l4>>1)&1);
      testKey[directKey[31]] = (byte)(l4&1);
      testKey[directKey[32]] = (byte)((l5>>7)&1);
      testKey[directKey[33]] = (byte)((l5>>6)&1);
      testKey[directKey[34]] = (byte)((l5>>5)&1);
      testKey[directKey[35]] = (byte)((l5>>4)&1);
      testKey[directKey[36]] = (byte)((l5>>3)&1);
      testKey[directKey[37]] = (byte)((l5>>2)&1);
      testKey[directKey[38]] = (byte)((l5>>1)&1);
      testKey[directKey[39]] = (byte)(l5&1);
      testKey[directKey[40]] = (byte)((l6>>7)&1);
      testKey[directKey[41]] = (byte)((l6>>6)&1);
      testKey[directKey[42]] = (byte)((l6>>5)&1);
      testKey[directKey[43]] = (byte)((l6>>4)&1);
      testKey[directKey[44]] = (byte)((l6>>3)&1);
      testKey[directKey[45]] = (byte)((l6>>2)&1);
      testKey[directKey[46]] = (byte)((l6>>1)&1);
      testKey[directKey[47]] = (byte)(l6&1);
      // A single differing bit among the 48 makes the result false.
      for (int ii=0;ii<48;ii++)
        if (testKey[ii]!=licKey[ii]) retValue = false;
      // Set on every call, so a later failed check clears an earlier match.
      reg = retValue;
      return retValue;
    }

    /**
     * Returns the value of a decimal digit; any other character yields 0 instead of an error.
     */
    public int getDigit(char c) {
      int retValue = 0;
      if (c=='0') retValue = 0;
      if (c=='1') retValue = 1;
      if (c=='2') retValue = 2;
      if (c=='3') retValue = 3;
      if (c=='4') retValue = 4;
      if (c=='5') retValue = 5;
      if (c=='6') retValue = 6;
      if (c=='7') retValue = 7;
      if (c=='8') retValue = 8;
      if (c=='9') retValue = 9;
      return retValue;
    }

    /**
     * Returns the value of a hex digit in either case; any other character, such as a separator,
     * yields 0.
     */
    public int getDigitH(char c) {
      int retValue = 0;
      if (c=='0') retValue = 0;
      if (c=='1') retValue = 1;
      if (c=='2') retValue = 2;
      if (c=='3') retValue = 3;
      if (c=='4') retValue = 4;
      if (c=='5') retValue = 5;
      if (c=='6') retValue = 6;
      if (c=='7') retValue = 7;
      if (c=='8') retValue = 8;
      if (c=='9') retValue = 9;
      if (c=='a'||c=='A') retValue = 10;
      if (c=='b'||c=='B') retValue = 11;
      if (c=='c'||c=='C') retValue = 12;
      if (c=='d'||c=='D') retValue = 13;
      if (c=='e'||c=='E') retValue = 14;
      if (c=='f'||c=='F') retValue = 15;
      return retValue;
    }

    public void readRecords() {
      try {
        rs = RecordStore.openRecordStore("fclikey",true);
        // If the store holds no records, lK is decoded from this untouched 18-byte buffer.
        byte[] recData = new byte[18];
        // Record IDs start at 1. Each pass overwrites recData, so only the last record is kept. A
        // missing ID makes getRecord throw, which skips to the empty catch and leaves lK
        // unchanged.
        for (int i = 1; i <= rs.getNumRecords(); i++) {
          recData = new byte[rs.getRecordSize(i)];
          rs.getRecord(i, recData, 0);
        }
        rs.closeRecordStore();
        lK = new String(recData);
      } catch(Exception e) {}
      try {
        rs = RecordStore.openRecordStore("fclikeytry",true);
        tryN = rs.getNumRecords();
        rs.closeRecordStore();
      } catch(Exception e) {}
    }

    /**
     * Only input of exactly 18 characters is taken; anything else is ignored and changes nothing.
     */
    public void setLicKey(String key10) {
      if (key10.length()==18) {
        lK = key10;
        // licKey is refreshed before the save, so the check below uses the new key even if storing
        // fails.
        preplk();
        try {
        rs = RecordStore.openRecordStore("fclikey",true);
        // Appends instead of replacing; readRecords keeps the last record, so the newest key is
        // the one loaded next time.
        rs.addRecord(key10.getBytes(), 0, key10.length());
        rs.closeRecordStore();
        } catch(Exception ee) {
          errCode = ee.toString();
        }
        isReg();
      }
    }

    /**
     * Splits lK into six 3-digit decimal groups and unpacks the low 8 bits of each into licKey,
     * most significant first. For example "026" gives 26, which is 00011010. Values from 256 to
     * 999 lose their higher bits, so 300 reads as 44. An lK shorter than 18 characters throws
     * StringIndexOutOfBoundsException.
     */
    public void preplk() {
      int l1 = getDigit(lK.charAt(0))*100+getDigit(lK.charAt(1))*10+getDigit(lK.charAt(2));
      int l2 = getDigit(lK.charAt(3))*100+getDigit(lK.charAt(4))*10+getDigit(lK.charAt(5));
      int l3 = getDigit(lK.charAt(6))*100+getDigit(lK.charAt(7))*10+getDigit(lK.charAt(8));
      int l4 = getDigit(lK.charAt(9))*100+getDigit(lK.charAt(10))*10+getDigit(lK.charAt(11));
      int l5 = getDigit(lK.charAt(12))*100+getDigit(lK.charAt(13))*10+getDigit(lK.charAt(14));
      int l6 = getDigit(lK.charAt(15))*100+getDigit(lK.charAt(16))*10+getDigit(lK.charAt(17));
      // Indices here are fixed, while testKey positions go through directKey.
      licKey[0] = (byte)((l1>>7)&1);
      licKey[1] = (byte)((l1>>6)&1);
      licKey[2] = (byte)((l1>>5)&1);
      licKey[3] = (byte)((l1>>4)&1);
      licKey[4] = (byte)((l1>>3)&1);
      licKey[5] = (byte)((l1>>2)&1);
      licKey[6] = (byte)((l1>>1)&1);
      licKey[7] = (byte)(l1&1);
      licKey[8] = (byte)((l2>>7)&1);
      licKey[9] = (byte)((l2>>6)&1);
      licKey[10] = (byte)((l2>>5)&1);
      licKey[11] = (byte)((l2>>4)&1);
      licKey[12] = (byte)((l2>>3)&1);
      licKey[13] = (byte)((l2>>2)&1);
      licKey[14] = (byte)((l2>>1)&1);
      licKey[15] = (byte)(l2&1);
      licKey[16] = (byte)((l3>>7)&1);
      licKey[17] = (byte)((l3>>6)&1);
      licKey[18] = (byte)((l3>>5)&1);
      licKey[19] = (byte)((l3>>4)&1);
      licKey[20] = (byte)((l3>>3)&1);
      licKey[21] = (byte)((l3>>2)&1);
      licKey[22] = (byte)((l3>>1)&1);
      licKey[23] = (byte)(l3&1);
      licKey[24] = (byte)((l4>>7)&1);
      licKey[25] = (byte)((l4>>6)&1);
      licKey[26] = (byte)((l4>>5)&1);
      licKey[27] = (byte)((l4>>4)&1);
      licKey[28] = (byte)((l4>>3)&1);
      licKey[29] = (byte)((l4>>2)&1);
      licKey[30] = (byte)((l4>>1)&1);
      licKey[31] = (byte)(l4&1);
      licKey[32] = (byte)((l5>>7)&1);
      licKey[33] = (byte)((l5>>6)&1);
      licKey[34] = (byte)((l5>>5)&1);
      licKey[35] = (byte)((l5>>4)&1);
      licKey[36] = (byte)((l5>>3)&1);
      licKey[37] = (byte)((l5>>2)&1);
      licKey[38] = (byte)((l5>>1)&1);
      licKey[39] = (byte)(l5&1);
      licKey[40] = (byte)((l6>>7)&1);
      licKey[41] = (byte)((l6>>6)&1);
      licKey[42] = (byte)((l6>>5)&1);
      licKey[43] = (byte)((l6>>4)&1);
      licKey[44] = (byte)((l6>>3)&1);
      licKey[45] = (byte)((l6>>2)&1);
      licKey[46] = (byte)((l6>>1)&1);
      licKey[47] = (byte)(l6&1);
    }

}
