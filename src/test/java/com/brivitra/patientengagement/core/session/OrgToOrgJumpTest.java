package com.brivitra.patientengagement.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * B20's core side: the token-login link of an organization-to-organization jump is kept for one
 * read, and a jump without the server's token answer fails at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgToOrgJumpTest {

    @Test
    public void theJumpLinkIsHandedOutOnce() {
        MyChartOrgToOrgJumpManager.setJumpUri("epichttp://tokenlogin?oauthtoken=abc&orgid=1002");
        assertTrue(MyChartOrgToOrgJumpManager.hasLaunchUri());

        Uri uri = MyChartOrgToOrgJumpManager.getAndClearLaunchUri();
        assertEquals("abc", uri.getQueryParameter("oauthtoken"));
        assertEquals("1002", uri.getQueryParameter("orgid"));
        assertFalse(MyChartOrgToOrgJumpManager.hasLaunchUri());
        assertNull(MyChartOrgToOrgJumpManager.getAndClearLaunchUri());
    }

    @Test
    public void aJumpWithoutTheTokenAnswerFails() {
        List<Boolean> results = new ArrayList<>();
        MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(RuntimeEnvironment.getApplication(), null, null, results::add);
        assertEquals(List.of(false), results);
        assertFalse(MyChartOrgToOrgJumpManager.hasLaunchUri());
    }
}
