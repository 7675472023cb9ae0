// Stand-in for the BoomMenu library's OnBMClickListener (not available here).
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {

    /** Called with the position of the tapped button among the menu's buttons. */
    void onBoomButtonClick(int index);
}
