// Stand-in for the BoomMenu library's OnBMClickListener (not available here).
package com.nightonke.boommenu.BoomButtons;

public interface g_2 {

    /** Called with the position of the tapped button among the menu's buttons. */
    void a(int index);
}
