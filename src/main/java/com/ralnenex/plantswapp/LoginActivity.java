/*
 * Serves as the app's entry screen. It routes a user who is already signed in straight on, and
 * otherwise offers sign-in or registration through Firebase Auth. Both paths check their fields
 * locally first. They then call Firebase and wait for its asynchronous result. On success they
 * open the main screen and close this one. On failure they show the exception's message in a
 * toast. Registration also writes the user's name to the database.
 */
package com.ralnenex.plantswapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * ==Class information==
 * The first screen of the app. A user who is still signed in goes straight to the MainActivity.
 * Otherwise the user signs in with e-mail and password, or registers with a name, e-mail and
 * password; the name is stored as Users/<uid>/Name.
 */
public class LoginActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private EditText mName, mEmail, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // This check runs before setContentView, so a signed-in user never sees the form. The
        // return keeps the view lookups below from running on a layout that was never set.
        if (mAuth.getCurrentUser() != null) {
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_login);

        mName = findViewById(R.id.name_et);
        mEmail = findViewById(R.id.email_et);
        mPassword = findViewById(R.id.password_et);

        Button signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        Button registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void signIn() {
        String email = mEmail.getText().toString().trim();
        // Unlike the e-mail, the password is not trimmed, so spaces at its ends count as part of
        // it.
        String password = mPassword.getText().toString();
        // Empty fields are caught here, so no request goes to Firebase for them.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please fill in your e-mail and password", Toast.LENGTH_SHORT).show();
            return;
        }
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            openMainActivity();
                        } else {
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void register() {
        // The name is final because the completion callback below reads it after this method has
        // returned.
        final String name = mName.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // Registration is the only path that requires a name, since it is the only path that
        // stores one.
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please fill in your name, e-mail and password", Toast.LENGTH_SHORT).show();
            return;
        }
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            //  The other screens show this name to the owners of the plants the user likes.
                            FirebaseDatabase.getInstance().getReference().child("Users")
                                    .child(task.getResult().getUser().getUid()).child("Name").setValue(name);
                            openMainActivity();
                        } else {
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void openMainActivity() {
        // Calling finish takes the login screen off the back stack, so Back from the main screen
        // does not return here.
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }
}
