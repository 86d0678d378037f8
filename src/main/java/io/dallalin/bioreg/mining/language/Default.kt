/*
 * Collects Android string resource ids under shorter constant names, grouped as buttons, menu
 * entries, a placeholder, left and right labels, and form labels. The values are Int ids, not
 * text, so a caller must resolve them through a Context or Resources to get the wording. The
 * wording itself therefore comes from the app's resource files rather than from this class.
 */
package io.dallalin.bioreg.mining.language

import io.dallalin.bioreg.mining.R

class Default {

    /**
     * Companion members are reached as Default.BTN_OK and so on, without creating a Default
     * instance.
     */
    companion object {
        // Buttons name
        val BTN_BACK = R.string.lbl_back
        val BTN_NEXT = R.string.lbl_next
        val BTN_START = R.string.lbl_start
        val BTN_RESET = R.string.lbl_reset
        val BTN_VERIFY = R.string.lbl_verify
        val BTN_SUBMIT = R.string.lbl_submit
        val BTN_UPDATE = R.string.lbl_update
        val BTN_LOGIN = R.string.lbl_login
        val BTN_CAPTURE = R.string.lbl_capture
        val BTN_OK = R.string.lbl_ok
        val BTN_CANCEL = R.string.lbl_cancel
        val BTN_PAY = R.string.lbl_pay


        // Menu names
        val MENU_VERIFY = R.string.menu_verify
        val MENU_HOME = R.string.menu_home
        val MENU_ENROLL = R.string.menu_enroll
        val MENU_UPDATE = R.string.menu_update
        val MENU_OFFLINE = R.string.menu_offline
        val MENU_METRICS = R.string.menu_metrics
        /**
         * The last three menu entries point at action_ resources rather than menu_ ones.
         */
        val MENU_ACTION_SETTINGS = R.string.action_settings
        val MENU_ACTION_LOGOUT = R.string.action_logout
        val MENU_ACTION_NOTIFICATIONS = R.string.action_notifications


        // Placeholder
        val PLC_SEARCH_PERSON = R.string.plc_search_person

        // Left and Right
        val LBL_LT = R.string.lbl_lt
        /**
         * Each L entry has an R counterpart with the same second letter, five per side.
         */
        val LBL_LI = R.string.lbl_li
        val LBL_LM = R.string.lbl_lm
        val LBL_LR = R.string.lbl_lr
        val LBL_LP = R.string.lbl_lp
        val LBL_RT = R.string.lbl_rt
        val LBL_RI = R.string.lbl_ri
        val LBL_RM = R.string.lbl_rm
        val LBL_RR = R.string.lbl_rr
        val LBL_RP = R.string.lbl_rp

        // Labels
        val LBL_FNAME = R.string.lbl_fname
        val LBL_MNAME = R.string.lbl_mname
        val LBL_SNAME = R.string.lbl_sname
        val LBL_MALE = R.string.lbl_male
        val LBL_FEMALE = R.string.lbl_female
        val LBL_POB = R.string.lbl_pob
        val LBL_KINNAME = R.string.lbl_kinname
        val LBL_KINPHONE = R.string.lbl_kinphone
        val LBL_EMAIL = R.string.lbl_email
        val LBL_ADDRESS = R.string.lbl_address
        val LBL_NAME = R.string.lbl_name
        val LBL_DOB = R.string.lbl_dob
        val LBL_SEX = R.string.lbl_sex
        /**
         * The constant name drops the trailing no of the resource name lbl_licenseno, so search
         * for both when renaming.
         */
        val LBL_LICENSE = R.string.lbl_licenseno
        val LBL_OCCUPATION = R.string.lbl_occupation
        val LBL_PHONE = R.string.lbl_phone
        val LBL_ID_PASS = R.string.lbl_idpass
        val LBL_POST_CODE = R.string.lbl_postcode
        val LBL_TIN = R.string.lbl_tin
        val LBL_NATIONALITY = R.string.lbl_nationality
        val LBL_LOCALITY = R.string.lbl_locality
        val LBL_REGION = R.string.lbl_region

        /**
         * These three role labels sit after the form labels with no heading of their own.
         */
        val LBL_MINER = R.string.lbl_miner
        val LBL_MINE_OWNER = R.string.lbl_mine_owner
        val LBL_OPERATOR = R.string.lbl_operator

    }
}
