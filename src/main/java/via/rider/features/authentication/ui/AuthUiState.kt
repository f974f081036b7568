package via.rider.features.authentication.ui

import via.rider.infra.frontend.error.APIError

/**
 * UI states for authentication screens.
 */
sealed interface AuthUiState {
    /** Idle state - no operation in progress */
    data object Idle : AuthUiState

    /** Loading state - operation in progress */
    data object Loading : AuthUiState

    /** Success state - operation completed successfully */
    data class Success(val message: String) : AuthUiState

    /** Error state - operation failed with an error */
    data class Error(val error: APIError) : AuthUiState
}
