/*
 * Registers an application-wide Glide module with default settings; the annotation lets Glide's
 * annotation processor find it and generate the app's Glide API.
 */
package com.fenvatix.patiread.image

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * An application should declare only one AppGlideModule.
 */
@GlideModule
class PaTiModule : AppGlideModule()
