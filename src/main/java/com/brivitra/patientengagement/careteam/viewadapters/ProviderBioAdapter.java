/*
 * Turns one EncounterSpecificProviderBioDetails into rows: row 0 is the header, and each later row
 * is one entry of sections. Until setProviderBio is called the list is empty. Each call rebuilds
 * the sections, drops the empty ones and redraws the whole list.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider's bio as a list: the photo, name and role first, then a section for each thing the
 * bio tells (about, specialties, languages) that it has.
 */
public class ProviderBioAdapter extends RecyclerView.Adapter<ProviderBioAdapter.ViewHolder> {
    /**
     * getItemViewType gives the header type only to position 0, and every other row is a section.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SECTION = 1;

    private final EncounterContext encounterContext;
    private EncounterSpecificProviderBioDetails bio;
    /**
     * Decides whether the header shows the featured marker.
     */
    private boolean featured;
    /** Each section's title and text. */
    private final List<String[]> sections = new ArrayList<>();

    public ProviderBioAdapter(EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
    }

    /**
     * Specialties are joined one per line and languages with commas, so languages {"English",
     * "Spanish"} give "English, Spanish". A bio with no about text and no specialties but one
     * language yields two rows: the header and languages.
     */
    public void setProviderBio(Context context, EncounterSpecificProviderBioDetails bio, boolean featured) {
        this.bio = bio;
        this.featured = featured;
        // Clearing first stops the previous bio's sections from piling up when the adapter is
        // given a new bio.
        sections.clear();
        addSection(context.getString(R.string.wp_care_team_bio_about_title), bio.getAbout());
        addSection(context.getString(R.string.wp_care_team_bio_specialties_title), String.join("\n", bio.getSpecialties()));
        addSection(context.getString(R.string.wp_care_team_bio_languages_title), String.join(", ", bio.getLanguages()));
        notifyDataSetChanged();
    }

    private void addSection(String title, String text) {
        // Null or blank text adds no row, so a bio has between zero and three sections.
        if (!StringUtils.isNullOrWhiteSpace(text)) {
            sections.add(new String[]{title, text});
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per section, or none while no bio is set, so
        // onBindViewHolder never reads a null bio.
        return bio == null ? 0 : 1 + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_SECTION;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.wp_careteam_providerbio_header : R.layout.wp_careteam_providerbio_section;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            ProviderImageView photo = view.findViewById(R.id.wp_careteam_providerbio_image);
            // The colour index hashes the provider ID into 0 to 999, matching
            // EncounterSpecificProviderBase.getIconColorIndex when the ID is set. A null ID hashes
            // the string "null" here rather than the name.
            photo.setProviderImage(bio, bio.getName(), encounterContext, Math.abs(String.valueOf(bio.getProviderID()).hashCode() % 1000), 2);
            ((TextView) view.findViewById(R.id.wp_careteam_providerbio_name)).setText(bio.getName());
            ((TextView) view.findViewById(R.id.wp_careteam_providerbio_role)).setText(bio.getRole());
            view.findViewById(R.id.wp_careteam_providerbio_featured).setVisibility(featured ? View.VISIBLE : View.GONE);
        } else {
            // Minus one because row 0 is the header.
            String[] section = sections.get(position - 1);
            ((TextView) view.findViewById(R.id.wp_careteam_providerbio_section_title)).setText(section[0]);
            ((TextView) view.findViewById(R.id.wp_careteam_providerbio_section_text)).setText(section[1]);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
