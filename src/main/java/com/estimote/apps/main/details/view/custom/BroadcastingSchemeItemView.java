/*
 * A list row that shows one broadcasting scheme's name, its lifetime, and a radio button for
 * selection. Every constructor chains to the three-argument one, which inflates the row layout
 * into this view and binds its children. Callers then fill the row through setData, setLifetime
 * and setChecked, and the progress bar stays visible until setLifetime hides it.
 */
package com.estimote.apps.main.details.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;
import com.estimote.apps.main.details.Converters;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;

public class BroadcastingSchemeItemView extends LinearLayout {

    @BindView(R.id.broadcasting_scheme_name)        TextView broadcastingSchemeName;
    @BindView(R.id.broadcasting_scheme_lifetime)    TextView broadcastingSchemeLifetime;
    @BindView(R.id.broadcasting_scheme_progress)    ProgressBar progressBar;
    @BindView(R.id.checkbox)                        RadioButton checkBox;

    public BroadcastingSchemeItemView(Context context) {
        this(context, null);
    }

    public BroadcastingSchemeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadcastingSchemeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children to this
        // LinearLayout, which must happen before bind can find them.
        inflate(context, R.layout.broadcasting_scheme_item, this);
        ButterKnife.bind(this);
    }

    public void setData(final BroadcastingScheme broadcastingScheme) {
        // The display name comes from the Converters function rather than from a single field of
        // the scheme.
        broadcastingSchemeName.setText(Converters.BROADCASTING_SCHEME.apply(broadcastingScheme));
    }

    public void setLifetime(final String lifetime) {
        // GONE removes the progress bar from layout, not just from view, once the lifetime is
        // known.
        progressBar.setVisibility(GONE);
        broadcastingSchemeLifetime.setText(lifetime);
    }

    public void setChecked(final boolean checked) {
        checkBox.setChecked(checked);
    }

}
