/*
 * Checks BKeyGen against the emulated phone's Bluetooth address. A key that does not match is kept
 * across instances without registering, and the try count lasts from one instance to the next.
 */
package obtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.bluetooth.LocalDevice;

import org.junit.BeforeClass;
import org.junit.Test;

// the licence check on the phone's Bluetooth address; no valid key is made here
public class BKeyGenTest {

    @BeforeClass
    public static void phone() throws Exception {
        TestBed.startPhone();
        TestBed.startBluetooth();
    }

    @Test
    public void keepsAKeyThatIsNotThisPhonesWithoutRegistering() throws Exception {
        BKeyGen keyGen = new BKeyGen();
        assertEquals(LocalDevice.getLocalDevice().getBluetoothAddress(), keyGen.btAddr);
        assertEquals("", keyGen.errCode);
        assertFalse(keyGen.reg);

        // An 18-digit key that does not match is stored, but it does not register.
        keyGen.setLicKey("123456789012345678");
        assertFalse(keyGen.reg);
        keyGen.setLicKey("1234567890"); // not 18 characters: ignored
        assertEquals("123456789012345678", keyGen.lK);
        // A fresh BKeyGen reads the kept key back.
        BKeyGen next = new BKeyGen();
        assertEquals("123456789012345678", next.lK);
        assertFalse(next.reg);
    }

    @Test
    public void countsTries() {
        // Each new BKeyGen reads the stored count, so an incTry on one instance shows in the next.
        int tries = new BKeyGen().tryN;
        new BKeyGen().incTry();
        assertEquals(tries + 1, new BKeyGen().tryN);
    }
}
