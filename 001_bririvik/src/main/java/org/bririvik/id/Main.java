package org.bririvik.id;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Main
{
    private final static Logger logger = Logger.getLogger(Main.class.getName());
    private static boolean running = true;
    private static boolean finished = false;
    private static java.util.Timer timer = null;
    private static SICIEventPrinter testSession = null;
    private static SICIDeviceController controller = null;

    private static UiState uiState = UiState.ReadChip;

    private static int counter = 0;

    public static ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Runs only if an instance of Main is collected. It stops the shared session and controller,
     * and any exception is logged, not rethrown.
     */
    @Override
    protected void finalize() {
        try {
            if (testSession != null) {
                testSession.stop();
            }
            if (controller != null) {
                controller.stopAgent();
            }
        } catch (Exception x) {
            logger.warning("close m_testClass error " + x.getMessage());
        }
    }

    /**
     * Screen steps of the agent client.
     */
    enum UiState {ReadChip, CheckFace, Idle}
}
