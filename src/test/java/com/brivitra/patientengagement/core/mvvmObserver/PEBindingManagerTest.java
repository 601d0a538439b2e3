package com.brivitra.patientengagement.core.mvvmObserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The core's view bindings: a view that goes away unbinds itself (as the appointment views do),
 * and another view's unbinding must not keep it bound. Called as those views would.
 */
public class PEBindingManagerTest {

    @Test
    public void eachViewIsUnboundWhenItGoesAway() {
        PEChangeObservable<String> status = new PEChangeObservable<>("booked");
        List<String> told = new ArrayList<>();
        Object first = new Object();
        Object second = new Object();
        status.bind(first, (observer, oldValue, newValue) -> told.add("first " + newValue));
        status.bind(second, (observer, oldValue, newValue) -> told.add("second " + newValue));

        PEBindingManager.removeBindingsFromObserver(first);
        PEBindingManager.removeBindingsFromObserver(second);
        status.setValue("arrived");

        assertEquals(List.of(), told);
    }
}
