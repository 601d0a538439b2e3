package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per enabled health summary tab, in tab order (reversed right to left). Pages learn
 * that they are shown through setUserVisibleHint, which is when they load.
 */
public class HealthSummaryPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<HealthSummaryType> types = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public HealthSummaryPagerAdapter(Context context, FragmentManager fragmentManager, boolean rightToLeft) {
        super(fragmentManager);
        this.context = context;
        for (HealthSummaryType type : HealthSummaryType.getOrderedValues(rightToLeft)) {
            if (type.isEnabled()) {
                types.add(type);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return types.get(position).makeFragment(context);
    }

    @Override
    public int getCount() {
        return types.size();
    }
}
