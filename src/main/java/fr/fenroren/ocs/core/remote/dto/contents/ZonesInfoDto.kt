/*
 * Gson model holding a duration, TcIn/TcOut integer pairs for the previously, start-credits and
 * end-credits zones, and an end-credits flag.
 */
package fr.fenroren.ocs.core.remote.dto.contents

import com.google.gson.annotations.SerializedName

/**
 * Each parameter has a default, so absent JSON keys leave -1, or false for
 * endCreditsAutoCompleted.
 */
data class ZonesInfoDto (

    @SerializedName("duration")
    var duration: Int = -1,

    @SerializedName("endcreditsautocompleted")
    var endCreditsAutoCompleted: Boolean = false,

    @SerializedName("previouslytcin")
    var previouslyTcIn: Int = -1,

    @SerializedName("previouslytcout")
    var previouslyTcOut: Int = -1,

    @SerializedName("startcreditstcin")
    var startCreditsTcIn: Int = -1,

    @SerializedName("startcreditstcout")
    var startCreditsTcOut: Int = -1,

    @SerializedName("endcreditstcin")
    var endCreditsTcIn: Int = -1,

    @SerializedName("endcreditstcout")
    var endCreditsTcOut: Int = -1


)
