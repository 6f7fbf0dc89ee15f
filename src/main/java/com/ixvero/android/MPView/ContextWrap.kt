/*
 * Builds a context whose resources resolve against a chosen locale, and returns it wrapped in
 * ContextWrap. The caller's context is not replaced; a new configuration context is created from
 * it.
 */
package com.ixvero.android.MPView

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList

import java.util.Locale

class ContextWrap(base: Context) : ContextWrapper(base) {

    companion object {

        fun wrap(context: Context, newLocale: Locale): ContextWrap {
            val res = context.resources
            val configuration = res.configuration
            var newContext: Context

            // On API 24 and above the locale is also set as a LocaleList, and
            // LocaleList.setDefault changes the default list for the whole process, not only for
            // the returned context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale)
                val localeList = LocaleList(newLocale)
                LocaleList.setDefault(localeList)
                configuration.setLocales(localeList)
                newContext = context.createConfigurationContext(configuration)
            } else {
                configuration.setLocale(newLocale)
                // Below API 24 only the single locale is set on the configuration before the new
                // context is created.
                newContext = context.createConfigurationContext(configuration)
            }

            return ContextWrap(newContext)
        }
    }
}
