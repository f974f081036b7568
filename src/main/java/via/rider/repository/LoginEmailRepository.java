package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/**
 * The email the rider last logged in with (to prefill the login form), whether that login went through
 * the identity provider, and a message from the login response still to be shown to the rider.
 */
public class LoginEmailRepository extends BaseRepository {
    private static final String PREFS_NAME = "via.rider.repository.LOGIN_EMAIL";
    private static final String KEY_EMAIL = "via.rider.repository.LAST_LOGIN_EMAIL";
    private static final String KEY_MESSAGE = "via.rider.repository.LOGIN_MESSAGE";
    private static final String KEY_IDM_LOGIN = "via.rider.repository.IS_IDM_LOGIN";

    public LoginEmailRepository(Context context) {
        super(context, PREFS_NAME);
    }

    public void save(@Nullable CharSequence email) {
        setString(KEY_EMAIL, email == null ? null : email.toString());
    }

    @Nullable
    public String getLastLoginEmail() {
        return getString(KEY_EMAIL, null);
    }

    public void setIsIdmLogin(boolean isIdmLogin) {
        setBoolean(KEY_IDM_LOGIN, isIdmLogin);
    }

    public void saveMessage(@Nullable String message) {
        setString(KEY_MESSAGE, message);
    }

    @Nullable
    public String getMessage() {
        return getString(KEY_MESSAGE, null);
    }

    public void removeMessage() {
        remove(KEY_MESSAGE);
    }
}
