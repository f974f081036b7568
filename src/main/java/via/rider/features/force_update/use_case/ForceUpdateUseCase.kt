package via.rider.features.force_update.use_case

import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.BaseDialogModel
import via.rider.features.force_update.mapper.ForceUpdateDialogMapper
import via.rider.features.force_update.ui.ForceUpdateDialogContent

/** Shows the update dialog whenever the force update state asks for one; a required update cannot be dismissed. */
class ForceUpdateUseCase(
    private val forceUpdateCheckUseCase: ForceUpdateCheckUseCase,
    private val forceUpdateDialogMapper: ForceUpdateDialogMapper,
) {
    suspend fun execute(dialogManager: DialogManager) {
        forceUpdateCheckUseCase.state.collect { state ->
            val model = forceUpdateDialogMapper.toDialogModel(state) ?: return@collect
            dialogManager.enqueueDialog(
                BaseDialogModel(tag = DIALOG_TAG, cancelable = model.isSkipEnabled, dismissOnBackPress = model.isSkipEnabled) { dismiss ->
                    ForceUpdateDialogContent(
                        title = model.title,
                        message = model.message,
                        isSkipEnabled = model.isSkipEnabled,
                        onUpdateClick = model.onUpdateClick,
                        onLaterClick = {
                            dismiss()
                            model.onLaterClick()
                        },
                    )
                }
            )
        }
    }

    private companion object {
        const val DIALOG_TAG = "force_update_dialog"
    }
}
