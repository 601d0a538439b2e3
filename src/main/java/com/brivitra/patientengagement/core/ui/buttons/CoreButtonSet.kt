package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.R

/**
 * CoreButtonSet is used to display a CoreButton pair without needing to set the LayoutParams on
 * the buttons.  It is a LinearLayout that only accepts CoreButtons and sets/adjusts the
 * orientation dynamically.
 */

class CoreButtonSet : LinearLayout {
    private var buttonOne: CoreButton? = null
    private var buttonTwo: CoreButton? = null
    /**
     * This is true while one button's width is pinned to the other's.
     */
    private var setEqualWidth = false
    private var shouldCheckHorizontal = false
    /**
     * This blocks a second switch to horizontal until a draw completes.
     */
    private var didCheckHorizontal = false

    /**Forces buttons to display vertically*/
    var forceVerticalOrientation = false
        set(value) {
            field = value
            // This only rewrites the child params. The orientation itself is switched in
            // dispatchDraw.
            layoutButtons()
        }

    /**States if the width of the two buttons should be equal, as entered in layout XML file*/
    var equalWidth = false
        set(value) {
            field = value
            layoutButtons()
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CoreButtonSet)
            // These setters run layoutButtons, but no children exist yet, so nothing changes.
            forceVerticalOrientation = array.getBoolean(R.styleable.CoreButtonSet_forceVerticalOrientation, false)
            equalWidth = array.getBoolean(R.styleable.CoreButtonSet_equalWidth, false)
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Params are refreshed before measuring because dispatchDraw may have changed the
        // orientation since the last pass.
        layoutButtons()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Once a layout pass completes without changes, allows dispatchDraw to try the horizontal
     * orientation again.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // An unchanged bounds pass arms the horizontal retry in dispatchDraw.
        if (!changed && !shouldCheckHorizontal) {
            shouldCheckHorizontal = true
        }
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Called each time a child is successfully added to this view. For this override, only CoreButton
     * children are accepted. The first two CoreButtons are kept and laid out once both are present;
     * any other child, including a third CoreButton, is removed again.
     *
     * @param child the child that was just added to this view
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child !is CoreButton) {
            removeView(child)
        } else if (buttonOne == null) {
            buttonOne = child
        } else if (buttonTwo == null) {
            buttonTwo = child
            // Params are applied only once both buttons exist.
            layoutButtons()
        } else {
            removeView(child)
        }
    }

    /**
     * Only used for this override to dynamically alter aspects of the layout configuration.
     * Dynamically alters the orientation of the CoreButtonSet and requests a new layout based on
     * the text of the children, their heights, and whether equal widths is interpreted true or false.
     *
     * @param canvas the canvas to draw on
     */
    override fun dispatchDraw(canvas: Canvas) {
        when {
            // If a button is missing or not VISIBLE, no orientation or width logic runs.
            buttonOne == null || buttonTwo == null || buttonTwo == null || buttonTwo?.visibility != View.VISIBLE || buttonOne == null || buttonOne?.visibility != View.VISIBLE -> {
                super.dispatchDraw(canvas)
                return
            }
            forceVerticalOrientation -> {
                when {
                    orientation != LinearLayout.VERTICAL -> {
                        orientation = LinearLayout.VERTICAL
                        invalidate()
                        requestLayout()
                    }
                    else -> {
                        super.dispatchDraw(canvas)
                    }
                }
                return
            }
            // While horizontal, text that wraps, is ellipsized, or leaves the buttons at unequal
            // heights switches the set to vertical. The child draw is skipped and a new layout
            // pass is requested. Setting didCheckHorizontal stops the branch below from flipping
            // straight back, which would otherwise alternate on every frame.
            orientation == LinearLayout.HORIZONTAL && checkMultilineConditions() -> {
                didCheckHorizontal = true
                orientation = LinearLayout.VERTICAL
                invalidate()
                requestLayout()
                return
            }
            // Horizontal is retried only after a layout pass that changed nothing, and at most
            // once until a full draw completes. Clearing shouldCheckHorizontal means a later retry
            // needs another such pass.
            orientation == LinearLayout.VERTICAL && !forceVerticalOrientation && shouldCheckHorizontal && !didCheckHorizontal -> {
                shouldCheckHorizontal = false
                didCheckHorizontal = true
                orientation = LinearLayout.HORIZONTAL
                invalidate()
                requestLayout()
                return
            }
            equalWidth -> {
                when {
                    // setEqualWidth means a width was pinned. If the widths have drifted apart,
                    // the flag is cleared and a relayout is requested so the widths are
                    // recomputed.
                    setEqualWidth -> {
                        if (buttonOne?.width!! != buttonTwo?.width!!) {
                            setEqualWidth = false
                            invalidate()
                            requestLayout()
                            return
                        }
                    }
                    // Widths within 1 px are accepted as equal. For example, 120 and 121 draw as
                    // they are, while 120 and 180 trigger another pass. In that pass layoutButtons
                    // pins the narrower button to 180.
                    buttonOne?.width!! > 0 && buttonTwo?.width!! > 0 && Math.abs(buttonOne?.width!! - buttonTwo?.width!!) > 1 -> {
                        invalidate()
                        requestLayout()
                        return
                    }
                }
            }
        }
        super.dispatchDraw(canvas)
        // Reached only by a draw that falls through every branch. A later stable layout may then
        // retry horizontal.
        didCheckHorizontal = false
    }

    /**
     * When the number of rows is greater than one, the buttons should be vertical,
     * even if not forced. This function checks that the two buttons meet the following conditions:
     * when one line of text for a button is longer than would be displayed on one line in horizontal
     * orientation & ellipsized -or- when a button has a different number of text lines than the
     * other button.
     *
     * @return True if should be displayed vertically; false otherwise.
     */
    private fun checkMultilineConditions(): Boolean {
        val button1 = buttonOne ?: return false
        val button2 = buttonTwo ?: return false
        val hasMultiLineText = button1.textIsMultiline() || button1.textIsEllipsized() || button2.textIsMultiline() || button2.textIsEllipsized()
        // Heights are compared only when both buttons or neither have an icon. A height gap where
        // only one button has an icon does not force vertical.
        val hasDifferentLineNumber = arrayOf(button1.icon, button2.icon).filterNotNull().size != 1 && button1.measuredHeight != button2.measuredHeight
        return hasMultiLineText || hasDifferentLineNumber
    }

    /**
     * If both CoreButtons exist and are visible, dynamically alters the layout weight, width, and
     * height of the two buttons based on orientation of the CoreButtonSet, the widths of the
     * children, and whether equal widths is interpreted true or false. Otherwise, sets the width
     * to MATCH_PARENT and the height to WRAP_CONTENT for each existing CoreButton.
     */
    private fun layoutButtons() {
        when {
            // Each existing button fills the width and wraps its height. Weights are left as they
            // are.
            buttonOne == null || buttonTwo == null || buttonTwo == null || buttonTwo?.visibility != View.VISIBLE || buttonOne == null || buttonOne?.visibility != View.VISIBLE -> {
                buttonOne?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                buttonOne?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                buttonTwo?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                buttonTwo?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            else -> {
                val equalWeight: Float
                val widthOne: Int
                val widthTwo: Int
                if (equalWidth && orientation == LinearLayout.HORIZONTAL) {
                    when {
                        // When the set itself is MATCH_PARENT, weight 1 with width 0 makes
                        // LinearLayout split the row evenly.
                        layoutParams != null && layoutParams!!.width == LayoutParams.MATCH_PARENT -> {
                            equalWeight = 1f
                            widthOne = 0
                            widthTwo = widthOne
                        }
                        // Widths of 0 mean the buttons are not measured yet, so they wrap content.
                        // dispatchDraw compares the widths again after measuring.
                        Math.abs(buttonOne?.width!! - buttonTwo?.width!!) <= 1 || buttonOne?.width!! <= 0 || buttonTwo?.width!! <= 0 -> {
                            equalWeight = 0f
                            widthOne = LayoutParams.WRAP_CONTENT
                            widthTwo = widthOne
                        }
                        else -> {
                            // Example: widths 150 and 200 set button one's width to 200 and leave
                            // button two wrapping.
                            setEqualWidth = true
                            equalWeight = 0f
                            // The narrower button takes the width of the wider one
                            if (buttonOne?.width!! > buttonTwo?.width!!) {
                                widthOne = LayoutParams.WRAP_CONTENT
                                widthTwo = buttonOne?.width!!
                            } else {
                                widthOne = buttonTwo?.width!!
                                widthTwo = LayoutParams.WRAP_CONTENT
                            }
                        }
                    }
                } else {
                    equalWeight = 0f
                    widthOne = if (orientation == LinearLayout.VERTICAL) {
                        LayoutParams.MATCH_PARENT
                    } else {
                        LayoutParams.WRAP_CONTENT
                    }
                    widthTwo = widthOne
                }
                (buttonOne?.layoutParams as LinearLayout.LayoutParams).weight = equalWeight
                (buttonOne?.layoutParams as LinearLayout.LayoutParams).width = widthOne
                (buttonOne?.layoutParams as LinearLayout.LayoutParams).height = if (orientation == LinearLayout.HORIZONTAL) {
                    LayoutParams.MATCH_PARENT
                } else {
                    LayoutParams.WRAP_CONTENT
                }
                (buttonTwo?.layoutParams as LinearLayout.LayoutParams).weight = equalWeight
                (buttonTwo?.layoutParams as LinearLayout.LayoutParams).width = widthTwo
                (buttonTwo?.layoutParams as LinearLayout.LayoutParams).height = if (orientation == LinearLayout.HORIZONTAL) {
                    LayoutParams.MATCH_PARENT
                } else {
                    LayoutParams.WRAP_CONTENT
                }
                val dist = resources.getDimension(R.dimen.wp_general_padding).toInt()
                // The gap goes below the first button when vertical. When horizontal, it goes on
                // the side facing the second button, mirrored for right-to-left. setPadding
                // replaces all four sides.
                if (orientation == LinearLayout.VERTICAL) {
                    buttonOne?.setPadding(0, 0, 0, dist)
                } else if (context.resources.getBoolean(R.bool.wp_is_right_to_left)) {
                    buttonOne?.setPadding(dist, 0, 0, 0)
                } else {
                    buttonOne?.setPadding(0, 0, dist, 0)
                }
            }
        }
    }
}
