package sdkserver;

/** Test code only: marks an order paid on the SDK-server stand-in. */
public class PaidOrders {
    public static void mark(SdkServer server, String orderId) {
        server.markPaid(orderId);
    }
}
