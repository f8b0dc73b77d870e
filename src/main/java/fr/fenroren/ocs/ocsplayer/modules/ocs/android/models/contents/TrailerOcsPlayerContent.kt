/*
 * A trailer content kind that adds nothing to OcsPlayerContent.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

class TrailerOcsPlayerContent : OcsPlayerContent()
