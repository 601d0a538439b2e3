package epic.mychart.android.library.appointments.ViewModels;

/**
 * The banner over a visit the patient has just scheduled.
 */
public class JustScheduledBannerViewModel {
    /**
     * Told when the patient closes the banner.
     */
    public interface Listener {
        void onDismiss();
    }
}
