package com.brivitra.patientengagement.core.ui.tutorials

import android.app.Dialog
import android.content.Context
import androidx.annotation.RawRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.utilities.GsonUtil

/**
 * Shows tutorials over screens: a registered tutorial opens over its screen once (per encounter when
 * there is one), page by page, and is closed when the screen unregisters it.
 */
object PETutorialController {
    private const val PREFERENCES = "PETutorialController.Preferences"

    private val shownDialogs = mutableMapOf<PETutorialUIModel, Dialog>()

    /**
     * Reads a tutorial from a raw JSON resource.
     * @return null without a context or when the resource can't be read
     */
    @JvmStatic
    fun loadTutorialFromJsonRes(context: Context?, @RawRes jsonRes: Int, encounterContext: EncounterContext?): PETutorialUIModel? {
        context ?: return null
        return try {
            val json = context.resources.openRawResource(jsonRes).bufferedReader().use { it.readText() }
            GsonUtil.getGson().fromJson(json, PETutorialUIModel::class.java)?.apply {
                seenKey = listOfNotNull(id, encounterContext?.encounter?.identifier).joinToString("|")
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Shows the tutorial over the fragment unless it was seen already. */
    @JvmStatic
    fun registerTutorial(tutorial: PETutorialUIModel?, fragment: Fragment) {
        val context = fragment.context ?: return
        if (tutorial == null || tutorial.steps.isEmpty() || shownDialogs.containsKey(tutorial)) return
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (preferences.getBoolean(tutorial.seenKey, false)) return
        showStep(context, tutorial, 0)
    }

    /** Closes the tutorial if it is showing; it shows again on the next registration until it was finished. */
    @JvmStatic
    fun unregisterTutorial(tutorial: PETutorialUIModel?) {
        shownDialogs.remove(tutorial ?: return)?.dismiss()
    }

    private fun showStep(context: Context, tutorial: PETutorialUIModel, index: Int) {
        val step = tutorial.steps[index]
        val isLast = index == tutorial.steps.lastIndex
        val dialog = AlertDialog.Builder(context)
            .setTitle(step.title)
            .setMessage(step.body)
            .setCancelable(false)
            .setPositiveButton(if (isLast) R.string.wp_generic_ok else R.string.wp_core_onboarding_next) { _, _ ->
                shownDialogs.remove(tutorial)
                if (isLast) {
                    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(tutorial.seenKey, true).apply()
                } else {
                    showStep(context, tutorial, index + 1)
                }
            }
            .create()
        shownDialogs[tutorial] = dialog
        dialog.show()
    }
}
