// Stand-in for ovh.plrapps.mapview's MapView: a plain tiled-map view. It draws the visible tiles
// of the level that fits the current scale, scrolls by drag, zooms by pinch, and reports single
// taps and scale changes through open methods.
package ovh.plrapps.mapview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.util.LruCache
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

open class MapView(context: Context) : View(context) {
    private var config: MapViewConfiguration? = null
    private var slider: ValueAnimator? = null
    private val tiles = object : LruCache<String, Bitmap>(64 shl 20) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    var scale = 1f
        private set

    @Volatile
    var isSliding = false
        private set

    private val scaledWidth get() = ((config?.fullWidth ?: 0) * scale).toInt()
    private val scaledHeight get() = ((config?.fullHeight ?: 0) * scale).toInt()

    /** Where the scaled map starts in the view when it is smaller than the view, else 0. */
    val offsetX get() = maxOf(0, (width - scaledWidth) / 2)
    val offsetY get() = maxOf(0, (height - scaledHeight) / 2)

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent) = this@MapView.onSingleTapConfirmed(e)

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!pinch.isInProgress) scrollBy(distanceX.toInt(), distanceY.toInt())
            return true
        }
    })

    private val pinch = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val c = config ?: return false
            val previous = scale
            val fit = if (width > 0) minOf(width.toFloat() / c.fullWidth, height.toFloat() / c.fullHeight) else 0f
            scale = (scale * detector.scaleFactor).coerceIn(fit, 2f)
            if (scale == previous) return true
            // Keep the map point under the fingers in place.
            val ratio = scale / previous
            val fx = detector.focusX
            val fy = detector.focusY
            scrollTo(((scrollX + fx) * ratio - fx).toInt(), ((scrollY + fy) * ratio - fy).toInt())
            invalidate()
            onScaleChanged(scale, previous)
            return true
        }
    })

    fun configure(configuration: MapViewConfiguration) {
        config = configuration
        scale = configuration.initialScale
        tiles.evictAll()
        scrollTo(scrollX, scrollY)
        invalidate()
    }

    /** The app's bounds equal the map's full size, so no coordinate conversion goes through them. */
    fun defineBounds(left: Double, top: Double, right: Double, bottom: Double) {}

    /** Scrolls, in a short animation, so that x, y of the scaled map is the top-left corner. */
    fun slideTo(x: Int, y: Int) {
        slider?.cancel()
        val startX = scrollX
        val startY = scrollY
        isSliding = true
        slider = ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
            addUpdateListener {
                val f = it.animatedValue as Float
                scrollTo(startX + ((x - startX) * f).toInt(), startY + ((y - startY) * f).toInt())
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isSliding = false
                }
            })
            start()
        }
    }

    open fun onSingleTapConfirmed(event: MotionEvent): Boolean = true

    open fun onScaleChanged(currentScale: Float, previousScale: Float) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) slider?.cancel()
        pinch.onTouchEvent(event)
        gestures.onTouchEvent(event)
        return true
    }

    /** Keeps the scroll position on the scaled map. */
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x.coerceIn(0, maxOf(0, scaledWidth - width)), y.coerceIn(0, maxOf(0, scaledHeight - height)))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scrollTo(scrollX, scrollY)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val c = config ?: return
        // Level z has scale 1 / 2^(levelCount - 1 - z); take the first one at least as fine as
        // the current scale.
        val zoom = (0 until c.levelCount).firstOrNull { 1f / (1 shl (c.levelCount - 1 - it)) >= scale }
            ?: (c.levelCount - 1)
        val levelScale = 1f / (1 shl (c.levelCount - 1 - zoom))
        val drawScale = scale / levelScale
        val tilePx = c.tileSize * drawScale
        val lastCol = ((c.fullWidth * levelScale - 1) / c.tileSize).toInt()
        val lastRow = ((c.fullHeight * levelScale - 1) / c.tileSize).toInt()
        val firstCol = maxOf(0, ((scrollX - offsetX) / tilePx).toInt())
        val firstRow = maxOf(0, ((scrollY - offsetY) / tilePx).toInt())
        for (row in firstRow..minOf(lastRow, ((scrollY + height - offsetY) / tilePx).toInt())) {
            for (col in firstCol..minOf(lastCol, ((scrollX + width - offsetX) / tilePx).toInt())) {
                val bitmap = tile(c, row, col, zoom) ?: continue
                val left = offsetX + col * tilePx
                val top = offsetY + row * tilePx
                canvas.drawBitmap(bitmap, null, RectF(left, top, left + bitmap.width * drawScale, top + bitmap.height * drawScale), null)
            }
        }
    }

    /** A missing tile (null stream, failed open or decode) gives null and is skipped. */
    private fun tile(c: MapViewConfiguration, row: Int, col: Int, zoom: Int): Bitmap? {
        val key = "$zoom/$row/$col"
        tiles.get(key)?.let { return it }
        val bitmap = try {
            c.tileStreamProvider.getTileStream(row, col, zoom)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: return null
        tiles.put(key, bitmap)
        return bitmap
    }
}
