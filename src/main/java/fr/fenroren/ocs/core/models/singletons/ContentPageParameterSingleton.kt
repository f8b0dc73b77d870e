package fr.fenroren.ocs.core.models.singletons

import fr.fenroren.ocs.core.models.contents.ContentPage

data class ContentPageParameterSingleton(private var contentPage: ContentPage? = null) {

    fun setContentPage(contentPage: ContentPage) {
        this.contentPage = contentPage
    }

    /**
     * Never returns null: before any set and after clear(), callers get ContentPage.UnknownPage.
     */
    fun getContentPage(): ContentPage = contentPage ?: ContentPage.UnknownPage

    fun clear() {
        contentPage = null
    }
}
