/*
 * A demo screen that gathers five button variants into one list, so that each switch applies icon
 * placement, disabled, loading or orientation to all of them at once. Clicking any of the five
 * advances one tone and priority cycle shared by all of them. Four other buttons swap their labels
 * with a long string on each tap. The list is filled in onViewCreated and emptied in onDestroyView
 * together with the binding, so no view is held after its layout is destroyed.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.databinding.WpCoreButtonSandboxBinding

class ButtonSandboxFragment : Fragment() {

    private var _binding: WpCoreButtonSandboxBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView, while _binding is non-null; any access
     * outside that window throws.
     */
    private val binding get() = _binding!!

    private var priorityIndex = 0
    private var toneIndex = 0

    /**
     * Every listener below iterates this list, so a button missing from it ignores the switches
     * and the click cycle.
     */
    private val buttonArray = arrayListOf<CoreButton>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WpCoreButtonSandboxBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied here and refilled in the next onViewCreated, so a recreated view never holds
        // duplicates or buttons from the old layout.
        buttonArray.clear()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add Default Buttons
        buttonArray.add(binding.standardButton)
        buttonArray.add(binding.shortcutButton)
        buttonArray.add(binding.linkButton)
        buttonArray.add(binding.floatingButton)
        buttonArray.add(binding.actionStripButton)

        // Add onClick listeners
        buttonArray.forEach {
            // Clicking any of the five buttons advances the same shared state.
            it.setOnClickListener {
                buttonClicked()
            }
        }

        binding.iconSwitch.setOnCheckedChangeListener { _, newState ->
            buttonArray.forEach {
                it.putIconAfterText = newState
            }
        }

        binding.disabledSwitch.setOnCheckedChangeListener { _, newState ->
            buttonArray.forEach {
                it.isDisabled = newState
            }
        }

        binding.loadingSwitch.setOnCheckedChangeListener { _, newState ->
            buttonArray.forEach {
                // The switch state decides whether every button starts loading with the given
                // message or stops loading.
                if (newState) {
                    it.startLoading("Example developer set loading accessibility announcement")
                } else {
                    it.stopLoading()
                }
            }
        }

        binding.orientationSwitch.setOnCheckedChangeListener { _, newState ->
            buttonArray.forEach {
                if (newState) {
                    it.orientation = ButtonOrientation.VERTICAL
                } else {
                    it.orientation = ButtonOrientation.HORIZONTAL
                }
            }
        }

        // Each tap compares the current text with the long string and swaps to the other label, so
        // repeated taps alternate between the two.
        binding.wrapButtonOne.setOnClickListener {
            binding.wrapButtonOne.text =
                if (binding.wrapButtonOne.text == "This is a long string that will force the button set to be vertical")
                    "Button"
                else
                    "This is a long string that will force the button set to be vertical"
        }

        binding.wrapButtonTwo.setOnClickListener {
            binding.wrapButtonTwo.text =
                if (binding.wrapButtonTwo.text == "This is a long string that will force the button set to be vertical")
                    "Second Button"
                else
                    "This is a long string that will force the button set to be vertical"
        }

        binding.matchButtonOne.setOnClickListener {
            binding.matchButtonOne.text =
                if (binding.matchButtonOne.text == "This is a long string that will force the button set to be vertical")
                    "Button One"
                else
                    "This is a long string that will force the button set to be vertical"
        }

        binding.matchButtonTwo.setOnClickListener {
            binding.matchButtonTwo.text =
                if (binding.matchButtonTwo.text == "This is a long string that will force the button set to be vertical")
                    "Button Two"
                else
                    "This is a long string that will force the button set to be vertical"
        }

        // Gives the floating button the screen's scroll view.
        binding.floatingButton.setScrollView(binding.scrollView)

        // Collapse and then expand the toolbar
        if (context is IComponentHost) {
            (context as IComponentHost).setToolBarExpanded(false)
            (context as IComponentHost).setToolBarExpanded(true)
        }
    }

    /**
     * Tone advances first; when toneIndex reaches size − 1 (3), it resets and priority advances,
     * wrapping after TERTIARY. Trace from the start: the first click gives PRIMARY/NEGATIVE, the
     * second PRIMARY/NEUTRAL, the third SECONDARY/POSITIVE. After TERTIARY/NEUTRAL the cycle
     * returns to PRIMARY/POSITIVE, so it covers nine states.
     */
    fun buttonClicked() {
        toneIndex++
        if (toneIndex == ButtonTone.values().size - 1) {
            toneIndex = 0
            priorityIndex++
            if (priorityIndex == ButtonPriority.values().size) {
                priorityIndex = 0
            }
        }
        buttonArray.forEach {
            // Both values are applied only after the indices are updated, so every button shows
            // the same new pair.
            it.priority = ButtonPriority.values()[priorityIndex]
            it.tone = ButtonTone.values()[toneIndex]
        }
    }
}
