/*
 * Fragment base with dialog show and dismiss helpers that log a warning when there is no fragment
 * manager, plus a way to post work to a handler.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import ru.welsavia.channelone.tv1player.util.Loggi

abstract class BaseFragment : Fragment() {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val mainThreadHandler = Handler()

    // Show dialog only when fragment isResumed (even if activity isStarted)
    fun showDialogSafely(dialog: DialogFragment, tag: String?) {
        if (!isResumed) return
        fragmentManager?.run {
            dialog.show(this, tag)
        } ?: Loggi.w(TAG, "Fragment manager is null. Do nothing.")
    }

    fun dismissDialogIfExist(tag: String?) {
        fragmentManager?.run {
            (this.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
            // A non-null result keeps the warning for a missing fragment manager only, not for a
            // missing dialog.
            Unit
        } ?: Loggi.w(TAG, "Fragment manager is null. Do nothing.")
    }

    fun runInMainThread(payload: () -> Unit) {
        mainThreadHandler.post {
            payload.invoke()
        }
    }

    companion object {
        private const val TAG = "BASE_FRAGMENT"
    }

}
