package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.annotation.StringRes

import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtils
import com.brivitra.patientengagement.core.utilities.color.HexColorFormat

/**
 * MyChart themed custom edit text view that auto displays hint when not empty (instead of float/slide up)
 */
class MyChartEditTextView : LinearLayout {
    /**
     * Built on first draw. If the hex parse returns null, the border falls back to black.
     */
    private val borderPaint: Paint by lazy {
        val myPaint = Paint()
        myPaint.isAntiAlias = true
        myPaint.style = Paint.Style.STROKE
        myPaint.strokeWidth = borderStrokeWidth

        myPaint.color = ColorUtils.hexToColor("#dbdbdb", HexColorFormat.RRGGBBAA) ?: Color.BLACK
        myPaint
    }

    private val backgroundPaint: Paint by lazy {
        val myPaint = Paint()
        myPaint.isAntiAlias = true
        myPaint.style = Paint.Style.FILL
        myPaint.color = android.graphics.Color.WHITE
        myPaint
    }

    private val radius by lazy {
        UiUtil.convertDPtoPX(context, 4.0f)
    }

    private val borderStrokeWidth by lazy {
        UiUtil.convertDPtoPX(context, 1.0f)
    }

    lateinit var hint: MyChartTextView
    lateinit var editText: EditText

    /**
     * Constructor for Custom Text view programmatic creation
     * @param context The [Context] to use
     */
    constructor(context: Context?) : super(context) {
        inflateView(context, null)
        applyTextStyle()
    }

    /**
     * @param context to use
     * @param attrs passed in attributes for this view creation
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context, attrs)
        applyTextStyle()
    }

    /**
     * @param context to use
     * @param attrs passed in attributes for this view creation
     * @param defStyleAttr default style to apply
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context, attrs)
        applyTextStyle()
    }

    /**
     * @param context to use
     * @param attrs passed in attributes for this view creation
     * @param defStyleAttr default style to apply
     * @param defStyleRes default style resource to apply
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs,
            defStyleAttr, defStyleRes) {
        inflateView(context, attrs)
        applyTextStyle()
    }

    /**
     * ViewGroup draws its children after onDraw, so the hint and text field appear on top of this
     * background and border.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Both rectangles are inset by the stroke width so the centred stroke stays inside the
        // bounds. For example, at 3px per dp on a 300px-wide view, the box spans 3 to 297. The
        // fill is drawn first so the border paints over it.
        canvas.drawRoundRect(
                borderStrokeWidth, borderStrokeWidth, width - borderStrokeWidth, height - borderStrokeWidth, radius,
                radius, backgroundPaint
        )

        canvas.drawRoundRect(
                borderStrokeWidth, borderStrokeWidth, width - borderStrokeWidth, height - borderStrokeWidth, radius,
                radius, borderPaint
        )
    }

    /**
     * Set string resource id to set as hint.
     * @param strResId id value of string resource
     *
     */
    fun setHint(@StringRes strResId: Int) {
        hint.setText(strResId)
        // The inner EditText's own hint is cleared, so the hint text also serves as its content
        // description.
        editText.contentDescription = context.getString(strResId)
        updateHintVisibility()
    }

    /**
     * Set string as hint.
     * @param value as string for hint
     */
    fun setHint(value: String) {
        hint.text = value
        editText.contentDescription = value
        updateHintVisibility()
    }

    /**
     * Must run after inflateView, since it reads editText.
     */
    private fun applyTextStyle() {
        val textStyle = MyChartTextView.getTextStyle(FontRamp.Body)
        applyTextStyle(editText, textStyle)
    }

    private fun inflateView(context: Context?, attrs: AttributeSet?) {
        // With a null context nothing is built, and hint and editText stay unassigned.
        if (context == null)
            return

        // LinearLayout skips onDraw by default. Without this, the rounded box is never drawn.
        setWillNotDraw(false)
        orientation = VERTICAL
        val padding = UiUtil.convertDPtoPX(context, 6f).toInt()
        setPadding(UiUtil.convertDPtoPX(context, 12f).toInt(), padding, UiUtil.convertDPtoPX(context, 12f).toInt(), padding)

        hint = MyChartTextView(context)
        hint.setFontRamp(FontRamp.Subtle)

        // The XML attributes go to the inner EditText, so attributes like hint and inputType apply
        // to the field itself.
        editText = if (attrs != null) EditText(context, attrs) else EditText(context)
        // A view needs an id for its state, such as typed text, to be saved and restored.
        editText.id = View.generateViewId()
        // Removes the default field background so only the rounded border shows.
        editText.background = null
        val editTextPadding = UiUtil.convertDPtoPX(context, 4f).toInt()
        editText.setPadding(0, editTextPadding, 0, editTextPadding)

        editText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        // Need to copy over the "hint" to the internal hint field, then clear out the EditText Hint.
        hint.text = editText.hint
        editText.hint = ""

        addView(hint, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        updateHintVisibility()
    }

    /**
     * Updates the displaying of the hint
     */
    private fun updateHintVisibility() {
        // An empty or whitespace-only hint is hidden with GONE so it takes no vertical space.
        hint.visibility = if (hint.text.isBlank()) {
            GONE
        } else {
            VISIBLE
        }
    }

    companion object {
        private fun applyTextStyle(editText: EditText, textStyle: ITextStyle) {
            editText.setTextColor(textStyle.fontColor(false))
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.fontSize())
            editText.typeface = textStyle.fontWeight().typeface
        }
    }
}
