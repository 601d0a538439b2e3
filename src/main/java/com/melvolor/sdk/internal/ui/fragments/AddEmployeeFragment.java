/*
 * Runs a form for creating or editing an employee floor item. The employee id comes in through the
 * fragment arguments; onViewCreated loads that record, fills the text fields, the avatar and the
 * privacy spinner, and attaches the image picker and the per-field focus checks. A picked image
 * comes back through onActivityResult and is kept in imageUrl. The menu's next action calls
 * validate, which checks every field, copies the form into the employee, hands it to
 * BaseFloorItemHolder and finishes the host activity with RESULT_OK.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CEmployee;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Pattern;

public class AddEmployeeFragment extends AddFloorItemFragment {
    public static final String EXTRA_EMPLOYEE = "com.melvolor.sdk.EXTRA_EMPLOYEE";

    /**
     * Identifies the image picker request, so onActivityResult only handles results that carry
     * this code.
     */
    private static final int UPLOAD_IMAGE_REQUEST_CODE = 2345;

    private ArrayAdapter<CharSequence> adapter;

    private FragmentActivity activity;
    private Spinner spinner;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etBiography;
    private EditText etDepartment;
    private EditText etPhone1;
    private EditText etPhone2;
    private EditText etOfficeNumber;
    private EditText etEmail;
    private ImageView avatar;
    /**
     * Holds the record loaded from the argument id, or null for a new employee until validate
     * creates one with id 0.
     */
    private CEmployee employee;

    /**
     * String form of the content URI chosen in the picker; it stays null until an image is picked
     * and is kept apart from the employee's stored image URL until save.
     */
    private String imageUrl;

    /**
     * Only an id greater than zero gives the "Edit Employee" title in onCreateOptionsMenu, so
     * passing 0 or a negative id gives an add form.
     */
    public static AddEmployeeFragment newInstance(final long employee) {
        AddEmployeeFragment fragment = new AddEmployeeFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_EMPLOYEE, employee);
        fragment.setArguments(arguments);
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
        // The retained instance keeps employee and imageUrl across configuration changes, while
        // the views and the activity reference are set again by onAttach and onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_employee, container, false);

        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        etFirstName = (EditText) rootView.findViewById(R.id.et_first_name);
        etLastName = (EditText) rootView.findViewById(R.id.et_last_name);
        etBiography = (EditText) rootView.findViewById(R.id.et_biography);
        etDepartment = (EditText) rootView.findViewById(R.id.et_department);
        etPhone1 = (EditText) rootView.findViewById(R.id.et_phone1);
        etPhone2 = (EditText) rootView.findViewById(R.id.et_phone2);
        etOfficeNumber = (EditText) rootView.findViewById(R.id.et_office);
        etEmail = (EditText) rootView.findViewById(R.id.et_email);
        avatar = (ImageView) rootView.findViewById(R.id.ivImagePeople);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Uses the activity stored in onAttach, which has already run by this point in the
        // fragment lifecycle.
        adapter = ArrayAdapter.createFromResource(activity, R.array.privacy_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (getArguments() != null) {
            // Reads with a default of -1 when the id extra is absent; if load returns null, the
            // fields stay empty and the form behaves as an add.
            employee = CEmployee.load(getArguments().getLong(EXTRA_EMPLOYEE, -1));
            if (employee != null) {
                etFirstName.setText(employee.getFirstName());
                etLastName.setText(employee.getLastName());
                etBiography.setText(employee.getBiography());
                etDepartment.setText(employee.getDepartmentManaged());
                etPhone1.setText(employee.getPhone1());
                etPhone2.setText(employee.getPhone2());
                etOfficeNumber.setText(employee.getOfficeNumber());
                etEmail.setText(employee.getEmail());
                setCustomZoom(employee);
                ImageLoader.getInstance().displayImage(NetworkModule.get().generateImageUrl(employee.getImageUrl()), avatar);
                // getPosition returns -1 when the stored privacy text is not one of the array
                // entries, and in that case the spinner keeps its default first item.
                int position = adapter.getPosition(employee.getPrivacy());
                if (position > -1) {
                    spinner.setSelection(position);
                }
            }
        }

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Started from this fragment, so the result reaches this fragment's override.
                startActivityForResult(intent, UPLOAD_IMAGE_REQUEST_CODE);
            }
        });

        // One listener serves five fields: gaining focus clears that field's error, and losing
        // focus re-runs the same check that validate applies to it.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                int id = v.getId();
                if (hasFocus) {
                    // clear error
                    if (id == R.id.et_first_name) {
                        etFirstName.setError(null);
                        return;
                    }
                    if (id == R.id.et_last_name) {
                        etLastName.setError(null);
                        return;
                    }
                    if (id == R.id.et_phone1) {
                        etPhone1.setError(null);
                        return;
                    }
                    if (id == R.id.et_phone2) {
                        etPhone2.setError(null);
                        return;
                    }
                    if (id == R.id.et_email) {
                        etEmail.setError(null);
                        return;
                    }
                } else {
                    if (id == R.id.et_first_name) {
                        if (TextUtils.isEmpty(etFirstName.getText().toString())) {
                            etFirstName.setError("Enter first name");
                            return;
                        }
                    } else if (id == R.id.et_last_name) {
                        if (TextUtils.isEmpty(etLastName.getText().toString())) {
                            etLastName.setError("Enter last name");
                            return;
                        }
                    } else if (id == R.id.et_phone1) {
                        // Deleting '+', word characters, parentheses, '*' and '#' must leave
                        // nothing, so "+1(555)123" passes but "+1 555-123" leaves " " and "-" and
                        // gets the error; an empty field is allowed.
                        if (!TextUtils.isEmpty(etPhone1.getText().toString()) &&
                                etPhone1.getText().toString().replaceAll("[\\+\\w\\(\\)\\*#]", "").length() > 0) {
                            etPhone1.setError("Invalid phone number");
                            return;
                        }
                    } else if (id == R.id.et_phone2) {
                        if (!TextUtils.isEmpty(etPhone2.getText().toString()) &&
                                etPhone2.getText().toString().replaceAll("[\\+\\w\\(\\)\\*#]", "").length() > 0) {
                            etPhone2.setError("Invalid phone number");
                            return;
                        }
                    } else if (id == R.id.et_email) {
                        if (!TextUtils.isEmpty(etEmail.getText().toString())
                                && !validEmailAddress(etEmail.getText().toString())) {
                            etEmail.setError("Invalid email address");
                            return;
                        }
                    }
                }
            }
        };

        // Biography, department and office number get no listener because none of them is checked.
        etFirstName.setOnFocusChangeListener(listener);
        etLastName.setOnFocusChangeListener(listener);
        etPhone1.setOnFocusChangeListener(listener);
        etPhone2.setOnFocusChangeListener(listener);
        etEmail.setOnFocusChangeListener(listener);
    }

    @Override
    protected String getScreenName() {
        return "Add Employee Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The same id rule as newInstance picks the title, and a missing argument bundle also
        // counts as add.
        String title = getArguments() != null && getArguments().getLong(EXTRA_EMPLOYEE, -1) > 0 ? "Edit Employee" : "Add Employee";
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        inflater.inflate(R.menu.add_element, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            validate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks every rule without stopping at the first failure, so each bad field shows its error
     * in the same pass; the model is changed only when all checks pass.
     */
    private void validate() {
        boolean hasErrors = false;
        if (TextUtils.isEmpty(etFirstName.getText().toString())) {
            etFirstName.setError("Enter first name");
            hasErrors = true;
        }
        if (TextUtils.isEmpty(etLastName.getText().toString())) {
            etLastName.setError("Enter last name");
            hasErrors = true;
        }
        if (!TextUtils.isEmpty(etPhone1.getText().toString()) &&
                etPhone1.getText().toString().replaceAll("[\\+\\w\\(\\)\\*#]", "").length() > 0) {
            etPhone1.setError("Invalid phone number");
            hasErrors = true;
        }
        if (!TextUtils.isEmpty(etPhone2.getText().toString()) &&
                etPhone2.getText().toString().replaceAll("[\\+\\w\\(\\)\\*#]", "").length() > 0) {
            etPhone2.setError("Invalid phone number");
            hasErrors = true;
        }
        if (!TextUtils.isEmpty(etEmail.getText().toString())
                && !validEmailAddress(etEmail.getText().toString())) {
            etEmail.setError("Invalid email address");
            hasErrors = true;
        }
        // An image is required: either one picked in this session or, for an existing employee, a
        // non-empty stored image URL.
        if (TextUtils.isEmpty(imageUrl) &&
                (employee == null || TextUtils.isEmpty(employee.getImageUrl()))) {
            CApplication.BUS.post(new ToastEvent("You should specify employee image first.", 0));
            hasErrors = true;
        }

        if (hasErrors) {
            return;
        }

        KeyboardUtils.hideKeyboard(activity, etFirstName);
        KeyboardUtils.hideKeyboard(activity, etLastName);
        KeyboardUtils.hideKeyboard(activity, etBiography);
        KeyboardUtils.hideKeyboard(activity, etDepartment);
        KeyboardUtils.hideKeyboard(activity, etPhone1);
        KeyboardUtils.hideKeyboard(activity, etPhone2);
        KeyboardUtils.hideKeyboard(activity, etOfficeNumber);
        KeyboardUtils.hideKeyboard(activity, etEmail);

        // A new employee is created with id 0 only after validation has passed, so a failed save
        // never creates a record.
        if (employee == null) {
            employee = new CEmployee(0);
        }

        // The privacy value falls back to "Customer" when the adapter returns no item for the
        // selected position.
        CharSequence selected = adapter.getItem(spinner.getSelectedItemPosition());

        employee.setFirstName(etFirstName.getText().toString());
        employee.setLastName(etLastName.getText().toString());
        employee.setBiography(etBiography.getText().toString());
        employee.setDepartmentManaged(etDepartment.getText().toString());
        employee.setPhone1(etPhone1.getText().toString());
        employee.setPhone2(etPhone2.getText().toString());
        employee.setOfficeNumber(etOfficeNumber.getText().toString());
        employee.setEmail(etEmail.getText().toString());
        employee.setPrivacy(selected != null ? selected.toString() : "Customer");

        Intent intent = new Intent();

        // This comparison has to run before setImageUrl below; otherwise both values would already
        // be equal and the image-updated flag would never be set.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.equals(employee.getImageUrl(), imageUrl)) {
            intent.putExtra("com.melvolor.sdk.EXTRA_IMAGE_UPDATED", true);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            employee.setImageUrl(imageUrl);
        }

        // When custom zoom is off, fixed bounds of 17 to 25 overwrite any earlier zoom values on
        // the employee.
        employee.setCustomZoom(isCustomZoom());
        if (!isCustomZoom()) {
            employee.setMinZoom(17.0F);
            employee.setMaxZoom(25.0F);
        }
        BaseFloorItemHolder.instance().put(employee);

        // The result intent carries only the image-updated flag, and only when it was set above.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Needs a full match against the platform's EMAIL_ADDRESS pattern, so text around a valid
     * address makes it fail.
     */
    public boolean validEmailAddress(String targetEmailAddress) {
        Pattern emailRegEx = Patterns.EMAIL_ADDRESS;
        if (emailRegEx.matcher(targetEmailAddress).matches()) {
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves imageUrl and the avatar as they were.
        if (requestCode == UPLOAD_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                imageUrl = uri.toString();
                ImageLoader.getInstance().displayImage(imageUrl, avatar);
            }
        }
    }

    @Override
    protected boolean promptOnExit() {
        // Only the eight text fields count, so a picked image or a changed spinner alone does not
        // make this return true.
        return !isEmpty(etFirstName) || !isEmpty(etLastName) ||
                !isEmpty(etBiography) || !isEmpty(etDepartment) ||
                !isEmpty(etPhone1) || !isEmpty(etPhone2) ||
                !isEmpty(etOfficeNumber) || !isEmpty(etEmail);
    }
}
