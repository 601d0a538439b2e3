/*
 * Keeps the home page menus, quick links, menu titles and searchable application keys for one
 * user, all filled by a single web call. The getters start a load through loadIfNeeded when the
 * user changed, nothing was loaded yet or a reload is forced. They return LiveData that the result
 * fills later. The loading status inherited from LiveModel acts as the lock, so no second load
 * starts while one is running, and setSelectedPerson reloads when a person is missing from a
 * successful result.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedRequestFactory;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home page's menus and quick links, by person identifier, loaded from the server once for
 * the user (again when asked, or when a person's menu is missing).
 */
public class MenusLiveModel extends LiveModel {

    /**
     * Both maps are keyed by person identifier and replaced whole on each result, so observers get
     * a new map instead of one changed in place.
     */
    private final MutableLiveData<Map<String, MenuGroup[]>> menus = new MutableLiveData<>();
    private final MutableLiveData<Map<String, MenuGroup[]>> quickLinkMenus = new MutableLiveData<>();
    /**
     * Unlike the LiveData maps, these collections are cleared and refilled in place, and the
     * getters hand them out as they are, so a held reference sees the next load's content.
     */
    private final Map<String, String> menuTitles = new HashMap<>();
    private final List<String> applicationKeys = new ArrayList<>();
    @Nullable
    private UserContext userContext;

    public MenusLiveModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Map<String, MenuGroup[]>> getMenus(Context context, UserContext userContext) {
        loadIfNeeded(userContext, false);
        return menus;
    }

    public LiveData<Map<String, MenuGroup[]>> getQuickLinkMenus(Context context, UserContext userContext) {
        return getQuickLinkMenus(context, userContext, false);
    }

    /**
     * The quick links; with forceReload they are loaded again unless a load is running.
     */
    public LiveData<Map<String, MenuGroup[]>> getQuickLinkMenus(Context context, UserContext userContext, boolean forceReload) {
        loadIfNeeded(userContext, forceReload);
        return quickLinkMenus;
    }

    /** Each person's menu title. */
    public Map<String, String> getMenuTitles() {
        return menuTitles;
    }

    /** The applications the home page's search covers. */
    public List<String> getApplicationKeys() {
        return applicationKeys;
    }

    /** The person's quick links; null until loaded or for an unknown person. */
    @Nullable
    public MenuItem[] getQuickLinks(String personId) {
        Map<String, MenuGroup[]> loaded = quickLinkMenus.getValue();
        MenuGroup[] groups = loaded != null ? loaded.get(personId) : null;
        // Quick links are stored as a one-group array, so the first group holds them. A person
        // whose response had quick links gets that group's items, never null; a person without
        // them has no key and gets null.
        return groups == null || groups.length == 0 ? null : groups[0].getMenuItems();
    }

    /**
     * A person whose menu was not loaded (one added since) has the menus loaded again.
     */
    public void setSelectedPerson(@Nullable IPEPerson person) {
        Map<String, MenuGroup[]> loaded = menus.getValue();
        // Only after a success: during a load the result may still add the person, and after a
        // failure the empty maps would make every person look missing.
        if (person != null && userContext != null && getLoadingStatus() == LoadingStatus.SUCCESS
                && loaded != null && !loaded.containsKey(person.getIdentifier())) {
            load(userContext);
        }
    }

    private void loadIfNeeded(UserContext userContext, boolean forceReload) {
        if (getLoadingStatus() == LoadingStatus.LOADING) {
            return;
        }
        boolean sameUser = this.userContext != null && this.userContext.isSameUser(userContext);
        // A null stored user counts as another user. For example, after a FAILURE for the same
        // user with forceReload false, no load starts.
        if (forceReload || !sameUser || getLoadingStatus() == LoadingStatus.UNSPECIFIED) {
            load(userContext);
        }
    }

    private void load(UserContext userContext) {
        // Stored before the call so setSelectedPerson and later comparisons refer to the user this
        // load was for.
        this.userContext = userContext;
        setLoadingStatus(LoadingStatus.LOADING);
        WebService<GetMenusResponse> webService = new WebService<>(true);
        FeedRequestFactory.prepare(webService, userContext, "_2020", "GetHomePageMenus", GetMenusResponse.class);
        webService.setCompleteListener(this::onMenusLoaded).setErrorListener(error -> {
            setLoadingStatus(LoadingStatus.FAILURE);
            // Observers still get a value, two empty maps, so they stop waiting; titles and
            // application keys keep what the last success left.
            menus.setValue(new HashMap<>());
            quickLinkMenus.setValue(new HashMap<>());
        }).run();
    }

    private void onMenusLoaded(@Nullable GetMenusResponse response) {
        Map<String, MenuGroup[]> loadedMenus = new HashMap<>();
        Map<String, MenuGroup[]> loadedQuickLinks = new HashMap<>();
        menuTitles.clear();
        applicationKeys.clear();
        if (response != null && response.menus != null) {
            for (GetMenusResponse.PersonMenu menu : response.menus) {
                // A person without groups still gets an empty array, so the key's presence marks
                // the person as loaded for setSelectedPerson. A repeated person identifier
                // replaces the earlier one.
                loadedMenus.put(menu.personId, menu.groups != null ? menu.groups : new MenuGroup[0]);
                if (menu.quickLinks != null) {
                    loadedQuickLinks.put(menu.personId, new MenuGroup[]{menu.quickLinks});
                }
                menuTitles.put(menu.personId, menu.title);
            }
        }
        if (response != null && response.applicationKeys != null) {
            applicationKeys.addAll(response.applicationKeys);
        }
        // Set before the values so observers notified by setValue already see SUCCESS.
        setLoadingStatus(LoadingStatus.SUCCESS);
        menus.setValue(loadedMenus);
        quickLinkMenus.setValue(loadedQuickLinks);
    }
}
