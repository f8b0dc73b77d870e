/*
 * Pairs playable content with an optional alternative media provider, null unless one is passed.
 */
package fr.fenroren.ocs.ocsplayer.core.models.media

import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent

class MediaProviderResult(val content: PlayerContent, val alternativeMediaProvider: MediaProvider? = null)
