/*
 * Carries personas, WAV info and the rider account. personas has a non-null type and defaults to
 * an empty Personas() instead of null.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.Personas
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.frontend.entity.rider.WavInfo
import via.rider.infra.frontend.response.BaseResponse

data class ChoosePersonaResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("personas") val personas: Personas = Personas(),
    @JsonProperty("wav_info") val wavInfo: WavInfo? = null,
    @JsonProperty("rider_account") val riderAccount: RiderAccount? = null,
) : BaseResponse(uuid)
