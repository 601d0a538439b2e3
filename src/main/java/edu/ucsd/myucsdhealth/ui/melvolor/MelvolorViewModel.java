package edu.ucsd.myucsdhealth.ui.melvolor;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state; it gives MelvolorFragment a fragment-scoped ViewModel type.
 */
public class MelvolorViewModel extends ViewModel {
}
