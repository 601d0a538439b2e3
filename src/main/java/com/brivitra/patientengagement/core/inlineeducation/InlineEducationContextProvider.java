package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to allow an application to not have to do security checks for InlineEducation.
 */
public class InlineEducationContextProvider{

    /**
     * Enum to keep track of Inline Education app types
     */
    public enum InlineEducationType {
        /**
         * Values need not be unique. ORP_PROCEDURES and EAP_PROCEDURES share 3, so they are
         * enabled or disabled together.
         */
        DIAGNOSES("LPL",1),
        MEDICATIONS("ORD",2),
        ORP_PROCEDURES("ORP",3),
        EAP_PROCEDURES("EAP",3),
        LAB_RESULTS("ORD",4),
        ALLERGIES("LPL",5),
        IMMUNIZATIONS("LIM",6),
        KEYWORD_DIAGNOSES("LPL",7),
        KEYWORD_LAB_RESULTS("ORD",8);

        private final String _ini;
        private int _value;
        InlineEducationType(final String ini, final int value){
            _ini = ini;
            _value = value;
        }

        public String getINI(){
            return _ini;
        }

        public int getValue(){ return _value; }

        public String getStringValue(){ return String.valueOf(_value); }

        /**
         * Returns the first constant, in declaration order, whose value matches, or null if none
         * does. For example, 3 always resolves to ORP_PROCEDURES, never EAP_PROCEDURES.
         */
        public static InlineEducationType getEnum(int value){
            for(InlineEducationType v : values()){
                if(v.getValue() == value){
                    return v;
                }
            }
            return null;
        }
    }

    private static InlineEducationContextProvider sInlineEducationContextProviderInstance = null;
    private Map<String,InlineEducationType> _availableContexts;


    /**
     * Constructor for InlineEducationContextProvider.
     */
    private InlineEducationContextProvider(){
        // Keys are the server-supplied strings and values are their resolved types.
        _availableContexts = new HashMap<>();
    }

    /**
     * @return The InlineEducationContextProvider instance.
     */
    public static InlineEducationContextProvider getInlineEducationContextProviderInstance(){
        // Lazily created with no locking. After resetContextState, the next call builds a fresh
        // instance with no available contexts.
        if(sInlineEducationContextProviderInstance == null){
            sInlineEducationContextProviderInstance = new InlineEducationContextProvider();
        }
        return sInlineEducationContextProviderInstance;
    }

    /**
     * Checks if the user has security points for inline education.
     * @param type The InlineEducationType to get the security point for.
     * @param patient The patient to check the security point on.
     */
    public static boolean hasSecurityPointForContext(InlineEducationType type, IPEPatient patient){
        // A null patient never gets inline education. The type must be non-null, since switching
        // on a null enum throws.
        if(patient==null){
            return false;
        }
        switch(type){
            case DIAGNOSES:
                return patient.hasSecurityPoint("ICDDETAILS");
            case KEYWORD_DIAGNOSES:
                return patient.hasSecurityPoint("KEYWORDSEARCH");
            case KEYWORD_LAB_RESULTS:
                // Keyword lab results need both keyword search and lab detail access.
                return (patient.hasSecurityPoint("KEYWORDSEARCH") && patient.hasSecurityPoint("LABCPTDETAILS"));
            case IMMUNIZATIONS:
                return patient.hasSecurityPoint("IMMUNIZATIONCONTENT");
            case LAB_RESULTS:
                return patient.hasSecurityPoint("LABCPTDETAILS");
            case ALLERGIES:
                return patient.hasSecurityPoint("ALLERGYCONTENT");
            default:
                //Always allow everything else to show inline education.
                return true;
        }
    }

    /**
     * Sets the available inline education types.
     * @param contexts The available inline education types.
     */
    public void setAvailableContexts(List<String> contexts){
        // Always clears first, so a null or empty list leaves every type unavailable.
        _availableContexts.clear();
        if(contexts != null){
            for (String contextString : contexts) {
                // Each entry must be a decimal integer string, or Integer.valueOf throws and the
                // map stays partly filled. Unknown numbers are dropped. Duplicates collapse into
                // one key.
                InlineEducationType inlineEducationType = InlineEducationType.getEnum(Integer.valueOf(contextString));
                if (inlineEducationType != null) {
                    _availableContexts.put(contextString, inlineEducationType);
                }
            }
        }
    }

    /**
     * Returns true if the given inline education type is available.
     * @param inlineEducationType The InlineEducationType to check.
     * @return true if the given inline education type is available
     */
    public boolean isContextAvailable(InlineEducationType inlineEducationType){
        // The lookup uses the type's string value, such as "3". An entry stored as "03" resolves
        // to a type but never matches here.
        return _availableContexts.size() > 0 && _availableContexts.containsKey(inlineEducationType.getStringValue());
    }

    /**
     * Clears out the inline education provider.
     */
    public static void resetContextState(){
        // Drops the shared instance. Code still holding the old instance keeps seeing its old
        // contexts.
        if(sInlineEducationContextProviderInstance != null){
            sInlineEducationContextProviderInstance = null;
        }
    }

}
