package com.brivitra.patientengagement.core.ui.buttons

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * Layout helpers for the inner views of a CoreButton.
 */
class CoreButtonUtils {
    companion object {
        /**
         * Applies the layout orientation to the containing linear layout based on the ButtonOrientation. If there
         * is a button icon, the inner padding between the text view and the icon is applied as well. The maximum
         * number of text lines depends on the orientation.
         *
         * @param containingLinearLayout The containing linear layout to apply the orientation to
         * @param buttonOrientation The ButtonOrientation indicating the axis to apply the layout orientation to
         * @param buttonTextView The TextView containing the text
         * @param hasButtonIcon Whether there is an icon in the icon image view
         * @param putIconAfterText Whether to put the icon after the text.
         * @param innerPadding The padding to apply between the text view and the icon view
         */
        fun applyOrientation(containingLinearLayout: LinearLayout, buttonOrientation: ButtonOrientation,
                             buttonTextView: TextView, hasButtonIcon: Boolean,
                             putIconAfterText: Boolean, innerPadding: Int) {
            // Every value other than HORIZONTAL lays out vertically.
            when(buttonOrientation) {
                ButtonOrientation.HORIZONTAL -> containingLinearLayout.orientation = LinearLayout.HORIZONTAL
                else -> containingLinearLayout.orientation = LinearLayout.VERTICAL
            }

            // Without an icon, the text view's padding is not changed here.
            if(hasButtonIcon) {
                applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
            }

            // Horizontal content allows 2 lines and vertical content allows 3.
            buttonTextView.maxLines = if (buttonOrientation == ButtonOrientation.HORIZONTAL) 2 else 3
        }

        /**
         * Adds the icon view and the text view to the inner linear layout in the requested order
         *
         * @param iconView The icon view to add
         * @param containingLinearLayout The containing linear layout to add the views to
         * @param buttonOrientation The ButtonOrientation indicating the axis to apply the layout orientation to
         * @param buttonTextView The text view containing the button text
         * @param putIconAfterText Boolean indicating if the icon should be placed after the text
         * @param innerPadding The padding to apply between the text view and the icon view
         */
        fun applyIcon(iconView: ImageLoaderImageView, containingLinearLayout: LinearLayout, buttonOrientation: ButtonOrientation,
                      buttonTextView: TextView, putIconAfterText: Boolean, innerPadding: Int) {
            // Clearing first lets the same views be added again in a new order. addView throws if
            // a view still has a parent.
            containingLinearLayout.removeAllViews()
            if(putIconAfterText) {
                containingLinearLayout.addView(buttonTextView)
                containingLinearLayout.addView(iconView)
            } else {
                containingLinearLayout.addView(iconView)
                containingLinearLayout.addView(buttonTextView)
            }

            // This depends on whether a drawable is set at call time, not on a caller-supplied
            // flag.
            if(iconView.drawable != null) {
                applyInnerPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
            }
        }

        /**
         * Applies inner padding to the text view to ensure there's a margin between the icon view and the text view
         *
         * @param buttonOrientation The ButtonOrientation indicating the axis to apply the layout orientation to
         * @param buttonTextView The text view containing the button text
         * @param putIconAfterText Boolean indicating if the icon should be placed after the text
         * @param innerPadding The padding to apply between the text view and the icon view
         */
        fun applyInnerPadding(buttonOrientation: ButtonOrientation,
                              buttonTextView: TextView, putIconAfterText: Boolean, innerPadding: Int) {
            // Padding goes on the side facing the icon. For example, horizontal with the icon
            // after the text gives right padding of innerPadding. setPadding replaces all four
            // sides, so any other text padding is cleared.
            if(buttonOrientation == ButtonOrientation.HORIZONTAL) {
                if(putIconAfterText) {
                    buttonTextView.setPadding(0, 0, innerPadding, 0)
                } else {
                    buttonTextView.setPadding(innerPadding, 0, 0, 0)
                }
            } else {
                if(putIconAfterText) {
                    buttonTextView.setPadding(0, 0, 0, innerPadding)
                } else {
                    buttonTextView.setPadding(0, innerPadding, 0, 0)
                }
            }
        }

        /**
         * Makes the loading indicator indeterminate and hides it
         *
         * @param loadingIndicator The loading indicator to initialize
         */
        fun initializeLoadingIndicator(loadingIndicator: ProgressBar) {
            // The indicator stays hidden until a caller shows it.
            loadingIndicator.isIndeterminate = true
            loadingIndicator.visibility = View.GONE
        }

        /**
         * Sizes the loading indicator to the width and height of the view it replaces.
         *
         * @param loadingIndicator The indicator to perform the layout on
         * @param replacingView The view that is to be replaced. Its width and height will be taken into account
         */
        fun layoutLoadingIndicator(loadingIndicator: ProgressBar, replacingView: View) {
            // width and height are 0 until replacingView has been laid out.
            loadingIndicator.layoutParams.width = replacingView.width
            loadingIndicator.layoutParams.height = replacingView.height
        }

        /**
         * Logs a message about an invalid layout configuration unless the log statement lock is set
         *
         * @param logStatementLock Boolean indicating if logging is suppressed
         * @param message The message to log
         */
        fun logInvalidConfig(logStatementLock: Boolean, message: String) {
            if (!logStatementLock) {
                // This logs at debug level under the tag "CoreButton".
                Log.d("CoreButton", message)
            }
        }
    }
}
