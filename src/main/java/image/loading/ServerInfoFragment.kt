/*
 * Shows the like and download counts for a landscape, lets the user like or unlike it, and writes
 * the server's answers into the shared LandscapeInfo cache. bindView must run first: it sets the
 * root view that every view getter reads, then loadServerInfo either shows the cached data or
 * starts a load task. Each task reports through onFinishSignal, where a non-null result is written
 * into the LandscapeInfo and the sections are redrawn. onDestroyView detaches and cancels any task
 * still running.
 */
package image.loading

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import compat.DrawableUtil
import landscape.LandscapeChangedEvent
import core.Log
import rs.lib.mp.task.ResultTask
import rs.lib.mp.task.Task
import text.CountFormatter
import ui.ViewUtil
import yo.app.R
import yo.lib.model.landscape.api.common.LandscapeWebClient
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection
import yo.lib.mp.gl.landscape.model.ServerLandscapeInfo

class ServerInfoFragment : Fragment() {
    private val tag = "ServerInfoFragment"
    private lateinit var rootView: ViewGroup
    /**
     * Non-null while a like request runs; onLikeChanged requires it to be null, and its finish
     * handler clears it.
     */
    private var likeTask: Task? = null
    /**
     * Non-null while a load runs, so a second loadServerInfo call only shows the loading state and
     * does not start another request.
     */
    private var loadTask: Task? = null
    private var serverInfo: ServerLandscapeInfo? = null

    /**
     * These getters look the view up on every access and read the lateinit rootView, so they throw
     * if used before bindView.
     */
    private val likeCountView: TextView
        get() = likesSection.findViewById<TextView>(R.id.like_count)

    private val likeCountStubView: View
        get() = likesSection.findViewById(R.id.like_count_stub)


    private val progressView: View
        get() = likesSection.findViewById(R.id.progress)

    private val likesSection: View
        get() {
            return rootView.findViewById(R.id.likes_section)
        }

    /**
     * Downloads are shown for every source except "native".
     */
    private val isDownloadsAvailable: Boolean
        get() = "native" != serverInfoItem.source

    private fun loadServerInfo() {
        Log.info(tag, "loadServerInfo: " + serverInfoItem)
        if (loadTask != null) {
            showLoading()
            return
        }
        if (serverInfo == null) {
            showLoading()

            val task = ServerInfoLoadTask()
            task.item = serverInfoItem
            // A null result still shows the content, using whatever server info the cache already
            // holds, or "?" if it holds none.
            task.onFinishSignal.add {
                showContent()
                task.result?.let {
                    val landscapeInfo = checkNotNull(task.item.landscapeInfo)
                    landscapeInfo.setServerInfo(it)
                    landscapeInfo.invalidateAll()
                }
                updateServerInfoSection()
                loadTask = null
            }
            loadTask = task
            task.start()
            loadTask = task
        } else {
            showContent()
            updateServerInfoSection()
        }
    }

    /**
     * Blocks both the section tap and the toggle, so no second like request can start while one is
     * pending.
     */
    private fun setLikeEnabled(value: Boolean) {
        likesSection.isClickable = value
        likeButton.isClickable = value
    }

    private fun onLikeChanged(value: Boolean) {
        Log.info(tag, "onLikeChanged: liked=" + value)
        // Only one like request may run at a time; the disabled controls below keep the user from
        // starting another.
        check(likeTask == null)
        ViewUtil.setVisible(progressView, true)
        ViewUtil.setVisible(likeButton, false)
        setLikeEnabled(false)
        val task = LikeTask(value)
        task.item = serverInfoItem
        task.onFinishSignal.add {
            // The local like state changes only after the server answers. The returned likes count
            // replaces the cached count, or the whole returned info is stored if nothing was
            // cached.
            task.result?.let {
                val landscapeInfo = checkNotNull(task.item.landscapeInfo)
                if (value) {
                    landscapeInfo.like()
                } else {
                    landscapeInfo.disLike()
                }
                landscapeInfo.getServerInfo()?.setLikesCount(it.getLikesCount()) ?: landscapeInfo.setServerInfo(it)
                landscapeInfo.invalidateAll()
            }
            ViewUtil.setVisible(progressView, false)
            ViewUtil.setVisible(likeButton, true)
            setLikeEnabled(true)
            // The redraw sets the toggle from isLiked, so when the request returns null the toggle
            // goes back to its previous checked state.
            updateLikesSection()

            likeTask = null
        }
        likeTask = task
        task.start()
        likeTask = task
    }

    private fun setDownloadsLoading(value: Boolean) {
        ViewUtil.setVisible(downloadsLoadingView, value)
        ViewUtil.setVisible(downloadsCountView, !value)
    }

    private val downloadsSection: View
        get() {
            return rootView.findViewById<View>(R.id.downloads)
        }

    private val downloadsCountView: TextView
        get() = downloadsSection.findViewById<TextView>(R.id.downloads_count)

    private val downloadsLoadingView: View
        get() = downloadsSection.findViewById(R.id.downloads_count_loading)


    private fun showContent() {
        setLikesLoading(false)
        setDownloadsLoading(false)
        setLikeEnabled(true)
    }

    /**
     * Hides the counts behind stubs and disables liking until showContent undoes each step.
     */
    private fun showLoading() {
        setLikesLoading(true)
        setDownloadsLoading(true)
        setLikeEnabled(false)
    }

    private fun setLikesLoading(value: Boolean) {
        ViewUtil.setVisible(likeCountView, !value)
        ViewUtil.setVisible(likeCountStubView, value)
    }

    // Reads the item from the arguments and attaches its cached landscape info, creating it if missing
    private val serverInfoItem: LandscapeChangedEvent
        get() {
            // Throws IllegalStateException if the fragment was built without the "item" argument
            // that create sets. Each access looks up the cache again and adds a new LandscapeInfo
            // when it finds none.
            val item = checkNotNull(arguments?.getParcelable<LandscapeChangedEvent>("item"))
            var info = LandscapeInfoCollection.get(item.landscapeId)
            if (info == null) {
                info = LandscapeInfo(item.landscapeId)
                LandscapeInfoCollection.put(info)
            }
            item.landscapeInfo = info
            return item
        }


    private fun updateLikesSection() {
        val activity = requireActivity()
        if (Build.VERSION.SDK_INT < 23) {
            likeButton.setBackgroundDrawable(DrawableUtil.getDrawable(activity, R.drawable.ic_heart_selector))
        }
        val item = serverInfoItem
        val landscapeInfo = checkNotNull(item.landscapeInfo)
        // The listener is removed while isChecked is set, so this change made in code does not
        // call onLikeChanged and send a request.
        likeButton.setOnCheckedChangeListener(null)
        likeButton.isChecked = landscapeInfo.isLiked()
        likeButton.setOnCheckedChangeListener { _, b -> onLikeToggled(b) }
        // A tap on the section flips the toggle, which then goes through the same checked-change
        // listener as a direct toggle.
        likesSection.setOnClickListener { onLikeClicked() }

        val info = landscapeInfo.getServerInfo()
        // Shows "?" when no server info is cached; otherwise CountFormatter renders the count.
        val likesCountText = if (info == null) "?" else CountFormatter.format(info.getLikesCount())
        likeCountView.text = likesCountText
        Log.info(tag, "updateLikesSection: liked=${landscapeInfo.isLiked()}, count=${likesCountText}")
    }

    private fun onLikeToggled(value: Boolean) {
        onLikeChanged(value)
    }

    private fun onLikeClicked() {
        likeButton.isChecked = !likeButton.isChecked
    }

    private fun updateServerInfoSection() {
        updateLikesSection()
        val landscapeInfo = checkNotNull(serverInfoItem.landscapeInfo)
        val info = landscapeInfo.getServerInfo()
        val section = rootView.findViewById<View>(R.id.downloads)
        // Downloads are hidden for the "native" source even when a count is cached.
        val visible = isDownloadsAvailable
        ViewUtil.setVisible(section, visible)
        val downloadsText = if (info == null) "?" else CountFormatter.format(info.getDownloadsCount())
        section.findViewById<TextView>(R.id.downloads_count).text = downloadsText
        Log.info(tag, "updateServerInfoSection: downloads=${downloadsText}")
    }

    private val likeButton: ToggleButton
        get() = rootView.findViewById<ToggleButton>(R.id.like_button)

    fun bindView(rootView: View) {
        // Throws ClassCastException if the given view is not a ViewGroup.
        this.rootView = rootView as ViewGroup
        ViewUtil.setVisible(downloadsSection, isDownloadsAvailable)
        loadServerInfo()
    }

    override fun onDestroyView() {
        // The finish listeners are removed before cancelling, so a late result cannot touch views
        // that are being destroyed or reset the task fields.
        likeTask?.let {
            it.onFinishSignal.removeAll()
            it.cancel()
            likeTask = null
        }

        loadTask?.let {
            it.onFinishSignal.removeAll()
            it.cancel()
            loadTask = null
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * The item travels as a parcelable argument, so serverInfoItem can read it back after the
         * fragment is recreated.
         */
        fun create(item: LandscapeChangedEvent): ServerInfoFragment {
            val f = ServerInfoFragment()
            val arguments = Bundle()
            arguments.putParcelable("item", item)
            f.arguments = arguments
            return f
        }
    }

    class ServerInfoLoadTask : ResultTask<ServerLandscapeInfo>() {

        lateinit var item: LandscapeChangedEvent

        override var result: ServerLandscapeInfo? = null


        /**
         * item is lateinit and must be set before start. The request uses the item's serverId, and
         * the fragment treats a null result as a failed load.
         */
        override fun doRun() {
            val webClient = LandscapeWebClient()
            result = webClient.getInfo(item.serverId)
        }
    }

    class LikeTask(private val value: Boolean) : ResultTask<ServerLandscapeInfo>() {

        lateinit var item: LandscapeChangedEvent

        override var result: ServerLandscapeInfo? = null


        /**
         * Sends a like when value is true and a dislike otherwise, and keeps whatever the client
         * returns as the result, which the fragment applies only when it is non-null.
         */
        override fun doRun() {
            var result: ServerLandscapeInfo? = null
            val webClient = LandscapeWebClient()
            if (value) {
                result = webClient.like(item.serverId)
            } else {
                result = webClient.dislike(item.serverId)
            }
            this.result = result
        }
    }
}
