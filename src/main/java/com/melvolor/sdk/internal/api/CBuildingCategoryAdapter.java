/*
 * Turns a JSON object with a name and an id into a CBuildingCategory. If loadNullable finds a
 * category for that server id, it renames and returns it; otherwise it returns a new category.
 */
package com.melvolor.sdk.internal.api;

import com.melvolor.sdk.models.CBuildingCategory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CBuildingCategoryAdapter implements JsonDeserializer<CBuildingCategory> {

  @Override
  public CBuildingCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    JsonObject jsonObject = json.getAsJsonObject();

    // Both keys are required; for a missing key get returns null and the call fails.
    String name = jsonObject.get("name").getAsString();
    long serverId = jsonObject.get("id").getAsLong();

    CBuildingCategory category = CBuildingCategory.loadNullable(serverId);
    // Built before the lookup result is checked and returned only when no existing category was
    // found.
    CBuildingCategory newCategory = new CBuildingCategory(name);
    newCategory.setServerId(serverId);

    if (category != null) {
      category.setName(name);
      return category;
    }

    return newCategory;
  }
}
