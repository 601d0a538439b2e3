/*
 * Adds or edits a container tied to a product category of a building. The arguments carry a
 * container id, a parent container id and a building id. parseBundle either fills the form from an
 * existing container or lists the categories to choose from: the parent's subcategories, or else
 * the building's categories. Categories that already have a container are shown disabled. The next
 * menu action runs onNext, which builds or updates the CContainer, places it in
 * BaseFloorItemHolder and finishes the activity with result -1.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CProductCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddContainerFragment extends AddFloorItemFragment {
    /**
     * Argument keys. newInstance writes all three, and parseBundle reads them with -1 as the
     * default.
     */
    private static final String EXTRA_CONTAINER = "com.melvolor.sdk.EXTRA_CONTAINER";
    private static final String EXTRA_PARENT_ID = "com.melvolor.sdk.EXTRA_PARENT_ID";
    private static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";
    private Spinner privacySpinner;
    private Switch staticSwitch;
    private Spinner categorySpinner;
    private EditText description;
    private Switch swmShowOnMap;
    private ArrayAdapter<String> privacyAdapter;
    private FragmentActivity activity;
    /**
     * The container being edited. It stays null in add mode until onNext builds one from the
     * selected category.
     */
    private CContainer container;
    /**
     * Set only in add mode, under a parent whose text names a loadable category; onNext looks up
     * the parent container by this category's name.
     */
    private CProductCategory parentCategory;

    /**
     * A container id above 0 means edit mode, as the title in onCreateOptionsMenu shows. A parent
     * id above 0 limits the choices to that parent's subcategories.
     */
    public static AddContainerFragment newInstance(long buildingId, long container, long parentId) {
        AddContainerFragment fragment = new AddContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CONTAINER, container);
        bundle.putLong(EXTRA_PARENT_ID, parentId);
        bundle.putLong(EXTRA_BUILDING_ID, buildingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps container and parentCategory across activity recreation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container, container, false);

        privacySpinner = (Spinner) view.findViewById(R.id.smPrivacy);
        staticSwitch = (Switch) view.findViewById(R.id.swmFixSize);
        categorySpinner = (Spinner) view.findViewById(R.id.spinner);
        description = (EditText) view.findViewById(R.id.description);
        swmShowOnMap = (Switch) view.findViewById(R.id.swmShowOnMap);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // privacyAdapter must exist before parseBundle, which looks up the container's privacy
        // value in it.
        privacyAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.privacy_array));
        privacyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        privacySpinner.setAdapter(privacyAdapter);
        parseBundle(getArguments());
    }

    @Override
    protected String getScreenName() {
        return "Add Container Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // For example, newInstance(b, 0, p) gives "Add Container", and a container id of 5 gives
        // "Edit Container".
        String title = getArguments() != null && getArguments().getLong(EXTRA_CONTAINER, -1) > 0 ? "Edit Container" : "Add Container";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        inflater.inflate(R.menu.add_element, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            onNext();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNext() {
        if (container == null) {
            // In add mode, a disabled spinner means no category is free, either because all have
            // containers or because there are none, so nothing is saved.
            if (!categorySpinner.isEnabled()) {
                CApplication.BUS.post(new ToastEvent("All containers already added to map.", Toast.LENGTH_SHORT));
                return;
            }
            String text = categorySpinner.getAdapter().getItem(categorySpinner.getSelectedItemPosition()).toString();
            // Reuses a container whose name matches the selected category. Otherwise it creates
            // one with id 0 named after the category.
            container = CContainer.loadByName(text);
            if (container == null) {
                container = new CContainer(0);
                container.setText(text);
            }
            if (parentCategory != null) {
                CContainer parent = CContainer.loadByName(parentCategory.getName());
                container.setParent(parent);
            }
        }
        container.setPrivacy(privacyAdapter.getItem(privacySpinner.getSelectedItemPosition()));
        container.setDescription(description.getText().toString());
        // The switch is stored inverted: checked means not static. parseBundle inverts it back
        // when filling the form.
        container.setStatic(!staticSwitch.isChecked());
        container.setShowOnMap(swmShowOnMap.isChecked());
        container.setCustomZoom(isCustomZoom());
        container.setFontColor(getResources().getColor(R.color.label_default_font_color));
        container.setColor(getResources().getColor(R.color.label_default_stroke_color));
        // Without custom zoom the container always gets the fixed range of 17 to 25.
        if (!isCustomZoom()) {
            container.setMinZoom(17.0F);
            container.setMaxZoom(25.0F);
        }
        KeyboardUtils.hideKeyboard(getActivity(), description);
        Intent result = new Intent();
        // The container is passed on through BaseFloorItemHolder while the Intent stays empty; -1
        // is the value of Activity.RESULT_OK.
        BaseFloorItemHolder.instance().put(container);
        activity.setResult(-1, result);
        activity.finish();
    }

    private void parseBundle(@Nullable Bundle arguments) {
        if (arguments == null)
            return;
        long containerId = arguments.getLong(EXTRA_CONTAINER, -1);
        long parentId = arguments.getLong(EXTRA_PARENT_ID, -1);
        // When the argument is missing the id is -1; if no container loads, the fragment is in add
        // mode.
        container = CContainer.load(containerId);
        long buildingId = arguments.getLong(EXTRA_BUILDING_ID, -1);
        CBuilding building = CBuilding.load(buildingId);
        // The building is required in both modes, and a missing or unloadable id throws.
        if (building == null) {
            throw new IllegalArgumentException("Building not found");
        }
        // Edit mode: the spinner shows only the container's own name and is locked, and onNext
        // then keeps the loaded container instead of building one.
        if (container != null) {
            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categoryAdapter.add(container.getText());
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setEnabled(false);
            description.setText(container.getDescription());
            staticSwitch.setChecked(!container.isStatic());
            swmShowOnMap.setChecked(container.showOnMap());
            // getPosition gives -1 when the stored privacy is not in the array, and the spinner
            // then keeps its default selection.
            int index = privacyAdapter.getPosition(container.getPrivacy());
            if (index > -1) {
                privacySpinner.setSelection(index);
            }
            setCustomZoom(container);
            return;
        }
        List<CProductCategory> categories = new ArrayList<>();
        // If the parent container or its category cannot be loaded, categories stays empty and the
        // spinner ends up disabled.
        if (parentId > 0) {
            CContainer parent = CContainer.load(parentId);
            if (parent != null) {
                parentCategory = CProductCategory.loadByName(parent.getText());
            }
            if (parentCategory != null) {
                categories = new ArrayList<>(parentCategory.getSubCategories());
            }
        } else {
            categories = new ArrayList<>(building.getCategories());
        }
        // Sorted by CProductCategory's natural order, so the indexes below refer to the sorted
        // list.
        Collections.sort(categories);
        ProductCategoryAdapter adapter = new ProductCategoryAdapter(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Index of the first category without a container. For example, with sorted categories A
        // (exists), B and C, firstAvailable is 1 and B is preselected.
        int firstAvailable = -1;
        int index = 0;
        for (CProductCategory productCategory : categories) {
            CContainer existContainer = CContainer.loadByName(productCategory.getName());
            adapter.add(new ProductCategoryWrapper(productCategory).setExists(existContainer != null));
            if (existContainer == null && firstAvailable == -1) {
                firstAvailable = index;
            }
            index++;
        }
        categorySpinner.setAdapter(adapter);
        if (firstAvailable > -1) {
            categorySpinner.setEnabled(true);
            categorySpinner.setSelection(firstAvailable);
        } else {
            categorySpinner.setEnabled(false);
        }
        // New containers are shown on the map by default.
        swmShowOnMap.setChecked(true);
    }

    @Override
    protected boolean promptOnExit() {
        // Asks before leaving only when the description field holds text.
        return !isEmpty(description);
    }

    /**
     * Greys out and disables categories that already have a container, both in the closed spinner
     * and in its dropdown.
     */
    private static class ProductCategoryAdapter extends ArrayAdapter<ProductCategoryWrapper> {

        ProductCategoryAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            view.setEnabled(isEnabled(position));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            view.setEnabled(isEnabled(position));
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            ProductCategoryWrapper wrapper = getItem(position);
            // A null item counts as disabled.
            return wrapper != null && !wrapper.isExists();
        }
    }

    /**
     * Pairs a category with a flag telling whether a container already exists for it. toString
     * gives the name that ArrayAdapter shows and that onNext reads back through
     * getItem().toString().
     */
    private static class ProductCategoryWrapper {
        private CProductCategory category;
        private boolean exists;

        ProductCategoryWrapper(CProductCategory category) {
            this.category = category;
        }

        public CProductCategory getCategory() {
            return category;
        }

        public boolean isExists() {
            return exists;
        }

        public ProductCategoryWrapper setExists(boolean exists) {
            this.exists = exists;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return category.getName();
        }
    }
}
