/*
 * Builds a vertical icon-and-title view that darkens its icon while pressed and places itself by
 * its center point. setIconAndTitle fills the two inflated child views, and setCenter stores a
 * target center that onLayout turns into translations once the view's size is known, so setCenter
 * has to come before the layout that positions the item.
 */
package com.estimote.apps.main;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuItem extends LinearLayout {

  private double dx;
  private double dy;
  private Context context;
  private ImageView iconView;
  private TextView titleView;

  public MenuItem(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public MenuItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public MenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.menu_item, this);
    setOrientation(LinearLayout.VERTICAL);
    // Gives the item wrap-content size in both directions by default.
    setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    iconView = findViewById(R.id.icon);
    titleView = findViewById(R.id.title);

    this.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every branch returns false, so the touch is never consumed and click handling on this
        // view still runs; the tint is feedback only.
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // Overlays semi-transparent black on the icon while the finger is down; both ACTION_UP
            // and ACTION_CANCEL remove it, so a cancelled gesture does not leave the icon dark.
            iconView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            iconView.getDrawable().clearColorFilter();
            break;
          default:
            return false;
        }
        return false;
      }
    });
  }

  public void setIconAndTitle(int iconId, int titleId) {
    iconView.setImageDrawable(getResources().getDrawable(iconId));
    // Loads the title typeface from assets on every call.
    titleView.setTypeface(Typeface.createFromAsset(context.getAssets(),
        "fonts/BrandonText-Regular.otf"));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    titleView.setText(getResources().getString(titleId));
  }

  public void setCenter(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Translation is recomputed only when the bounds change, so a setCenter call made after layout
    // takes effect only on the next layout that changes them.
    if (changed) {
      // The integer division happens before widening to double: a width of 101 gives halfWidth 50,
      // not 50.5.
      double halfWidth = (r - l) / 2;
      double halfHeight = (b - t) / 2;
      // Shifts the view so its center lands on (dx, dy) relative to its laid-out left-top corner;
      // for example, dx 200 with width 100 gives translationX 150.
      setTranslationX((float) (dx - halfWidth));
      setTranslationY((float) (dy - halfHeight));
    }
    super.onLayout(changed, l, t, r, b);
  }
}
