/*
 * Fetches a signal message from a bound service and turns the asynchronous connection callbacks
 * into one blocking call. fetchGassResponse builds a BlockingGassClient. That client starts its
 * own HandlerThread, connects a GassServiceClient on that thread's looper and waits on a queue.
 * Every callback path ends by disconnecting and quitting the thread. Success puts the parsed
 * message on the queue, while a failed or suspended connection puts an empty one there.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.HandlerThread;

import com.elvefen.android.gms.common2.ConnectionResult;
import com.elvefen.android.gms.common2.internal.BaseServiceClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GassClientHelper {
	public static SignalProtos.SignalInfo fetchGassResponse(Context context, String appId, String sessionId) {
		// Blocks the calling thread for up to 5 seconds and never returns null.
		return new BlockingGassClient(context, appId, sessionId).awaitResponse();
	}

	static final class BlockingGassClient implements BaseServiceClient.ConnectionCallbacks,
			BaseServiceClient.OnConnectionFailedListener {
		protected GassServiceClient client;
		private final String appId;
		private final String sessionId;
		private final LinkedBlockingQueue<SignalProtos.SignalInfo> responseQueue;
		private final HandlerThread workerThread;

		public BlockingGassClient(Context context, String appId, String sessionId) {
			this.appId = appId;
			this.sessionId = sessionId;
			this.workerThread = new HandlerThread("GassClient");
			this.workerThread.start();
			this.client = new GassServiceClient(context, this.workerThread.getLooper(), this, this);
			this.responseQueue = new LinkedBlockingQueue();
			// connect is called last, so the queue and the other fields already exist when a
			// callback uses them.
			this.client.connect();
		}

		@Override
		public final void onConnected(Bundle bundle) {
			IGassService service = acquireService();
			if (service != null) {
				// A failure anywhere in this block, such as a null response or a parse error, puts
				// nothing on the queue, so awaitResponse returns an empty message only after its
				// full 5-second wait.
				try {
					GassRequest gassRequest = new GassRequest(this.appId, this.sessionId);
					GassResponse requestResponse = service.requestResponse(gassRequest);
					// The service may send only raw bytes; they are parsed here and then cleared,
					// so exactly one form remains for validateRepresentation.
					boolean parsed = requestResponse.parsedResponse != null;
					if (!parsed) {
						try {
							requestResponse.parsedResponse = SignalProtos.SignalInfo.parseFrom(requestResponse.rawBytes);
							requestResponse.rawBytes = null;
						} catch (ProtoParseException e) {
							throw new IllegalStateException(e);
						}
					}
					requestResponse.validateRepresentation();
					SignalProtos.SignalInfo signalInfo = requestResponse.parsedResponse;
					this.responseQueue.put(signalInfo);
				} catch (Throwable th) {
				} finally {
					disconnectClient();
					this.workerThread.quit();
				}
			} else {
				disconnectClient();
				this.workerThread.quit();
			}
		}

		private IGassService acquireService() {
			try {
				return this.client.getService();
			} catch (IllegalStateException e) {
				return null;
			} catch (DeadObjectException e) {
				return null;
			}
		}

		private void disconnectClient() {
			if (this.client != null && (this.client.isConnected() || this.client.isConnecting())) {
				this.client.disconnect();
			}
		}

		public final SignalProtos.SignalInfo awaitResponse() {
			SignalProtos.SignalInfo signalInfo = null;
			try {
				signalInfo = (SignalProtos.SignalInfo) this.responseQueue.poll(5000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
			// A timeout or an interrupt gives an empty SignalInfo instead of null.
			if (signalInfo == null) {
				return new SignalProtos.SignalInfo();
			}
			return signalInfo;
		}

		@Override
		public final void onConnectionFailed(ConnectionResult connectionResult) {
			try {
				// Queues an empty message so the waiting caller returns at once instead of timing
				// out.
				this.responseQueue.put(new SignalProtos.SignalInfo());
			} catch (InterruptedException e) {
			}
			disconnectClient();
			this.workerThread.quit();
		}

		@Override
		public final void onConnectionSuspended(int i) {
			try {
				this.responseQueue.put(new SignalProtos.SignalInfo());
			} catch (InterruptedException e) {
			}
			disconnectClient();
			this.workerThread.quit();
		}
	}
}
