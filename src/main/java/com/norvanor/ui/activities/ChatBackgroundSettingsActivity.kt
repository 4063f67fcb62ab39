/*
 * Builds the chat background picker: a themed toolbar above a grid filled by
 * ChatBackgroundAdapter, whose column count is worked out from the screen width and a fixed item
 * size.
 */
package com.norvanor.ui.activities

import android.graphics.Point
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.norvanor.R
import com.norvanor.bali.ui.main.base.BaliChildActivity
import com.norvanor.ui.ToolbarStyler
import com.norvanor.ui.adapters.ChatBackgroundAdapter
import com.norvanor.ui.views.GridRecyclerView

class ChatBackgroundSettingsActivity : BaliChildActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_background_settings)
        val mainToolbar = findViewById(R.id.main_toolbar) as Toolbar
        setupToolbarWithTitle(mainToolbar, getResources().getString(R.string.setting_activity_chat_background))
        ToolbarStyler(this, mainToolbar).applyToolbarTheme()
        val grid = findViewById(R.id.grid_background) as GridRecyclerView
        grid.setAdapter(ChatBackgroundAdapter(this, grid))
        val display = Point()
        val itemWidth = getResources().getDimensionPixelSize(R.dimen.background_solid_color_default_size)
        // getSize fills the point in pixels, the same unit as the item width from
        // getDimensionPixelSize.
        getWindowManager().getDefaultDisplay().getSize(display)
        // As many columns as fit the screen width, but at least three
        val columns = Math.floor(display.x.toDouble() / itemWidth).toInt()
        // For example, 1080 px / 300 px gives floor(3.6) = 3 columns, 1440 / 300 gives 4, and 720
        // / 300 gives 2, which is raised to 3.
        grid.getGridLayoutManager().setSpanCount(Math.max(columns, 3))
    }
}
