package com.estimote.apps.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import standin.bluetooth.NearbyDevices;

/**
 * A person using the app under Robolectric: starts a launcher entry, reads the texts on the
 * screen, taps the view showing a text, and follows the activities the app starts (a result goes
 * back to the activity that asked for it); intents for other apps are kept in {@link #outside}.
 */
public class Phone {
  private static final Duration FRAME = Duration.ofMillis(17);
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  private final List<Integer> requestCodes = new ArrayList<>();
  public final List<Intent> outside = new ArrayList<>();
  private boolean away;

  /**
   * Frames are drawn as time passes, as on a phone (Robolectric's own choreographer draws the next
   * frame at once, so a screen animating for ever would keep run() from returning).
   */
  public Phone() {
    ShadowChoreographer.setPaused(true);
  }

  /** Starts the launcher entry whose class name ends with the given name (null: the first one). */
  public Activity start(String entry) {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
      if (entry == null || info.activityInfo.name.endsWith(entry)) {
        return open(new Intent(main).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)), -1);
      }
    }
    throw new IllegalArgumentException("No launcher entry " + entry);
  }

  /** Starts an activity of the app with the given intent, as another screen or app would. */
  public Activity open(Intent intent) {
    return open(intent, -1);
  }

  public Activity current() {
    return screens.peek().get();
  }

  /** Lets the app run: the main looper's tasks, then the given time passing. */
  public void run(Duration time) {
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(Looper.getMainLooper()).idleFor(time);
    follow();
  }

  /**
   * Lets the app run until its screen settles, as on a phone: the main looper's tasks and its
   * clock moving on with the real one (which the app's other threads keep), the screen drawn frame
   * by frame and the devices near the phone advertising over and over, until the screen (its
   * views' places, scrolling and texts) has stayed the same for a second; twenty seconds at most.
   */
  public void settle() {
    String shown = "";
    Bitmap frame = null;
    long started = System.currentTimeMillis();
    for (long still = started, advertised = started; System.currentTimeMillis() - still < 1000
        && System.currentTimeMillis() - started < 20_000; ) {
      if (System.currentTimeMillis() - advertised >= 1000) {
        NearbyDevices.advertiseAgain();
        advertised = System.currentTimeMillis();
      }
      run(Duration.ofMillis(50));
      View root = root();
      if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
        frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
      }
      root.draw(new Canvas(frame));
      StringBuilder now = new StringBuilder(current().getClass().getName());
      describe(root, now);
      if (!now.toString().equals(shown)) {
        shown = now.toString();
        still = System.currentTimeMillis();
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Each shown view: its kind, place in the window, size, scrolling and text. */
  private static void describe(View view, StringBuilder into) {
    if (!view.isShown()) {
      return;
    }
    int[] at = new int[2];
    view.getLocationInWindow(at);
    into.append('\n').append(view.getClass().getSimpleName()).append(' ').append(at[0]).append(',').append(at[1])
        .append(' ').append(view.getWidth()).append('x').append(view.getHeight())
        .append(' ').append(view.getScrollX()).append(',').append(view.getScrollY());
    if (view instanceof TextView) {
      into.append(' ').append(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        describe(group.getChildAt(i), into);
      }
    }
  }

  /**
   * Taps the shown view whose text is the given one (or, with none, the view whose id has that
   * resource name; or else the list scrolled down to the text), or its nearest clickable parent;
   * with no clickable parent (a list row whose list watches touches) a finger touches the text's
   * place.
   */
  public void tap(String text) {
    View view = find(root(), text);
    if (view == null) {
      view = find(root(), named(text));
    }
    if (view == null) {
      view = scrollTo(text);
    }
    View shown = view;
    while (!view.isClickable() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    if (view.isClickable()) {
      view.performClick();
    } else {
      touch(shown);
    }
    run(Duration.ofMillis(500));
  }

  /**
   * Types the text into the shown field whose hint is the given one (or, with none, the field
   * whose id has that resource name).
   */
  public void type(String field, String text) {
    View view = find(root(), shown -> shown instanceof EditText && field.equalsIgnoreCase(String.valueOf(((EditText) shown).getHint())));
    if (view == null) {
      view = find(root(), named(field));
    }
    if (!(view instanceof EditText)) {
      throw new AssertionError("No field '" + field + "' on " + current().getClass().getSimpleName() + ": " + texts());
    }
    ((EditText) view).setText(text);
    run(Duration.ofMillis(100));
  }

  /** The system back button: a dialog shown takes it, else the screen (which may finish). */
  public void back() {
    Dialog dialog = dialog();
    if (dialog != null) {
      dialog.onBackPressed();
    } else {
      current().onBackPressed();
    }
    run(Duration.ofMillis(500));
  }

  /** The user leaves the app (home button): the current screen is paused and stopped. */
  public void leave() {
    screens.peek().pause().stop();
    away = true;
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Taps a notification: its content intent reaches the activity on top through onNewIntent when
   * it is that activity and single top (the app comes to the front again), else opens it.
   */
  public void tapNotification(Notification notification) {
    Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
    ActivityController<? extends Activity> top = screens.peek();
    int launchMode;
    try {
      launchMode = top.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
    if (top.get().getClass().getName().equals(intent.getComponent().getClassName())
        && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
      if (away) {
        top.restart();
      } else {
        top.pause();
      }
      top.newIntent(intent).resume();
    } else {
      open(intent, -1);
    }
    away = false;
    run(Duration.ofMillis(500));
  }

  /** A finger down and up on the middle of the view, as the window hands touches on. */
  private void touch(View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long time = SystemClock.uptimeMillis();
    View window = view.getRootView();
    MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
    window.dispatchTouchEvent(down);
    MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
    window.dispatchTouchEvent(up);
    down.recycle();
    up.recycle();
  }

  /** Scrolls the screen's list down until a view shows the text; answers that view. */
  public View scrollTo(String text) {
    View view = find(root(), text);
    RecyclerView list = list(root());
    while (view == null && list != null && list.canScrollVertically(1)) {
      list.scrollBy(0, list.getHeight() / 2);
      run(Duration.ofMillis(100));
      view = find(root(), text);
    }
    if (view == null) {
      throw new AssertionError("No view shows '" + text + "' on " + current().getClass().getSimpleName() + ": " + texts());
    }
    Rect shown = new Rect();
    if (list != null && (!view.getGlobalVisibleRect(shown) || shown.height() < view.getHeight())) {
      // only partly on the screen: a little further, so that the whole of it shows
      list.scrollBy(0, view.getHeight());
      run(Duration.ofMillis(100));
      view = find(root(), text);
    }
    return view;
  }

  /** The texts shown on the screen (the dialog's, when one is shown). */
  public List<String> texts() {
    List<String> texts = new ArrayList<>();
    collect(root(), texts);
    return texts;
  }

  /** Draws the screen (a dialog shown: the dialog's window, at its size) into a PNG file. */
  public void screenshot(File file) throws IOException {
    View root = root();
    if (root.getWidth() == 0 || root.getHeight() == 0) {
      // a window not laid out yet: as the window manager sizes it on the screen
      DisplayMetrics screen = root.getResources().getDisplayMetrics();
      ViewGroup.LayoutParams window = root.getLayoutParams();
      root.measure(windowSpec(window == null ? ViewGroup.LayoutParams.MATCH_PARENT : window.width, screen.widthPixels),
          windowSpec(window == null ? ViewGroup.LayoutParams.WRAP_CONTENT : window.height, screen.heightPixels));
      root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    root.draw(new Canvas(bitmap));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static int windowSpec(int size, int screen) {
    if (size >= 0) {
      return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
    return View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
  }

  private View root() {
    Dialog dialog = dialog();
    return (dialog != null ? dialog.getWindow() : current().getWindow()).getDecorView();
  }

  /** The dialog the current screen shows, or null (a finished screen's dialogs are gone). */
  private Dialog dialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    Context owner = dialog == null ? null : dialog.getContext();
    while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
      owner = ((ContextWrapper) owner).getBaseContext();
    }
    return dialog != null && dialog.isShowing() && owner == current() ? dialog : null;
  }

  private Activity open(Intent intent, int requestCode) {
    if (!screens.isEmpty()) {
      screens.peek().pause().stop();
    }
    return launch(intent, requestCode);
  }

  /** Creates the activity of the intent on top of the screens (the one below is stopped). */
  private Activity launch(Intent intent, int requestCode) {
    Class<? extends Activity> type;
    try {
      type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
    screens.push(controller);
    requestCodes.add(0, requestCode);
    controller.setup();
    shadowOf(Looper.getMainLooper()).idleFor(FRAME);
    return controller.get();
  }

  /** Opens what the current activity started, and goes back from what finished. */
  private void follow() {
    for (boolean moved = true; moved; ) {
      moved = false;
      Activity activity = current();
      ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
      if (forResult != null) {
        Intent started = forResult.intent;
        if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
          open(started, forResult.requestCode);
        } else {
          outside.add(started);
        }
        moved = true;
      } else if (activity.isFinishing() && screens.size() > 1 && upTo(((UpNavigation) Shadow.extract(activity)).upIntent())) {
        moved = true;
      } else if (activity.isFinishing() && screens.size() > 1) {
        ActivityController<? extends Activity> done = screens.pop();
        int requestCode = requestCodes.remove(0);
        done.pause().stop().destroy();
        ActivityController<? extends Activity> back = screens.peek();
        if (requestCode >= 0) {
          shadowOf(back.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        }
        back.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        moved = true;
      }
    }
  }

  /**
   * Up navigation to a screen below: the screens above it finish, and it finishes and starts anew
   * with the intent (standard launch mode). False when no screen below is the one the intent names.
   */
  private boolean upTo(Intent up) {
    ActivityController<? extends Activity> target = null;
    for (ActivityController<? extends Activity> screen : screens) {
      if (screen != screens.peek() && up != null && up.getComponent() != null
          && screen.get().getClass().getName().equals(up.getComponent().getClassName())) {
        target = screen;
        break;
      }
    }
    if (target == null) {
      return false;
    }
    screens.pop().pause().stop().destroy();
    requestCodes.remove(0);
    while (screens.peek() != target) {
      screens.pop().destroy();
      requestCodes.remove(0);
    }
    screens.pop().destroy();
    requestCodes.remove(0);
    launch(up, -1);
    return true;
  }

  private static View find(View view, String text) {
    return find(view, shown -> shown instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) shown).getText()).trim()));
  }

  /** Matches a view whose id has the resource name. */
  private static Predicate<View> named(String name) {
    return view -> view.getId() != View.NO_ID && (view.getId() & 0xFF000000) != 0 && view.getResources().getResourceName(view.getId()).endsWith(":id/" + name);
  }

  private static View find(View view, Predicate<View> matches) {
    if (!view.isShown()) {
      return null;
    }
    if (matches.test(view)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = group.getChildCount() - 1; i >= 0; i--) {
        View found = find(group.getChildAt(i), matches);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static RecyclerView list(View view) {
    if (view instanceof RecyclerView && view.isShown()) {
      return (RecyclerView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        RecyclerView found = list(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void collect(View view, List<String> texts) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(String.valueOf(((TextView) view).getText()));
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }

  /**
   * Lets the app run until the condition holds, for work that ends on other threads (the cloud
   * stand-in's answers, Bluetooth, Rx schedulers): the main looper's tasks and a little time, over
   * and over, for at most about thirty seconds, the devices near the phone advertising again each
   * second or so.
   */
  public void runUntil(String what, BooleanSupplier condition) {
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i == 600) {
        throw new AssertionError("No " + what + " on " + current().getClass().getSimpleName() + ": " + texts());
      }
      if (i % 20 == 0) {
        // the devices near the phone advertise over and over (the scanner's threads run in real time)
        NearbyDevices.advertiseAgain();
      }
      run(Duration.ofMillis(25));
      try {
        Thread.sleep(25);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Touches the shown view whose text is the given one as a finger does, pressing and releasing at
   * its centre (for lists that read touches rather than clicks), once the screen has been laid out
   * and drawn as a phone does frame by frame (which places a list's changed rows and ends a pager's
   * page slide).
   */
  public void touch(String text) {
    run(Duration.ofMillis(100));
    View root = root();
    root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
    root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    View view = scrollTo(text);
    touch(view);
    run(Duration.ofMillis(500));
  }
}
