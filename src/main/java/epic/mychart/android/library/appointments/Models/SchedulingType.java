package epic.mychart.android.library.appointments.Models;

/**
 * How the patient may schedule a new appointment from the list: not at all, or through the
 * portal's web scheduling.
 */
public enum SchedulingType {
    NONE,
    WEB
}
