/*
 * A ConstraintLayout that slides a panel of radar filter buttons down from above its own top edge
 * and fades in a background behind it. The panel slides back up when the filter icon is toggled,
 * on a swipe up over the panel, or on a tap or fling on the background. Each filter button flips
 * its selected look, then reports the filter's new on/off state to a listener and asks it to
 * refresh the device list. The listener is the hosting Context, cast in
 * setRadarFiltersViewListener. That call also toggles every button once and reports each result,
 * so it should follow layout inflation and happen once.
 */
package com.estimote.apps.main.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.Toast

import com.estimote.apps.main.R
import com.estimote.apps.main.scanner.ScannerInteractor
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud

import kotlinx.android.synthetic.main.radar_filters_view.view.*

/**
 * Slide-down panel with the radar's device filters.
 */
class RadarFiltersView @JvmOverloads constructor(
    cont: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(cont, attrs, defStyleAttr) {

  // Implemented by the hosting Context; setFilterFlag gets the filter and whether it is now on,
  // and showCurrentDevices follows every change.
  interface RadarFiltersViewListener {

    fun setFilterFlag(
        filter: ScannerInteractor.Filter,
        filterFlag: Boolean
    )

    fun showCurrentDevices()
  }

  // Null until setRadarFiltersViewListener runs; before that, button clicks only change the
  // buttons' look because every call goes through ?.
  private var radarFiltersViewListener: RadarFiltersViewListener? = null

  // Shared by the slide and the fade, in milliseconds, so panel and background finish together.
  private val ANIMATION_DURATION = 500L

  private val filtersViewGestureDetector: GestureDetector
  private val filtersBackgroundGestureDetector: GestureDetector

  private var isHiding = false

  init {
    inflate(context, R.layout.radar_filters_view, this)

    // Routes the panel's touches to the swipe detector; the listener's return value tells the
    // framework whether the event was consumed.
    filtersView.isLongClickable = true

    filtersViewGestureDetector = GestureDetector(context, object :
        GestureDetector.OnGestureListener {
      override fun onShowPress(event: MotionEvent) {}

      override fun onSingleTapUp(event: MotionEvent): Boolean {
        return false
      }

      // Returning true on the down event consumes it, so the rest of the gesture reaches this
      // detector and onFling can fire.
      override fun onDown(event: MotionEvent): Boolean {
        return true
      }

      // Screen y grows downward, so a start y above the end y means the finger moved up, e.g. 600
      // to 200; visibility here is this whole view's.
      override fun onFling(
          downEvent: MotionEvent,
          upEvent: MotionEvent,
          velocityX: Float,
          velocityY: Float
      ): Boolean {
        // Swipe up hides the filters.
        if (visibility == View.VISIBLE && downEvent.y > upEvent.y) {
          onHideFiltersView()
        }
        return true
      }

      override fun onScroll(
          downEvent: MotionEvent,
          moveEvent: MotionEvent,
          distanceX: Float,
          distanceY: Float
      ): Boolean {
        return false
      }

      override fun onLongPress(event: MotionEvent) {}
    })

    filtersBackgroundGestureDetector = GestureDetector(context, object :
        GestureDetector.OnGestureListener {
      override fun onShowPress(event: MotionEvent) {}

      // A single tap on the dimmed background closes the panel.
      override fun onSingleTapUp(event: MotionEvent): Boolean {
        if (filtersView.visibility == View.VISIBLE) {
          onHideFiltersView()
        }

        return true
      }

      override fun onDown(event: MotionEvent): Boolean {
        return true
      }

      override fun onFling(
          downEvent: MotionEvent,
          upEvent: MotionEvent,
          velocityX: Float,
          velocityY: Float
      ): Boolean {
        if (filtersView.visibility == View.VISIBLE) {
          onHideFiltersView()
        }

        return true
      }

      override fun onScroll(
          downEvent: MotionEvent,
          moveEvent: MotionEvent,
          distanceX: Float,
          distanceY: Float
      ): Boolean {
        return false
      }

      override fun onLongPress(event: MotionEvent) {}

    })

    filtersView.setOnTouchListener { _, event ->
      filtersViewGestureDetector.onTouchEvent(event)
    }

    filtersBackground.run {
      setOnTouchListener { _, event ->
        filtersBackgroundGestureDetector.onTouchEvent(event)
      }
    }

    // Before All toggles, My is given a pressed state opposite to All's current selection, and a
    // selected My is clicked so it turns off through its own handler; this keeps the two ownership
    // filters exclusive.
    ownershipAllButton.setOnClickListener({ view ->
      ownershipMyButton.isPressed = !ownershipAllButton.isSelected
      ownershipMyButton.invalidate()
      ownershipMyButton.run {
        if (isSelected) {
          performClick()
        }
      }

      radarFiltersViewListener?.setFilterFlag(
          ScannerInteractor.Filter.ALL_DEVICES,
          setButtonSelected(view)
      )
      radarFiltersViewListener?.showCurrentDevices()
    })

    ownershipMyButton.setOnClickListener({ view ->
      val internalEstimoteCloud = InternalEstimoteCloud.getInstance()
      // My needs a logged-in cloud session; otherwise only a toast is shown and neither button nor
      // any filter flag changes.
      if (internalEstimoteCloud.isLoggedIn) {
        // Turns All off through its own handler first, mirroring the All button.
        ownershipAllButton.run {
          if (isSelected) {
            performClick()
          }
        }

        radarFiltersViewListener?.setFilterFlag(
            ScannerInteractor.Filter.MY_DEVICES,
            setButtonSelected(view)
        )
        radarFiltersViewListener?.showCurrentDevices()
      } else {
        Toast.makeText(context, context.getString(R.string.not_logged_in), Toast.LENGTH_LONG)
            .show()
      }
    })

    // Device-type and range buttons toggle independently; each click flips the look, reports the
    // new flag and refreshes.
    deviceNearablesButton.setOnClickListener({ view ->
      radarFiltersViewListener?.setFilterFlag(
          ScannerInteractor.Filter.NEARABLES,
          setButtonSelected(view)
      )
      radarFiltersViewListener?.showCurrentDevices()
    })

    deviceBeaconsButton.setOnClickListener({ view ->
      radarFiltersViewListener?.setFilterFlag(
          ScannerInteractor.Filter.BEACONS,
          setButtonSelected(view)
      )
      radarFiltersViewListener?.showCurrentDevices()
    })

    deviceMirrorsButton.setOnClickListener({ view ->
      radarFiltersViewListener?.setFilterFlag(
          ScannerInteractor.Filter.MIRRORS,
          setButtonSelected(view)
      )
      radarFiltersViewListener?.showCurrentDevices()
    })

    deviceLteButton.setOnClickListener({ view ->
      radarFiltersViewListener?.setFilterFlag(
          ScannerInteractor.Filter.LTE_BEACONS,
          setButtonSelected(view)
      )
      radarFiltersViewListener?.showCurrentDevices()
    })

    rangeNearestButton.setOnClickListener({ view ->
      radarFiltersViewListener?.setFilterFlag(
          ScannerInteractor.Filter.NEAREST_DEVICES,
          setButtonSelected(view)
      )
      radarFiltersViewListener?.showCurrentDevices()
    })

    rangeRestButton.setOnClickListener({ view ->
      radarFiltersViewListener?.setFilterFlag(
          ScannerInteractor.Filter.REST_DEVICES,
          setButtonSelected(view)
      )
      radarFiltersViewListener?.showCurrentDevices()
    })
  }

  // Reports the inner panel's visibility, not this view's, so callers can tell whether the filters
  // are open.
  fun getRadarFiltersViewVisibility() = filtersView.visibility

  // Each button is toggled once and its resulting state reported, with one refresh at the end; a
  // button that is already selected would be turned off here.
  private fun setupFilters() {
    radarFiltersViewListener
        ?.setFilterFlag(ScannerInteractor.Filter.ALL_DEVICES, setButtonSelected(ownershipAllButton))
    radarFiltersViewListener?.setFilterFlag(
        ScannerInteractor.Filter.NEARABLES,
        setButtonSelected(deviceNearablesButton)
    )
    radarFiltersViewListener
        ?.setFilterFlag(ScannerInteractor.Filter.BEACONS, setButtonSelected(deviceBeaconsButton))
    radarFiltersViewListener
        ?.setFilterFlag(ScannerInteractor.Filter.MIRRORS, setButtonSelected(deviceMirrorsButton))
    radarFiltersViewListener
        ?.setFilterFlag(ScannerInteractor.Filter.LTE_BEACONS, setButtonSelected(deviceLteButton))
    radarFiltersViewListener?.setFilterFlag(
        ScannerInteractor.Filter.NEAREST_DEVICES,
        setButtonSelected(rangeNearestButton)
    )
    radarFiltersViewListener?.setFilterFlag(
        ScannerInteractor.Filter.REST_DEVICES,
        setButtonSelected(rangeRestButton)
    )
    radarFiltersViewListener?.showCurrentDevices()
  }

  /** Toggles the button's selected look and returns the new selected state. */
  private fun setButtonSelected(view: View): Boolean {
    if (!view.isSelected) {
      // Precondition: the view is a Button with a left compound drawable; the cast fails
      // otherwise, and a null drawable makes the next call throw.
      val button = (view as Button)
      // MULTIPLY tints the left icon by the selected colour.
      button.compoundDrawables[0].setColorFilter(
          ContextCompat.getColor(context, R.color.filter_button_selected),
          PorterDuff.Mode.MULTIPLY
      )
      button.setTextColor(ContextCompat.getColor(context, R.color.filter_text_selected))
      button.background = ContextCompat.getDrawable(context, R.drawable.filter_selected_button)
      button.isSelected = true
    } else {
      val button = (view as Button)
      button.compoundDrawables[0].setColorFilter(
          ContextCompat.getColor(context, R.color.filter_button),
          PorterDuff.Mode.MULTIPLY
      )
      button.setTextColor(ContextCompat.getColor(context, R.color.filter_text))
      button.background = ContextCompat.getDrawable(context, R.drawable.filter_button)
      button.isSelected = false
      return false
    }

    return true
  }

  fun onFilterIconClick() {
    // The panel's own visibility decides the direction, so repeated icon clicks alternate between
    // opening and closing.
    if (filtersView.visibility == View.VISIBLE) {
      onHideFiltersView()
    } else {
      onShowFiltersView()
    }
  }

  fun onHideFiltersView() {
    // The flag is set and cleared within this same call.
    if (!isHiding) {
      isHiding = true
      // Hide filter view animation.
      val filtersViewManager = filtersView.layoutParams as MarginLayoutParams
      // Slides from the resting place to fully above its top edge, e.g. height 400 and top margin
      // 24 end at y -424.
      val animator = TranslateAnimation(
          0F, 0F,
          0F, -(filtersView.height + filtersViewManager.topMargin).toFloat()
      )
      animator.duration = ANIMATION_DURATION
      animator.interpolator = AccelerateInterpolator()
      filtersView.startAnimation(animator)
      // Marked invisible right after starting; the parent still draws a view with a running
      // animation, so the slide plays out while the panel stops getting touches.
      filtersView.visibility = View.INVISIBLE
      fadeOutFiltersBackground()
      isHiding = false
    }
  }

  private fun onShowFiltersView() {
    // Show all filters views.
    filtersViewContainer.visibility = View.VISIBLE
    filtersView.visibility = View.VISIBLE

    // Show filter view animation.
    val filtersViewManager = filtersView.layoutParams as MarginLayoutParams
    // Mirrors the hide slide in reverse; if the panel has not been laid out yet, height is 0 and
    // the slide starts only from minus the top margin.
    val animator = TranslateAnimation(
        0F,
        0F,
        -(filtersView.height + filtersViewManager.topMargin).toFloat(),
        0F
    )
    animator.duration = ANIMATION_DURATION
    animator.interpolator = DecelerateInterpolator()
    filtersView.startAnimation(animator)

    // Show filters background animation.
    fadeInFiltersBackground()
  }

  private fun fadeOutFiltersBackground() {
    val fadeOutAnimation = AlphaAnimation(1F, 0F)
    fadeOutAnimation.interpolator = AccelerateInterpolator()
    fadeOutAnimation.duration = ANIMATION_DURATION

    // With false, each added animation keeps its own interpolator.
    val animation = AnimationSet(false)
    animation.addAnimation(fadeOutAnimation)

    // Attaching rather than starting runs the fade from the next drawn frame, and the parent keeps
    // drawing the background until it ends despite the invisibility set next.
    filtersBackground.animation = animation
    filtersBackground.visibility = View.INVISIBLE
  }

  private fun fadeInFiltersBackground() {
    // Made visible first so the fade-in is drawn from its first frame.
    filtersBackground.visibility = View.VISIBLE
    val fadeInAnimation = AlphaAnimation(0F, 1F)
    fadeInAnimation.interpolator = DecelerateInterpolator()
    fadeInAnimation.duration = ANIMATION_DURATION

    val animation = AnimationSet(false)
    animation.addAnimation(fadeInAnimation)

    filtersBackground.animation = animation
  }

  fun setRadarFiltersViewListener(context: Context) {
    // Throws ClassCastException unless the Context implements RadarFiltersViewListener; the
    // initial filter states are pushed right after it is stored.
    radarFiltersViewListener = context as RadarFiltersViewListener
    setupFilters()
  }
}
