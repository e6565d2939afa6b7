// Stand-in for Firebase Functions (not served here): calls one callable as the signed-in user.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Map;

/**
 * Runs callables in-process; unlike Firebase, it fails non-map arguments and signed-out callers
 * before calling.
 */
public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) {
            return Tasks.forException(new FirebaseFunctionsException("Not signed in", FirebaseFunctionsException.Code.UNAUTHENTICATED, null));
        }
        if (!(data instanceof Map)) {
            return Tasks.forException(new FirebaseFunctionsException("Arguments must be a map", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
        }
        try {
            return Tasks.forResult(new HttpsCallableResult(CloudFunctions.call(name, (Map<String, Object>) data, uid)));
        } catch (FirebaseFunctionsException e) {
            return Tasks.forException(e);
        }
    }
}
