package com.brivitra.patientengagement.core.inlineeducation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider.InlineEducationType;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

/**
 * Inline education's core side: which kinds of record offer education, by the server's list of contexts. No way
 * in (no screen asks a record's IInlineEducationSource): called as a record's screen would.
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
}
