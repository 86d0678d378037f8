/*
 * Holds the Kiswahili string resource IDs under the same constant names as English, each value
 * taken from the generated R.string entry beginning with sw_. A caller chooses this class or
 * English and reads, for example, BTN_NEXT. The ID it gets is then resolved to text by Android's
 * resource lookup, so swapping classes swaps the language shown.
 */
package io.dallalin.bioreg.mining.language

import io.dallalin.bioreg.mining.R

class Kiswahili {

    /**
     * Each val is initialized once with the companion object. Renaming or deleting a sw_ entry in
     * the string resources breaks the build here, since R.string would lack the field.
     */
    companion object {
        val BTN_BACK = R.string.sw_lbl_back
        val BTN_NEXT = R.string.sw_lbl_next
        val BTN_START = R.string.sw_lbl_start
        val BTN_RESET = R.string.sw_lbl_reset
        val BTN_VERIFY = R.string.sw_lbl_verify
        val BTN_SUBMIT = R.string.sw_lbl_submit
        val BTN_UPDATE = R.string.sw_lbl_update
        val BTN_LOGIN = R.string.sw_lbl_login
        val BTN_CAPTURE = R.string.sw_lbl_capture
        val BTN_OK = R.string.sw_lbl_ok
        val BTN_CANCEL = R.string.sw_lbl_cancel
        val BTN_PAY = R.string.sw_lbl_pay

        val MENU_VERIFY = R.string.sw_menu_verify
        val MENU_HOME = R.string.sw_menu_home
        val MENU_ENROLL = R.string.sw_menu_enroll
        val MENU_UPDATE = R.string.sw_menu_update
        val MENU_OFFLINE = R.string.sw_menu_offline
        val MENU_METRICS = R.string.sw_menu_metrics

        val MENU_ACTION_SETTINGS = R.string.sw_action_settings
        val MENU_ACTION_LOGOUT = R.string.sw_action_logout
        val MENU_ACTION_NOTIFICATIONS = R.string.sw_action_notifications

        val PLC_SEARCH_PERSON = R.string.sw_plc_search_person

        /**
         * English declares no MSG_VERIFY_SUCCESS, so this key can be read only through Kiswahili.
         */
        val MSG_VERIFY_SUCCESS = R.string.sw_msg_verify_success

        /**
         * Left and right groups mirror each other: five LBL_L keys and five LBL_R keys that share
         * second letters.
         */
        val LBL_LT = R.string.sw_lbl_lt
        val LBL_LI = R.string.sw_lbl_li
        val LBL_LM = R.string.sw_lbl_lm
        val LBL_LR = R.string.sw_lbl_lr
        val LBL_LP = R.string.sw_lbl_lp

        val LBL_RT = R.string.sw_lbl_rt
        val LBL_RI = R.string.sw_lbl_ri
        val LBL_RM = R.string.sw_lbl_rm
        val LBL_RR = R.string.sw_lbl_rr
        val LBL_RP = R.string.sw_lbl_rp

        val LBL_FNAME = R.string.sw_lbl_fname
        val LBL_MNAME = R.string.sw_lbl_mname
        val LBL_SNAME = R.string.sw_lbl_sname

        val LBL_MALE = R.string.sw_lbl_male
        val LBL_FEMALE = R.string.sw_lbl_female
        val LBL_POB = R.string.sw_lbl_pob

        val LBL_KINNAME = R.string.sw_lbl_kinname
        val LBL_KINPHONE = R.string.sw_lbl_kinphone

        val LBL_EMAIL = R.string.sw_lbl_email
        val LBL_ADDRESS = R.string.sw_lbl_address

        val LBL_NAME = R.string.sw_lbl_name
        val LBL_DOB = R.string.sw_lbl_dob
        val LBL_SEX = R.string.sw_lbl_sex
        /**
         * LBL_LICENSE points at sw_lbl_licenseno and LBL_ID_PASS at sw_lbl_idpass, so resource
         * names cannot be derived from constant names.
         */
        val LBL_LICENSE = R.string.sw_lbl_licenseno
        val LBL_OCCUPATION = R.string.sw_lbl_occupation
        val LBL_PHONE = R.string.sw_lbl_phone
        val LBL_ID_PASS = R.string.sw_lbl_idpass

        val LBL_POST_CODE = R.string.sw_lbl_postcode
        val LBL_TIN = R.string.sw_lbl_tin
        val LBL_NATIONALITY = R.string.sw_lbl_nationality
        val LBL_LOCALITY = R.string.sw_lbl_locality
        val LBL_REGION = R.string.sw_lbl_region

        val LBL_MINER = R.string.sw_lbl_miner
        val LBL_MINE_OWNER = R.string.sw_lbl_mine_owner
        val LBL_OPERATOR = R.string.sw_lbl_operator


    }
}
