package epic.mychart.android.library.custominterfaces;

/**
 * {@link IXmlParsable} under the name some models implement it by.
 */
public interface XmlParsable extends IXmlParsable {
}
