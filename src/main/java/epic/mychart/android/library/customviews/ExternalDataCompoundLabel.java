/*
 * Builds a horizontal row in code: an icon view followed by a text view, both created in init so
 * that either constructor gives the same children. The icon starts hidden and 16dp square, with
 * half that size as its end margin. Callers show the icon with setShowExternalIcon, resize it from
 * a dimension resource, and set the text together with its text appearance. setIcon swaps the
 * image and content description but leaves visibility alone.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A label for data that comes from another organization: the text with the external-data icon
 * before it.
 */
public class ExternalDataCompoundLabel extends LinearLayout {
    private ImageView iconView;
    private TextView textView;

    public ExternalDataCompoundLabel(Context context) {
        super(context);
        init();
    }

    public ExternalDataCompoundLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(getContext());
        iconView.setImageResource(R.drawable.wp_colored_external_data_icon);
        textView = new TextView(getContext());
        // 16dp converted to pixels for this screen's density; at density 2.0 this is 32 px, so the
        // margin after the icon is 16 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.setMarginEnd(size / 2);
        addView(iconView, iconParams);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // GONE rather than INVISIBLE, so the text sits at the row's start until the icon is shown.
        iconView.setVisibility(GONE);
    }

    public void setImageSizeResource(@DimenRes int sizeRes) {
        int size = getResources().getDimensionPixelSize(sizeRes);
        // These are the LinearLayout params set in init; only width and height change, so the end
        // margin stays half of the original 16dp size whatever size is applied here.
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.width = size;
        params.height = size;
        iconView.setLayoutParams(params);
    }

    public void setTextWithStyle(@Nullable String text, @StyleRes int style) {
        // The appearance is applied before the text, and it replaces size and colour from any
        // earlier call.
        textView.setTextAppearance(style);
        textView.setText(text);
    }

    public void setShowExternalIcon(boolean show) {
        iconView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The icon stands for the organization the data comes from.
     */
    public void setIcon(OrganizationInfo organization) {
        iconView.setImageResource(R.drawable.wp_colored_external_data_icon);
        iconView.setContentDescription(organization.getOrganizationName());
    }
}
