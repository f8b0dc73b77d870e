/*
 * Pairs each legal link constant with its string key, for example TOS with cgu.
 */
package fr.fenroren.ocs.core.models.configuration

enum class LegalLinkKeys(val key: String) {
    TOS("cgu"),
    LEGAL_MENTIONS("mentionslegales")
}
