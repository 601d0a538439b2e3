/*
 * Builds the form for creating, editing or copying a map label. newInstance stores the building,
 * loads its floors from the database and keeps a label object; onCreateView binds the widgets and
 * radio groups, and onViewCreated wires validation, the privacy spinner, color pickers and the
 * garage and entrance dropdowns, then fills the form from a stored label. On the next action,
 * checkData validates and createBundle writes every field back into that same label object. The
 * label then goes to LabelTimeFragment when scheduling is on, or into BaseFloorItemHolder before
 * the activity finishes with RESULT_OK.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.dialogs.ColorPickerDialog;
import com.melvolor.sdk.internal.utils.BaseFloorItemHolder;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on AddFloorItemFragment for the WEB pattern, the custom-zoom toggle and the isEmpty
 * helper, and supplies the screen name and exit prompt through the overrides near the end.
 */
public class AddLabelFragment extends AddFloorItemFragment {

  /**
   * Argument key for the stored label id. Only values above 0 count as a label to load, both in
   * parseBundle and for the Edit Label title.
   */
  public static final String EXTRA_LABEL = "com.melvolor.sdk.EXTRA_LABEL";
  /**
   * Argument key for copy mode. When it is true and the id is valid, parseBundle edits a fresh
   * CLabel copy with server id 0 instead of the stored label.
   */
  public static final String EXTRA_COPY = "com.melvolor.sdk.EXTRA_COPY";
  /**
   * Set in onAttach and cleared in onDetach. Adapters, the color dialog, keyboard hiding and the
   * result path all use it, so they only work while the fragment is attached.
   */
  private FragmentActivity activity;
  private EditText etmName, etmDescription, etmCategory1, etmCategory2, etmTags, etmPeople, etmUrl, etmImageUrl;
  private FloatingActionButton fbFontColor, fbStrokeColor;
  private Switch swmFixSize, swmShowOnMap, schedule, swmAttachToGarage, swmAttachToEntrance;
  private Switch swmShowInTurnByTurn, swmShowInDirectory, swmTextSearch;
  private ArrayAdapter<String> privacyAdapter;
  private Spinner privacySpinner;
  private FloatingActionButton[] colors;
  private LinearLayout llZoomValue;
  private EditText etmMinZoom, etmMaxZoom, etmAssocietedBuilding;
  private RadioGroup rgZoom, rgAttachToGarage, rgAttachToEntrance;
  private RadioButton rbSkip, rbVisual, rbNumeric;
  private RadioButton rbGarageFromList, rbGarageFromMap, rbEntranceFromList, rbEntranceFromMap;
  /**
   * Changed by rgZoom and the custom-zoom toggle. It stays null when custom zoom is off at load;
   * createBundle then never reads it, because its non-custom branch comes first.
   */
  private ZoomMode zoomMode;
  /**
   * createBundle writes the form into this same object and returns it. It only creates a new label
   * when this is still null.
   */
  private CLabel label;
  private AutoCompleteTextView listOfGarages, listOfEntrances;
  /**
   * Set only through newInstance and not stored in the arguments. loadFloors fills its floors, and
   * getTransits reads them for the dropdowns.
   */
  private CBuilding cBuilding;
  /**
   * When this is NONE, createBundle resets the garage id to 0. LIST and MAP keep whatever id is
   * already on the label.
   */
  private SELECTION_MODE garage_selection_mode = SELECTION_MODE.NONE;
  private SELECTION_MODE entrance_selection_mode = SELECTION_MODE.NONE;

  /**
   * Holds the current font and stroke colors, keyed by their buttons. onCreateView seeds it with
   * resource defaults; parseBundle and picker results overwrite it, and createBundle reads it.
   */
  Map<FloatingActionButton, Integer> colorMap;


  /**
   * The id goes into the arguments so that parseBundle reloads the label and fills the fields. For
   * an id above 0, that reload replaces the label loaded here.
   */
  public static AddLabelFragment newInstance(final long labelID, final boolean copyMode, CBuilding cBuilding) {
    AddLabelFragment fragment = new AddLabelFragment();
    Bundle args = new Bundle();

    //store building and floors
    fragment.cBuilding = cBuilding;
    // Must follow the cBuilding assignment, because loadFloors does nothing while cBuilding is
    // null. It uses the application context because the new fragment has no context yet.
    fragment.loadFloors();
    fragment.label = CLabel.load(labelID);
    args.putLong(EXTRA_LABEL, labelID);
    args.putBoolean(EXTRA_COPY, copyMode);
    fragment.setArguments(args);
    return fragment;
  }


  /**
   * No EXTRA_LABEL is stored, so parseBundle leaves the fields empty, the title reads Add Label
   * and copyMode has no effect. createBundle later overwrites this label's fields with the form
   * values.
   */
  public static AddLabelFragment newInstance(CLabel label, final boolean copyMode, CBuilding cBuilding) {
    AddLabelFragment fragment = new AddLabelFragment();
    Bundle args = new Bundle();

    //store building and floors
    fragment.cBuilding = cBuilding;
    fragment.loadFloors();
    fragment.label = label;
    args.putBoolean(EXTRA_COPY, copyMode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Cached here so the listeners and the result path can reach the host without calling
    // getActivity each time.
    activity = getActivity();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance across configuration changes, together with the building and label
    // fields that are not in the arguments.
    setRetainInstance(true);
    // Needed so that onCreateOptionsMenu is called and can add the next action.
    setHasOptionsMenu(true);
  }

  /**
   * Only binds views and listeners that need no data. Filling the form waits for onViewCreated,
   * because parseBundle needs both colorMap from here and the privacy adapter built there.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_label, container, false);

    etmName = view.findViewById(R.id.etmName);
    etmDescription = view.findViewById(R.id.etmDescription);
    etmCategory1 = view.findViewById(R.id.etmCategory1);
    etmCategory2 = view.findViewById(R.id.etmCategory2);
    etmTags = view.findViewById(R.id.etmTags);
    etmPeople = view.findViewById(R.id.etmPeople);
    etmUrl = view.findViewById(R.id.etmUrl);
    etmImageUrl = view.findViewById(R.id.etmImageUrl);
    fbFontColor = view.findViewById(R.id.fbFontColor);
    fbStrokeColor = view.findViewById(R.id.fbStrokeColor);
    privacySpinner = view.findViewById(R.id.smPrivacy);
    swmFixSize = view.findViewById(R.id.swmFixSize);
    swmShowOnMap = view.findViewById(R.id.swmShowOnMap);
    schedule = view.findViewById(R.id.schedule);
    llZoomValue = view.findViewById(R.id.ll_zoom_value);
    rgZoom = view.findViewById(R.id.rg_custom_zoom);
    etmMinZoom = view.findViewById(R.id.et_min_zoom);
    etmMaxZoom = view.findViewById(R.id.et_max_zoom);
    rbSkip = view.findViewById(R.id.rb_skip);
    rbNumeric = view.findViewById(R.id.rb_numeric);
    rbVisual = view.findViewById(R.id.rb_visual);

    swmAttachToGarage = view.findViewById(R.id.attach_to_garage);
    rgAttachToGarage = view.findViewById(R.id.rg_attach_to_garage);
    rbGarageFromMap = view.findViewById(R.id.rb_garage_from_map);
    rbGarageFromList = view.findViewById(R.id.rb_garage_from_list);
    listOfGarages = view.findViewById(R.id.list_of_garages);

    swmAttachToEntrance = view.findViewById(R.id.attach_to_entrance);
    rgAttachToEntrance = view.findViewById(R.id.rg_attach_to_entrance);
    rbEntranceFromMap = view.findViewById(R.id.rb_entrance_from_map);
    rbEntranceFromList = view.findViewById(R.id.rb_entrance_from_list);
    listOfEntrances = view.findViewById(R.id.list_of_entrances);

    etmAssocietedBuilding = view.findViewById(R.id.etmAssociatedBuilding);

    swmTextSearch = view.findViewById(R.id.swmAvailableViaTextSearch);
    swmShowInDirectory = view.findViewById(R.id.swmShowInDirectory);
    swmShowInTurnByTurn = view.findViewById(R.id.swmReferencedInTurnByTurnDirections);

    etmDescription.setMaxLines(3);
    etmDescription.setVerticalScrollBarEnabled(true);

    // NUMERIC is the only mode that shows the min and max inputs; SKIP and VISUAL hide them.
    rgZoom.setOnCheckedChangeListener((group, checkedId) -> {
      if (checkedId == R.id.rb_skip) {
        zoomMode = ZoomMode.SKIP;
        llZoomValue.setVisibility(View.GONE);
      } else if (checkedId == R.id.rb_numeric) {
        zoomMode = ZoomMode.NUMERIC;
        llZoomValue.setVisibility(View.VISIBLE);
      } else if (checkedId == R.id.rb_visual) {
        zoomMode = ZoomMode.VISUAL;
        llZoomValue.setVisibility(View.GONE);
      }
    });

    // Only list mode shows the garage dropdown; choosing the map hides it. The entrance group
    // below follows the same pattern.
    rgAttachToGarage.setOnCheckedChangeListener((group, checkedId) -> {
      if (checkedId == R.id.rb_garage_from_list) {
        garage_selection_mode = SELECTION_MODE.LIST;
        listOfGarages.setVisibility(View.VISIBLE);
      } else if (checkedId == R.id.rb_garage_from_map) {
        garage_selection_mode = SELECTION_MODE.MAP;
        listOfGarages.setVisibility(View.GONE);
      }
    });

    rgAttachToEntrance.setOnCheckedChangeListener((group, checkedId) -> {
      if (checkedId == R.id.rb_entrance_from_list) {
        entrance_selection_mode = SELECTION_MODE.LIST;
        listOfEntrances.setVisibility(View.VISIBLE);
      } else if (checkedId == R.id.rb_entrance_from_map) {
        entrance_selection_mode = SELECTION_MODE.MAP;
        listOfEntrances.setVisibility(View.GONE);
      }
    });

    // These buttons get color-picker listeners in onViewCreated. colorMap starts with the resource
    // defaults, so createBundle has a color even when none is picked and no label is loaded.
    colors = new FloatingActionButton[]{
        fbFontColor, fbStrokeColor,
    };
    colorMap = new HashMap<>();
    colorMap.put(fbFontColor, getResources().getColor(R.color.label_default_font_color));
    colorMap.put(fbStrokeColor, getResources().getColor(R.color.label_default_stroke_color));


    return view;
  }

  /**
   * Adds each floor of cBuilding from the database to it, with each floor's items loaded, so
   * getTransits can read their transits later.
   */
  private void loadFloors() {
    if (cBuilding != null) {
      MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
      for (CFloor floor : database.floorDao().getByBuilding(cBuilding.getServerId())) {
        floor.loadItems();
        cBuilding.addFloor(floor);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // One listener serves the name field and both URL fields, dispatching on the view id.
    View.OnFocusChangeListener onFocusChangeListener =
        (view1, hasFocus) -> {
          if (hasFocus) {
            // Clear the error while the user edits the field.
            if (view1.getId() == R.id.etmName) {
              etmName.setError(null);
            } else if (view1.getId() == R.id.etmUrl) {
              etmUrl.setError(null);
            } else if (view1.getId() == R.id.etmImageUrl) {
              etmImageUrl.setError(null);
            }
          } else {
            // Focus is lost, validate data.
            if (view1.getId() == R.id.etmName && TextUtils.isEmpty(etmName.getText().toString())) {
              etmName.setError("Enter title");
            } else if (view1.getId() == R.id.etmUrl &&
                !TextUtils.isEmpty(etmUrl.getText().toString()) &&
                !AddFloorItemFragment.WEB.matcher(etmUrl.getText().toString()).matches()) {
              etmUrl.setError("Invalid url format");
            } else if (view1.getId() == R.id.etmImageUrl &&
                !TextUtils.isEmpty(etmImageUrl.getText().toString()) &&
                !AddFloorItemFragment.WEB.matcher(etmImageUrl.getText().toString()).matches()) {
              etmImageUrl.setError("Invalid url format");
            }
          }
        };

    etmName.setOnFocusChangeListener(onFocusChangeListener);
    etmUrl.setOnFocusChangeListener(onFocusChangeListener);
    etmImageUrl.setOnFocusChangeListener(onFocusChangeListener);

    // Spinner entries come from the privacy_array resource. createBundle stores the selected
    // string, and parseBundle selects a stored one by its value.
    privacyAdapter = new ArrayAdapter<>(activity,
                                        android.R.layout.simple_spinner_item,
                                        getResources().getStringArray(R.array.privacy_array));
    privacyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    privacySpinner.setAdapter(privacyAdapter);

    for (final FloatingActionButton colorButton : colors) {
      colorButton.setOnClickListener(v -> {
        // Opens the picker on the button's current tint, falling back to transparent when the
        // button has none.
        int defaultColor = (v.getBackgroundTintList() != null) ? v.getBackgroundTintList().getDefaultColor() : Color.TRANSPARENT;
        ColorPickerDialog dialog = new ColorPickerDialog(activity, "", "", "", defaultColor, true, new ColorPickerDialog.IDialogButtonListener() {
          @Override
          public void onPositiveButtonClick(int color) {
            FloatingActionButton clickedButton = (FloatingActionButton) v;
            // A one-entry list makes the picked color the button's default color, which the next
            // opening of the dialog reads back.
            clickedButton.setBackgroundTintList(
                new ColorStateList(
                    new int[][]{new int[]{0}},
                    new int[]{color}));

            // Keeps createBundle in step with the color the button shows.
            colorMap.put(clickedButton, color);
          }

          @Override
          public void onNegativeButtonClick() {

          }
        });
        dialog.show();
      });
    }
    // Fills the form before the toggle and attach-switch listeners below are registered, so
    // changing their checked state while loading runs none of them. For that reason, parseBundle
    // sets visibility and selection modes itself.
    parseBundle(getArguments());
    // With custom zoom on, the mode starts as SKIP whatever the stored label holds. createBundle
    // therefore keeps the stored zoom mode and range until the user picks another radio button.
    if (isCustomZoom()) {
      rgZoom.setVisibility(View.VISIBLE);
      zoomMode = ZoomMode.SKIP;
    } else {
      rgZoom.setVisibility(View.GONE);
    }
    // matches("") is true only for empty text. Because parseBundle always writes numbers into
    // these fields, 17 and 21 are filled in only when no label was loaded.
    if (etmMinZoom.getText().toString().matches("") && etmMaxZoom.getText().toString().matches("")) {
      etmMinZoom.setText(String.valueOf(17));
      etmMaxZoom.setText(String.valueOf(21));
    }
    // Turning custom zoom on starts in SKIP with the radio group shown. Turning it off forces
    // VISUAL and hides both the group and the min/max inputs.
    getCustomZoom().setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        zoomMode = ZoomMode.SKIP;
        rbSkip.setChecked(true);
        rgZoom.setVisibility(View.VISIBLE);
      } else {
        zoomMode = ZoomMode.VISUAL;
        rbVisual.setChecked(true);
        rgZoom.setVisibility(View.GONE);
        llZoomValue.setVisibility(View.GONE);
      }
    });

    // Switching the garage link on defaults to list mode with the dropdown shown. Switching it off
    // sets NONE, which makes createBundle clear the garage id.
    swmAttachToGarage.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        rgAttachToGarage.setVisibility(View.VISIBLE);
        listOfGarages.setVisibility(View.VISIBLE);
        garage_selection_mode = SELECTION_MODE.LIST;
      } else {
        garage_selection_mode = SELECTION_MODE.NONE;
        rgAttachToGarage.setVisibility(View.GONE);
        listOfGarages.setVisibility(View.GONE);
      }
    });

    // Type 4 transits feed the garage dropdown. Picking one writes its server id into label at
    // once, before createBundle runs.
    ArrayAdapter<CTransit> garages = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, getTransits(4));
    listOfGarages.setAdapter(garages);
    listOfGarages.setOnItemClickListener((parent, view1, position, id) -> label.setGarageId(((CTransit) parent.getItemAtPosition(position)).getServerId()));

    swmAttachToEntrance.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        rgAttachToEntrance.setVisibility(View.VISIBLE);
        listOfEntrances.setVisibility(View.VISIBLE);
        entrance_selection_mode = SELECTION_MODE.LIST;
      } else {
        entrance_selection_mode = SELECTION_MODE.NONE;
        rgAttachToEntrance.setVisibility(View.GONE);
        listOfEntrances.setVisibility(View.GONE);
      }
    });

    // Same wiring for entrances, using type 3 transits.
    ArrayAdapter<CTransit> entrances = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, getTransits(3));
    listOfEntrances.setAdapter(entrances);
    listOfEntrances.setOnItemClickListener((parent, view12, position, id) -> label.setEntranceId(((CTransit) parent.getItemAtPosition(position)).getServerId()));
  }

  /**
   * Collects transits of one type from every floor of cBuilding, keeping the first of each group.
   * A transit is dropped when a kept one has an equal name (getGarageName() for type 4,
   * getEntranceName() otherwise) and the same from/to waypoint row and column. Returns an empty
   * array when cBuilding is null.
   */
  private CTransit[] getTransits(int type) {
    ArrayList<CTransit> cTransits = new ArrayList<>();
    if (cBuilding != null) {
      for (CFloor floor : cBuilding.getFloors()) {
        for (CTransit transit : floor.getFromTransits()) {
          if (transit.getType() == type) {
            // Groups as (type 4 with a garage name) or (type 3 with an entrance name), so any
            // other type yields nothing, and transits with a null or empty name are skipped.
            if (type == 4 && transit.getGarageName() != null && !transit.getGarageName().isEmpty() || (type == 3 && transit.getEntranceName() != null && !transit.getEntranceName().isEmpty())) {
              boolean isSame = false;
              // Example: two garages named A with equal from and to rows and columns keep only the
              // first. A third named A that differs in any one of those four values is also kept.
              for (CTransit cTransit : cTransits) {
                if ((type == 4 ? TextUtils.equals(cTransit.getGarageName(), transit.getGarageName())
                    : TextUtils.equals(cTransit.getEntranceName(), transit.getEntranceName())) &&
                    cTransit.getFromWaypointRow() == transit.getFromWaypointRow() &&
                    cTransit.getFromWaypointColumn() == transit.getFromWaypointColumn() &&
                    cTransit.getToWaypointColumn() == transit.getToWaypointColumn() &&
                    cTransit.getToWaypointRow() == transit.getToWaypointRow()) {
                  isSame = true;
                }
              }
              if (!isSame) {
                cTransits.add(transit);
              }
            }
          }
        }
      }
    }
    return cTransits.toArray(new CTransit[0]);
  }

  @Override
  protected String getScreenName() {
    return "Add Label Screen";
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Edit Label appears only for an EXTRA_LABEL above 0, which includes copy mode. A fragment
    // from newInstance(CLabel, ...) always shows Add Label.
    String action = "Add Label";
    if (getArguments() != null) {
      long label = getArguments().getLong(EXTRA_LABEL, -1);
      if (label > 0) {
        action = "Edit Label";
      }
    }
    // The host must be an AppCompatActivity, or this cast throws.
    ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(action);
    }
    inflater.inflate(R.menu.add_element, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true even when checkData fails, so the item is consumed and the user stays on the
    // form with the errors shown.
    if (item.getItemId() == R.id.action_next) {
      if (checkData()) {
        // Hides the soft keyboard for each text field before leaving the form.
        KeyboardUtils.hideKeyboard(activity, etmName);
        KeyboardUtils.hideKeyboard(activity, etmDescription);
        KeyboardUtils.hideKeyboard(activity, etmCategory1);
        KeyboardUtils.hideKeyboard(activity, etmCategory2);
        KeyboardUtils.hideKeyboard(activity, etmPeople);
        KeyboardUtils.hideKeyboard(activity, etmTags);
        KeyboardUtils.hideKeyboard(activity, etmUrl);
        KeyboardUtils.hideKeyboard(activity, etmImageUrl);

        // Back from LabelTimeFragment returns to this form, because the transaction is added to
        // the back stack.
        if (schedule.isChecked()) {
          LabelTimeFragment fragment = LabelTimeFragment.newInstance(createBundle());
          activity.getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.root, fragment)
              .addToBackStack(null)
              .commit();
        } else {
          Intent intent = new Intent();
          // The intent carries no data; the label is handed over through BaseFloorItemHolder.
          BaseFloorItemHolder.instance().put(createBundle());
          activity.setResult(Activity.RESULT_OK, intent);
          activity.finish();
        }
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Runs all checks without stopping early, so all errors show at once.
   */
  private boolean checkData() {
    boolean ret = true;

    // Only the image URL is checked here, and an empty one passes.
    if (!TextUtils.isEmpty(etmImageUrl.getText().toString()) &&
      !WEB.matcher(etmImageUrl.getText().toString()).matches()) {
      etmImageUrl.setError("Invalid url format");
      ret = false;
    }

    if (TextUtils.isEmpty(etmName.getText().toString())) {
      etmName.setError("Enter title");
      ret = false;
    }

    // The zoom numbers are checked only in NUMERIC custom mode, which is the only case where
    // createBundle parses them.
    if (isCustomZoom() && zoomMode == ZoomMode.NUMERIC) {
      if (!isParseableZoom(etmMinZoom)) {
        etmMinZoom.setError("Enter a number");
        ret = false;
      }
      if (!isParseableZoom(etmMaxZoom)) {
        etmMaxZoom.setError("Enter a number");
        ret = false;
      }
    }

    return ret;
  }

  /**
   * True when Float.valueOf accepts the text, such as "17" or "17.5". Empty text or "abc" throws
   * NumberFormatException and gives false.
   */
  private static boolean isParseableZoom(EditText editText) {
    try {
      Float.valueOf(editText.getText().toString());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Returns the instance held by this fragment, not a copy, so later edits to the form and this
   * result share one object.
   */
  private CLabel createBundle() {
    if (label == null) {
      label = new CLabel((long) 0);
    }
    label.setText(etmName.getText().toString());
    label.setDescription(etmDescription.getText().toString());
    label.setCategory1(etmCategory1.getText().toString());
    label.setCategory2(etmCategory2.getText().toString());
    label.setTags(etmTags.getText().toString());
    label.setPeople(etmPeople.getText().toString());
    label.setUrl(etmUrl.getText().toString());
    label.setImageUrl(etmImageUrl.getText().toString());
    label.setPrivacy(privacyAdapter.getItem(privacySpinner.getSelectedItemPosition()));
    // The switch shows the opposite of isStatic: a checked fix-size switch stores static as false,
    // mirroring the inversion in parseBundle.
    label.setStatic(!swmFixSize.isChecked());
    label.setShowOnMap(swmShowOnMap.isChecked());
    label.setCustomZoom(isCustomZoom());
    label.setAssociatedBuilding(etmAssocietedBuilding.getText().toString());
    // Switch states are stored as 1 or 0; parseBundle treats only 1 as on.
    label.setAvailableViaTextSearch(swmTextSearch.isChecked() ? 1 : 0);
    label.setShownInDirectory(swmShowInDirectory.isChecked() ? 1 : 0);
    label.setReferencedInTurnByTurnDirections(swmShowInTurnByTurn.isChecked() ? 1 : 0);

    // Non-custom zoom always stores VISUAL with 17..25. SKIP leaves the zoom mode and the stored
    // range untouched, except that a 0/0 range becomes 17..25. NUMERIC parses the two fields with
    // Float.valueOf; checkData has already rejected empty or non-numeric text in these fields.
    if (!isCustomZoom()) {
      label.setZoomMode(ZoomMode.VISUAL);
      label.setMinZoom(17);
      label.setMaxZoom(25);
    } else if (zoomMode == ZoomMode.SKIP) {
      if (label.getMinZoom() == 0f && label.getMaxZoom() == 0f) {
        label.setMinZoom(17);
        label.setMaxZoom(25);
      }
    } else if (zoomMode == ZoomMode.NUMERIC) {
      label.setZoomMode(ZoomMode.NUMERIC);
      label.setMinZoom(Float.valueOf(etmMinZoom.getText().toString()));
      label.setMaxZoom(Float.valueOf(etmMaxZoom.getText().toString()));
    } else if (zoomMode == ZoomMode.VISUAL) {
      label.setZoomMode(ZoomMode.VISUAL);
    }
    // LIST and MAP leave in place the id from a dropdown pick or from the loaded label.
    if (garage_selection_mode == SELECTION_MODE.NONE) {
      label.setGarageId(0);
    }
    if (entrance_selection_mode == SELECTION_MODE.NONE) {
      label.setEntranceId(0);
    }
    // Both keys are always present after onCreateView, holding resource defaults until a pick or a
    // load replaces them.
    label.setFontColor(colorMap.get(fbFontColor), Color.BLACK);
    label.setColor(colorMap.get(fbStrokeColor), Color.WHITE);
    return label;
  }

  /**
   * Only an EXTRA_LABEL above 0 fills the form. If no label is found, the fields stay empty. In
   * copy mode a new CLabel on the same floor receives copyFrom of the stored one without its
   * server id, so the stored label is not edited.
   */
  private void parseBundle(Bundle bundle) {
    if (bundle != null) {
      long labelId = bundle.getLong(AddLabelFragment.EXTRA_LABEL, -1);
      boolean isCopy = bundle.getBoolean(AddLabelFragment.EXTRA_COPY, false);
      if (labelId > 0) {
        label = CLabel.load(labelId);
        if (label != null) {
          if (isCopy) {
            // The stored label serves only as the copy source. The fields below read from the
            // copy, which carries the same values.
            CLabel tmpLabel = label;
            label = new CLabel(tmpLabel.getFloorId());
            label.copyFrom(tmpLabel);
            label.setServerId(0);
          }
          etmName.setText(label.getText());
          etmDescription.setText(label.getDescription());
          etmCategory1.setText(label.getCategory1());
          etmCategory2.setText(label.getCategory2());
          etmTags.setText(label.getTags());
          etmPeople.setText(label.getPeople());
          etmUrl.setText(label.getUrl());
          etmImageUrl.setText(label.getImageUrl());
          // Inverse of setStatic(!checked) in createBundle.
          swmFixSize.setChecked(!label.isStatic());
          swmShowOnMap.setChecked(label.showOnMap());
          // A stored garage turns on the switch and sets list mode by hand, since the switch
          // listener is not yet registered. If no transit is found, the mode stays NONE and
          // createBundle clears the id unless the user turns the link on.
          CTransit garage = CTransit.load(label.getGarageId());
          if (garage != null) {
            swmAttachToGarage.setChecked(true);
            rgAttachToGarage.setVisibility(View.VISIBLE);
            garage_selection_mode = SELECTION_MODE.LIST;
            listOfGarages.setText(garage.getGarageName());
            listOfGarages.setVisibility(View.VISIBLE);
          }
          CTransit entrance = CTransit.load(label.getEntranceId());
          if (entrance != null) {
            swmAttachToEntrance.setChecked(true);
            rgAttachToEntrance.setVisibility(View.VISIBLE);
            entrance_selection_mode = SELECTION_MODE.LIST;
            listOfEntrances.setText(entrance.getEntranceName());
            listOfEntrances.setVisibility(View.VISIBLE);
          }
          swmShowInTurnByTurn.setChecked(label.getReferencedInTurnByTurnDirections() == 1);
          swmShowInDirectory.setChecked(label.getShownInDirectory() == 1);
          swmTextSearch.setChecked(label.getAvailableViaTextSearch() == 1);
          // Checked when any start or end time or day count is above 0, or when the days bitmask
          // contains a 1. For example, all values null with bitmask "0000000" leaves it off, while
          // "0010000" turns it on.
          schedule.setChecked(!((label.getStartTime() == null || label.getStartTime() <= 0)
              && (label.getEndTime() == null || label.getEndTime() <= 0)
              && (label.getStartTimeDays() == null || label.getStartTimeDays() <= 0)
              && (label.getEndTimeDays() == null || label.getEndTimeDays() <= 0)
              && (TextUtils.isEmpty(label.getDaysBitmask())
              || !label.getDaysBitmask().contains("1"))));

          setCustomZoom(label);
          // Writes the stored range as float text, such as 17.0, so the empty-field defaults in
          // onViewCreated are skipped.
          etmMinZoom.setText(String.valueOf(label.getMinZoom()));
          etmMaxZoom.setText(String.valueOf(label.getMaxZoom()));
          int spinnerPosition;
          // Selects the stored privacy only when it matches one of the adapter's strings;
          // otherwise the spinner keeps its first item.
          if ((spinnerPosition = privacyAdapter.getPosition(label.getPrivacy())) > -1) {
            privacySpinner.setSelection(spinnerPosition);
          }

          // Shows the stored colors on the buttons and puts them in colorMap, so an untouched form
          // saves them unchanged.
          fbFontColor.setBackgroundTintList(
              new ColorStateList(
                  new int[][]{new int[]{0}},
                  new int[]{label.getFontColor()}));
          fbStrokeColor.setBackgroundTintList(
              new ColorStateList(
                  new int[][]{new int[]{0}},
                  new int[]{label.getColor()}));
          colorMap.put(fbFontColor, label.getFontColor());
          colorMap.put(fbStrokeColor, label.getColor());

          if (label.getAssociatedBuilding() != null) {
            etmAssocietedBuilding.setText(label.getAssociatedBuilding());
          }
        }
      }
    }
  }

  @Override
  protected boolean promptOnExit() {
    return !isEmpty(etmName) || !isEmpty(etmDescription) ||
      !isEmpty(etmTags) || !isEmpty(etmPeople) ||
      !isEmpty(etmUrl) || !isEmpty(etmImageUrl);
  }

  /**
   * Public because the label stores it through setZoomMode.
   */
  public enum ZoomMode {SKIP, NUMERIC, VISUAL}

  /**
   * Only NONE changes what createBundle saves; LIST and MAP differ only in whether the dropdown is
   * shown.
   */
  private enum SELECTION_MODE {NONE, LIST, MAP}

}
