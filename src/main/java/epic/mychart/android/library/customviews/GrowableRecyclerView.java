package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GrowableRecyclerViews allow user to infinitely scroll to new items. They are endlessly growable, just like the soul!
 */
public class GrowableRecyclerView extends RecyclerView {
    public interface GrowableListener {
        void onScrolledFromTop();
        void onReachedTop();
        void onLoadMore();
    }

    public static class ItemViewHolder extends ViewHolder
    {
        public ItemViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder
    {

        public FooterViewHolder(View footerView)
        {
            super(footerView);
        }
    }


    /*
     * loadThreshold is how many items below the current view that we should load more items. For example, if we are
     * at item #25 and loadThreshold is 10, then we will load more items. However if we are at #20 and loadThreshold is 10,
     * the we will not load more items. The threshold can be used to create a buffer so that loading doesn't look jittery
     */
    private final int loadThreshold = 5;
    // Keeps track of how many items were in the list before the last load, if that number has increased, then we are
    // done loading
    private int previousTotal = 0;
    // flag keeps track if we are loading more items
    private boolean loading = true;
    // keeps track of first currently visible position in the list
    private int firstVisiblePosition;
    // keeps track of number of visible items in list
    private int visibleItemCount;
    // keeps track of total number of items in the list
    private int totalItemCount;

    // used for finding out our current scroll position (ie, which children are visibly on the screen)
    private LinearLayoutManager layoutManager;
    // listener notified when more items need to be loaded into the list (ie user scrolled to the bottom)
    private GrowableListener listener;
    // context
    private Context context;

    /**
     * Instantiates a new growable recycler view.
     * @param context the context
     */
    public GrowableRecyclerView(Context context)
    {
        super(context);
        this.context = context;
        init();

    }

    /**
     * Instantiates a new growable recycler view.
     * @param context the context
     * @param attrs   the attrs
     */
    public GrowableRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Instantiates a new growable recycler view.
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * The scroll listener keeps querying this LinearLayoutManager instance. If a different layout
     * manager is set later, position tracking still reads this one.
     */
    private void init()
    {
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        // add scroll listener so we can see the current position of the list as it changes when user scrolls up or down
        addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // While no listener is set, nothing is tracked, including the loading state.
                if (listener != null) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // The top callbacks fire on every scroll event, not only when the state
                    // changes, so listeners may be called many times in a row.
                    if (firstVisiblePosition == 0) {
                        listener.onReachedTop();
                    }
                    else {
                        listener.onScrolledFromTop();
                    }

                    // Only check for loading more items if we are scrolling down
                    if (dy > 0) {
                        visibleItemCount = recyclerView.getChildCount();
                        totalItemCount = layoutManager.getItemCount();

                        // loading starts true and previousTotal starts at 0. So the first
                        // onLoadMore can only fire after items exist and a downward scroll has
                        // seen the count rise.
                        if (loading) {
                            if (totalItemCount > previousTotal) {
                                loading = false;
                                previousTotal = totalItemCount;
                            }
                        }
                        // Example with loadThreshold 5: first visible 20 and 8 children gives 33.
                        // This loads when the total is 33 or fewer, but not at 34.
                        if (!loading && (firstVisiblePosition + visibleItemCount + loadThreshold) >= totalItemCount) {
                            listener.onLoadMore();
                            // Stays true until a later scroll sees more items than previousTotal.
                            // If a load adds nothing, no further onLoadMore fires until reset.
                            loading = true;
                        }
                    }
                }

            }
        });
    }


    /**
     * Resets the growable recycler view prior to loading it.
     */
    public void reset()
    {
        // Call before reloading from scratch. Otherwise previousTotal keeps the old larger count,
        // and a shorter new list would never clear loading.
        previousTotal = 0;
        loading = true;
    }

    /**
     * Sets the growable listener.
     * @param listener the new listener for when the growable recycler view loads more items or reaches the top.
     */
    public void setListener(GrowableListener listener)
    {
        this.listener = listener;
    }


}
