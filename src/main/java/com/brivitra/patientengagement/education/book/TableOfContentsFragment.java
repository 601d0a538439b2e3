/*
 * Shows a dialog listing the table of contents of an education title: a title row, then chapter
 * rows, each followed by its page rows. The title and elements come from a host, which
 * onCreateView finds as the parent fragment or else the context. The rows are built in
 * onViewCreated, so the host and theme are already in place when loadContents runs. The theme
 * comes from the organization of the patient context passed in the arguments, and the adapter
 * hands it to every row holder. The showCompletion argument switches percentages, progress bars
 * and status icons on or off, and tapping a page row calls the host's onSectionSelected with the
 * page id.
 */
package com.brivitra.patientengagement.education.book;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationElementType;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.views.CaterpillarView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TableOfContentsFragment extends DialogFragment {

    /**
     * Implemented by the parent fragment or the activity to supply the contents and react to page
     * taps.
     */
    public interface TableOfContentsHost {
        EducationTitle getTitle();
        EducationElementList getElements();
        void onSectionSelected(String pageId);
    }

    /**
     * Carries page taps from the rows to the host; page rows hold it only weakly, so the fragment
     * field below is what keeps it reachable.
     */
    private interface TocSelectionListener {
        void onItemSelected(final String id);
    }

    private PatientContext patientContext;
    private IPETheme theme;
    /**
     * When false, chapter percentages, progress bars and page status icons are all hidden.
     */
    private boolean showCompletion;

    private TableOfContentsHost host;

    private ContentsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Reads host at tap time, so a tap does nothing when no host was found.
     */
    private TocSelectionListener selectionListener = new TocSelectionListener() {
        @Override
        public void onItemSelected(String id) {
            if (host != null) {
                host.onSectionSelected(id);
            }
        }
    };

    /**
     * The keys written here must match the ones read in onCreate; the arguments are kept when the
     * system recreates the fragment.
     */
    public static TableOfContentsFragment newInstance(PatientContext patientContext,
                                                      boolean showCompletion) {
        TableOfContentsFragment fragment = new TableOfContentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(".education.book.TableOfContentsFragment._patientContext" , patientContext);
        args.putBoolean(".education.book.TableOfContentsFragment._showCompletion" , showCompletion);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A parent fragment that implements the interface wins over the context; returning null leaves
     * the list with no rows.
     */
    private TableOfContentsHost findHost() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof TableOfContentsHost) {
            return (TableOfContentsHost) fragment;
        }
        Context context = getContext();
        if (context instanceof TableOfContentsHost) {
            return (TableOfContentsHost) context;
        }
        return null;
    }

    /**
     * Flattens the hierarchy into one row list in display order: the title, then for each chapter
     * its row followed by its pages. No rows at all, not even the title, are shown when the host,
     * the title or the element list is missing.
     */
    private void loadContents() {
        ArrayList<TocItem> items = new ArrayList<>();
        EducationTitle educationTitle = null;
        List<EducationElement> elementList = null;
        if (host != null) {
            educationTitle = host.getTitle();
            elementList = host.getElements().getElements(getContext());
        }
        if (educationTitle != null && elementList != null) {
            items.add(new TitleItem(educationTitle));
            for (EducationElement chapter : elementList)  {
                // The chapter row is skipped only when the list holds exactly one element and it
                // is of type Title. For example, one Title element with three children yields the
                // title row and three page rows, while two chapters with two pages each yield one
                // title, two chapter and four page rows.
                if ((elementList.size() > 1) || (elementList.get(0).getType() != EducationElementType.Title)) {
                    items.add(new ChapterItem(chapter, showCompletion));
                }
                List<EducationElement> pages = chapter.getChildren();
                if (pages != null && pages.size() > 0) {
                    for (int i = 0; i < pages.size(); i++) {
                        EducationElement element = pages.get(i);
                        // Only the last page of each chapter hides its separator; with three
                        // pages, only index 2 is last.
                        boolean isLast = (i == (pages.size() - 1));
                        items.add(new PageItem(element, isLast, showCompletion, selectionListener));
                    }
                }
            }
        }
        showItems(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog title bar, since the list shows the title as its first row.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable(".education.book.TableOfContentsFragment._patientContext");
            showCompletion = args.getBoolean(".education.book.TableOfContentsFragment._showCompletion");
        }
    }

    /**
     * The theme must be resolved here, before onViewCreated builds the adapter, because the
     * adapter keeps the theme it was created with.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_education_table_of_contents_fragment, container, false);
        IPEOrganization organization = null;
        if (patientContext != null) {
            organization = patientContext.getOrganization();
        }
        if (organization != null) {
            theme = organization.getTheme();
        }
        if (theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        recyclerView = root.findViewById(R.id.toc_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Looked up once the fragment is attached, so getParentFragment and getContext are
        // available.
        host = findHost();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so host, theme and recyclerView are set when the rows are
        // built.
        loadContents();
    }

    /**
     * The first call creates the adapter, with the theme as it is now. Later calls swap the
     * items and attach the same adapter to a new view, so a changed theme would not reach the
     * adapter.
     */
    private void showItems(ArrayList<TocItem> items) {
        if (adapter == null) {
            adapter = new ContentsAdapter(items, theme);
            attachAdapter();
        } else {
            adapter.setItems(items);
            attachAdapter();
        }
    }

    /**
     * Sets the adapter only when the view has none, so repeated calls do not reset it; later item
     * changes reach the view through notifyDataSetChanged.
     */
    private void attachAdapter() {
        if ((recyclerView != null) && (adapter != null)) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Each row type pairs a view type number with a static factory for its holder. The numbers
     * returned by getViewType must match the cases here.
     */
    private static abstract class TocItem {
        static RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent, IPETheme theme) {
            switch (viewType) {
                case 1:
                    return TitleItem.createViewHolder(parent, theme);
                case 2:
                    return ChapterItem.createViewHolder(parent, theme);
                case 3:
                // Any unknown view type falls back to a page holder.
                default:
                    return PageItem.createViewHolder(parent, theme);
            }
        }

        abstract int getViewType();
        abstract void bindViewHolder(@NonNull RecyclerView.ViewHolder holder);
    }

    // Top item.
    private static class TitleItem extends TocItem {

        final EducationTitle title;

        TitleItem(EducationTitle title) {
            this.title = title;
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_title_cell, parent, false);
            return new TitleViewHolder(contentView, theme);
        }

        @Override
        int getViewType() {
            return 1;
        }

        @Override
        public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindTitle(title);
            }
        }

        /**
         * Colors are applied once when the holder is created; binding only sets the text, so
         * recycled holders keep their theme.
         */
        private static class TitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;

            TitleViewHolder(View itemView, IPETheme theme) {
                super(itemView);
                titleLabel = itemView.findViewById(R.id.title_label);
                if (theme != null) {
                    titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
            }

            void bindTitle(EducationTitle title) {
                titleLabel.setText(title.getTitle());
            }

        }

    }

    // Chapter item.
    private static class ChapterItem extends TocItem {

        final EducationElement element;
        final boolean showCompletion;

        ChapterItem(EducationElement element, boolean showCompletion) {
            this.element = element;
            this.showCompletion = showCompletion;
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_chapter_cell, parent, false);
            return new ChapterViewHolder(contentView, theme);
        }

        @Override
        int getViewType() {
            return 2;
        }

        @Override
        public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof ChapterViewHolder) {
                ((ChapterViewHolder) holder).bind(element, showCompletion);
            }
        }

        private static class ChapterViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final TextView percentLabel;
            private final CaterpillarView progressView;
            /**
             * Percent formats use the default locale and multiply by 100, so a value of 0.5 is
             * shown as 50% in an English locale.
             */
            private NumberFormat percentFormat = NumberFormat.getPercentInstance();

            ChapterViewHolder(@NonNull View itemView, IPETheme theme) {
                super(itemView);
                titleLabel = itemView.findViewById(R.id.title_label);
                percentLabel = itemView.findViewById(R.id.percent_completion_label);
                progressView = itemView.findViewById(R.id.progress_view);
                if (theme != null) {
                    itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                    titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    progressView.setPositiveColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    progressView.setNegativeColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR));
                }
                // Set whether or not there is a theme; without a theme, the positive and negative
                // colors stay as the view's own.
                progressView.setDefaultColor(itemView.getResources().getColor(R.color.wp_Education_Unread));
            }

            /**
             * When completion is off, both the percent and the progress view are hidden. When it
             * is on, the content description reads the formatted percent for accessibility.
             */
            void bind(EducationElement element, boolean showCompletion) {
                titleLabel.setText(element.getTitle());
                int vis = showCompletion ? View.VISIBLE : View.GONE;
                percentLabel.setVisibility(vis);
                progressView.setVisibility(vis);
                if (showCompletion) {
                    String percent =  percentFormat.format(element.getPercentComplete());
                    percentLabel.setText(percent);
                    percentLabel.setContentDescription(percentLabel.getContext()
                            .getString(R.string.wp_education_percentage_understood_voiceOver_text, percent));
                    progressView.setDataProvider(new ChapterProgressProvider(element));
                }
            }

            /**
             * Gives the progress view one segment per child page of the chapter, each colored by
             * that page's status.
             */
            private static class ChapterProgressProvider implements CaterpillarView.DataProvider {

                final List<EducationElement> elements;

                ChapterProgressProvider(EducationElement element) {
                    elements = element.getChildren();
                }

                @Override
                public CaterpillarView.State getStatus(int index) {
                    // Done maps to POSITIVE, Question to NEGATIVE, and null or any other status to
                    // DEFAULT; children with Done, Question and Unread give a positive, a negative
                    // and a default segment.
                    EducationStatusEnum status = elements.get(index).getStatus();
                    if (status == null) {
                        return CaterpillarView.State.DEFAULT;
                    }
                    switch (status) {
                        case Done:
                            return CaterpillarView.State.POSITIVE;
                        case Question:
                            return CaterpillarView.State.NEGATIVE;
                    }
                    return CaterpillarView.State.DEFAULT;
                }

                @Override
                public int getCount() {
                    return elements.size();
                }

            }

        }

    }

    // Page item.
    private static class PageItem extends TocItem {

        private final EducationElement element;
        private final boolean isLast;
        private final boolean showCompletion;
        /**
         * Held weakly so rows do not keep the fragment's listener reachable on their own; the
         * fragment's field holds it strongly while the fragment exists.
         */
        private final WeakReference<TocSelectionListener> listenerRef;

        PageItem(EducationElement element, boolean isLast, boolean showCompletion, TocSelectionListener listener) {
            this.element = element;
            this.isLast = isLast;
            this.showCompletion = showCompletion;
            this.listenerRef = new WeakReference<>(listener);
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_page_cell, parent, false);
            return new PageViewHolder(contentView, theme);
        }

        @Override
        int getViewType() {
            return 3;
        }

        @Override
        public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof PageViewHolder) {
                ((PageViewHolder) holder).bind(element, isLast, showCompletion, listenerRef);
            }
        }

        private static class PageViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private final TextView titleLabel;
            private final ImageView statusIcon;
            private final View separator;
            private final int positiveColor;
            private final int inconclusiveColor;

            PageViewHolder(@NonNull View itemView, IPETheme theme) {
                super(itemView);
                // Resolved once per holder, with fixed fallback colors when there is no theme.
                if (theme != null) {
                    positiveColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    inconclusiveColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR);
                } else {
                    positiveColor = Color.GREEN;
                    inconclusiveColor = Color.MAGENTA;
                }
                rootView = itemView;
                titleLabel = itemView.findViewById(R.id.title_label);
                statusIcon = itemView.findViewById(R.id.status_icon_image);
                separator = itemView.findViewById(R.id.separator_view);
            }

            void bind(EducationElement element, boolean isLast, boolean showCompletion,
                      final WeakReference<TocSelectionListener> listenerRef) {
                final String id = element.getId();
                titleLabel.setText(element.getTitle());
                // A new click listener is set on every bind because holders are recycled and must
                // report the id of the row now shown. If the reference has been cleared, taps do
                // nothing.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TocSelectionListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onItemSelected(id);
                        }
                    }
                });
                separator.setVisibility(isLast ? View.GONE : View.VISIBLE);
                statusIcon.setVisibility(showCompletion ? View.VISIBLE: View.GONE);
                if (showCompletion) {
                    EducationStatusEnum educationStatusEnum = element.getStatus();
                    // A missing status counts as Unread, which falls to the default branch: a ring
                    // icon with no tint.
                    if (educationStatusEnum == null) educationStatusEnum = EducationStatusEnum.Unread;
                    switch (educationStatusEnum) {
                        case Done:
                            statusIcon.setColorFilter(positiveColor);
                            statusIcon.setImageResource(R.drawable.ic_done);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(
                                    R.string.wp_education_your_response_I_understand_voiceOver_text));
                            break;
                        case Question:
                            statusIcon.setColorFilter(inconclusiveColor);
                            statusIcon.setImageResource(R.drawable.ic_question);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(
                                    R.string.wp_education_your_response_I_have_questions_voiceOver_text));
                            break;
                        default:
                            // Clearing the filter matters because a recycled holder may still
                            // carry the tint of a Done or Question row.
                            statusIcon.setColorFilter(null);
                            statusIcon.setImageResource(R.drawable.ic_ring);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(
                                    R.string.wp_education_your_response_no_response_voiceOver_text));
                            break;
                    }
                }
            }

        }

    }

    /**
     * Keeps a raw list of TocItem entries, so each read casts back to TocItem. The theme given at
     * construction is passed to every holder it creates.
     */
    private static class ContentsAdapter extends RecyclerView.Adapter  {

        private IPETheme theme;
        private List items;

        ContentsAdapter(List items, IPETheme theme) {
            this.items = items;
            this.theme = theme;
        }

        /**
         * Replaces the whole list and redraws every row, with no per-item change events.
         */
        void setItems(ArrayList items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            TocItem item = (TocItem) items.get(position);
            return item.getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TocItem item = (TocItem) items.get(position);
            // A null entry leaves the holder showing whatever it was last bound to.
            if (item != null) {
                item.bindViewHolder(holder);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return TocItem.createViewHolder(viewType, parent, theme);
        }

    }

}
