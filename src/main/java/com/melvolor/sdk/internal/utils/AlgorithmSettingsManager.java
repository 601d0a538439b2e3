/*
 * Keeps the tunable parameters of several positioning algorithms in seven settings groups, each
 * backed by its own SharedPreferences file, and hands them out through one shared manager object.
 * Every group stages edits in the same way. The first setter opens an Editor and records the value
 * both in it and in a field. While that editor is open, the getters return the fields; otherwise
 * they read the stored value, falling back to a default. save() applies the editor, clearChanges()
 * drops it, and resetToDefaults() stages defaults that still need save(). The manager's reset(),
 * cancel() and save() run the matching step on all seven groups.
 */
package com.melvolor.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvolor.sdk.CApplication;

/**
 * Process-wide access point that owns exactly one instance of each settings group. Callers get the
 * groups through the accessors and commit or discard edits for all of them at once with save(),
 * cancel() or reset().
 */
public class AlgorithmSettingsManager {
    /**
     * Created eagerly when the class is initialised, so the first get() builds all seven groups.
     * Each group constructor opens its preferences file through CApplication.instance() and loads
     * its current values at that moment.
     */
    private static final AlgorithmSettingsManager instance = new AlgorithmSettingsManager();

    /**
     * Every group has a separate preferences file, editor and field set. A pending edit in one
     * group never affects another, and each group has to be saved or cancelled on its own unless
     * the manager-wide methods below are used.
     */
    private final GlobalSettings globalSettings = new GlobalSettings();
    private final WeightedSettings weightedSettings = new WeightedSettings();
    private final SimpleSettings simpleSettings = new SimpleSettings();


    private final FingerprintingSimpleSettings fingerprintingSimpleSettings = new FingerprintingSimpleSettings();
    private final InertialSettings inertialSettings = new InertialSettings();
    private final NewPositionSettings positionSettings = new NewPositionSettings();

    private final SampleAndAverageSettings sampleAndAverageSettings = new SampleAndAverageSettings();

    /**
     * Private, so the static field above holds the only instance.
     */
    private AlgorithmSettingsManager() {}

    /**
     * Returns the same object on every call. Any edit staged by one caller, even one not yet
     * saved, is seen by every other caller's getters and is committed or dropped by whichever
     * caller next calls save() or cancel().
     */
    public static AlgorithmSettingsManager get() {
        return instance;
    }

    /**
     * This accessor and those below return the live group objects held in the final fields, so
     * setters called on the result act directly on the shared state.
     */
    public GlobalSettings global() {
        return globalSettings;
    }

    public WeightedSettings weighted() {
        return weightedSettings;
    }

    public SimpleSettings simple() {
        return simpleSettings;
    }

    public SampleAndAverageSettings sampleAndAverage() { return sampleAndAverageSettings; }

    public FingerprintingSimpleSettings fingerprintingSimple() {
        return fingerprintingSimpleSettings;
    }

    public InertialSettings inertial() {
        return inertialSettings;
    }

    /**
     * Each group stages its defaults and applies them at once, in the order shown. Because
     * resetToDefaults() reuses an editor that is already open, any staged put for a key the
     * defaults do not cover is committed too. For example, a pending weighted().setLimitsNumber(5)
     * is written here, because the weighted defaults include no limits key.
     */
    public void reset() {
        globalSettings.resetToDefaults().save();
        simpleSettings.resetToDefaults().save();
        weightedSettings.resetToDefaults().save();
        fingerprintingSimpleSettings.resetToDefaults().save();
        inertialSettings.resetToDefaults().save();
        positionSettings.resetToDefaults().save();
        //SampleAndAverage
        sampleAndAverageSettings.resetToDefaults().save();
    }

    /**
     * Nothing is written. Each group drops its open editor, so its getters go back to the stored
     * values. The groups that have a load() method also refresh their fields from storage.
     */
    public void cancel() {
        globalSettings.clearChanges();
        simpleSettings.clearChanges();
        weightedSettings.clearChanges();
        fingerprintingSimpleSettings.clearChanges();
        inertialSettings.clearChanges();
        positionSettings.clearChanges();
        //SampleAndAverage
        sampleAndAverageSettings.clearChanges();
    }

    /**
     * Commits every group that has an open editor. Groups without one only reset their editor
     * reference (and reload, where they have load()). apply() updates the in-memory preferences
     * immediately and writes to disk in the background without returning a result, so this method
     * reports nothing about the write.
     */
    public void save() {
        globalSettings.save();
        simpleSettings.save();
        weightedSettings.save();
        fingerprintingSimpleSettings.save();
        inertialSettings.save();
        positionSettings.save();
        //SampleAndAverage
        sampleAndAverageSettings.save();
    }

    /**
     * Returns the NewPositionSettings group. reset(), cancel() and save() above include it like
     * the other groups.
     */
    public NewPositionSettings position() {
        return positionSettings;
    }

    /**
     * The three steps every group supports. Each returns the group itself, which lets reset()
     * chain resetToDefaults().save().
     */
    interface IAlgorithmManager {
        IAlgorithmManager save();
        IAlgorithmManager clearChanges();
        IAlgorithmManager resetToDefaults();
    }

    /**
     * Holds the update rate and distance threshold plus a set of boolean switches, stored in the
     * preferences file named by KEY_POSITION_ALGORITHM. Its save() and clearChanges() work
     * differently from the other groups: save() keeps the fields as they are, and clearChanges()
     * reloads them one getter at a time instead of through a load() method.
     */
    public static class GlobalSettings implements IAlgorithmManager {
        /**
         * Used both as the preferences file name and as the prefix of every key, giving keys such
         * as "global_algorithm_settings.UPDATE_RATE". Changing it points the group at a different,
         * empty file, so every getter would return its default until new values are saved.
         */
        private static final String KEY_POSITION_ALGORITHM = "global_algorithm_settings";

        private static final String KEY_POSITION_ALGORITHM_UPDATE_RATE = KEY_POSITION_ALGORITHM + ".UPDATE_RATE";
        private static final String KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD = KEY_POSITION_ALGORITHM + ".DISTANCE_THRESHOLD";

        private static final String KEY_POSITION_ALGORITHM_SAMPLE_AND_AVERAGE_ENABLED = KEY_POSITION_ALGORITHM + ".SAMPLE_AND_AVERAGE_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_SIMPLE_ENABLED = KEY_POSITION_ALGORITHM + ".SIMPLE_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_WEIGHTED_ENABLED = KEY_POSITION_ALGORITHM + ".WEIGHTED_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED = KEY_POSITION_ALGORITHM + ".SIMPLE_FINGERPRINTING_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_INERTIAL_ENABLED = KEY_POSITION_ALGORITHM + ".INERTIAL_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_DIAGNOSTICS_ENABLED = KEY_POSITION_ALGORITHM + ".DIAGNOSTICS_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD_ENABLED = KEY_POSITION_ALGORITHM + ".DISTANCE_THRESHOLD_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED = KEY_POSITION_ALGORITHM + ".DISPLAY_ACTUAL_POSITION_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED = KEY_POSITION_ALGORITHM + ".ALLOW_REDRAW_PATH_ENABLED";
        //New algorithm
        private static final String KEY_POSITION_ALGORITHM_POSITIONING_SETTINGS = KEY_POSITION_ALGORITHM + ".POSITIONING_SETTINGS";

        private static final int DEFAULT_UPDATE_RATE = 250;
        private static final int DEFAULT_DISTANCE_THRESHOLD = 88;

        /**
         * These are instance fields rather than static ones, but they hold fixed values. They are
         * the fallbacks the getters use when a key is absent, and the values resetToDefaults()
         * stages.
         */
        private final boolean DEFAULT_ALGORITHM_SIMPLE_ENABLED = false;
        private final boolean DEFAULT_ALGORITHM_SAMPLE_AND_AVERAGE_ENABLED = false;
        private final boolean DEFAULT_ALGORITHM_WEIGHTED_ENABLED = true;
        private final boolean DEFAULT_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED = false;
        private final boolean DEFAULT_ALGORITHM_INERTIAL_ENABLED = false;
        private final boolean DEFAULT_ALGORITHM_DIAGNOSTICS_ENABLED = false;
        private final boolean DEFAULT_ALGORITHM_DISTANCE_THRESHOLD_ENABLED = true;
        private final boolean DEFAULT_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED = false;
        private final boolean DEFAULT_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED = true;
        //New algorithm
        private final boolean DEFAULT_ALGORITHM_NEW_POSITIONING_ENABLED = true;

        /**
         * The editor is the staging flag for the whole group. While it is null, getters read
         * preferences. While it is non-null, getters return the fields below, which then hold the
         * staged values.
         */
        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        /**
         * These fields are read by the getters only while an edit is pending. They are filled at
         * construction and by clearChanges(), and changed by the setters and resetToDefaults().
         */
        private int updateRate;
        private boolean simpleEnabled;
        private boolean sampleAndAverageEnabled;
        private boolean weightedEnabled;
        private boolean simpleFingerprintingEnabled;
        private boolean inertialEnabled;
        private boolean diagnosticsEnabled;
        private boolean distanceThresholdEnabled;
        private boolean displayActualPositionEnabled;
        private boolean allowRedrawPathEnabled;
        private int distanceThreshold;
        //New algorithm
        private boolean positioningSettings;


        /**
         * The editor is still null here, so each getter reads the stored value or its default, and
         * that value is copied into the matching field.
         */
        private GlobalSettings() {
            preferences = CApplication.instance().getSharedPreferences(KEY_POSITION_ALGORITHM, Context.MODE_PRIVATE);
            updateRate = getUpdateRate();
            simpleEnabled = isSimpleEnabled();
            weightedEnabled = isWeightedEnabled();
            simpleFingerprintingEnabled = isSimpleFingerprintingEnabled();
            inertialEnabled = isInertialEnabled();
            // isDiagnosticsEnabled() returns this same field, so this assignment leaves it at
            // Java's default of false.
            diagnosticsEnabled = isDiagnosticsEnabled();
            distanceThreshold = getDistanceThreshold();
            distanceThresholdEnabled = isDistanceThresholdEnabled();
            displayActualPositionEnabled = isDisplayActualPositionEnabled();
            allowRedrawPathEnabled = isAllowRedrawPathEnabled();
            positioningSettings = isPositioningSettings();
            sampleAndAverageEnabled = isSampleAndAverageEnabled();
        }

        /**
         * For example, after setUpdateRate(500) this returns 500 before save(). After cancel() it
         * returns the stored value again, or 250 if none was ever stored.
         */
        public int getUpdateRate() {
            if (editor != null) {
                return updateRate;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_UPDATE_RATE, DEFAULT_UPDATE_RATE);
        }

        /**
         * Opening the editor switches every getter in this class to the fields. Settings that were
         * not touched then report what their fields hold from construction, the last
         * clearChanges(), or earlier setters and resets. No range check is made on the value.
         */
        public void setUpdateRate(int updateRate) {
            if (editor == null) editor = preferences.edit();
            this.updateRate = updateRate;
            editor.putInt(KEY_POSITION_ALGORITHM_UPDATE_RATE, updateRate);
        }

        public void setSimpleEnabled(boolean simpleEnabled) {
            if (editor == null) editor = preferences.edit();
            this.simpleEnabled = simpleEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_SIMPLE_ENABLED, simpleEnabled);
        }

        /**
         * Follows the same staging steps as the other setters, under the
         * SAMPLE_AND_AVERAGE_ENABLED key.
         */
        public void setSampleAndAverageEnables(boolean sampleAndAverageEnabled) {
            if (editor == null) editor = preferences.edit();
            this.sampleAndAverageEnabled = sampleAndAverageEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_SAMPLE_AND_AVERAGE_ENABLED, sampleAndAverageEnabled);
        }

        public void setWeightedEnabled(boolean weightedEnabled) {
            if (editor == null) editor = preferences.edit();
            this.weightedEnabled = weightedEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_WEIGHTED_ENABLED, weightedEnabled);
        }

        public void setSimpleFingerprintingEnabled(boolean simpleFingerprintingEnabled) {
            if (editor == null) editor = preferences.edit();
            this.simpleFingerprintingEnabled = simpleFingerprintingEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED, simpleFingerprintingEnabled);
        }

        public void setInertialEnabled(boolean inertialEnabled) {
            if (editor == null) editor = preferences.edit();
            this.inertialEnabled = inertialEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_INERTIAL_ENABLED, inertialEnabled);
        }

        /**
         * The fields are not reloaded after the apply, but they already hold the values just
         * committed. Once the editor is null, the getters read preferences, and apply() has
         * already updated preferences in memory.
         */
        @Override
        public IAlgorithmManager save() {
            if (editor != null) {
                editor.apply();
            }

            // Cleared even when no edit was pending, so the next setter always starts a new
            // editor.
            editor = null;

            return this;
        }

        @Override
        public IAlgorithmManager clearChanges() {
            // Dropping the editor discards its uncommitted puts, because nothing was applied. The
            // fields are then reloaded from the stored values, so the next edit starts from them.
            editor = null;
            updateRate = getUpdateRate();
            simpleEnabled = isSimpleEnabled();
            sampleAndAverageEnabled = isSampleAndAverageEnabled();
            weightedEnabled = isWeightedEnabled();
            simpleFingerprintingEnabled = isSimpleFingerprintingEnabled();
            inertialEnabled = isInertialEnabled();
            distanceThresholdEnabled = isDistanceThresholdEnabled();
            displayActualPositionEnabled = isDisplayActualPositionEnabled();
            allowRedrawPathEnabled = isAllowRedrawPathEnabled();
            distanceThreshold = getDistanceThreshold();
            positioningSettings = isPositioningSettings();
            return this;
        }

        @Override
        public IAlgorithmManager resetToDefaults() {
            // Defaults go into the editor and into the matching fields, so getters see them at
            // once; save() commits them, which
            // AlgorithmSettingsManager.reset() does straight away. If an edit is already pending,
            // its editor is reused, so its other puts are committed along with the defaults.
            if (editor == null) editor = preferences.edit();

            // The sample-and-average and positioning switches get no put here. They keep their
            // stored values through a reset, and their fields keep any pending value.
            editor.putInt(KEY_POSITION_ALGORITHM_UPDATE_RATE, DEFAULT_UPDATE_RATE);
            editor.putInt(KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD, DEFAULT_DISTANCE_THRESHOLD);
            editor.putBoolean(KEY_POSITION_ALGORITHM_SIMPLE_ENABLED, DEFAULT_ALGORITHM_SIMPLE_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_WEIGHTED_ENABLED, DEFAULT_ALGORITHM_WEIGHTED_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED, DEFAULT_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_INERTIAL_ENABLED, DEFAULT_ALGORITHM_INERTIAL_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_DIAGNOSTICS_ENABLED, DEFAULT_ALGORITHM_DIAGNOSTICS_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD_ENABLED, DEFAULT_ALGORITHM_DISTANCE_THRESHOLD_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED, DEFAULT_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED, DEFAULT_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED);
            updateRate = DEFAULT_UPDATE_RATE;
            distanceThreshold = DEFAULT_DISTANCE_THRESHOLD;
            simpleEnabled = DEFAULT_ALGORITHM_SIMPLE_ENABLED;
            weightedEnabled = DEFAULT_ALGORITHM_WEIGHTED_ENABLED;
            simpleFingerprintingEnabled = DEFAULT_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED;
            inertialEnabled = DEFAULT_ALGORITHM_INERTIAL_ENABLED;
            distanceThresholdEnabled = DEFAULT_ALGORITHM_DISTANCE_THRESHOLD_ENABLED;
            displayActualPositionEnabled = DEFAULT_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED;
            allowRedrawPathEnabled = DEFAULT_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED;
            return this;
        }

        public boolean isSimpleEnabled() {
            if (editor != null) {
                return simpleEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_SIMPLE_ENABLED, DEFAULT_ALGORITHM_SIMPLE_ENABLED);
        }

        public boolean isWeightedEnabled() {
            if (editor != null) {
                return weightedEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_WEIGHTED_ENABLED, DEFAULT_ALGORITHM_WEIGHTED_ENABLED);
        }

        public boolean isSimpleFingerprintingEnabled() {
            if (editor != null) {
                return simpleFingerprintingEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED, DEFAULT_ALGORITHM_SIMPLE_FINGERPRINTING_ENABLED);
        }

        public boolean isSampleAndAverageEnabled() {
            if (editor != null) {
                return sampleAndAverageEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_SAMPLE_AND_AVERAGE_ENABLED, DEFAULT_ALGORITHM_SAMPLE_AND_AVERAGE_ENABLED);
        }

        public boolean isInertialEnabled() {
            if (editor != null) {
                return inertialEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_INERTIAL_ENABLED, DEFAULT_ALGORITHM_INERTIAL_ENABLED);
        }

        /**
         * Ignores the editor and preferences and returns only the in-memory field. The value is
         * therefore not affected by save(), clearChanges() or resetToDefaults(), and a new
         * instance starts at false.
         */
        public boolean isDiagnosticsEnabled() {
            return diagnosticsEnabled;
        }

        /**
         * Sets only the field. No editor is opened and no key is written, so the value is lost
         * when the process ends.
         */
        public void setDiagnosticsEnabled(boolean diagnosticsEnabled) {
            this.diagnosticsEnabled = diagnosticsEnabled;
        }

        public boolean isDistanceThresholdEnabled() {
            if (editor != null) {
                return distanceThresholdEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD_ENABLED, DEFAULT_ALGORITHM_DISTANCE_THRESHOLD_ENABLED);
        }

        public void setDistanceThresholdEnabled(boolean distanceThresholdEnabled) {
            if (editor == null) editor = preferences.edit();
            this.distanceThresholdEnabled = distanceThresholdEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD_ENABLED, distanceThresholdEnabled);
        }

        public boolean isDisplayActualPositionEnabled() {
            if (editor != null) {
                return displayActualPositionEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED, DEFAULT_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED);
        }

        public void setDisplayActualPositionEnabled(boolean displayActualPositionEnabled) {
            if (editor == null) editor = preferences.edit();
            this.displayActualPositionEnabled = displayActualPositionEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_DISPLAY_ACTUAL_POSITION_ENABLED, displayActualPositionEnabled);
        }

        public boolean isAllowRedrawPathEnabled() {
            if (editor != null) {
                return allowRedrawPathEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED, DEFAULT_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED);
        }

        public void setAllowRedrawPathEnabled(boolean allowRedrawPathEnabled) {
            if (editor == null) editor = preferences.edit();
            this.allowRedrawPathEnabled = allowRedrawPathEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_ALLOW_REDRAW_PATH_ENABLED, allowRedrawPathEnabled);
        }

        /**
         * Falls back to 88 when the key is absent and no edit is pending.
         */
        public int getDistanceThreshold() {
            if (editor != null) {
                return distanceThreshold;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD, DEFAULT_DISTANCE_THRESHOLD);
        }

        public void setDistanceThreshold(int distanceThreshold) {
            if (editor == null) editor = preferences.edit();
            this.distanceThreshold = distanceThreshold;
            editor.putInt(KEY_POSITION_ALGORITHM_DISTANCE_THRESHOLD, distanceThreshold);
        }
        //New algorithm
        public boolean isPositioningSettings() {
            if (editor != null) {
                return positioningSettings;
            }
            // Falls back to true when the key is absent and no edit is pending.
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_POSITIONING_SETTINGS, true);
        }

        /**
         * The argument is stored under the POSITIONING_SETTINGS key and becomes the value
         * isPositioningSettings() reports while the edit is pending.
         */
        public void setPositioningSettings(boolean positionAlgorithm) {
            if (editor == null) editor = preferences.edit();
            this.positioningSettings = positionAlgorithm;
            editor.putBoolean(KEY_POSITION_ALGORITHM_POSITIONING_SETTINGS, positionAlgorithm);
        }
    }

    /**
     * Holds the weighted algorithm's numeric parameters, stored in the file "position_algorithm".
     * Unlike GlobalSettings, both save() and clearChanges() refresh every loaded field through
     * load(). getEbsrValue() turns the stored EBSR index into a value from a fixed table.
     */
    public static class WeightedSettings implements IAlgorithmManager {
        private static final String KEY_POSITION_ALGORITHM = "position_algorithm";

        private static final String KEY_POSITION_ALGORITHM_REMOVE_RATE = KEY_POSITION_ALGORITHM + ".REMOVE_RATE";
        private static final String KEY_POSITION_ALGORITHM_FORMULA_VAR = KEY_POSITION_ALGORITHM + ".FORMULA_VAR";
        private static final String KEY_POSITION_ALGORITHM_WEIGHT_RSSI = KEY_POSITION_ALGORITHM + ".RSSI_WEIGHT";
        private static final String KEY_POSITION_ALGORITHM_WEIGHT_TRIANGULATION = KEY_POSITION_ALGORITHM + ".TRIANGULATION_WEIGHT";
        private static final String KEY_POSITION_ALGORITHM_POWER_VALUE = KEY_POSITION_ALGORITHM + ".POWER_VALUE";
        private static final String KEY_POSITION_ALGORITHM_ENABLE_WEIGHTS = KEY_POSITION_ALGORITHM + ".ENABLE_WEIGHTS";

        private static final String KEY_POSITION_ALGORITHM_EBSR = KEY_POSITION_ALGORITHM + ".EBSR";
        private static final String KEY_POSITION_ALGORITHM_ENABLE_EBSR = KEY_POSITION_ALGORITHM + ".ENABLE_EBSR";
        private static final String KEY_POSITION_ALGORITHM_LIMITS_NUMBER = KEY_POSITION_ALGORITHM + ".LIMITS_NUMBER";

        /**
         * DEFAULT_RSSI is the fallback for the FORMULA_VAR key, whose field is rssi.
         * DEFAULT_TRILATERATION_WEIGHT is the fallback for the TRIANGULATION_WEIGHT key.
         */
        private static final int DEFAULT_REMOVE_RATE = 3000;
        private static final int DEFAULT_RSSI = 90;
        private static final float DEFAULT_RSSI_WEIGHT = 1.0f;
        private static final float DEFAULT_TRILATERATION_WEIGHT = 0.0f;
        private static final int DEFAULT_POWER_VALUE = -57;
        private static final boolean DEFAULT_ENABLE_WEIGHTS = true;
        /**
         * This is an index into EBSR_VALUES, not a value from it. Index 4 gives -60.
         */
        private static final int DEFAULT_EBSR = 4;
        private static final boolean DEFAULT_EBSR_ENABLED = false;

        private static final boolean DEFAULT_LIMITS_NUMBER_ENABLED = false;
        /**
         * Also the value getLimitsNumber() returns during a pending edit, as explained there.
         */
        private static final int DEFAULT_LIMITS_NUMBER = 3;

        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;


        private int removeRate;
        private int rssi;
        private float rssiWeight;
        private float trilaterationWeight;
        private int powerValue;
        private boolean enableWeights;
        private int ebsr;
        private boolean ebsrEnabled;
        private boolean limitsNumberEnabled;
        private int limitsNumber;
        /**
         * Index 0 gives -40, and each further index subtracts 5, down to -80 at index 8. In
         * general the value is -40 - 5 × index, for indexes 0 to 8 only.
         */
        private static final int[] EBSR_VALUES = {-40, -45, -50, -55, -60, -65, -70, -75, -80};


        /**
         * load() runs while the editor is still null, so the fields are filled from storage.
         */
        private WeightedSettings() {
            preferences = CApplication.instance().getSharedPreferences(KEY_POSITION_ALGORITHM, Context.MODE_PRIVATE);
            load();
        }

        /**
         * Must run with the editor null. Otherwise each getter would return its own field and this
         * method would change nothing, which is why save() and clearChanges() clear the editor
         * first. limitsNumberEnabled is not loaded here.
         */
        private void load() {
            removeRate = getRemoveRate();
            rssi = getFormulaVariable();
            rssiWeight = getRssiWeight();
            trilaterationWeight = getTriangulationWeight();
            powerValue = getPowerValue();
            enableWeights = isWeightsEnabled();
            ebsr = getEbsr();
            ebsrEnabled = isEbsrEnabled();
            limitsNumber = getLimitsNumber();


        }

        /**
         * Falls back to 3000 when the key is absent and no edit is pending.
         */
        public int getRemoveRate() {

            if (editor != null) {
                return removeRate;
            }


            return preferences.getInt(KEY_POSITION_ALGORITHM_REMOVE_RATE, DEFAULT_REMOVE_RATE);
        }

        /**
         * Reads the FORMULA_VAR key. The matching field is named rssi.
         */
        public int getFormulaVariable() {

            if (editor != null) {
                return rssi;
            }


            return preferences.getInt(KEY_POSITION_ALGORITHM_FORMULA_VAR, DEFAULT_RSSI);
        }

        public float getRssiWeight() {

            if (editor != null) {
                return rssiWeight;
            }


            return preferences.getFloat(KEY_POSITION_ALGORITHM_WEIGHT_RSSI, DEFAULT_RSSI_WEIGHT);
        }

        public float getTriangulationWeight() {
            if (editor != null) {
                return trilaterationWeight;
            }
            return preferences.getFloat(KEY_POSITION_ALGORITHM_WEIGHT_TRIANGULATION, DEFAULT_TRILATERATION_WEIGHT);
        }

        public boolean isWeightsEnabled() {
            if (editor != null) {
                return enableWeights;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_ENABLE_WEIGHTS, DEFAULT_ENABLE_WEIGHTS);
        }

        public int getEbsr() {
            if (editor != null) {
                return ebsr;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_EBSR, DEFAULT_EBSR);
        }

        /**
         * Looks up the current index, including a pending one, in EBSR_VALUES. For example, the
         * default 4 gives -60 and 8 gives -80. Nothing here or in setEbsr bounds the index, so any
         * value outside 0 to 8, whether staged or stored, makes this throw
         * ArrayIndexOutOfBoundsException.
         */
        public int getEbsrValue() {
            return EBSR_VALUES[getEbsr()];
        }

        /**
         * While an edit is pending, the staged limit is returned only if limitsNumberEnabled is
         * true. No member of this class assigns that field, so it stays false and this branch
         * returns 3.
         */
        public int getLimitsNumber() {
            if (editor != null) {
                if (!limitsNumberEnabled) {
                    return DEFAULT_LIMITS_NUMBER;
                }
                return limitsNumber;
            }
            // With no edit pending, the stored limit is returned directly and limitsNumberEnabled
            // is not consulted.
            return preferences.getInt(KEY_POSITION_ALGORITHM_LIMITS_NUMBER, DEFAULT_LIMITS_NUMBER);
        }


        /**
         * The reload after the apply refreshes the fields. When the next setter opens a new
         * editor, the getters for untouched settings then report what was just stored.
         */
        @Override
        public IAlgorithmManager save() {
            if (editor != null) {
                editor.apply();
            }

            editor = null;
            load();

            return this;
        }

        /**
         * Drops the staged puts. load() then runs with the editor already null, so the fields take
         * the stored values again.
         */
        @Override
        public IAlgorithmManager clearChanges() {
            editor = null;
            load();
            return this;
        }

        /**
         * Only the editor receives the defaults, and the fields keep their earlier values. Until
         * save() reloads them, the getters report the pre-reset values. The limits number gets no
         * put, so its stored value is kept.
         */
        @Override
        public IAlgorithmManager resetToDefaults() {
            if (editor == null) editor = preferences.edit();
            editor.putInt(KEY_POSITION_ALGORITHM_REMOVE_RATE, DEFAULT_REMOVE_RATE);
            editor.putInt(KEY_POSITION_ALGORITHM_FORMULA_VAR, DEFAULT_RSSI);
            editor.putFloat(KEY_POSITION_ALGORITHM_WEIGHT_RSSI, DEFAULT_RSSI_WEIGHT);
            editor.putFloat(KEY_POSITION_ALGORITHM_WEIGHT_TRIANGULATION, DEFAULT_TRILATERATION_WEIGHT);
            editor.putInt(KEY_POSITION_ALGORITHM_POWER_VALUE, DEFAULT_POWER_VALUE);
            editor.putBoolean(KEY_POSITION_ALGORITHM_ENABLE_WEIGHTS, DEFAULT_ENABLE_WEIGHTS);
            editor.putInt(KEY_POSITION_ALGORITHM_EBSR, DEFAULT_EBSR);
            editor.putBoolean(KEY_POSITION_ALGORITHM_ENABLE_EBSR, DEFAULT_EBSR_ENABLED);
            return this;
        }

        /**
         * Each setter below follows the same steps: open the editor if needed, update the field,
         * then stage the put. Nothing is stored until save().
         */
        public void setRemoveRate(int removeRate) {
            if (editor == null) editor = preferences.edit();
            this.removeRate = removeRate;
            editor.putInt(KEY_POSITION_ALGORITHM_REMOVE_RATE, removeRate);
        }

        public void setFormulaVariable(int rssi) {
            if (editor == null) editor = preferences.edit();
            this.rssi = rssi;
            editor.putInt(KEY_POSITION_ALGORITHM_FORMULA_VAR, rssi);
        }

        public void setRssiWeight(float rssiWeight) {
            if (editor == null) editor = preferences.edit();
            this.rssiWeight = rssiWeight;
            editor.putFloat(KEY_POSITION_ALGORITHM_WEIGHT_RSSI, rssiWeight);
        }

        public void setTriangulationWeight(float trilaterationWeight) {
            if (editor == null) editor = preferences.edit();
            this.trilaterationWeight = trilaterationWeight;
            editor.putFloat(KEY_POSITION_ALGORITHM_WEIGHT_TRIANGULATION, trilaterationWeight);
        }

        public int getPowerValue() {
            if (editor != null) {
                return powerValue;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_POWER_VALUE, DEFAULT_POWER_VALUE);
        }

        public boolean isEbsrEnabled() {
            if (editor != null) {
                return ebsrEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_ENABLE_EBSR, DEFAULT_EBSR_ENABLED);
        }

        public void setPowerValue(int powerValue) {
            if (editor == null) editor = preferences.edit();
            this.powerValue = powerValue;
            editor.putInt(KEY_POSITION_ALGORITHM_POWER_VALUE, powerValue);
        }

        public void setWeightsEnabled(boolean enableWeights) {
            if (editor == null) editor = preferences.edit();
            this.enableWeights = enableWeights;
            editor.putBoolean(KEY_POSITION_ALGORITHM_ENABLE_WEIGHTS, enableWeights);
        }

        /**
         * The value is the EBSR_VALUES index used by getEbsrValue(), not a value from the table.
         */
        public void setEbsr(int ebsr) {
            if (editor == null) editor = preferences.edit();
            this.ebsr = ebsr;
            editor.putInt(KEY_POSITION_ALGORITHM_EBSR, ebsr);
        }

        public void setEbsrEnabled(boolean ebsrEnabled) {
            if (editor == null) editor = preferences.edit();
            this.ebsrEnabled = ebsrEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_ENABLE_EBSR, ebsrEnabled);
        }

        /**
         * For example, after setLimitsNumber(5), getLimitsNumber() still returns 3 until save().
         * After save() it reads the stored 5.
         */
        public void setLimitsNumber(int limitsNumber) {
            if (editor == null) editor = preferences.edit();
            this.limitsNumber = limitsNumber;
            editor.putInt(KEY_POSITION_ALGORITHM_LIMITS_NUMBER, limitsNumber);
        }


    }

    /**
     * A single window-size setting in the file "simple_algorithm_settings", defaulting to 1000.
     * Neither save() nor clearChanges() updates the field; once the editor is null, the getter
     * reads preferences anyway.
     */
    public static class SimpleSettings implements IAlgorithmManager {
        private static final String KEY_POSITION_ALGORITHM = "simple_algorithm_settings";

        private static final String KEY_POSITION_ALGORITHM_WINDOW_SIZE = KEY_POSITION_ALGORITHM + ".WINDOW_SIZE";

        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        private static final int DEFAULT_WINDOW_SIZE = 1000;

        private int windowSize;

        /**
         * The editor is null at this point, so the field takes the stored value or 1000.
         */
        private SimpleSettings() {
            preferences = CApplication.instance().getSharedPreferences(KEY_POSITION_ALGORITHM, Context.MODE_PRIVATE);
            windowSize = getWindowSize();
        }

        public int getWindowSize() {
            if (editor != null) {
                return windowSize;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_WINDOW_SIZE, DEFAULT_WINDOW_SIZE);
        }

        public void setWindowSize(int windowSize) {
            if (editor == null) editor = preferences.edit();
            this.windowSize = windowSize;
            editor.putInt(KEY_POSITION_ALGORITHM_WINDOW_SIZE, windowSize);
        }

        /**
         * Commits the staged window size. Later reads come from preferences, which apply() has
         * already updated in memory.
         */
        @Override
        public IAlgorithmManager save() {
            if (editor != null) {
                editor.apply();
            }

            editor = null;

            return this;
        }

        /**
         * After this the field may still hold a discarded staged value. The getter ignores the
         * field until a setter or resetToDefaults() opens a new editor.
         */
        @Override
        public IAlgorithmManager clearChanges() {
            editor = null;
            return this;
        }

        /**
         * The field is not updated. Until save(), getWindowSize() returns whatever the field last
         * held. After save(), it reads 1000 from preferences.
         */
        @Override
        public IAlgorithmManager resetToDefaults() {
            if (editor == null) editor = preferences.edit();

            editor.putInt(KEY_POSITION_ALGORITHM_WINDOW_SIZE, DEFAULT_WINDOW_SIZE);
            return this;
        }
    }

    /**
     * Log base and movement limits for the sample-and-average algorithm. All three are loaded at
     * construction; only the log base is restored by a reset.
     */
    public static class SampleAndAverageSettings implements IAlgorithmManager {
        /**
         * Used as the file name and key prefix, as in the other groups.
         */
        private static final String KEY_POSITION_ALGORITHM = "sample_and_average_algorithm_settings";

        private static final String KEY_POSITION_ALGORITHM_RSSI_RANGE_LOG_BASE = KEY_POSITION_ALGORITHM + ".LOG_BASE";
        private static final String KEY_POSITION_ALGORITHM_RSSI_MOVEMENT_LIMIT = KEY_POSITION_ALGORITHM + ".MOVEMENT_LIMIT";
        private static final String KEY_POSITION_ALGORITHM_RSSI_WIDE_MOVEMENT_LIMIT = KEY_POSITION_ALGORITHM + ".WIDE_MOVEMENT_LIMIT";

        private static final int DEFAULT_LOG_BASE = 10000; //Exponent base for RSSI value log scaling.
        /**
         * Both movement limits fall back to 3 when their keys are absent.
         */
        private static final int DEFAULT_MOVEMENT_LIMIT_METERS = 3;
        private static final int DEFAULT_WIDE_MOVEMENT_LIMIT_METERS = 3;

        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        private int rssiRangeLogBase;
        private int movementLimit;
        private int wideMovementLimit;

        /**
         * The editor is null here, so load() fills all three fields from storage.
         */
        private SampleAndAverageSettings() {
            preferences = CApplication.instance().getSharedPreferences(KEY_POSITION_ALGORITHM, Context.MODE_PRIVATE);
            load();
        }

        /**
         * Like WeightedSettings.load(), this must run while the editor is null, or each getter
         * returns its own field unchanged.
         */
        private void load() {
            rssiRangeLogBase = getRssiRangeLogBase();
            movementLimit = getMovementLimit();
            wideMovementLimit = getWideMovementLimit();
        }

        public int getRssiRangeLogBase() {
            if (editor != null) {
                return rssiRangeLogBase;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_RSSI_RANGE_LOG_BASE, DEFAULT_LOG_BASE);
        }

        public void setRssiRangeLogBase(int logBase) {
            if (editor == null) editor = preferences.edit();
            this.rssiRangeLogBase = logBase;
            editor.putInt(KEY_POSITION_ALGORITHM_RSSI_RANGE_LOG_BASE, logBase);
        }

        public int getMovementLimit() {
            if (editor != null) {
                return movementLimit;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_RSSI_MOVEMENT_LIMIT, DEFAULT_MOVEMENT_LIMIT_METERS);
        }

        public void setMovementLimit(int limit) {
            if (editor == null) editor = preferences.edit();
            this.movementLimit = limit;
            editor.putInt(KEY_POSITION_ALGORITHM_RSSI_MOVEMENT_LIMIT, limit);
        }

        public int getWideMovementLimit() {
            if (editor != null) {
                return wideMovementLimit;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_RSSI_WIDE_MOVEMENT_LIMIT, DEFAULT_WIDE_MOVEMENT_LIMIT_METERS);
        }

        public void setWideMovementLimit(int limit) {
            if (editor == null) editor = preferences.edit();
            this.wideMovementLimit = limit;
            editor.putInt(KEY_POSITION_ALGORITHM_RSSI_WIDE_MOVEMENT_LIMIT, limit);
        }


        /**
         * Reloads all three fields after the apply, so a later edit starts from the committed
         * values.
         */
        @Override
        public IAlgorithmManager save() {
            if (editor != null) {
                editor.apply();
            }

            editor = null;
            load();

            return this;
        }

        @Override
        public IAlgorithmManager clearChanges() {
            editor = null;
            load();
            return this;
        }

        /**
         * Only the log-base put is staged, and the fields are untouched. Any pending
         * movement-limit puts stay in the editor and are committed by the next save().
         */
        @Override
        public IAlgorithmManager resetToDefaults() {
            if (editor == null) editor = preferences.edit();

            editor.putInt(KEY_POSITION_ALGORITHM_RSSI_RANGE_LOG_BASE, DEFAULT_LOG_BASE);
            return this;
        }
    }

    /**
     * A single switch in the file "fingerprinting_simple_algorithm_settings", defaulting to true.
     * It follows the same staging steps as SimpleSettings, without reloading the field.
     */
    public static class FingerprintingSimpleSettings implements IAlgorithmManager {
        private static final String KEY_POSITION_ALGORITHM = "fingerprinting_simple_algorithm_settings";

        private static final String KEY_POSITION_ALGORITHM_ALLOW_CHANGING_FLOORS = KEY_POSITION_ALGORITHM + ".ALLOW_CHANGING_FLOORS";

        private static final boolean DEFAULT_ALLOW_CHANGING_FLOORS = true;

        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        private boolean allowChangingFloors;

        /**
         * The editor is null here, so the field takes the stored switch or true.
         */
        private FingerprintingSimpleSettings() {
            preferences = CApplication.instance().getSharedPreferences(KEY_POSITION_ALGORITHM, Context.MODE_PRIVATE);
            allowChangingFloors = isAllowChangingFloors();
        }

        /**
         * The pair is named setAllowChangingFloorsEnabled and isAllowChangingFloors, and both use
         * the same ALLOW_CHANGING_FLOORS key.
         */
        public void setAllowChangingFloorsEnabled(boolean isEnabled) {
            if (editor == null) editor = preferences.edit();
            this.allowChangingFloors = isEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_ALLOW_CHANGING_FLOORS, isEnabled);
        }

        public boolean isAllowChangingFloors() {
            if (editor != null) {
                return allowChangingFloors;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_ALLOW_CHANGING_FLOORS, DEFAULT_ALLOW_CHANGING_FLOORS);
        }

        @Override
        public IAlgorithmManager save() {
            if (editor != null) {
                editor.apply();
            }

            editor = null;

            return this;
        }

        /**
         * Drops the staged put without touching the field. With the editor null, the getter reads
         * preferences again.
         */
        @Override
        public IAlgorithmManager clearChanges() {
            editor = null;
            return this;
        }

        /**
         * The field is not set. Until save(), the getter returns the field's earlier value.
         */
        @Override
        public IAlgorithmManager resetToDefaults() {
            if (editor == null) editor = preferences.edit();

            editor.putBoolean(KEY_POSITION_ALGORITHM_ALLOW_CHANGING_FLOORS, DEFAULT_ALLOW_CHANGING_FLOORS);
            return this;
        }
    }

    /**
     * Three switches and four integers for the inertial algorithm, stored in the file
     * "inertial_algorithm_settings". save() and clearChanges() both refresh the seven fields
     * through load().
     */
    public static class InertialSettings implements IAlgorithmManager {
        private static final String KEY_POSITION_ALGORITHM = "inertial_algorithm_settings";
        private static final String KEY_POSITION_ALGORITHM_USE_DEFAULT_SETTINGS_ENABLED = KEY_POSITION_ALGORITHM + ".USE_DEFAULT_SETTINGS_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_USE_AZIMUTH_ENABLED = KEY_POSITION_ALGORITHM + ".USE_AZIMUTH_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_USE_COMPUTED_HEADING_ENABLED = KEY_POSITION_ALGORITHM + ".USE_COMPUTED_HEADING_ENABLED";
        private static final String KEY_POSITION_ALGORITHM_AZIMUTH_ROTATION = KEY_POSITION_ALGORITHM + ".AZIMUTH_ROTATION";
        private static final String KEY_POSITION_ALGORITHM_RECORD_TIME = KEY_POSITION_ALGORITHM + ".RECORD_TIME";
        private static final String KEY_POSITION_ALGORITHM_SCALE_X = KEY_POSITION_ALGORITHM + ".SCALE_X";
        private static final String KEY_POSITION_ALGORITHM_SCALE_Y = KEY_POSITION_ALGORITHM + ".SCALE_Y";
        private static final String KEY_POSITION_ALGORITHM_AXIS_ANALYSIS_ENABLED = KEY_POSITION_ALGORITHM + ".AXIS_ANALYSIS_ENABLED";

        private static final boolean DEFAULT_AXIS_ANALYSIS_ENABLED = false;
        private static final boolean DEFAULT_USE_AZIMUTH_ENABLED = true;
        private static final boolean DEFAULT_USE_COMPUTED_HEADING_ENABLED = false;
        private static final boolean DEFAULT_USE_DEFAULT_SETTINGS_ENABLED = true;

        private static final int DEFAULT_AZIMUTH_ROTATION = 125;
        private static final int DEFAULT_RECORD_TIME = 25;
        private static final int DEFAULT_SCALE_X = 70;
        private static final int DEFAULT_SCALE_Y = 50;

        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        private boolean useDefaultSettingsEnabled;
        private boolean useAzimuthEnabled;
        private boolean useComputedHeadingEnabled;
        private int azimuthRotation;
        private int recordTime;
        private int scaleX;
        private int scaleY;

        /**
         * The editor is null here, so load() reads the stored values.
         */
        private InertialSettings() {
            preferences = CApplication.instance().getSharedPreferences(KEY_POSITION_ALGORITHM, Context.MODE_PRIVATE);
            load();
        }

        /**
         * Must run while the editor is null, for the same reason as the other load() methods.
         * save() and clearChanges() both clear the editor first.
         */
        private void load() {
            useDefaultSettingsEnabled = isUseDefaultSettingsEnabled();
            useAzimuthEnabled = isUseAzimuthEnabled();
            useComputedHeadingEnabled = isUseComputedHeadingEnabled();

            azimuthRotation = getAzimuthRotation();
            recordTime = getRecordTime();
            scaleX = getScaleX();
            scaleY = getScaleY();
        }

        /**
         * The reload after the apply lets the fields match what is now stored before the next edit
         * opens an editor.
         */
        @Override
        public IAlgorithmManager save() {
            if (editor != null) {
                editor.apply();
            }

            editor = null;
            load();

            return this;
        }

        @Override
        public IAlgorithmManager clearChanges() {
            editor = null;
            load();
            return this;
        }

        /**
         * Stages defaults for all seven loaded keys but does not update the fields. Until save()
         * reloads them, the getters report the values from before the reset.
         */
        @Override
        public IAlgorithmManager resetToDefaults() {
            if (editor == null) editor = preferences.edit();
            editor.putBoolean(KEY_POSITION_ALGORITHM_AXIS_ANALYSIS_ENABLED, DEFAULT_AXIS_ANALYSIS_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_USE_DEFAULT_SETTINGS_ENABLED, DEFAULT_USE_DEFAULT_SETTINGS_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_USE_COMPUTED_HEADING_ENABLED, DEFAULT_USE_COMPUTED_HEADING_ENABLED);
            editor.putBoolean(KEY_POSITION_ALGORITHM_USE_AZIMUTH_ENABLED, DEFAULT_USE_AZIMUTH_ENABLED);
            editor.putInt(KEY_POSITION_ALGORITHM_AZIMUTH_ROTATION, DEFAULT_AZIMUTH_ROTATION);
            editor.putInt(KEY_POSITION_ALGORITHM_RECORD_TIME, DEFAULT_RECORD_TIME);
            editor.putInt(KEY_POSITION_ALGORITHM_SCALE_X, DEFAULT_SCALE_X);
            editor.putInt(KEY_POSITION_ALGORITHM_SCALE_Y, DEFAULT_SCALE_Y);
            return this;
        }

        public boolean isUseDefaultSettingsEnabled() {
            if (editor != null) {
                return useDefaultSettingsEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_USE_DEFAULT_SETTINGS_ENABLED, DEFAULT_USE_DEFAULT_SETTINGS_ENABLED);
        }

        public void setUseDefaultSettingsEnabled(boolean useDefaultSettingsEnabled) {
            if (editor == null) editor = preferences.edit();
            this.useDefaultSettingsEnabled = useDefaultSettingsEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_USE_DEFAULT_SETTINGS_ENABLED, useDefaultSettingsEnabled);
        }

        public boolean isUseAzimuthEnabled() {
            if (editor != null) {
                return useAzimuthEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_USE_AZIMUTH_ENABLED, DEFAULT_USE_AZIMUTH_ENABLED);
        }

        public void setUseAzimuthEnabled(boolean useAzimuthEnabled) {
            if (editor == null) editor = preferences.edit();
            this.useAzimuthEnabled = useAzimuthEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_USE_AZIMUTH_ENABLED, useAzimuthEnabled);
        }

        public boolean isUseComputedHeadingEnabled() {
            if (editor != null) {
                return useComputedHeadingEnabled;
            }
            return preferences.getBoolean(KEY_POSITION_ALGORITHM_USE_COMPUTED_HEADING_ENABLED, DEFAULT_USE_COMPUTED_HEADING_ENABLED);
        }

        public void setUseComputedHeadingEnabled(boolean useComputedHeadingEnabled) {
            if (editor == null) editor = preferences.edit();
            this.useComputedHeadingEnabled = useComputedHeadingEnabled;
            editor.putBoolean(KEY_POSITION_ALGORITHM_USE_COMPUTED_HEADING_ENABLED, useComputedHeadingEnabled);
        }

        /**
         * Falls back to 125 when the key is absent and no edit is pending. The setters below store
         * values without any range check.
         */
        public int getAzimuthRotation() {
            if (editor != null) {
                return azimuthRotation;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_AZIMUTH_ROTATION, DEFAULT_AZIMUTH_ROTATION);
        }

        public void setAzimuthRotation(int azimuthRotation) {
            if (editor == null) editor = preferences.edit();
            this.azimuthRotation = azimuthRotation;
            editor.putInt(KEY_POSITION_ALGORITHM_AZIMUTH_ROTATION, azimuthRotation);
        }

        public int getRecordTime() {
            if (editor != null) {
                return recordTime;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_RECORD_TIME, DEFAULT_RECORD_TIME);
        }

        public void setRecordTime(int recordTime) {
            if (editor == null) editor = preferences.edit();
            this.recordTime = recordTime;
            editor.putInt(KEY_POSITION_ALGORITHM_RECORD_TIME, recordTime);
        }

        /**
         * The two scale values fall back to 70 and 50 respectively when their keys are absent.
         */
        public int getScaleX() {
            if (editor != null) {
                return scaleX;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_SCALE_X, DEFAULT_SCALE_X);
        }

        public void setScaleX(int scaleX) {
            if (editor == null) editor = preferences.edit();
            this.scaleX = scaleX;
            editor.putInt(KEY_POSITION_ALGORITHM_SCALE_X, scaleX);
        }

        public int getScaleY() {
            if (editor != null) {
                return scaleY;
            }
            return preferences.getInt(KEY_POSITION_ALGORITHM_SCALE_Y, DEFAULT_SCALE_Y);
        }

        public void setScaleY(int scaleY) {
            if (editor == null) editor = preferences.edit();
            this.scaleY = scaleY;
            editor.putInt(KEY_POSITION_ALGORITHM_SCALE_Y, scaleY);
        }
    }

    /**
     * Animation times, a distance, a clearing time and a minimum and maximum count, stored in the
     * file "new_position_settings". Its constructor is public, unlike the other groups. Any extra
     * instance works on the same file but keeps its own editor and fields, so its staged edits are
     * separate from the manager's instance.
     */
    public static class NewPositionSettings implements IAlgorithmManager {
        private static final String KEY_POSITION_ALGORITHM = "new_position_settings";


        /**
         * These keys are written out in full instead of being built from KEY_POSITION_ALGORITHM.
         * Changing that constant would move the file but leave these key names unchanged.
         */
        private static final String KEY_ANIMATE_DOT="new_position_settings.ANIMATE_DOT";
        private static final String KEY_ANIMATE_DOT_ON_LINE="new_position_settings.ANIMATE_DOT_ON_LINE";
        private static final String KEY_MAXIMUM_DISTANCE="new_position_settings.MAXIMUM_DISTANCE";
        private static final String KEY_NUMBER_MILLISECONDS="new_position_settings.NUMBER_MILLISECONDS";
        private static final String KEY_NUMBER_MILLISECONDS_ON_LINE="new_position_settings.NUMBER_MILLISECONDS_ON_LINE";
        private static final String KEY_TIME_FOR_CLEARING="new_position_settings.TIME_FOR_CLEARING";
        private static final String KEY_MAX_NUMBER="new_position_settings.MAX_NUMBER";
        private static final String KEY_MIN_NUMBER="new_position_settings.MIN_NUMBER";

        /**
         * Fallbacks used when a key is absent and values staged by resetToDefaults(). The minimum
         * count defaults to 1 and the maximum to 1000. The setters do not check the two against
         * each other.
         */
        private static final int DEFAULT_ANIMATE_TIME = 2_000;
        private static final int DEFAULT_ANIMATE_TIME_ON_LINE = 2_000;
        private static final int DEFAULT_MAX_DISTANCE = 10;
        private static final int DEFAULT_TIME_FOR_CLEARING = 3_000;
        private static final int DEFAULT_MAX_NUMBER_OF_BEACONS = 1_000;
        private static final int DEFAULT_MIN_NUMBER_OF_BEACONS = 1;

        /**
         * These fields are read by the getters only while an edit is pending. They are refreshed
         * by load().
         */
        private int animateTime;
        private int animateTimeOnLine;
        private int maxDistance;
        private int maxNumber;
        private int minNumber;
        private int timeForClearing;

        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        /**
         * The editor is still null here, so the getters read the stored values into the fields.
         */
        public NewPositionSettings() {
            preferences = CApplication.instance().getSharedPreferences(KEY_POSITION_ALGORITHM, Context.MODE_PRIVATE);
            load();
        }

        /**
         * Must run while the editor is null, or each getter returns its own field and nothing is
         * refreshed.
         */
        private void load() {
            animateTime = getAnimateTime();
            animateTimeOnLine = getAnimateTimeOnLine();
            maxDistance = getMaxDistance();
            maxNumber = getMaxNumber();
            minNumber = getMinNumber();
            timeForClearing = getTimeForClearing();
        }

        /**
         * Reloads the six fields after committing, so the next edit starts from the stored values.
         */
        @Override
        public IAlgorithmManager save() {
            if (editor != null) {
                editor.apply();
            }

            editor = null;
            load();

            return this;
        }

        /**
         * Drops the staged puts and reloads the fields from storage.
         */
        @Override
        public IAlgorithmManager clearChanges() {
            editor = null;
            load();
            return this;
        }

        /**
         * Stages defaults for all six keys. The fields keep their earlier values until save()
         * reloads them, so the getters do not report the defaults before then.
         */
        @Override
        public IAlgorithmManager resetToDefaults() {
            if (editor == null) editor = preferences.edit();
            editor.putInt(KEY_ANIMATE_DOT, DEFAULT_ANIMATE_TIME);
            editor.putInt(KEY_ANIMATE_DOT_ON_LINE, DEFAULT_ANIMATE_TIME_ON_LINE);
            editor.putInt(KEY_MAXIMUM_DISTANCE, DEFAULT_MAX_DISTANCE);
            editor.putInt(KEY_TIME_FOR_CLEARING, DEFAULT_TIME_FOR_CLEARING);
            editor.putInt(KEY_MAX_NUMBER, DEFAULT_MAX_NUMBER_OF_BEACONS);
            editor.putInt(KEY_MIN_NUMBER, DEFAULT_MIN_NUMBER_OF_BEACONS);
            return this;
        }



        /**
         * Falls back to 2000 when the key is absent. The on-line variant below uses the same
         * default under its own key.
         */
        public int getAnimateTime() {
            if (editor != null) {
                return animateTime;
            }
            return preferences.getInt(KEY_ANIMATE_DOT, DEFAULT_ANIMATE_TIME);
        }

        public int getAnimateTimeOnLine() {
            if (editor != null) {
                return animateTimeOnLine;
            }
            return preferences.getInt(KEY_ANIMATE_DOT_ON_LINE, DEFAULT_ANIMATE_TIME_ON_LINE);
        }

        /**
         * Stages the time under the ANIMATE_DOT key. setAnimateTimeOnLine below uses
         * ANIMATE_DOT_ON_LINE.
         */
        public void setAnimateTime(int time) {
            if (editor == null) editor = preferences.edit();
            this.animateTime = time;
            editor.putInt(KEY_ANIMATE_DOT, time);
        }

        public void setAnimateTimeOnLine(int time) {
            if (editor == null) editor = preferences.edit();
            this.animateTimeOnLine = time;
            editor.putInt(KEY_ANIMATE_DOT_ON_LINE, time);
        }

        public int getMaxDistance() {
            if (editor != null) {
                return maxDistance;
            }
            return preferences.getInt(KEY_MAXIMUM_DISTANCE, DEFAULT_MAX_DISTANCE);
        }

        public void setMaxDistance(int maxDistance) {
            if (editor == null) editor = preferences.edit();
            this.maxDistance = maxDistance;
            editor.putInt(KEY_MAXIMUM_DISTANCE, maxDistance);
        }

        public int getTimeForClearing() {
            if (editor != null) {
                return timeForClearing;
            }
            return preferences.getInt(KEY_TIME_FOR_CLEARING, DEFAULT_TIME_FOR_CLEARING);
        }

        public void setTimeForClearing(int timeForClearing) {
            if (editor == null) editor = preferences.edit();
            this.timeForClearing = timeForClearing;
            editor.putInt(KEY_TIME_FOR_CLEARING, timeForClearing);
        }

        /**
         * Falls back to 1000 when the key is absent and no edit is pending. getMinNumber below
         * falls back to 1.
         */
        public int getMaxNumber() {
            if (editor != null) {
                return maxNumber;
            }
            return preferences.getInt(KEY_MAX_NUMBER, DEFAULT_MAX_NUMBER_OF_BEACONS);
        }

        public void setMaxNumber(int maxNumber) {
            if (editor == null) editor = preferences.edit();
            this.maxNumber = maxNumber;
            editor.putInt(KEY_MAX_NUMBER, maxNumber);
        }

        public int getMinNumber() {
            if (editor != null) {
                return minNumber;
            }
            return preferences.getInt(KEY_MIN_NUMBER, DEFAULT_MIN_NUMBER_OF_BEACONS);
        }

        public void setMinNumber(int minNumber) {
            if (editor == null) editor = preferences.edit();
            this.minNumber = minNumber;
            editor.putInt(KEY_MIN_NUMBER, minNumber);
        }
    }
}
