/*
 * Maps domain Demo objects to DemoModel values for display, copying their title, description and
 * icon resource ids.
 */
package com.estimote.apps.main.demos.common.presentation.converter;

import com.estimote.apps.main.demos.common.domain.Demo;
import com.estimote.apps.main.demos.common.presentation.DemoModel;

import java.util.ArrayList;
import java.util.List;

public class DemoListConverter {

  public static DemoModel convertToDemoModel(Demo demo) {
    return new DemoModel(
            demo.getTitleStringResource(),
            demo.getDescriptionStringResource(),
            demo.getIconResource());
  }

  /**
   * Returns a new list in the input's order, one model per demo; an empty input gives an empty
   * list.
   */
  public static List<DemoModel> convertToDemoModel(List<Demo> demos) {
    List<DemoModel> demoModels = new ArrayList<>();

    for (Demo demo : demos) {
      demoModels.add(DemoListConverter.convertToDemoModel(demo));
    }

    return demoModels;
  }
}
