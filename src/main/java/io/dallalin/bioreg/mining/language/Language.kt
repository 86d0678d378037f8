/*
 * Maps a language code chosen once at construction to user-interface text for menus, buttons,
 * labels and a search placeholder. Every method follows one pattern: compare the stored code with
 * Common.SWA, then with Common.ENG, and return the matching entry from the Kiswahili or English
 * holder, or the Default holder when neither matches. The class keeps no state beyond that one
 * code, so calls may come in any order and each call does the same comparison again.
 */
package io.dallalin.bioreg.mining.language

import io.dallalin.bioreg.mining.Common

/**
 * The constructor argument is the only input. The code is copied into a private field, so an
 * instance can never switch language; code that needs another language must build a new Language.
 * Any string that equals neither Common.SWA nor Common.ENG, including an empty one, is accepted
 * without error and yields the Default entries.
 */
class Language(language: String) {

    /**
     * Compared with == in every method, which in Kotlin is structural equality, so for strings the
     * match is exact and case-sensitive. A code that differs only in letter case from Common.SWA
     * or Common.ENG falls through to Default.
     */
    private val lang: String = language

    /**
     * Each method is a subject-less when, so the branches are tested from top to bottom and the
     * first true one wins. For example, Language(Common.ENG).MENU_ENROLL() fails the Swahili test,
     * passes the English test and returns English.MENU_ENROLL, while Language("xx") fails both and
     * returns Default.MENU_ENROLL. If Common.SWA and Common.ENG ever held equal values, the
     * Kiswahili entry would always win.
     */
    fun MENU_ENROLL() = when {
        lang == Common.SWA -> Kiswahili.MENU_ENROLL
        lang == Common.ENG -> English.MENU_ENROLL
        else -> Default.MENU_ENROLL
    }

    /**
     * The return type is inferred from the three branch values, so it is their common supertype.
     * If one holder changed the type of an entry, this method's type would change with it and
     * could break callers.
     */
    fun MENU_UPDATE() = when {
        lang == Common.SWA -> Kiswahili.MENU_UPDATE
        lang == Common.ENG -> English.MENU_UPDATE
        else -> Default.MENU_UPDATE
    }

    fun MENU_VERIFY() = when {
        lang == Common.SWA -> Kiswahili.MENU_VERIFY
        lang == Common.ENG -> English.MENU_VERIFY
        else -> Default.MENU_VERIFY
    }

    fun MENU_OFFLINE() = when {
        lang == Common.SWA -> Kiswahili.MENU_OFFLINE
        lang == Common.ENG -> English.MENU_OFFLINE
        else -> Default.MENU_OFFLINE
    }

    fun MENU_METRICS() = when {
        lang == Common.SWA -> Kiswahili.MENU_METRICS
        lang == Common.ENG -> English.MENU_METRICS
        else -> Default.MENU_METRICS
    }

    fun MENU_HOME() = when {
        lang == Common.SWA -> Kiswahili.MENU_HOME
        lang == Common.ENG -> English.MENU_HOME
        else -> Default.MENU_HOME
    }

    /**
     * The button entries follow the same three-way choice as the menus. Adding a new language
     * means adding a branch to every method here and a matching entry in a new holder; any method
     * left without that branch silently returns the Default text for the new language.
     */
    fun BTN_BACK() = when {
        lang == Common.SWA -> Kiswahili.BTN_BACK
        lang == Common.ENG -> English.BTN_BACK
        else -> Default.BTN_BACK
    }

    fun BTN_NEXT() = when {
        lang == Common.SWA -> Kiswahili.BTN_NEXT
        lang == Common.ENG -> English.BTN_NEXT
        else -> Default.BTN_NEXT
    }

    /**
     * As in every other method, only three holders are consulted. A missing entry in any one of
     * Kiswahili, English or Default would stop this class from compiling, so the holders must
     * define the same set of names.
     */
    fun BTN_PAY() = when {
        lang == Common.SWA -> Kiswahili.BTN_PAY
        lang == Common.ENG -> English.BTN_PAY
        else -> Default.BTN_PAY
    }

    fun BTN_START() = when {
        lang == Common.SWA -> Kiswahili.BTN_START
        lang == Common.ENG -> English.BTN_START
        else -> Default.BTN_START
    }

    fun BTN_RESET() = when {
        lang == Common.SWA -> Kiswahili.BTN_RESET
        lang == Common.ENG -> English.BTN_RESET
        else -> Default.BTN_RESET
    }

    fun BTN_VERIFY() = when {
        lang == Common.SWA -> Kiswahili.BTN_VERIFY
        lang == Common.ENG -> English.BTN_VERIFY
        else -> Default.BTN_VERIFY
    }

    fun BTN_SUBMIT() = when {
        lang == Common.SWA -> Kiswahili.BTN_SUBMIT
        lang == Common.ENG -> English.BTN_SUBMIT
        else -> Default.BTN_SUBMIT
    }

    fun BTN_UPDATE() = when {
        lang == Common.SWA -> Kiswahili.BTN_UPDATE
        lang == Common.ENG -> English.BTN_UPDATE
        else -> Default.BTN_UPDATE
    }

    fun BTN_LOGIN() = when {
        lang == Common.SWA -> Kiswahili.BTN_LOGIN
        lang == Common.ENG -> English.BTN_LOGIN
        else -> Default.BTN_LOGIN
    }

    fun BTN_CAPTURE() = when {
        lang == Common.SWA -> Kiswahili.BTN_CAPTURE
        lang == Common.ENG -> English.BTN_CAPTURE
        else -> Default.BTN_CAPTURE
    }

    fun BTN_OK() = when {
        lang == Common.SWA -> Kiswahili.BTN_OK
        lang == Common.ENG -> English.BTN_OK
        else -> Default.BTN_OK
    }

    fun BTN_CANCEL() = when {
        lang == Common.SWA -> Kiswahili.BTN_CANCEL
        lang == Common.ENG -> English.BTN_CANCEL
        else -> Default.BTN_CANCEL
    }

    /**
     * This group and the next are named with two-letter suffixes and resolved the same way as
     * every other entry; the class adds no meaning of its own to them.
     */
    fun LBL_LT() = when {
        lang == Common.SWA -> Kiswahili.LBL_LT
        lang == Common.ENG -> English.LBL_LT
        else -> Default.LBL_LT
    }

    fun LBL_LI() = when {
        lang == Common.SWA -> Kiswahili.LBL_LI
        lang == Common.ENG -> English.LBL_LI
        else -> Default.LBL_LI
    }

    fun LBL_LM() = when {
        lang == Common.SWA -> Kiswahili.LBL_LM
        lang == Common.ENG -> English.LBL_LM
        else -> Default.LBL_LM
    }

    fun LBL_LR() = when {
        lang == Common.SWA -> Kiswahili.LBL_LR
        lang == Common.ENG -> English.LBL_LR
        else -> Default.LBL_LR
    }

    fun LBL_LP() = when {
        lang == Common.SWA -> Kiswahili.LBL_LP
        lang == Common.ENG -> English.LBL_LP
        else -> Default.LBL_LP
    }

    /**
     * The same lookup order applies here. Because the branches are checked in source order, keep
     * the Kiswahili test first in every method so that all methods agree when codes overlap.
     */
    fun LBL_RT() = when {
        lang == Common.SWA -> Kiswahili.LBL_RT
        lang == Common.ENG -> English.LBL_RT
        else -> Default.LBL_RT
    }

    fun LBL_RI() = when {
        lang == Common.SWA -> Kiswahili.LBL_RI
        lang == Common.ENG -> English.LBL_RI
        else -> Default.LBL_RI
    }

    fun LBL_RM() = when {
        lang == Common.SWA -> Kiswahili.LBL_RM
        lang == Common.ENG -> English.LBL_RM
        else -> Default.LBL_RM
    }

    fun LBL_RR() = when {
        lang == Common.SWA -> Kiswahili.LBL_RR
        lang == Common.ENG -> English.LBL_RR
        else -> Default.LBL_RR
    }

    fun LBL_RP() = when {
        lang == Common.SWA -> Kiswahili.LBL_RP
        lang == Common.ENG -> English.LBL_RP
        else -> Default.LBL_RP
    }

    /**
     * Personal-detail labels are looked up the same way. Nothing here formats or combines the
     * values; the method returns the holder's entry as it stands.
     */
    fun LBL_FNAME() = when {
        lang == Common.SWA -> Kiswahili.LBL_FNAME
        lang == Common.ENG -> English.LBL_FNAME
        else -> Default.LBL_FNAME
    }

    fun LBL_MNAME() = when {
        lang == Common.SWA -> Kiswahili.LBL_MNAME
        lang == Common.ENG -> English.LBL_MNAME
        else -> Default.LBL_MNAME
    }

    fun LBL_SNAME() = when {
        lang == Common.SWA -> Kiswahili.LBL_SNAME
        lang == Common.ENG -> English.LBL_SNAME
        else -> Default.LBL_SNAME
    }

    /**
     * The male and female labels are two separate lookups. Pairing them into one choice is left to
     * the caller.
     */
    fun LBL_MALE() = when {
        lang == Common.SWA -> Kiswahili.LBL_MALE
        lang == Common.ENG -> English.LBL_MALE
        else -> Default.LBL_MALE
    }

    fun LBL_FEMALE() = when {
        lang == Common.SWA -> Kiswahili.LBL_FEMALE
        lang == Common.ENG -> English.LBL_FEMALE
        else -> Default.LBL_FEMALE
    }

    fun LBL_POB() = when {
        lang == Common.SWA -> Kiswahili.LBL_POB
        lang == Common.ENG -> English.LBL_POB
        else -> Default.LBL_POB
    }

    fun LBL_KINNAME() = when {
        lang == Common.SWA -> Kiswahili.LBL_KINNAME
        lang == Common.ENG -> English.LBL_KINNAME
        else -> Default.LBL_KINNAME
    }

    fun LBL_KINPHONE() = when {
        lang == Common.SWA -> Kiswahili.LBL_KINPHONE
        lang == Common.ENG -> English.LBL_KINPHONE
        else -> Default.LBL_KINPHONE
    }

    fun LBL_EMAIL() = when {
        lang == Common.SWA -> Kiswahili.LBL_EMAIL
        lang == Common.ENG -> English.LBL_EMAIL
        else -> Default.LBL_EMAIL
    }

    fun LBL_ADDRESS() = when {
        lang == Common.SWA -> Kiswahili.LBL_ADDRESS
        lang == Common.ENG -> English.LBL_ADDRESS
        else -> Default.LBL_ADDRESS
    }

    /**
     * The name label is distinct from the first, middle and surname labels above it, and each
     * comes from its own entry in the holders.
     */
    fun LBL_NAME() = when {
        lang == Common.SWA -> Kiswahili.LBL_NAME
        lang == Common.ENG -> English.LBL_NAME
        else -> Default.LBL_NAME
    }

    fun LBL_DOB() = when {
        lang == Common.SWA -> Kiswahili.LBL_DOB
        lang == Common.ENG -> English.LBL_DOB
        else -> Default.LBL_DOB
    }

    fun LBL_SEX() = when {
        lang == Common.SWA -> Kiswahili.LBL_SEX
        lang == Common.ENG -> English.LBL_SEX
        else -> Default.LBL_SEX
    }

    fun LBL_LICENSE() = when {
        lang == Common.SWA -> Kiswahili.LBL_LICENSE
        lang == Common.ENG -> English.LBL_LICENSE
        else -> Default.LBL_LICENSE
    }

    fun LBL_OCCUPATION() = when {
        lang == Common.SWA -> Kiswahili.LBL_OCCUPATION
        lang == Common.ENG -> English.LBL_OCCUPATION
        else -> Default.LBL_OCCUPATION
    }

    fun LBL_PHONE() = when {
        lang == Common.SWA -> Kiswahili.LBL_PHONE
        lang == Common.ENG -> English.LBL_PHONE
        else -> Default.LBL_PHONE
    }

    /**
     * The identity, postal-code and tax-number labels resolve exactly as the others do, with
     * Default as the fallback for any unmatched code.
     */
    fun LBL_ID_PASS() = when {
        lang == Common.SWA -> Kiswahili.LBL_ID_PASS
        lang == Common.ENG -> English.LBL_ID_PASS
        else -> Default.LBL_ID_PASS
    }

    fun LBL_POST_CODE() = when {
        lang == Common.SWA -> Kiswahili.LBL_POST_CODE
        lang == Common.ENG -> English.LBL_POST_CODE
        else -> Default.LBL_POST_CODE
    }

    fun LBL_TIN() = when {
        lang == Common.SWA -> Kiswahili.LBL_TIN
        lang == Common.ENG -> English.LBL_TIN
        else -> Default.LBL_TIN
    }

    fun LBL_NATIONALITY() = when {
        lang == Common.SWA -> Kiswahili.LBL_NATIONALITY
        lang == Common.ENG -> English.LBL_NATIONALITY
        else -> Default.LBL_NATIONALITY
    }

    fun LBL_LOCALITY() = when {
        lang == Common.SWA -> Kiswahili.LBL_LOCALITY
        lang == Common.ENG -> English.LBL_LOCALITY
        else -> Default.LBL_LOCALITY
    }

    fun LBL_REGION() = when {
        lang == Common.SWA -> Kiswahili.LBL_REGION
        lang == Common.ENG -> English.LBL_REGION
        else -> Default.LBL_REGION
    }

    /**
     * The role labels for miner, mine owner and operator are looked up independently, so each
     * holder must define all three for every language branch to compile.
     */
    fun LBL_MINER() = when {
        lang == Common.SWA -> Kiswahili.LBL_MINER
        lang == Common.ENG -> English.LBL_MINER
        else -> Default.LBL_MINER
    }

    fun LBL_MINE_OWNER() = when {
        lang == Common.SWA -> Kiswahili.LBL_MINE_OWNER
        lang == Common.ENG -> English.LBL_MINE_OWNER
        else -> Default.LBL_MINE_OWNER
    }

    fun LBL_OPERATOR() = when {
        lang == Common.SWA -> Kiswahili.LBL_OPERATOR
        lang == Common.ENG -> English.LBL_OPERATOR
        else -> Default.LBL_OPERATOR
    }

    /**
     * This is the last lookup and the only one with the PLC_ prefix. It follows the same Swahili,
     * then English, then Default order as every method above.
     */
    fun PLC_SEARCH_PERSON() = when {
        lang == Common.SWA -> Kiswahili.PLC_SEARCH_PERSON
        lang == Common.ENG -> English.PLC_SEARCH_PERSON
        else -> Default.PLC_SEARCH_PERSON
    }

}
