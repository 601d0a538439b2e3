package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import epic.mychart.android.library.general.MyChartSession;

/**
 * A provider's round photo in the portal library's screens, with the provider's initial until the
 * photo has loaded.
 */
public class ProviderImageView extends com.brivitra.patientengagement.core.ui.ProviderImageView {
    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param contentDescription the provider's name, read out and used for the initial
     */
    public void setImage(IProviderImageDataSource provider, String contentDescription) {
        setProviderImage(provider, contentDescription, MyChartSession.getCurrentPatientContext(), 0, 0);
    }
}
