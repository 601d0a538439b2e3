package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

/**
 * An object read from a web service's XML answer that can also be passed between screens.
 */
public interface IParcelable extends Parcelable, IXmlParsable {
}
