package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Internal activity for passing Privonor Login requests.
 */
public final class ProxyActivity extends AppCompatActivity {
    public interface IListener {
        void onProxyActivityOpened(Activity activity);

        void onProxyActivityClosed(Result result);
    }

    public static final class Result {
        private final int requestCode;
        private final int code;
        private final Intent data;

        public int getRequestCode() {
            return requestCode;
        }

        public int getCode() {
            return code;
        }

        public Intent getData() {
            return data;
        }

        Result(int requestCode, int code, Intent data) {
            this.requestCode = requestCode;
            this.code = code;
            this.data = data;
        }
    }

    /**
     * Ties a pending launch to its listener by the ID placed in the intent.
     */
    private static final class Request {
        public final int id;
        public final IListener listener;

        public Request(int id, IListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }

    private static final class RequestManager {
        private static final int MAX_NUM_ACTIVITIES = 4;
        private static final String INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID =
                String.format("%08X", "__Privonor_ProxyActivity_INTERNAL".hashCode());

        /**
         * At most MAX_NUM_ACTIVITIES proxy launches can be pending at once; each ID is released
         * only when its activity reports closing.
         */
        private final FreeIdList idAllocator = new FreeIdList(MAX_NUM_ACTIVITIES);
        private final ArrayList<Request> pendingRequests = new ArrayList<>();

        public void startActivity(Activity origin, IListener listener) throws Exception {
            // Allocate ID for the activity
            var activityId = idAllocator.alloc();
            // An ID of zero or less means the pool is exhausted; zero also serves as the "no ID"
            // default when the intent is read back.
            if (activityId <= 0) {
                throw new Exception("Too many pending activities (cannot allocate a new ID for proxy activity)");
            }
            // Create an intent and pass an ID to it
            var intent = new Intent(origin, ProxyActivity.class);
            intent.putExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, activityId);
            // Launch the activity without a transition animation
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Launching the "proxy" activity internally so we can grab a target "Android"-specific activity
            // and operate on it from inside our SDK
            pendingRequests.add(new Request(activityId, new IListener() {
                @Override
                public void onProxyActivityOpened(Activity activity) {
                    if (listener != null) {
                        listener.onProxyActivityOpened(activity);
                    }
                }

                @Override
                public void onProxyActivityClosed(Result result) {
                    // Release the ID and notify the listener that the "proxy" activity was closed
                    idAllocator.free(activityId);
                    if (listener != null) {
                        listener.onProxyActivityClosed(result);
                    }
                }
            }));
            origin.startActivity(intent);
        }

        /**
         * Removes the request so each ID is handed to a single activity; intents without a
         * positive ID, or with an unknown one, give null.
         */
        public Request popPendingRequest(Intent intent) {
            var activityId = intent.getIntExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, 0);
            if (activityId > 0) {
                for (int i = 0; i < pendingRequests.size(); ++i) {
                    var request = pendingRequests.get(i);
                    if (request.id == activityId) {
                        pendingRequests.remove(i);
                        return request;
                    }
                }
            }
            return null;
        }

        public static RequestManager getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {
            public final static RequestManager instance = new RequestManager();
        }
    }

    private IListener mActiveListener = null;
    private boolean mWasAlreadyPaused = false;
    // Ensures the listener is told about closing only once
    private boolean mWasAlreadyClosed = false;

    public static void open(Activity origin, IListener listener) throws Exception {
        RequestManager.getInstance().startActivity(origin, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prohibit the dismissal for the activity by tapping outside of it
        setFinishOnTouchOutside(false);
        // A recreated activity has no pending request left, since the request was consumed by the
        // first instance, so it closes at once.
        if (savedInstanceState != null) {
            // If we're recreated do not allow the activity to run (it'll be closed instantly)
            finish();
        } else {
            // Otherwise pick up the launched activity's associated "proxy activity" information
            // from the RequestManager singleton
            var request = RequestManager.getInstance().popPendingRequest(getIntent());
            if (request != null) {
                // Valid activity is ready, its listener will receive some data
                mWasAlreadyPaused = false;
                mWasAlreadyClosed = false;
                mActiveListener = request.listener;
                mActiveListener.onProxyActivityOpened(this);
            } else {
                // No matching request, so just close it
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Activity goes into "paused" state when Privonor's authentication widget
        // is starting up
        mWasAlreadyPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after a pause means the launched activity was closed without
        // a result being delivered, so close the "proxy" activity without one
        if (mWasAlreadyPaused) {
            handleFinish(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Privonor Login activity reported us that it's closed by providing a result
        handleFinish(new Result(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Android notifies activities when they're destroyed
        if (!mWasAlreadyClosed && mActiveListener != null) {
            // Notify the listener that the activity was closed without a result
            mWasAlreadyClosed = true;
            mActiveListener.onProxyActivityClosed(null);
        }
    }

    /**
     * Only called after onCreate has set the listener; the flag keeps the close notification and
     * finish to a single call.
     */
    private void handleFinish(Result result) {
        if (!mWasAlreadyClosed) {
            mWasAlreadyClosed = true;
            mActiveListener.onProxyActivityClosed(result);
            finish();
        }
    }
}
