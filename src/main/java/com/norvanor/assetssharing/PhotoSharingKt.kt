package com.norvanor.assetssharing

import com.norvanor.chat.FeedMessage
import com.norvanor.util.TriState
import java.io.File

/**
 * True only for an uploaded, pending shared photo from myUri whose file still exists; the disk
 * check runs last.
 */
fun FeedMessage.isPendingSharedPhoto(myUri: String): Boolean =
    uploaded == TriState.YES && userUri == myUri &&
        contentType == FeedMessage.ContentType.SharedPhoto &&
        status == FeedMessage.RecentUpdateStatus.Pending &&
        File(path).exists()
