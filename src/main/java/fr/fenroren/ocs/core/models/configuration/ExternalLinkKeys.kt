/*
 * Pairs each external link constant with its string key; TV_GUIDE uses epg.
 */
package fr.fenroren.ocs.core.models.configuration

enum class ExternalLinkKeys(val key: String) {
    HELP("help"),
    TV_GUIDE("epg"),
    ACCOUNT("account")
}
