package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.Observable;
import java.util.Observer;

/**
 * Generic Event Receiver that should be implemented for all the modules that want to get
 * messages from the PositioningModule about new BLE scans.
 * <p/>
 * The child classes are required to implement the abstract methods below.
 * <p/>
 *
 * @param <T> Generic child class, used for return functions.
 */
abstract class LeScanEventReceiver<T> extends Observable implements Observer {

    /**
     * Boolean that is temporarily stored when the observer subscribes.
     */
    private boolean enableBtScan;
    /**
     * Boolean that indicates if the receiver is subscribed.
     */
    private boolean isSubscribed;

    /**
     * Performs the subclass specific registration.
     */
    protected abstract void register();

    /**
     * Performs the subclass specific unregistration.
     */
    protected abstract void unregister();

    /**
     * Subscribes to the underlying receiver. This should do all the necessary operations to
     * receive LeScanEvent from PositioningModule. Should not register the object if already subscribed.
     *
     * @return Instance of its child class - needed for chaining other methods.
     */
    public T subscribe() {
        if (isSubscribed) {
            return getThis();
        }
        // The flag is set before the user is changed so a second subscribe returns early and
        // cannot overwrite the stored setting with the forced true value.
        isSubscribed = true;
        // Temporarily enabling scan
        CUser currentUser = CUser.current();
        // Without a current user nothing is stored, and enableBtScan keeps its previous value
        // (false on a fresh instance), which unsubscribe writes back if a user exists by then.
        if (currentUser != null) {
            // Temporarily store
            enableBtScan = currentUser.isEnableBtScan();
            // Subscribing BT scan
            currentUser.setEnableBtScan(true);
            currentUser.save();
        }
        // Executing specialized register
        register();
        return getThis();
    }

    /**
     * Reverses subscribe by restoring the user's scan setting saved at subscribe time, then
     * unregistering. It does nothing when not subscribed, so repeated calls have no effect.
     */
    public T unsubscribe() {
        if (!isSubscribed) {
            return getThis();
        }
        isSubscribed = false;
        // Restoring temporarily-stored scan settings
        final CUser currentUser = CUser.current();
        if (currentUser != null) {
            currentUser.setEnableBtScan(enableBtScan);
            // The user is written on a new thread, so the write may finish after this method
            // returns; subscribe uses currentUser.save() instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                            .userDao().add(currentUser);
                }
            }).start();
        }
        // Executing specialized unregister
        unregister();
        return getThis();
    }

    /**
     * Returns whether the receiver is subscribed or not
     */
    public boolean isSubscribed() {
        return isSubscribed;
    }

    /**
     * Returnes this object according to subclass type. Required for building method chains
     * of LeScanEventReceiver subclasses.
     */
    public abstract T getThis();
}
