// Stand-in for uk.co.deanwild:materialshowcaseview (ShowcaseConfig): delay before each item, shape.
package uk.co.deanwild.materialshowcaseview

import uk.co.deanwild.materialshowcaseview.shape.Shape

class ShowcaseConfig {
    @set:JvmName("setDelayValue")
    var delay: Long = 0

    @set:JvmName("setShapeValue")
    var shape: Shape? = null

    fun setDelay(delay: Long) {
        this.delay = delay
    }

    fun setShape(shape: Shape) {
        this.shape = shape
    }
}
