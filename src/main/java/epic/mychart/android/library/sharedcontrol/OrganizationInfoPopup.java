/*
 * Shows a dialog listing organization names under a title, with a close button. newInstance stores
 * both in the fragment's arguments, and onCreateDialog reads them back.
 */
package epic.mychart.android.library.sharedcontrol;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup that names the organizations something is about, under a title.
 */
public class OrganizationInfoPopup extends DialogFragment {

    public static OrganizationInfoPopup newInstance(List<OrganizationInfo> organizations, String title) {
        OrganizationInfoPopup popup = new OrganizationInfoPopup();
        Bundle args = new Bundle();
        args.putString("title", title);
        // Copied into an ArrayList because the bundle accepts only that list type.
        args.putParcelableArrayList("organizations", new ArrayList<>(organizations));
        // Arguments survive the fragment being recreated, which fields set on the instance would
        // not.
        popup.setArguments(args);
        return popup;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<OrganizationInfo> organizations = requireArguments().getParcelableArrayList("organizations");
        // A missing list gives an empty dialog body instead of a crash.
        String[] names = new String[organizations == null ? 0 : organizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = organizations.get(i).getOrganizationName();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(names, null)
                .setPositiveButton(R.string.wp_generic_close, null)
                .create();
    }
}
