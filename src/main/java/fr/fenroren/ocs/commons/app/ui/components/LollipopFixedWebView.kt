/*
 * WebView that, on API 21 and 22 only, builds itself on a context created from an empty
 * Configuration instead of the caller's context; @JvmOverloads supplies the constructors that XML
 * inflation uses.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView fixed for Android Lollipop.
 */
class LollipopFixedWebView : WebView {

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super((
                    if (Build.VERSION.SDK_INT in 21..22) {
                        context.createConfigurationContext(Configuration())
                    } else {
                        context
                    }), attrs, defStyle)
}
