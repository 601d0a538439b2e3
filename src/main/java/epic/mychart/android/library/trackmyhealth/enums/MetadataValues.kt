package epic.mychart.android.library.trackmyhealth.enums

/**
 * Keys and values of the metadata sent with a flowsheet reading. Strict keys are ones the server
 * validates; loose keys are passed through as they are. Each value is sent as its name.
 */
class MetadataValues {
    enum class StrictMetadataKey { UUID, ManuallyEntered, BloodGlucoseMealTime, VO2MaxTestType, InsulinDeliveryReason }

    enum class LooseMetadataKey { OriginalSource, RecordingMethod, NetworkType, SourceDeviceManufacturer, SourceDeviceModel, SourceDeviceType }

    enum class RecordingMethod { ActivelyRecorded, AutomaticallyRecorded }

    enum class NetworkType { WiFiOnly, WiFiAndCellular }

    enum class DeviceType { Watch, Phone, Scale, Ring, HeadMounted, FitnessBand, ChestStrap, SmartDisplay }

    enum class InsulinDeliveryReason { Bolus, Basal }
}
