/*
 * Gathers what is needed to open a MyChart web mode: the user, an optional patient and encounter,
 * the mode name, an ordered parameter list, an optional organization and an optional print title.
 * All of it travels between Android components as a Parcelable. The shorter constructors pass null
 * for the missing contexts and organization to the six-argument constructor, which is the one that
 * sets the fields. The parameter list and print title can still change after construction, and
 * both are written to the Parcel.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What a {@link MyChartWebViewFragment} opens: the MyChart web mode (the page) with its parameters, for
 * whom (user, patient, encounter) and at which organization.
 */
public class MyChartWebArgs implements Parcelable {
    @NonNull
    private final UserContext _userContext;
    @Nullable
    private final PatientContext _patientContext;
    @Nullable
    private final EncounterContext _encounterContext;
    private final String _mode;
    @NonNull
    private final ArrayList<Parameter> _parameters = new ArrayList<>();
    @Nullable
    private final PEOrganizationInfo _organization;
    @Nullable
    private String _overridePrintTitle;

    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext, String mode, @Nullable List<Parameter> parameters) {
        this(userContext, patientContext, null, mode, parameters, null);
    }

    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext, String mode, @Nullable List<Parameter> parameters,
                          @Nullable PEOrganizationInfo organization) {
        this(userContext, patientContext, null, mode, parameters, organization);
    }

    /**
     * The page with its parameters given as "name=value" texts.
     */
    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext, String mode, @Nullable Collection<?> parameters,
                          @Nullable PEOrganizationInfo organization) {
        // Passes null parameters to the full constructor, which leaves _parameters empty, and then
        // fills it by parsing each item.
        this(userContext, patientContext, null, mode, null, organization);
        if (parameters != null) {
            for (Object item : parameters) {
                String parameter = String.valueOf(item);
                // Splits only at the first '=', so "a=b=c" gives name "a" and value "b=c". An item
                // without '=' becomes a name with an empty value, "=x" gives an empty name, and a
                // null item becomes the text "null" through String.valueOf.
                int equals = parameter.indexOf('=');
                _parameters.add(equals < 0 ? new Parameter(parameter, "") : new Parameter(parameter.substring(0, equals), parameter.substring(equals + 1)));
            }
        }
    }

    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext, @Nullable EncounterContext encounterContext,
                          String mode, @Nullable List<Parameter> parameters) {
        this(userContext, patientContext, encounterContext, mode, parameters, null);
    }

    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext, @Nullable EncounterContext encounterContext,
                          String mode, @Nullable List<Parameter> parameters, @Nullable PEOrganizationInfo organization) {
        _userContext = userContext;
        _patientContext = patientContext;
        _encounterContext = encounterContext;
        _mode = mode;
        // A null list leaves the parameters empty. A given list is copied, so later changes to
        // that list don't alter these arguments, but the Parameter objects in it are shared.
        if (parameters != null) {
            _parameters.addAll(parameters);
        }
        _organization = organization;
    }

    protected MyChartWebArgs(Parcel in) {
        // Reads the fields in the order writeToParcel writes them, so a change to one method needs
        // the same change in the other.
        _userContext = in.readParcelable(UserContext.class.getClassLoader());
        _patientContext = in.readParcelable(PatientContext.class.getClassLoader());
        _encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        _mode = in.readString();
        // readTypedList fills the existing final list, building each item with Parameter.CREATOR.
        in.readTypedList(_parameters, Parameter.CREATOR);
        _organization = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
        _overridePrintTitle = in.readString();
    }

    @NonNull
    public UserContext getUserContext() {
        return _userContext;
    }

    public PatientContext getPatientContext() {
        return _patientContext;
    }

    public EncounterContext getEncounterContext() {
        return _encounterContext;
    }

    public String getMode() {
        return _mode;
    }

    @NonNull
    public List<Parameter> getParameters() {
        // Returns the internal list itself, so changes made by callers go into these arguments.
        return _parameters;
    }

    /**
     * Appends at the end, so the new parameter comes after any given at construction.
     */
    public void addParameter(Parameter parameter) {
        _parameters.add(parameter);
    }

    @Nullable
    public PEOrganizationInfo getOrganization() {
        return _organization;
    }

    @Nullable
    public String getOverridePrintTitle() {
        return _overridePrintTitle;
    }

    /** The title used for print jobs of this page instead of the activity's title. */
    public void setOverridePrintTitle(@Nullable String overridePrintTitle) {
        _overridePrintTitle = overridePrintTitle;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(_userContext, flags);
        dest.writeParcelable(_patientContext, flags);
        dest.writeParcelable(_encounterContext, flags);
        dest.writeString(_mode);
        dest.writeTypedList(_parameters);
        dest.writeParcelable(_organization, flags);
        dest.writeString(_overridePrintTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel in) {
            return new MyChartWebArgs(in);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
}
