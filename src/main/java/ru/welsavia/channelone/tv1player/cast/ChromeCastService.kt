/*
 * Finds Chromecast devices on the local network and launches a cast receiver app on a chosen one,
 * running network work on the IO dispatcher and callbacks on the main thread. Discovery repeats in
 * a loop that reports the device list only when the set of names changes. Streaming connects,
 * calls onStarted, launches the receiver and sends its start command, then polls until the app
 * stops and calls onStopped. stop cancels both loops and discovery.
 */
package ru.welsavia.channelone.tv1player.cast

import su.litvak.chromecast.api.v2.ChromeCast
import su.litvak.chromecast.api.v2.ChromeCasts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.api.entries.CafSender
import ru.welsavia.channelone.tv1player.util.Loggi
import java.net.InetAddress
import kotlin.coroutines.CoroutineContext

class ChromeCastService(val cafSender: CafSender?) : CoroutineScope {

    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Devices are keyed by name, so two devices with the same name keep only the last one found.
     */
    private var devicesList: HashMap<String, ChromeCast> = hashMapOf()
    val devices get() = devicesList.values.toList()
    val isAvailableDevices get() = devicesList.isNotEmpty()

    private var onDeviceListChangedListener: ((devices: List<ChromeCast>) -> Unit)? = null
    fun onDeviceListChanged(listener: (devices: List<ChromeCast>) -> Unit) {
        this.onDeviceListChangedListener = listener
    }

    private var chromeCastDiscoveryJob: Job? = null
    fun startDiscovery(deviceIpAddress: InetAddress) {
        chromeCastDiscoveryJob = launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    ChromeCasts.restartDiscovery(deviceIpAddress)
                    delay(5000)
                    val newDevicesList: List<ChromeCast> = ChromeCasts.get().toList()
                    val newDevices: HashMap<String, ChromeCast> = hashMapOf()
                    for (device in newDevicesList) {
                        newDevices[device.name] = device
                    }
                    // Only names are compared, so a device that keeps its name but changes in
                    // other ways causes no callback.
                    if (newDevices.keys != devicesList.keys) {
                        devicesList = newDevices
                        withContext(Dispatchers.Main) {
                            onDeviceListChangedListener?.invoke(ArrayList(devicesList.values))
                        }
                    }
                } catch (e: Exception) {
                    Loggi.e("CHROMECAST_EXCEPTION", e)
                }
                // Each cycle takes about 15 s (a 5 s wait for results plus this 10 s pause),
                // including after an exception.
                delay(10000)
            }
        }
    }

    private var chromeCastStreamJob: Job? = null
    private var isStreaming = false

    fun isStreaming() = isStreaming

    /**
     * A null runningApp, a missing cafSender or a failed query all give false, so callers treat
     * any of them as the app not running.
     */
    fun checkAppIsRunning(cast: ChromeCast): Boolean {
        if (cafSender == null) {
            return false
        }
        try {
            return cast.runningApp?.id == cafSender.receiverId
        } catch (e: Exception) {
            Loggi.e("CHROMECAST_EXCEPTION", e)
        }
        return false
    }

    fun startStream(
        chromeCast: ChromeCast,
        onStarted: () -> Unit,
        onStopped: () -> Unit
    ) {

        if (cafSender == null) {
            return
        }

        chromeCastStreamJob = launch(Dispatchers.IO) {
            var started = false
            try {
                chromeCast.connect()
                withContext(Dispatchers.Main) { onStarted() }
                // This is set only after onStarted has run, so the catch calls onStopped only to
                // pair with an onStarted that already happened.
                started = true
                chromeCast.launchApp(cafSender.receiverId)

                // A missing start command throws here; since started is true, the catch then
                // reports onStopped.
                val cmd = cafSender.commands!!.start!!
                chromeCast.send(
                    cafSender.receiverNamespace,
                    CastRequest(cmd.action, cmd.receiverConfigUrl)
                )

                isStreaming = true

                // The loop also ends when the status query fails, because checkAppIsRunning
                // returns false then.
                while (checkAppIsRunning(chromeCast)) {
                    delay(5000)
                }
                isStreaming = false
                chromeCastStreamJob = null

                withContext(Dispatchers.Main) { onStopped() }
            } catch (e: Exception) {
                // On failure after onStarted, streaming is marked as ended and onStopped is called.
                Loggi.e("CHROMECAST_EXCEPTION", e)
                // After cancellation by stop, isActive is false, so onStopped is skipped.
                if (started && isActive) {
                    isStreaming = false
                    withContext(Dispatchers.Main) { onStopped() }
                }
            } finally {
                try {
                    // Runs on every exit path, including cancellation, so the connection is always
                    // released.
                    chromeCast.disconnect()
                } catch (e: Exception) {
                    Loggi.e("CHROMECAST_EXCEPTION", e)
                }
            }
        }
    }

    /**
     * The scope's own job is not cancelled, so discovery and streaming can be started again later.
     */
    fun stop() {
        isStreaming = false
        chromeCastDiscoveryJob?.cancel()
        chromeCastStreamJob?.cancel()
        launch(Dispatchers.IO) { ChromeCasts.stopDiscovery() }
    }

    companion object
}
