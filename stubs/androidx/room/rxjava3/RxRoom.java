/*
 * Stand-in for androidx.room.rxjava3.RxRoom of room-rxjava3, which no registry serves. Only the
 * member the checked-in DAO implementations call: a Single that runs the query (over room-runtime)
 * when subscribed.
 */
package androidx.room.rxjava3;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Single;

public final class RxRoom {
    private RxRoom() {
    }

    /**
     * The callable runs on the subscribing thread each time the Single is subscribed; what it
     * throws (an EmptyResultSetException for a missing row) arrives as the Single's error.
     */
    public static <T> Single<T> createSingle(final Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
