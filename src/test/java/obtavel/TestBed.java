package obtavel;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import pc.PCStandIn;

// the hosts the tests run on: MicroEmulator's device without a window, BlueCove's emulator in-process,
// and the PC stand-in on a Bluetooth device of its own
class TestBed {

    static void startPhone(String... args) {
        // Headless runs MicroEmulator's device without a window; args pick the MIDlet to run.
        Headless.main(args);
    }

    /** The test thread and every thread without one of its own get the phone's Bluetooth device. */
    static void startBluetooth() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        // Threads the MIDlet and BTConn start set no stack of their own, so the test thread's
        // stack becomes the default.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    /** Starts the PC stand-in offering these services, and its cable port; what it prints goes to log. */
    static PCStandIn startPC(final ByteArrayOutputStream log, final String[] services) throws Exception {
        // Binding to port 0 picks a free port; it is closed again so listen below can take it, and
        // the cable connection finds it through the property.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("obtavel.pc.port", "" + free.getLocalPort());
        free.close();
        final PCStandIn pc = new PCStandIn(new PrintStream(log, true));
        final Exception[] failed = new Exception[1];
        // The PC's services live on a second emulated device so the phone's inquiry finds it. join
        // waits until they are registered, and a failure is rethrown on the test thread.
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    pc.offer(services);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        }).join();
        if (failed[0] != null) {
            throw failed[0];
        }
        pc.listen(PCStandIn.port());
        return pc;
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        // Polls every 20 ms and fails the test after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
