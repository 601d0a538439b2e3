package epic.mychart.android.library.appointments.Views;

/**
 * A detail row that can stand in a Get Ready or While You Wait section.
 */
public interface ItemDetailView extends GetReadyItemView, WhileYouWaitItemView {
}
