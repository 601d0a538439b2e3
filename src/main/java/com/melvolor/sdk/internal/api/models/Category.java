/*
 * Holds a named category with nested child categories keyed by name, plus two fields, category1
 * and category2, that Gson maps by their JSON names. Only those two fields carry Expose, so a Gson
 * instance set to require Expose skips the name and the map.
 */
package com.melvolor.sdk.internal.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Category {

    @SerializedName("category1")
    @Expose
    private String category1;

    @SerializedName("category2")
    @Expose
    private String category2;

    private String name;
    /**
     * Starts empty. The two-argument constructor and setCategoryHashMap replace it with the
     * caller's own map instance rather than a copy.
     */
    private Map<String, Category> categoryHashMap = new HashMap<String, Category>();

    public Category(String name) {
        this.name = name;
    }

    public Category(String name, Map<String, Category> categoryHashMap){
        super();
        this.name = name;
        this.categoryHashMap = categoryHashMap;
    }

    public List<String> getNestedCategoryNameList() {
        // An empty map yields null, not an empty list, so callers must check for null before
        // iterating.
        if (categoryHashMap.size() > 0) {
            return new ArrayList<String>(categoryHashMap.keySet());
        }

        return null;
    }

    /**
     * Values come back in HashMap iteration order, which need not match the order they were added.
     */
    public List<Category> getNestedCategoryList() {
        if (categoryHashMap.size() > 0) {
            return new ArrayList<Category>(categoryHashMap.values());
        }

        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Category> getCategoryHashMap() {
        return categoryHashMap;
    }

    public void setCategoryHashMap(Map<String, Category> categoryHashMap) {
        this.categoryHashMap = categoryHashMap;
    }

    public String getCategory1() {
        return category1;
    }

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

}
