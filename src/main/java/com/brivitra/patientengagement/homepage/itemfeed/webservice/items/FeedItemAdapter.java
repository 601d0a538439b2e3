/*
 * Makes Gson read each feed card as the class that matches its TopicId. Only the exact FeedItem
 * type is handled here. Each JSON object is read into a tree, its topic chooses the class, and the
 * tree is then parsed with that class's adapter. Topics not listed become a plain FeedItem, and
 * writing always uses the plain FeedItem adapter.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a feed card as the class of its topic: the cards the app shows in their own way have a
 * class of their own, every other topic is a plain {@link FeedItem}.
 */
public class FeedItemAdapter implements TypeAdapterFactory {

    /**
     * Topic ids as sent in the JSON field TopicId; each one listed here has a class of its own in
     * classOfTopic.
     */
    static final int TOPIC_NOTIFICATION_PREFERENCES = 15;
    static final int TOPIC_UPCOMING_VISIT = 2;
    static final int TOPIC_FAST_PASS = 5;
    static final int TOPIC_MYCHART_NOW = 30;
    static final int TOPIC_RESULT_GROUP = 8;
    static final int TOPIC_MYCHART_CENTRAL = 60;

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null lets Gson's other factories handle every other type. Subclasses are not
        // handled here, so the lookup at the end of read does not come back to this factory.
        if (type.getRawType() != FeedItem.class) {
            return null;
        }
        TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        // The delegate adapter skips this factory, so reading a plain FeedItem through it cannot
        // recurse.
        TypeAdapter<FeedItem> plain = gson.getDelegateAdapter(this, TypeToken.get(FeedItem.class));
        return (TypeAdapter<T>) new TypeAdapter<FeedItem>() {
            @Override
            public void write(JsonWriter out, FeedItem value) throws IOException {
                plain.write(out, value);
            }

            @Override
            public FeedItem read(JsonReader in) throws IOException {
                JsonElement element = elements.read(in);
                // A JSON null element becomes a null item.
                if (element == null || element.isJsonNull()) {
                    return null;
                }
                // Each element must be a JSON object; getAsJsonObject throws on any other kind of
                // value.
                JsonObject json = element.getAsJsonObject();
                // A missing TopicId counts as 0, which is not a listed topic and so gives a plain
                // FeedItem. For example, TopicId 5 gives FastPassFeedItem, and TopicId 7 gives
                // FeedItem.
                int topic = json.has("TopicId") ? json.get("TopicId").getAsInt() : 0;
                Class<? extends FeedItem> itemClass = classOfTopic(topic);
                if (itemClass == FeedItem.class) {
                    return plain.fromJsonTree(json);
                }
                // The subclass is not FeedItem itself, so this factory declines it and Gson's
                // usual adapter reads the tree.
                return gson.getAdapter(itemClass).fromJsonTree(json);
            }
        };
    }

    private static Class<? extends FeedItem> classOfTopic(int topic) {
        switch (topic) {
            case TOPIC_NOTIFICATION_PREFERENCES:
                return NotificationPreferencesFeedItem.class;
            case TOPIC_UPCOMING_VISIT:
                return UpcomingVisitFeedItem.class;
            case TOPIC_FAST_PASS:
                return FastPassFeedItem.class;
            case TOPIC_MYCHART_NOW:
                return MyChartNowFeedItem.class;
            case TOPIC_RESULT_GROUP:
                return ResultGroupFeedItem.class;
            case TOPIC_MYCHART_CENTRAL:
                return MyChartCentralFeedItem.class;
            default:
                return FeedItem.class;
        }
    }
}
