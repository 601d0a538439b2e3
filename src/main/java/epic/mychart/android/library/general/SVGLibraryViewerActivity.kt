/*
 * Lists every SVG key from the current organization's theme image loader, loading each one from
 * local assets and showing a running count of how many loaded without errors. onCreate first asks
 * a ThemeAssetProvider for the loader and then a BrandingPaths, and closes the screen with a toast
 * if neither yields one. It builds the empty adapter and summary view before starting the loads,
 * because each load callback goes through handleImageResult, which adds the key to the adapter and
 * rewrites the summary. Text typed in the filter box is passed to the adapter's filter.
 */
package epic.mychart.android.library.general

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.svgrasterizer.SVGRasterizerResponse

import epic.mychart.android.library.R
import epic.mychart.android.library.general.theme.BrandedColorProvider
import epic.mychart.android.library.general.theme.BrandingPaths
import epic.mychart.android.library.prelogin.WebServer

class SVGLibraryViewerActivity : CoreActivity() {
    private lateinit var overallText: TextView
    private lateinit var filterText: EditText
    /**
     * Counts results with no errors, shown against keys.size in the summary.
     */
    private var validCount: Int = 0
    /**
     * Its size is the denominator of the summary, so it is assigned before any load is started.
     */
    private lateinit var keys: List<String>
    private lateinit var customAdapter: SvgImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_svg_activity_svg_library_viewer)
        setTitle("SVG Library Viewer")
        val theme: IPETheme = ContextProvider.getThemeForCurrentOrganization()
        // The as? casts turn a theme or assets provider of another type into null instead of
        // throwing.
        var imageLoader = (theme as? BrandedColorProvider)?.assetsProvider
            ?.let { (it as? ThemeAssetProvider)?.getImageLoaderDebug() }

        // Fall back to the branding paths image loader
        if (imageLoader == null) {
            imageLoader = (theme as? BrandedColorProvider)?.assetsProvider?.let { (it as? BrandingPaths)?.imageLoaderDebug }
        }

        if (imageLoader == null) {
            ToastUtil.makeText(this,
                "Current theme does not support SVG Library", Toast.LENGTH_SHORT
            )
                .show()
            finish()
            // Returning here skips the setup below, which needs a non-null loader.
            return
        }
        ToastUtil.makeText(this, "Show SVG Library", Toast.LENGTH_SHORT)
            .show()

        val recyclerView: RecyclerView = findViewById(R.id.svg_list)
        keys = imageLoader.getAllKeys()
        // The adapter starts empty and fills one key per result; it and overallText are assigned
        // before the loop because a callback uses both.
        customAdapter = SvgImageAdapter(imageLoader, mutableListOf(), mutableListOf(), "")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = customAdapter
        overallText = findViewById(R.id.svg_overall_info)
        // Failed keys are still added, through the two-argument addKey, so only validCount tells
        // good from bad.
        keys.forEach { key ->
            imageLoader.getImageForKeyFromLocalWithError(key) { imageResult ->
                handleImageResult(imageResult)
            }
        }
        filterText = findViewById<EditText>(R.id.svg_filter).apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p3: Int,
                    p4: Int
                ) {
                    // no-op
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p3: Int,
                    p4: Int
                ) {
                    // no-op
                }

                override fun afterTextChanged(p0: Editable?) {
                    // Passes the whole current text on every edit; the other two watcher callbacks
                    // do nothing.
                    customAdapter.updateFilter(filterText.text.toString())
                }

            })
        }
        SystemBarsUtils.configureEdgeToEdge(
            this,
            findViewById(R.id.wp_sudo_status_bar),
            findViewById(R.id.wp_sudo_action_bar),
            findViewById(R.id.wp_root_component_view),
            findViewById(R.id.wp_main_layout_view),
            findViewById(R.id.svg_container)
        )
    }

    private fun handleImageResult(imageResult: SVGRasterizerResponse) {
        if (imageResult.errors.isEmpty()) {
            // A missing key is still listed, under an empty name.
            customAdapter.addKey(imageResult.key ?: "")
            validCount++
        } else {
            customAdapter.addKey(imageResult.key ?: "", 0)
        }
        updateOverallText()
    }

    private fun updateOverallText() {
        // Rewritten after each result; for example, 4 results with 1 error out of 10 keys reads
        // "Valid SVGS: 3/10".
        overallText.text = "Valid SVGS: ${validCount}/${keys.size}"
    }
}
