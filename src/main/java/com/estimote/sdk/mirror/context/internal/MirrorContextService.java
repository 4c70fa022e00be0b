/*
 * Runs as an Android bound service that turns each display request into a context watch. The
 * request's predicate is registered with the ContextMonitor. On a match, the service gets a
 * connection for the observed device from the ConnectionManager, listens there for template data
 * and enqueues an operation that sends the request's dictionary. Requests live in a shared list:
 * removing the last one pauses context monitoring, and clearing them all disconnects every
 * connection. With runOnce set, a request's monitoring is stopped once its data has been sent or
 * has failed.
 */
package com.estimote.sdk.mirror.context.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.estimote.sdk.mirror.context.ContextManager;
import com.estimote.sdk.mirror.context.DataHandle;
import com.estimote.sdk.mirror.context.DisplayCallback;
import com.estimote.sdk.mirror.context.Zone;
import com.estimote.sdk.mirror.context.predicates.ContextPredicate;
import com.estimote.sdk.mirror.context.predicates.DeviceObservation;
import com.estimote.sdk.mirror.context.predicates.ZonePredicate;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.Dictionary;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.api.ContextConnection;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessageUnpacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This implements {@link ContextManager} interface which is exposed to the client
 * through {@link LocalBinder}.
 */
public class MirrorContextService extends Service implements ContextManager {

    private static final String TAG = MirrorContextService.class.getSimpleName();

    /**
     * Returned from onBind, so a client in the same process can cast the binder and call
     * getService to use this object directly as its ContextManager.
     */
    public class LocalBinder extends Binder {
        public ContextManager getService() {
            return MirrorContextService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Holds requests being monitored or sent. A request is added only after startMonitoring
     * succeeds, and when removeDisplayRequest empties the list the context monitor is paused.
     */
    private List<DataDisplayRequest> dataDisplayRequests;

    private HandlerThread thread;
    private Handler handler;

    private DeviceMonitor deviceMonitor;
    private ContextMonitor contextMonitor;
    private ConnectionManager connMgr;

    @Override
    public void onCreate() {
        // The device monitor is built first because both the context monitor and the connection
        // manager are given it.
        deviceMonitor = new DeviceMonitor(this);
        contextMonitor = new ContextMonitor(this, deviceMonitor);
        dataDisplayRequests = new ArrayList<>();
        connMgr = new ConnectionManager(this, deviceMonitor);

        // A background looper thread is started here and quit in onDestroy.
        thread = new HandlerThread("exec");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * In the zone form, the zone becomes a ZonePredicate and runOnce is fixed to true, so the data
     * is sent at most once for this request.
     */
    public DataHandle display(final Dictionary data, Zone zone, final DisplayCallback callback) {
        return display(data, new ZonePredicate(zone), true, callback);
    }

    @Override
    public DataHandle display(final Dictionary data, ContextPredicate predicate,
                              final boolean runOnce, final DisplayCallback callback) {

        Log.v(TAG, "Data display request");

        final DataDisplayRequest displayRequest = new DataDisplayRequest();

        // Adapts the connection's OperationCallback to the client's DisplayCallback. onSuccess
        // reads the device from displayRequest.connection, which onEnter sets before any operation
        // is enqueued.
        displayRequest.callback = new OperationCallback() {
            @Override
            public void onSuccess() {
                callback.onDataDisplayed(displayRequest.connection.getMirrorDevice());
            }

            @Override
            public void onDisconnect() {
                callback.onFinish();
            }

            @Override
            public void onFailure(MirrorException exception) {
                callback.onFailure(exception);
            }
        };

        // locale and app_id are put into a new Dictionary built from data's map, not into data
        // itself; that copy is what the operation sends.
        displayRequest.dictionary = new Dictionary(data.toMap());
        displayRequest.dictionary.put("locale", Locale.getDefault().getDisplayName());
        displayRequest.dictionary.put("app_id", getApplicationContext().getPackageName());

        final ContextListener listener = new ContextListener() {

            // Per-request flag, so that with runOnce a second match only stops monitoring instead
            // of sending again.
            private boolean entered = false;

            @Override
            public void onEnter(DeviceObservation observation) {
                Log.d(TAG, "Context matched.");

                /*
                If this is not the first trigger and the data should be
                displayed only once, then stop.
                 */
                if(entered && runOnce) {
                    if(displayRequest.monitoringHandle != null) {
                        displayRequest.monitoringHandle.stop();
                    }

                    return;
                }

                entered = true;

                // With runOnce, monitoring stops on the first match if the device has no
                // connection yet; if it is already connected, monitoring goes on until the branch
                // above or the send result stops it. The handle is assigned only after
                // startMonitoring returns, hence the null checks.
                if(displayRequest.monitoringHandle != null && runOnce && ! connMgr.isConnected(observation.device)) {
                    displayRequest.monitoringHandle.stop();
                }

                displayRequest.connection = connMgr.getConnection(observation);
                // Drops the listener left by an earlier match before registering a new one, so
                // repeated matches on the same connection do not stack message listeners.
                displayRequest.connection.unregisterMessageListener(displayRequest.jsonCallback);
                displayRequest.connection.registerMessageListener(displayRequest.jsonCallback =
                        new MessageListener() {

                            @Override
                            public void onMessageReceived(Message message) {
                                try {
                                    MessageUnpacker unpacker = new MessageUnpacker();
                                    JSONObject json = unpacker.unpackMessage(message);

                                    // Only unpacked messages whose Id is TemplateData reach the
                                    // client, as their Data object. A JSON error is just printed,
                                    // while unpacking errors are reported through onFailure.
                                    if("TemplateData".equals(json.optString("Id"))) {
                                        callback.onData(json.getJSONObject("Data"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException | DataFormatException e) {
                                    e.printStackTrace();
                                    callback.onFailure(new MirrorException(e));
                                } catch (MirrorException e) {
                                    e.printStackTrace();
                                    callback.onFailure(e);
                                }

                            }

                            @Override
                            public void onError(MirrorException exception) {}
                        }

                );

                // The operation is kept on the request; when the connection runs it, it sends
                // displayRequest.dictionary with the callback the connection supplies.
                displayRequest.operation = new ConnectionOperation() {
                    @Override
                    public void execute(ContextConnection connection, OperationCallback callback) {
                        connection.sendDictionary(displayRequest.dictionary, callback);
                    }
                };

                displayRequest.connection.enqueue(displayRequest.operation, new OperationCallback() {

                    @Override
                    public void onSuccess() {
                        // After the client is told, a runOnce request is torn down: monitoring is
                        // stopped, the listener removed and the request dropped from the list,
                        // which may pause monitoring. A repeating request stays registered for
                        // later matches.
                        displayRequest.callback.onSuccess();
                        if (runOnce) {
                            if (displayRequest.monitoringHandle != null) {
                                displayRequest.monitoringHandle.stop();
                            }
                            displayRequest.connection.unregisterListener(displayRequest.connectionListener);
                            removeDisplayRequest(displayRequest);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // A disconnect always removes this request's message listener, whether or
                        // not runOnce is set, but leaves the request in the list.
                        if(displayRequest.monitoringHandle != null && runOnce) {
                            displayRequest.monitoringHandle.stop();
                        }

                        displayRequest.connection.unregisterMessageListener(displayRequest.jsonCallback);
                        displayRequest.connection.unregisterListener(displayRequest.connectionListener);

                        displayRequest.callback.onDisconnect();
                    }

                    @Override
                    public void onFailure(MirrorException exp) {
                        // The client hears of the failure first. A runOnce request is then stopped
                        // and removed, while a repeating one keeps monitoring for the next match.
                        displayRequest.callback.onFailure(exp);

                        if(displayRequest.monitoringHandle != null && runOnce) {
                            displayRequest.monitoringHandle.stop();
                        }

                        if(runOnce) {
                            displayRequest.connection.unregisterMessageListener(displayRequest.jsonCallback);
                            removeDisplayRequest(displayRequest);
                        }
                    }
                });
            }

            @Override
            public void onExit() {}
        };

        // If startMonitoring throws, the failure goes to the client and the request is never added
        // to the list.
        try {
            displayRequest.monitoringHandle = contextMonitor.startMonitoring(predicate, listener);
            dataDisplayRequests.add(displayRequest);
        } catch(Exception exp) {
            displayRequest.callback.onFailure(new MirrorException(exp));
            if(displayRequest.monitoringHandle != null && runOnce) {
                displayRequest.monitoringHandle.stop();
            }
        }

        return new DataHandle() {
            @Override
            public void cancel() {
                // Cancel works at any stage: before a match only monitoring is stopped, while
                // after one the message listener is also removed and the connection disconnected.
                if (displayRequest.monitoringHandle != null) {
                    displayRequest.monitoringHandle.stop();
                }
                if (displayRequest.connection != null) {
                    displayRequest.connection.unregisterMessageListener(displayRequest.jsonCallback);
                    displayRequest.connection.disconnect(false);
                }
                removeDisplayRequest(displayRequest);
            }
        };
    }

    private void removeDisplayRequest(DataDisplayRequest dataDisplayRequest) {
        // For example, with two requests, removing one keeps monitoring running; removing the
        // second empties the list and pauses the context monitor.
        dataDisplayRequests.remove(dataDisplayRequest);

        if (dataDisplayRequests.isEmpty()) {
            contextMonitor.pauseMonitoring();
        }
    }

    @Override
    public void clearDisplayRequests() {
        // Each request's connection and monitoring are stopped first. Then the list is emptied,
        // the context monitor is cleared and paused, and the connection manager disconnects all
        // devices.
        for (DataDisplayRequest dataDisplayRequest : dataDisplayRequests) {
            if (dataDisplayRequest.connection != null) {
                dataDisplayRequest.connection.disconnect(false);
            }
            if (dataDisplayRequest.monitoringHandle != null) {
                dataDisplayRequest.monitoringHandle.stop();
            }
        }
        dataDisplayRequests.clear();
        contextMonitor.clearMonitoring();
        contextMonitor.pauseMonitoring();
        connMgr.disconnectAll();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "Stopping Mirror context service - task removed");
        clearDisplayRequests();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Stopping Mirror context service");
        // Requests are cleared while the context monitor is still alive; only then is the monitor
        // destroyed and the background thread quit.
        clearDisplayRequests();
        contextMonitor.destroy();
        thread.quit();
        super.onDestroy();
    }

}
