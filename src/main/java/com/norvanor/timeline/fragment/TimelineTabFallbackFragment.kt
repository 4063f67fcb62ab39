/*
 * Inflates the shared timeline tab layout as this fragment's view and adds no other behavior.
 */
package com.norvanor.timeline.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvanor.R

class TimelineTabFallbackFragment : Fragment() {
    /**
     * The false flag leaves attaching the view to container to the fragment manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater?.inflate(
        R.layout.fragment_timeline_tab,
        container, false
    )

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
