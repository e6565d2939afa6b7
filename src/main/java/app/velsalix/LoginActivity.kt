package app.velsalix

/**
 * Private to this file; it tells this request's result apart from others.
 */
private const val UPDATE_REQUEST_CODE = 123
