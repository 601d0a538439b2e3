/*
 * Edits one And/Or root condition and its child notification conditions inside a full-screen
 * dialog that lists the children. The root is a new empty And or Or from instance(type), an
 * existing root from instance(condition), or, when neither is given, one picked from a chooser
 * that onStart shows; cancelling that chooser closes the fragment. The toolbar adds children
 * through a type chooser, getCondition and small value dialogs, which all report back through
 * onGet. onGet adds new children to both the root and the adapter, and only refreshes the list for
 * children already present. Nested And/Or children are edited by another instance of this fragment
 * shown in the child fragment manager, whose save hands its root to the parent fragment's onGet,
 * while back presses go to a nested editor first and then to a save prompt.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.positioning.CAgeCondition;
import com.melvolor.sdk.internal.positioning.CAndOrCondition;
import com.melvolor.sdk.internal.positioning.CGenderCondition;
import com.melvolor.sdk.internal.positioning.CMaximumDailyDuplicatesCondition;
import com.melvolor.sdk.internal.positioning.CMaximumDuplicatesCondition;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.melvolor.sdk.internal.positioning.CNotificationConditionFactory;
import com.melvolor.sdk.internal.positioning.CSignalStrengthCondition;
import com.melvolor.sdk.internal.positioning.CSinceAnyCondition;
import com.melvolor.sdk.internal.positioning.CSinceLastCondition;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;

import java.util.Arrays;
import java.util.List;

public class ConditionsDialogFragment extends TrackableDialogFragment implements ConditionCallback<CNotificationCondition> {

    /**
     * Argument key for an existing root condition, read only when the type argument is absent or
     * is neither 131 nor 132.
     */
    private static final String CONDITION = "condition";

    /**
     * Argument key for a root type code; 131 starts an empty And root and 132 an empty Or root.
     */
    private static final String CONDITION_TYPE = "condition_type";

    /**
     * Labels for the gender choice; index 0 maps to "male" and index 1 to "female" in
     * showGenderDialog.
     */
    private static final String[] GENDERS = new String[]{"Male", "Female"};

    /**
     * Labels offered when the root itself is being picked in onStart.
     */
    private static final String[] BASE_ITEMS = new String[]{"And", "Or"};

    /**
     * Labels for the add-condition chooser; each index is turned into a type code through TYPES at
     * the same index.
     */
    private static final String[] ITEMS = new String[]{
            "And",
            "Or",
            "Signal Strength",
            "Max Daily Notifications",
            "Max Total Notifications",
            "Time Since Any Notification",
            "Time Since Last Notification",
            "Gender",
            "Has Kids",
            "Is Married",
            "Age",
            "Birthday Today"};

    // Condition type codes, in the same order as BASE_ITEMS
    private static final int[] BASE_TYPES = new int[]{131, 132};

    // Condition type codes, in the same order as ITEMS
    private static final int[] TYPES = new int[]{
            131,
            132,
            1,
            3,
            2,
            5,
            4,
            6,
            10,
            9,
            8,
            7};

    /**
     * Type codes for which the row context menu offers Edit; Delete is offered for every row
     * regardless.
     */
    private static final List<Integer> EDITABLE_TYPES = Arrays.asList(
            131,
            132,
            13,
            1,
            3,
            2,
            5,
            4,
            6,
            8);

    @Override
    protected String getScreenName() {
        return "Manage Conditions Screen";
    }

    /**
     * Only 131 and 132 yield a root here; any other value makes onCreate fall back to the
     * CONDITION argument, which this factory never sets, so the root is then picked in onStart.
     */
    public static ConditionsDialogFragment instance(int type) {
        ConditionsDialogFragment fragment = new ConditionsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(CONDITION_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreate casts the stored argument to CAndOrCondition, so only And/Or conditions can be
     * passed. With null no argument is stored and the root is picked in onStart.
     */
    public static ConditionsDialogFragment instance(CNotificationCondition condition) {
        ConditionsDialogFragment fragment = new ConditionsDialogFragment();
        Bundle args = new Bundle();
        if (condition != null) {
            args.putSerializable(CONDITION, condition);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Code of the root: 131 for And, 132 for Or, and -1 while no root exists yet, which makes
     * onStart show the root chooser.
     */
    private int baseType = -1;

    /**
     * Mirrors the root's children for the list view; adds and deletes update both this adapter and
     * baseCondition so the two stay in step.
     */
    private ArrayAdapter<CNotificationCondition> adapter;

    /**
     * The root being edited; null until onCreate or the onStart chooser supplies one, so toolbar
     * actions and updateSubtitle depend on it being set first.
     */
    private CAndOrCondition baseCondition;

    /**
     * Nested editor opened for an And/Or child from onEditCondition, given the first chance at
     * back presses.
     */
    private ConditionsDialogFragment upperDialog;

    private Toolbar toolbar;

    private ListView list;

    /**
     * Host activity cached between onAttach and onDetach; the adapter and all dialogs are built
     * with it, so they need the fragment to be attached.
     */
    private FragmentActivity activity;

    /**
     * Root chooser shown by onStart, kept so a later onStart can tell whether it is still on
     * screen.
     */
    private AlertDialog baseConditionDialog;

    /**
     * Set while the save prompt from onBackPressed is showing, so further back presses do not open
     * a second prompt.
     */
    private boolean asked;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MelvolorTheme);
        // onAttach has already run at this point, so activity is set for the adapter.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        if (getArguments() != null) {
            // An instance built with a condition has no type argument, so the default -1 sends it
            // to the else branch.
            baseType = getArguments().getInt(CONDITION_TYPE, -1);
            if (baseType == 131) {
                baseCondition = (CAndOrCondition) CNotificationConditionFactory.and();
            } else if (baseType == 132) {
                baseCondition = (CAndOrCondition) CNotificationConditionFactory.or();
            } else {
                baseCondition = (CAndOrCondition) getArguments().getSerializable(CONDITION);
                if (baseCondition == null) {
                    baseType = -1;
                } else {
                    // The type code is derived from the loaded root, e.g. an Or root gives 132,
                    // and its existing children fill the list.
                    baseType = baseCondition.isOr() ? 132 : 131;
                    adapter.addAll(baseCondition.getConditions());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_conditions, container, false);
        list = (ListView) view.findViewById(R.id.list);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.inflateMenu(R.menu.conditions_menu);
        return view;
    }

    /**
     * Wraps the dialog so the system back key first asks this fragment's onBackPressed; only when
     * that returns false does the dialog handle back itself.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                if (!ConditionsDialogFragment.this.onBackPressed())
                    super.onBackPressed();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle("Conditions");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation closes the editor directly, without saving and without the save
                // prompt.
                dismiss();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_add) {
                    // Two steps: the chooser yields a type code, then getCondition builds the
                    // condition and delivers it to this fragment's onGet.
                    addNewCondition(false, new ConditionCallback<Integer>() {
                        @Override
                        public void onGet(Integer value) {
                            getCondition(value, ConditionsDialogFragment.this);
                        }
                    });
                    return true;
                } else if (item.getItemId() == R.id.action_swap) {
                    // Flips the root between And and Or in place; its children are kept.
                    baseCondition.setIsOr(!baseCondition.isOr());
                    updateSubtitle();
                    return true;
                } else if (item.getItemId() == R.id.action_done) {
                    // Saving runs first, while the parent fragment can still be reached through
                    // getParentFragment.
                    save();
                    getDialog().dismiss();
                    return true;
                }
                return false;
            }
        });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap edits the row's condition; types without a case in onEditCondition, such
                // as those getCondition creates without a dialog, do nothing.
                onEditCondition(adapter.getItem(position));
            }
        });
        // Rows get a long-press context menu built in onCreateContextMenu.
        registerForContextMenu(list);
    }

    /**
     * Edits are made in place on the given object, which is then returned through onGet; onGet
     * finds it already in the root and only refreshes the list.
     */
    private void onEditCondition(CNotificationCondition condition) {
        if (condition instanceof CAndOrCondition) {
            // And/Or children open a nested copy of this editor in the child fragment manager, so
            // its save reaches this fragment's onGet.
            upperDialog = instance(condition);
            upperDialog.show(getChildFragmentManager(), "Type" + condition.getType());
        } else {
            // Types 7, 9 and 10 have no case here, so they cannot be edited.
            switch (CNotificationConditionFactory.getType(condition)) {
                case 1:
                    showSignalStrengthDialog((CSignalStrengthCondition) condition, this);
                    break;
                case 2:
                    showMaximumTotalDialog((CMaximumDuplicatesCondition) condition, this);
                    break;
                case 3:
                    showMaximumDailyDialog((CMaximumDailyDuplicatesCondition) condition, this);
                    break;
                case 4:
                    showSinceLastDialog((CSinceLastCondition) condition, this);
                    break;
                case 5:
                    showSinceAnyDialog((CSinceAnyCondition) condition, this);
                    break;
                case 6:
                    showGenderDialog((CGenderCondition) condition, this);
                    break;
                case 8:
                    showAgeDialog((CAgeCondition) condition, this);
                    break;
            }
        }
    }

    /**
     * With null a new male condition is created. Each radio tap updates the condition's data at
     * once, OK delivers the condition, and Cancel writes back the gender read before the dialog
     * opened.
     */
    private void showGenderDialog(CGenderCondition condition,
                                  final ConditionCallback<CNotificationCondition> callback) {
        final boolean defaultSelection;
        if (condition != null) {
            defaultSelection = "male".equals(condition.getData().getGender());
        } else {
            condition = (CGenderCondition) CNotificationConditionFactory.gender("male");
        }
        // Captured before any radio tap changes the data, so Cancel can restore it.
        final String prevGender = condition.getData().getGender();
        final CGenderCondition genderCondition = condition;
        new AlertDialogPaddedBuilder(activity)
                .setTitle("Gender")
                .setSingleChoiceItems(GENDERS, "male".equals(prevGender) ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String gender = i == 0 ? "male" : "female";
                        genderCondition.getData().update(gender);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onGet(genderCondition);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        genderCondition.getData().update(prevGender);
                    }
                })
                .show();
    }

    /**
     * Maps a code from TYPES to a condition. And/Or codes open a nested editor with a fresh root,
     * value types open their dialog, and types without parameters are created and delivered at
     * once; any other code throws IllegalArgumentException.
     */
    private void getCondition(int value, ConditionCallback<CNotificationCondition> callback) {
        switch (value) {
            case 131:
            case 132:
                // The nested editor is a child fragment, so its save delivers its root to this
                // fragment's onGet, not to the callback passed in.
                instance(value).show(getChildFragmentManager(), "PickCondition");
                break;
            case 1:
                showSignalStrengthDialog(null, callback);
                break;
            case 2:
                showMaximumTotalDialog(null, callback);
                break;
            case 3:
                showMaximumDailyDialog(null, callback);
                break;
            case 4:
                showSinceLastDialog(null, callback);
                break;
            case 5:
                showSinceAnyDialog(null, callback);
                break;
            case 8:
                showAgeDialog(null, callback);
                break;
            case 7:
                callback.onGet(CNotificationConditionFactory.birthday());
                break;
            case 6:
                showGenderDialog(null, callback);
                break;
            case 10:
                callback.onGet(CNotificationConditionFactory.hasKids());
                break;
            case 9:
                callback.onGet(CNotificationConditionFactory.marriage());
                break;
            default:
                throw new IllegalArgumentException("Unsupported type of condition: " + value);
        }
    }

    /**
     * With null a new condition is built from the entered seconds, e.g. 3600; otherwise the
     * existing one is updated and redelivered. The three number dialogs below follow the same
     * pattern with their own values.
     */
    private void showSinceLastDialog(final CSinceLastCondition condition,
                                     final ConditionCallback<CNotificationCondition> callback) {
        Integer value = null;
        if (condition != null) {
            value = condition.getData().getTime();
        }
        showNumberDialog("Time Since Last Notification", "Number of seconds", value, new ConditionCallback<Integer>() {
            @Override
            public void onGet(Integer value) {
                if (condition == null) {
                    callback.onGet(CNotificationConditionFactory.sinceLastNotification(value));
                } else {
                    condition.getData().update(value);
                    callback.onGet(condition);
                }
            }
        });
    }

    private void showSinceAnyDialog(final CSinceAnyCondition condition,
                                    final ConditionCallback<CNotificationCondition> callback) {
        Integer value = null;
        if (condition != null) {
            value = condition.getData().getTime();
        }
        showNumberDialog("Time Since Any Notification", "Number of seconds", value, new ConditionCallback<Integer>() {
            @Override
            public void onGet(Integer value) {
                if (condition == null) {
                    callback.onGet(CNotificationConditionFactory.sinceAnyNotification(value));
                } else {
                    condition.getData().update(value);
                    callback.onGet(condition);
                }
            }
        });
    }

    private void showMaximumDailyDialog(final CMaximumDailyDuplicatesCondition condition,
                                        final ConditionCallback<CNotificationCondition> callback) {
        Integer value = null;
        if (condition != null) {
            value = condition.getData().getMaxDuplicates();
        }
        showNumberDialog(
                "Max Daily Notifications",
                "Number of allowed notifications per day",
                value,
                new ConditionCallback<Integer>() {
                    @Override
                    public void onGet(Integer value) {
                        if (condition == null) {
                            callback.onGet(CNotificationConditionFactory.maximumDailyDuplicates(value));
                        } else {
                            condition.getData().update(value);
                            callback.onGet(condition);
                        }
                    }
                });
    }

    private void showMaximumTotalDialog(final CMaximumDuplicatesCondition condition,
                                        final ConditionCallback<CNotificationCondition> callback) {
        Integer value = null;
        if (condition != null) {
            value = condition.getData().getMaxDuplicates();
        }
        showNumberDialog(
                "Max Total Notifications",
                "Number of total allowed notifications",
                value,
                new ConditionCallback<Integer>() {
                    @Override
                    public void onGet(Integer value) {
                        if (condition == null) {
                            callback.onGet(CNotificationConditionFactory.maximumDuplicates(value));
                        } else {
                            condition.getData().update(value);
                            callback.onGet(condition);
                        }
                    }
                });
    }

    /**
     * Shows a numeric prompt, prefilled with defValue when given, and hands a strictly positive
     * integer to the callback. Invalid input posts a toast through CApplication.BUS instead of
     * calling the callback.
     */
    private void showNumberDialog(String title, String hint, Integer defValue,
                                  final ConditionCallback<Integer> callback) {
        final EditText input = new EditText(activity);
        input.setHint(hint);
        AlertDialog dialog = new AlertDialogPaddedBuilder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // For example "30" yields 30 and "0" fails the positive check; "", "abc"
                        // or a value past Integer.MAX_VALUE such as "3000000000" throws
                        // NumberFormatException.
                        String val = input.getText().toString();
                        int maxDuplicates;
                        try {
                            maxDuplicates = Integer.parseInt(val);
                            if (maxDuplicates <= 0) {
                                CApplication.BUS.post(new ToastEvent("Value must be positive", Toast.LENGTH_SHORT));
                                return;
                            }
                        } catch (NumberFormatException e) {
                            CApplication.BUS.post(new ToastEvent("Input proper value", Toast.LENGTH_SHORT));
                            return;
                        }
                        callback.onGet(maxDuplicates);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        final EditText et = input;
        // Set after create but before show, so the keyboard offers digits only; no sign flag is
        // added here, unlike in the range dialog.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (defValue != null) {
            et.setText(String.valueOf(defValue));
        }
        dialog.show();
    }

    /**
     * Reads the current min and max RSSI as defaults, then creates or updates the condition from
     * the two entered values in order, e.g. {-90, -50} becomes min -90 and max -50.
     */
    private void showSignalStrengthDialog(final CSignalStrengthCondition condition,
                                          final ConditionCallback<CNotificationCondition> callback) {
        Integer minRssi = null, maxRssi = null;
        if (condition != null) {
            minRssi = condition.getData().getMinRssi();
            maxRssi = condition.getData().getMaxRssi();
        }
        showRangeDialog("Signal Strength", minRssi, maxRssi, new ConditionCallback<int[]>() {
            @Override
            public void onGet(int[] value) {
                if (condition == null) {
                    callback.onGet(CNotificationConditionFactory.signalStrength(value[0], value[1]));
                } else {
                    condition.getData().update(value[0], value[1]);
                    callback.onGet(condition);
                }
            }
        });
    }

    /**
     * Same flow as the signal strength dialog, with the pair read as from-age and to-age.
     */
    private void showAgeDialog(final CAgeCondition condition,
                               final ConditionCallback<CNotificationCondition> callback) {
        Integer fromAge = null, toAge = null;
        if (condition != null) {
            fromAge = condition.getData().getFromAge();
            toAge = condition.getData().getToAge();
        }
        showRangeDialog("Age", fromAge, toAge, new ConditionCallback<int[]>() {
            @Override
            public void onGet(int[] value) {
                if (condition == null) {
                    callback.onGet(CNotificationConditionFactory.age(value[0], value[1]));
                } else {
                    condition.getData().update(value[0], value[1]);
                    callback.onGet(condition);
                }
            }
        });
    }

    /**
     * Shows two signed numeric fields and hands {from, to} to the callback when both parse. From
     * is checked first, so when both are invalid only the from toast appears; the values are
     * passed on in entered order without comparing them.
     */
    private void showRangeDialog(String title, Integer from, Integer to,
                                 final ConditionCallback<int[]> callback) {
        final View view = getLayoutInflater().inflate(R.layout.frame_range, null);
        AlertDialog dialog = new AlertDialogPaddedBuilder(activity).setTitle(title).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int[] result = new int[2];
                        String fromStr = ((EditText) view.findViewById(R.id.from)).getText().toString();
                        String toStr = ((EditText) view.findViewById(R.id.to)).getText().toString();
                        try {
                            result[0] = Integer.parseInt(fromStr);
                        } catch (NumberFormatException e) {
                            CApplication.BUS.post(new ToastEvent("Invalid \"from\" value", Toast.LENGTH_SHORT));
                            return;
                        }
                        try {
                            result[1] = Integer.parseInt(toStr);
                        } catch (NumberFormatException e) {
                            CApplication.BUS.post(new ToastEvent("Invalid \"to\" value", Toast.LENGTH_SHORT));
                            return;
                        }
                        callback.onGet(result);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The keyboard is requested once the window is shown, with focus on the from field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                KeyboardUtils.showKeyboard(activity, (EditText) ((AlertDialog) dialogInterface)
                        .findViewById(R.id.from));
            }
        });

        EditText fromEditText = ((EditText) view.findViewById(R.id.from));
        EditText toEditText = ((EditText) view.findViewById(R.id.to));
        // The signed flag allows negative entries such as an RSSI of -70.
        fromEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        toEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (from != null) {
            fromEditText.setText(String.valueOf(from));
            // Places the cursor after the prefilled from value.
            fromEditText.setSelection(fromEditText.length());
        }
        if (to != null) {
            toEditText.setText(String.valueOf(to));
        }
        dialog.show();
    }

    /**
     * Runs after the view exists, so the toolbar subtitle can be set here.
     */
    @Override
    public void onStart() {
        super.onStart();
        // No root yet, so And or Or is offered. Picking one creates an empty root, and cancelling
        // the chooser closes the whole editor.
        if (baseType == -1) {
            // A chooser that exists but is no longer showing was already answered or dismissed, so
            // it is not shown again.
            if (baseConditionDialog != null && !baseConditionDialog.isShowing()) {
                return;
            }
            // A chooser still showing from an earlier start is replaced, so only one is open at a
            // time.
            if (baseConditionDialog != null) {
                baseConditionDialog.dismiss();
            }
            baseConditionDialog = addNewCondition(true, new ConditionCallback<Integer>() {
                @Override
                public void onGet(Integer value) {
                    baseType = value;
                    if (baseType == 131) {
                        baseCondition = (CAndOrCondition) CNotificationConditionFactory.and();
                    } else {
                        baseCondition = (CAndOrCondition) CNotificationConditionFactory.or();
                    }
                    updateSubtitle();
                }
            });
            // Picking an item dismisses the chooser without cancelling it, so this listener only
            // runs when the chooser is cancelled, such as by back.
            baseConditionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dismiss();
                }
            });
        } else {
            updateSubtitle();
        }
    }

    private void updateSubtitle() {
        if (!baseCondition.isOr()) {
            toolbar.setSubtitle("Root Condition: And");
        } else {
            toolbar.setSubtitle("Root Condition: Or");
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated before the list view is torn down.
        unregisterForContextMenu(list);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Leaves the menu without this fragment's items while the fragment is not marked visible
        // to the user.
        if (!getUserVisibleHint()) {
            return;
        }
        // Items get their own listener so a choice is routed straight to this fragment's
        // onContextItemSelected.
        MenuItem.OnMenuItemClickListener clickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onContextItemSelected(item);
                return true;
            }
        };
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        CNotificationCondition item = adapter.getItem(info.position);
        if (EDITABLE_TYPES.contains(CNotificationConditionFactory.getType(item))) {
            menu.add(0, R.id.action_edit, 0, "Edit").setOnMenuItemClickListener(clickListener);
        }
        menu.add(0, R.id.action_delete, 0, "Delete").setOnMenuItemClickListener(clickListener);
    }

    /**
     * Resolves the row from the menu info; Delete removes the condition from both the root and the
     * adapter, and Edit reuses the same editor as a tap.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CNotificationCondition condition = adapter.getItem(menuInfo.position);
        if (item.getItemId() == R.id.action_edit) {
            onEditCondition(condition);
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            if (condition != null) {
                baseCondition.removeCondition(condition);
                adapter.remove(condition);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows a list chooser and reports the code at the chosen index, e.g. "Gender" at index 7 in
     * ITEMS gives TYPES[7] = 6, and "Or" in the root chooser gives 132. Returns the shown dialog
     * so onStart can track it.
     */
    private AlertDialog addNewCondition(final boolean base,
                                        final ConditionCallback<Integer> callback) {
        return new AlertDialogPaddedBuilder(activity)
                .setTitle(base ? "Choose Root Condition" : "Choose Condition")
                .setItems(base ? BASE_ITEMS : ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onGet(base ? BASE_TYPES[i] : TYPES[i]);
                    }
                })
                .show();
    }

    /**
     * Receives both new and edited conditions, including roots saved by nested editors.
     */
    @Override
    public void onGet(CNotificationCondition value) {
        // The containment check keeps an edited condition, already in the root, from being added
        // twice.
        if (!baseCondition.contains(value)) {
            baseCondition.addCondition(value);
            adapter.add(value);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the back press was consumed. A nested editor gets the first chance, and an
     * empty root closes without a prompt; otherwise a save prompt is shown once, and both answers
     * close the editor.
     */
    public boolean onBackPressed() {
        if (upperDialog != null && upperDialog.isAdded() && upperDialog.onBackPressed()) {
            return true;
        } else {
            if (baseCondition.getConditions().isEmpty()) {
                return false;
            }
            if (!asked) {
                asked = true;
                new AlertDialogPaddedBuilder(activity)
                        .setTitle(R.string.title_attention)
                        .setMessage("Do you want to save your changes before exiting?")
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                save();
                                dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Clearing the flag on any dismissal lets a later back press
                                // prompt again.
                                asked = false;
                            }
                        })
                        .show();
                return true;
            }
            // Reached while a prompt is already showing, so the default back behaviour runs.
            return false;
        }
    }

    /**
     * Delivers the root only if it has at least one child and the parent fragment implements
     * ConditionCallback; an editor without a parent fragment, or with an empty root, delivers
     * nothing.
     */
    private void save() {
        if (!baseCondition.getConditions().isEmpty() && getParentFragment() instanceof ConditionCallback) {
            ((ConditionCallback) getParentFragment()).onGet(baseCondition);
        }
    }
}
