package epic.mychart.android.library.general.theme

import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader
import java.io.Serializable

/**
 * Where an organization's branding images live on its website (the older branding, without a
 * theme library). It has no image loader of its own, so the SVG library screen is not offered.
 */
class BrandingPaths @JvmOverloads constructor(
    override val websiteUrl: String,
    override val relativeBaseImageDirectory: String = "",
    override val relativeHeaderBackgroundImageUrl: String? = null
) : IBrandedAssetsProvider, Serializable {

    /** The image loader the debug screens read; none for branding paths. */
    val imageLoaderDebug: ThemeImageLoader?
        get() = null

    override fun hasAcordexLicense(): Boolean = false

    override fun precacheDataIfNeeded() = Unit

    companion object {
        private const val serialVersionUID = 1L
    }
}
