/*
 * Shows a user's timeline once that user's profile is known to exist. onViewCreated reads the
 * user_uri argument and watches the tracked user from the data model. On the main thread it builds
 * the list from the first profile whose exists flag is YES. setupTimeline then wires a vertical
 * RecyclerView to an adapter over timelineItems, and onDestroyView disposes the subscription so
 * the callback cannot run after the view is destroyed.
 */
package com.norvanor.timeline.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async2.TrackedObservables
import com.norvanor.chat.UserProfile
import com.norvanor.coreconfig.RemoteConfig
import com.norvanor.timeline.model.TimelineEvent
import com.norvanor.ui.timeline.TimelineAdapter
import com.norvanor.util.TriState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TimelineUserFragment : Fragment() {

    private var subscription: Disposable? = null
    private lateinit var userUri: String
    private lateinit var adapter: TimelineAdapter
    private var timelineItems = mutableListOf<TimelineEvent>()
    private var remoteConfig: RemoteConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_timeline_tab,
        container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        remoteConfig = Alaskaki.getInstance()!!.appComponent.config
        // Throws if the fragment was created without a user_uri string argument.
        userUri = arguments!!.getString("user_uri")!!
        subscription = TrackedObservables.fromTracked {
            Alaskaki.getDataModel().getUser(userUri)
        }.filter { user -> user.exists == TriState.YES }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { user ->
                setupTimeline(user)
                onUserReady()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A profile arriving after the view is gone must not touch it
        subscription?.dispose()
    }

    fun onUserReady() {

    }

    /**
     * Needs the fragment view to exist. This holds because the only caller runs inside the
     * subscription that onDestroyView disposes.
     */
    private fun setupTimeline(user: UserProfile) {
        view!!.findViewById<RecyclerView>(R.id.timelines_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = TimelineAdapter(timelineItems, user, context!!)
        view!!.findViewById<RecyclerView>(R.id.timelines_list).adapter = this@TimelineUserFragment.adapter

        view!!.findViewById<RecyclerView>(R.id.timelines_list).adapter!!.notifyDataSetChanged()
    }
}
