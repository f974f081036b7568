package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * A backend call: the subclass builds the Retrofit call for its body, this class sends it on the
 * client APIManager holds, retries it under the retry policy, turns failures into APIError through
 * the network middleware and hands the parsed response or the error to the listeners on the main
 * thread (the client's callback executor).
 */
public abstract class BaseRequest<Response extends IBaseResponse, Request extends IBaseReq> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Request mRequest;
    private ResponseListener<Response> mResponseListener;
    private ErrorListener mErrorListener;
    protected RequestFailureInvestigation mFailureInvestigation;
    private RetryPolicy mRetryPolicy;
    private int mRetryCount;
    private Call<Response> mCall;
    private volatile boolean mCancelled;

    public BaseRequest(Request request, ResponseListener<Response> responseListener, ErrorListener errorListener) {
        mRequest = request;
        mResponseListener = responseListener;
        mErrorListener = errorListener;
    }

    /** The Retrofit call that carries this request; asked for on every send. */
    protected abstract Call<Response> createCall();

    public Request getRequest() {
        return mRequest;
    }

    public void send() {
        mCancelled = false;
        mRetryCount = 0;
        send(createCall());
    }

    /** Sends with these listeners in place of the ones given at construction. */
    public void send(ResponseListener<Response> responseListener, ErrorListener errorListener) {
        mResponseListener = responseListener;
        mErrorListener = errorListener;
        send();
    }

    protected void send(Call<Response> call) {
        mCall = call;
        final long sentAt = SystemClock.elapsedRealtime();
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> c, retrofit2.Response<Response> response) {
                if (mCancelled) return;
                if (response.isSuccessful()) {
                    if (mResponseListener != null) mResponseListener.onResponse(response.body());
                    return;
                }
                String body = null;
                try {
                    if (response.errorBody() != null) body = response.errorBody().string();
                } catch (IOException ignored) {
                }
                NetworkResponseMiddleware middleware = APIManager.getInstance().getMiddleware();
                APIError error = middleware.interceptResponseError(c.request().url().toString(), body);
                report(middleware, c, error, null, response, sentAt, body);
                fail(c, error);
            }

            @Override
            public void onFailure(Call<Response> c, Throwable t) {
                if (mCancelled || c.isCanceled()) return;
                NetworkResponseMiddleware middleware = APIManager.getInstance().getMiddleware();
                // The error interceptor fails a call the server rejected with an IOException
                // around the parsed APIError.
                APIError serverError = t.getCause() instanceof APIError ? (APIError) t.getCause() : null;
                APIError error = serverError != null ? serverError : middleware.interceptNetworkError(c, t);
                report(middleware, c, serverError, serverError != null ? null : t, null, sentAt, null);
                fail(c, error);
            }
        });
    }

    private void report(NetworkResponseMiddleware middleware, Call<Response> call, APIError serverError, Throwable throwable,
                        retrofit2.Response<Response> response, long sentAt, String body) {
        try {
            middleware.onNetworkError(this, call, serverError, throwable, response,
                    APIManager.getInstance().getLastStateForCall(call), SystemClock.elapsedRealtime() - sentAt, body);
        } catch (RuntimeException ignored) {
            // Reporting never keeps the error from the listener.
        }
    }

    /** A failure the server explained (it named an error type) is final; others are retried. */
    private void fail(Call<Response> call, APIError error) {
        if (mRetryPolicy != null && error.getFrontendError() == null && mRetryCount < mRetryPolicy.getMaxRetries()) {
            mRetryCount++;
            MAIN.postDelayed(() -> {
                if (!mCancelled) send(call.clone());
            }, mRetryPolicy.getDelayMillis(mRetryCount));
            return;
        }
        error.setFinishedRetries(true);
        if (mErrorListener != null) mErrorListener.onErrorResponse(error);
    }

    public void cancel() {
        mCancelled = true;
        if (mCall != null) mCall.cancel();
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public BaseRequest<Response, Request> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public BaseRequest<Response, Request> setFailureInvestigation(RequestFailureInvestigation failureInvestigation) {
        mFailureInvestigation = failureInvestigation;
        return this;
    }

    public RequestFailureInvestigation getFailureInvestigation() {
        return mFailureInvestigation;
    }

    public int getRetryCount() {
        return mRetryCount;
    }
}
