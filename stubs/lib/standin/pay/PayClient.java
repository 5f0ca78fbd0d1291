// Stand-in for the payment service behind WXPayEntryActivity (WeChat/Alipay): it answers unpaid.
package standin.pay;

public class PayClient {
	public interface Service {
		boolean pay(String itemId, String money, String name);
	}

	/** Answers unpaid. Only test code may replace it. */
	public static Service service = new Service() {
		@Override
		public boolean pay(String itemId, String money, String name) {
			return false;
		}
	};
}
