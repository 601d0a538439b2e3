package com.brivitra.patientengagement.core.inlineeducation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider.InlineEducationType;
import com.brivitra.patientengagement.core.session.IPEPatient;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;

/**
 * B25's core side: which kinds of record offer education, by the server's list of contexts and
 * the patient's security points.
 */
public class InlineEducationContextTest {

    @After
    public void tearDown() {
        InlineEducationContextProvider.resetContextState();
    }

    @Test
    public void onlyTheContextsTheServerListsAreAvailable() {
        InlineEducationContextProvider provider = InlineEducationContextProvider.getInlineEducationContextProviderInstance();
        provider.setAvailableContexts(Arrays.asList("1", "6", "99"));

        assertTrue(provider.isContextAvailable(InlineEducationType.DIAGNOSES));
        assertTrue(provider.isContextAvailable(InlineEducationType.IMMUNIZATIONS));
        assertFalse(provider.isContextAvailable(InlineEducationType.MEDICATIONS));

        InlineEducationContextProvider.resetContextState();
        assertFalse(InlineEducationContextProvider.getInlineEducationContextProviderInstance()
                .isContextAvailable(InlineEducationType.DIAGNOSES));
    }

    @Test
    public void securityPointsDecideWhetherEducationShows() {
        IPEPatient patient = patientWith(Set.of("KEYWORDSEARCH", "IMMUNIZATIONCONTENT"));

        assertTrue(InlineEducationContextProvider.hasSecurityPointForContext(InlineEducationType.IMMUNIZATIONS, patient));
        assertFalse(InlineEducationContextProvider.hasSecurityPointForContext(InlineEducationType.ALLERGIES, patient));
        // Keyword lab results need the lab detail point as well as keyword search.
        assertFalse(InlineEducationContextProvider.hasSecurityPointForContext(InlineEducationType.KEYWORD_LAB_RESULTS, patient));
        assertTrue(InlineEducationContextProvider.hasSecurityPointForContext(InlineEducationType.MEDICATIONS, patient));
        assertFalse(InlineEducationContextProvider.hasSecurityPointForContext(InlineEducationType.MEDICATIONS, null));
    }

    private static IPEPatient patientWith(Set<String> points) {
        return (IPEPatient) Proxy.newProxyInstance(IPEPatient.class.getClassLoader(), new Class<?>[]{IPEPatient.class},
                (self, method, args) -> method.getName().equals("hasSecurityPoint") ? points.contains((String) args[0]) : null);
    }
}
