/*
 * Connects a FiltersView to its eleven filter labels and routes their taps. The constructor finds
 * each label by id under the source view, casts it to TextView and stores it in the matching
 * FiltersView field. It then attaches a debouncing click listener that forwards the tapped label
 * to selectPacketTypeFilter, selectOwnershipFilter or selectZoneFilter. Each label is also kept in
 * a private field here, so that unbind can later clear the target's fields and detach every
 * listener; unbind may run only once.
 */
package com.estimote.apps.main.details.view.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class FiltersView_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null here marks the binding as already released.
   */
  private FiltersView target;

  /**
   * These fields hold each bound label only so that unbind can remove the click listener set on
   * it.
   */
  private View view2131296481;
  private View view2131296483;
  private View view2131296487;
  private View view2131296484;
  private View view2131296489;
  private View view2131296490;
  private View view2131296491;
  private View view2131296482;
  private View view2131296486;
  private View view2131296488;
  private View view2131296485;

  /**
   * Searches the target itself as the view tree, which fits FiltersView because it inflates its
   * layout into itself.
   */
  @UiThread
  public FiltersView_ViewBinding(FiltersView target) {
    this(target, target);
  }

  @UiThread
  public FiltersView_ViewBinding(final FiltersView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when no view with this id exists under source.
    // The description string names the field and method that needed the view in that message.
    view = Utils.findRequiredView(source, R.id.filter_all_text, "field 'filterAllText' and method 'selectPacketTypeFilter'");
    // castView likewise throws if the found view is not a TextView, so the layout must use
    // TextView or a subclass for every label.
    target.filterAllText = Utils.castView(view, R.id.filter_all_text, "field 'filterAllText'", TextView.class);
    view2131296481 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // previous one, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view back to TextView to match the handler's parameter, and
        // the handler then branches on its id.
        target.selectPacketTypeFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectPacketTypeFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_beacons_text, "field 'filterBeaconsText' and method 'selectPacketTypeFilter'");
    target.filterBeaconsText = Utils.castView(view, R.id.filter_beacons_text, "field 'filterBeaconsText'", TextView.class);
    view2131296483 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPacketTypeFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectPacketTypeFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_location_beacons_text, "field 'filterLocationBeaconsText' and method 'selectPacketTypeFilter'");
    target.filterLocationBeaconsText = Utils.castView(view, R.id.filter_location_beacons_text, "field 'filterLocationBeaconsText'", TextView.class);
    view2131296487 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPacketTypeFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectPacketTypeFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_eddystone_text, "field 'filterEddystonesText' and method 'selectPacketTypeFilter'");
    target.filterEddystonesText = Utils.castView(view, R.id.filter_eddystone_text, "field 'filterEddystonesText'", TextView.class);
    view2131296484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPacketTypeFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectPacketTypeFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_nearables_text, "field 'filterNearablesText' and method 'selectPacketTypeFilter'");
    target.filterNearablesText = Utils.castView(view, R.id.filter_nearables_text, "field 'filterNearablesText'", TextView.class);
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPacketTypeFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectPacketTypeFilter", 0, TextView.class));
      }
    });
    // The two ownership labels follow the same lookup pattern but forward to
    // selectOwnershipFilter.
    view = Utils.findRequiredView(source, R.id.filter_ownership_all_text, "field 'filterOwnershipAllText' and method 'selectOwnershipFilter'");
    target.filterOwnershipAllText = Utils.castView(view, R.id.filter_ownership_all_text, "field 'filterOwnershipAllText'", TextView.class);
    view2131296490 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectOwnershipFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectOwnershipFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_ownership_my_text, "field 'filterOwnershipMyText' and method 'selectOwnershipFilter'");
    target.filterOwnershipMyText = Utils.castView(view, R.id.filter_ownership_my_text, "field 'filterOwnershipMyText'", TextView.class);
    view2131296491 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectOwnershipFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectOwnershipFilter", 0, TextView.class));
      }
    });
    // The four zone labels, starting with the all-zones one, forward to selectZoneFilter.
    view = Utils.findRequiredView(source, R.id.filter_all_zone_text, "field 'filterZoneAllText' and method 'selectZoneFilter'");
    target.filterZoneAllText = Utils.castView(view, R.id.filter_all_zone_text, "field 'filterZoneAllText'", TextView.class);
    view2131296482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectZoneFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectZoneFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_immediate_text, "field 'filterZoneImmediateText' and method 'selectZoneFilter'");
    target.filterZoneImmediateText = Utils.castView(view, R.id.filter_immediate_text, "field 'filterZoneImmediateText'", TextView.class);
    view2131296486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectZoneFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectZoneFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_near_text, "field 'filterZoneNearText' and method 'selectZoneFilter'");
    target.filterZoneNearText = Utils.castView(view, R.id.filter_near_text, "field 'filterZoneNearText'", TextView.class);
    view2131296488 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectZoneFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectZoneFilter", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_far_text, "field 'filterZoneFarText' and method 'selectZoneFilter'");
    target.filterZoneFarText = Utils.castView(view, R.id.filter_far_text, "field 'filterZoneFarText'", TextView.class);
    view2131296485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectZoneFilter(Utils.<TextView>castParam(p0, "doClick", 0, "selectZoneFilter", 0, TextView.class));
      }
    });
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this version as well.
   */
  @Override
  @CallSuper
  public void unbind() {
    FiltersView target = this.target;
    // A second call fails here, because the first call set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the FiltersView setters must not run, since they dereference these label fields.
    target.filterAllText = null;
    target.filterBeaconsText = null;
    target.filterLocationBeaconsText = null;
    target.filterEddystonesText = null;
    target.filterNearablesText = null;
    target.filterOwnershipAllText = null;
    target.filterOwnershipMyText = null;
    target.filterZoneAllText = null;
    target.filterZoneImmediateText = null;
    target.filterZoneNearText = null;
    target.filterZoneFarText = null;

    // Removing each listener also drops the anonymous listener's captured reference to target.
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296483.setOnClickListener(null);
    view2131296483 = null;
    view2131296487.setOnClickListener(null);
    view2131296487 = null;
    view2131296484.setOnClickListener(null);
    view2131296484 = null;
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296490.setOnClickListener(null);
    view2131296490 = null;
    view2131296491.setOnClickListener(null);
    view2131296491 = null;
    view2131296482.setOnClickListener(null);
    view2131296482 = null;
    view2131296486.setOnClickListener(null);
    view2131296486 = null;
    view2131296488.setOnClickListener(null);
    view2131296488 = null;
    view2131296485.setOnClickListener(null);
    view2131296485 = null;
  }
}
