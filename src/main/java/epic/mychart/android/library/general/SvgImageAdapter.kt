package epic.mychart.android.library.general

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader
import com.brivitra.patientengagement.svgrasterizer.SVGRasterizerResponse
import epic.mychart.android.library.R

/** Adapter for displaying themed images */
class SvgImageAdapter(
    private val imageLoader: ThemeImageLoader,
    private val allImageKeys: MutableList<String>,
    private var showKeys: MutableList<String>,
    private var filter: String
) :
    RecyclerView.Adapter<SvgImageAdapter.SvgViewHolder>() {

    class SvgViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val text = v.findViewById<TextView>(R.id.svg_text)
        val image = v.findViewById<ImageView>(R.id.svg_image)
        val webView = v.findViewById<WebView>(R.id.svg_webview)
        val remakeButton = v.findViewById<Button>(R.id.svg_remake)
    }

    /** Sets a new filter and updates the displayed keys.
     * @param newFilter The filter that the displayed keys should contain */
    fun updateFilter(newFilter: String) {
        // The filter is stored before reapplying. The whole data set is refreshed because any row
        // may appear or disappear.
        filter = newFilter
        applyFilter()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: SvgViewHolder, position: Int) {
        // Positions index the filtered showKeys, not allImageKeys.
        val imageKey = showKeys[position]

        // Show image loading data in image
        imageLoader.getImageForKeyFromLocalWithError(imageKey){ imageResult ->
            updateImageItem(imageKey, viewHolder, imageResult)
        }

        // Embed SVG image in web view
        val imageString = "<html><head></head><body style=\"margin: 0px;\"><svg width=\"150\" height=\"150\"><use xlink:href=\"https://svg-preview.example/library/en-US/images/library.svg#${imageKey}\"></use>    </svg></body></html>"
        viewHolder.webView.loadDataWithBaseURL("https://svg-preview.example/library/", imageString,"text/html", "UTF-8", null)


        // The listener is replaced on every bind, so the button always re-requests the key
        // currently bound.
        viewHolder.remakeButton.setOnClickListener{
            onImageClicked(this, imageKey, it)
        }
    }

    override fun getItemCount(): Int {
        return showKeys.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SvgViewHolder {
        return SvgViewHolder(
            LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.wp_svg_item_svg_row, viewGroup, false)
        )
    }

    /** Adds a new image with the given key to the adapter, optionally to a specified location.
      * @param key The key for the image that should now be displayed
      * @param location The location of the image in the list */
    fun addKey(key: String, location: Int? = null) {
        if (location != null) {
            // The location indexes the unfiltered allImageKeys and must be within 0..size.
            allImageKeys.add(location, key)
        } else {
            allImageKeys.add(key)
        }
        applyFilter()
        notifyDataSetChanged()
    }

    /** Updates list of displayed keys based on the current filter. */
    private fun applyFilter() {
        // A blank filter shows every key. Otherwise matching is a case-insensitive substring test,
        // so "Logo" matches "app_logo_dark".
        if (filter.isBlank()) {
            // The lists passed to the constructor are mutated in place, and showKeys must not be
            // the same instance as allImageKeys.
            showKeys.clear()
            showKeys.addAll(allImageKeys)
        } else {
            showKeys.clear()
            for (key in allImageKeys) {
                if (key.lowercase().contains(filter.lowercase())) {
                    showKeys.add(key)
                }
            }
        }
    }

    /** Updates the item view with the latest info about the given image key.
     * @param itemKey The key for the image that should be updated
     * @param viewHolder The ViewHolder for the item that should be updated
     * @param imageResult The latest response from rasterizing the image
     * */
    private fun updateImageItem(
        itemKey: String,
        viewHolder: SvgViewHolder,
        imageResult: SVGRasterizerResponse
    ) {
        // Responses whose key differs from the requested key are ignored.
        if (itemKey == imageResult.key) {
            viewHolder.image.setImageBitmap(imageResult.bitmap)
            // Shows the key followed by its errors joined by ", ". With no errors, only "key: "
            // appears, in black.
            viewHolder.text.text = "$itemKey: ${imageResult.errors.joinToString(", ")}"
            if (imageResult.errors.isEmpty()) {
                viewHolder.text.setTextColor(Color.BLACK)
            } else {
                viewHolder.text.setTextColor(Color.RED)
            }
        }
    }

    /** Requests the image for the key again, ignoring the result. */
    private fun onImageClicked(adapter: SvgImageAdapter, imageKey: String, view: View) {
        adapter.imageLoader.getImageForKeyFromLocalWithError(imageKey, adapter::ignoreImageResult)
    }

    private fun ignoreImageResult(imageResult: SVGRasterizerResponse) {}
}
