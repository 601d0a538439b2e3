/*
 * Holds the coverages read from the "Coverages" key; without that key the getter returns a new
 * empty list, never null.
 */
package epic.mychart.android.library.insurance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's insurance coverages.
 */
public class CoverageList {
    @SerializedName("Coverages")
    private List<CoverageItem> coverages;

    public List<CoverageItem> getCoverages() {
        return coverages == null ? new ArrayList<>() : coverages;
    }
}
