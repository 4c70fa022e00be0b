/*
 * Finds the four child views of a BroadcastingSchemeItemView by id, assigns them to its fields,
 * and releases them in unbind. Because the row inflates its layout into itself, the one-argument
 * constructor uses the row as the search root. Each lookup throws if the id is missing or the view
 * has another type, and the field name appears in the message.
 */
package com.estimote.apps.main.details.view.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class BroadcastingSchemeItemView_ViewBinding implements Unbinder {
    private BroadcastingSchemeItemView target;

    @UiThread
    public BroadcastingSchemeItemView_ViewBinding(BroadcastingSchemeItemView target) {
        // The row is both the target and the root that holds its inflated children.
        this(target, target);
    }

    @UiThread
    public BroadcastingSchemeItemView_ViewBinding(BroadcastingSchemeItemView target, View source) {
        this.target = target;

        target.broadcastingSchemeName = Utils.findRequiredViewAsType(source, R.id.broadcasting_scheme_name, "field 'broadcastingSchemeName'", TextView.class);
        target.broadcastingSchemeLifetime = Utils.findRequiredViewAsType(source, R.id.broadcasting_scheme_lifetime, "field 'broadcastingSchemeLifetime'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.broadcasting_scheme_progress, "field 'progressBar'", ProgressBar.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BroadcastingSchemeItemView target = this.target;
        // A second unbind throws because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields leaves the row holding no references to its children until it is
        // bound again.
        target.broadcastingSchemeName = null;
        target.broadcastingSchemeLifetime = null;
        target.progressBar = null;
        target.checkBox = null;
    }
}
