package epic.mychart.android.library.general;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AuditLogger
 * Used for tracking important Audit Log data to be sent to the server.
 * <p/>
 * All entries of one upload are sent with the same timestamp.
 */
public class AuditLogger
{
    /**
     * Entries build up here until flush or drainEntries empties the list.
     */
    private final ArrayList<AuditEntry> entries = new ArrayList<AuditEntry>();

    /**
     * Logs the entry to the server.
     * This will also flush any previously stored entries that have not yet been uploaded.
     *
     * @param entry The entry to write to the server.
     */
    public void logEntry(AuditEntry entry)
    {
        entries.add(entry);
        flush();
    }

    /**
     * Adds an entry to this AuditLogger but does not flush to the server.
     * @param entry The entry to add
     */
    public void addEntry(AuditEntry entry)
    {
        entries.add(entry);
    }

    /**
     * Flushes the current entries to the Audit DB.
     * The entries are cleared whether or not they were sent.
     */
    public void flush()
    {
        // Without a session that is logged in, or with no entries, nothing is sent. The list is
        // still cleared, so those entries are dropped rather than kept for a later upload.
        boolean isLoggedIn = MyChartSession.getInstance() != null && MyChartSession.getInstance().isLoggedIn();
        if (getEntryCount() > 0 && isLoggedIn)
        {
            String logXml = buildAuditXml();
            // The request is sent without a progress indicator, and no result is read here.
            CustomAsyncTask client = new CustomAsyncTask(null);
            client.setShowProgress(false);
            client.sendRequest("logAudit", logXml);
        }
        entries.clear();
    }

    /**
     * Gets the number of entries contained in this AuditLogger, equal to the size of the internal list.
     *
     * @return The number of entries contained in this AuditLogger.
     */
    public int getEntryCount()
    {
        return entries.size();
    }

    /**
     * Drains the AuditEntry objects from this AuditLogger.
     *
     * @return A List of AuditEntry objects that were contained in this AuditLogger.
     */
    public List drainEntries()
    {
        // The caller receives a copy, and this logger starts empty again.
        List extractedEntries = new ArrayList(entries);
        entries.clear();
        return extractedEntries;
    }

    private String buildAuditXml()
    {
        // Build the request to upload a batch of Audit Log files
        StringBuilder logSb = new StringBuilder();
        logSb.append(XmlParserUtils.startRootElement("AuditLog", CustomAsyncTask.Namespace.MyChart_2010_Service));
        logSb.append(XmlParserUtils.startElement("Logs"));
        //Create the <Log> elements
        for(AuditEntry e : entries)
        {
            logSb.append(e.toXml());
        }
        logSb.append(XmlParserUtils.endElement("Logs"));
        // One timestamp is taken when the XML is built and applies to the whole batch.
        String timeStamp = DateUtil.formatDate(null, new Date(), DateUtil.DateFormatType.SERVER);
        logSb.append(XmlParserUtils.element("TimeStamp", timeStamp));
        logSb.append(XmlParserUtils.endElement("AuditLog"));
        return logSb.toString();
    }
}
