/*
 * Polls a contactless reader on its own thread and reports through the shared event map. It posts
 * an InfoModel under its type for each status change, reader details under "EvtCardInfo" and
 * "CardDetect", and failures under "Error". The run loop first spins on connectReader until it
 * finds a terminal whose name contains the filter, then checks for a card every 10 ms. A card is
 * read once per insertion, tracked by cardHandled, and removal is reported only after a 3 s timer
 * fires without the card coming back. Chip reading waits until an MRZInfo model appears in the map
 * while a card session exists.
 */
package org.bririvik.id;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.bririvik.id.model.CardDetectModel;
import org.bririvik.id.model.CardReaderModel;
import org.bririvik.id.model.ErrorModel;
import org.bririvik.id.model.InfoModel;
import org.bririvik.id.model.MRZInfoModel;

public class CardTask extends Thread {

    private final static Logger logger = Logger.getLogger(CardTask.class.getName());
    /**
     * Event map shared with the other agent tasks
     */
    private ConcurrentHashMap eventMap = null;
    /**
     * Cleared by requestStop; both loops in run test it, so the thread ends after its current
     * pass.
     */
    private volatile boolean running = true;
    /**
     * Factory to get card terminals
     */
    private TerminalFactory terminalFactory;
    private boolean notified = false;
    private SICI.InforStatus inforStatus = SICI.InforStatus.NONE;
    private SICI.FaceStatus faceStatus = SICI.FaceStatus.NONE;
    private SICI.CertStatus certStatus = SICI.CertStatus.NONE;
    /**
     * Volatile because getCardStatus is called from other threads while run and the removal timer
     * thread write it.
     */
    private volatile SICI.CardStatus cardStatus = SICI.CardStatus.READER_NOT_READY;
    private SICI.CardStatus previousCardStatus = SICI.CardStatus.READER_NOT_READY;
    private SICI.Event lastEvent = SICI.Event.NONE_EVENT;

    /**
     * Id card device
     */
    private CardTerminal terminal;

    /**
     * flag indicate that card is present and handled
     */
    private volatile boolean cardHandled = false;

    private SmartCardService terminalSession = null;

    /**
     * Only a terminal whose name contains this text is used; if it is null, no terminal matches
     * and connectReader keeps returning false.
     */
    private String readerNameFilter = "Circle CIR315 PICC";

    private String readerId = "IVIWORK036096";

    private IdCardReader2 cardSession = null;

    private Timer removalTimer = null;

    /**
     * True while a removal timer is pending, which lets scheduleRemovalCheck cancel the earlier
     * timer before it starts a new one.
     */
    private volatile boolean removalTimerActive = false;

    private volatile boolean readingInProgress = false;

    /**
     * Delegates to the session of the last detected card; cardSession stays null until a card has
     * been seen in run.
     */
    public boolean authenticateCard() {
        return  cardSession.isChipAuthPassed();
    }

    public SICI.CardStatus getCardStatus() {
        return cardStatus;
    }

    public CardTask(ConcurrentHashMap eventMap) {
        this.eventMap = eventMap;
        //Initialize the terminal factory
        terminalFactory = TerminalFactory.getDefault();
        logger.setLevel(SICI.LOG_LEVEL);
    }


    /**
     * Runs on the timer thread 3 s after the card was seen missing. It posts CARD_NOT_PRESENT and
     * a "CardRemove" error, then clears the flags so the next insertion is read again. The timer
     * is cancelled first, so its thread ends after this task.
     */
    private void onCardRemoved() {
        logger.info("confirm card is out");
        removalTimer.cancel();
        cardStatus = SICI.CardStatus.CARD_NOT_PRESENT;
        InfoModel model = new InfoModel(cardStatus);
        model.setEvent(SICI.Event.CARD_EVENT);
        eventMap.put(model.getType(),model);
        ErrorModel error = new ErrorModel("CardRemove");
        if(error != null )
            eventMap.put("Error",error);
        // These flags are reset last, so run treats a card inserted afterwards as a new one.
        removalTimerActive = false;
        readingInProgress = false;
        cardHandled = false;
    }

    /**
     * Restarts the 3 s removal countdown. Any pending timer is cancelled first, so only the latest
     * absence can post CARD_NOT_PRESENT. A new Timer is built each time because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private void scheduleRemovalCheck() {
        if(removalTimerActive){
            if(removalTimer != null)
                removalTimer.cancel();

        }
        removalTimerActive = false;
        removalTimer = new java.util.Timer();
        try {
            removalTimer.schedule(new TimerTask() {
                                      @Override
                                      public void run() {
                                          onCardRemoved();
                                      }
                                  },
                    3000
            );
        }
        catch (Exception e){
            logger.warning("Create timer error "+ e.getMessage());
        }
        removalTimerActive = true;
    }



    /**
     * Returns true at once when a terminal is already bound, so the wait loop in run costs nothing
     * once connected. Otherwise it lists the system's terminals, binds the first whose name
     * contains readerNameFilter, opens a SmartCardService on it and posts READER_READY. It returns
     * false when no terminal matches or listing fails, and terminal stays null.
     */
    public boolean connectReader() {
        if(terminal != null)
            return true;

        try {
            List<CardTerminal> terminals = terminalFactory.terminals().list();
            for (CardTerminal entry : terminals) {
                logger.info("Terminals: " + entry.getName());
                if(readerNameFilter != null && entry.getName().contains(readerNameFilter)) {
                    terminal = entry;
                    terminalSession = new SmartCardService(entry);
                    //Generate message to designated of card reader starting event
                    cardStatus = SICI.CardStatus.READER_READY;
                    InfoModel readerStarting = new InfoModel(cardStatus);
                    readerStarting.setEvent(SICI.Event.CARD_EVENT);
                    eventMap.put(readerStarting.getType(),readerStarting);
                    return true;
                }
            }
        } catch (CardException e) {
            logger.warning("Didn't have card reader");
            terminal = null;
        }
        return false;
    }

    @Override
    public void run() {
        // Posts READER_NOT_READY before any connection attempt, so listeners start from a known
        // status.
        cardStatus = SICI.CardStatus.READER_NOT_READY;
        InfoModel readerStartedEvent = new InfoModel(cardStatus);
        readerStartedEvent.setEvent(SICI.Event.CARD_EVENT);
        eventMap.put(readerStartedEvent.getType(),readerStartedEvent);

        while(running) {
            //Buoc nay bat buoc phai ket noi viec khi ma ket noi duoc roi moi chui ra
            while (running) {
                // Spins with no pause until a matching reader appears or the task is stopped.
                if (connectReader())
                    break;
            }

            try {
                //Get card remove status
                if (terminal.isCardPresent()) {
                    if (!cardHandled) {
                        logger.info("Card is present");
                        // A card that comes back within 3 s cancels the pending removal, so no
                        // CARD_NOT_PRESENT is posted for a quick lift and replace.
                        if (removalTimer != null) {
                            removalTimer.cancel();
                            removalTimerActive = false;
                        }
                        try {
                            // Waits 200 ms after detection before a session is opened on the card.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            logger.warning("Can't sleep");
                        }

                        cardSession = new IdCardReader2(terminal, eventMap);
                        CardReaderModel model = cardSession.readCardReaderInfo();
                        eventMap.put("EvtCardInfo", model);
                        CardDetectModel cModel = new CardDetectModel(model.getReaderName(), model.getCardATR());
                        eventMap.put("CardDetect", cModel);
                        // Set only after both models are posted. If reading throws first, the flag
                        // stays false and a later pass tries again.
                        cardHandled = true;
                    }
                } else {
                    if (cardHandled) {
                        logger.warning("Card is not present");
                        cardHandled = false;
                        // The card was handled and is now gone, so the 3 s countdown starts
                        // instead of an immediate removal report.
                        scheduleRemovalCheck();
                    }
                }
            } catch (CardException cardEx) {
                //Card is absent when detect present status
                logger.info("Card is not present ");
                cardHandled = false;
                scheduleRemovalCheck();
                logger.warning("Can't connect to card reader " + cardEx.getMessage());
                // Dropping the terminal makes the next pass reconnect through connectReader.
                terminal = null;
            } catch (net.sf.scuba.smartcards.CardServiceException baseEx) {
                // Service errors before the card was handled are ignored, and the next pass
                // retries the read.
                if (cardHandled) {
                    logger.info("Card is not present and error Card Services " + baseEx.getMessage());
                    cardHandled = false;
                    scheduleRemovalCheck();
                }
            }

            //Buoc xac thuc qua mrz
            MRZInfoModel mrzInfoModel = (MRZInfoModel)eventMap.get("MRZInfo");
            //Has got mrz, begin read card with new state
            if(mrzInfoModel != null && cardSession != null) {
                eventMap.remove(mrzInfoModel.getType());
                //Generate message of starting card reader event
                readingInProgress = true;
                cardStatus = SICI.CardStatus.CARD_READING;
                InfoModel readerStarting = new InfoModel(cardStatus);
                readerStarting.setEvent(SICI.Event.CARD_EVENT);
                eventMap.put(readerStarting.getType(),readerStarting);

                // Up to three attempts. A success sets retry to 5, and the decrement turns it into
                // 4, which fails retry < 4 and ends the loop. Three failures go 3, 2, 1, 0, and
                // only 0 posts the error below. For example, one failure then a success gives 3 to
                // 2, then 5 to 4, so no error is posted.
                int retry = 3;
                //Try 3 times
                while (retry>0 && retry < 4){
                    if(cardSession.readCard(mrzInfoModel)){
                        retry = 5;
                    }
                    retry--;
                }

                if(retry == 0){
                    ErrorModel error = new ErrorModel("READ CARD FAILED");
                    eventMap.put("Error",error);
                    //Restore card status to ready for read again
                    cardStatus = SICI.CardStatus.CARD_PRESENT;
                }

            }


            try {
                // Pause of 10 ms between presence polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                logger.warning("Can't sleep");
            }
        }

    }

    /**
     * Only raises a signal. run sees it at its next loop check, and the thread then ends.
     */
    public void requestStop(){
        running = false;
    }

}
