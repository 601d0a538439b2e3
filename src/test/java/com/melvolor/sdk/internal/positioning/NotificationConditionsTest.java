/*
 * Checks the beacon notification conditions in two ways. One test builds a nested or/and tree with
 * CNotificationConditionFactory, passes it through NotificationConditionListSerializer's serialize
 * and then deserialize, and checks the kind and stored value of each node. The other asks single
 * conditions isConditionsMet with verify data on both sides of their limits.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules of the beacon notification conditions and of their stored form. */
@RunWith(RobolectricTestRunner.class)
public class NotificationConditionsTest {

    @Test
    public void storedConditionsComeBackAsTheSameKinds() {
        NotificationConditionListSerializer serializer = new NotificationConditionListSerializer();
        // The tree is or(sinceLast 600, and(sinceAny 60, signalStrength -65..-85)); the assertions
        // read children by index, so the order of arguments here fixes which child is which.
        CNotificationCondition stored = CNotificationConditionFactory.or(
                CNotificationConditionFactory.sinceLastNotification(600),
                CNotificationConditionFactory.and(CNotificationConditionFactory.sinceAnyNotification(60),
                        CNotificationConditionFactory.signalStrength(-65, -85)));

        // The cast needs the top node to come back as an and/or node; if it comes back as any
        // other kind, the test fails here with a ClassCastException.
        CAndOrCondition read = (CAndOrCondition) serializer.deserialize(serializer.serialize(stored));

        assertTrue(read.isOr());
        List<CNotificationCondition> children = read.getConditions();
        assertTrue(children.get(0) instanceof CSinceLastCondition);
        assertEquals(600, ((CSinceLastCondition) children.get(0)).getData().getTime());
        List<CNotificationCondition> grandChildren = ((CAndOrCondition) children.get(1)).getConditions();
        assertTrue(grandChildren.get(0) instanceof CSinceAnyCondition);
        // The factory's second argument, -85, is what comes back as getMinRssi.
        assertEquals(-85, ((CSignalStrengthCondition) grandChildren.get(1)).getData().getMinRssi());
    }

    @Test
    public void conditionsJudgeTheSightingAndTheEarlierNotifications() {
        CSignalStrengthCondition signal = (CSignalStrengthCondition) CNotificationConditionFactory.signalStrength(-65, -85);
        // -85 passes and -86 fails, so a reading exactly at the minimum still counts.
        assertTrue(signal.isConditionsMet(new SignalStrengthVerifyData(-85)));
        assertFalse(signal.isConditionsMet(new SignalStrengthVerifyData(-86)));

        CMaximumDuplicatesCondition total = (CMaximumDuplicatesCondition) CNotificationConditionFactory.maximumDuplicates(2);
        // With a maximum of 2, a count of 1 passes and a count of 2 fails, so the count must stay
        // below the maximum.
        assertTrue(total.isConditionsMet(new MaximumDuplicatesVerifyData(1)));
        assertFalse(total.isConditionsMet(new MaximumDuplicatesVerifyData(2)));

        CSinceLastCondition since = (CSinceLastCondition) CNotificationConditionFactory.sinceLastNotification(60);
        // The verify data takes epoch seconds. Against a 60 s limit, 30 s ago fails and 61 s ago
        // passes; the extra second keeps the result clear of the boundary and of the clock ticking
        // between these lines.
        long now = System.currentTimeMillis() / 1000;
        assertFalse(since.isConditionsMet(new SinceLastNotificationVerifyData(now - 30)));
        assertTrue(since.isConditionsMet(new SinceLastNotificationVerifyData(now - 61)));
    }
}
