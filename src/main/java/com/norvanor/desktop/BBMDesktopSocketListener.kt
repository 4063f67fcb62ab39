/*
 * Handles the desktop WebSocket. On open it sends a sessions#create request with the token, then
 * reads each reply's route as a controller and action. Session replies go through ResponseHandler:
 * a successful "new" adds the desktop consumer to two connections and enables the session, and
 * "destroy" closes the socket and resets DesktopState. While timeTracker.enabled is true,
 * protocols#create messages are turned into bytes and passed to the BBM core service. Shared state
 * lives in DesktopState and in the requestSent flag, which every listener instance shares.
 */
package com.norvanor.desktop

import android.util.Log
import com.norvanor.Alaskaki
import com.norvanor.nativeservice.NativeServiceLayer
import com.norvanor.nativeservice.ServiceLayer
import com.norvanor.log.Logger
import com.brarovia.bbm.BbmCoreService
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException

class BBMDesktopSocketListener(private val token: String, private val mServiceLayer: ServiceLayer) : WebSocketListener() {
    /**
     * Starts disabled and stopped, so onMessage forwards no protocol messages until enabled
     * becomes true.
     */
    private val timeTracker: DesktopState
    lateinit var desktopConsumer: DesktopProtocolConsumer

    init {
        timeTracker = DesktopState()
        timeTracker.enabled = false
        timeTracker.stopped = true
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        desktopConsumer.register()
        desktopConsumer.unregister()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // Value comparison against the cleared token
        if (DesktopState.token != "" && !requestSent) {
            // OkHttp can report a failed connection without ever calling onOpen, so the consumer
            // may not exist yet.
            if (::desktopConsumer.isInitialized) {
                desktopConsumer.register()
                desktopConsumer.unregister()
            }
            DesktopState.updateToken("")
            DesktopState.resetStarted()
            DesktopState.updateToken(DesktopState.token)
            // Keeps later failures from repeating this cleanup until onOpen clears the flag for a
            // new connection.
            requestSent = true
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        requestSent = false
        desktopConsumer = DesktopProtocolConsumer(webSocket)
        val data = JSONObject()
        try {
            data.put("route", "sessions#create")
            data.put("token", token)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        webSocket.send(data.toString())
        Log.i("BBMD", "BBMDesktopSocketListener#onOpen ws.send: " + data.optString("route"))
        // The connection is flagged as started as soon as the create request is sent, before any
        // reply arrives.
        DesktopState.startedState.setValue(true)
    }

    override fun onMessage(webSocket: WebSocket, responseText: String) {
        if (RouteResponse(responseText).controller == "sessions") {
            val handler = ResponseHandler(responseText, timeTracker, desktopConsumer, webSocket)
            // Only a "new" action with status 200 or 201 counts as a created session.
            if (handler.parser.action == "new" && (handler.parser.status == 200 || handler.parser.status == 201)) {
                if (handler.sessionState.stopped) {
                    Alaskaki.getDataModel().repository.connection.addConsumer(handler.desktopConsumer)
                    Alaskaki.getUiModels().globalCache.connection.addConsumer(handler.desktopConsumer)
                }
                handler.sessionState.stopped = false
                handler.sessionState.enabled = true
            }
            if (handler.parser.action == "destroy") {
                handler.desktopConsumer.register()
                handler.desktopConsumer.unregister()
                handler.sessionState.stopped = true
                // 1000 is the standard WebSocket normal-closure code, and the destroy route is
                // sent as the close reason.
                handler.webSocket.close(1000, "sessions#destroy")
                DesktopState.reset()
                DesktopState.saveToken("")
            }
        }

        // This check runs for every message, including a sessions reply just handled, but
        // forwarding happens only for protocols routes.
        if (timeTracker.enabled) {
            Log.i("BBMD", "BBMDesktopSocketListener#onMessage desktopAuthenticated")
            if (ProtocolMessage(responseText).controller == "protocols") {
                Log.i("BBMD", "BBMDesktopSocketListener#onMessage ProtocolsController.isDispatchable")
                // The cast requires the constructor's service layer to be a NativeServiceLayer;
                // otherwise it throws ClassCastException.
                val dispatch = ProtocolDispatch(responseText, ServiceLayerAdapter(mServiceLayer as NativeServiceLayer))
                if (dispatch.protocolMessage.action == "create" && dispatch.protocolMessage.protocol.isNotEmpty()) {
                    // Any type other than "Groups", including a missing type, is sent as a Core
                    // message.
                    val messageType = when (dispatch.protocolMessage.messageType) {
                        "Groups" -> BbmCoreService.MessageType.Groups
                        else -> BbmCoreService.MessageType.Core
                    }
                    val message = dispatch.protocolMessage.protocol
                    val serviceLayer = dispatch.serviceLayerAdapter.serviceLayer
                    try {
                        // The protocol text is handed to the core service as its UTF-8 bytes.
                        serviceLayer.getBbmCore().msgToService(messageType, (message as java.lang.String).getBytes("UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        Logger.error(e, "Apparently UTF-8 isn't supported on this platform. This should never happen.")
                    }
                }
                Log.i("BBMD", "BBMDesktopSocketListener#onMessage controller.dispatch()")
            }
        }
    }

    companion object {
        /**
         * Because it lives in the companion, one flag is shared by all listener instances.
         */
        private var requestSent = false
    }
}
