/*
 * Timeline row holder that adds nothing to StatusViewHolder's behavior.
 */
package com.norvanor.timeline

import android.view.View

class EmptyTimelineViewHolder(itemView: View?) : StatusViewHolder(itemView)
