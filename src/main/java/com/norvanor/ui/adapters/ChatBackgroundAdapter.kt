/*
 * Shows the chat background choices as a selectable list and saves the chosen one. The choices
 * live in the shared BackgroundSettings list, and each entry carries its own selected flag. The
 * init block restores the saved index. Every tap on a row goes through isValidPosition, which
 * moves the flag, refreshes both affected rows and writes the index back to the default
 * preferences.
 */
package com.norvanor.ui.adapters

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.models.BackgroundSetting

class ChatBackgroundAdapter(context: Context, recyclerView: RecyclerView) : SelectableRecyclerAdapter<BackgroundSetting>(context, recyclerView) {

    /**
     * Index of the entry whose flag is currently set. It starts at 0, so the first isValidPosition
     * call clears entry 0's flag before setting the restored one.
     */
    private var selectedPosition = 0

    init {
        val prefs = Alaskaki.getDefaultPreferences()
        // A default of 1 picks the first solid colour, since index 0 is the default image.
        // Math.min clamps a stale index: with 6 entries, a saved 9 becomes 5.
        val storedIdx = prefs.getInt("chat_background_setting_key", 1)
        val selIdx = Math.min(storedIdx, BackgroundSettings.settings.size - 1)
        if (selIdx >= 0) {
            isValidPosition(selIdx)
        }
    }

    override fun getItem(position: Int): BackgroundSetting {
        return BackgroundSettings.settings[position]
    }

    // Marks the setting at the given position as selected and stores it in the preferences.
    fun isValidPosition(position: Int) {
        // The position must be inside settings. Both rows are notified so the old check mark hides
        // and the new one shows, even when both are the same row.
        BackgroundSettings.settings[selectedPosition].selected = false
        BackgroundSettings.settings[position].selected = true
        notifyItemChanged(selectedPosition)
        notifyItemChanged(position)
        selectedPosition = position
        val editor = Alaskaki.getDefaultPreferences().edit()
        editor.putInt("chat_background_setting_key", selectedPosition)
        editor.apply()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return BackgroundSettings.settings.size
    }

    override fun createItemHolder(viewGroup: ViewGroup, viewType: Int): ItemBinder<BackgroundSetting> {
        return BackgroundViewHolder(this)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * The click listener is attached once in createView and reads position, which bind updates
     * each time the row is reused for another entry.
     */
    inner class BackgroundViewHolder(private val adapterChat: ChatBackgroundAdapter) : ItemBinder<BackgroundSetting> {
        private lateinit var selectedView: ImageView
        private lateinit var container: View
        private lateinit var setting: BackgroundSetting
        var position = 0

        override fun recycle() {
            // no-op
        }

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.chat_background_view_holder, parent, false)
            selectedView = view.findViewById<View>(R.id.background_selected_image_view) as ImageView
            container = view.findViewById(R.id.chat_background_item_container)
            container.setOnClickListener { _ -> adapterChat.isValidPosition(position) }
            return view
        }

        override fun bind(backgroundSetting: BackgroundSetting, position: Int) {
            this.position = position
            setting = backgroundSetting
            selectedView.visibility = if (setting.selected) View.VISIBLE else View.GONE
            // An entry with a drawable shows that image as the row background, and colour-only
            // entries paint their colour. Devices older than Jelly Bean use setBackgroundDrawable
            // instead of the background property.
            if (setting.drawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    container.background = setting.drawable
                } else {
                    container.setBackgroundDrawable(setting.drawable)
                }
            } else {
                container.setBackgroundColor(setting.colorCode)
            }
        }
    }

    // The default background image followed by the solid colours from resources.
    object BackgroundSettings {
        /**
         * Built on first access, so the application instance must already exist for the !! to
         * pass. Entry 0 is the image with colour 0, followed by one entry per colour in the array,
         * each read with 0 as the fallback.
         */
        private val settingsLazy: ArrayList<BackgroundSetting> by lazy {
            val context = Alaskaki.getInstance()!!.applicationContext
            val onceSettings = ArrayList<BackgroundSetting>()
            onceSettings.add(BackgroundSetting(ContextCompat.getDrawable(context, R.drawable.background), 0))
            val array = context.resources.obtainTypedArray(R.array.solid_background_colors)
            for (i in 0 until array.length()) {
                onceSettings.add(BackgroundSetting(null, array.getColor(i, 0)))
            }
            array.recycle()
            onceSettings
        }

        val settings: ArrayList<BackgroundSetting>
            get() = settingsLazy
    }
}
