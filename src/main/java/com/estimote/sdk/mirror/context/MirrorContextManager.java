package com.estimote.sdk.mirror.context;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.estimote.sdk.mirror.context.internal.MirrorContextService;
import com.estimote.sdk.mirror.context.predicates.ContextPredicate;
import com.estimote.sdk.mirror.context.predicates.ZonePredicate;
import com.estimote.sdk.mirror.core.connection.Dictionary;

import java.util.LinkedList;
import java.util.List;

/**
 * Context Manager, created with {@link MirrorContextManager#createMirrorContextManager(Context)}.<br><br>
 *
 * Binds to the mirror context service; requests made before the service is connected
 * are queued and run once the connection is established.
 */
public class MirrorContextManager implements ContextManager {

  /**
   * This handle is returned before the service connects. The queued display task fills in the real
   * handle later.
   */
  private static class DataHandleContainer implements DataHandle {

    boolean canceled;
    DataHandle dataHandle;

    @Override
    public void cancel() {
      // A cancel before connection only sets the flag, which stops the queued task from
      // displaying. After connection the real handle is cancelled once, and later calls do
      // nothing.
      if (!canceled && dataHandle != null) {
        this.dataHandle.cancel();
        canceled = true;
      } else {
        canceled = true;
      }
    }
  }

  private ContextManager contextManager;

  private ServiceConnection serviceConnection;

  private Context context;

  private List<Runnable> taskList = new LinkedList<>();

  private List<DataHandleContainer> displayRequestHandles = new LinkedList<>();

  /**
   * Binding is asynchronous, so contextManager stays null until onServiceConnected. Until then,
   * handleTask queues every request.
   */
  private MirrorContextManager(Context context) {
    this.context = context;
    this.context.bindService(new Intent(context, MirrorContextService.class), serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        contextManager = ((MirrorContextService.LocalBinder) iBinder).getService();
        onConnected();
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        // nothing
      }
    }, Context.BIND_AUTO_CREATE);
  }

  private void onConnected() {
    // Queued tasks run in the order they were requested. The queue is then emptied so no task runs
    // twice.
    for (Runnable r : taskList) {
      r.run();
    }
    taskList.clear();
  }

  @Override
  public DataHandle display(final Dictionary data,
                            final ContextPredicate contextPredicate,
                            final boolean runOnce,
                            final DisplayCallback callback) {
    final DataHandleContainer container = new DataHandleContainer();
    handleTask(new Runnable() {
      @Override
      public void run() {
        // Skips the display if the caller cancelled while the request was still queued.
        if (!container.canceled)
          container.dataHandle = contextManager.display(data, contextPredicate, runOnce, callback);
      }
    });
    displayRequestHandles.add(container);
    return container;
  }

  /**
   * Shows a dictionary on Estimote Mirror once, when the user is in the given Zone.<br>
   * For more about Zones, check {@link Zone}<br>
   * @param data The dictionary to show
   * @param zone The zone the user must be in
   * @param callback Receives display events
   * @return Allows cancelation of the request
   */
  public DataHandle display(Dictionary data,
                            Zone zone,
                            DisplayCallback callback) {
    return display(data, new ZonePredicate(zone), true, callback);
  }

  /**
   * Creates a context manager bound to the mirror context service.
   * Call {@link #destroy()} to unbind it.
   *
   * @param context Any context object, application or activity doesn't matter
   */
  public static MirrorContextManager createMirrorContextManager(Context context) {
    return new MirrorContextManager(context);
  }

  @Override
  public void clearDisplayRequests() {
    handleTask(new Runnable() {
      @Override
      public void run() {
        contextManager.clearDisplayRequests();
      }
    });
  }

  public void destroy() {
    // Clearing serviceConnection makes a second destroy() a no-op instead of a second unbind.
    if (serviceConnection != null) {
      context.unbindService(serviceConnection);
      serviceConnection = null;
    }
  }

  /**
   * Runs at once when connected and otherwise waits for onConnected.
   */
  private void handleTask(Runnable runnable) {
    if (contextManager != null) {
      runnable.run();
    } else {
      taskList.add(runnable);
    }
  }
}
