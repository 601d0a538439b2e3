/*
 * Builds the About dialog. Its message carries the app's installed version name and the current
 * year, and its OK button dismisses it. When the application component reports a non-empty privacy
 * policy address, a neutral button opens that address in an in-app web view.
 */
package epic.mychart.android.library.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;

import java.util.Calendar;

public class AboutDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Creates a new instance of the {@link AboutDialogFragment}.
     */
    public static AboutDialogFragment newInstance() {
        // The bundle is empty, but attaching it means getArguments() returns a bundle rather than
        // null after the fragment is recreated.
        Bundle args = new Bundle();

        AboutDialogFragment fragment = new AboutDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles only the positive OK button; the neutral button has its own listener below.
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        try {
            // Flag 0 requests no extra package details. If the app's own package is not found, the
            // message is skipped and the dialog still shows its title and buttons.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // The year is read when the dialog is created and passed as text, so a dialog shown
            // across New Year keeps the old year.
            builder.setMessage(getString(R.string.wp_menuabout_text, packageInfo.versionName, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        builder.setTitle(R.string.wp_menu_about);
        builder.setPositiveButton(R.string.wp_generic_ok, this);

        // This lookup can return null; the check on the next line keeps the button hidden in that
        // case.
        final IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        final boolean shouldEnableShowPrivacyPolicyButton =
                componentAPI != null && !StringUtils.isNullOrEmpty(componentAPI.getPrivacyPolicyURL());
        if (shouldEnableShowPrivacyPolicyButton) {
            builder.setNeutralButton(R.string.wp_privacy_policy_button_title, (dialog, which) -> {
                // The click can arrive after the fragment has detached, when getContext() is null;
                // the click is then ignored.
                if (getContext() == null) {
                    return;
                }

                // The address is read again at click time, not when the dialog is built, and gets
                // the context's locale added as a query parameter.
                final String intentURL = WebUtil.addLocaleQueryParamToUrl(getContext(), componentAPI.getPrivacyPolicyURL());
                final Intent intent = PreloginInternalWebViewActivity.getApplicationWebViewIntent(getContext(), intentURL, null);

                getContext().startActivity(intent);
            });
        }

        return builder.create();
    }
}
