/*
 * Reads the deep-link query parameters from the launching intent, picks one launch target by
 * priority (in-app feature id, then app package, then app URI, then external URL), starts it, and
 * finishes. When no target is given, it shows an unsupported toast instead. The finishOnResume
 * flag is set through markFinishOnResume and kept in saved state, so a recreated activity finishes
 * on its next resume rather than launching again. showUnsupportedAndFinish uses finishRequested so
 * that repeated calls show at most one toast. The content-loading hooks inherited from the base
 * activity are left empty, so the screen has no content of its own beyond a loading indicator.
 */
package epic.mychart.android.library.general;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.FallbackListener;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardEntry;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that detects a type of FDI and immediately launches it.
 */
public class FDILauncherActivity extends TitledMyChartActivity implements CustomFeature.FeatureCallback, FallbackListener, IRemoteOrganizationSupport
{
    /**
     * When true, onResume finishes the activity, and an onCreate that restores it as true returns
     * before launching anything.
     */
    private boolean finishOnResume = false;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent() != null)
        {
            // Get the parameters from the intent
            Intent intent = getIntent();
            // The loop below reads this list directly, so the intent is expected to carry the
            // "queryparameters" extra.
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            String webId = null;
            String androidId = null;
            String packageId = null;
            String csn = null;
            String uri = null;
            String ecsn = null;
            String url = null;
            String appStoreUrl = null;
            String eordId = null;
            String edat = null;
            String h2gOrgId = null;
            String webrtcContext = null;
            String documentId = null;
            String nowEncounterCsn = null;
            String nowEncounterUci = null;
            String ltkId = null;
            String ltkInst = null;
            String relay = null;
            // Names match case-insensitively and each check overwrites, so a repeated name keeps
            // its last value; for example "WebId=a" followed by "webid=b" leaves webId as "b".
            // Unknown names are ignored.
            for (Parameter parameter : parameters)
            {
                if ("webid".equalsIgnoreCase(parameter.getName()))
                {
                    webId = parameter.getValue();
                }
                if ("androidid".equalsIgnoreCase(parameter.getName()))
                {
                    androidId = parameter.getValue();
                }
                if ("package".equalsIgnoreCase(parameter.getName()))
                {
                    packageId = parameter.getValue();
                }
                if ("url".equalsIgnoreCase(parameter.getName()))
                {
                    url = parameter.getValue();
                }
                if ("documentid".equalsIgnoreCase(parameter.getName()))
                {
                    documentId = parameter.getValue();
                }
                if ("csn".equalsIgnoreCase(parameter.getName()))
                {
                    csn = parameter.getValue();
                }
                if ("ecsn".equalsIgnoreCase(parameter.getName()))
                {
                    ecsn = parameter.getValue();
                }
                if ("nowencountercsn".equalsIgnoreCase(parameter.getName()))
                {
                    nowEncounterCsn = parameter.getValue();
                }
                if ("nowencounteruci".equalsIgnoreCase(parameter.getName()))
                {
                    nowEncounterUci = parameter.getValue();
                }
                if ("appuri".equalsIgnoreCase(parameter.getName()))
                {
                    uri = parameter.getValue();
                }
                if ("appstoreurl".equalsIgnoreCase(parameter.getName()))
                {
                    appStoreUrl = parameter.getValue();
                }
                if ("ltkid".equalsIgnoreCase(parameter.getName()))
                {
                    ltkId = parameter.getValue();
                }
                if ("ltkinst".equalsIgnoreCase(parameter.getName()))
                {
                    ltkInst = parameter.getValue();
                }
                // The mixed-case literal still matches a lowercase "eordid" because the comparison
                // ignores case.
                if ("eordId".equalsIgnoreCase(parameter.getName()))
                {
                    eordId = parameter.getValue();
                }
                if ("edat".equalsIgnoreCase(parameter.getName()))
                {
                    edat = parameter.getValue();
                }
                if ("webrtccontext".equalsIgnoreCase(parameter.getName()))
                {
                    webrtcContext = parameter.getValue();
                }
                if ("h2g_org_id".equalsIgnoreCase(parameter.getName()))
                {
                    h2gOrgId = parameter.getValue();
                }
                if ("relay".equalsIgnoreCase(parameter.getName()))
                {
                    relay = parameter.getValue();
                }
            }

            // webId is only a fallback for a null or whitespace androidid; for example webid=X
            // with no androidid launches feature X through the first branch below.
            if (StringUtils.isNullOrWhiteSpace(androidId))
            {
                androidId = webId;
            }

            // On recreation after markFinishOnResume, this returns before the deep link can start
            // a second time; onResume then finishes. The return also skips the layout setup at the
            // end of onCreate.
            if (savedInstanceState != null)
            {
                finishOnResume = savedInstanceState.getBoolean("finishonresume");
                if (finishOnResume)
                {
                    return;
                }
            }

            // Only the first non-empty target in the order androidId, package, appuri, url is
            // used; the others are ignored even if present.
            if (!StringUtil.isNullOrEmpty(androidId))
            {
                // csn and ecsn can both add a "CSN" entry; ecsn, eordId and edat pass the extra
                // true argument and csn does not.
                List springboardData = new ArrayList<>();
                if (!StringUtil.isNullOrEmpty(csn))
                {
                    springboardData.add(new SpringboardEntry("1", "CSN", csn));
                }
                if (!StringUtil.isNullOrEmpty(ecsn))
                {
                    springboardData.add(new SpringboardEntry("1", "CSN", ecsn, true));
                }
                if (!StringUtil.isNullOrEmpty(eordId))
                {
                    springboardData.add(new SpringboardEntry("1", "ORD", eordId, true));
                }
                if (!StringUtil.isNullOrEmpty(edat))
                {
                    springboardData.add(new SpringboardEntry("1", "DAT", edat, true));
                }
                OrganizationInfo info = null;
                // Without h2g_org_id the feature is launched with a null organization.
                if (!StringUtil.isNullOrEmpty(h2gOrgId))
                {
                    info = new OrganizationInfo(h2gOrgId, null, true);
                }
                // Handle internal deeplink
                CustomFeature feature = CustomFeature.create(androidId, true, documentId, nowEncounterCsn, nowEncounterUci, ltkId, null, relay, ltkInst);
                // WebRTC is turned on only when webrtccontext is exactly "1"; an absent or other
                // value leaves it off.
                feature.setUsesWebRtc(webrtcContext != null && webrtcContext.equalsIgnoreCase("1"));
                // This branch does not finish the activity itself; it stays open until
                // markFinishOnResume or showUnsupportedAndFinish is called.
                feature.launch(this, springboardData, info, this, true);
            }
            else if (!StringUtil.isNullOrEmpty(packageId))
            {
                // A null launch intent for the package sends it to the unsupported path instead of
                // the store.
                Intent deeplink = ActivityUtils.getLaunchIntent(this, packageId, null);
                if (deeplink != null)
                {
                    // Handle app deeplink
                    ActivityUtils.launchAppOrStore(this, deeplink, null, false, 423, CustomFeature.WPFeatureType.APP, true, null);
                }
                else
                {
                    showUnsupportedAndFinish(true);
                }
            }
            else if (!StringUtil.isNullOrEmpty(uri))
            {
                // Handle app deeplink
                ActivityUtils.launchAppOrStore(this,
                                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
                                null,
                                false,
                                423,
                                CustomFeature.WPFeatureType.APP, true, appStoreUrl);
            }
            else if (!StringUtil.isNullOrEmpty(url))
            {
                // Handle external deeplink, this is not launched to the web app.
                launchExternalUrl(url);
            }
            else
            {
                // Parameters were present but named no usable target.
                showUnsupportedAndFinish(true);
            }
        }
        else
        {
            // With no intent there is nothing to launch.
            showUnsupportedAndFinish(true);
        }

        // This runs after every branch, including ones that have already called finish, but not
        // after the early return for a restored finishOnResume.
        ActivityLayoutHelper.setUpLayout(this, findViewById(R.id.wp_sudo_status_bar), findViewById(R.id.wp_sudo_action_bar), findViewById(R.id.wp_root_component_view), findViewById(R.id.wp_main_layout_view), findViewById(R.id.wp_general_fragment_container));
    }

    @Override
    protected boolean checkRetainedData(Object retainedInstance)
    {
        // Returning false means no retained instance is ever accepted; the activity keeps no state
        // of its own beyond the saved flag.
        return false;
    }

    @Override
    protected void saveCustomState(Bundle outState)
    {

    }

    @Override
    protected Object getCustomRetainedState()
    {
        return null;
    }

    @Override
    protected void restoreCustomState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void loadContent()
    {

    }

    @Override
    protected boolean isContentLoaded()
    {
        return false;
    }

    @Override
    protected void showEmptyState()
    {

    }

    /**
     * The layout may not contain the loading container, so it is shown only when found.
     */
    @Override
    protected void showLoading()
    {
        super.showLoading();

        View container = findViewById(R.id.Loading_Container);
        if (container != null)
        {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isDataAvailable()
    {
        return false;
    }

    @Override
    protected int getLayoutId()
    {
        // Uses the bare fragment container layout, since this screen only hosts a loading
        // indicator while the target starts.
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onInitialize()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Completes the finish deferred by markFinishOnResume or by a restored saved state.
        if (finishOnResume)
        {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Written before super so the flag is in the bundle that onCreate reads back if the
        // activity is recreated.
        outState.putBoolean("finishonresume", finishOnResume);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void markFinishOnResume()
    {
        // Only sets the flag; the actual finish waits for the next onResume, so the activity stays
        // under whatever it launched until the user comes back.
        finishOnResume = true;
    }

    /**
     * With TalkBack on, the user is asked before the browser opens, and every dialog outcome
     * finishes the activity; the dismiss listener also runs after a button click closes the
     * dialog, so finish can be called twice. With TalkBack off, the browser opens at once.
     */
    private void launchExternalUrl(final String url)
    {
        if (AccessibilityUtil.isTalkBackEnabled(this))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_title)
                   .setPositiveButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_yes, new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i)
                       {
                           // The browser is opened before finish so this activity is still
                           // available as the context for the launch.
                           WebUtil.launchBrowser(FDILauncherActivity.this, url);
                           finish();
                       }
                   })
                   .setNegativeButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_no, new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i)
                       {
                           finish();
                       }
                   })
                   .setOnDismissListener(new DialogInterface.OnDismissListener()
                   {
                       @Override
                       public void onDismiss(DialogInterface dialog)
                       {
                           finish();
                       }
                   });
            builder.create().show();
        }
        else
        {
            WebUtil.launchBrowser(this, url);
            // Nothing is left to show once the browser has been handed the URL.
            finish();
        }
    }

    @Override
    public void onStartFeature()
    {
        // Not doing anything with this.  Just need to implement.
    }

    @Override
    public boolean launchesH2GContextLocally()
    {
        // Reports that the H2G launch context is handled within this app.
        return true;
    }

    @Override
    public boolean supportsH2GLaunchContext()
    {
        // Declares support for an H2G launch context, which matches the organization info built
        // from h2g_org_id in onCreate.
        return true;
    }

    /**
     * Latched on the first call to showUnsupportedAndFinish and never reset.
     */
    private boolean finishRequested;

    @Override
    public void showUnsupportedAndFinish(boolean showAlert)
    {
        // Later calls return here, so the toast and finish happen at most once through this
        // method.
        if (finishRequested)
        {
            return;
        }

        finishRequested = true;
        if (showAlert)
        {
            // The toast is shown only when the caller asks for an alert; finish happens either
            // way.
            Toast.makeText(this, getString(R.string.wp_deeplink_notsupported), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
