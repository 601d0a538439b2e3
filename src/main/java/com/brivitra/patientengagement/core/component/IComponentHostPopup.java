package com.brivitra.patientengagement.core.component;

/**
 * A component host shown as a popup with a close button that its component can switch off for a
 * while.
 */
public interface IComponentHostPopup {
    void disableCloseButton();

    void reenableCloseButton();
}
