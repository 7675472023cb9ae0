// Stand-in for Play services' SignInResponse (not available here): a connection result and an
// account accessor.
package y3;

public class l_2 {
    private final j3.b_2 connectionResult;
    private final l3.i_2 accountAccessor;

    public l_2(j3.b_2 connectionResult, l3.i_2 accountAccessor) {
        this.connectionResult = connectionResult;
        this.accountAccessor = accountAccessor;
    }

    public j3.b_2 a() {
        return connectionResult;
    }

    public l3.i_2 b() {
        return accountAccessor;
    }
}
