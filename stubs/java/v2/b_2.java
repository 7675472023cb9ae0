// Stand-in for the ad SDK's OnInitializationCompleteListener (not available here).
package v2;

public interface b_2 {

    void a(a_2 status);
}
