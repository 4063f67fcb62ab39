/*
 * What the view shows: the requested indices plus the resolved category and subcategory, either of
 * which may be null.
 */
package com.norvanor.e.categories

import com.norvanor.chat.ChannelCategory
import com.norvanor.chat.ChannelSubCategory

data class SelectedCategory(
        val categoryId: Int,
        val subCategoryId: Int,
        val category: ChannelCategory?,
        val subCategory: ChannelSubCategory?
)
