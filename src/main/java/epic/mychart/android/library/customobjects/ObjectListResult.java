package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The objects parsed from a list in a server answer, with the answer's other simple values and
 * attributes by name.
 */
public class ObjectListResult<T> {
    private final ArrayList<T> items;
    private final Map<String, String> properties = new HashMap<>();

    public ObjectListResult() {
        this(10);
    }

    public ObjectListResult(int capacity) {
        items = new ArrayList<>(capacity);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public ArrayList<T> getObjects() {
        return items;
    }

    public ArrayList<T> getObjectList() {
        return items;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * True when the list holds at least one object.
     */
    public boolean isValid() {
        return !items.isEmpty();
    }
}
