/*
 * Binds the patient submenu layout to typed references to its six buttons, so callers reach each
 * button through a field instead of looking it up. A binding comes from inflate, which inflates
 * the layout and passes the root to bind, or from bind called directly on a view that is already
 * inflated. bind looks up every button under the root and builds an instance only when all six are
 * found. The fields are final and set once in the private constructor, so a binding always holds
 * every button and the root it was built from.
 */
package edu.ucsd.myucsdhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import edu.ucsd.myucsdhealth.R;

/**
 * patients_submenu.xml for buttons shown in patient submenu
 */
public final class PatientsSubmenuBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind casts the given view to
   * ConstraintLayout, so the layout's root must be of that type.
   */
  private final ConstraintLayout rootView;

  public final Button btnContactUs;

  public final Button btnFoodServices;

  public final Button btnGiftShop;

  public final Button btnPharmacy;

  public final Button btnSeeAll;

  public final Button btnVisitorInformation;

  private PatientsSubmenuBinding(ConstraintLayout rootView, Button btnContactUs,
      Button btnFoodServices, Button btnGiftShop, Button btnPharmacy, Button btnSeeAll,
      Button btnVisitorInformation) {
    this.rootView = rootView;
    this.btnContactUs = btnContactUs;
    this.btnFoodServices = btnFoodServices;
    this.btnGiftShop = btnGiftShop;
    this.btnPharmacy = btnPharmacy;
    this.btnSeeAll = btnSeeAll;
    this.btnVisitorInformation = btnVisitorInformation;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout params from a container and is attached
   * to nothing.
   */
  public static PatientsSubmenuBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PatientsSubmenuBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached and then adds the root by hand when asked, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.patients_submenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PatientsSubmenuBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup stores its id before searching, so after a break id names the view that was not
    // found. For example, if btnGiftShop is absent, the first two lookups pass and the exception
    // names R.id.btnGiftShop.
    missingId: {
      id = R.id.btnContactUs;
      Button btnContactUs = ViewBindings.findChildViewById(rootView, id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btnFoodServices;
      Button btnFoodServices = ViewBindings.findChildViewById(rootView, id);
      if (btnFoodServices == null) {
        break missingId;
      }

      id = R.id.btnGiftShop;
      Button btnGiftShop = ViewBindings.findChildViewById(rootView, id);
      if (btnGiftShop == null) {
        break missingId;
      }

      id = R.id.btnPharmacy;
      Button btnPharmacy = ViewBindings.findChildViewById(rootView, id);
      if (btnPharmacy == null) {
        break missingId;
      }

      id = R.id.btnSeeAll;
      Button btnSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSeeAll == null) {
        break missingId;
      }

      id = R.id.btnVisitorInformation;
      Button btnVisitorInformation = ViewBindings.findChildViewById(rootView, id);
      if (btnVisitorInformation == null) {
        break missingId;
      }

      return new PatientsSubmenuBinding((ConstraintLayout) rootView, btnContactUs, btnFoodServices,
          btnGiftShop, btnPharmacy, btnSeeAll, btnVisitorInformation);
    }
    // Reached only through a break; turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
