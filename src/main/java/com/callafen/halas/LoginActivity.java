/*
 * Runs a screen that switches between a log-in form and a registration form, checks the input on
 * the UI thread, then sends JSON-RPC commands from background threads through RequestUtil and the
 * injected RestClient. The isLoginAction flag is the shared state. It picks which form is shown,
 * which command is sent, the progress text and the fallback error text. Methods marked @Background
 * run on a worker thread, and they hand every view change to @UiThread methods. On success the
 * returned Authorize is stored through UserManager, the remember-me preference is written, and the
 * screen is replaced by MainActivity_. A separate dialog handles password reminders, and
 * SimpleFacebook provides an access token for social log-in.
 */
package com.callafen.halas;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.callafen.halas.model.Authorize;
import com.callafen.halas.model.JsonRpcError;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.rest.RequestUtil;
import com.callafen.halas.rest.RestClient;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.DeviceUuidFactory;
import com.callafen.halas.util.Tools;
import com.callafen.halas.util.UserManager;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity {

    /**
     * Header: "LOG IN" or "REGISTER"
     */
    @ViewById
    TextView textViewHeader;
    /**
     * Additional text view: "Or create an account"/"Already have an account?"
     */
    @ViewById
    TextView textViewChangeAction;
    /**
     * Terms textView
     */
    @ViewById
    TextView textViewTerms;
    /**
     * Button: "Log in"/"Register"
     */
    @ViewById
    Button buttonSumbit;
    /**
     * Button: "Continue with facebook" for login and register
     */
    @ViewById
    Button buttonFacebook;

    /**
     * View "or" between buttons "Log in"/"Register" and "facebook"
     */
    @ViewById
    View textViewOr;

    /**
     * TextView: "Forgot your username or password"
     */
    @ViewById
    View textViewRemindPassword;

    /**
     * Container for all extras, that depend on command
     */
    @ViewById
    View extras;

    /**
     * Editbox for login
     */
    @ViewById
    EditText editTextLogin;
    /**
     * Editbox for email
     */
    @ViewById
    EditText editTextEmail;
    /**
     * Editbox for password
     */
    @ViewById
    EditText editTextPassword;
    /**
     * Editbox for password again (check if equals)
     */
    @ViewById
    EditText editTextPasswordAgain;

    /**
     * Checkbox for accepting terms (required for registration)
     */
    @ViewById
    CheckBox checkboxTerms;

    /**
     * Checkbox for remember user and do not logged him out
     */
    @ViewById
    CheckBox checkboxRememberMe;

    /**
     * REST client for server
     */
    @RestService
    RestClient restClient;

    /**
     * Progress dialog for loggin/registering users
     */
    ProgressDialog progressDialog;

    /**
     * Preferences
     */
    @Pref
    AppPreferences_ preferences;

    /**
     * true if login action, false in register
     */
    boolean isLoginAction = true;
    /**
     * Obtained in onResume, so buttonFacebook and onActivityResult rely on onResume having run
     * first.
     */
    SimpleFacebook simpleFacebook;

    /**
     * Runs once the views are injected. isLoginAction starts as true, so the log-in form is what
     * the user sees first.
     */
    @AfterViews
    void afterViews() {
        //close keyboard after start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The terms text is set only here, because the two form methods change its visibility but
        // never its content.
        textViewTerms.setText(Tools.getColoredText(this, getString(R.string.accept_terms), getString(R.string.accept_terms_color)));
        if (isLoginAction) {
            loginAction();
        } else {
            registerAction();
        }
    }

    /**
     * Called at the start of both form methods, so switching forms drops typed text, old field
     * errors and both checkbox states.
     */
    void clear() {
        editTextLogin.setText("");
        editTextEmail.setText("");
        editTextPassword.setText("");
        editTextPasswordAgain.setText("");

        editTextLogin.setError(null);
        editTextEmail.setError(null);
        editTextPassword.setError(null);
        editTextPasswordAgain.setError(null);

        checkboxTerms.setChecked(false);
        checkboxRememberMe.setChecked(false);
    }


    /**
     * Log-in form: one field for login or email plus the password, with the password reminder
     * link. Email, password confirmation and terms stay hidden.
     */
    void loginAction() {
        clear();
        editTextLogin.setVisibility(View.VISIBLE);
        editTextEmail.setVisibility(View.GONE);
        editTextPassword.setVisibility(View.VISIBLE);
        editTextPasswordAgain.setVisibility(View.GONE);
        textViewRemindPassword.setVisibility(View.VISIBLE);
        checkboxRememberMe.setVisibility(View.VISIBLE);
        textViewTerms.setVisibility(View.GONE);
        checkboxTerms.setVisibility(View.GONE);

        textViewHeader.setText(R.string.log_in);
        editTextLogin.setHint(R.string.email_or_login);
        buttonSumbit.setText(R.string.log_in);
        buttonFacebook.setText(R.string.fb_log_in);
        textViewChangeAction.setText(Tools.getColoredText(this, getString(R.string.no_account_register), getString(R.string.no_account_register_color)));
    }

    /**
     * Registration form: all four fields plus the terms checkbox. The reminder link is hidden.
     */
    void registerAction() {
        clear();
        textViewHeader.setText(R.string.register);
        editTextLogin.setVisibility(View.VISIBLE);
        editTextEmail.setVisibility(View.VISIBLE);
        editTextPassword.setVisibility(View.VISIBLE);
        editTextPasswordAgain.setVisibility(View.VISIBLE);
        textViewRemindPassword.setVisibility(View.GONE);
        checkboxRememberMe.setVisibility(View.VISIBLE);
        textViewTerms.setVisibility(View.VISIBLE);
        checkboxTerms.setVisibility(View.VISIBLE);

        // The input types set here are not reset by loginAction, so they stay in place after
        // switching back to log-in.
        editTextLogin.setInputType(InputType.TYPE_CLASS_TEXT);
        editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editTextLogin.setHint(R.string.username);
        editTextEmail.setHint(R.string.email_addr);
        buttonSumbit.setText(R.string.register);
        buttonFacebook.setText(R.string.fb_register);
        textViewChangeAction.setText(Tools.getColoredText(this, getString(R.string.i_have_account_log_in), getString(R.string.i_have_account_log_in_color)));

    }

    /**
     * Flips the form. The clear() call inside the form methods wipes anything typed before the
     * switch.
     */
    @Click
    void textViewChangeAction() {
        Log.d("textViewChangeAction", "textViewChangeAction");
        isLoginAction = !isLoginAction;
        if (isLoginAction) {
            loginAction();
        } else {
            registerAction();
        }
    }

    /**
     * Runs the checks in a fixed order and returns at the first failure, so only one problem is
     * shown per tap. For example, in register mode with an empty username and a bad email, only
     * the username error appears. submitAction is reached only when every check for the current
     * form passes.
     */
    @Click(R.id.buttonSumbit)
    void buttonSumbit() {
        if (isLoginAction) {
            if (editTextLogin.getText().toString().isEmpty()) {
                editTextLogin.setError(getString(R.string.error_enter_login_email));
                return;
            }

            if (editTextPassword.getText().toString().isEmpty()) {
                editTextPassword.setError(getString(R.string.error_enter_password));
                return;
            }
        } else {
            if (editTextLogin.getText().toString().isEmpty()) {
                editTextLogin.setError(getString(R.string.error_enter_login));
                return;
            }
            if (editTextEmail.getText().toString().isEmpty()) {
                editTextEmail.setError(getString(R.string.error_enter_email));
                return;
            }
            // Reached only for non-empty text. The format itself is checked by isEmailValid.
            if (!isEmailValid(editTextEmail.getText().toString())) {
                editTextEmail.setError(getString(R.string.error_email_not_valid));
                return;
            }
            if (editTextPassword.getText().toString().isEmpty()) {
                editTextPassword.setError(getString(R.string.error_enter_password));
                return;
            }
            if (editTextPasswordAgain.getText().toString().isEmpty()) {
                editTextPasswordAgain.setError(getString(R.string.error_confirm_password));
                return;
            }
            // A password mismatch is not tied to either field, so it is shown as a Toast instead
            // of a field error.
            if (!editTextPassword.getText().toString().equals(editTextPasswordAgain.getText().toString())) {
                Toast.makeText(this, R.string.error_password_dont_match, Toast.LENGTH_LONG).show();
                return;
            }
            // Registration cannot go ahead unless the terms checkbox is ticked.
            if (!checkboxTerms.isChecked()) {
                Toast.makeText(this, R.string.error_accept_rules, Toast.LENGTH_LONG).show();
                return;
            }
        }

        submitAction();
    }

    /**
     * Runs on a worker thread. Any failure jumps to the catch block, so the progress dialog is
     * hidden and a generic toast is shown.
     */
    @Background
    void submitAction() {
        try {

            //informe serwer co ma zrobić
            String command;
            // The command is chosen from isLoginAction as it stands when this runs. Login and
            // password are sent for both commands.
            if (isLoginAction) {
                command = "userAuthorize";
            } else {
                command = "userRegister";
            }

            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest(command);

            //parametry
            Map<String, Object> params = new LinkedHashTreeMap<>();

            Gson gson = new Gson();

            params.put("lang", getString(R.string.lang_code));
            params.put("device", getDevice());
            params.put("devicename", getDeviceName());
            params.put("os", "android");
            params.put("login", editTextLogin.getText().toString());
            params.put("password", editTextPassword.getText().toString());
            // Only the register command carries an email.
            if (!isLoginAction) {
                params.put("email", editTextEmail.getText().toString());
            }

            //umieszczamy parametry w zapytaniu JSONa
            jsonRpcRequest.setParams(params);

            // Posted to the UI thread before the blocking request starts. Every branch below must
            // therefore end with hideProgress.
            showProgress();
            //wykonanie metody
            JsonRpcResponse jsonRpcResponse = RequestUtil.makeRequest(this, jsonRpcRequest, restClient, gson);
            // A null response, a non-200 status and a null Authorize all throw, so they share the
            // catch path with its generic error message.
            if (jsonRpcResponse == null) {
                throw new Exception();
            }

            // Each non-null error goes to msgErrorAction, so several field errors can appear at
            // once. The user stays on the form to correct them.
            if (jsonRpcResponse.hasError()) {
                //błąd (nie udało się zalogować)
                for (JsonRpcError jsonRpcError : jsonRpcResponse.getErrors()) {
                    if (jsonRpcError != null) {
                        msgErrorAction(jsonRpcError);
                    }
                }
                hideProgress();
            } else {
                //uzyskana zawartość, nie błąd
                if (!jsonRpcResponse.isStatus200()) {
                    throw new Exception();
                }

                Authorize authorize = RequestUtil.typedResponse(jsonRpcResponse, Authorize.class, gson);
                if (authorize == null) {
                    throw new Exception();
                }
                // The user is stored before actionOk(false) runs. The false argument means
                // remember-me follows the checkbox.
                UserManager.setUser(preferences, gson, authorize);
                hideProgress();
                actionOk(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
            showToast(R.string.error_unexpected);
        }
    }

    /**
     * Show toast in UI thread
     *
     * @param id        resolve R resources witch will be showed
     * @param shortShow true for short msg, false for long
     */
    @UiThread
    void showToast(@StringRes int id, boolean shortShow) {
        // Resolves the string resource, then goes through the String overload.
        showToast(getString(id), shortShow);
    }

    /**
     * Show toast in UI thread
     *
     * @param id resolve R resources witch will be showed
     */
    @UiThread
    void showToast(@StringRes int id) {
        // With only an id, the message is shown for the short duration.
        showToast(getString(id), true);
    }


    /**
     * Show toast in UI thread
     *
     * @param stringMsg msg witch will be showed
     * @param shortShow true for short msg, false for long
     */
    @UiThread
    void showToast(String stringMsg, boolean shortShow) {
        // Every showToast overload ends here. shortShow picks LENGTH_SHORT when true and
        // LENGTH_LONG when false.
        Toast.makeText(this, stringMsg, shortShow ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * Show short toast in UI thread
     *
     * @param stringMsg msg witch will be showed
     */
    @UiThread
    void showToast(String stringMsg) {
        // With only a message, the toast is short.
        showToast(stringMsg, true);
    }

    /**
     * Error messages from server
     */
    @UiThread
    void msgErrorAction(JsonRpcError jsonRpcError) {
        // Codes 10003, 10004 and 10012 put an error on the login, email and password field. Any
        // other code shows the server's message as a toast, or the generic unexpected-error text
        // when that message is empty.
        switch (jsonRpcError.getCode()) {

            //wybrany login jest już zajęty
            case 10003:
                editTextLogin.setError(getString(R.string.error_login_exists));
                break;

            //Na ten adres email skojażony jest już inny login
            case 10004:
                editTextEmail.setError(getString(R.string.error_email_exists));
                break;

            //hasło za krótkie
            case 10012:
                editTextPassword.setError(getString(R.string.error_password_too_short));
                break;

            default:
                if (!jsonRpcError.getMessage().isEmpty()) {
                    Toast.makeText(this, jsonRpcError.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Action when login/register is correct
     */
    @UiThread
    void actionOk(boolean facebook) {
        // A social log-in is remembered whatever the checkbox says. Otherwise the checkbox state
        // is stored. apply() writes the preference asynchronously.
        preferences.edit().rememberMe().put(facebook || checkboxRememberMe.isChecked()).apply();
        // Finishing first takes the log-in screen off the back stack once the main activity opens.
        finish();
        MainActivity_.intent(this).start();
    }

    /**
     * Show progress in UI thread
     */
    @UiThread
    void showProgress() {
        // The dialog is created once on first use and then reused. Making it not cancelable keeps
        // the user from dismissing it while a request is running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        // The message follows isLoginAction at each show. A social log-in therefore shows the
        // logging-in or registering text depending on which form is open.
        progressDialog.setMessage(isLoginAction ? getString(R.string.progress_logging_in) : getString(R.string.progress_register));
        progressDialog.show();
    }

    /**
     * Hide progress in UI thread
     */
    @UiThread
    void hideProgress() {
        // It is safe to call before any dialog was ever shown, for example when building the
        // parameters throws before showProgress is reached.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    boolean isEmailValid(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Click
    void textViewTerms() {
        // Opens the terms address from a string resource with ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_terms))));
    }


    /**
     * Builds the password reminder dialog with its own layout. The text field, progress bar and
     * content views are found in that layout and passed on to the background request.
     */
    @Click
    void textViewRemindPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogLayout = inflater.inflate(R.layout.activity_login_rp_dialog, null);
        final EditText editText = (EditText) dialogLayout.findViewById(R.id.editText);
        final View progressBar = dialogLayout.findViewById(R.id.progressBar);
        final View content = dialogLayout.findViewById(R.id.content);
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // Giving the builder a null listener, then replacing the positive button's listener after
        // show(), keeps the dialog open when the button is tapped. That way an invalid email can
        // be reported inside the dialog. getButton only returns the button after show().
        builder.setPositiveButton(getString(R.string.reset_password), null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The reset button starts disabled, and afterTextChanged turns it on only while the field
        // holds at least one character.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid email only sets an error on the field. A valid one starts the
                // background request with the dialog's views.
                if (!isEmailValid(editText.getText().toString())) {
                    editText.setError(
                            getString(R.string.error_email_not_valid)
                    );
                } else {
                    remindPasswordBackground(dialog, editText, content, progressBar, editText.getText().toString());
                }
            }
        });
    }

    /**
     * Hides the content and both buttons, shows the progress bar, and stops the dialog from being
     * cancelled while the request runs.
     */
    @UiThread
    void remindPasswordBackgroundStart(AlertDialog dialog, View content, View progressBar, String login) {
        dialog.setCancelable(false);
        content.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    /**
     * Shows a server error on the dialog's own email field.
     */
    @UiThread
    void remindPasswordEditTextError(AlertDialog dialog, EditText editText, View content, View progressBar, String error) {
        editText.setError(error);
    }

    /**
     * Confirms with a short toast, then closes the dialog.
     */
    @UiThread
    void remindPasswordOk(AlertDialog dialog) {
        showToast(R.string.email_reset_ok_message);
        dialog.dismiss();
    }

    /**
     * Undoes remindPasswordBackgroundStart: the content and both buttons return, the progress bar
     * hides, and the dialog can be cancelled again.
     */
    @UiThread
    void remindPasswordShowAgain(AlertDialog dialog, View content, View progressBar) {
        content.setVisibility(View.VISIBLE);
        dialog.setCancelable(true);
        progressBar.setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a worker thread. It locks the dialog first. Every path afterwards either dismisses
     * the dialog through remindPasswordOk or restores it through remindPasswordShowAgain.
     */
    @Background
    void remindPasswordBackground(AlertDialog dialog, EditText editText, View content, View progressBar, String login) {
        remindPasswordBackgroundStart(dialog, content, progressBar, login);
        try {

            //informe serwer co ma zrobić
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest("userPasswordRetrive");

            //parametry
            Map<String, Object> params = new LinkedHashTreeMap<>();

            Gson gson = new Gson();

            params.put("lang", getString(R.string.lang_code));
            params.put("device", getDevice());
            params.put("devicename", getDeviceName());
            params.put("os", "android");
            // The text typed in the dialog is sent under the key "email".
            params.put("email", login);

            //umieszczamy parametry w zapytaniu JSONa
            jsonRpcRequest.setParams(params);

            //wykonanie metody
            JsonRpcResponse jsonRpcResponse = RequestUtil.makeRequest(this, jsonRpcRequest, restClient, gson);
            if (jsonRpcResponse == null) {
                throw new Exception();
            }

            if (jsonRpcResponse.hasError()) {
                //błąd
                for (JsonRpcError jsonRpcError : jsonRpcResponse.getErrors()) {
                    // An error with code 10005 is shown on the dialog's field, and every other
                    // code as a toast. The dialog is restored once after the loop.
                    if (jsonRpcError.getCode() == 10005) {
                        remindPasswordEditTextError(dialog, editText, content, progressBar, jsonRpcError.getMessage());
                    } else {
                        showToast(jsonRpcError.getMessage());
                    }
                }
                remindPasswordShowAgain(dialog, content, progressBar);
            } else {
                // A response with no error and a non-200 status is treated as failure, so the
                // dialog is restored for another try.
                if (jsonRpcResponse.isStatus200()) {
                    remindPasswordOk(dialog);
                } else {
                    //nieznany błąd
                    showToast(R.string.error);
                    remindPasswordShowAgain(dialog, content, progressBar);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.error);
            remindPasswordShowAgain(dialog, content, progressBar);
        }
    }

    /**
     * Starts the SimpleFacebook log-in. Only onLogin moves on, passing the access token to
     * facebookBackground. A failure shows a toast, while cancel and exceptions do nothing.
     */
    @Click
    void buttonFacebook() {
        OnLoginListener onLoginListener = new OnLoginListener() {
            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                Log.i("facebook", "Logged in");
                facebookBackground(accessToken);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(String reason) {
                Toast.makeText(LoginActivity.this, R.string.error_facebook_login, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable throwable) {

            }
        };
        simpleFacebook.login(onLoginListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on each resume so the instance is tied to this activity while it is in the
        // foreground.
        simpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes the result to SimpleFacebook so it can finish the log-in flow and call the
        // listener set in buttonFacebook.
        simpleFacebook.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Every request sends this UUID string as its "device" parameter.
     */
    String getDevice() {
        DeviceUuidFactory duf = new DeviceUuidFactory(this);
        return duf.getDeviceUuid().toString();
    }

    /**
     * Avoids repeating the maker's name. With manufacturer "Acme" and model "X1" it returns "Acme
     * X1", and with model "Acme X1" it returns the model unchanged. startsWith is case-sensitive,
     * so "acme X1" still gets the prefix.
     */
    String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null || !model.startsWith(manufacturer)) {
            return manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Sends the social access token with the same device parameters as the form requests. Success
     * follows the same path as submitAction, but passes true to actionOk so the session is
     * remembered.
     */
    @Background
    void facebookBackground(String token) {
        try {

            //informe serwer co ma zrobić
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest("userAuthorizeSocial");

            //parametry
            Map<String, Object> params = new LinkedHashTreeMap<>();

            Gson gson = new Gson();

            params.put("lang", getString(R.string.lang_code));
            params.put("device", getDevice());
            params.put("devicename", getDeviceName());
            params.put("os", "android");
            params.put("token", token);

            //umieszczamy parametry w zapytaniu JSONa
            jsonRpcRequest.setParams(params);

            showProgress();
            //wykonanie metody
            JsonRpcResponse jsonRpcResponse = RequestUtil.makeRequest(this, jsonRpcRequest, restClient, gson);
            if (jsonRpcResponse == null) {
                throw new Exception();
            }

            if (jsonRpcResponse.hasError()) {
                //błąd (nie udało się zalogować)
                hideProgress();
                // Shows the message of the first entry in the result's msgerror array.
                showToast(jsonRpcResponse.getResult().getMsgerror()[0].getMessage());
            } else {
                //uzyskana zawartość, nie błąd
                if (!jsonRpcResponse.isStatus200()) {
                    throw new Exception();
                }

                Authorize authorize = RequestUtil.typedResponse(jsonRpcResponse, Authorize.class, gson);
                if (authorize == null) {
                    throw new Exception();
                }
                UserManager.setUser(preferences, gson, authorize);
                hideProgress();
                actionOk(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
            // The false argument makes this a long toast. Its text depends on whether the log-in
            // or the registration form is open.
            showToast(isLoginAction ? R.string.error_facebook_login : R.string.error_facebook_register, false);
        }
    }
}
