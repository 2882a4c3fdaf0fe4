/*
 * Switches the UI language. It builds a context whose copied configuration carries a language-only
 * locale, and also pushes that configuration into the passed context's resources so both resolve
 * strings in the new language.
 */
package com.ixvebex.android.common_support.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    fun setLocale(context: Context, languageCode: String): Context {
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(Locale(languageCode))
        val updateContext = context.createConfigurationContext(configuration)
        context.resources.updateConfiguration(updateContext.resources.configuration, updateContext.resources.displayMetrics)
        return updateContext
    }
}
