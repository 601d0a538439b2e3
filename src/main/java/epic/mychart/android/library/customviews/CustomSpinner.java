/*
 * Spinner that reports each programmatic selection to a separately registered listener, even when
 * the chosen position is the one already selected, and records that the spinner has been tapped.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    AdapterView.OnItemSelectedListener onItemSelectedListener;

    public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener)
    {
    }

    public interface SpinnerEventsListener {

    }

    private boolean clicked = false;

    @Override
    public boolean performClick() {
        clicked = true;
        return super.performClick();
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener) {
        // Stored apart from the standard OnItemSelectedListener so that it runs from setSelection
        // below, not only when the selection actually changes.
        onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // The superclass applies the selection first, so the listener sees the spinner already at
        // the new position.
        super.setSelection(position);

        if (onItemSelectedListener != null) { 
            // Only the position carries data: setSelection(2) calls onItemSelected(null, null, 2,
            // 0), so listeners must not use the parent, view or id arguments.
            onItemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }
}
