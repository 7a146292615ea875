/*
 * Flies a small round image from a start point to a cart container and then pulses the container,
 * as an add-to-cart effect. setAnim drives the whole sequence: it loads the image, gets a
 * transparent full-screen layer from createAnimLayout, and places the image on that layer with
 * margins through addViewToAnimLayout. It then runs a translation set on the image and, after a
 * delay, a scale animator whose values are copied onto the container. anim_mask_layout holds only
 * the layer made by the latest call, because each call replaces it.
 */
package com.ralralor.warehouse.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.ralralor.warehouse.R

import de.hdodenhof.circleimageview.CircleImageView

import pers.victor.ext.setHeight
import pers.victor.ext.setWidth

object AddGoodsUtils {
    /**
     * Reassigned on every setAnim call, so it refers only to the most recent overlay.
     */
    lateinit var anim_mask_layout: ViewGroup//动画层

    /**
     * 创建动画层
     */
    private fun createAnimLayout(mContext: Activity): ViewGroup {
        // The layer is attached to the decor view, so it spans the whole window and sits over the
        // activity's content.
        val rootView = mContext.window.decorView as ViewGroup
        val animLayout = LinearLayout(mContext)

        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        animLayout.layoutParams = lp
        animLayout.setBackgroundResource(android.R.color.transparent)
        rootView.addView(animLayout)

        return animLayout
    }

    private fun addViewToAnimLayout(
        vp: ViewGroup,
        view: View,
        location: IntArray
    ): View {
        val x = location[0]
        val y = location[1]
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Margins put the view's top-left corner at the given point inside the match-parent
        // LinearLayout layer.
        lp.leftMargin = x
        lp.topMargin = y
        view.layoutParams = lp

        return view
    }

    private fun addViewToAnimLayout(
        vp: ViewGroup,
        view: CardView,
        location: IntArray
    ): CardView {
        val x = location[0]
        val y = location[1]
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.leftMargin = x
        lp.topMargin = y
        view.layoutParams = lp

        return view
    }

    fun setAnim(mContext: Activity, start_location: IntArray/*起始点*/, flFloatCart: FrameLayout/*结束点*/, url: String) {
        val view_small = CircleImageView(mContext)
        // An empty url falls back to a local drawable, so no network load is attempted.
        if ("" == url) {
            view_small.setImageResource(R.drawable.button_red_30)
        } else {
            // When Utils.activityIsDestroy reports true, Glide is skipped and the image view stays
            // empty.
            if (!Utils.activityIsDestroy(mContext)) {
                Glide.with(mContext).load(url).placeholder(R.mipmap.icon_default_img).into(view_small)
            }
        }

        anim_mask_layout = createAnimLayout(mContext)
        anim_mask_layout.addView(view_small)

        // start_location must be in the same window coordinates as end_location, because the
        // offsets below subtract one from the other.
        val view = addViewToAnimLayout(anim_mask_layout, view_small, start_location) //把view添加到动画层
        view.setHeight(80)
        view.setWidth(80)

        val end_location = IntArray(2)
        flFloatCart.getLocationInWindow(end_location)
        //计算位移
        val endX = end_location[0] - start_location[0] + flFloatCart.width / 2
        val endY = end_location[1] - start_location[1]
        val translateAnimationX = TranslateAnimation(0f, endX.toFloat(), 0f, 0f) //x轴位移动画
        translateAnimationX.interpolator = LinearInterpolator()
        translateAnimationX.repeatCount = 0 //播放一次
        translateAnimationX.fillAfter = true

        // X moves at a constant speed while Y accelerates, so the image follows a curved, falling
        // path rather than a straight line.
        val translateAnimationY = TranslateAnimation(0f, 0f, 0f, endY.toFloat()) //y轴位移动画
        translateAnimationY.interpolator = AccelerateInterpolator()
        translateAnimationY.repeatCount = 0
        translateAnimationY.fillAfter = true

        // Passing false lets each child keep its own interpolator; the 500 ms duration set below
        // still applies to both children.
        val mAnimationSet = AnimationSet(false)
        // With fillAfter off on the set, the image is not held at the end point, and the listener
        // hides it once the flight ends.
        mAnimationSet.fillAfter = false
        mAnimationSet.addAnimation(translateAnimationX)
        mAnimationSet.addAnimation(translateAnimationY)

        mAnimationSet.duration = 500
        view.startAnimation(mAnimationSet)
        mAnimationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                view_small.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                view_small.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // The pulse goes 1.0 → 1.5 → 1.0 over 200 ms, and its 500 ms delay equals the flight
        // duration, so the container swells as the image arrives.
        val bounceAnim = ObjectAnimator.ofFloat(view, "scale", 1.0f, 1.5f, 1.0f).setDuration(200)
        bounceAnim.startDelay = 500
        bounceAnim.start()
        bounceAnim.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            flFloatCart.scaleX = scale //设置当前需要缩放的倍数 范围是(1.0 ~ 1.5)
            flFloatCart.scaleY = scale
        }
    }
}
