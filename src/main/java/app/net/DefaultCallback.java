/*
 * Provides a concrete, generic response callback whose five overrides each defer to
 * HttpClient.ResponseCallback, so callers can instantiate it directly or override only the hooks
 * they need.
 */
package app.net;

import org.json.JSONObject;

public class DefaultCallback<T> extends HttpClient.ResponseCallback<T> {
    @Override
    public void onSuccess(T data) {
        super.onSuccess(data);
    }

    @Override
    public void onResult(boolean success, String message, JSONObject responseJson) {
        super.onResult(success, message, responseJson);
    }

    @Override
    public void showErrorToast(String message) {
        super.showErrorToast(message);
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }
    @Override
    public void dismissLoading() {
        super.dismissLoading();
    }
}
