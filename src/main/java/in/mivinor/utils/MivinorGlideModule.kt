/*
 * Declares the app's Glide module, from which the GlideApp API is generated.
 */
package `in`.mivinor.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MivinorGlideModule: AppGlideModule()
