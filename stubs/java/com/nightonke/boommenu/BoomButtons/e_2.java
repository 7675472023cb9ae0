// Stand-in for the BoomMenu library's text-outside-circle button (not available here): only its
// builder is used.
package com.nightonke.boommenu.BoomButtons;

public final class e_2 {

    private e_2() {
    }

    /** Builder of a button with an image and a text label. */
    public static class b_2 extends com.nightonke.boommenu.BoomButtons.b_2 {

        /** Sets the image. */
        public b_2 i(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /** Sets the text. */
        public b_2 o(String text) {
            this.text = text;
            return this;
        }

        public b_2 m(boolean value) {
            return this;
        }

        /** Sets the text colour. */
        public b_2 p(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public b_2 v(int colorRes) {
            return this;
        }
    }
}
