package via.rider.features.force_update.model

object ForceUpdateNotRequired : ForceUpdateState() {
    override fun toString(): String = "ForceUpdateNotRequired"
}
