@file:JvmName("CoinAdapterKt")

package app.velsalix.adapter

import com.google.firebase.functions.FirebaseFunctions

/**
 * Private to this file and must be assigned before it is read, or lateinit throws.
 */
private lateinit var functions: FirebaseFunctions
