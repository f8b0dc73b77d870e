/*
 * Maps fonttype attribute values to font asset paths.
 */
package fr.fenroren.ocs.commons.app.ui.components

enum class FontType(val value:Int) {

    FONT_BD(1),
    FONT_LT(2),
    FONT_MD(4),
    FONT_ROMAN(8),
    FONT_TH(16);

    companion object{
        /**
         * Any value without its own branch, including FONT_LT's 2 and unknown values such as 3,
         * returns the light font path.
         */
        fun getFontType(fontTypeValue: Int):String {
            return  when(fontTypeValue){
                FONT_BD.value -> "fonts/HelveticaNeueLTStd-Bd.otf"
                FONT_MD.value -> "fonts/HelveticaNeueLTStd-Md.otf"
                FONT_ROMAN.value -> "fonts/HelveticaNeueLTStd-Roman.otf"
                FONT_TH.value -> "fonts/HelveticaNeueLTStd-Th.otf"
                else -> "fonts/HelveticaNeueLTStd-Lt.otf"
            }
        }
    }
}
