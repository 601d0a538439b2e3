package epic.mychart.android.library.appointments.Views;

/**
 * An item view that can stand in a Get Ready or While You Wait section.
 */
public interface GetReadyOrWhileYouWaitItemView extends GetReadyItemView, WhileYouWaitItemView {
}
