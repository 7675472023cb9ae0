// Stand-in for the ad SDK's InitializationStatus (not available here): carries no details.
package v2;

public class a_2 {
}
