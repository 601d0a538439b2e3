package com.brivitra.patientengagement.education.book;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationService;
import com.brivitra.patientengagement.education.EducationWebService;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/***
 * Helper class for BookFragment.
 * Manages batching of status updates to the server.
 */
class StatusUpdateBatcher {

    /**
     * All three maps go from element key to status code. Pending entries are queued, sent entries
     * are in the current request, and saved entries were confirmed by the server. A key moves from
     * pending to sent to saved, or back to pending when a request fails.
     */
    private Map m_pendingUpdates = new HashMap<>();
    private Map m_sentStatuses = new HashMap<>();
    private Map m_savedStatuses = new HashMap<>();
    /**
     * Scheduled flushes run on this timer's thread and post the actual send to the main thread.
     */
    private Timer m_timer = new Timer();
    private TimerTask m_pendingFlush;
    private final EncounterContext m_encounterContext;

    StatusUpdateBatcher(EncounterContext context) {
        m_encounterContext = context;
    }

    //region Thread Management

    /**
     * Prepares to flush updates using postSendUpdates.
     * This is set to run in 5 seconds.
     */
    private void scheduleFlush() {
        // At most one flush is scheduled; each new status pushes it back another 5 seconds.
        cancelScheduledFlush();
        m_pendingFlush = new TimerTask() {
            @Override
            public void run() {
                postSendUpdates(false);
            }
        };
        m_timer.schedule(m_pendingFlush, 5000);
    }

    /**
     * Cancels an upcoming scheduled flush
     */
    private void cancelScheduledFlush() {
        if (m_pendingFlush != null) {
            m_pendingFlush.cancel();
            m_pendingFlush = null;
        }
    }

    //endregion

    //region private methods
    synchronized void recordStatus(EducationStatusEnum status, EducationElement element) {
        // Compare against the last sent status, or else the last saved one:
        // a different status is queued, a matching one is dropped from the queue.
        // Without either, the status is queued.
        String code = EducationStatusEnum.getStatusCode(status);
        // The in-flight value is checked first, because it becomes the saved value once the
        // request succeeds.
        if (m_sentStatuses.containsKey(element.getKey())) {
            if (!((String)m_sentStatuses.get(element.getKey())).equalsIgnoreCase(code)) {
                m_pendingUpdates.put(element.getKey(), code);
            } else {
                m_pendingUpdates.remove(element.getKey());
            }
        } else if (m_savedStatuses.containsKey(element.getKey())) {
            if (!((String)m_savedStatuses.get(element.getKey())).equalsIgnoreCase(code)) {
                m_pendingUpdates.put(element.getKey(), code);
            } else {
                m_pendingUpdates.remove(element.getKey());
            }
        } else {
            m_pendingUpdates.put(element.getKey(), code);
        }

        // Send once more than 20 updates are pending; otherwise wait 5 seconds.
        if (m_pendingUpdates.size() > 20) {
            postSendUpdates(true);
        } else {
            scheduleFlush();
        }
    }

    /**
     * Called from onPause. Sends the pending updates, trying again later if a batch is still
     * in flight or the request fails.
     */
    void flushRetrying() {
        postSendUpdates(true);
    }

    /**
     * Sends the pending updates to the server.
     * @param resend True to schedule another attempt if the request fails.
     */
    synchronized private void sendUpdates(boolean resend) {
        if (m_encounterContext.getEncounter() == null) {
            return;
        }
        List<EducationStatusUpdate> updates = new ArrayList<>();
        // Entries move to sent before the request, so recordStatus compares against them and
        // postSendUpdates holds off another batch.
        for (Object o : m_pendingUpdates.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
            updates.add(new EducationStatusUpdate(entry.getKey(), entry.getValue()));
            m_sentStatuses.put(entry.getKey(), entry.getValue());
        }
        m_pendingUpdates.clear();
        EducationWebService service = EducationService.getWebService();

        IWebService request = service.updateStatuses(updates, m_encounterContext, m_encounterContext.getEncounter().getIdentifier(), m_encounterContext.getEncounter().getUniversalIdentifier());
        request.setCompleteListener(new OnWebServiceCompleteListener<Void>() {
            @Override
            public void onWebServiceComplete(Void ignored) {
                for (Object o : m_sentStatuses.entrySet()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
                    m_savedStatuses.put(entry.getKey(), entry.getValue());
                }
                m_sentStatuses.clear();
            }
        });
        request.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                for (Object o : m_sentStatuses.entrySet()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
                    // A newer pending status for the same key is kept over the failed one.
                    if (!m_pendingUpdates.containsKey(entry.getKey())) {
                        m_pendingUpdates.put(entry.getKey(), entry.getValue());
                    }
                }
                m_sentStatuses.clear();

                if (resend) {
                    scheduleFlush();
                }
            }
        });
        request.run();
    }

    /**
     * Sends any pending updates right away, without scheduling another attempt.
     */
    void flushNow() {
        postSendUpdates(false);
    }

    private synchronized void postSendUpdates(final boolean resend) {
        cancelScheduledFlush();
        // If the last updates are still in flight, make sure they arrive before trying another batch.
        if (!this.m_sentStatuses.isEmpty()) {
            if (resend) {
                scheduleFlush();
            }
            return;
        }

        // No point in trying to send nothing...
        if (m_pendingUpdates.isEmpty()) {
            return;
        }

        // Posted to the main looper, so flushes started by the timer thread also send from the
        // main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendUpdates(resend);
            }
        } );
    }

    //endregion
}
