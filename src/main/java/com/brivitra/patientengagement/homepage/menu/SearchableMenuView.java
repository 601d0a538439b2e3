/*
 * Builds the full-screen home page menu: a title, a search bar with clear and cancel buttons, and
 * a RecyclerView of menu groups. The constructor drops empty groups, inflates the layout, and then
 * calls setupRecyclerView before setupSearch, so the adapter exists before any search result can
 * arrive. Typed text goes to a MenuSearchWatcher, which calls back onSearchResults. A null result
 * restores the full grouped menu; any other result makes the adapter show and announce the
 * matches. Scrolling and clearing are logged as audit events, and touches that reach this view are
 * consumed so the feed underneath cannot scroll.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageLayoutUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View for the home page menu, which contains a search bar and a recyclerview to display menu items
 * based on search criteria.
 */
public class SearchableMenuView extends FrameLayout implements MenuSearchWatcher.SearchResultsListener,
                                                               View.OnTouchListener {
    private UserContext userContext;
    private IPEPerson selectedPerson;
    private FrameLayout rootLayout;
    private EditText searchBar;
    private ImageView searchIcon;
    private MyChartTextView titleView;
    private RecyclerView recyclerView;
    private MenuListener listener;
    /**
     * Delays typed queries and reports back through onSearchResults. It searches the same filtered
     * menuGroups list that the adapter displays.
     */
    private MenuSearchWatcher searchWatcher = new MenuSearchWatcher();
    private MenuAdapter resultsAdapter;
    private ImageView clearButton;
    private LinearLayout mainContainer;
    /**
     * Holds only the groups that have at least one menu item. It is built once in the constructor
     * and used both to rebuild the unfiltered menu and as the search corpus.
     */
    private List menuGroups;
    /**
     * Main-thread handler used here only to turn scroll logging back on; every scroll callback
     * clears its whole queue.
     */
    private Handler handler = new Handler();
    /**
     * Quiet time in milliseconds after the last scroll callback before another MENU_SCROLLED event
     * may be logged.
     */
    private static int scrollAuditDelayMs = 1000;
    /**
     * True while the next vertical scroll may be logged. It is cleared after an event is logged
     * and set again by a delayed task.
     */
    private boolean scrollLogEnabled = true;

    /**
     * selectedPerson must be non-null because its colors are read here, and menuGroups must be a
     * non-null array, although single entries in it may be null.
     */
    public SearchableMenuView(Context context, UserContext userContext, IPEPerson selectedPerson,
                              MenuGroup[] menuGroups, String title, MenuListener listener) {
        super(context);

        this.userContext = userContext;
        this.selectedPerson = selectedPerson;
        this.listener = listener;

        // Consume any touch events beneath the menu so the feed can't be scrolled
        setOnTouchListener(this);

        // Keeps only non-null groups whose item array is non-empty; for example [A with 2 items,
        // null, B with 0 items] becomes [A].
        this.menuGroups = new ArrayList();
        for (MenuGroup menuGroup : menuGroups) {
            if (menuGroup != null && menuGroup.getMenuItems() != null &&
                menuGroup.getMenuItems().length > 0) {
                this.menuGroups.add(menuGroup);
            }
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added with explicit MATCH_PARENT params
        // so that it fills this view.
        rootLayout = (FrameLayout) layoutInflater.inflate(R.layout.wp_hmp_menu_view, null);
        addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                         FrameLayout.LayoutParams.MATCH_PARENT));
        titleView = rootLayout.findViewById(R.id.wp_menu_title);
        titleView.setText(title);
        titleView.setTextColor(selectedPerson.getTextColor(getContext()));
        searchBar = rootLayout.findViewById(R.id.wp_menu_search_bar);
        searchBar.setHint(getResources().getString(R.string.wp_home_menu_search_the_menu));
        Drawable searchIconDrawable = getResources().getDrawable(R.drawable.wp_ic_search);

        // Tints the search icon with the selected person's color; refreshTheme repeats this when
        // the theme changes.
        UiUtil.colorifyDrawable(searchIconDrawable, getSelectedPerson().getColor(getContext()));

        searchIcon = rootLayout.findViewById(R.id.wp_search_icon);
        searchIcon.setImageDrawable(searchIconDrawable);
        recyclerView = rootLayout.findViewById(R.id.wp_menu_recycler_view);

        MyChartTextView cancelButton = rootLayout.findViewById(R.id.wp_menu_cancel_button);

        // The order matters: setupRecyclerView creates resultsAdapter, which onSearchResults uses
        // once setupSearch has connected the watcher.
        setupRecyclerView();
        setupSearch();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is left to the listener, and this view does not remove itself.
                SearchableMenuView.this.listener.closeMenu();
            }
        });

        scrollLogEnabled = true;
    }

    /**
     * Initializes the recycler view for the menu, sets its edge effect color, sets up the main container,
     * and adds a listener that audits scrolling.
     */
    private void setupRecyclerView() {
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Nullable
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                // Keeps the platform's default overscroll effect and only changes its color to
                // grey.
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                int color = getContext().getResources().getColor(R.color.wp_Grey);
                edgeEffect.setColor(color);
                return edgeEffect;
            }
        });
        mainContainer = (LinearLayout) rootLayout.findViewById(R.id.wp_main_container);
        WindowInsetsCompat windowInsetsCompat = HomePageLayoutUtils.getWindowInsets();
        // When insets are unavailable, the container keeps its layout padding. Otherwise only the
        // left and right system-bar insets are applied, and top and bottom padding are set to
        // zero.
        if (windowInsetsCompat != null) {
            mainContainer.setPadding(windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).left, 0, windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).right, 0);
        }
        // The rounded style clips the container to a rounded rectangle, with the general margin as
        // the corner radius. The other style paints a white background instead and moves the
        // container down by the menu top margin.
        if (HomePageLayoutUtils.useRoundedMenu()) {
            mainContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The radius is read on every outline request, and the outline follows the
                    // view's current width and height.
                    float cornerRadii = getContext().getResources().getDimension(R.dimen.wp_general_margin);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadii);
                }
            });
            mainContainer.setClipToOutline(true);
        } else {
            mainContainer.setBackgroundColor(getResources().getColor(R.color.wp_White));
            // This cast requires the container's parent in the inflated layout to be a
            // FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainContainer.getLayoutParams();
            layoutParams.setMargins(0, HomePageLayoutUtils.getMenuTopMargin(getContext()), 0, 0);
            mainContainer.setLayoutParams(layoutParams);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Cancel any pending re-enabling of scroll logging
                handler.removeCallbacksAndMessages(null);

                // Log one scroll event until scrolling pauses
                if (dy != 0 && scrollLogEnabled) {
                    // Logs one MENU_SCROLLED event with the current query for each burst of
                    // vertical scrolling. Callbacks with dy equal to 0 are never logged.
                    HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SCROLLED,
                                                                                             searchBar.getText().toString()));

                    scrollLogEnabled = false;
                }
                // Each callback first cancels the pending re-enable and then posts a new one, so
                // logging resumes only after 1000 ms with no scroll callbacks. For example,
                // scrolls at 0, 400 and 900 ms log once at 0 ms, and logging is enabled again at
                // 1900 ms.
                if (!scrollLogEnabled) {
                    handler.postDelayed(() -> {
                        scrollLogEnabled = true;
                    }, scrollAuditDelayMs);
                }
            }
        });

        resultsAdapter = new MenuAdapter(getContext(), this.listener, selectedPerson);
        recyclerView.setAdapter(resultsAdapter);

        // The view starts with the full grouped menu, the same state that onSearchResults restores
        // when it gets a null result.
        resultsAdapter.buildSections(menuGroups);
    }

    /**
     * Initializes the search bar and clear button.
     * Adds a listener to log events.
     */
    private void setupSearch() {
        // The watcher is given the same filtered list that the adapter shows, so search results
        // can only name items that are visible in the menu.
        searchWatcher.setItems(menuGroups);
        searchWatcher.setListener(this);
        // Two text watchers are attached to the bar: this one drives searching, and the one added
        // below only toggles the clear button.
        searchBar.addTextChangedListener(searchWatcher);
        searchBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter or Search only hides the keyboard and consumes the key, because searching
                // already runs as the text changes. The key action is not checked, so key-down and
                // key-up both reach this branch.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        clearButton = rootLayout.findViewById(R.id.wp_menu_clear_search);
        clearButton.setVisibility(View.GONE);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the bar's current text rather than the callback arguments, so the clear
                // button shows for any non-empty text, including whitespace only.
                if (searchBar.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        Drawable clearButtonDrawable = getResources().getDrawable(R.drawable.action_x);
        UiUtil.colorifyDrawable(clearButtonDrawable, getResources().getColor(R.color.wp_VeryLightGrey));
        clearButton.setImageDrawable(clearButtonDrawable);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap by the user clears without suppression, so the watcher logs INPUT_CLEARED.
                clearSearch(false);
            }
        });
    }

    /**
     * Refreshes the color theme for the title view, search icon, and results adapter.
     */
    public void refreshTheme() {
        titleView.setTextColor(selectedPerson.getTextColor(getContext()));

        // Re-tints the drawable already set on the icon with the person's current color, then sets
        // it again so that the view picks up the change.
        Drawable searchIconDrawable = searchIcon.getDrawable();
        UiUtil.colorifyDrawable(searchIconDrawable, selectedPerson.getColor(getContext()));
        searchIcon.setImageDrawable(searchIconDrawable);

        // Rebinding every row lets the adapter apply the person's new colors.
        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a focus accessibility event for the menu title.
     */
    public void requestTitleFocus() {
        // The focus event goes out 50 ms later through a handler on the calling thread's looper,
        // rather than being sent immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 50l);
    }

    /**
     * Returns the current user search query.
     */
    public String getSearch() {
        // Missing or whitespace-only text is returned as an empty string. Any other text is
        // returned untrimmed, so " flu " stays " flu ".
        if (searchBar != null && searchBar.getText() != null &&
            !StringUtils.isNullOrWhiteSpace(searchBar.getText().toString())) {
            return searchBar.getText().toString();
        }

        return "";
    }

    /**
     * Returns the selected person for the current menu view.
     */
    public IPEPerson getSelectedPerson() {
        return selectedPerson;
    }

    /**
     * Clears the current user search query. Takes in shouldSuppressAudit parameter to determine
     * whether logging cleared search events is suppressed.
     */
    public void clearSearch(boolean shouldSuppressAudit) {
        // The watcher reads this flag and then resets it when its posted callback for the
        // now-empty text runs, so only this one clear goes unlogged.
        if (shouldSuppressAudit) {
            searchWatcher.suppressNextAudit();
        }
        searchBar.setText("");
    }

    /**
     * Resets the displayed menu item groups based on an empty search query (no query), or
     * builds a list based on the provided search results.
     */
    @Override
    public void onSearchResults(List results) {
        // Null means the query was empty, only whitespace or only dashes, so the full grouped menu
        // comes back. An empty list means a search ran and found nothing, and it goes to the
        // adapter as results.
        if (results == null) { // reset to original state
            resultsAdapter.buildSections(menuGroups);
        } else {
            // The current bar text is passed along with the matches so that the adapter can
            // announce them.
            resultsAdapter.announceSearchResults(getContext(), results, searchBar.getText()
                                                                                .toString());
        }
    }

    /**
     * Consume touch events beneath the menu so the feed can't be scrolled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Child views get touches first, so only events that no child handles are swallowed here.
        return true;
    }
}
