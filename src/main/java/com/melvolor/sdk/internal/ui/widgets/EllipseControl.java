/*
 * Provides a control of two vertical seek bars, for ellipse width and height, plus a circle
 * checkbox, all inflated when the view finishes inflating from XML. Any bar change or checkbox
 * click reports both sizes to the listener. Each size is at least min, and the height equals the
 * width while the checkbox is checked. The bars exist only after onFinishInflate, so setMax,
 * setProgress and the getters need the control to come from a layout.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.utils.Log;

public class EllipseControl extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
  private VerticalSeekBar heightEllipseSeekbar;
  private VerticalSeekBar widthEllipseSeekbar;
  private CheckBox cbmCircle;
  private OnEllipseControlChange listener;
  /**
   * The lower bound is applied only when values are read; the bars themselves can still sit below
   * it.
   */
  private int min = 1;

  public EllipseControl(final Context context) {
    super(context);
  }

  public EllipseControl(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public EllipseControl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public EllipseControl(final Context context, final AttributeSet attrs, final int defStyleAttr,
      final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Inflated without attaching, then added explicitly at the end of this method.
    View view =
        LayoutInflater.from(getContext()).inflate(R.layout.widget_ellipse_control, this, false);
    widthEllipseSeekbar = (VerticalSeekBar) view.findViewById(R.id.widthEllipseSeekbar);
    heightEllipseSeekbar = (VerticalSeekBar) view.findViewById(R.id.heightEllipseSeekbar);
    cbmCircle = (CheckBox) view.findViewById(R.id.cbmCircle);
    cbmCircle.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // In circle mode the height bar is disabled because the height follows the width; the
        // listener then gets the new pair at once.
        heightEllipseSeekbar.setEnabled(!cbmCircle.isChecked());
        if (listener != null) {
          listener.onProgressChanged(getWidthProgress(), getHeightProgress());
        }
      }
    });
    widthEllipseSeekbar.setOnSeekBarChangeListener(this);
    heightEllipseSeekbar.setOnSeekBarChangeListener(this);

    addView(view);
  }

  public void setMax(int max) {
    widthEllipseSeekbar.setMax(max);
    heightEllipseSeekbar.setMax(max);
  }
  /**
   * Affects only later reads and notifies nobody.
   */
  public void setMin(int min) {
   this.min=min;
  }

  /**
   * Each bar whose value changes calls onProgressChanged, so the listener may be notified up to
   * twice.
   */
  public void setProgress(int newProgress) {
    widthEllipseSeekbar.setProgress(newProgress);
    heightEllipseSeekbar.setProgress(newProgress);
  }

  public int getWidthProgress() {
    // For example, with min 1 a bar at 0 reads as 1.
    return Math.max(min,widthEllipseSeekbar.getProgress());
  }

  public int getHeightProgress() {
    if (cbmCircle.isChecked()) {
      return getWidthProgress();
    }
    return Math.max(min,heightEllipseSeekbar.getProgress());
  }

  public void setOnEllipseControlChange(OnEllipseControlChange listener) {
    this.listener = listener;
  }

  public static interface OnEllipseControlChange {
    void onProgressChanged(int widthProgress, int heightProgress);
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    if (listener == null) {
      return;
    }
    listener.onProgressChanged(getWidthProgress(), getHeightProgress());
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
    // Tracking start and stop are only logged; values are reported through onProgressChanged.
    Log.e("RegionBound", "onStartTrackingTouch " + seekBar.getProgress());
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
    Log.e("RegionBound", "onStopTrackingTouch " + seekBar.getProgress());
  }
}
