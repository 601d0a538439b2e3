/*
 * Shows an encounter's books as rows built from the activity-scoped titles view model. newInstance
 * stores the encounter context, activity title and header flag in the arguments; onCreateView
 * reads them, subscribes to the titles and shows a server error message if the fetch fails. Each
 * delivered list replaces all rows, and tapping a row asks the nearest component host to open that
 * book as a new workflow, passing the activity title along.
 */
package com.brivitra.patientengagement.education.titles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.book.BookFragment;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;

/**
 * The books of an encounter, one row each (a finished one marked done); a row opens the book.
 */
public class EducationTitlesFragment extends Fragment {
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationTitlesFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationTitlesFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_SHOW_HEADER = "EducationTitlesFragment.KEY_SHOW_HEADER";

    public static EducationTitlesFragment newInstance(EncounterContext encounterContext, String activityTitle, boolean showHeader) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        args.putBoolean(KEY_SHOW_HEADER, showHeader);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);
        root.findViewById(R.id.wp_education_titles_header).setVisibility(requireArguments().getBoolean(KEY_SHOW_HEADER) ? View.VISIBLE : View.GONE);
        // Scoped to the activity, so fragments of one activity share a single fetched list; the
        // error listener set next replaces any listener set earlier on the same view model.
        EducationTitlesViewModel model = new ViewModelProvider(requireActivity()).get(EducationTitlesViewModel.class);
        View loading = root.findViewById(R.id.wp_education_titles_loading);
        TextView message = root.findViewById(R.id.wp_education_titles_message);
        // On failure the spinner is hidden and the message view is reused to show the generic
        // server error text.
        model.setOnErrorListener(e -> {
            loading.setVisibility(View.GONE);
            message.setText(R.string.wp_generic_servererror);
            message.setVisibility(View.VISIBLE);
        });
        EncounterContext encounterContext = requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Observed with the view's lifecycle so updates stop once the view is destroyed; every
        // posted list redraws the rows from scratch.
        model.getTitles(encounterContext).observe(getViewLifecycleOwner(), titles -> showTitles(root, titles, encounterContext));
        return root;
    }

    private void showTitles(View root, EducationTitlesList titles, EncounterContext encounterContext) {
        root.findViewById(R.id.wp_education_titles_loading).setVisibility(View.GONE);
        // The message view doubles as the empty-list notice: it shows only when there are no
        // titles.
        root.findViewById(R.id.wp_education_titles_message).setVisibility(titles.getTitles().isEmpty() ? View.VISIBLE : View.GONE);
        LinearLayout list = root.findViewById(R.id.wp_education_titles_list);
        // Clearing first keeps rows from doubling when the observer fires again, as when a
        // recreated view gets the cached list redelivered.
        list.removeAllViews();
        for (EducationTitle title : titles.getTitles()) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.wp_education_titles_item, list, false);
            row.setText(title.getTitle());
            // Only completed books get the done icon at the end side; 0 leaves the other drawable
            // positions empty.
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, title.isComplete() ? R.drawable.ic_done : 0, 0);
            row.setOnClickListener(v -> {
                // The parent fragment is tried before the context; if neither is a component host
                // the tap does nothing.
                IComponentHost host = getParentFragment() instanceof IComponentHost ? (IComponentHost) getParentFragment()
                        : getContext() instanceof IComponentHost ? (IComponentHost) getContext() : null;
                if (host != null) {
                    host.launchComponentFragment(BookFragment.newInstance(title, encounterContext, requireArguments().getString(KEY_ACTIVITY_TITLE)), NavigationType.NEW_WORKFLOW);
                }
            });
            list.addView(row);
        }
    }
}
