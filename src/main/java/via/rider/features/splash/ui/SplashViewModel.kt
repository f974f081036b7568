package via.rider.features.splash.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.features.splash.usecase.SplashUseCaseEntryPoint
import via.rider.model.ProposalDeeplink

/** Runs the splash load and exposes its state; a new run replaces the one in progress. */
class SplashViewModel : ViewModel() {
    private val loadSplashUseCase = SplashUseCaseEntryPoint.createLoadSplashUseCase()
    private val _splashState = MutableStateFlow<SplashState>(SplashState.SplashStateInitial)
    val splashState: StateFlow<SplashState> = _splashState
    private var proposalDeeplink: ProposalDeeplink? = null
    private var loadJob: Job? = null

    fun setProposalDeeplink(proposalDeeplink: ProposalDeeplink?) {
        this.proposalDeeplink = proposalDeeplink
    }

    fun startSplash(proposalDeeplink: ProposalDeeplink?) {
        proposalDeeplink?.let { this.proposalDeeplink = it }
        loadJob?.cancel()
        _splashState.value = SplashState.SplashStateInProgress
        loadJob = viewModelScope.launch {
            loadSplashUseCase.execute(viewModelScope, this@SplashViewModel.proposalDeeplink).collect { _splashState.value = it }
        }
    }

    /** Nothing was loaded in this screen yet, so the splash has to run first. */
    fun shouldShowSplash(): Boolean = _splashState.value == SplashState.SplashStateInitial

    fun resetSplashEvent(proposalDeeplink: ProposalDeeplink?) = startSplash(proposalDeeplink)

    fun callGetCity(proposalDeeplink: ProposalDeeplink?) = startSplash(proposalDeeplink)

    fun onAutoDeeplinkResult() = startSplash(null)
}

/** The logged-out data finished loading, so the login screen can open at once. */
fun SplashState.isDataReady(): Boolean =
    ((this as? SplashState.SplashStateComplete)?.exitPoint as? ExitPoint.ExitPointLoginScreen)?.withAutoLogin == true
