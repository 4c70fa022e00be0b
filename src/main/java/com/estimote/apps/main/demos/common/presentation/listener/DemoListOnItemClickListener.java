/*
 * Starts the activity of the clicked demo, finding the Demo by the clicked position in the list
 * given at construction. Only the MIRROR container opens anything; other containers ignore the
 * click.
 */
package com.estimote.apps.main.demos.common.presentation.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.estimote.apps.main.demos.common.domain.Demo;
import com.estimote.apps.main.demos.common.domain.DemoContainer;
import com.estimote.apps.main.utils.RecyclerItemClickListener;

import java.util.List;

public class DemoListOnItemClickListener implements RecyclerItemClickListener.OnItemClickListener {

  private List<Demo> demoList;
  private Context context;
  private DemoContainer demoContainer;

  public DemoListOnItemClickListener(Context context, List<Demo> demoList,
      DemoContainer demoContainer) {
    this.context = context;
    this.demoList = demoList;
    this.demoContainer = demoContainer;
  }

  @Override public void onItemClick(View view, int position) {
    // Out-of-range positions, negative or past the end, return early instead of throwing
    // IndexOutOfBoundsException from get.
    if (position < 0 || position >= demoList.size()) {
      return;
    }

    Demo demo = demoList.get(position);

    // MIRROR is the only case, so any other value does nothing. A null demoContainer throws
    // NullPointerException here.
    switch (demoContainer) {
      case MIRROR:
        // The Demo supplies the activity class to open, so each row can lead to a different
        // screen.
        Intent intent = new Intent(context, demo.getActivityClass());
        context.startActivity(intent);
        break;
    }
  }
}
