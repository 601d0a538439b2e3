package epic.mychart.android.library.springboard

/**
 * One piece of context handed to a custom feature when it launches, such as the encounter it is
 * opened from ("CSN") or an order ("ORD").
 *
 * @param type the kind of record the value belongs to
 * @param name what the value is ("CSN", "ORD", "DAT"...)
 * @param isEncrypted whether the value is already encrypted by the server
 */
class SpringboardEntry @JvmOverloads constructor(
    val type: String,
    val name: String,
    val value: String,
    val isEncrypted: Boolean = false
)
