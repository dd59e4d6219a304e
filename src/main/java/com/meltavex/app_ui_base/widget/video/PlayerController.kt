/*
 * Wraps one lazily built ExoPlayer and exposes its state to UI code as StateFlows. A player
 * listener pushes playback state, video size and duration into the flows. setPlayingState flips
 * isPlaying and, while playing, runs a main-scope coroutine that samples duration and position
 * every 200 ms. Callers prepare a media item, attach a PlayerView, then drive playback with
 * playPause, pause and seekTo; recycle cancels the scope and destroy releases the player.
 */
package com.meltavex.app_ui_base.widget.video

import android.content.Context
import android.net.Uri
import androidx.compose.ui.geometry.Size
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.VideoSize
import timber.log.Timber
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val TAG = "VIDEO_PLAYER"

class PlayerController(private val context: Context) {

    private val scope = MainScope()

    private var updateJob: Job? = null

    /**
     * Built on first access, so the listener exists only once some method touches the player;
     * playback never starts on its own because playWhenReady is false.
     */
    private val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(context).build().apply {
            playWhenReady = false
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    Timber.tag(TAG).d("player onPlaybackStateChanged: ${
                        when (playbackState) {
                            Player.STATE_IDLE -> {
                                "STATE_IDLE"
                            }
                            Player.STATE_BUFFERING -> {
                                "STATE_BUFFERING"
                            }
                            Player.STATE_READY -> {
                                "STATE_READY"
                            }
                            Player.STATE_ENDED -> {
                                "STATE_ENDED"
                            }
                            else -> {
                                "STATE_UNKNOWN"
                            }
                        }
                    }")
                    this@PlayerController._playbackState.value = playbackState

                    // On READY, isPlaying follows playWhenReady, which restarts polling after
                    // buffering if play was requested, and the now-known duration is published.
                    if (playbackState == Player.STATE_READY) {
                        setPlayingState(this@apply.playWhenReady)
                        this@PlayerController._mediaDuration.value = this@apply.duration
                    }

                    // At the end of the media, playback stops and isPlaying drops to false, which
                    // also shows the controls.
                    if (playbackState == Player.STATE_ENDED) {
                        pause()
                        setPlayingState(false)
                    }
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    super.onVideoSizeChanged(videoSize)
                    this@PlayerController._videoSize.value =
                        Size(width = videoSize.width.toFloat(), height = videoSize.height.toFloat())
                }
            })
        }
    }

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying

    private val playingState: Boolean
        get() = _isPlaying.value

    /**
     * Single place where isPlaying changes: true starts position polling, while false lets the
     * loop exit on its next check and shows the controls.
     */
    private fun setPlayingState(playing: Boolean) {
        _isPlaying.value = playing
        if (playing) {
            // Cancelling the previous job keeps at most one polling loop alive.
            updateJob?.cancel()
            updateJob = scope.launch {
                while (_isPlaying.value) {
                    _mediaDuration.value = exoPlayer.duration
                    _currentPosition.value = exoPlayer.currentPosition
                    // Sets how often currentPosition and mediaDuration refresh for the UI.
                    delay(200)
                }
            }
        } else {
            setControlsVisible(true)
        }
    }

    /**
     * Stays BUFFERING until the listener reports a real state.
     */
    private val _playbackState = MutableStateFlow(Player.STATE_BUFFERING)
    val playbackState: StateFlow<Int> = _playbackState

    private val _controlsVisible = MutableStateFlow(false)
    val controlsVisible: StateFlow<Boolean> = _controlsVisible

    private val _videoSize = MutableStateFlow<Size>(Size.Zero)
    val videoSize: StateFlow<Size> = _videoSize

    private val _mediaDuration = MutableStateFlow(0L)
    val mediaDuration: StateFlow<Long> = _mediaDuration

    private val _currentPosition = MutableStateFlow(0L)
    val currentPosition: StateFlow<Long> = _currentPosition

    var currentMedia: MediaItem? = null
        private set

    fun destroy() {
        exoPlayer.clearMediaItems()
        exoPlayer.release()
    }

    fun pause() {
        exoPlayer.pause()
        setPlayingState(false)
    }

    fun playPause() {
        if (isPlaying.value) {
            exoPlayer.pause()
            Timber.tag(TAG).d("player pause")
        } else {
            val currentPosition = exoPlayer.currentPosition
            val totalDuration = exoPlayer.duration
            // Restarts from zero when the media has finished, e.g. position 30000 with duration
            // 30000 seeks to 0 before playing.
            if (currentPosition >= totalDuration || playbackState.value == Player.STATE_ENDED) {
                exoPlayer.seekTo(0)
            }
            exoPlayer.play()
            Timber.tag(TAG).d("player play: current($currentPosition, total($totalDuration))")
        }
        // Toggles from the same flow value the branch tested, so isPlaying matches the action
        // taken.
        setPlayingState(!playingState)
    }

    /**
     * A Uri is used directly; any other value goes through toString, so a String is passed as
     * given.
     */
    fun prepare(data: Any) {
        val mediaItem = if (data is Uri) {
            MediaItem.fromUri(data)
        } else {
            MediaItem.fromUri(data.toString())
        }
        Timber.tag(TAG).d("player prepare: $data")
        currentMedia = mediaItem
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
    }

    fun recycle() {
        exoPlayer.pause()
        // A cancelled scope starts no new coroutines, so later setPlayingState(true) calls run no
        // polling.
        scope.cancel()
        setPlayingState(false)
    }

    fun seekTo(percent: Float) {
        Timber.tag(TAG).d("player seek to $percent, current:${exoPlayer.duration},${exoPlayer.currentPosition}")
        // With zero duration there is nothing to seek into, so the call does nothing.
        if (exoPlayer.duration == 0L) {
            return
        }
        // percent is a fraction of the duration, e.g. 0.25 of 60000 ms gives 15000; the flows
        // update at once instead of waiting for the next poll.
        val seekTo = (exoPlayer.duration * percent).toLong()
        exoPlayer.seekTo(seekTo)
        _currentPosition.value = seekTo
        _mediaDuration.value = exoPlayer.duration
    }

    fun setControlsVisible(visible: Boolean) {
        _controlsVisible.value = visible
    }

    fun setPlayerView(playerView: PlayerView) {
        Timber.tag(TAG).d("player set to view: ${playerView.hashCode()}")
        playerView.player = exoPlayer
    }
}
