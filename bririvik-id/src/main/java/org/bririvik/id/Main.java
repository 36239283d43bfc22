/*
 * Starts the desktop client and steps a three-state screen cycle by polling the controller every
 * 200 ms on a java.util.Timer thread. The controller and the event printer both listen to the same
 * SICIImpl agent. step reads the flags that the controller keeps from agent events.
 */
package org.bririvik.id;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Main
{
    private final static Logger logger = Logger.getLogger(Main.class.getName());
    private static boolean running = true;
    private static boolean finished = false;
    private static java.util.Timer timer = null;
    private static SICIEventPrinter eventPrinter = null;
    private static SICIDeviceController controller = null;

    private static UiState uiState = UiState.ReadChip;

    private static int counter = 0;

    public static ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Starts the agent client: the window filled by the controller, the event printer as a second
     * listener on the controller's agent, and the timer that steps the screen.
     */
    public static void main(String[] args) {
        MainFrame frame = new MainFrame();
        controller = new SICIDeviceController();
        controller.setUI(frame);
        eventPrinter = new SICIEventPrinter(controller.siciImpl);
        controller.siciImpl.addEventListener(eventPrinter);
        frame.setVisible(true);
        controller.startAgent();
        timer = new Timer();
        // With delay 0 and period 200 ms, step first runs right after the agent starts and then
        // repeats. The Timer thread is not a daemon, so it keeps the program alive.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                step();
            }
        }, 0, 200);
    }

    /**
     * ReadChip until the chip is read, CheckFace until the camera gives a face, then Idle until
     * the card leaves.
     */
    static void step() {
        switch (uiState) {
            case ReadChip:
                if (controller.isReadChipDone()) {
                    // The done flag is cleared on the way out, so the next card has to post
                    // CARD_READ_DONE again.
                    controller.resetReadChip();
                    uiState = UiState.CheckFace;
                }
                break;
            case CheckFace:
                if (controller.isGotFaceFromCamera()) {
                    controller.stopGetFace();
                    uiState = UiState.Idle;
                }
                break;
            case Idle:
                // getCardStatus is null until the first CARD_EVENT, so the screen stays Idle until
                // CARD_NOT_PRESENT actually arrives.
                if (controller.getCardStatus() == SICI.CardStatus.CARD_NOT_PRESENT) {
                    uiState = UiState.ReadChip;
                }
                break;
        }
    }

    @Override
    protected void finalize() {
        try {
            if (eventPrinter != null) {
                // The printer is stopped before the agent it listens to.
                eventPrinter.stop();
            }
            if (controller != null) {
                controller.stopAgent();
            }
        } catch (Exception x) {
            logger.warning("close m_testClass error " + x.getMessage());
        }
    }

    enum UiState {ReadChip, CheckFace, Idle}
}
