package com.ixvero.android.MPView

/**
 * File-private, so only code in this file uses this key.
 */
private const val ARG_FILTER = "filter"
