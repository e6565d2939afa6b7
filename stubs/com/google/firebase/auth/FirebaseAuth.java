// Stand-in for Firebase Auth (the sign-in service, not served here): signs in the Google account
// named by the ID token's claims, with no signature check, and keeps it for the process.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** The user is the token's subject (sub), with its name, email and picture claims. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String picture = claims.optString("picture", null);
            currentUser = new FirebaseUser(claims.getString("sub"), claims.optString("name", null),
                    claims.optString("email", null), picture == null ? null : Uri.parse(picture));
            return Tasks.forResult(new AuthResult());
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Malformed Google ID token", e));
        }
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
