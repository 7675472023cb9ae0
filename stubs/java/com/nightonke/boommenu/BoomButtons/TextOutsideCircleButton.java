// Stand-in for the BoomMenu library's text-outside-circle button (not available here): only its
// builder is used.
package com.nightonke.boommenu.BoomButtons;

public final class TextOutsideCircleButton {

    private TextOutsideCircleButton() {
    }

    /** Builder of a button with an image and a text label. */
    public static class Builder extends BoomButtonBuilder<Builder> {

        public Builder normalImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder normalText(String text) {
            this.text = text;
            return this;
        }

        public Builder m(boolean value) {
            return this;
        }

        public Builder normalTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public Builder v(int colorRes) {
            return this;
        }
    }
}
