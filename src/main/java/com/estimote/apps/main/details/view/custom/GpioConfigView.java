/*
 * A list item that holds a radio button, a progress bar and a title, inflated into itself from its
 * layout and bound with ButterKnife. Callers drive it only through the setters, which switch
 * visibility between VISIBLE and GONE, set the checked state or set the title text.
 */
package com.estimote.apps.main.details.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.R;

public class GpioConfigView extends RelativeLayout {

    @BindView(R.id.radio_button)
    RadioButton radioButton;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.title)
    TextView itemTitle;

    public GpioConfigView(Context context) {
        this(context, null);
    }

    public GpioConfigView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpioConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.gpio_config_item, this);
        ButterKnife.bind(this);
    }

    public void setProgressBarVisible(boolean isVisible) {
        // GONE rather than INVISIBLE means a hidden bar takes up no room in the layout.
        progressBar.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setRadioButtonVisible(boolean isVisible) {
        radioButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setRadioButtonChecked(boolean isChecked) {
        radioButton.setChecked(isChecked);
    }

    public void setItemTitle(String title) {
        itemTitle.setText(title);
    }
}
