package app.velsalix

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions

/**
 * These are file-level, so reading any of them before assignment throws
 * UninitializedPropertyAccessException.
 */
private lateinit var auth: FirebaseAuth
private lateinit var functions: FirebaseFunctions
private lateinit var userName: String
private lateinit var userEmail: String
private lateinit var userProfilePhoto: String
