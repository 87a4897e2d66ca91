package obtavel;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

// the hosts the tests run on: MicroEmulator's device without a window, BlueCove's emulator in-process
class TestBed {

    static void startPhone(String... args) {
        Headless.main(args);
    }

    /** The test thread and every thread without one of its own get the phone's Bluetooth device. */
    static void startBluetooth() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
