package epic.mychart.android.library.appointments.ViewModels;

/**
 * The button under the past visits that shows more of them.
 */
public class LoadMoreViewModel extends AppointmentViewModel {

    public LoadMoreViewModel(Listener listener) {
        super(listener);
    }

    public void loadMore() {
        listener.onLoadMore();
    }
}
