package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.utilities.AuditUtil
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.XmlParserUtils
import java.util.Date

/**
 * One entry of the audit log the server keeps of what the user did: the kind of entry, the action,
 * its text, and when it happened.
 */
class AuditEntry(
    private val logType: String,
    private val action: String,
    private val description: String?,
    private val isAuthenticated: Boolean,
    private val time: Date = Date()
) {
    /** An entry of the signed-in user, now. */
    constructor(logType: AuditUtil.LogType, action: AuditUtil.CommandActionType, description: String?) :
        this(logType.name, action.name, description, true)

    /**
     * The entry as a Log element of the audit log request.
     */
    fun toXml(): String =
        XmlParserUtils.startElement("Log") +
            XmlParserUtils.element("LogType", logType) +
            XmlParserUtils.element("Action", action) +
            XmlParserUtils.element("Description", description) +
            XmlParserUtils.element("IsAuthenticated", isAuthenticated.toString()) +
            XmlParserUtils.element("Time", DateUtil.formatDate(null, time, DateUtil.DateFormatType.SERVER)) +
            XmlParserUtils.endElement("Log")
}
