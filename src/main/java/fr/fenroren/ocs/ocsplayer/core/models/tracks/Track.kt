/*
 * Enumerates the track languages the player can label, each carrying a two-letter code, a
 * three-letter code and a string resource id for its display name. fromCode turns a raw code
 * string into one of these entries by comparing it against both code fields of each entry in turn,
 * so callers can pass either form. Codes that match no entry, including null, fall back to UNKNOWN
 * rather than failing.
 */
package fr.fenroren.ocs.ocsplayer.core.models.tracks

import fr.fenroren.ocs.ocsplayer.core.R

/**
 * The properties are var, and fromCode reads them on each call, so reassigning a code at runtime
 * changes which input strings resolve to that entry.
 */
enum class Track (var code2Letters: String, var code3Letters: String, var stringId: Int) {
    ARA("ar", "ara", R.string.track_language_ara),
    ARG("an", "arg", R.string.track_language_arg),
    ARM("hy", "arm", R.string.track_language_arm),
    BEL("be", "bel", R.string.track_language_bel),
    BRE("br", "bre", R.string.track_language_bre),
    BUL("bg", "bul", R.string.track_language_bul),
    CAT("ca", "cat", R.string.track_language_cat),
    CES("cs", "ces", R.string.track_language_ces),
    COS("co", "cos", R.string.track_language_cos),
    DAN("da", "dan", R.string.track_language_dan),
    DEU("de", "deu", R.string.track_language_deu),
    ELL("el", "ell", R.string.track_language_ell),
    ENG("en", "eng", R.string.track_language_eng),
    EST("et", "est", R.string.track_language_est),
    EUS("eu", "eus", R.string.track_language_eus),
    FIN("fi", "fin", R.string.track_language_fin),
    FRA("fr", "fra", R.string.track_language_fra),
    GLE("ga", "gle", R.string.track_language_gle),
    HIN("hi", "hin", R.string.track_language_hin),
    HVR("hr", "hvr", R.string.track_language_hvr),
    ITA("it", "ita", R.string.track_language_ita),
    JPN("ja", "jpn", R.string.track_language_jpn),
    KOR("ko", "kor", R.string.track_language_kor),
    NLD("nl", "nld", R.string.track_language_nld),
    NOR("no", "nor", R.string.track_language_nor),
    OCI("oc", "oci", R.string.track_language_oci),
    POL("pl", "pol", R.string.track_language_pol),
    POR("pt", "por", R.string.track_language_por),
    RUS("ru", "rus", R.string.track_language_rus),
    SLK("sk", "slk", R.string.track_language_slk),
    SLV("sl", "slv", R.string.track_language_slv),
    SPA("es", "spa", R.string.track_language_spa),
    SRP("sr", "srp", R.string.track_language_srp),
    SWE("sv", "swe", R.string.track_language_swe),
    TUR("tr", "tur", R.string.track_language_tur),
    UKR("uk", "ukr", R.string.track_language_ukr),
    ZHO("zh", "zho", R.string.track_language_zho),
    /**
     * From here down, both code fields hold one identical string, so code2Letters is not always
     * two letters long.
     */
    QAA("qaa", "qaa", R.string.track_language_default),
    /**
     * NONE resolves from the literal "none", and its label comes from track_text_none, not from a
     * track_language_ resource like the other entries.
     */
    NONE("none", "none", R.string.track_text_none),
    /**
     * UNKNOWN has no branch in fromCode: it is only reached through the else fallback, which also
     * catches the string "unknown" itself.
     */
    UNKNOWN("unknown", "unknown", R.string.track_language_unknown);

    companion object {

        // Matches either the 2-letter or the 3-letter language code; anything else is UNKNOWN
        fun fromCode(code: String?): Track {
            // Comparisons are exact and case-sensitive, and == on a String? is null-safe, so null
            // simply fails every branch. Branches are tried top to bottom and the first hit wins,
            // but no two entries share a code, so reordering them does not change the result.
            // Example: "fr" and "fra" both give FRA, "FR" gives UNKNOWN, and null gives UNKNOWN.
            return when {
                code == ARA.code2Letters || code == ARA.code3Letters -> ARA
                code == ARG.code2Letters || code == ARG.code3Letters -> ARG
                code == ARM.code2Letters || code == ARM.code3Letters -> ARM
                code == BEL.code2Letters || code == BEL.code3Letters -> BEL
                code == BRE.code2Letters || code == BRE.code3Letters -> BRE
                code == BUL.code2Letters || code == BUL.code3Letters -> BUL
                code == CAT.code2Letters || code == CAT.code3Letters -> CAT
                code == CES.code2Letters || code == CES.code3Letters -> CES
                code == COS.code2Letters || code == COS.code3Letters -> COS
                code == DAN.code2Letters || code == DAN.code3Letters -> DAN
                code == DEU.code2Letters || code == DEU.code3Letters -> DEU
                code == ELL.code2Letters || code == ELL.code3Letters -> ELL
                code == ENG.code2Letters || code == ENG.code3Letters -> ENG
                code == EST.code2Letters || code == EST.code3Letters -> EST
                code == EUS.code2Letters || code == EUS.code3Letters -> EUS
                code == FIN.code2Letters || code == FIN.code3Letters -> FIN
                code == FRA.code2Letters || code == FRA.code3Letters -> FRA
                code == GLE.code2Letters || code == GLE.code3Letters -> GLE
                code == HIN.code2Letters || code == HIN.code3Letters -> HIN
                // HVR also accepts "hrv" besides its two stored codes, so this is the only branch
                // with three alternatives.
                code == HVR.code2Letters || code == HVR.code3Letters || code == "hrv" -> HVR
                code == ITA.code2Letters || code == ITA.code3Letters -> ITA
                code == JPN.code2Letters || code == JPN.code3Letters -> JPN
                code == KOR.code2Letters || code == KOR.code3Letters -> KOR
                code == NLD.code2Letters || code == NLD.code3Letters -> NLD
                code == NOR.code2Letters || code == NOR.code3Letters -> NOR
                code == OCI.code2Letters || code == OCI.code3Letters -> OCI
                code == POL.code2Letters || code == POL.code3Letters -> POL
                code == POR.code2Letters || code == POR.code3Letters -> POR
                code == RUS.code2Letters || code == RUS.code3Letters -> RUS
                code == SLK.code2Letters || code == SLK.code3Letters -> SLK
                code == SLV.code2Letters || code == SLV.code3Letters -> SLV
                code == SPA.code2Letters || code == SPA.code3Letters -> SPA
                code == SRP.code2Letters || code == SRP.code3Letters -> SRP
                code == SWE.code2Letters || code == SWE.code3Letters -> SWE
                code == TUR.code2Letters || code == TUR.code3Letters -> TUR
                code == UKR.code2Letters || code == UKR.code3Letters -> UKR
                code == ZHO.code2Letters || code == ZHO.code3Letters -> ZHO
                // NONE is tested before QAA, the reverse of their declaration order; because their
                // codes are distinct, this does not change the result.
                code == NONE.code2Letters || code == NONE.code3Letters -> NONE
                code == QAA.code2Letters || code == QAA.code3Letters -> QAA
                else -> UNKNOWN
            }
        }
    }
}
