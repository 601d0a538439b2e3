package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home page menus of every person the user may see, and the applications the search covers.
 */
public class GetMenusResponse {

    /**
     * One person's menu: its title, its groups and the person's quick links.
     */
    public static class PersonMenu {
        @SerializedName("PersonId")
        String personId;

        @SerializedName("Title")
        String title;

        @SerializedName("Groups")
        MenuGroup[] groups;

        @SerializedName("QuickLinks")
        MenuGroup quickLinks;
    }

    @SerializedName("Menus")
    List<PersonMenu> menus;

    @SerializedName("ApplicationKeys")
    List<String> applicationKeys;
}
