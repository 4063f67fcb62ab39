package com.norvanor.desktop

import android.util.Log
import com.norvanor.Alaskaki
import com.norvanor.core.NativeServiceLayer
import com.norvanor.nativeservice.ServiceLayer
import com.norvanor.log.Logger
import com.brarovia.bbm.BbmCoreService
import d.ag
import d.ah
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException

class BBMDesktopSocketListener(private val token: String, private val mServiceLayer: ServiceLayer) : ah() {
    private val timeTracker: DesktopState
    lateinit var desktopConsumer: DesktopProtocolConsumer

    /**
     * Starting stopped means the first successful "new" response adds the consumers to both
     * dispatchers.
     */
    init {
        timeTracker = DesktopState()
        timeTracker.enabled = false
        timeTracker.stopped = true
    }

    override fun a() {
        desktopConsumer.register()
        desktopConsumer.unregister()
    }

    override fun b() {
        // Reference comparison against the cleared token
        if (DesktopState.token !== "" && !requestSent) {
            desktopConsumer.register()
            desktopConsumer.unregister()
            DesktopState.token = ""
            DesktopState.resetStarted()
            DesktopState.token = DesktopState.token
            // Shared by all instances through the companion object. The block runs once until a
            // new socket resets the flag.
            requestSent = true
        }
    }

    override fun a(webSocket: ag?) {
        requestSent = false
        // desktopConsumer is lateinit, so a() and b() throw if called before this assignment.
        desktopConsumer = DesktopProtocolConsumer(webSocket)
        val data = JSONObject()
        try {
            data.put("route", "sessions#create")
            data.put("token", token)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Sends the token as a sessions#create request. A null webSocket throws here.
        webSocket!!.a(data.toString())
        Log.i("BBMD", "BBMDesktopSocketListener#onOpen ws.send: " + data.optString("route"))
        DesktopState.startedState.set(true)
    }

    override fun a(webSocket: ag?, responseText: String?) {
        if (RouteResponse(responseText!!).controller == "sessions") {
            val handler = ResponseHandler(responseText, timeTracker, desktopConsumer, webSocket!!)
            // The session counts as accepted only for action "new" with status 200 or 201.
            if (handler.response.action == "new" && (handler.response.status == 200 || handler.response.status == 201)) {
                // Consumers are added only while stopped, so repeated "new" responses do not
                // register them twice.
                if (handler.state.stopped) {
                    Alaskaki.getCoreModel().protocol.dispatcher.addConsumer(handler.consumer)
                    Alaskaki.getGroupsModel().protocol.dispatcher.addConsumer(handler.consumer)
                }
                handler.state.stopped = false
                handler.state.enabled = true
            }
            // Marking stopped lets a later "new" response add the consumers again.
            if (handler.response.action == "destroy") {
                handler.consumer.register()
                handler.consumer.unregister()
                handler.state.stopped = true
                handler.webSocket.b("sessions#destroy")
                DesktopState.endSession()
                DesktopState.sessionId = ""
            }
        }

        // Protocol messages are forwarded only after a session was accepted, since enabled starts
        // false.
        if (timeTracker.enabled) {
            Log.i("BBMD", "BBMDesktopSocketListener#onMessage desktopAuthenticated")
            if (ProtocolMessage(responseText).controller == "protocols") {
                Log.i("BBMD", "BBMDesktopSocketListener#onMessage ProtocolsController.isDispatchable")
                val dispatch = ProtocolDispatch(responseText, ServiceLayerAdapter(mServiceLayer as NativeServiceLayer))
                if (dispatch.protocolMessage.action == "create" && dispatch.protocolMessage.protocol.isNotEmpty()) {
                    // Any type other than "Groups", including an empty one, goes to Core.
                    val messageType = when (dispatch.protocolMessage.messageType) {
                        "Groups" -> BbmCoreService.MessageType.Groups
                        else -> BbmCoreService.MessageType.Core
                    }
                    val message = dispatch.protocolMessage.protocol
                    val serviceLayer = dispatch.serviceLayerAdapter.serviceLayer
                    try {
                        serviceLayer.getBbmCore().msgToService(messageType, (message as java.lang.String).getBytes("UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        Logger.f(e, "Apparently UTF-8 isn't supported on this platform. This should never happen.")
                    }
                }
                Log.i("BBMD", "BBMDesktopSocketListener#onMessage controller.dispatch()")
            }
        }
    }

    companion object {
        private var requestSent = false
    }
}
