package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class GrowableListView extends ListView {
    /**
     * True means the footer has not been added yet. addFooter clears it, so the footer is added at
     * most once.
     */
    boolean footerAdded = true;

    Context context;
    View footerView;
    private final ArrayList scrollListeners;


    public GrowableListView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.wp_growable_footer, this, false);

        // setOnScrollListener below fills this list. The one real listener installed next hands
        // each event to these in the order they were registered.
        scrollListeners = new ArrayList();

        // Set the scroll listener to run for the ListView
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Null entries are skipped because setOnScrollListener(null) adds a null entry
                // instead of clearing the list.
                for (Object listener : scrollListeners) {
                    if (listener != null) {
                        AbsListView.OnScrollListener absListener = (AbsListView.OnScrollListener) listener;
                        absListener.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (Object listener : scrollListeners) {
                    if (listener != null) {
                        AbsListView.OnScrollListener absListener = (AbsListView.OnScrollListener) listener;
                        absListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        });
    }

    /**
     * Safe to call repeatedly: only the first call adds the footer view.
     */
    public void addFooter() {
        if (footerAdded) {
            footerAdded = false;
            addFooterView(footerView);
        }
    }

    /**
     * Every inflated instance gets the footer once inflation is done, so callers need not call
     * addFooter themselves.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addFooter();
    }

    /**
     * Listeners are never removed. Passing null does not clear the earlier ones.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // If GrowableListView.setOnScrollListener is called, this will add the listener to a list
        // rather than just replacing the current listener. This applies to all additional listeners.
        // This approach allows the GrowableListView to keep its scroll listener and pass on events
        // to each listener that is added. If there are ever problems with the scroll listener not
        // getting called, look here to make sure that each added listener is also forwarding on the event.
        scrollListeners.add(listener);
    }
}
