/*
 * Builds notification conditions and maps between conditions, their integer type codes and their
 * data classes. The named builders, signalStrength through or, make a condition from plain
 * arguments. create(type, data) rebuilds a condition from a type code and an already-built
 * CConditionData, and getDataType(type) gives the data class to build for that code, so a caller
 * restoring a condition calls getDataType, fills an instance of that class, then passes it to
 * create. getType goes the other way, from a condition back to its code. Birthday, marriage and
 * has-kids conditions take no arguments and are served as three shared instances.
 */
package com.melvolor.sdk.internal.positioning;

import java.util.Collection;

public class CNotificationConditionFactory {
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    /**
     * getType returns this for null or unrecognised conditions, and getDataType and create throw
     * IllegalArgumentException when given it.
     */
    public static final int TYPE_ERROR = -1;
    /* basic set */
    public static final int TYPE_SIGNAL_STRENGTH = 1;
    public static final int TYPE_MAXIMUM_DUPLICATES = 2;
    public static final int TYPE_MAXIMUM_DAILY_DUPLICATES = 3;
    public static final int TYPE_SINCE_LAST_NOTIFICATION = 4;
    public static final int TYPE_SINCE_ANY_NOTIFICATION = 5;
    /* CUSTOMER related set */
    public static final int TYPE_GENDER = 6;
    public static final int TYPE_BIRTHDAY = 7;
    public static final int TYPE_AGE = 8;
    public static final int TYPE_MARRIAGE = 9;
    public static final int TYPE_HAS_KIDS = 10;
    public static final int TYPE_EMPLOYEE = 11;
    public static final int TYPE_LIKES = 12;
    /* MIXED set */
    public static final int TYPE_AND_OR = 13;
    /**
     * and() and or() both build a CAndOrCondition, which getType reports as TYPE_AND_OR;
     * getDataType and create have no case for these two codes, so they reach the default branch
     * and throw.
     */
    public static final int TYPE_AND = 131;
    public static final int TYPE_OR = 132;

    /**
     * Created once when the class loads and handed out by both the builder method and create, so
     * every caller gets the same instance for these three types.
     */
    private static final CNotificationCondition BIRTHDAY_CONDITION = new CBirthdayCondition();
    private static final CNotificationCondition MARRIAGE_CONDITION = new CMarriageCondition();
    private static final CNotificationCondition HAS_KIDS_CONDITION = new CHasKidsCondition();

    /* ALL BASIC SET */

    public static CNotificationCondition signalStrength(int min, int max) {
        /* check order */
        if (min > max) {
            // Swaps min and max without a temporary: for min 5 and max 2 the three steps give min
            // 7, then max 5, then min 2, so the data always receives the range in ascending order.
            min += max;
            max = min - max;
            min = min - max;
        }
        return new CSignalStrengthCondition(new CSignalStrengthCondition.SignalStrengthData(min, max));
    }

    public static CNotificationCondition maximumDuplicates(int duplicates) {
        return new CMaximumDuplicatesCondition(new MaximumDuplicatesData(duplicates));
    }

    public static CNotificationCondition maximumDailyDuplicates(int duplicates) {
        // Shares MaximumDuplicatesData with maximumDuplicates; only the condition class differs,
        // and that class is what getType uses to tell the two apart.
        return new CMaximumDailyDuplicatesCondition(new MaximumDuplicatesData(duplicates));
    }

    public static CNotificationCondition sinceLastNotification(int time) {
        return new CSinceLastCondition(new SinceLastNotificationData(time));
    }

    public static CNotificationCondition sinceAnyNotification(int time) {
        // Uses the same SinceLastNotificationData class as sinceLastNotification; the condition
        // class alone separates the two types.
        return new CSinceAnyCondition(new SinceLastNotificationData(time));
    }

    /* end of basic set */


    /* CUSTOMER related set */

    /**
     * @param gender should be one of GENDER_MALE or GENDER_FEMALE
     */
    public static CNotificationCondition gender(final String gender) {
        // This method does not compare the value against GENDER_MALE or GENDER_FEMALE before
        // building the condition.
        return new CGenderCondition(new CGenderCondition.GenderData(gender));
    }

    public static CNotificationCondition birthday() {
        return BIRTHDAY_CONDITION;
    }

    public static CNotificationCondition age(int min, int max) {
        if (min > max) {
            // Same swap as in signalStrength, so AgeData receives min no greater than max.
            min += max;
            max = min - max;
            min = min - max;
        }
        return new CAgeCondition(new CAgeCondition.AgeData(min, max));
    }

    public static CNotificationCondition marriage() {
        return MARRIAGE_CONDITION;
    }

    public static CNotificationCondition hasKids() {
        return HAS_KIDS_CONDITION;
    }

    public static CNotificationCondition employee(String workName) {
        return new CEmployeeCondition(new CEmployeeCondition.EmployeeData(workName));
    }

    public static CNotificationCondition likes(Collection<String> likes, boolean allAtOnce) {
        return new CLikesCondition(new CLikesCondition.LikesData(likes, allAtOnce));
    }

    /* end of CUSTOMER related set */

    /* MIXED set */

    public static CNotificationCondition and(CNotificationCondition... conditions) {
        // and passes false and or passes true as the first AndOrData argument, and that flag is
        // all that separates the two; both accept any number of nested conditions.
        return new CAndOrCondition(new CAndOrCondition.AndOrData(false, conditions));
    }

    public static CNotificationCondition or(CNotificationCondition... conditions) {
        return new CAndOrCondition(new CAndOrCondition.AndOrData(true, conditions));
    }

    /* end of MIXED set */

    public static Class<? extends CConditionData> getDataType(int type) throws IllegalArgumentException, UnsupportedOperationException {
        // Types that share a data class share a branch: both duplicate types map to
        // MaximumDuplicatesData and both since types to SinceLastNotificationData. Any code
        // without a case here throws UnsupportedOperationException.
        switch (type) {
            case TYPE_ERROR: {
                throw new IllegalArgumentException("Error type not allowed");
            }
            case TYPE_SIGNAL_STRENGTH: {
                return CSignalStrengthCondition.SignalStrengthData.class;
            }
            case TYPE_MAXIMUM_DUPLICATES:
            case TYPE_MAXIMUM_DAILY_DUPLICATES: {
                return MaximumDuplicatesData.class;
            }
            case TYPE_SINCE_LAST_NOTIFICATION:
            case TYPE_SINCE_ANY_NOTIFICATION: {
                return SinceLastNotificationData.class;
            }
            case TYPE_GENDER: {
                return CGenderCondition.GenderData.class;
            }
            case TYPE_AGE: {
                return CAgeCondition.AgeData.class;
            }
            case TYPE_MARRIAGE: {
                return CMarriageCondition.MarriageData.class;
            }
            case TYPE_HAS_KIDS: {
                return CHasKidsCondition.KidsData.class;
            }
            case TYPE_EMPLOYEE: {
                return CEmployeeCondition.EmployeeData.class;
            }
            case TYPE_LIKES: {
                return CLikesCondition.LikesData.class;
            }
            case TYPE_AND_OR: {
                return CAndOrCondition.AndOrData.class;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported type: " + type);
            }
        }
    }

    public static CNotificationCondition create(int type, CConditionData data) throws IllegalArgumentException, UnsupportedOperationException {
        // Each branch casts data to the class getDataType returns for the same code, so data of an
        // unrelated class throws ClassCastException. The birthday, marriage and has-kids branches
        // ignore data and return the shared instances.
        switch (type) {
            case TYPE_ERROR: {
                throw new IllegalArgumentException("Error type not allowed");
            }
            case TYPE_SIGNAL_STRENGTH: {
                return new CSignalStrengthCondition((CSignalStrengthCondition.SignalStrengthData) data);
            }
            case TYPE_MAXIMUM_DUPLICATES: {
                return new CMaximumDuplicatesCondition((MaximumDuplicatesData) data);
            }
            case TYPE_MAXIMUM_DAILY_DUPLICATES: {
                return new CMaximumDailyDuplicatesCondition((MaximumDuplicatesData) data);
            }
            case TYPE_SINCE_LAST_NOTIFICATION: {
                return new CSinceLastCondition((SinceLastNotificationData) data);
            }
            case TYPE_SINCE_ANY_NOTIFICATION: {
                return new CSinceAnyCondition((SinceLastNotificationData) data);
            }
            case TYPE_GENDER: {
                return new CGenderCondition((CGenderCondition.GenderData) data);
            }
            case TYPE_BIRTHDAY: {
                return BIRTHDAY_CONDITION;
            }
            case TYPE_AGE: {
                return new CAgeCondition((CAgeCondition.AgeData) data);
            }
            case TYPE_MARRIAGE: {
                return MARRIAGE_CONDITION;
            }
            case TYPE_HAS_KIDS: {
                return HAS_KIDS_CONDITION;
            }
            case TYPE_EMPLOYEE: {
                return new CEmployeeCondition((CEmployeeCondition.EmployeeData) data);
            }
            case TYPE_LIKES: {
                return new CLikesCondition((CLikesCondition.LikesData) data);
            }
            case TYPE_AND_OR: {
                return new CAndOrCondition((CAndOrCondition.AndOrData) data);
            }
            default: {
                throw new UnsupportedOperationException("Unsupported type: " + type);
            }
        }
    }

    /**
     * @return types from this factory or TYPE_ERROR if condition is unknown
     */
    public static int getType(CNotificationCondition condition) {
        if (condition == null) {
            return TYPE_ERROR;
        }
        if (condition instanceof CSignalStrengthCondition) {
            return TYPE_SIGNAL_STRENGTH;
        }
        // instanceof also matches subclasses, so the first matching test wins; a class must be
        // tested before any class it extends, or it would get its parent's code.
        if (condition instanceof CMaximumDailyDuplicatesCondition) {
            return TYPE_MAXIMUM_DAILY_DUPLICATES;
        }
        if (condition instanceof CMaximumDuplicatesCondition) {
            return TYPE_MAXIMUM_DUPLICATES;
        }
        if (condition instanceof CSinceAnyCondition) {
            return TYPE_SINCE_ANY_NOTIFICATION;
        }
        if (condition instanceof CSinceLastCondition) {
            return TYPE_SINCE_LAST_NOTIFICATION;
        }
        if (condition instanceof CGenderCondition) {
            return TYPE_GENDER;
        }
        if (condition instanceof CAgeCondition) {
            return TYPE_AGE;
        }
        if (condition instanceof CBirthdayCondition) {
            return TYPE_BIRTHDAY;
        }
        if (condition instanceof CMarriageCondition) {
            return TYPE_MARRIAGE;
        }
        if (condition instanceof CHasKidsCondition) {
            return TYPE_HAS_KIDS;
        }
        if (condition instanceof CEmployeeCondition) {
            return TYPE_EMPLOYEE;
        }
        if (condition instanceof CLikesCondition) {
            return TYPE_LIKES;
        }
        if (condition instanceof CAndOrCondition){
            return TYPE_AND_OR;
        }
        return TYPE_ERROR;
    }

    /**
     * Abstract hook: a subclass decides in conditionMet whether the given condition holds.
     */
    public abstract static class ConditionChecker {
        public abstract boolean conditionMet(CNotificationCondition condition);
    }


}
