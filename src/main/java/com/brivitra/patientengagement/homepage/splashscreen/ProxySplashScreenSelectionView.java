package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.header.CollapsiblePersonImageView;

import java.util.List;

/**
 * The list of the splash screen: "whose record?", then one entry (picture and name) for each
 * person the user may see.
 */
public class ProxySplashScreenSelectionView extends LinearLayout {

    /**
     * Told which person was picked, and the picture that was tapped.
     */
    public interface SelectionListener {
        void onPersonSelected(IPEPerson person, View personImage);
    }

    /**
     * One person's entry.
     */
    public static class PersonViewHolder {
        private final View itemView;
        private final CollapsiblePersonImageView personImage;
        private final TextView name;

        public PersonViewHolder(View itemView) {
            this.itemView = itemView;
            personImage = itemView.findViewById(R.id.wp_splash_person_image);
            name = itemView.findViewById(R.id.wp_splash_person_name);
        }

        public void bind(IPEPerson person) {
            personImage.setPerson(person);
            name.setText(person.getNickname(itemView.getContext(), true));
        }

        /**
         * The copy that flies to the header shows the picture only.
         */
        public void prepareForAnimation() {
            name.setVisibility(INVISIBLE);
        }

        public View getPersonImage() {
            return personImage;
        }
    }

    @Nullable
    private TextView title;
    @Nullable
    private View lastTitleLabel;

    public ProxySplashScreenSelectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ProxySplashScreenSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initialize(UserContext userContext, SelectionListener listener) {
        removeAllViews();
        title = new TextView(getContext());
        title.setText(R.string.wp_home_splash_choose_person);
        title.setTextSize(20);
        addView(title);
        lastTitleLabel = title;
        List<IPEPerson> persons = userContext.getPersonList();
        if (persons == null) {
            return;
        }
        for (IPEPerson person : persons) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, this, false);
            PersonViewHolder holder = new PersonViewHolder(item);
            holder.bind(person);
            item.setOnClickListener(view -> listener.onPersonSelected(person, holder.getPersonImage()));
            addView(item);
            lastTitleLabel = item.findViewById(R.id.wp_splash_person_name);
        }
    }

    /**
     * Keeps the list below the header of the given height.
     */
    public void setTopOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    /**
     * The last label of the list, read before the "remember" switch.
     */
    @Nullable
    public View getLastTitleLabel() {
        return lastTitleLabel;
    }
}
