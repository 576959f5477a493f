/*
 * Holds one wallpaper's id, name, category number and view count, serializable with
 * kotlinx.serialization.
 */
package com.callatix.app.Models

import kotlinx.serialization.Serializable

/**
 * Property names such as view_count are used as the serialized keys.
 */
@Serializable
data class WallpaperModel(
    val id: Int,
    val name: String,
    val category: Int,
    val view_count: Int
)
