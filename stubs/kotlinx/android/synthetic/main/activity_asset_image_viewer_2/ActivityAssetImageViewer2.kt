// Stand-in for kotlinx.android.synthetic (a removed Kotlin compiler plugin): the view properties of
// layout activity_asset_image_viewer_2 that AssetMediaViewerActivity uses, written by hand; each
// looks its view up by id, as the plugin's generated code did.
package kotlinx.android.synthetic.main.activity_asset_image_viewer_2

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import com.norvanor.R

val Activity.media_view_pager: ViewPager
    get() = findViewById<ViewPager>(R.id.media_view_pager)!!

val Activity.viewer_toolbar2: Toolbar
    get() = findViewById<Toolbar>(R.id.viewer_toolbar2)!!
