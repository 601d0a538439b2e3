package com.brivitra.patientengagement.core.ui.tutorials

import com.google.gson.annotations.SerializedName

/**
 * A tutorial shown over a screen the first time it opens: its steps, one page each. Read from a raw
 * JSON resource of the form `{"id": "...", "steps": [{"title": "...", "body": "..."}]}`.
 *
 * @property seenKey where the tutorial records that it was seen (set by [PETutorialController])
 */
class PETutorialUIModel(
    @SerializedName("id") val id: String = "",
    @SerializedName("steps") val steps: List<Step> = emptyList(),
) {
    class Step(
        @SerializedName("title") val title: String = "",
        @SerializedName("body") val body: String = "",
    )

    @Transient
    internal var seenKey: String = id
}
