package com.estimote.apps.main;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (see README): the app in the stand-in world, from its launcher entry
 * (-Dstart.entry, e.g. IotGpsDemoStartActivity; default the main menu), then each step of
 * -Dstart.taps (separated by '|') in turn: a text tapped, HINT=TEXT typed into the field showing
 * that hint, or back. After each the app runs until its screen settles; every screen's texts are
 * printed and drawn to app/target/screens/NN.png. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(NATIVE)
public class AppStart {
  private static int toasts;

  @Test
  public void start() throws Exception {
    try (StandInWorld world = new StandInWorld()) {
      System.out.println("cloud stand-in " + world.cloud.url() + ", user " + StandInWorld.EMAIL + " / " + StandInWorld.PASSWORD);
      Phone phone = new Phone();
      phone.start(System.getProperty("start.entry"));
      phone.settle();
      String taps = System.getProperty("start.taps", "");
      File[] earlier = new File("target/screens").listFiles();
      for (int i = 0; earlier != null && i < earlier.length; i++) {
        earlier[i].delete(); // an earlier start's screens
      }
      int screen = 0;
      show(phone, screen++);
      for (String step : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
        int typed = step.indexOf('=');
        if (step.equals("back")) {
          System.out.println("> back");
          phone.back();
        } else if (typed > 0) {
          System.out.println("> type '" + step.substring(typed + 1) + "' into '" + step.substring(0, typed) + "'");
          phone.type(step.substring(0, typed), step.substring(typed + 1));
        } else {
          System.out.println("> tap '" + step + "'");
          phone.tap(step);
        }
        phone.settle();
        show(phone, screen++);
      }
    }
  }

  private static void show(Phone phone, int number) throws Exception {
    File png = new File("target/screens", String.format("%02d.png", number));
    phone.screenshot(png);
    System.out.println("== " + phone.current().getClass().getSimpleName() + " (" + png + ")");
    for (String text : phone.texts()) {
      System.out.println("  " + text.replace('\n', ' '));
    }
    if (ShadowToast.shownToastCount() > toasts) {
      toasts = ShadowToast.shownToastCount();
      System.out.println("  toast (the last of " + toasts + "): " + ShadowToast.getTextOfLatestToast());
    }
    for (android.content.Intent intent : phone.outside) {
      System.out.println("  -> to another app: " + intent);
    }
    phone.outside.clear();
  }
}
