/*
 * Holds a colour theme as one Compose snapshot state per colour token, so UI that reads a token is
 * invalidated when that token changes. Colours enter as packed ULong values, are wrapped in Color
 * and stored in MutableState, and the getter methods unwrap them back to ULong; six tokens are
 * also exposed as read-only Color properties. Every setter is private, so the only way to change
 * an existing instance is copyFrom, which overwrites each token in place from another instance.
 * copy builds a separate instance whose tokens default to the current values. A caller can
 * therefore change a few tokens by copying with just those arguments and passing the result to
 * copyFrom on the instance the UI reads.
 */
package com.pelvevan.design_system

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Each constructor argument is a packed Compose Color value, not a plain ARGB number: for an sRGB
 * colour the 32-bit ARGB sits in the upper half, so opaque red 0xFFFF0000 is passed as
 * 0xFFFF000000000000UL, and passing 0xFFFF0000UL would be read as a different colour. The getters
 * return this same packed form, which is why copy can feed them straight back into this
 * constructor without changing any colour.
 */
class ViaColors(
    baseWhite: ULong,
    baseBlack: ULong,
    miscRed0: ULong,
    miscRed1: ULong,
    miscRed2: ULong,
    miscRed3: ULong,
    miscRed4: ULong,
    miscOrange1: ULong,
    miscOrange4: ULong,
    miscGreen0: ULong,
    miscGreen1: ULong,
    miscGreen2: ULong,
    miscGreen3: ULong,
    miscGreen4: ULong,
    miscPink1: ULong,
    miscPink4: ULong,
    miscPurple4: ULong,
    miscBlue0: ULong,
    miscBlue1: ULong,
    miscBlue2: ULong,
    miscBlue3: ULong,
    miscBlue4: ULong,
    miscYellow1: ULong,
    miscYellow4: ULong,
    feedbackPositivePrimary: ULong,
    feedbackPositiveSecondary: ULong,
    feedbackInformationSecondary: ULong,
    feedbackNegativePrimary: ULong,
    feedbackNegativeSecondary: ULong,
    feedbackInformationPrimary: ULong,
    feedbackWarningsPrimary: ULong,
    feedbackWarningsSecondary: ULong,
    viaBrandBase: ULong,
    viaPrimaryColor1: ULong,
    viaPrimaryColor2: ULong,
    viaPrimaryColor3: ULong,
    viaPrimaryColor4: ULong,
    viaPrimaryColor5: ULong,
    labelButton: ULong,
    labelButtonInvert: ULong,
    labelPrimary: ULong,
    labelSecondary: ULong,
    labelDisabled: ULong,
    labelTertiary: ULong,
    labelQuaternary: ULong,
    backgroundPrimary: ULong,
    backgroundSecondary: ULong,
    backgroundTertiary: ULong,
    backgroundQuaternary: ULong,
    backgroundPressed: ULong,
    backgroundSelection: ULong,
    separatorPrimary: ULong,
    separatorSecondary: ULong,
    separatorFocused: ULong,
    separatorTertiary: ULong
) : DesignSystemColors {
    // Each token lives in its own MutableState, so a reader that touches one token is invalidated
    // only when that token changes. These state objects are created once here. copyFrom later
    // writes into these same objects instead of replacing them, so anything already holding this
    // instance sees the new colours. The marker colour defined at the bottom of the class is read
    // from this token.
    private val baseWhite = mutableStateOf(Color(baseWhite))
    // Delegated with a private setter: outside code reads baseBlack directly as a Color, and only
    // setBaseBlack can write it. For the same reason getBaseBlack unwraps one level less than the
    // getters of the plain state fields.
    var baseBlack by mutableStateOf(Color(baseBlack))
        private set
    private val miscRed0 = mutableStateOf(Color(miscRed0))
    private val miscRed1 = mutableStateOf(Color(miscRed1))
    private val miscRed2 = mutableStateOf(Color(miscRed2))
    private val miscRed3 = mutableStateOf(Color(miscRed3))
    private val miscRed4 = mutableStateOf(Color(miscRed4))
    private val miscOrange1 = mutableStateOf(Color(miscOrange1))
    private val miscOrange4 = mutableStateOf(Color(miscOrange4))
    private val miscGreen0 = mutableStateOf(Color(miscGreen0))
    private val miscGreen1 = mutableStateOf(Color(miscGreen1))
    private val miscGreen2 = mutableStateOf(Color(miscGreen2))
    private val miscGreen3 = mutableStateOf(Color(miscGreen3))
    private val miscGreen4 = mutableStateOf(Color(miscGreen4))
    private val miscPink1 = mutableStateOf(Color(miscPink1))
    private val miscPink4 = mutableStateOf(Color(miscPink4))
    private val miscPurple4 = mutableStateOf(Color(miscPurple4))
    private val miscBlue0 = mutableStateOf(Color(miscBlue0))
    private val miscBlue1 = mutableStateOf(Color(miscBlue1))
    private val miscBlue2 = mutableStateOf(Color(miscBlue2))
    private val miscBlue3 = mutableStateOf(Color(miscBlue3))
    private val miscBlue4 = mutableStateOf(Color(miscBlue4))
    private val miscYellow1 = mutableStateOf(Color(miscYellow1))
    private val miscYellow4 = mutableStateOf(Color(miscYellow4))
    // Like baseBlack, this is one of the six tokens published as a read-only Color property. The
    // others in that group are viaBrandBase, labelPrimary, labelQuaternary and backgroundPrimary;
    // every other token is reachable only through its getter.
    var feedbackPositivePrimary by mutableStateOf(Color(feedbackPositivePrimary))
        private set
    private val feedbackPositiveSecondary = mutableStateOf(Color(feedbackPositiveSecondary))
    private val feedbackNegativePrimary = mutableStateOf(Color(feedbackNegativePrimary))
    private val feedbackNegativeSecondary = mutableStateOf(Color(feedbackNegativeSecondary))
    private val feedbackInformationPrimary = mutableStateOf(Color(feedbackInformationPrimary))
    private val feedbackInformationSecondary = mutableStateOf(Color(feedbackInformationSecondary))
    private val feedbackWarningsPrimary = mutableStateOf(Color(feedbackWarningsPrimary))
    private val feedbackWarningsSecondary = mutableStateOf(Color(feedbackWarningsSecondary))
    // The route colour and the map stroke are derived from this token each time they are read, so
    // a copyFrom that changes it also changes route and map.
    var viaBrandBase by mutableStateOf(Color(viaBrandBase))
        private set
    private val viaPrimaryColor1 = mutableStateOf(Color(viaPrimaryColor1))
    private val viaPrimaryColor2 = mutableStateOf(Color(viaPrimaryColor2))
    private val viaPrimaryColor3 = mutableStateOf(Color(viaPrimaryColor3))
    private val viaPrimaryColor4 = mutableStateOf(Color(viaPrimaryColor4))
    private val viaPrimaryColor5 = mutableStateOf(Color(viaPrimaryColor5))
    private val labelButton = mutableStateOf(Color(labelButton))
    private val labelButtonInvert = mutableStateOf(Color(labelButtonInvert))
    // ViaPalette.labelColor reads this token through getLabelPrimary on every call, so a palette
    // created before a copyFrom still returns the new value afterwards.
    var labelPrimary by mutableStateOf(Color(labelPrimary))
        private set
    private val labelSecondary = mutableStateOf(Color(labelSecondary))
    private val labelDisabled = mutableStateOf(Color(labelDisabled))
    private val labelTertiary = mutableStateOf(Color(labelTertiary))
    var labelQuaternary by mutableStateOf(Color(labelQuaternary))
        private set
    // ViaPalette.bubbleColor returns this property directly instead of going through
    // getBackgroundPrimary. Both paths read the same state.
    var backgroundPrimary by mutableStateOf(Color(backgroundPrimary))
        private set
    private val backgroundSecondary = mutableStateOf(Color(backgroundSecondary))
    private val backgroundQuaternary = mutableStateOf(Color(backgroundQuaternary))
    private val backgroundTertiary = mutableStateOf(Color(backgroundTertiary))
    private val backgroundSelection = mutableStateOf(Color(backgroundSelection))
    private val backgroundPressed = mutableStateOf(Color(backgroundPressed))
    // ViaPalette.border is derived from this token, and the other separator tokens have no reader
    // in this file apart from their getters.
    private val separatorPrimary = mutableStateOf(Color(separatorPrimary))
    private val separatorSecondary = mutableStateOf(Color(separatorSecondary))
    private val separatorFocused = mutableStateOf(Color(separatorFocused))
    private val separatorTertiary = mutableStateOf(Color(separatorTertiary))

    // Reading the state's value inside composition, or inside another snapshot observer, records a
    // dependency on this token. The outer value is the state's Color and the inner value is that
    // Color's packed ULong, the same form the constructor accepts.
    fun getBaseWhite(): ULong {
        return baseWhite.value.value
    }
    // baseBlack is already the Color behind the delegated property, so one value access yields the
    // packed ULong.
    fun getBaseBlack(): ULong {
        return baseBlack.value
    }
    fun getMiscRed0(): ULong {
        return miscRed0.value.value
    }
    fun getMiscRed1(): ULong {
        return miscRed1.value.value
    }
    fun getMiscRed2(): ULong {
        return miscRed2.value.value
    }
    fun getMiscRed3(): ULong {
        return miscRed3.value.value
    }
    fun getMiscRed4(): ULong {
        return miscRed4.value.value
    }
    fun getMiscOrange1(): ULong {
        return miscOrange1.value.value
    }
    fun getMiscOrange4(): ULong {
        return miscOrange4.value.value
    }
    fun getMiscGreen0(): ULong {
        return miscGreen0.value.value
    }
    fun getMiscGreen1(): ULong {
        return miscGreen1.value.value
    }
    fun getMiscGreen2(): ULong {
        return miscGreen2.value.value
    }
    fun getMiscGreen3(): ULong {
        return miscGreen3.value.value
    }
    fun getMiscGreen4(): ULong {
        return miscGreen4.value.value
    }
    fun getMiscPink1(): ULong {
        return miscPink1.value.value
    }
    // miscPink4 and miscPurple4 have getters but no private setters, so copyFrom assigns their
    // states directly. The result is the same as calling a setter.
    fun getMiscPink4(): ULong {
        return miscPink4.value.value
    }
    fun getMiscPurple4(): ULong {
        return miscPurple4.value.value
    }
    fun getMiscBlue0(): ULong {
        return miscBlue0.value.value
    }
    fun getMiscBlue1(): ULong {
        return miscBlue1.value.value
    }
    fun getMiscBlue2(): ULong {
        return miscBlue2.value.value
    }
    fun getMiscBlue3(): ULong {
        return miscBlue3.value.value
    }
    fun getMiscBlue4(): ULong {
        return miscBlue4.value.value
    }
    fun getMiscYellow1(): ULong {
        return miscYellow1.value.value
    }
    fun getMiscYellow4(): ULong {
        return miscYellow4.value.value
    }
    fun getFeedbackPositivePrimary(): ULong {
        return feedbackPositivePrimary.value
    }
    // feedbackPositiveSecondary has no private setter either, and copyFrom writes its state
    // directly.
    fun getFeedbackPositiveSecondary(): ULong {
        return feedbackPositiveSecondary.value.value
    }
    fun getFeedbackNegativePrimary(): ULong {
        return feedbackNegativePrimary.value.value
    }
    // Rebuilds a Color from the packed value and calls toArgb, which converts it to sRGB and
    // returns a 32-bit ARGB Android colour int. For example, opaque red 0xFFFF0000 comes back as
    // the signed Int -65536. The int is a one-time copy: it does not follow later changes made by
    // copyFrom.
    fun getFeedbackNegativePrimaryArgb(): Int {
        return Color(getFeedbackNegativePrimary()).toArgb()
    }
    fun getFeedbackNegativeSecondary(): ULong {
        return feedbackNegativeSecondary.value.value
    }
    fun getFeedbackInformationPrimary(): ULong {
        return feedbackInformationPrimary.value.value
    }
    fun getFeedbackInformationSecondary(): ULong {
        return feedbackInformationSecondary.value.value
    }
    fun getFeedbackWarningsPrimary(): ULong {
        return feedbackWarningsPrimary.value.value
    }
    fun getFeedbackWarningsSecondary(): ULong {
        return feedbackWarningsSecondary.value.value
    }
    fun getViaBrandBase(): ULong {
        return viaBrandBase.value
    }
    fun getViaPrimaryColor1(): ULong {
        return viaPrimaryColor1.value.value
    }
    fun getViaPrimaryColor2(): ULong {
        return viaPrimaryColor2.value.value
    }
    fun getViaPrimaryColor3(): ULong{
        return viaPrimaryColor3.value.value
    }
    fun getViaPrimaryColor4(): ULong {
        return viaPrimaryColor4.value.value
    }
    fun getViaPrimaryColor5(): ULong {
        return viaPrimaryColor5.value.value
    }
    fun getLabelButton(): ULong {
        return labelButton.value.value
    }
    fun getLabelButtonInvert(): ULong {
        return labelButtonInvert.value.value
    }
    // The button label colour as an Android color int, for View-based buttons.
    fun getButtonTextColor(): Int {
        // Same conversion as getFeedbackNegativePrimaryArgb. A View that stored the returned int
        // has to ask again after copyFrom changes labelButton, because the int is not observed
        // state.
        return Color(getLabelButton()).toArgb()
    }
    fun getLabelPrimary(): ULong {
        return labelPrimary.value
    }
    fun getLabelSecondary(): ULong {
        return labelSecondary.value.value
    }
    fun getLabelDisabled(): ULong {
        return labelDisabled.value.value
    }
    fun getLabelTertiary(): ULong {
        return labelTertiary.value.value
    }
    fun getLabelQuaternary(): ULong {
        return labelQuaternary.value
    }
    fun getBackgroundPrimary(): ULong {
        return backgroundPrimary.value
    }
    fun getBackgroundSecondary(): ULong {
        return backgroundSecondary.value.value
    }
    fun getBackgroundTertiary(): ULong {
        return backgroundTertiary.value.value
    }
    fun getBackgroundQuaternary(): ULong {
        return backgroundQuaternary.value.value
    }
    fun getBackgroundSelection(): ULong {
        return backgroundSelection.value.value
    }
    // backgroundPressed has a getter but no setter, which is why copyFrom assigns its state
    // directly.
    fun getBackgroundPressed(): ULong {
        return backgroundPressed.value.value
    }

    fun getSeparatorPrimary(): ULong {
        return separatorPrimary.value.value
    }
    fun getSeparatorSecondary(): ULong {
        return separatorSecondary.value.value
    }
    fun getSeparatorFocused(): ULong {
        return separatorFocused.value.value
    }
    fun getSeparatorTertiary(): ULong {
        return separatorTertiary.value.value
    }

    // The setters are private and are called only from copyFrom. Each one wraps the packed value
    // in a Color and writes it to the token's state. mutableStateOf compares values structurally
    // by default, so writing a Color equal to the current one does not invalidate readers. As a
    // result, copyFrom(this) changes nothing that a reader can observe.
    private fun setBaseWhite(value: ULong) {
        this.baseWhite.value = Color(value)
    }
    // Goes through the delegated property's private setter, so it is written without value, unlike
    // the plain state fields.
    private fun setBaseBlack(value: ULong) {
        this.baseBlack = Color(value)
    }
    private fun setMiscRed0(value: ULong) {
        this.miscRed0.value = Color(value)
    }
    private fun setMiscRed1(value: ULong) {
        this.miscRed1.value = Color(value)
    }
    private fun setMiscRed2(value: ULong) {
        this.miscRed2.value = Color(value)
    }
    private fun setMiscRed3(value: ULong) {
        this.miscRed3.value = Color(value)
    }
    private fun setMiscRed4(value: ULong) {
        this.miscRed4.value = Color(value)
    }
    private fun setMiscOrange1(value: ULong) {
        this.miscOrange1.value = Color(value)
    }
    private fun setMiscOrange4(value: ULong) {
        this.miscOrange4.value = Color(value)
    }
    private fun setMiscGreen0(value: ULong) {
        this.miscGreen0.value = Color(value)
    }
    private fun setMiscGreen1(value: ULong) {
        this.miscGreen1.value = Color(value)
    }
    private fun setMiscGreen2(value: ULong) {
        this.miscGreen2.value = Color(value)
    }
    private fun setMiscGreen3(value: ULong) {
        this.miscGreen3.value = Color(value)
    }
    private fun setMiscGreen4(value: ULong) {
        this.miscGreen4.value = Color(value)
    }
    private fun setMiscPink1(value: ULong) {
        this.miscPink1.value = Color(value)
    }
    private fun setMiscBlue0(value: ULong) {
        this.miscBlue0.value = Color(value)
    }
    private fun setMiscBlue1(value: ULong) {
        this.miscBlue1.value = Color(value)
    }
    private fun setMiscBlue2(value: ULong) {
        this.miscBlue2.value = Color(value)
    }
    private fun setMiscBlue3(value: ULong) {
        this.miscBlue3.value = Color(value)
    }
    private fun setMiscBlue4(value: ULong) {
        this.miscBlue4.value = Color(value)
    }
    private fun setMiscYellow1(value: ULong) {
        this.miscYellow1.value = Color(value)
    }
    private fun setMiscYellow4(value: ULong) {
        this.miscYellow4.value = Color(value)
    }
    // Writes the delegated property. ViaColors has no setter for feedbackPositiveSecondary, and
    // copyFrom handles that token separately.
    private fun setFeedbackPositivePrimary(value: ULong) {
        this.feedbackPositivePrimary = Color(value)
    }
    private fun setFeedbackNegativePrimary(value: ULong) {
        this.feedbackNegativePrimary.value = Color(value)
    }
    private fun setFeedbackNegativeSecondary(value: ULong) {
        this.feedbackNegativeSecondary.value = Color(value)
    }
    private fun setFeedbackInformationPrimary(value: ULong) {
        this.feedbackInformationPrimary.value = Color(value)
    }
    private fun setFeedbackInformationSecondary(value: ULong) {
        this.feedbackInformationSecondary.value = Color(value)
    }
    private fun setFeedbackWarningsPrimary(value: ULong) {
        this.feedbackWarningsPrimary.value = Color(value)
    }
    private fun setFeedbackWarningsSecondary(value: ULong) {
        this.feedbackWarningsSecondary.value = Color(value)
    }
    private fun setViaBrandBase(value: ULong) {
        this.viaBrandBase = Color(value)
    }
    private fun setViaPrimaryColor1(value: ULong) {
        this.viaPrimaryColor1.value = Color(value)
    }
    private fun setViaPrimaryColor2(value: ULong) {
        this.viaPrimaryColor2.value = Color(value)
    }
    private fun setViaPrimaryColor3(value: ULong) {
        this.viaPrimaryColor3.value = Color(value)
    }
    private fun setViaPrimaryColor4(value: ULong) {
        this.viaPrimaryColor4.value = Color(value)
    }
    private fun setViaPrimaryColor5(value: ULong) {
        this.viaPrimaryColor5.value = Color(value)
    }
    private fun setLabelButton(value: ULong) {
        this.labelButton.value = Color(value)
    }
    private fun setLabelButtonInvert(value: ULong) {
        this.labelButtonInvert.value = Color(value)
    }
    private fun setLabelPrimary(value: ULong) {
        this.labelPrimary = Color(value)
    }
    private fun setLabelSecondary(value: ULong) {
        this.labelSecondary.value = Color(value)
    }
    private fun setLabelDisabled(value: ULong) {
        this.labelDisabled.value = Color(value)
    }
    private fun setLabelTertiary(value: ULong) {
        this.labelTertiary.value = Color(value)
    }
    private fun setLabelQuaternary(value: ULong) {
        this.labelQuaternary = Color(value)
    }
    private fun setBackgroundQuaternary(value: ULong){
        this.backgroundQuaternary.value = Color(value)
    }
    private fun setBackgroundTertiary(value: ULong){
        this.backgroundTertiary.value = Color(value)
    }
    private fun setBackgroundPrimary(value: ULong) {
        this.backgroundPrimary = Color(value)
    }
    private fun setBackgroundSecondary(value: ULong) {
        this.backgroundSecondary.value = Color(value)
    }
    private fun setBackgroundSelection(value: ULong) {
        this.backgroundSelection.value = Color(value)
    }
    private fun setSeparatorTertiary(value: ULong) {
        this.separatorTertiary.value = Color(value)
    }
    private fun setSeparatorSecondary(value: ULong) {
        this.separatorSecondary.value = Color(value)
    }
    private fun setSeparatorFocused(value: ULong) {
        this.separatorFocused.value = Color(value)
    }

    private fun setSeparatorPrimary(value: ULong) {
        this.separatorPrimary.value = Color(value)
    }

    // Every parameter defaults to this instance's current packed value, read when copy is called.
    // For example, copy(labelPrimary = x) keeps all other tokens as they are at that moment. The
    // parameter order differs slightly from the constructor's, which is harmless because the call
    // below passes every argument by name.
    fun copy(
        baseWhite: ULong = getBaseWhite(),
        baseBlack: ULong = getBaseBlack(),
        miscRed0: ULong = getMiscRed0(),
        miscRed1: ULong = getMiscRed1(),
        miscRed2: ULong = getMiscRed2(),
        miscRed3: ULong = getMiscRed3(),
        miscRed4: ULong = getMiscRed4(),
        miscOrange1: ULong = getMiscOrange1(),
        miscOrange4: ULong = getMiscOrange4(),
        miscGreen0: ULong = getMiscGreen0(),
        miscGreen1: ULong = getMiscGreen1(),
        miscGreen2: ULong = getMiscGreen2(),
        miscGreen3: ULong = getMiscGreen3(),
        miscGreen4: ULong = getMiscGreen4(),
        miscPink1: ULong = getMiscPink1(),
        miscPink4: ULong = getMiscPink4(),
        miscPurple4: ULong = getMiscPurple4(),
        miscBlue0: ULong = getMiscBlue0(),
        miscBlue1: ULong = getMiscBlue1(),
        miscBlue2: ULong = getMiscBlue2(),
        miscBlue3: ULong = getMiscBlue3(),
        miscBlue4: ULong = getMiscBlue4(),
        miscYellow1: ULong = getMiscYellow1(),
        miscYellow4: ULong = getMiscYellow4(),
        feedbackPositivePrimary: ULong = getFeedbackPositivePrimary(),
        feedbackPositiveSecondary: ULong = getFeedbackPositiveSecondary(),
        feedbackInformationSecondary: ULong = getFeedbackInformationSecondary(),
        feedbackNegativePrimary: ULong = getFeedbackNegativePrimary(),
        feedbackNegativeSecondary: ULong = getFeedbackNegativeSecondary(),
        feedbackInformationPrimary: ULong = getFeedbackInformationPrimary(),
        feedbackWarningsPrimary: ULong = getFeedbackWarningsPrimary(),
        feedbackWarningsSecondary: ULong = getFeedbackWarningsSecondary(),
        viaBrandBase: ULong = getViaBrandBase(),
        viaPrimaryColor1: ULong = getViaPrimaryColor1(),
        viaPrimaryColor2: ULong = getViaPrimaryColor2(),
        viaPrimaryColor3: ULong = getViaPrimaryColor3(),
        viaPrimaryColor4: ULong = getViaPrimaryColor4(),
        viaPrimaryColor5: ULong = getViaPrimaryColor5(),
        labelButton: ULong = getLabelButton(),
        labelButtonInvert: ULong = getLabelButtonInvert(),
        labelPrimary: ULong = getLabelPrimary(),
        labelSecondary: ULong = getLabelSecondary(),
        labelDisabled: ULong = getLabelDisabled(),
        labelTertiary: ULong = getLabelTertiary(),
        labelQuaternary: ULong = getLabelQuaternary(),
        backgroundPrimary: ULong = getBackgroundPrimary(),
        backgroundSecondary: ULong = getBackgroundSecondary(),
        backgroundTertiary: ULong = getBackgroundTertiary(),
        backgroundQuaternary: ULong = getBackgroundQuaternary(),
        backgroundPressed: ULong = getBackgroundPressed(),
        backgroundSelection: ULong = getBackgroundSelection(),
        separatorPrimary: ULong = getSeparatorPrimary(),
        separatorSecondary: ULong = getSeparatorSecondary(),
        separatorFocused: ULong = getSeparatorFocused(),
        separatorTertiary: ULong = getSeparatorTertiary()
    ): ViaColors {
        // The result owns new MutableState objects, so later copyFrom calls on either instance
        // never touch the other. Anything observing the original instance is not notified when
        // this copy is created.
        return ViaColors(
            baseWhite = baseWhite,
            baseBlack = baseBlack,
            miscRed0 = miscRed0,
            miscRed1 = miscRed1,
            miscRed2 = miscRed2,
            miscRed3 = miscRed3,
            miscRed4 = miscRed4,
            miscOrange1 = miscOrange1,
            miscOrange4 = miscOrange4,
            miscGreen0 = miscGreen0,
            miscGreen1 = miscGreen1,
            miscGreen2 = miscGreen2,
            miscGreen3 = miscGreen3,
            miscGreen4 = miscGreen4,
            miscPink1 = miscPink1,
            miscPink4 = miscPink4,
            miscPurple4 = miscPurple4,
            miscBlue0 = miscBlue0,
            miscBlue1 = miscBlue1,
            miscBlue2 = miscBlue2,
            miscBlue3 = miscBlue3,
            miscBlue4 = miscBlue4,
            miscYellow1 = miscYellow1,
            miscYellow4 = miscYellow4,
            feedbackPositivePrimary = feedbackPositivePrimary,
            feedbackPositiveSecondary = feedbackPositiveSecondary,
            feedbackNegativePrimary = feedbackNegativePrimary,
            feedbackNegativeSecondary = feedbackNegativeSecondary,
            feedbackInformationPrimary = feedbackInformationPrimary,
            feedbackInformationSecondary = feedbackInformationSecondary,
            feedbackWarningsPrimary = feedbackWarningsPrimary,
            feedbackWarningsSecondary = feedbackWarningsSecondary,
            viaBrandBase = viaBrandBase,
            viaPrimaryColor1 = viaPrimaryColor1,
            viaPrimaryColor2 = viaPrimaryColor2,
            viaPrimaryColor3 = viaPrimaryColor3,
            viaPrimaryColor4 = viaPrimaryColor4,
            viaPrimaryColor5 = viaPrimaryColor5,
            labelButton = labelButton,
            labelButtonInvert = labelButtonInvert,
            labelPrimary = labelPrimary,
            labelSecondary = labelSecondary,
            labelDisabled = labelDisabled,
            labelTertiary = labelTertiary,
            labelQuaternary = labelQuaternary,
            backgroundPrimary = backgroundPrimary,
            backgroundSecondary = backgroundSecondary,
            backgroundTertiary = backgroundTertiary,
            backgroundQuaternary = backgroundQuaternary,
            backgroundPressed = backgroundPressed,
            backgroundSelection = backgroundSelection,
            separatorPrimary = separatorPrimary,
            separatorSecondary = separatorSecondary,
            separatorFocused = separatorFocused,
            separatorTertiary = separatorTertiary
        )
    }

    // Overwrites every token of this instance with the other instance's value, in place, through
    // the existing state objects. Composables reading this instance are invalidated only for
    // tokens whose Color actually changed. Each write reads only the other instance, so the order
    // of the statements does not matter. The tokens are written one by one, and nothing here
    // groups them into a single snapshot.
    fun copyFrom(other: ViaColors) {
        // Changes route-related colours as well, because the marker fill is derived from
        // baseWhite.
        setBaseWhite(other.getBaseWhite())
        setBaseBlack(other.getBaseBlack())
        setMiscRed0(other.getMiscRed0())
        setMiscRed1(other.getMiscRed1())
        setMiscRed2(other.getMiscRed2())
        setMiscRed3(other.getMiscRed3())
        setMiscRed4(other.getMiscRed4())
        setMiscOrange1(other.getMiscOrange1())
        setMiscOrange4(other.getMiscOrange4())
        setMiscGreen0(other.getMiscGreen0())
        setMiscGreen1(other.getMiscGreen1())
        setMiscGreen2(other.getMiscGreen2())
        setMiscGreen3(other.getMiscGreen3())
        setMiscGreen4(other.getMiscGreen4())
        setMiscPink1(other.getMiscPink1())
        // These two tokens have no private setter, so their states are assigned directly, with the
        // same effect as a setter.
        miscPink4.value = Color(other.getMiscPink4())
        miscPurple4.value = Color(other.getMiscPurple4())
        setMiscBlue0(other.getMiscBlue0())
        setMiscBlue1(other.getMiscBlue1())
        setMiscBlue2(other.getMiscBlue2())
        setMiscBlue3(other.getMiscBlue3())
        setMiscBlue4(other.getMiscBlue4())
        setMiscYellow1(other.getMiscYellow1())
        setMiscYellow4(other.getMiscYellow4())
        // Writes the delegated property that is exposed publicly as feedbackPositivePrimary.
        setFeedbackPositivePrimary(other.getFeedbackPositivePrimary())
        // Direct state write: feedbackPositiveSecondary has no setter.
        feedbackPositiveSecondary.value = Color(other.getFeedbackPositiveSecondary())
        // The feedback tokens are written in a different order from their declarations. Each write
        // is independent, so the order has no effect.
        setFeedbackInformationSecondary(other.getFeedbackInformationSecondary())
        setFeedbackNegativePrimary(other.getFeedbackNegativePrimary())
        setFeedbackInformationPrimary(other.getFeedbackInformationPrimary())
        setFeedbackNegativeSecondary(other.getFeedbackNegativeSecondary())
        setFeedbackWarningsPrimary(other.getFeedbackWarningsPrimary())
        setFeedbackWarningsSecondary(other.getFeedbackWarningsSecondary())
        // After this write, reads of route and map return the new brand colour. A MapColors
        // instance built earlier keeps the Colors it was constructed with.
        setViaBrandBase(other.getViaBrandBase())
        setViaPrimaryColor1(other.getViaPrimaryColor1())
        setViaPrimaryColor2(other.getViaPrimaryColor2())
        setViaPrimaryColor3(other.getViaPrimaryColor3())
        setViaPrimaryColor4(other.getViaPrimaryColor4())
        setViaPrimaryColor5(other.getViaPrimaryColor5())
        setLabelButton(other.getLabelButton())
        setLabelButtonInvert(other.getLabelButtonInvert())
        setLabelPrimary(other.getLabelPrimary())
        setLabelSecondary(other.getLabelSecondary())
        setLabelDisabled(other.getLabelDisabled())
        setLabelTertiary(other.getLabelTertiary())
        setLabelQuaternary(other.getLabelQuaternary())
        // backgroundPrimary is read directly by ViaPalette.bubbleColor, so palettes already handed
        // out pick up this value.
        setBackgroundPrimary(other.getBackgroundPrimary())
        setBackgroundSecondary(other.getBackgroundSecondary())
        setBackgroundTertiary(other.getBackgroundTertiary())
        setBackgroundQuaternary(other.getBackgroundQuaternary())
        // Direct state write: backgroundPressed has no setter.
        backgroundPressed.value = Color(other.getBackgroundPressed())
        setBackgroundSelection(other.getBackgroundSelection())
        // Affects ViaPalette.border, which derives the marker outline from this token on every
        // call.
        setSeparatorPrimary(other.getSeparatorPrimary())
        setSeparatorSecondary(other.getSeparatorSecondary())
        setSeparatorFocused(other.getSeparatorFocused())
        // The last token written. Once copyFrom returns, every getter of this instance returns the
        // same packed value as the matching getter of the other instance.
        setSeparatorTertiary(other.getSeparatorTertiary())
    }

    /** The route line drawn on the map. */
    val route: Color get() = Color(getViaBrandBase())

    /** The fill of the route's stop markers on the map. */
    val marker: Color get() = Color(getBaseWhite())

    /** The colours of the map drawings: route points are filled white and ringed in the brand colour. */
    val map: MapColors get() = MapColors(routePointFill = marker, routePointStroke = route)

    /** The colours classic map markers and labels take from these tokens. */
    fun palette(): ViaPalette = ViaPalette(this)

}

/** The colours of the drawings on the map. */
class MapColors(
    val routePointFill: Color,
    val routePointStroke: Color,
)

/** Marker and label colours for views drawn outside Compose (map markers, bitmaps). */
class ViaPalette(private val colors: ViaColors) {
    /** The outline of a label marker. */
    fun border(): Color = Color(colors.getSeparatorPrimary())

    /** The text of a label marker. */
    fun labelColor(): Color = Color(colors.getLabelPrimary())

    /** The bubble behind a label marker. */
    fun bubbleColor(): Color = colors.backgroundPrimary
}
