// Stand-in for Play services' IAccountAccessor (not available here): a marker interface.
package l3;

public interface i_2 {
}
