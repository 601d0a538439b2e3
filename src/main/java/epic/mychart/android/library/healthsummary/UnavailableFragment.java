package epic.mychart.android.library.healthsummary;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;

/**
 * The tab shown when its page can't be opened: a message that it is not available.
 */
public class UnavailableFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.wp_healthsummary_unavailable);
        return message;
    }
}
