package epic.mychart.android.library.utilities;

import android.content.Context;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Helpers for the other organizations linked to the user's record (community).
 */
public final class CommunityUtil {

    private CommunityUtil() {
    }

    /**
     * Shows the organization's logo, round, in the view; the default logo when it has none or it
     * can't be loaded.
     */
    public static void loadOrganizationLogo(Context context, OrganizationInfo organization, ImageView view) {
        final String url = organization.getLogoUrl();
        ICacheableImageDataSource logo = () -> url;
        ImageLoader.displayOrganizationLogo(context, logo, view);
    }
}
