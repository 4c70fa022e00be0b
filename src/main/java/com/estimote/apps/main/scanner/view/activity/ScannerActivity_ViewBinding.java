/*
 * Connects ScannerActivity's annotated fields and handlers to views found in its layout. The
 * constructor looks up each required view by id, stores it into the target's field and attaches
 * the listeners that call the activity's search, filter, close and editor-action methods. The
 * views that carry listeners are kept in fields so that unbind can detach them.
 */
package com.estimote.apps.main.scanner.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;
import com.estimote.apps.main.customviews.RadarFiltersView;

public class ScannerActivity_ViewBinding implements Unbinder {
    private ScannerActivity target;

    private View view2131296768;
    private View view2131296769;
    private View view2131296480;
    private View view2131296371;

    @UiThread
    public ScannerActivity_ViewBinding(ScannerActivity target) {
        // The window's decor view serves as the root to search, so the content view must be set
        // before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScannerActivity_ViewBinding(final ScannerActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks the id, with the description naming the
        // field and method involved.
        view = Utils.findRequiredView(source, R.id.searchField, "field 'searchField' and method 'onDone'");
        target.searchField = Utils.castView(view, R.id.searchField, "field 'searchField'", EditText.class);
        view2131296768 = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The activity's return value is passed straight back, so onDone decides whether
                // the action is consumed.
                return target.onDone(actionId);
            }
        });
        view = Utils.findRequiredView(source, R.id.searchIcon, "field 'searchIcon' and method 'onSearchClicked'");
        target.searchIcon = Utils.castView(view, R.id.searchIcon, "field 'searchIcon'", ImageButton.class);
        view2131296769 = view;
        // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap
        // runs the search once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSearchClicked();
            }
        });
        target.shakeToConnectDialog = Utils.findRequiredViewAsType(source, R.id.shakeToConnectDialog, "field 'shakeToConnectDialog'", ConstraintLayout.class);
        target.descriptionShakeToConfigureTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionShakeToConfigureTextView'", TextView.class);
        target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", ConstraintLayout.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.activity_scanner_new_main_layout, "field 'mainLayout'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.filterIcon, "field 'filterIcon' and method 'onFilterClick'");
        target.filterIcon = Utils.castView(view, R.id.filterIcon, "field 'filterIcon'", ImageButton.class);
        view2131296480 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFilterClick();
            }
        });
        target.radarFiltersView = Utils.findRequiredViewAsType(source, R.id.radarFiltersView, "field 'radarFiltersView'", RadarFiltersView.class);
        // The close button has no field in the activity; only its click handler is bound.
        view = Utils.findRequiredView(source, R.id.closeButton, "method 'obCloseDialogButtonClicked'");
        view2131296371 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.obCloseDialogButtonClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ScannerActivity target = this.target;
        // A second call throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchField = null;
        target.searchIcon = null;
        target.shakeToConnectDialog = null;
        target.descriptionShakeToConfigureTextView = null;
        target.searchBar = null;
        target.mainLayout = null;
        target.filterIcon = null;
        target.radarFiltersView = null;
        ((TextView) view2131296768).setOnEditorActionListener(null);
        view2131296768 = null;

        view2131296769.setOnClickListener(null);
        view2131296769 = null;

        view2131296480.setOnClickListener(null);
        view2131296480 = null;

        view2131296371.setOnClickListener(null);
        view2131296371 = null;
    }
}
