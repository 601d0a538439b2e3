package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.internal.events.LeScanEvent;

import java.util.Observable;

/**
 * Receiver that forwards LE scan events to a {@link MelvolorLeScanCallback}.
 */
public class LeReceiver extends LeScanEventReceiver<LeReceiver> {
    private MelvolorLeScanCallback melvolorLeScanCallback;

    /**
     * Registers this receiver as a bluetooth events observer of the positioning module
     */
    @Override
    protected void register() {
        PositioningModule.get().addBluetoothEventsObserver(this);
    }

    /**
     * Removes this receiver from the bluetooth events observers of the positioning module
     */
    @Override
    public void unregister() {
        PositioningModule.get().deleteBluetoothEventsObserver(this);
    }

    /**
     * Sets the callback that receives the LE scan results.
     *
     * @param melvolorLeScanCallback callback which handles LeScan updates.
     */
    public void setMelvolorLeScanCallback(MelvolorLeScanCallback melvolorLeScanCallback) {
        this.melvolorLeScanCallback = melvolorLeScanCallback;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Other notifications from the positioning module are ignored, and scans that arrive with
        // no callback set are dropped, not queued.
        if (o instanceof LeScanEvent) {
            // BT scan performed, informing the callback
            LeScanEvent event = (LeScanEvent) o;
            // The field is read once into a local so the null check and the call use the same
            // callback, even if setMelvolorLeScanCallback(null) runs on another thread in
            // between.
            MelvolorLeScanCallback callback = melvolorLeScanCallback;
            if (callback != null) {
                callback.onLeScan(event.getDevice(), event.getRssi(), event.getScanRecord());
            }
        }
    }

    @Override
    public LeReceiver getThis() {
        return this;
    }
}
