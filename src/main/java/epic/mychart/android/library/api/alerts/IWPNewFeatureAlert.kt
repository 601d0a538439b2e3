package epic.mychart.android.library.api.alerts

/**
 * An alert that introduces a new feature.
 */
interface IWPNewFeatureAlert {
    /**
     * The features that have a new-feature alert.
     */
    enum class WPAPINewFeatureKey {
        FamilyAccess,
        HappyTogether
    }
}
