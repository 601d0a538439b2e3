package epic.mychart.android.library.fragments;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;

/**
 * Base of the library's feature fragments. Results of screens the fragment started reach
 * {@link #onPostLoginActivityResult} while the user is signed in.
 */
public abstract class MyChartFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyChartSession.getInstance() != null) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows a failed web service's error through the hosting screen, which closes when finish is set.
     */
    protected void onWebServiceTaskFailed(@Nullable ErrorInfo errorInfo, boolean finish) {
        if (getActivity() instanceof MyChartActivity) {
            ((MyChartActivity) getActivity()).handleError(errorInfo, finish);
        }
    }

    /**
     * The result of a screen this fragment started, for a signed-in user.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }
}
