/*
 * Shows one education title as a book of pages: each element of the title is loaded into an
 * embedded web view one at a time, with back and forward buttons, a seek bar, a page label and a
 * table of contents dialog for moving between pages. The title comes from an activity-scoped
 * titles view model and the element list from a fragment-scoped book view model. Each arrival goes
 * through refreshPage, which shows a page once the title, the elements and the web view fragment
 * are all present. Status changes for the shown page arrive as local broadcasts; they are added to
 * the element's history and, when the book was opened for an encounter, queued in a
 * StatusUpdateBatcher that is flushed on pause and on detach.
 */
package com.brivitra.patientengagement.education.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationStatus;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.titles.EducationTitlesViewModel;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Serves as the host the table of contents dialog reads data from and reports selections to, and
 * as a component fragment of an activity that must implement IComponentHost.
 */
public class BookFragment extends Fragment implements TableOfContentsFragment.TableOfContentsHost, IComponentFragment {

    //region Intent Keys

    private static final String KEY_TITLE_ID = "BookFragment.KEY_TITLE_ID";
    /**
     * Each factory method stores exactly one of the encounter and patient context keys, and the
     * encounter one decides the encounter-only behavior below.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "BookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PATIENT_CONTEXT = "BookFragment.KEY_PATIENT_CONTEXT";
    /**
     * Stored only in saved instance state, never in the arguments.
     */
    private static final String KEY_CURRENT_INDEX = "BookFragment.KEY_CURRENT_INDEX";
    private static final String KEY_ACTIVITY_TITLE = "BookFragment.KEY_ACTIVITY_TITLE";

    //endregion

    //region Data members

    private EducationTitle m_title;
    /**
     * Stays null until the book view model delivers a list, and most navigation methods do nothing
     * while it is null.
     */
    private EducationElementList m_elementList;
    /**
     * A value of -1 means no page has been chosen yet; resetPosition replaces it with the title's
     * stored index, or with 0.
     */
    private int m_currentIndex = -1;

    /**
     * Used both to request the elements and to pick this book's title out of the titles list.
     */
    private String m_titleId;
    private EncounterContext m_encounterContext;
    @SuppressWarnings("NullableProblems")
    @NonNull
    private PatientContext m_patientContext;
    /**
     * Created in onCreate only when an encounter context was passed, so patient-only books keep
     * status changes in the elements' local history alone.
     */
    private StatusUpdateBatcher m_batcher;

    //endregion

    //region Views

    private View m_controlsHolder;
    private View m_loadingView;
    private ImageButton m_forwardButton;
    private ImageButton m_backButton;
    private SeekBar m_seekBar;
    private TextView m_pageIndexText;
    /**
     * Found by id among the child fragments once the layout is inflated, so it is null until
     * onCreateView has run.
     */
    private MyChartWebViewFragment m_webViewFragment;

    //endregion

    //region View state

    private MenuItem m_contentsMenuItem;
    private String m_activityTitle;

    private IComponentHost m_host;

    //endregion
    //region View helpers

    /***
     * Retrieves the EducationElement currently being viewed by this fragment, or null if elements have
     * not been loaded.
     * @return The current element.
     */
    @Nullable
    private EducationElement getCurrentElement() {
        // With no list there is no element to return.
        if (m_elementList == null) {
            return null;
        }
        List<EducationElement> elements = m_elementList.getElements();
        // The index is compared only against the list size; with 3 elements, an index of 3 gives
        // null rather than an exception.
        if (elements != null && elements.size() > m_currentIndex) {
            return elements.get(m_currentIndex);
        }
        return null;
    }

    @Nullable
    private PatientContext getActiveContext() {
        // The encounter context takes precedence and is returned as a PatientContext.
        if (m_encounterContext != null) {
            return m_encounterContext;
        }
        if (m_patientContext != null) {
            return m_patientContext;
        }
        return null;
    }

    //endregion

    //region Public views state

    @Nullable
    @Override
    public EducationTitle getTitle() {
        // The table of contents reads the title through this method; it is null until the titles
        // list has loaded and contains this book's id.
        return m_title;
    }

    @Override
    public EducationElementList getElements() {
        // Null until the book view model has delivered a list.
        return m_elementList;
    }

    //endregion

    //region Internal UX Callbacks

    /**
     * Triggered by clicking the previous page button. Switches back to the previous slide as appropriate.
     */
    private void showPreviousPage() {
        // Does nothing on the first page and while no page has been chosen (index -1).
        if (m_currentIndex > 0) {
            goToPage(m_currentIndex - 1);
        }
    }

    /**
     * Triggered by clicking the next page button. Switches to the next slide as appropriate.
     */
    private void showNextPage() {
        // With 5 elements the last index is 4, so pressing forward on page index 4 does nothing.
        if (m_elementList != null && m_currentIndex < m_elementList.getElements().size() -1 ) {
            goToPage(m_currentIndex + 1);
        }
    }

    /**
     * Switches the visible page to be the given index within the current table of contents.
     * @param index The index of the page to navigate to.
     */
    private void goToPage(int index) {
        // Rejects the page already shown, negative indexes, and indexes past the last element (or
        // any index when no list has loaded).
        if (index == m_currentIndex || index < 0) {
            return;
        } else if (m_elementList == null || index > m_elementList.getElements().size() - 1) {
            return;
        }

        // The index must be stored first because getCurrentElement reads m_currentIndex.
        m_currentIndex = index;
        EducationElement element = getCurrentElement();
        if (element != null) {
            // Before the view exists there is no web view to load into, but the index and title
            // position are still updated.
            if (m_webViewFragment != null) {
                launchElementPage(element);
            }
            if (m_title != null) {
                // Storing the position on the title marks the page as chosen by the user, which
                // stops maybeShowTableOfContents from opening the dialog again.
                m_title.setCurrentIndex(index);
            }
            // Passing true moves the seek bar to the new page as well as updating the label.
            updatePageIndicator(index, true);
        }
    }

    /**
     * Triggered from TableOfContentsFragment.TableOfContentsHost interface
     * {@inheritDoc}
     * @param educationElementKey The element key selected by the user.
     */
    @Override
    public void onSectionSelected(@NonNull String educationElementKey) {
        // An unknown key leaves the page unchanged, but the dialog is still dismissed.
        Integer index = findPageIndex(educationElementKey);
        if (index != null) {
            goToPage(index);
        }
        dismissTableOfContents();
    }

    /**
     * Dismisses the table of contents fragment.
     */
    private void dismissTableOfContents() {
        // Looks the dialog up by the same tag showTableOfContents uses when showing it.
        TableOfContentsFragment tableOfContents = (TableOfContentsFragment) getChildFragmentManager().findFragmentByTag("TableOfContents");
        if (tableOfContents != null) {
            tableOfContents.dismiss();
        }
    }

    //endregion

    // region Data Loading - view state

    private void refreshPage() {
        // Called each time the title or the elements arrive, so whichever of the two arrives last
        // (with the web view present) loads the first page.
        if (m_elementList != null && m_title != null && m_webViewFragment != null) {
            // While the web view shows a web blob HTML file, the page is left alone;
            // handleBackNavigation clears that flag.
            if (!m_webViewFragment.isShowingWebBlobHtmlFile()) {
                resetPosition();
                updatePageIndicator(m_currentIndex, true);
                maybeShowTableOfContents();
            }
        }
    }

    /**
     * Attempts to determine which index is most appropriate and shows that page.
     */
    private void resetPosition() {
        // Navigation stays disabled until updatePageIndicator re-enables it after the page launch.
        setNavigationEnabled(false);
        // An index restored from saved state wins over the title's stored one; for example, a
        // saved 2 with a title index of 5 shows page 2, and with neither set page 0 is shown.
        if (m_currentIndex < 0 && m_title != null) {
            m_currentIndex = m_title.getCurrentIndex();
        }
        if (m_currentIndex < 0) {
            m_currentIndex = 0;
        }
        // launchElementPage ignores a null element, for example when the list is empty.
        launchElementPage(getCurrentElement());
    }

    /**
     * Shows the table of contents if:
     * - The fragment was opened for an encounter
     * - The title and the elements have loaded
     * - The user hasn't chosen a page yet (the title's stored index is negative)
     * - The elements don't all share one status and there is more than one of them
     */
    private void maybeShowTableOfContents() {
        // The dialog opens by itself only for books opened for an encounter.
        if (m_encounterContext != null) {
            EducationElementList elements = getElements();
            EducationTitle title = getTitle();

            if (title != null && elements != null) {
                // The title's index is set only through goToPage, so it stays negative until the
                // user moves to a page.
                boolean isUserSelected = title.getCurrentIndex() >= 0;
                // For example, three elements with mixed statuses open the dialog, while a single
                // element or elements that all share one status do not.
                if (!isUserSelected && !elements.hasUniformStatus() && elements.getElements().size() > 1) {
                    showTableOfContents();
                }
            }
        }
    }

    // endregion

    //region Data loading

    /***
     * Retrieves the content elements for this fragment and applies observation to receive the list.
     */
    private void observeElements() {
        // Scoped to this fragment, so the model and its LiveData outlive configuration changes and
        // may already hold a list.
        BookViewModel model = new ViewModelProvider(this).get(BookViewModel.class);
        LiveData<EducationElementList> elementsData = null;

        // The encounter context is used when both are present, matching getActiveContext.
        if (m_encounterContext != null) {
            elementsData = model.getBook(m_titleId, m_encounterContext);
        } else if (m_patientContext != null) {
            elementsData = model.getBook(m_titleId, m_patientContext);
        }

        if (elementsData != null) {
            // Observed with the fragment's own lifecycle, so updates are delivered while the
            // fragment is started.
            elementsData.observe(this, m_elementListObserver);
            if (elementsData.getValue() != null) {
                // The elements may already be available; use them directly.
                onElementsLoaded(elementsData.getValue());
            }
        }
    }

    /**
     * Sets up both view models' error listeners before requesting titles and elements, so load
     * failures from either reach handleLoadError.
     */
    private void loadData() {
        // Prepare the data listeners
        if (getActivity() != null) {
            // Scoped to the activity, so the titles model is shared with other fragments of the
            // same activity.
            EducationTitlesViewModel titlesModel = new ViewModelProvider(getActivity()).get(EducationTitlesViewModel.class);
            titlesModel.setOnErrorListener(this::handleLoadError);
            observeTitles();
        }
        BookViewModel model = new ViewModelProvider(this).get(BookViewModel.class);
        // The listener is set before observeElements calls getBook.
        model.setListener(this::handleLoadError);
        observeElements();
    }

    /**
     * Null values from the LiveData are ignored, which leaves the previous list in place.
     */
    private final Observer<EducationElementList> m_elementListObserver = (list) -> {
        if (list != null) {
            onElementsLoaded(list);
        }
    };

    /**
     * Called when the list of elements is available. refreshPage is then triggered.
     * @param elements The education elements list.
     */
    private void onElementsLoaded(EducationElementList elements) {
        // Replaces any earlier list; refreshPage then relaunches the current page.
        m_elementList = elements;
        refreshPage();
    }

    /**
     * Called when the title is available. refreshPage is then triggered.
     * @param title The education title.
     */
    private void setTitle(EducationTitle title) {
        // The title can be null when the list has no entry for m_titleId, in which case
        // refreshPage does nothing.
        m_title = title;
        refreshPage();
    }

    /**
     * Requests the titles list from the EducationTitlesViewModel and observes the results.
     */
    private void observeTitles() {
        // Without an activity the titles are never requested, and since refreshPage needs a title,
        // no page is shown.
        if (getActivity() != null) {
            EducationTitlesViewModel titlesModel = new ViewModelProvider(getActivity()).get(EducationTitlesViewModel.class);

            LiveData<EducationTitlesList> titlesData = null;
            if (m_encounterContext != null) {
                titlesData = titlesModel.getTitles(m_encounterContext);
            } else if (m_patientContext != null) {
                titlesData = titlesModel.getTitles(m_patientContext);
            }

            if (titlesData != null) {
                titlesData.observe(this, m_titlesObserver);
                if (titlesData.getValue() != null) {
                    // Picks this book's entry out of the whole titles list by its id.
                    setTitle(titlesData.getValue().getTitle(m_titleId));
                }
            }
        }
    }

    /**
     * Re-selects this book's title each time the titles list changes.
     */
    private final Observer<EducationTitlesList> m_titlesObserver = new Observer<EducationTitlesList>() {
        @Override
        public void onChanged(EducationTitlesList educationTitlesList) {
            if (educationTitlesList != null) {
                setTitle(educationTitlesList.getTitle(m_titleId));
            }
        }
    };

    /**
     * An element without a status counts as Unread; any element not Done clears the title's
     * complete flag. For example, [Done, Read] gives false, [Done, Done] gives true, and an empty
     * list gives true because the loop never runs.
     */
    private void updateCompletion() {
        if (m_elementList != null && m_title != null) {
            for (EducationElement element : m_elementList.getElements()) {
                EducationStatusEnum status = element.getStatus() != null ? element.getStatus() : EducationStatusEnum.Unread;
                if (status != EducationStatusEnum.Done) {
                    m_title.setComplete(false);
                    return;
                }
            }
            m_title.setComplete(true);
        }
    }

    //endregion

    //region Lifecycle

    @Override
    public boolean handleBackNavigation() {
        // Returning true consumes the back press inside the web view; returning false leaves it to
        // the host.
        WebView wv = m_webViewFragment.getWebView();
        if (m_webViewFragment.isShowingWebBlobHtmlFile()) {
            // The flag is cleared even when the web view has no history to go back to.
            m_webViewFragment.setIsShowingWebBlobHtmlFile(false);
            if (wv.canGoBack()) {
                wv.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Failing here, at attach time, keeps m_host usable as an IComponentHost later on.
        if (!(context instanceof IComponentHost)) {
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }

        m_host = (IComponentHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called with the contents item.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // Defaults to -1 (no page chosen) when nothing was saved.
            m_currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, -1);
        }

        Bundle args = getArguments();
        if (args != null) {
            m_titleId = args.getString(KEY_TITLE_ID);
            m_patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            m_encounterContext = args.getParcelable(KEY_ENCOUNTER_CONTEXT);
            m_activityTitle = args.getString(KEY_ACTIVITY_TITLE);

            if (m_encounterContext != null) {
                // Only encounter books batch status updates to the server.
                m_batcher = new StatusUpdateBatcher(m_encounterContext);
            }
        }

        // The receiver is registered only when a context is available; onDestroy unregisters it.
        Optional.ofNullable(getContext())
                .ifPresent(context ->
                        BroadcastManager.registerLocalReceiver(
                                context,
                                m_statusReceiver,
                                "com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE"));

        setLoading(true);
        // Loading starts before the view exists; any data that arrives early is stored, and
        // refreshPage waits for the web view fragment.
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu resource is inflated only if its item is not already present, so repeated calls
        // do not add duplicate items.
        if (menu.findItem(R.id.wp_education_book_menu_contents) == null) {
            inflater.inflate(R.menu.wp_education_book_menu, menu);
        }
        // Kept so setLoading and setNavigationEnabled can change the item later.
        m_contentsMenuItem = menu.findItem(R.id.wp_education_book_menu_contents);

        // Hide options menu item if element list doesn't have at least 1 element
        if(m_elementList != null && m_elementList.getElements().size() >= 1){
            m_contentsMenuItem.setVisible(true);
        }
        else{
            m_contentsMenuItem.setVisible(false);
        }
        //Set color here
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Colors the menu items with the current organization's theme.
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_education_book_fragment, container, false);
        m_controlsHolder = root.findViewById(R.id.wp_education_book_controlsholder);
        m_backButton = root.findViewById(R.id.wp_education_book_pageflipbackbutton);
        m_forwardButton = root.findViewById(R.id.wp_education_book_pageflipforwardbutton);
        m_pageIndexText = root.findViewById(R.id.wp_education_book_pageindex);
        m_seekBar = root.findViewById(R.id.wp_education_book_seekbar);
        m_loadingView = root.findViewById(R.id.wp_education_book_loading);
        // The web view fragment is declared in the layout and looked up among the child fragments.
        m_webViewFragment = (MyChartWebViewFragment) getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment);
        if (m_webViewFragment != null) {
            // Gives the web view fragment education-specific handling of its pages.
            m_webViewFragment.setOverrideManager(new EducationWebViewFragmentManager());
        }

        // The controls are tinted only when the active context has an organization with a theme.
        if (getActiveContext() != null && getActiveContext().getOrganization() != null) {
            IPETheme theme = getActiveContext().getOrganization().getTheme();
            if (theme != null) {
                int tint = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                // A ColorStateList uses the first state set that matches, so the disabled entry
                // must come before the enabled one.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                };
                // An alpha of 128 out of 255 shows disabled buttons at about half opacity of the
                // tint.
                int[] colors = new int[]{ ColorUtils.setAlphaComponent(tint, 128), tint };
                ColorStateList tintList = new ColorStateList(states, colors);

                m_backButton.setImageTintList(tintList);
                m_forwardButton.setImageTintList(tintList);
                // The seek bar takes the full tint for both its progress drawable and thumb,
                // regardless of enabled state.
                m_seekBar.getProgressDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                m_seekBar.getThumb().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            }
        }

        m_backButton.setOnClickListener(v -> showPreviousPage());
        m_forwardButton.setOnClickListener(v -> showNextPage());
        m_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, only the page label follows the thumb; passing false keeps
                    // the seek bar from being moved back.
                    updatePageIndicator(seekBar.getProgress(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page is loaded only when the drag ends, and releasing on the current page
                // does nothing.
                if (seekBar.getProgress() != m_currentIndex) {
                    goToPage(seekBar.getProgress());
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a context the receiver cannot be unregistered, so the method returns.
        if (getContext() == null) {
            return;
        }

        // Uses the same receiver instance that onCreate registered.
        BroadcastManager.unregisterReceiver(getContext(), m_statusReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (m_webViewFragment != null) {
            // Stops any page still loading in the web view before the fragment is gone.
            m_webViewFragment.stopLoading();
        }
        // Ensure that any buffered status updates are sent before the fragment is detached
        if (m_batcher != null) {
            // flushNow sends once and schedules no retry, because the fragment is going away.
            m_batcher.flushNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_education_book_menu_contents) {
            // Opens the dialog from the menu whether or not a page has been chosen.
            showTableOfContents();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_batcher != null) {
            // Retries later if a batch is still in flight or the request fails.
            m_batcher.flushRetrying();
        }
        if (m_webViewFragment != null) {
            // Runs a script in the loaded page so that media stops playing while the fragment is
            // paused.
            m_webViewFragment.runJavascript("$$WP.Education.Utilities.PauseMedia()", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_host != null && m_activityTitle != null) {
            // Re-applies the component title on each resume, since the host's title may have been
            // changed while this fragment was hidden.
            m_host.setComponentTitle(m_activityTitle);
        }
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRetainedConfigurationChange() {
        // no retained objects to preserve
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so the same page is shown after recreation.
        outState.putInt(KEY_CURRENT_INDEX, m_currentIndex);
    }

    //endregion

    public static BookFragment newInstance(@NonNull EducationTitle title, @NonNull PatientContext patientContext, @NonNull String activityTitle) {
        // A patient-only book: no encounter context, so no batcher, no automatic table of contents
        // and response button style "0".
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_ID, title.getId());
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * An encounter book: only the encounter context is stored, which enables status batching and
     * the automatic table of contents.
     */
    public static BookFragment newInstance(@NonNull EducationTitle title, @NonNull EncounterContext encounterContext, @NonNull String activityTitle) {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_ID, title.getId());
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);

        fragment.setArguments(args);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);

        return fragment;
    }

    /**
     * Hides the page controls and the contents item while loading and shows them otherwise.
     */
    private void setLoading(boolean isLoading) {
        if (m_controlsHolder != null) {
            m_controlsHolder.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        if (m_contentsMenuItem != null) {
            m_contentsMenuItem.setVisible(!isLoading);
        }
    }

    /**
     * Shows the table of contents for this title. Does nothing until the title has loaded.
     */
    private void showTableOfContents() {
        // The dialog needs the title, so nothing happens until it has loaded.
        if (m_title == null) {
            return;
        }

        TableOfContentsFragment tocFragment = null;
        if (m_encounterContext != null) {
            // The second argument is true only for encounter books.
            tocFragment = TableOfContentsFragment.newInstance(m_encounterContext, true);
        } else {
            tocFragment = TableOfContentsFragment.newInstance(m_patientContext, false);
        }
        // The tag lets dismissTableOfContents find this dialog again.
        tocFragment.show(getChildFragmentManager(), "TableOfContents");
    }

    /**
     * Sets the seek bar range based on the element count, and updates the corresponding page text.
     * @param index The current index.
     * @param moveSeekBar True if the seek bar should also be moved to the current position.
     */
    private void updatePageIndicator(int index, boolean moveSeekBar) {
        // Without a list the page is still loading, so the controls stay hidden.
        if (m_elementList == null) {
            setLoading(true);
            return;
        }
        setLoading(false);
        setNavigationEnabled(true);
        // The maximum is count minus one, so progress equals the page index; with 5 elements the
        // bar runs from 0 to 4.
        m_seekBar.setMax(m_elementList.getElements().size() - 1);
        if (moveSeekBar) {
            // Moves the bar to m_currentIndex rather than to the index argument; the two are equal
            // when called from goToPage and refreshPage.
            m_seekBar.setProgress(m_currentIndex, true);
        }

        Context context = getContext();
        if (context != null) {
            // The label is 1-based; index 2 of 5 elements gives the arguments "3" and "5",
            // formatted in the default locale.
            Object[] args = new Object[]{String.format(Locale.getDefault(), "%d", index+1), String.format(Locale.getDefault(), "%d", m_elementList.getElements().size())};
            String formatted = context.getString(R.string.wp_education_book_navigation_current_page_number_label, args);
            m_pageIndexText.setText(formatted);
        }
    }

    /**
     * Finds the index of the element specified by the given key.
     * @param elementKey The key of the element.
     * @return The index of the element, or null if not found.
     */
    @Nullable
    private Integer findPageIndex(@NonNull String elementKey) {
        if (m_elementList != null) {
            List<EducationElement> elements = m_elementList.getElements();
            // Linear search that returns the first element whose key matches.
            for (int c = 0; c < elements.size(); c++) {
                String key = elements.get(c).getKey();
                if (StringUtils.isEqual(key, elementKey)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Enables/Disables navigation controls
     * @param enabled True to enable, false to disable.
     */
    private void setNavigationEnabled(boolean enabled) {
        if (m_seekBar != null) {
            m_seekBar.setEnabled(enabled);
        }
        if (m_forwardButton != null) {
            // Forward is enabled only when the current page is not the last one.
            if (enabled && m_elementList != null) {
                m_forwardButton.setEnabled(m_currentIndex < m_elementList.getElements().size() - 1);
            } else {
                m_forwardButton.setEnabled(false);
            }
        }
        if (m_backButton != null) {
            if (enabled) {
                // Back is enabled only from the second page onward.
                m_backButton.setEnabled(m_currentIndex > 0);
            } else {
                m_backButton.setEnabled(false);
            }
        }
        if (m_contentsMenuItem != null) {
            m_contentsMenuItem.setEnabled(enabled);
        }

        if (getActivity() != null) {
            // Asks the activity to rebuild its options menu so the contents item picks up its new
            // state.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Notifies the host that the data could not be loaded.
     * @param exception The exception to report.
     */
    private void handleLoadError(WebServiceFailedException exception) {
        m_loadingView.setVisibility(View.GONE);
        // The host gets the first chance to handle the failure; a toast is shown only when there
        // is no host or the host returns false.
        if (m_host == null || !m_host.handleWebServiceTaskFailedAndClose(exception)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion

    //region Web page - public views state
    private void launchElementPage(@Nullable EducationElement element) {
        PatientContext context = getActiveContext();
        // Nothing is launched without a context or an element.
        if (context == null || element == null) {
            return;
        }

        String statusCode = EducationStatusEnum.getStatusCode(element.getStatus());
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("iedID", element.getIedId()));
        // Encounter books pass response button style "2" and patient books "0".
        parameters.add(new Parameter("ResponseButtonStyle", m_encounterContext == null ? "0" : "2"));
        parameters.add(new Parameter("PointStatus", statusCode));
        IPEOrganization org = getActiveContext().getOrganization();
        // The element key and the encounter identifiers are sent only when the organization
        // supports that education feature.
        if (org != null && org.isFeatureAvailable(SupportedFeature.EMMI_EDUCATION)) {
            parameters.add(new Parameter("iedKey", element.getKey()));

            // Only encounter contexts carry encounter identifiers.
            if (getActiveContext() instanceof EncounterContext) {
                parameters.add(new Parameter("NowEncounterCSN", ((EncounterContext)getActiveContext()).getEncounter().getIdentifier()));
                parameters.add(new Parameter("NowEncounterUCI", ((EncounterContext)getActiveContext()).getEncounter().getUniversalIdentifier()));
            }
        }

        // Builds the request for the "patienteducation" page with the active context in both
        // context positions.
        MyChartWebArgs args = new MyChartWebArgs(context, context, "patienteducation", parameters);
        m_webViewFragment.launchPage(args);
    }
    //region private methods

    private void recordStatus(EducationStatusEnum status) {
        // Status always applies to the element currently shown; with none, nothing is recorded.
        EducationElement element = getCurrentElement();
        if (element == null) {
            return;
        }
        // Each change is appended to the element's history with the current time, so the history
        // grows even when the batcher later drops a repeated status.
        EducationStatus educationStatus = new EducationStatus(status, new Date());
        element.getStatusHistory().add(educationStatus);
        if (m_batcher != null) {
            // Only encounter books send statuses to the server.
            m_batcher.recordStatus(status, element);
        }
        // Update the title's completion flag locally
        updateCompletion();
    }


    /**
     * Receives status broadcasts from the education component and applies those meant for the page
     * being shown.
     */
    private final BroadcastReceiver m_statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // unwrapAction returns the action id that onCreate registered, and that id is compared
            // below.
            String actionId = BroadcastGlobalsKt.unwrapAction(intent);

            if ("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE".equals(actionId)){
                Optional.ofNullable(getCurrentElement()).ifPresent((educationElement) -> {
                    // A missing status extra reads as 0, which setStatusFromCode maps to Unread.
                    int statusCode = intent.getIntExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", 0);
                    String id = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_IED_ID");
                    // The id is compared without regard to case against the shown element;
                    // broadcasts for any other element are ignored.
                    if (id != null && id.equalsIgnoreCase(educationElement.getIedId())) {
                        setStatusFromCode(statusCode);
                    }
                });
            }
        }
    };

    /***
     * Sets the completion status for the current element. Called when a status update broadcast
     * for the current element is received.
     * @param statusCode The int value of the EducationStatusEnum. If the value is not found, this method does nothing.
     */
    public void setStatusFromCode(final int statusCode) {
        // Codes 0 to 4 map to Unread, Read, Done, Hidden and Question; any other code, such as 7,
        // leaves status null and nothing is recorded.
        EducationStatusEnum status = null;
        switch(statusCode) {
            case 0:
                status = EducationStatusEnum.Unread;
                break;
            case 1:
                status = EducationStatusEnum.Read;
                break;
            case 2:
                status = EducationStatusEnum.Done;
                break;
            case 3: status = EducationStatusEnum.Hidden; break;
            case 4: status = EducationStatusEnum.Question; break;

        }
        if (status != null) {
            recordStatus(status);
        }
    }
    //endregion
}
