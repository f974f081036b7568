package via.rider.features.auth

import javax.inject.Inject
import javax.inject.Singleton

/** The application's auth collaborator: one instance for the process, created when the application is injected. */
@Singleton
class AuthDelegate @Inject constructor()
