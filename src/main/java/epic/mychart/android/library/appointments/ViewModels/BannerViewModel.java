package epic.mychart.android.library.appointments.ViewModels;

/**
 * A banner on the visit's details: its text, an alert it opens (title and message), or closing it.
 */
public class BannerViewModel {
    public interface Listener {
        void onTextSelected(String text);

        void onStringPairSelected(String second, String first);

        void onDismiss();
    }
}
