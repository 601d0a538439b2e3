package epic.mychart.android.library.webapp

import epic.mychart.android.library.custominterfaces.IXmlParsable
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.utilities.XmlParserUtils
import org.xmlpull.v1.XmlPullParser

/**
 * The server's answer to a sign-in token request: the address that opens the page, the hosts the
 * page may go to, how to send it (posted for single sign-on), and the organization the page is at.
 */
class GetLoginTokenResponse : IXmlParsable {
    var loginUrl: String? = null
        private set
    private val allowedHosts = ArrayList<String>()
    var isSsoPost: Boolean = false
        private set
    var uriEncodedSsoPostData: String? = null
        private set
    var isPrintingAllowed: Boolean = true
        private set
    var organizationInfo: OrganizationInfo? = null
        private set

    fun getAllowedHosts(): ArrayList<String> = allowedHosts

    override fun parseXml(parser: XmlPullParser, endTagName: String) {
        var event = parser.next()
        while (XmlParserUtils.shouldContinueParsing(parser, event, endTagName)) {
            if (event == XmlPullParser.START_TAG) {
                when (XmlParserUtils.getTagName(parser).lowercase()) {
                    "loginurl", "url", "redirecturl" -> loginUrl = parser.nextText()
                    "allowedhosts" -> XmlParserUtils.parseStringList(parser, event, allowedHosts, "AllowedHosts")
                    "isssopost" -> isSsoPost = parser.nextText().toBoolean()
                    "ssopostdata" -> uriEncodedSsoPostData = parser.nextText()
                    "isprintingallowed" -> isPrintingAllowed = parser.nextText().toBoolean()
                    "organizationinfo" -> organizationInfo = OrganizationInfo().also { it.parseXml(parser, "OrganizationInfo") }
                }
            }
            event = parser.next()
        }
    }
}
