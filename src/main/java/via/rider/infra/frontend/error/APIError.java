package via.rider.infra.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error of a backend call: a message for the user, and when the server sent one, its error type
 * ({@link #getFrontendError()}), an announcement to show and the trace id of the response.
 */
public class APIError extends Exception {
    @Nullable
    private String frontendError;
    @Nullable
    private Announcement announcement;
    @Nullable
    private String uuid;
    private boolean finishedRetries;

    public APIError() {
        super();
    }

    public APIError(@Nullable String message) {
        super(message);
    }

    public APIError(@Nullable Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public APIError(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public APIError(@Nullable String message, @Nullable String frontendError, @Nullable Announcement announcement, @Nullable String uuid) {
        super(message);
        this.frontendError = frontendError;
        this.announcement = announcement;
        this.uuid = uuid;
    }

    @Nullable
    public String getFrontendError() {
        return frontendError;
    }

    public void setFrontendError(@Nullable String frontendError) {
        this.frontendError = frontendError;
    }

    @Nullable
    public Announcement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(@Nullable Announcement announcement) {
        this.announcement = announcement;
    }

    @Nullable
    public String getUUID() {
        return uuid;
    }

    public void setUUID(@Nullable String uuid) {
        this.uuid = uuid;
    }

    /** The underlying failure, or this error when there is none. */
    public Throwable getException() {
        return getCause() != null ? getCause() : this;
    }

    /** True when the request that failed has used up its retry policy. */
    public boolean isFinishedRetries() {
        return finishedRetries;
    }

    public void setFinishedRetries(boolean finishedRetries) {
        this.finishedRetries = finishedRetries;
    }
}
