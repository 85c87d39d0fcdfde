/**
 * Stand-in for the operator's premium-SMS billing service behind GameState.run(); the real service is
 * not rebuilt. It answers unpaid. Only a test's own call to setPaid may make it answer paid.
 */
public final class SmsBilling {
    private static boolean paid;

    static void setPaid(boolean value) {
        paid = value;
    }

    /** Sends the request for a product; 1 = paid, 2 = not paid. */
    public static int send(int product) {
        return paid ? 1 : 2;
    }
}
