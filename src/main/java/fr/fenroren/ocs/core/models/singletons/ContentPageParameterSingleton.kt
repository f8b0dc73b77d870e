/*
 * Holds one ContentPage; reads fall back to ContentPage.UnknownPage while nothing is set, and
 * clear() resets the stored page to null.
 */
package fr.fenroren.ocs.core.models.singletons

import fr.fenroren.ocs.core.models.contents.ContentPage

data class ContentPageParameterSingleton(var contentPage: ContentPage? = null) {

    @JvmName("putContentPage")
    fun setContentPage(contentPage: ContentPage) {
        this.contentPage = contentPage
    }

    @JvmName("contentPageOrUnknown")
    fun getContentPage(): ContentPage = contentPage ?: ContentPage.UnknownPage

    fun clear() {
        contentPage = null
    }
}
