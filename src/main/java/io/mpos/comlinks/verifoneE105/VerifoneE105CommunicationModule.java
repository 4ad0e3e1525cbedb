/*
 * Talks to a card reader through the phone's audio jack using the IJack library, and implements
 * IJack's callbacks. connect() checks for a wired headset and initialises IJack. A background task
 * then brings media volume to maximum and either starts IJack with a stored link config or first
 * runs link configuration, waiting on a semaphore that the config-done callback releases. Outgoing
 * data is split into IJack blocks and sent on a background task. Incoming blocks are assembled in
 * order on a task chain and given to the delegate once a message is complete. Connect failures go
 * through failConnect, which releases IJack before calling onFailure.
 */
package io.mpos.comlinks.verifoneE105;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;

import bolts.Continuation;
import bolts.Task;

import com.verifone.ijack.IJack;
import com.verifone.ijack.IJackLinkConfig;
import com.verifone.ijack.IJackMessageListener;
import com.verifone.vmf.ijack.IJackMessage;
import com.verifone.vmf.ijack.IJackMessageBlock;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.concurrent.ConcurrentHelper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class VerifoneE105CommunicationModule extends CommunicationModule implements IJackMessageListener {

	/**
	 * Receives the broadcasts sent when the headset is plugged and unplugged.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				Log.t("VerifoneE105CommunicationModule", "got intent not matching ACTION_HEADSET_PLUG");
				return;
			}
			// Registering for ACTION_HEADSET_PLUG replays the last sticky broadcast at once;
			// skipping it stops registration from acting on an old state.
			if (isInitialStickyBroadcast()) {
				Log.t("VerifoneE105CommunicationModule", "ignoring initial sticky intent, as this is the last saved value");
				return;
			}
			int headsetStatus = intent.getIntExtra("state", -1);
			switch (headsetStatus) {
			case 0: // 0 for unplugged
				Log.t("VerifoneE105CommunicationModule", "Headset is unplugged, failing now");
				// Only unplugging acts: it drops IJack and leaves the module
				// CONNECTED_BUT_UNAVAILABLE rather than DISCONNECTED.
				disconnectTemporarily();
				break;
			case 1: // 1 for plugged
				Log.d("VerifoneE105CommunicationModule", "Headset is plugged, ignoring it for now");

				break;
			default: // unknown
				Log.d("VerifoneE105CommunicationModule", "Unknown headset status, ignoring it for now");
			}
		}
	}

	/**
	 * Raises media volume to maximum and reports once through the listener. It reports success at
	 * once if the volume was already at maximum, otherwise success when the volume reads maximum.
	 * It reports failure with a null error if 20000 ms pass first.
	 */
	@SuppressWarnings("deprecation")
	class VolumeChecker implements Runnable {
		GenericOperationSuccessFailureListener listener;

		public VolumeChecker(GenericOperationSuccessFailureListener listener) {
			this.listener = listener;

			// Writes the module's shared audioManager field, which run() then reads.
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log.t("VerifoneE105CommunicationModule", "current volume=" + volume + " max volume=" + maxVolume);
		}

		@Override
		public void run() {
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Set the volume without UI first, then set it again with the AudioManager.FLAG_SHOW_UI flag
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

			Log.t("VerifoneE105CommunicationModule", "after setting without UI: current volume=" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					+ " max volume=" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			// volume was read before the silent set, so a stream below maximum always takes the
			// FLAG_SHOW_UI path. For example, volume 10 of 15 goes on to polling, which then reads
			// 15 on its first check.
			if (volume != maxVolume) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
				long now = SystemClock.elapsedRealtime();

				// Polls every 200 ms until the volume reads maximum, 20000 ms have passed since
				// the UI request, or a disconnect sets stopRequested.
				while (!stopRequested.get()) {
					try {
						Thread.sleep(200);
						volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						if (volume == maxVolume) {
							listener.onOperationSuccess(this, null);
							return;
						}
						if (SystemClock.elapsedRealtime() - now > 20000) {
							Log.t("VerifoneE105CommunicationModule", "volume set timeout");
							listener.onOperationFailure(this, null);
							return;
						}
					} catch (InterruptedException e) {
						// ignored, keep polling
					}
				}
			}
			else {
				listener.onOperationSuccess(this, null);
			}
		}
	}

	private Context context = null;

	/**
	 * Reset by connect() and set by both disconnect paths. It is read by VolumeChecker's polling
	 * loop on a background thread, hence atomic.
	 */
	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	private IJack ijack;
	/**
	 * Collects blocks across callbacks until a whole message is present. Only incomingTask
	 * continuations touch it, and they run one at a time.
	 */
	private IJackMessage messageBuffer = new IJackMessage();
	/**
	 * Last task in the chain that handles incoming blocks one after another, in arrival order.
	 */
	private Task<Object> incomingTask = Task.forResult(null);
	private IJackLinkConfig linkConfig;
	/**
	 * Starts with zero permits, so configureAudioLink() blocks until onIJackLinkConfigDone()
	 * releases one.
	 */
	private Semaphore linkConfigSemaphore = new Semaphore(0);
	private AudioManager audioManager;
	private BroadcastReceiver headsetReceiver;
	private long lastSendTime;
	private long connectStartTime;
	private long linkConfigStartTime;
	private int messageCount;
	private SuccessFailureListener connectListener;

	public VerifoneE105CommunicationModule(Context context, AccessoryParameters accessoryParameters) {
		super(accessoryParameters);

		Log.d("VerifoneE105CommunicationModule", "++++++++++ C'tor called ++++++++++ version=2.19.0 (21900)");
		// Keeps the application context for service lookups and receiver registration that last
		// beyond any single screen.
		this.context = context.getApplicationContext();

		mConnectionType = AccessoryConnectionType.AUDIO_JACK;
		mConnectionState = AccessoryConnectionState.DISCONNECTED;
	}

	/**
	 * Runs on the volume-check background thread and blocks it. It stops IJack, starts the link
	 * search, then waits on the semaphore. A release that comes before the acquire still counts,
	 * and linkConfig written before that release is visible after the acquire.
	 */
	void configureAudioLink(SuccessFailureListener listener) {
		Log.d("VerifoneE105CommunicationModule", "Trying to configure the audio link...");

		Log.d("VerifoneE105CommunicationModule", "IJack#Stop");
		ijack.Stop();

		int result = ijack.SearchLinkConfig("LinkConfig", "log");

		Log.t("VerifoneE105CommunicationModule", "acquiring semaphore...");
		linkConfigSemaphore.acquireUninterruptibly();
		Log.t("VerifoneE105CommunicationModule", "acquiring semaphore. done.");

		// Needs both a search return code of 0 and a successful done callback; otherwise the
		// connect fails through connectListener.
		if (result == 0 && linkConfig != null) {
			Log.d("VerifoneE105CommunicationModule", "Having a link config. saving it.");
			linkConfig.headBuffer = 2000;
			ijack.SetLinkConfig(linkConfig, true);

			startIJack();
		}

		else {
			Log.w("VerifoneE105CommunicationModule", "link config failed!");
			failConnect(connectListener, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Unable to configure your phone and the E105. Please, make sure that you have set the volume to the maximum level."));
		}
	}

	/**
	 * Releases IJack before notifying, so by the time the listener runs, ijack is null.
	 */
	void failConnect(SuccessFailureListener listener, MposError error) {
		Log.e("VerifoneE105CommunicationModule", "Error during connect: " + error);
		disconnectIJack();
		listener.onFailure(error);
	}

	boolean hasLinkConfig() {
		return ijack.HasLinkConfig();
	}

	@Override
	public void onIJackOOBMessage(int param, byte[] paramArrayOfByte) {
		// not used
	}

	/**
	 * synchronized so that each callback appends to the chain left by the one before. continueWith
	 * runs after the prior task whatever its outcome, so blocks are handled in arrival order on
	 * the background executor.
	 */
	@Override
	public synchronized void onIJackMessage(byte[] message) {
		incomingTask = incomingTask.continueWith(new Continuation<Object, Object>() {
			@Override
			public Object then(Task<Object> task) {
				try {
					IJackMessageBlock messageBlock = new IJackMessageBlock(message);
					// Invalid or incomplete blocks are dropped without any error, and the buffer
					// is then checked with what it already holds.
					if (messageBlock.isValid() && messageBlock.isComplete()) {
						messageBuffer.addBlock(messageBlock);
					}

					if (messageBuffer.isComplete()) {
						byte[] messageData = messageBuffer.getData();
						Log.d("VerifoneE105CommunicationModule", "<<<<<< " + ByteHelper.toHexShortString(messageData));
						// If onIncomingData throws, clear() is skipped and the exception goes to
						// ConcurrentHelper.
						mDelegate.onIncomingData(messageData);
						messageBuffer.clear();
					}
				} catch (Exception e) {
					ConcurrentHelper.throwUncaughtExceptionOnMainThread(e);
				}

				return null;
			}}, Task.BACKGROUND_EXECUTOR);
	}

	@Override
	public void onIJackLinkConfigMessage(String message) {
		messageCount++;
		Log.t("VerifoneE105CommunicationModule", "#messages=" + messageCount + " link config message=" + message);
	}

	@Override
	public void onIJackLinkConfigStart() {
		setConnectionState(AccessoryConnectionState.CONFIGURING_COMMUNICATION_LINK);
		linkConfigStartTime = SystemClock.elapsedRealtime();
		Log.d("VerifoneE105CommunicationModule", "Link config started. This will take a while...");
	}

	@Override
	public void onIJackLinkConfigDone(boolean success, IJackLinkConfig link) {
		Log.d("VerifoneE105CommunicationModule", "link config done. success=" + success);
		// A failed search clears any earlier config so configureAudioLink() cannot use an old one.
		// The release comes last so the waiting thread reads the value set here.
		if (success) {
			linkConfig = link;
		}
		else {
			linkConfig = null;
		}

		linkConfigSemaphore.release();
	}

	@Override
	public void onIJackDisconnect() {
		Log.i("VerifoneE105CommunicationModule", "IJack disconnected");
		setConnectionState(AccessoryConnectionState.DISCONNECTED);
	}

	/**
	 * Resets stopRequested so that an earlier disconnect does not stop this attempt's volume poll.
	 * The result reaches listener from the background volume-check task, except for a missing
	 * headset, which fails on the caller's thread.
	 */
	@Override
	public void connect(CommunicationDelegate delegate, final SuccessFailureListener listener) {
		connectStartTime = SystemClock.elapsedRealtime();
		Log.t("VerifoneE105CommunicationModule", "Trying to connect...");
		stopRequested.set(false);

		mDelegate = delegate;
		connectListener = listener;

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.isWiredHeadsetOn()) {
			ijack = new IJack();
			ijack.Init(audioManager, this, null);

			checkVolume(listener);
		}
		else {
			failConnect(listener, new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "Please connect the VeriFone E105 reader's audio jack with your phone."));
		}
	}

	/**
	 * On success the state becomes CONNECTED and unplugging is watched before connectListener is
	 * told. A non-zero Start code goes through fromIJackError; e.g. -11 becomes
	 * ACCESSORY_NOT_CONNECTED.
	 */
	private void startIJack() {
		Log.t("TAG", "IJack#start");
		int result = ijack.Start();
		if (result == 0) {
			setConnectionState(AccessoryConnectionState.CONNECTED);
			registerHeadsetReceiver();
			connectListener.onSuccess(null);
		}
		else {
			MposError error = fromIJackError(result);
			failConnect(connectListener, error);
		}
	}

	/**
	 * VolumeChecker.run() is called directly inside the background task, so its polling and the
	 * link setup that follows block that task's thread, not the caller's.
	 */
	private void checkVolume(SuccessFailureListener listener) {
		Log.d("VerifoneE105CommunicationModule", "Starting checking volume thread...");
		final SuccessFailureListener finalListener = listener;
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				try {
					VolumeChecker volChecker = new VolumeChecker(new GenericOperationSuccessFailureListener() {
						public void handleVolumeSuccess(VolumeChecker volumeChecker, Void object) {
							// let's configure drivers:
							Log.t("VerifoneE105CommunicationModule", "User has confirmed max volume. Awesome! Let's proceed.");

							// A config IJack already holds skips the long link search.
							if (hasLinkConfig()) {
								startIJack();
							}
							else {
								configureAudioLink(listener);
							}
						}

						// The checker passes a null error, so a fixed ACCESSORY_ERROR message is
						// reported instead.
						public void handleVolumeFailure(VolumeChecker volumeChecker, MposError error) {
							Log.t("VerifoneE105CommunicationModule", "User has denied our max volume request or wasn't fast enough :-(");
							failConnect(finalListener, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "You must set the volume level to max"));
						}

						@Override
						public void onOperationFailure(Object volumeChecker, MposError error) {
							handleVolumeFailure((VolumeChecker) volumeChecker, error);
						}

						@Override
						public void onOperationSuccess(Object volumeChecker, Object object) {
							handleVolumeSuccess((VolumeChecker) volumeChecker, (Void) object);
						}
					});
					volChecker.run();
				} catch (Exception e) {
					// This path also releases IJack through failConnect().
					failConnect(finalListener, new DefaultMposError(e));
				}
				return null;
			}
		});
	}

	/**
	 * Unregisters the receiver and sets stopRequested before releasing IJack, so a pending volume
	 * poll ends. A null listener is allowed.
	 */
	@Override
	public void disconnect(final SuccessFailureListener listener) {
		Log.t("VerifoneE105CommunicationModule", "disconnecting...");
		unregisterHeadsetReceiver();
		stopRequested.set(true);

		int disconnectCode = disconnectIJack();
		Log.d("VerifoneE105CommunicationModule", "Disconnect of the ADK resulted in " + disconnectCode);

		setConnectionState(AccessoryConnectionState.DISCONNECTED);
		if (listener != null) {
			listener.onSuccess(null);
		}
	}

	/**
	 * Same teardown as disconnect(), but the state ends as CONNECTED_BUT_UNAVAILABLE and no
	 * listener is called. It runs on unplug and on a failed send.
	 */
	public void disconnectTemporarily() {
		unregisterHeadsetReceiver();
		stopRequested.set(true);
		Log.t("VerifoneE105CommunicationModule", "disconnecting...");
		int disconnectCode = disconnectIJack();
		Log.d("VerifoneE105CommunicationModule", "Disconnect of the ADK resulted in " + disconnectCode);

		setConnectionState(AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE);
	}

	/**
	 * Stop and Deinit are guarded separately so Deinit still runs when Stop throws. Clearing ijack
	 * makes later sendData calls skip sending. It returns 0 in every case.
	 */
	private int disconnectIJack() {
		if (ijack != null) {
			try {
				ijack.Stop();
			} catch (Exception e) {
				Log.w("VerifoneE105CommunicationModule", "error during disconnect:IJack.Stop=" + e);
			}

			try {
				ijack.Deinit();
			} catch (Exception e) {
				Log.w("VerifoneE105CommunicationModule", "error during disconnect:IJack.Deinit=" + e);
			}

			ijack = null;
		}

		return 0;
	}

	@Override
	public void sendData(final byte[] data) {
		Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() {
				try {
					Log.t("VerifoneE105CommunicationModule", ">>>>>> " + ByteHelper.toHexShortString(data));
					// Reads the field once: a concurrent disconnect may null ijack while this loop
					// keeps using the local reference.
					final IJack jack = ijack;
					if (jack != null) {
						lastSendTime = SystemClock.elapsedRealtime();

						IJackMessage iJackMessage = new IJackMessage(data);

						// Blocks are sent one by one; the first non-zero code tears the link down
						// and no further blocks are sent.
						for (IJackMessageBlock block : iJackMessage) {
							int result = jack.SendMessage(block.getData());
							if (result != 0) {
								Log.w("VerifoneE105CommunicationModule", "Sending data failed! Error code: " + result);
								disconnectTemporarily();
								// the IJack is gone after disconnecting, stop sending
								break;
							}
						}

						lastSendTime = SystemClock.elapsedRealtime();
					}
					else {
						Log.w("VerifoneE105CommunicationModule", "Module isn't initialized yet! aka not connected");
					}
				} catch (Exception e) {
					ConcurrentHelper.throwUncaughtExceptionOnMainThread(e);
				}
				return null;
			}});
	}

	private void registerHeadsetReceiver() {
		// The null check stops a second registration while a receiver is already registered.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetPlugReceiver();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(headsetReceiver, intentFilter);
		}
	}

	/**
	 * Called from the broadcast receiver, send tasks and disconnect, hence synchronized. Android
	 * throws when unregistering a receiver it does not know; that exception is logged and ignored.
	 */
	synchronized private void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			try {
				context.unregisterReceiver(headsetReceiver);
			}
			catch (Exception e) {
				Log.w("VerifoneE105CommunicationModule", "Attempt to unregister the AccessoryPlugReceiver twice. This shouldn't affect the outcome.", e);
			}
			headsetReceiver = null;
		}
	}

	/**
	 * Maps IJack return codes to error types and keeps the code in the message. For example, -9
	 * gives ACCESSORY_NOT_FOUND with "[IJackError: -9]", and an unlisted code such as -5 becomes
	 * ACCESSORY_ERROR.
	 */
	protected static MposError fromIJackError(int errorCode) {
		MposError result = null;
		String details = "IJackError: " + errorCode;
		switch (errorCode) {
		case -9:
			result = new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND,
					"The accessory has not been found! [" + details + "]");
			break;
		case -8:
			result = new DefaultMposError(ErrorType.PARAMETER_MISSING, "Invalid message length. ["
					+ details + "]");
			break;
		case -11:
			result = new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED,
					"The accessory is not connected! [" + details + "]");
			break;
		case -3:
			result = new DefaultMposError(ErrorType.ACCESSORY_ALREADY_DISCONNECTED,
					"The accessory has already been disconnected! [" + details + "]");
			break;
		case -2:
			result = new DefaultMposError(ErrorType.ACCESSORY_ALREADY_CONNECTED,
					"The accessory has already been connected! [" + details + "]");
			break;
		case -1:
			result = new DefaultMposError(ErrorType.PARAMETER_INVALID, "Invalid parameter. ["
					+ details + "]");
			break;
		default:
			result = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "IJackError: " + errorCode);
		}

		return result;
	}
}
