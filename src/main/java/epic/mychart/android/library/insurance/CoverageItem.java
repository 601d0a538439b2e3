package epic.mychart.android.library.insurance;

import com.google.gson.annotations.SerializedName;

/**
 * One insurance coverage: its plan's name and the patient's member number.
 */
public class CoverageItem {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("MemberNumber")
    private String memberNumber;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMemberNumber() {
        return memberNumber;
    }
}
