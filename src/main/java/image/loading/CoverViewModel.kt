/*
 * Loads a landscape cover in stages and publishes the loading flag, the final cover, the photo
 * author and a night-view flag through value events. loadCover chooses a path by the kind of
 * landscape id. Local and content ids go to the thumbnail renderer, and a thumbnail it delivers
 * starts the high-res CoverLoader. Native and remote ids request a low-res image through Picasso
 * while a coroutine looks for an offline copy, falling back to CoverLoader. Intermediate bitmaps
 * go to bitmapCallback and the final cover goes to coverEvent, while manifest data is applied
 * alongside.
 */
package image.loading

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.lifecycle.ViewModel
import app.dialogs.loadBitmapSafely
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import cover.CoverLoader
import cover.ThumbnailSizes
import thumbnail.ThumbnailRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.Log
import core.AppServices
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Events
import rs.lib.mp.event.ValueEvent
import rs.lib.mp.pixi.Point
import landscape.LandscapeChangedEvent
import system.SystemChecks
import scope.AppScope
import assets.LandscapeIds
import diagnostics.Diagnostics
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeView
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection
import yo.lib.mp.gl.landscape.model.LandscapeViewInfo
import java.io.File

private const val TAG = "CoverViewModel"

class CoverViewModel : ViewModel() {
    /**
     * Coroutine started by loadCover for the offline lookup; onCleared cancels it.
     */
    private var loadJob: Job? = null

    /**
     * Must be assigned before loadCover, since loadCover, refreshInfo, the manifest listener and
     * thumbnailListener all read it; reading it earlier throws.
     */
    lateinit var landscapeItem: LandscapeChangedEvent
    /**
     * Receives only intermediate bitmaps (low-res covers and renderer thumbnails); the final cover
     * is posted to coverEvent instead.
     */
    var bitmapCallback: ((Bitmap) -> Unit)? = null

    /**
     * Set only by applyManifest when the photo author is non-empty and never reset, so it keeps
     * the last action set.
     */
    private var pendingCleanupAction: (() -> Unit)? = null
    /**
     * At most one task at a time: startManifestLoad throws while this is non-null, and both
     * completion and cancelManifestLoad clear it.
     */
    private var manifestLoadTask: LandscapeManifestLoadTask? = null

    val loadingEvent = ValueEvent(false)
    val coverEvent = ValueEvent<LoadingResult?>(null)
    @JvmField
    val photoAuthorEvent = ValueEvent<String?>(null)
    @JvmField
    val nightViewEvent = ValueEvent(false)

    private val coverLoader = CoverLoader()

    /**
     * Computed on first use, which is the setSize call in the init block.
     */
    private val thumbnailSize: Int by lazy { ThumbnailSizes.compute(appContext) }

    private val renderer = ThumbnailRenderer(appContext)

    /**
     * A null thumbnail ends loading and posts null, so observers get no LoadingResult at all
     * rather than one with a null bitmap.
     */
    private val thumbnailListener: EventListener<Bitmap?> = Events.listener { bitmap ->
        Log.i(TAG, "onThumbnailLoadResult: $bitmap")
        if (bitmap != null) {
            bitmapCallback?.invoke(bitmap)
            loadHighResCover(landscapeItem)
        } else {
            setLoading(false)
            coverEvent.set(null)
        }
    }

    /**
     * Property initializers above run first, so renderer exists here; the renderer is sized as a
     * thumbnailSize square.
     */
    init {
        renderer.setSize(Point(thumbnailSize, thumbnailSize))
        renderer.thumbnailReady.add(thumbnailListener)
        // checkNotNull throws if the loader ever emits a null loading value.
        coverLoader.loading.add(Events.listener<Boolean?> { value ->
            setLoading(checkNotNull(value))
        })
        coverLoader.onFinished.add(Events.listener<Bitmap?> { bitmap ->
            Log.i(TAG, "onLoadingFinished: ok=${bitmap != null}")
            setLoading(false)
            // The bitmap may be null, so a failed high-res load is posted as LoadingResult(null).
            coverEvent.set(LoadingResult(bitmap))
        })
    }

    /**
     * Picasso target for the low-res cover; forwards each loaded bitmap to [callback].
     */
    private val coverTarget = object : Target {
        // Replaced by each native or remote loadCover; while it is null, loaded bitmaps are
        // dropped.
        var callback: ((Bitmap) -> Unit)? = null
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            val callback = callback ?: return
            if (bitmap != null) callback(bitmap)
        }

        // Failures are ignored because the offline lookup or high-res loader decides the final
        // result.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }


    private fun applyManifest(info: LandscapeInfo) {
        // The author is published even when null, which clears a previous value.
        val author = info.manifest.defaultView.photoAuthor
        photoAuthorEvent.set(author)
        if (!author.isNullOrEmpty()) {
            val url = info.manifest.defaultView.photoUrl
            // The URL is captured now, so the action deletes this manifest's default photo even if
            // later manifests differ.
            pendingCleanupAction = { SystemChecks.deleteCachedPhoto(url) }
        }
        val hasNightView = info.manifest.hasView(LandscapeViewInfo.ID_NIGHT)
        nightViewEvent.set(hasNightView)
    }

    private fun setLoading(loading: Boolean) {
        // Skips repeated values so listeners and the log fire only on a real change.
        if (loading == loadingEvent.get()) return
        loadingEvent.set(loading)
        Log.i(TAG, "setIsLoading: $loading")
    }

    private val appContext: Context
        get() = AppServices.instance.context

    /**
     * Starts loading the manifest of a non-native landscape, or applies the known info of a native one.
     */
    private fun refreshInfo() {
        // Non-native ids always start a manifest load, which throws if one started earlier is
        // still running; a native id with no collection entry leaves the events unchanged.
        if (!LandscapeInfo.isNative(landscapeItem.landscapeId)) {
            startManifestLoad()
        } else {
            val info = LandscapeInfoCollection.get(landscapeItem.landscapeId)
            if (info != null) {
                applyManifest(info)
            }
        }
    }

    private fun startManifestLoad(): LandscapeManifestLoadTask {
        check(manifestLoadTask == null) { "Manifest load task already created" }
        val task = LandscapeManifestLoadTask(landscapeItem.landscapeId)
        // A failed load applies nothing, and on success landscapeItem.info is filled only when
        // empty; the task reference is cleared either way so a later load can start.
        task.onFinishSignal.add(Events.listener {
            if (task.isSuccess) {
                val info = LandscapeInfoCollection.get(landscapeItem.landscapeId)
                if (info != null) {
                    if (landscapeItem.info == null) {
                        landscapeItem.info = info
                    }
                    applyManifest(info)
                }
            }
            manifestLoadTask = null
        })
        manifestLoadTask = task
        task.start()
        return task
    }

    private fun cancelManifestLoad() {
        val task = this.manifestLoadTask
        if (task == null) return
        // Disposing the signal first detaches the finish listener, so nothing from the cancelled
        // task is applied.
        task.onFinishSignal.dispose()
        task.cancel()
        this.manifestLoadTask = null
    }

    /**
     * Loads a bitmap from [url] through Picasso with `NetworkPolicy.OFFLINE`, so the network is not used.
     */
    private suspend fun loadOfflineBitmap(url: String): Bitmap? =
        withContext(Dispatchers.IO) {
            Picasso.get()
                .load(url)
                .networkPolicy(NetworkPolicy.OFFLINE, NetworkPolicy.OFFLINE)
                .loadBitmapSafely()
        }

    /**
     * Starts loading the cover of [landscapeItem]: a low-res image through Picasso and,
     * unless the cover is found offline, the high-res cover via [loadHighResCover].
     */
    fun loadCover() {
        Log.i(TAG, "loadCover: $landscapeItem")
        // A second call before loading ends throws IllegalStateException.
        check(!loadingEvent.get()) { "Already loading" }
        Diagnostics.flush()
        setLoading(true)
        // Cancels the previous low-res request so its bitmap cannot reach the new callback.
        Picasso.get().cancelRequest(coverTarget)

        refreshInfo()

        val landscapeId = landscapeItem.landscapeId
        val offlineUrl: String? = when {
            LandscapeInfo.isRemote(landscapeId) -> {
                val path = PhotoLandscapeView.createFileDownloadUri(landscapeId, "photo.jpg")
                val folder = PhotoLandscapeView.getLandscapeDirForRemoteLandscape(landscapeId)
                // The offline file is the last path segment of the download URI inside the
                // landscape's folder; checkNotNull throws if the URI has no path segment.
                Uri.fromFile(File(folder, checkNotNull(Uri.parse(path).lastPathSegment))).toString()
            }

            LandscapeInfo.isLocal(landscapeId) || LandscapeInfo.isContentUrl(landscapeId) -> {
                renderer.loadLocal(landscapeItem)
                // The renderer's result arrives through thumbnailListener, so no offline lookup or
                // low-res request is made.
                return
            }

            LandscapeInfo.isNative(landscapeId) -> {
                CoverLoader.urls.nativeUrl(landscapeItem)
            }

            else -> null
        }
        // Ids that are none of remote, local, content or native reach here with null and throw.
        checkNotNull(offlineUrl)

        // Native landscapes: load the low-res bundled asset via Picasso.
        if (LandscapeInfo.isNative(landscapeId)) {
            val code = LandscapeIds.assetName(landscapeId)
            // Native low-res covers are bundled assets named by the landscape's asset code.
            val lowResNativeCoverUrl = "file:///android_asset/landscape/cover/$code.jpg"
            coverTarget.callback = { bitmap ->
                Log.i(TAG, "onBitmapLoaded: lowResNativeCover")
                bitmapCallback?.invoke(bitmap)
            }
            Picasso.get().load(lowResNativeCoverUrl).into(coverTarget)
        } else if (LandscapeInfo.isRemote(landscapeId)) {
            coverTarget.callback = { bitmap ->
                Log.i(TAG, "onBitmapLoaded: lowResRemoteCover")
                bitmapCallback?.invoke(bitmap)
            }
            // The remote low-res cover is center-cropped to a thumbnailSize square.
            Picasso.get()
                .load(landscapeItem.coverUrl)
                .centerCrop()
                .resize(thumbnailSize, thumbnailSize)
                .into(coverTarget)
        }

        // Runs on the main dispatcher; loadOfflineBitmap switches to IO for the lookup itself.
        loadJob = CoroutineScope(AppScope.context + Dispatchers.Main).launch {
            val offlineCover = loadOfflineBitmap(offlineUrl)
            if (offlineCover != null) {
                // Found offline: show it right away and drop the low-res request.
                setLoading(false)
                Picasso.get().cancelRequest(coverTarget)
                coverEvent.set(LoadingResult(offlineCover, instantReveal = true))
            } else {
                // No offline copy, so the high-res loader provides the final cover.
                loadHighResCover(landscapeItem)
            }
        }
    }

    /**
     * Starts the [CoverLoader] for [item] unless it is already loading; its result is posted to [coverEvent].
     */
    fun loadHighResCover(item: LandscapeChangedEvent) {
        Log.i(TAG, "loadHighResCover:")
        // A second call while the loader runs is ignored, so thumbnailListener and the offline miss
        // never start it twice.
        if (coverLoader.loading.value) {
            Log.i(TAG, "loadHighResCover: already loading")
            return
        }
        coverLoader.start(item)
    }

    fun runPendingCleanup() {
        // The action is not cleared, so calling this again repeats the deletion.
        pendingCleanupAction?.invoke()
    }

    /**
     * Applies [landscapeInfo] to the photo author and night view events.
     */
    fun onLandscapeInfoChanged(landscapeInfo: LandscapeInfo) {
        applyManifest(landscapeInfo)
    }

    /**
     * Clears the bitmap callback, cancels the low-res cover request and the manifest load.
     */
    fun release() {
        bitmapCallback = null
        Picasso.get().cancelRequest(coverTarget)
        // The coroutine, renderer and CoverLoader keep running here; only onCleared stops them.
        cancelManifestLoad()
    }

    override fun onCleared() {
        // Producers are stopped before the events are disposed, so no late callback sets a
        // disposed event.
        cancelManifestLoad()
        if (loadJob != null) {
            loadJob!!.cancel()
            loadJob = null
        }
        // Removing the listener first means a late thumbnail cannot restart the high-res loader.
        renderer.thumbnailReady.clear()
        renderer.cancel()
        bitmapCallback = null
        coverLoader.dispose()
        loadingEvent.dispose()
        val loadingResult = coverEvent.get()
        if (loadingResult != null) {
            // The event is cleared before recycling, so it never holds a recycled bitmap.
            coverEvent.set(null)
            if (loadingResult.bitmap != null && !loadingResult.bitmap.isRecycled) {
                loadingResult.bitmap.recycle()
            }
        }
        coverEvent.dispose()
        photoAuthorEvent.dispose()
        nightViewEvent.dispose()
    }
}
