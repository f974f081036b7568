/*
 * Gives Java code static access, through @JvmField, to styleable arrays from the app's R class.
 */
package via.rider

import hinwech.neumunster.R

/** The custom views' attribute arrays (declare-styleable in res/values/attrs.xml). */
object AttributeIds {
    /**
     * Each field holds the same array as its R.styleable counterpart. Indexes into an array still
     * come from the matching R.styleable entries, and obtainStyledAttributes returns values in
     * that order.
     */
    @JvmField val fontAttrs: IntArray = R.styleable.fontAttrs
    @JvmField val attrSetLowerS0: IntArray = R.styleable.attrSetLowerS0
    @JvmField val drawableSizeAttrs: IntArray = R.styleable.drawableSizeAttrs
    @JvmField val driverInfoViewAttrs: IntArray = R.styleable.driverInfoViewAttrs
    @JvmField val autofitLayout: IntArray = R.styleable.autofitLayout
    @JvmField val autoSizeText: IntArray = R.styleable.autoSizeText
    @JvmField val attrSetUpperW: IntArray = R.styleable.attrSetUpperW
    @JvmField val checkableImageView: IntArray = R.styleable.checkableImageView
    @JvmField val attrSetLowerU0: IntArray = R.styleable.attrSetLowerU0
    @JvmField val scalableImageViewAttrs: IntArray = R.styleable.scalableImageViewAttrs
    @JvmField val attrSetLowerT0: IntArray = R.styleable.attrSetLowerT0
    @JvmField val circleImageView: IntArray = R.styleable.circleImageView
    @JvmField val supportCenterListItem: IntArray = R.styleable.supportCenterListItem
    @JvmField val rideSchedulePickerAttrs: IntArray = R.styleable.rideSchedulePickerAttrs
}
