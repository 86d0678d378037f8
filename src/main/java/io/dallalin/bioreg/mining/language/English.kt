/*
 * Maps UI text keys to Android string resource IDs for the English text set, each constant holding
 * the Int from the generated R.string class whose entry starts with en_. Callers read a constant
 * such as English.BTN_OK and pass it to a resource lookup to get the displayed string. The names
 * match those in Kiswahili, so a caller can pick either class and use the same key.
 */
package io.dallalin.bioreg.mining.language

import io.dallalin.bioreg.mining.R

class English {

    /**
     * Companion members are read off the class without an instance. Each value is a resource ID,
     * not text, so it must be resolved through Resources or Context.getString before display.
     */
    companion object {
        /**
         * Constant names do not map mechanically to resource names: BTN_ keys point at en_lbl_
         * entries and LBL_LICENSE at en_lbl_licenseno, so check the string resources when adding a
         * key.
         */
        val BTN_BACK = R.string.en_lbl_back
        val BTN_NEXT = R.string.en_lbl_next
        val BTN_START = R.string.en_lbl_start
        val BTN_RESET = R.string.en_lbl_reset
        val BTN_VERIFY = R.string.en_lbl_verify
        val BTN_SUBMIT = R.string.en_lbl_submit
        val BTN_UPDATE = R.string.en_lbl_update
        val BTN_LOGIN = R.string.en_lbl_login
        val BTN_CAPTURE = R.string.en_lbl_capture
        val BTN_OK = R.string.en_lbl_ok
        val BTN_CANCEL = R.string.en_lbl_cancel
        val BTN_PAY = R.string.en_lbl_pay

        val MENU_VERIFY = R.string.en_menu_verify
        val MENU_HOME = R.string.en_menu_home
        val MENU_ENROLL = R.string.en_menu_enroll
        val MENU_UPDATE = R.string.en_menu_update
        val MENU_OFFLINE = R.string.en_menu_offline
        val MENU_METRICS = R.string.en_menu_metrics

        val MENU_ACTION_SETTINGS = R.string.en_action_settings
        val MENU_ACTION_LOGOUT = R.string.en_action_logout
        val MENU_ACTION_NOTIFICATIONS = R.string.en_action_notifications

        val PLC_SEARCH_PERSON = R.string.en_plc_search_person

        /**
         * The LBL_L group and the LBL_R group below each hold five keys that pair by second
         * letter, LBL_LT with LBL_RT and so on.
         */
        val LBL_LT = R.string.en_lbl_lt
        val LBL_LI = R.string.en_lbl_li
        val LBL_LM = R.string.en_lbl_lm
        val LBL_LR = R.string.en_lbl_lr
        val LBL_LP = R.string.en_lbl_lp

        val LBL_RT = R.string.en_lbl_rt
        val LBL_RI = R.string.en_lbl_ri
        val LBL_RM = R.string.en_lbl_rm
        val LBL_RR = R.string.en_lbl_rr
        val LBL_RP = R.string.en_lbl_rp

        val LBL_FNAME = R.string.en_lbl_fname
        val LBL_MNAME = R.string.en_lbl_mname
        val LBL_SNAME = R.string.en_lbl_sname

        val LBL_MALE = R.string.en_lbl_male
        val LBL_FEMALE = R.string.en_lbl_female
        val LBL_POB = R.string.en_lbl_pob

        val LBL_KINNAME = R.string.en_lbl_kinname
        val LBL_KINPHONE = R.string.en_lbl_kinphone

        val LBL_EMAIL = R.string.en_lbl_email
        val LBL_ADDRESS = R.string.en_lbl_address

        val LBL_NAME = R.string.en_lbl_name
        val LBL_DOB = R.string.en_lbl_dob
        val LBL_SEX = R.string.en_lbl_sex
        val LBL_LICENSE = R.string.en_lbl_licenseno
        val LBL_OCCUPATION = R.string.en_lbl_occupation
        val LBL_PHONE = R.string.en_lbl_phone
        val LBL_ID_PASS = R.string.en_lbl_idpass

        val LBL_POST_CODE = R.string.en_lbl_postcode
        val LBL_TIN = R.string.en_lbl_tin
        val LBL_NATIONALITY = R.string.en_lbl_nationality
        val LBL_LOCALITY = R.string.en_lbl_locality
        val LBL_REGION = R.string.en_lbl_region

        val LBL_MINER = R.string.en_lbl_miner
        val LBL_MINE_OWNER = R.string.en_lbl_mine_owner
        val LBL_OPERATOR = R.string.en_lbl_operator

    }
}
