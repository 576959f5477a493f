/*
 * Holds one category's id, name and description as a kotlinx.serialization data class.
 */
package com.callatix.app.Models

import kotlinx.serialization.Serializable

@Serializable
data class CategoryModel(
    val id: Int,
    val name: String,
    val description: String
)
