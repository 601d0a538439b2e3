package com.melvolor.sdk.api;

import retrofit2.Call;

/**
 * A request already sent, handed back so the caller can cancel it; its callback then gets a
 * failure (or nothing more, if the answer had already arrived).
 */
public class CancelableTask {

    private final Call<?> call;

    public CancelableTask(Call<?> call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
