package fr.fenroren.ocs.core.commons.extensions

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Lets Glide's annotation processor generate GlideApp, GlideRequests and GlideRequest in this
 * package.
 */
@GlideModule
class OcsAppGlideModule : AppGlideModule()
