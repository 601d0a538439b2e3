package com.brivitra.patientengagement.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * B20's core side: a jump without the server's token answer (a portal page's link to another site)
 * fails at once and keeps no token-login link. With an answer, this branded app refuses the jump
 * (isBrandedApp), and no first-commit code reads the kept link (getAndClearLaunchUri).
 */
@RunWith(RobolectricTestRunner.class)
public class OrgToOrgJumpTest {

    @Test
    public void aJumpWithoutTheTokenAnswerFails() {
        List<Boolean> results = new ArrayList<>();
        MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(RuntimeEnvironment.getApplication(), null, null, results::add);
        assertEquals(List.of(false), results);
        assertFalse(MyChartOrgToOrgJumpManager.hasLaunchUri());
    }
}
