package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;

/**
 * The video visit part of a visit's details; it is drawn again when the video visit changes (for
 * example a full conference).
 */
public class VideoVisitSectionViewModel {
    public final PEEventObservable refreshEvent = new PEEventObservable();

    public void refresh() {
        refreshEvent.fire();
    }
}
