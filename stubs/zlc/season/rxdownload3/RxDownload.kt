// Stand-in for the RxDownload3 library (zlc.season.rxdownload3), which no registry serves: written from this app's callers.
package zlc.season.rxdownload3

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Normal
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.core.Suspend
import zlc.season.rxdownload3.core.Waiting
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads missions with OkHttp on a background thread, one at a time per URL, and publishes their
 * Status (Normal → Waiting → Downloading… → Succeed / Failed, or Suspend after stop).
 */
object RxDownload {
    private val client = OkHttpClient()
    private val tasks = ConcurrentHashMap<String, Task>()

    private class Task(@Volatile var mission: Mission) {
        val processor: FlowableProcessor<Status> =
            BehaviorProcessor.createDefault<Status>(Normal(Status())).toSerialized()
        @Volatile var last: Status = Normal(Status())
        @Volatile var running = false
        @Volatile var stopped = false
        @Volatile var call: Call? = null

        fun emit(status: Status) {
            last = status
            processor.onNext(status)
        }
    }

    /**
     * The mission's status stream (latest status first). Unless its URL is downloading right now,
     * the mission starts over from Normal; with autoStart the download starts now.
     */
    fun create(mission: Mission, autoStart: Boolean = false): Flowable<Status> {
        val task = synchronized(tasks) {
            val old = tasks[mission.url]
            if (old != null && old.running) old.also { it.mission = mission }
            else Task(mission).also { tasks[mission.url] = it }
        }
        if (autoStart) startTask(task)
        return task.processor.onBackpressureLatest()
    }

    /** Starts the mission's download unless it is running or has already succeeded. */
    fun start(mission: Mission): Maybe<Any> = Maybe.fromCallable<Any> {
        val task = task(mission)
        if (task.last !is Succeed) startTask(task)
        mission
    }

    /** Stops a running download (status Suspend); does nothing otherwise. */
    fun stop(mission: Mission): Maybe<Any> = Maybe.fromCallable<Any> {
        val task = tasks[mission.url]
        if (task != null) {
            synchronized(task) {
                if (task.running) {
                    task.stopped = true
                    task.call?.cancel()
                }
            }
        }
        mission
    }

    private fun task(mission: Mission): Task = synchronized(tasks) {
        tasks.getOrPut(mission.url) { Task(mission) }.also { it.mission = mission }
    }

    private fun startTask(task: Task) {
        synchronized(task) {
            if (task.running) return
            task.running = true
            task.stopped = false
        }
        // A plain thread fetches the whole file in this stub, with no service, database or range
        // requests. RxDownload3 can resume an interrupted mission.
        Thread({ run(task) }, "RxDownload3").start()
    }

    private fun target(mission: Mission): File {
        val dir = if (mission.savePath.isNotEmpty()) File(mission.savePath)
        else File(System.getProperty("java.io.tmpdir") ?: ".")
        val name = mission.saveName.ifEmpty {
            mission.url.substringBefore('?').substringAfterLast('/').ifEmpty { "download" }
        }
        return File(dir, name)
    }

    private fun run(task: Task) {
        val mission = task.mission
        val file = target(mission)
        val temp = File(file.path + ".download")
        var done = 0L
        var total = 0L
        try {
            if (!mission.overwrite && file.isFile && file.length() > 0) {
                task.emit(Succeed(Status(file.length(), file.length())))
                return
            }
            task.emit(Waiting(Status(task.last)))
            file.parentFile?.let { if (!it.isDirectory && !it.mkdirs()) throw IOException("cannot create $it") }
            val call = client.newCall(Request.Builder().url(mission.url).build())
            synchronized(task) {
                if (task.stopped) throw IOException("stopped")
                task.call = call
            }
            call.execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()} for ${mission.url}")
                total = body.contentLength().coerceAtLeast(0L)
                task.emit(Downloading(Status(0L, total)))
                body.byteStream().use { input ->
                    FileOutputStream(temp).use { output ->
                        val buf = ByteArray(8192)
                        var lastReport = 0L
                        while (true) {
                            val n = input.read(buf)
                            if (n == -1) break
                            output.write(buf, 0, n)
                            done += n
                            val now = System.currentTimeMillis()
                            if (now - lastReport >= 200) {
                                lastReport = now
                                task.emit(Downloading(Status(done, total)))
                            }
                        }
                    }
                }
            }
            if (file.exists() && !file.delete()) throw IOException("cannot replace $file")
            if (!temp.renameTo(file)) throw IOException("cannot rename $temp to $file")
            val size = if (total > 0) total else done
            task.emit(Succeed(Status(done, size)))
        } catch (e: IOException) {
            // Failure and stop both delete the partial file in this stub, so the next start
            // downloads from byte zero again.
            temp.delete()
            if (task.stopped) task.emit(Suspend(Status(done, total)))
            else task.emit(Failed(Status(done, total), e))
        } finally {
            synchronized(task) {
                task.running = false
                task.call = null
            }
        }
    }
}
