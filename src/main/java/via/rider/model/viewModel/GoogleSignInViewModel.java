/*
 * Google variant of the external sign-in view model: it starts the Google account chooser and
 * reports a successful Google login. startSignIn builds the sign-in intent, signs out of any
 * cached Google account, and launches the intent only once sign-out completes. The result comes
 * back to the activity's onActivityResult under the given request code.
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;

import java.util.HashMap;

import via.analytics.events.EventType;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.authentication.SignUpEvent;
import via.rider.features.authentication.external.domain.sso_native.SsoNativeAuthRepository;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;

public class GoogleSignInViewModel extends AbstractBaseExternalSignInViewModel {
    protected static final ViaLogger googleSignInLogger = ViaLogger.getLogger(GoogleSignInViewModel.class);

    private SsoNativeAuthRepository ssoNativeAuthRepository;

    public GoogleSignInViewModel(@NonNull Application application, SsoNativeAuthRepository ssoNativeAuthRepository) {
        super(application);
        this.ssoNativeAuthRepository= ssoNativeAuthRepository;
    }

    /**
     * Unlike trackLoginSuccess in the base class, both events go through the tracker from
     * AnalyticsEntryPoint, and the sign-up method is the caller's google argument rather than
     * "sso".
     */
    public void trackGoogleLoginSuccess(final boolean isNewUser, final String email, final String integrationName, final String userId, final String google) {

        AnalyticsTracker tracker = AnalyticsEntryPoint.get().analyticsTracker();

            final HashMap<String, String> map = new HashMap<String, String>() {{
                put("3rd_party_name", integrationName);
                put("new_user", isNewUser? "1":"0");
            }};

            final LegacyAnalyticsEvent joinEvent = new LegacyAnalyticsEvent("webpage_login_success", EventType.Transaction, map);
            tracker.track(joinEvent);

            tracker.track(new SignUpEvent(userId, email, google, jwtUseCase.invoke()));

    }


    /**
     * Builds a client with the same options as startSignIn: an ID token for the server client id
     * from the repository, plus email and profile. The two option builders must stay identical.
     * The listener is registered with the activity, so Play services drops it when that activity
     * stops.
     */
    public void signOut2(Activity activity, @Nullable OnCompleteListener logoutHandler){
        GoogleSignInClient mGoogleSignInClient  = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ssoNativeAuthRepository.getServerClientId())
                .requestEmail()
                .requestProfile()
                .build());
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,logoutHandler);

    }

    /**
     * The intent is created before signing out. An OnCompleteListener fires on failure as well as
     * success, so the chooser opens even if sign-out fails.
     */
    public void startSignIn(Activity activity, int requestCode){

        final Intent signInIntent = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ssoNativeAuthRepository.getServerClientId())
                .requestEmail()
                .requestProfile()
                .build()).getSignInIntent();

        // sign out first so that the account chooser is shown again
        signOut2(activity, task -> activity.startActivityForResult(signInIntent, requestCode));

    }
}
