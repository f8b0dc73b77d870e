/*
 * A content kind that adds nothing beyond OcsPlayerContent's shared fields.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

class UnitaryOcsPlayerContent : OcsPlayerContent()
