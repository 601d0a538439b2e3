package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The choices of a list to pick one from, shown by their text (their toString).
 */
public class CustomListAdapter extends ArrayAdapter<Object> {
    @SuppressWarnings("unchecked")
    public CustomListAdapter(Context context, List options) {
        super(context, android.R.layout.simple_list_item_single_choice, options);
    }
}
