// Replacement written from the app's call sites: a socket client over java.net.Socket. It keeps
// one connection to the host and port given to init, reconnects 3 s after a failure (at once on
// checkNettyState), and speaks one UTF-8 JSON message per line both ways. Listeners run on the
// main thread; sending runs on its own thread.
package cn.sinata.rxnetty

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class NettyClient private constructor() {
    @Volatile private var host: String? = null
    @Volatile private var port = 0
    @Volatile private var socket: Socket? = null
    @Volatile private var out: Writer? = null
    @Volatile private var connectListener: OnConnectListener? = null
    private val listeners = CopyOnWriteArrayList<OnMessageListener>()
    private var worker: Thread? = null
    private var hurry = false
    private val wake = Object()
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "NettyClient-send").apply { isDaemon = true } }

    /** Points the client at host:port and connects; a new init drops the old connection and listeners. */
    fun init(context: Context, host: String, port: Int, isStartForeground: Boolean) {
        listeners.clear()
        connectListener = null
        this.host = host
        this.port = port
        close()
        checkNettyState()
    }

    fun addOnMessageListener(listener: OnMessageListener) { listeners.add(listener) }

    fun setOnConnectListener(listener: OnConnectListener) { connectListener = listener }

    @Synchronized
    fun startService() {
        if (host == null || worker?.isAlive == true) return
        worker = Thread(::loop, "NettyClient").apply { isDaemon = true; start() }
    }

    /** Reconnects at once if the connection is down. */
    fun checkNettyState() {
        startService()
        synchronized(wake) { hurry = true; wake.notifyAll() }
    }

    fun sendMessage(message: String) {
        sender.execute {
            try {
                out?.run { write(message + "\n"); flush() }
            } catch (e: IOException) {
                close()
            }
        }
    }

    private fun loop() {
        while (true) {
            try {
                Socket().use { s ->
                    s.connect(InetSocketAddress(host, port), 5000)
                    socket = s
                    out = OutputStreamWriter(s.getOutputStream(), Charsets.UTF_8)
                    onMain { connectListener?.onConnected() }
                    val reader = s.getInputStream().bufferedReader(Charsets.UTF_8)
                    while (true) {
                        val line = reader.readLine() ?: break
                        if (line.isNotBlank()) onMain { for (l in listeners) l.onMessageReceived(line) }
                    }
                }
            } catch (e: IOException) {
            }
            out = null
            socket = null
            synchronized(wake) {
                if (!hurry) wake.wait(3000)
                hurry = false
            }
        }
    }

    private fun onMain(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }

    private fun close() {
        try {
            socket?.close()
        } catch (e: IOException) {
        }
    }

    companion object {
        private val client by lazy { NettyClient() }

        @JvmStatic
        fun getInstance() = client
    }
}
