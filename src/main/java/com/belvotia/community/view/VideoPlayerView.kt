/*
 * Wraps a GSY standard player for quoted videos and changes its UI according to pageType. The
 * playback position is remembered per source URL in TimestampCache: progress callbacks store it
 * while playing, startPlayLogic seeks to it, and completion removes it. A boolean in KeyValueStore
 * holds the sound setting; the voice button flips it and mute is applied from it. loadVideoUrl
 * resolves a video through CommunityApi before calling playVideo, and pageType should be set
 * through setPageType so the voice icon refreshes.
 */
package com.belvotia.community.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belvotia.base.net.BaseHttpBody
import com.belvotia.base.net.BaseHttpCallback2
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.QuoteConvertBean
import com.belvotia.community.utils.TimestampCache
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import retrofit2.Call

class VideoPlayerView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null
) : StandardGSYVideoPlayer(context, attrs) {
	private val voiceSwitcherView: ImageView
	private var interceptListener: OnClickListener? = null
	/**
	 * Selects the page behaviour: 1 shows the voice button and hides the bottom container; 2 hides
	 * the top container; any other value keeps the library defaults.
	 */
	private var pageType: Int = 0
	init {
		titleTextView.visibility= GONE
		fullscreenButton.visibility= GONE
		voiceSwitcherView = findViewById(R.id.voice_switcher)
		voiceSwitcherView.setOnClickListener(object : OnClickListener {
			override fun onClick(v: View?) {
				// A stored true means sound is on. Muting with the old value and then saving its
				// inverse turns sound on into muted, and muted into sound on.
				var voiceEnabled = KeyValueStore.getBoolean("key_enable_video_voice")
				GSYVideoManager.instance().setNeedMute(voiceEnabled)
				KeyValueStore.putBoolean("key_enable_video_voice", !voiceEnabled)
				updateVoiceIcon()
			}
		})
		setVideoAllCallBack(object : GSYSampleCallBack() {
			override fun onPrepared(url: String?, vararg objects: Any?) {
				// Only page type 1 applies the saved sound setting when a video becomes prepared;
				// other page types keep the manager's mute state.
				if (pageType == 1) {
					GSYVideoManager.instance().setNeedMute(!KeyValueStore.getBoolean("key_enable_video_voice"))
					updateVoiceIcon()
				}
			}
		})
	}

	/**
	 * A non-null listener replaces the default tap toggle of the controls (see onClickUiToggle).
	 */
	fun setInterceptListener(listener: OnClickListener?) {
		this.interceptListener = listener
	}

	fun initPlayer() {
		addTextureView()
		gsyVideoManager.setListener(this)
		checkoutState()
	}

	fun playVideo(videoInfo: QuoteConvertBean) {
		setUp(videoInfo.video, true, videoInfo.title)
		startPlayLogic()
	}

	/**
	 * The preparing UI is shown before the request starts. A failure switches to the error UI,
	 * while a successful call with a null body leaves the preparing UI as it is.
	 */
	fun loadVideoUrl(encryptedUrl: String) {
		changeUiToPreparingShow()
		RetrofitClient.createService(CommunityApi::class.java).convertQuote(encryptedUrl).enqueue(object :
			BaseHttpCallback2<QuoteConvertBean?>() {
			override fun onFailure(call: Call<BaseHttpBody<QuoteConvertBean?>>, throwable: Throwable) {
				super.onFailure(call, throwable)
				changeUiToError()
			}
			override fun onSuccess(s: QuoteConvertBean?) {
				s?.let {
					playVideo(it)
				}
			}
		})
	}

	fun updateVoiceIcon() {
		// INVISIBLE rather than GONE keeps the button's layout space when it is hidden.
		voiceSwitcherView.visibility =
			if (pageType == 1 && isInPlayingState) View.VISIBLE else View.INVISIBLE
		voiceSwitcherView.setImageResource(
			if (KeyValueStore.getBoolean("key_enable_video_voice")) R.drawable.icon_voice_on
			else R.drawable.icon_voice_mute
		)
	}

	override fun changeUiToCompleteShow() {
		super.changeUiToCompleteShow()
		GSYVideoManager.instance().setPlayPosition(-22)
		// Removing the entry means the next start of this URL gets -1 from startPlayLogic instead
		// of seeking near the end.
		TimestampCache.getInstance().timestamps.remove(mOriginUrl)
		if (pageType == 1) {
			setViewShowState(mBottomContainer, View.INVISIBLE)
		}
	}

	override fun changeUiToPauseShow() {
		super.changeUiToPauseShow()
		if (pageType == 1) {
			setViewShowState(mBottomContainer, View.INVISIBLE)
		}
	}

	override fun changeUiToPlayingBufferingShow() {
		super.changeUiToPlayingBufferingShow()
		if (pageType == 1) {
			setViewShowState(mBottomContainer, View.INVISIBLE)
		}
	}

	override fun changeUiToPreparingShow() {
		super.changeUiToPreparingShow()
		when (pageType) {
			// Both page types keep the thumbnail visible while preparing; only type 1 also hides
			// the bottom controls.
			2 -> setViewShowState(mThumbImageViewLayout, View.VISIBLE)
			1 -> {
				setViewShowState(mThumbImageViewLayout, View.VISIBLE)
				setViewShowState(mBottomContainer, View.INVISIBLE)
			}
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.custom_video_player_layout
	}

	override fun onClickUiToggle() {
		if (this.interceptListener == null) {
			super.onClickUiToggle()
		} else {
			// The listener receives null, not a view, so it must not depend on its argument.
			this.interceptListener!!.onClick(null)
		}

	}

	override fun resolveUIState(state: Int) {
		// Playing goes straight to the cleared UI, so the controls are not shown while playing.
		// Every state change then refreshes the voice icon, because its visibility depends on the
		// playing state.
		if (state == CURRENT_STATE_PLAYING) {
			changeUiToPlayingClear()
		} else {
			super.resolveUIState(state)
		}
		updateVoiceIcon()
	}

	fun setPreviewImage(url: String?){
		// The thumbnail ImageView is created only on the first call; later calls just load a new
		// url into it.
		if (this.getThumbImageView() == null) {
			val imageView = ImageView(this.context)
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
			this.setThumbImageView(imageView)
			this.setThumbPlay(true)
			this.getThumbImageViewLayout().setVisibility(View.VISIBLE)
		}
		Glide.with(this.context).load(url).into(this.getThumbImageView() as ImageView)
	}

	override fun setProgressAndTime(
		progress: Int,
		secProgress: Int,
		currentTime: Int,
		totalTime: Int,
		forceChange: Boolean
	) {
		super.setProgressAndTime(progress, secProgress, currentTime, totalTime, forceChange)
		// Positions are stored only while playing, so progress updates during pause or buffering
		// do not change the saved value.
		if (mCurrentState == CURRENT_STATE_PLAYING) {
			var cache = TimestampCache.getInstance()
			var url = mOriginUrl
			var position = currentPositionWhenPlaying
			if (url != null) {
				cache.timestamps.put(url, position)
			}
		}
	}


	override fun startPlayLogic() {

		var cache = TimestampCache.getInstance()
		var url = mOriginUrl
		// Example: a URL stopped at 12000 seeks to 12000 on restart; an unknown URL gives -1.
		val timestamp: Long = if (cache.timestamps.containsKey(url)){
			cache.timestamps[url]!!
		} else{
			-1L
		}
		setSeekOnStart(timestamp)
		super.startPlayLogic()
	}

	override fun setViewShowState(state: View?, showState: Int) {
		// In page type 2 the top container is forced invisible whatever state is requested, and
		// the bottom progress bar is always invisible on every page type.
		if (pageType == 2 && state == mTopContainer) {
			mTopContainer.visibility = View.INVISIBLE
			return
		}

		if (mBottomProgressBar == state) {
			mBottomProgressBar.visibility = View.INVISIBLE
			return
		}

		super.setViewShowState(state, showState)
	}

	/**
	 * The voice icon is refreshed at once, because its visibility depends on pageType.
	 */
	fun setPageType(type:Int){
		pageType = type
		updateVoiceIcon()
	}

	companion object
}
