/*
 * Shows one PersonalPreferences in a row of the Personalize list and writes the user's edits
 * straight into it. bind fills the nickname field and photo and rebuilds the colour swatches.
 * Typing, a swatch tap, and taps on the photo or the shortcuts button reach the
 * PreferenceActionListener from setActionListener, which is skipped while unset. The bound entry
 * is shared by the text watcher, the swatch handlers and showPhoto.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.theme.BrandedColorProvider;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * A person's entry on the Personalize screen: the photo (tap to change it), the nickname, a row of
 * colours to pick from and the button that changes the person's shortcuts.
 */
public class PreferenceViewHolder extends RecyclerView.ViewHolder {
    /** The number of person colours a theme has. */
    private static final int COLOR_COUNT = 7;

    private final ImageView photoView;
    private final EditText nicknameView;
    private final LinearLayout colorsView;
    private final View changeShortcutsButton;
    /**
     * Null until the first bind and for a moment inside each bind, which is how the text watcher
     * tells text set by code from typing.
     */
    private PersonalPreferences preferences;
    private PreferenceActionListener listener;

    private final TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (preferences != null) {
                preferences.setNickname(s.toString());
                // Redrawn on each keystroke because the initials come from getNicknameToSave;
                // clearing the field shows the saved nickname's initials again.
                showPhoto(itemView.getContext());
                if (listener != null) {
                    listener.onPreferencesChanged();
                }
            }
        }
    };

    public PreferenceViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        photoView = itemView.findViewById(R.id.wp_personalize_photo);
        nicknameView = itemView.findViewById(R.id.wp_personalize_nickname);
        colorsView = itemView.findViewById(R.id.wp_personalize_colors);
        changeShortcutsButton = itemView.findViewById(R.id.wp_personalize_change_shortcuts);
        // Added once for the holder's life; every entry the row later shows goes through this same
        // watcher.
        nicknameView.addTextChangedListener(nicknameWatcher);
        photoView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPhotoClicked(preferences);
            }
        });
        changeShortcutsButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChangeShortcutsClicked(preferences);
            }
        });
    }

    public void bind(Context context, PersonalPreferences preferences, UserContext userContext) {
        // Clearing the entry first keeps setText from firing the watcher against the previous
        // entry, which on a recycled row would copy this entry's nickname into the other person
        // and report a change nobody made.
        this.preferences = null;
        nicknameView.setText(preferences.getNickname());
        this.preferences = preferences;
        showPhoto(context);

        // Swatches are rebuilt on each bind so re-binding or recycling never adds a second row of
        // them.
        colorsView.removeAllViews();
        int size = (int) UiUtil.convertDPtoPX(context, 40);
        for (int index = 0; index < COLOR_COUNT; index++) {
            final int colorIndex = index;
            View swatch = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Squares of 40dp with a gap of a quarter of that, 10dp.
            params.setMarginEnd(size / 4);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(colorFor(context, index));
            // Colours are numbered from 1 for accessibility, so index 0 is read as colour 1.
            swatch.setContentDescription(context.getString(R.string.wp_personalize_color_accessibility_text, index + 1));
            swatch.setSelected(index == preferences.getColorIndex());
            swatch.setAlpha(swatch.isSelected() ? 1f : 0.4f);
            swatch.setOnClickListener(v -> {
                preferences.setColorIndex(colorIndex);
                // Re-binding redraws the selection fading and the photo's background in the new
                // colour; the nickname is set again with the watcher silenced.
                bind(context, preferences, userContext);
                if (listener != null) {
                    listener.onPreferencesChanged();
                }
            });
            colorsView.addView(swatch);
        }
    }

    public void setActionListener(PreferenceActionListener listener) {
        this.listener = listener;
    }

    /** The photo, or the nickname's initials on the chosen colour when there is none. */
    private void showPhoto(Context context) {
        int size = (int) UiUtil.convertDPtoPX(context, 96);
        photoView.setImageBitmap(UiUtil.getImageWithInitials(context, preferences.getPhoto(),
                colorFor(context, preferences.getColorIndex()), preferences.getNicknameToSave(), size));
    }

    private static int colorFor(Context context, int index) {
        WebServer server = WebServer.currentServer;
        // With no current server, a default BrandedColorProvider supplies the colours.
        BrandedColorProvider colors = server != null ? server.getBrandedColorProvider() : new BrandedColorProvider();
        return colors.colorForIndex(context, index);
    }
}
