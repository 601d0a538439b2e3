package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.sharedmodel.Questionnaire;

/**
 * A history questionnaire (medical, family or social history) the patient is asked to review for an appointment: its id and name.
 */
public class HistoryQuestionnaire extends Questionnaire {

    public HistoryQuestionnaire() {
    }

    public HistoryQuestionnaire(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new Parcelable.Creator<HistoryQuestionnaire>() {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel in) {
            return new HistoryQuestionnaire(in);
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size) {
            return new HistoryQuestionnaire[size];
        }
    };
}
