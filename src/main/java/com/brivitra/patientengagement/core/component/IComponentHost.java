package com.brivitra.patientengagement.core.component;

import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * An activity or fragment that hosts component fragments: it shows the fragments they launch, their
 * titles, and handles their web service failures.
 */
public interface IComponentHost {

    /**
     * Handles a failed web service call of a component.
     * @return true if the failure was handled (for example, an error was shown)
     */
    boolean handleWebServiceTaskFailed(WebServiceFailedException exception);

    /**
     * Handles a failed web service call of a component and closes the component.
     * @return true if the failure was handled
     */
    boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception);

    default void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        launchComponentFragment(fragment, navigationType, new Pair[0]);
    }

    default void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair[] fragmentTransitionViewPairs) {
    }

    default void closeComponentFragment(int result) {
    }

    default void setComponentTitle(String title) {
    }

    default void setComponentIcon(String icon) {
    }

    default void setToolBarExpanded(boolean expanded) {
    }

    default void setToolBarVisibility(boolean visible) {
    }

    default boolean allowPopUpInterruptions() {
        return false;
    }

    default void setAllowPopUpInterruptions(boolean allowed) {
    }

    default void triggerPopUpInterruptions() {
    }

    default boolean canCommitFragmentTransactions() {
        return true;
    }

    /**
     * Asks the host to show its content again (the component's data changed).
     */
    default void onRefresh() {
    }
}
