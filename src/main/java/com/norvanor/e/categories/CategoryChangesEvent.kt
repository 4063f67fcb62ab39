/*
 * Carries the category and subcategory indices that the view asks to show.
 */
package com.norvanor.e.categories

data class CategoryChangesEvent(val categoryId: Int, val subCategoryId: Int)
