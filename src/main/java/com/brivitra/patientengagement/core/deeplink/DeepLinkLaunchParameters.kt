package com.brivitra.patientengagement.core.deeplink

/**
 * Key strings differ only by case in places, such as "ID" for BILLING_ID and "id" for ID, so
 * changing a value's case changes which parameter it names.
 */
class DeepLinkLaunchParameters {

    companion object {

        const val ACCOUNT_ID = "accountId"

        //account id passed to the server
        const val ACCOUNT = "account"

        //encrypted tree id
        const val ENCRYPTED_TREE_ID = "eTreeId"

        //used for setting the encrypted tree id cookie on the web platform
        const val TREE_CID = "treeCID"

        //For Billsys deeplinks
        const val BILLING_BLOBKEY = "fileKey"
        const val BILLING_DOC_TYPE = "type"
        /**
         * Upper-case "ID"; it is a separate key from ID's lower-case "id".
         */
        const val BILLING_ID = "ID"
        const val BILLING_SYSTEM = "billSys"
        const val LATITUDE = "latitude"

        const val LONGITUDE = "longitude"
        const val ADDRESS = "address"

        //Specifies if the billing deeplink contains encrypted parameters
        const val USE_SOURCE_ENCRYPTION = "useSourceEncryption"

        const val AUTH_TOKEN = "authtoken"
        const val SCHED_TICKET_ID = "tktId"
        const val IS_EVISIT = "isEVisit"
        const val USERNAME = "username"
        /**
         * Mixed-case "PesId", while most keys start lower-case; values must match the exact
         * casing.
         */
        const val PES_ID = "PesId"
        const val OAUTH_TOKEN = "oauthtoken"
        const val MESSAGE_INFO = "messageinfo"
        const val IS_ID_ENCRYPTED = "isIdEncrypted"
        const val IS_CSN_ENCRYPTED = "isCsnEncrypted"
        const val IS_ORDER_ID_ENCRYPTED = "isOrderIdEncrypted"
        const val IED_KEY = "iedKey"
        const val IED_ID = "iedID"
        const val WORKFLOW = "workflow"
        const val LTK_INSTANT = "ltkInstant"
        const val LTK_ID = "ltkID"
        const val OVERDUE = "overdue"
        const val CONTEXT = "context"
        const val CONTEXT_TYPE = "contextType"
        const val ID = "id"
        const val EAR_ID = "earId"
        /**
         * "emid" and "mid" (MID) are separate keys, as are "csn" and "ecsn" below.
         */
        const val EMID = "emid"
        const val EPISODE_ID = "episodeId"
        const val EPP_URL = "eppurl"
        const val FEDERATED_LOGOUT = "federatedlogout"
        const val TITLE = "title"
        const val CHANGE_DAT = "changeDAT"
        const val CHANGE_ID = "changeId"
        const val IS_INPATIENT = "isInpatient"
        const val NOW_ENCOUNTER_CSN = "nowEncounterCSN"
        const val ENCRYPTED_DEVICE_ID = "encryptedDeviceId"
        const val IS_PAYVIDER_PAYER = "isPayviderPayer"
        const val DEVICE_ID = "deviceId"
        const val PATIENT_INDEX = "patientIndex"
        const val ORDER_ID = "orderId"
        const val FILE_NAME = "fileName"
        /**
         * All lower-case "treeid", distinct from ENCRYPTED_TREE_ID "eTreeId" and TREE_CID
         * "treeCID".
         */
        const val TREE_ID = "treeid"
        const val SUBJECT = "subject"
        const val ORG = "org"
        const val TITLE_ID = "titleId"
        const val ORG_ID = "orgId"
        const val TREE_UNIVERSAL_KEY = "treeUniversalKey"
        const val FROM_ACTIVITY = "fromActivity"
        const val CSN = "csn"
        const val ECSN = "ecsn"
        const val SEL_RFV_ID = "selRfvId"
        const val RFV_ID = "rfvId"
        const val DAT = "dat"
        const val DCS_ID = "dcsId"
        const val DCS_EXT = "dcsExt"
        const val FEATURE = "feature"
        const val MEDICATION = "medication"
        const val TAB = "tab"
        const val TERM_ID = "termId"
        const val TASK_TITLE = "taskTitle"
        const val URL = "url"
        const val MODE = "mode"
        const val SUB_MODE = "submode"
        const val CVG_ID = "cvgId"
        const val START_VIDEO_VISIT = "startVideoVisit"
        const val PROVIDER = "provider"

        /**
         * Param Key provided in billing deep link and Print Statement Page Context to get the report mnemonic.
         * Where report mnemonic  represents whether to redirect to details page or to the print statement page
         */
        const val REPORT_MNEMONIC = "reportMnemonic"
        /**
         * Parameter value provided by Msg to PES that contains search string for Results Page.
         * User should get the input for results present in all tabs including the summary tab.
         */
        const val SEARCH_STRING = "searchString"

        /**
         * Parameter value provided by Msg to PES that contains mid (Which is unique to user) for Results Page.
         * User should get the input for results present in all tabs including the summary tab.
         */
        const val MID = "mid"
    }
}
