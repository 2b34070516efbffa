/*
 * Takes an email and password, posts them as a LoginRequest through the Retrofit API and handles
 * the reply asynchronously. While the call runs, the progress bar shows and the button is
 * disabled, so a second tap cannot send a parallel request, and showError reverses both on either
 * kind of failure. Only a successful response carrying data stores the session and customer id
 * before finishing, which lets the caller, such as the favourite toggle, read the signed-in state
 * on return.
 */
package cl.mellabex.janus.player.sonarfm.ui.sign_up;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.network.RestClient;
import cl.mellabex.janus.player.sonarfm.network.request.LoginRequest;
import cl.mellabex.janus.player.sonarfm.network.responses.LoginResponse;

import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in against the account API; on success the session is stored and RESULT_OK returned.
 */
public class SignUpActivity extends AppCompatActivity {

    private EditText emailInput;
    private EditText passwordInput;
    private MaterialButton signInButton;
    private ProgressBar progress;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        emailInput = findViewById(R.id.email);
        passwordInput = findViewById(R.id.password);
        signInButton = findViewById(R.id.sign_in_button);
        progress = findViewById(R.id.progress);
        errorText = findViewById(R.id.error_text);

        signInButton.setOnClickListener(v -> signIn());
    }

    private void signIn() {
        errorText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        signInButton.setEnabled(false);

        // The email is trimmed of surrounding spaces, but the password is sent exactly as typed,
        // so spaces in it count.
        LoginRequest request = new LoginRequest(emailInput.getText().toString().trim(), passwordInput.getText().toString());
        RestClient.getSNPApi().login(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                // An HTTP error status, an empty body or a body without data all lead to the same
                // wrong-credentials message.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    LoginResponse.Data data = response.body().getData();
                    // The session and user id are both stored before setResult, so whoever
                    // receives RESULT_OK already finds them saved.
                    SessionDataManager.saveSession(data);
                    SessionDataManager.storeUserId(data.getCustomer().getId());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showError("Correo o contraseña incorrectos");
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // Reached when no response arrived at all, such as with no network; the form stays
                // open for another attempt.
                showError("No se pudo conectar, inténtelo de nuevo");
            }
        });
    }

    private void showError(String message) {
        progress.setVisibility(View.GONE);
        signInButton.setEnabled(true);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
