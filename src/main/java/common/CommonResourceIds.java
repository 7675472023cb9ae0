/*
 * Integer resource id constants for drawables, read by field name from other code. Each field but
 * one is set inline with a literal, which makes it a compile-time constant that the compiler
 * copies into classes that read it. The field set in the static block is not a constant
 * expression, so every reader loads it from this class when it runs.
 */
package common;

public final class CommonResourceIds {
    public static final int common_full_open_on_phone;
    public static final int common_google_signin_btn_icon_dark = 2131230828;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230829;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230830;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230831;
    public static final int common_google_signin_btn_icon_disabled = 2131230832;
    public static final int common_google_signin_btn_icon_light = 2131230833;
    public static final int common_google_signin_btn_icon_light_focused = 2131230834;
    public static final int common_google_signin_btn_icon_light_normal = 2131230835;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230836;
    public static final int common_google_signin_btn_text_dark = 2131230837;
    public static final int common_google_signin_btn_text_dark_focused = 2131230838;
    public static final int common_google_signin_btn_text_dark_normal = 2131230839;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230840;
    public static final int common_google_signin_btn_text_disabled = 2131230841;
    public static final int common_google_signin_btn_text_light = 2131230842;
    public static final int common_google_signin_btn_text_light_focused = 2131230843;
    public static final int common_google_signin_btn_text_light_normal = 2131230844;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230845;
    public static final int googleg_disabled_color_18 = 2131230858;
    public static final int googleg_standard_color_18 = 2131230859;

    static {
        // Because this value is set here rather than inline, a reader elsewhere always sees the
        // value held in this class, not a copy fixed when that reader was compiled.
        common_full_open_on_phone = 2131230827;
    }
}
