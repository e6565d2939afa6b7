package app.velsalix.adapter

import com.google.firebase.functions.FirebaseFunctions

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var _USERID: String

private lateinit var functions: FirebaseFunctions
