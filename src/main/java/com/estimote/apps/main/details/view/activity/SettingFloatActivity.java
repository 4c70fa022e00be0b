/*
 * Edits a float setting in an EditText. The nested enum ViewType binds the field, prefilling it
 * from changedValue and sending the keyboard's done action to the activity's onDone.
 * ChangeTemperatureActivity limits keys to digits, separators and minus. On every edit it
 * re-checks the text against the 5 to 45 range, setting the field error and toggling the toolbar
 * done button. In onDone it parses the text again and stores it in changedValue before calling the
 * inherited onDone.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.estimote.apps.main.R;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingFloatActivity extends SettingActivity<Float> {

  public View editableSettingView;
  public ViewType viewType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void setDoneButtonEnabled(boolean enabled) {
    findViewById(R.id.toolbar_action_done).setEnabled(enabled);
  }

  @Override
  protected void onDone() {
    super.onDone();
  }

  public static class ChangeTemperatureActivity extends SettingFloatActivity {
    /**
     * These bounds are inclusive: only values below 5 or above 45 are refused, so 5 and 45 are
     * accepted.
     */
    private static final float MIN_TEMP_VALUE = 5;
    private static final float MAX_TEMP_VALUE = 45;

    @Override
    protected int getLayoutResId() {
      return R.layout.details_major;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      viewType = ViewType.EDIT_TEXT;
      // Every later use casts this view to EditText, which is what the EDIT_TEXT type returns.
      editableSettingView = viewType.getView(this, R.id.edit_text, changedValue);

      ((EditText) editableSettingView).setKeyListener(DigitsKeyListener.getInstance("0123456789.,-"));
      ((EditText) editableSettingView).addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
          String value = ((EditText) editableSettingView).getText().toString();
          // Empty text clears the error and keeps done enabled while typing. onDone still rejects
          // it, because an empty string fails to parse there.
          if (value.isEmpty()) {
            ((EditText) editableSettingView).setError(null);
            setDoneButtonEnabled(true);
            return;
          }
          try {
            char separator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
            // The locale separator, then any comma, becomes '.'. With a comma locale, "22,5"
            // becomes "22.5", parses to 22.5 and enables done, while "50" parses but shows the
            // range error and disables done.
            value = value.replace(separator, '.');
            value = value.replace(',', '.');
            Float temperatureValue = Float.parseFloat(value);
            if (temperatureValue < MIN_TEMP_VALUE
                || temperatureValue > MAX_TEMP_VALUE) {
              ((EditText) editableSettingView).setError(getResources().getString(
                  R.string.temperature_calibration_out_of_range, MIN_TEMP_VALUE, MAX_TEMP_VALUE));
              setDoneButtonEnabled(false);
            } else {
              ((EditText) editableSettingView).setError(null);
              setDoneButtonEnabled(true);
            }
          } catch (NumberFormatException e) {
            ((EditText) editableSettingView).setError("Invalid number format");
            // This branch is reached for text the key listener lets through but that is not a
            // number, such as "-" or "1.2.3".
            setDoneButtonEnabled(false);
          }
        }
      });
      TextView explanationTextView = findViewById(R.id.edit_text_explanation);
      explanationTextView.setText(R.string.temperature_calibration_explanation);
      explanationTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.save_temperature_calibration;
    }

    @Override
    protected void onDone() {
      Intent resultIntent = new Intent();

      DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
      String value = ((EditText) editableSettingView).getText().toString();
      char separator = dfs.getDecimalSeparator();
      // The text is normalised again because the keyboard's done action reaches onDone directly,
      // even while the done button is disabled.
      value = value.replace(separator, '.');
      value = value.replace(',', '.');
      try {
        // Text that does not parse, or a value out of range, keeps the screen open.
        Float parsedValue = Float.valueOf(value);
        if (parsedValue < MIN_TEMP_VALUE || parsedValue > MAX_TEMP_VALUE) {
          return;
        }
        changedValue = parsedValue;
      } catch (NumberFormatException e) {
        ((EditText) editableSettingView).setError("Invalid number format");
        setDoneButtonEnabled(false);
        return;
      }

      super.onDone();
    }
  }

public enum ViewType {
  EDIT_TEXT {
    @Override
    public Float getValue(View view) {
      // No separator mapping happens here, so "22,5" throws NumberFormatException.
      return Float.valueOf(((EditText) view).getText().toString());
    }

      @Override
      public View getView(final SettingActivity activity, int id, Float currentValue) {
        final EditText editText = activity.findViewById(id);
        // A null value leaves the field's text unchanged; otherwise 22.5f would be shown as
        // "22.5".
        if (currentValue != null) {
          editText.setText(String.valueOf(currentValue));
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE is consumed; other actions return false so the default editor
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
              activity.onDone();
              return true;
            }

            return false;
          }
        });
        return editText;
      }
  };

  public abstract Float getValue(View view);
    public abstract View getView(SettingActivity activity, int id, Float currentValue);
}
}
