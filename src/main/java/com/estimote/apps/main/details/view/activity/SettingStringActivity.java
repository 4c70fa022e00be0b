/*
 * Provides text-entry screens for string and UUID settings. SettingStringActivity prefills its
 * EditText from changedValue, sends the keyboard's done action to onDone, clears any error on
 * focus change and takes its input type from the subclass. Its onDone runs the subclass's validate
 * and then either stores the text in changedValue and calls the inherited onDone, or shows the
 * returned message and keeps the screen open. Most nested classes only supply a layout, a done
 * label and a validate rule. ChangeUUIDActivity repeats the same wiring for a UUID value and
 * reports bad input in a dialog.
 */
package com.estimote.apps.main.details.view.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.estimote.apps.main.R;
import com.estimote.coresdk.recognition.internal.parsers.EddystoneParser;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.UUID;

public abstract class SettingStringActivity extends SettingActivity<String> {

  /**
   * This field is bound in onCreate, and both onResume and onDone read it, so they rely on
   * onCreate having run first.
   */
  protected EditText valueEditText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    valueEditText = findViewById(R.id.edit_text);
    if (changedValue != null) {
      valueEditText.setText(changedValue);
    }

    valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onDone();
          return true;
        }

        return false;
      }
    });
    valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Any message left by a failed onDone is cleared as soon as focus moves, whether the field
        // gains or loses it.
        valueEditText.setError(null);
      }
    });

    valueEditText.setInputType(getInputType());
    // This asks for the soft keyboard to be shown whenever this window gets focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (valueEditText.getText() != null) {
      // Move the cursor at the end of text
      valueEditText.setSelection(valueEditText.getText().length());
    }
  }

  @Override
  protected void setDoneButtonEnabled(boolean enabled) {
    findViewById(R.id.toolbar_action_done).setEnabled(enabled);
  }

  /**
   * Get type of input.
   *
   * @return Return the constant for input type
   */
  protected abstract int getInputType();

  /**
   * Validate the entered value.
   *
   * @return Return the error message, or null when the value is valid
   */
  protected abstract String validate(String value);

  @Override
  protected void onDone() {
    String newValue = valueEditText.getText().toString();
    String validationError = validate(newValue);
    // A null from validate means the value is valid, and only then are changedValue and the
    // inherited onDone touched. Any other string is shown as the field error and nothing is
    // stored.
    if (validationError == null) {
      changedValue = newValue;
      super.onDone();
    } else {
      valueEditText.setError(validationError);
    }
  }

  public static class ChangeSsidPasswordActivity extends SettingStringActivity {

    @Override
    protected int getLayoutResId() {
      return R.layout.details_major;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.details_save_name;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected String validate(String value) {
      if (value.isEmpty()) {
        return getResources().getString(R.string.change_name_null_error);
      }
      // Empty text is rejected first, so charAt(0) and charAt(length - 1) always have a character
      // to read. " abc" and "abc " get the whitespace error, while inner spaces as in "a b" pass.
      if (Character.isWhitespace(value.charAt(0)) || Character.isWhitespace(value.charAt(value.length() - 1))) {
        return getResources().getString(R.string.remove_whitespace_characters_error);
      }
      return null;
    }
  }

  public static class ChangeNameActivity extends SettingStringActivity {

    @Override
    protected int getLayoutResId() {
      return R.layout.details_major;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.details_save_name;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected String validate(String value) {
      // Only the empty string is refused here; whitespace-only names such as " " pass.
      if (value.isEmpty()) {
        return getResources().getString(R.string.change_name_null_error);
      }
      return null;
    }
  }

  /**
   * This class extends SettingActivity directly rather than the string base, so it carries its own
   * EditText, done handling and cursor placement instead of the validate flow.
   */
  public static class ChangeUUIDActivity extends SettingActivity<UUID> {

    protected EditText editText;

    @Override
    protected int getLayoutResId() {
      return R.layout.change_uuid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      editText = findViewById(R.id.edit_text);
      if (changedValue != null) {
        editText.setText(changedValue.toString());
      }

      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            onDone();
            return true;
          }

          return false;
        }
      });

      // Text input class with the no-suggestions flag.
      editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onResume() {
      super.onResume();

      if (editText.getText() != null) {
        // Move the cursor at the end of text
        editText.setSelection(editText.getText().length());
      }
    }

    @Override
    protected int getDoneLabel() {
      return R.string.details_save_name;
    }

    @Override
    protected void onDone() {
      String value = editText.getText().toString();
      value = value.toLowerCase();
      // Invalid text shows a dialog and returns before changedValue or the inherited onDone are
      // touched. Valid text is parsed a second time so the UUID can be stored.
      if (!isProximityUuidValid(value)) {
        showInvalidProximityUuidDialog();
        return;
      }
      changedValue = UUID.fromString(value);

      super.onDone();
    }

    /**
     * This method does nothing, so the done action stays enabled whatever value is passed.
     */
    @Override
    protected void setDoneButtonEnabled(boolean enabled) {
    }

    private boolean isProximityUuidValid(String proximityUuid) {
      try {
        // UUID.fromString throws IllegalArgumentException for text that is not a dash-separated
        // hex UUID, and that exception is turned into false.
        UUID.fromString(proximityUuid);
        return true;
      } catch (IllegalArgumentException e) {
        return false;
      }
    }


    private void showInvalidProximityUuidDialog() {
      new AlertDialog.Builder(this)
          .setTitle(R.string.wrong_uuid)
          .setMessage(R.string.wrong_uuid_explained)
          .setNeutralButton("OK", null)
          .create()
          .show();
    }
  }

  public static class ChangeGoogleKeyActivity extends SettingStringActivity {
    @Override
    protected int getLayoutResId() {
      return R.layout.details_major;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.change_google_key;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected String validate(String value) {
      return null;
    }
  }

  public static class ChangeInstanceActivity extends SettingStringActivity {
    @Override
    protected int getLayoutResId() {
      return R.layout.details_major;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.save_eddystone_instance;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected String validate(String value) {
      // The value must be exactly 12 hex digits in either case, for example "0123456789ab". The +
      // in the pattern also rejects empty text, and 11 or 13 digits fail the length test.
      if ((value.length() == 12) && value.matches("[a-fA-F0-9]+")) {
        return null;
      }
      return getResources().getString(R.string.change_instance_error);
    }
  }

  public static class ChangeNamespaceActivity extends SettingStringActivity {
    @Override
    protected int getLayoutResId() {
      return R.layout.details_major;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.save_eddystone_namespace;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected String validate(String value) {
      // The rule is the same with 20 hex digits, for example "00112233445566778899". A 21-digit
      // string fails on length even though every character matches.
      if ((value.length() == 20) && value.matches("[a-fA-F0-9]+")) {
        return null;
      }
      return getResources().getString(R.string.change_namespace_error);
    }
  }

  public static class ChangeNfcAndroidAplicationRecordActivity extends SettingStringActivity {

    @Override
    protected int getLayoutResId() {
      return R.layout.change_aar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.android_application_record;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected String validate(String value) {
      // This counts encoded bytes in the platform default charset, not characters, so on Android's
      // UTF-8 default "é" counts as 2. Empty text gives 0 bytes and is rejected as well.
      byte[] bytes = value.getBytes();
      if ((bytes.length > 256) || (bytes.length == 0)) {
        return getString(R.string.android_application_record_error);
      } else {
        return null;
      }
    }

    @Override
    protected void onDone() {
      // The result data is marked with this flag before the shared validate-and-save step in
      // SettingStringActivity.onDone runs.
      changedValueData.putExtra("android_application_record", "true");
      super.onDone();
    }
  }

  public static class ChangeNfcUrlActivity extends SettingStringActivity {
    @Override
    protected int getLayoutResId() {
      return R.layout.activity_change_nfc_uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.nfc_url;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    private static final String URL_REGEX = "((http:\\/\\/)|(https:\\/\\/))[A-Za-z0-9]*.*";

    @Override
    protected String validate(String value) {
      try {
        new URL(value).toURI();

        if (EddystoneParser.urlToBytes(value) == null) {
          throw new MalformedURLException();
        }
        if (!value.matches(URL_REGEX)) {
          throw new IllegalArgumentException();
        }
        return null;
      } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
        return "Malformed URI";
      }
    }

    @Override
    protected void onDone() {
      // This is the same flag as on the application-record screen, also added before validation
      // runs.
      changedValueData.putExtra("android_application_record", "true");
      super.onDone();
    }
  }

  public static class ChangeURLActivity extends SettingStringActivity {
    @Override
    protected int getLayoutResId() {
      return R.layout.details_major;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDoneLabel() {
      return R.string.save_eddystone_url;
    }

    @Override
    protected int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected String validate(String value) {
      String errMessage = null;
      try {
        // Unlike the NFC screen, there is no prefix pattern here, and failures are told apart. A
        // URL or encoding failure gives "Malformed URL", while a URI syntax or argument error
        // returns the exception's own message.
        new URL(value).toURI();

        if (EddystoneParser.urlToBytes(value) == null) {
          throw new MalformedURLException();
        }
        return null;
      } catch (MalformedURLException e) {
        errMessage = "Malformed URL";
      } catch (URISyntaxException | IllegalArgumentException e) {
        errMessage = e.getMessage();
      }
      return errMessage;
    }
  }
}
