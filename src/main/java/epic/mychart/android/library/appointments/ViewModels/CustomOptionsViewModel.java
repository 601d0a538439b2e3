/*
 * Declares only a listener for choosing an organization's feature, primary or secondary, offered
 * with a visit; it receives the feature and an untyped list of enterprise accounts.
 */
package epic.mychart.android.library.appointments.ViewModels;

import java.util.List;

import epic.mychart.android.library.springboard.CustomFeature;

/**
 * The organization's own features offered with a visit.
 */
public class CustomOptionsViewModel {
    public interface Listener {
        void onFeatureSelected(CustomFeature contextualFeature, List enterpriseAccounts);

        void onSecondaryFeatureSelected(CustomFeature feature, List enterpriseAccounts);
    }
}
