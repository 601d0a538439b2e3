package com.brivitra.patientengagement.authentication.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.MissingContactInfoFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorAuthenticationFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliverySelectionFragment;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two-factor screen a sign-in opens follows the ways the account can get a code.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorScreenTest {

    private static Fragment screenFor(TwoFactorWorkflow workflow, String... destinations) {
        return TwoFactorHelper.createFragment(null, workflow,
                new TwoFactorInformation(destinations, false, "a***@example.org", "***-0199"));
    }

    @Test
    public void screenFollowsTheDeliveryMethods() {
        // No way to get a code: the user is asked for contact information.
        assertTrue(screenFor(TwoFactorWorkflow.LOGIN) instanceof MissingContactInfoFragment);

        // One way: the code is sent straight away, and the sign-in skips the choice.
        Fragment single = screenFor(TwoFactorWorkflow.LOGIN, "sms", "unknown");
        assertTrue(single instanceof TwoFactorAuthenticationFragment);
        assertEquals(TwoFactorDeliveryMethod.SMS, single.requireArguments().getSerializable("deliveryMethod"));
        assertEquals(TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION,
                single.requireArguments().getSerializable("twoFactorWorkflow"));

        // Two ways: the user chooses, back in the ordinary sign-in workflow.
        Fragment choice = screenFor(TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION, "sms", "email");
        assertTrue(choice instanceof TwoFactorDeliverySelectionFragment);
        assertEquals(TwoFactorWorkflow.LOGIN, choice.requireArguments().getSerializable("twoFactorWorkflow"));
    }
}
