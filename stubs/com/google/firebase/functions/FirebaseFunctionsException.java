// Stand-in for Firebase Functions (not served here): why a call failed.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

/**
 * Offers only three of the error codes Firebase defines.
 */
public class FirebaseFunctionsException extends FirebaseException {
    public enum Code { INVALID_ARGUMENT, NOT_FOUND, UNAUTHENTICATED }

    private final Code code;
    private final Object details;

    FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
