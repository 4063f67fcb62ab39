/*
 * Shows a user's profile screen, using the "user_uri" extra or, when that is null or empty, the
 * local user's uri. onCreate starts an asynchronous chain that reads the local uri and then the
 * user record, and passes both to bindUser. onCreate also builds the three tabs. bindUser fills
 * the header and stores user and currentUserUri, which the avatar click and the edit menu item
 * read. Until it runs, both of those actions do nothing, and onDestroy disposes the chain.
 */
package com.norvanor.timeline.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.disposables.Disposable
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async2.TrackedObservables
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.UserProfile
import com.norvanor.d.text.ConversationText
import com.norvanor.timeline.fragment.TimelineTabFallbackFragment
import com.norvanor.timeline.fragment.TimelineTabFragment
import com.norvanor.timeline.fragment.TimelineUserFragment
import com.norvanor.timeline.tabs.TabsAdapter
import com.norvanor.ui.AvatarView
import com.norvanor.ui.InlineImageTextView
import com.norvanor.ui.StatusBarDarkModeHelper
import com.norvanor.ui.ToolbarStyler
import com.norvanor.ui.activities.AvatarViewerActivity
import com.norvanor.ui.activities.EditProfileNameActivity
import com.norvanor.ui.activities.ImageViewerActivity
import com.norvanor.util.TimeFormatter

class NewViewProfileActivity : AppCompatActivity() {
    /**
     * Used as the log tag for load failures.
     */
    private val className: String = this::class.java.name
    private val bbmdsModel: BbmdsModel by lazy {
        Alaskaki.getDataModel()
    }
    private val tabAdapter: TabsAdapter by lazy {
        TabsAdapter(supportFragmentManager)
    }

    private var userUri: String? = null
    private var user: UserProfile? = null
    /**
     * The local user's uri, set by bindUser and compared with user.uri to tell whether the profile
     * shown is the local user's own.
     */
    private var currentUserUri: String? = null

    /**
     * Held so onDestroy can cancel the load and bindUser does not touch views of a destroyed
     * activity.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_view_profile)

        this.userUri = intent.getStringExtra("user_uri")
        // Emits a Pair of the local uri and the loaded user, so the subscriber reads the user from
        // second and the local uri from first.
        disposable = TrackedObservables.fromTracked(bbmdsModel::getLocalUri)
                .flatMap { localUri ->
                    // Without a user passed in, show the local user's own profile
                    if (userUri.isNullOrEmpty()) {
                        // Overwriting the field means getUser below and the error log both use the
                        // local uri.
                        this.userUri = localUri
                    }
                    TrackedObservables.fromTracked { bbmdsModel.getUser(userUri) }
                            .map { currentUser ->
                                return@map Pair(localUri, currentUser)
                            }
                }
                .subscribe({
                    // Arguments swap order here: the pair holds the local uri first, while
                    // bindUser takes the user first.
                    bindUser(it.second, it.first)
                }, {
                    // Logs userUri as it stands at failure, which may already be the local uri.
                    Log.e(className, """Failed to get user with uri $userUri""")
                })

        setSupportActionBar(findViewById<Toolbar>(R.id.profileToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        ToolbarStyler(this, findViewById<Toolbar>(R.id.profileToolbar)).apply {
            applyNavigationIcons()
            applyToolbarColors()
            StatusBarDarkModeHelper.applyDarkStatusBar(activity)
        }


        // Tabs appear in the order added (info, posts, gallery), and only the posts tab gets
        // arguments.
        adapter.tabs.add(TabsAdapter.TabItem(getString(R.string.timeline_tab_info), TimelineTabFallbackFragment()))

        val timelineUserFragment = TimelineUserFragment()
        val bundle = Bundle()
        bundle.putString("user_uri", userUri)
        timelineUserFragment.setArguments(bundle)

        adapter.tabs.add(TabsAdapter.TabItem(getString(R.string.timeline_tab_post), timelineUserFragment))
        adapter.tabs.add(TabsAdapter.TabItem(getString(R.string.timeline_tab_gallery), TimelineTabFragment()))
        findViewById<ViewPager>(R.id.profileViewPager).setAdapter(adapter)
        findViewById<TabLayout>(R.id.profileTabs)
                .setupWithViewPager(findViewById<ViewPager>(R.id.profileViewPager))

        // Clicks are ignored until bindUser has stored a user.
        findViewById<AvatarView>(R.id.avatarImage).setOnClickListener { v ->
            v?.let {
                user?.let { openAvatar(it) }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit_profile, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.getItemId()
        if (id == android.R.id.home) {
            finish()
        } else if (id == R.id.menu_edit_profile) {
            // Editing is offered only once a user is bound, and it passes that user's uri.
            user?.let {
                val intent = Intent(this, EditProfileNameActivity::class.java)
                intent.putExtra("user_uri", it.uri)
                startActivity(intent)
            }
        }
        // Reports every item as handled, including ones matched by neither branch.
        return true
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Always returns the single lazily created tabAdapter, so tabs added in onCreate land on the
     * adapter given to the pager.
     */
    private val adapter: TabsAdapter
        get() = tabAdapter

    private fun bindUser(user: UserProfile, currentUserUri: String) {
        this.user = user
        this.currentUserUri = currentUserUri
        findViewById<InlineImageTextView>(R.id.username).setHtmlText(ConversationText.rawName(user))
        findViewById<AvatarView>(R.id.avatarImage).setContent(user)
        // Any value below 1000 divides to 0 and shows "recently" (999 gives 0). 1500 gives 1,
        // which is passed to TimeFormatter.
        findViewById<TextView>(R.id.lastSeen).text = if (user.lastConnectedTime / 1000 == 0L)
            getString(R.string.user_status_stale, getString(R.string.recently)) else
            getString(R.string.user_status_stale, TimeFormatter.formatTimestamp(this, user.lastConnectedTime / 1000.toLong()))

        val profileActionContainer = findViewById<LinearLayout>(R.id.profileActionContainer)
        val addToContact = findViewById<Button>(R.id.addToContact)
        val sendMessage = findViewById<Button>(R.id.sendMessage)
        // When the profile is the local user's own, the whole action row is hidden. For a contact,
        // only Send Message is shown. For anyone else, both buttons are shown.
        when {
            user.uri.equals(currentUserUri) -> profileActionContainer.visibility = View.GONE
            user.contact -> {
                profileActionContainer.visibility = View.VISIBLE
                addToContact.visibility = View.GONE
                sendMessage.visibility = View.VISIBLE
            }
            else -> {
                profileActionContainer.visibility = View.VISIBLE
                addToContact.visibility = View.VISIBLE
                sendMessage.visibility = View.VISIBLE
            }
        }
    }

    private fun openAvatar(user: UserProfile) {
        // The local user's own avatar opens AvatarViewerActivity with no extras. For others, the
        // image viewer opens only if avatarHash is non-empty, and otherwise the click does
        // nothing.
        if (user.uri.equals(currentUserUri)) {
            val intent = Intent(this, AvatarViewerActivity::class.java)
            startActivity(intent)
        } else if (user.avatarHash.length > 0) {
            val intent = Intent(this, ImageViewerActivity::class.java)
            intent.putExtra("extra_is_avatar", true)
            intent.putExtra("extra_avatar_user_uri", user.uri)
            startActivity(intent)
        }
    }
}
