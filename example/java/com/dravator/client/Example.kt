package com.dravator.client

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.util.Log
import android.view.View

import io.flutter.embedding.engine.dart.DartExecutor

import java.io.File

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The host's part (the Dart side and Android's system) for trying the app: starts MainActivity and
 * reads Dart-side lines from the file named by -Dcalls, one a line:
 *   CHANNEL METHOD [JSON]            a call to a plugin; its reply is printed when it comes
 *   answer CHANNEL METHOD [JSON]     Dart's answer to native calls of that method (else notImplemented)
 *   create platform view TYPE [JSON] a platform view shown in the Flutter screen
 *   start ACTIVITY [JSON]            the system starts an activity with the JSON's entries as string extras
 *   screenshot FILE.png              the top activity's window, with a showing dialog over it
 *   back                             the back key on the top activity
 * After each line it prints the replies, the calls native code made to Dart, toasts and log lines
 * (debug and above, which is where the SDK stand-ins say what they recorded).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    /**
     * Activities in start order. The last one counts as the top for back, screenshots and new
     * starts.
     */
    private val activities = ArrayList<Activity>()
    /**
     * Maps each activity started by another to its caller and request code, so that finishing it
     * can hand the result back.
     */
    private val callers = HashMap<Activity, Pair<Activity, Int>>()

    @Test
    fun run() {
        // setup() runs create, start and resume, so the engine and its plugins exist before the
        // first input line is read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activities += main
        val dart = main.flutterEngine.dartExecutor
        // Holds, per channel, the value Dart answers for each method name. A channel's handler is
        // set once, on its first answer line.
        val answers = HashMap<String, HashMap<String, Any?>>()
        // Calls still waiting for a reply, each with the line that made it. A reply can arrive
        // during a later line's settle.
        val pending = ArrayList<Pair<String, DartExecutor.Reply>>()
        var calls = 0
        // Counting starts after the logs written while MainActivity was set up, so only logs
        // caused by input lines are printed.
        var logs = ShadowLog.getLogs().size
        var toasts = 0
        File(System.getProperty("calls")).forEachLine { raw ->
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) return@forEachLine
            println("> $line")
            // Splits into at most four words so the JSON stays whole: "answer ch m {\"a\": 1}"
            // gives answer, ch, m and the JSON.
            val words = line.split(Regex("\\s+"), 4)
            when {
                // This is checked before the plain-call branch, which would otherwise take
                // "create" as a channel name.
                line.startsWith("create platform view ") -> {
                    val parts = line.removePrefix("create platform view ").split(Regex("\\s+"), 2)
                    dart.createPlatformView(parts[0], json(parts.getOrNull(1)))
                }
                // A later answer line for the same channel and method replaces the earlier value.
                words[0] == "answer" -> answers.getOrPut(words[1]) {
                    HashMap<String, Any?>().also { byMethod ->
                        dart.setDartHandler(words[1]) { call, result ->
                            if (byMethod.containsKey(call.method)) result.success(byMethod[call.method])
                            else result.notImplemented()
                        }
                    }
                }[words[2]] = json(words.getOrNull(3))
                words[0] == "start" -> {
                    // Splits into three here, not four, because the JSON is the third part.
                    val parts = line.split(Regex("\\s+"), 3)
                    val intent = Intent().setClassName(main, parts[1])
                    (json(parts.getOrNull(2)) as Map<*, *>?)?.forEach { (key, value) -> intent.putExtra(key as String, value?.toString()) }
                    main.startActivity(intent)
                }
                words[0] == "screenshot" -> screenshot(File(words[1]))
                words[0] == "back" -> activities.last().onBackPressed()
                else -> {
                    // Any other first word is taken as a channel name.
                    val parts = line.split(Regex("\\s+"), 3)
                    pending += line to dart.call(parts[0], parts[1], json(parts.getOrNull(2)))
                }
            }
            // Replies and native calls only appear after the main looper has run.
            settle()
            // kind stays null until the reply has arrived.
            pending.filter { it.second.kind != null }.forEach { println("  reply to ${it.first}: ${it.second}") }
            pending.removeAll { it.second.kind != null }
            // callsToDart only grows, and calls counts how many were printed before.
            dart.callsToDart.drop(calls).forEach { println("  native -> dart: ${it.key} ${it.value}") }
            calls = dart.callsToDart.size
            // LifecycleMonitor lines are skipped because they come with every activity step.
            ShadowLog.getLogs().drop(logs).filter { it.type >= Log.DEBUG && it.tag != "LifecycleMonitor" }.forEach { println("  log ${it.tag}: ${it.msg}") }
            logs = ShadowLog.getLogs().size
            val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            // Only the latest toast's text is printed, even when several were shown since the last
            // line.
            if (shown.size > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
            toasts = shown.size
        }
        // Lists calls that still had no reply at the end of the file.
        pending.forEach { println("  no reply to ${it.first}") }
    }

    /** Runs what is posted to the main thread, and does the system's part for activities. */
    @Suppress("UNCHECKED_CAST")
    private fun settle() {
        // Runs at most 20 rounds, so activities that keep starting or finishing each other cannot
        // loop forever.
        for (round in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            var changed = false
            while (true) {
                val caller = activities.last()
                // Only starts from the top activity are picked up, and each poll takes that intent
                // off its queue.
                val started = shadowOf(caller).nextStartedActivityForResult ?: break
                val component = started.intent.component
                // An intent with no component would be resolved by the system, such as opening a
                // link, so it is only printed.
                if (component == null) {
                    println("  system asked: ${started.intent.action} ${started.intent.dataString ?: ""}")
                    continue
                }
                val type = Class.forName(component.className) as Class<Activity>
                // The intent is passed on so the child sees its extras.
                val child = Robolectric.buildActivity(type, started.intent).setup().get()
                println("  started ${type.simpleName}")
                activities += child
                callers[child] = caller to started.requestCode
                changed = true
            }
            for (activity in activities.filter { it.isFinishing }) {
                activities -= activity
                println("  finished ${activity.javaClass.simpleName}")
                // Activities opened by "start", and MainActivity itself, have no caller entry, so
                // no result is delivered for them.
                val (caller, requestCode) = callers.remove(activity) ?: continue
                val shadow = shadowOf(activity)
                // A negative request code means a plain startActivity, which expects no result.
                if (requestCode >= 0) {
                    shadowOf(caller).receiveResult(activity.intent, shadow.resultCode, shadow.resultIntent)
                }
                changed = true
            }
            // Stops once a round neither starts nor finishes anything.
            if (!changed) return
        }
    }

    private fun screenshot(file: File) {
        val top = activities.last()
        val window = top.window.decorView
        // The decor view must be laid out, because createBitmap throws for a zero width or height.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        window.draw(canvas)
        // A dialog has its own window, so drawing the activity leaves it out. It is drawn on top,
        // centred like a default dialog.
        val dialog: View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.ownerActivity == top }?.window?.decorView
        if (dialog != null) {
            canvas.translate((window.width - dialog.width) / 2f, (window.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // The folder is made first so that a path into a new directory can be written.
        file.absoluteFile.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }

    /** JSON as Flutter's standard codec delivers it: HashMap, ArrayList, Integer or Long, ... */
    private fun json(text: String?): Any? = if (text == null) null else plain(JSONTokener(text).nextValue())

    /**
     * Converts the whole tree. JSONObject.NULL becomes null, as the codec would deliver it.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = plain(value.get(it)) } }
        is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list += plain(value.get(i)) }
        JSONObject.NULL -> null
        else -> value
    }
}
