/*
 * Splits a payment result string into its resultStatus and result values by searching for each
 * key's braces; the memo part is not kept. A null input leaves both fields null.
 */
package cn.daltetia.user.utils;

/**
 * 支付宝支付结果: parses "resultStatus={...};result={...};memo={...}".
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		// The search string includes "={", so "result" does not match inside "resultStatus".
		result = getValue(rawResult, "result");
	}

	/**
	 * Text between "key={" and the next "};" (or the last "}"), or null if the key is absent.
	 */
	private static String getValue(String rawResult, String key) {
		// For "resultStatus={abc};result={x};memo={}", the key resultStatus starts after its "{"
		// and ends at the first "};", giving "abc".
		String prefix = key + "={";
		int begin = rawResult.indexOf(prefix);
		if (begin < 0) {
			return null;
		}
		begin += prefix.length();
		int end = rawResult.indexOf("};", begin);
		if (end < 0) {
			// The last field has no ";" after its "}", so the final "}" in the whole string ends
			// it instead.
			end = rawResult.lastIndexOf("}");
		}
		// Guards against a "}" that appears only before the value starts, which would otherwise
		// give a negative substring range.
		if (end < begin) {
			return null;
		}
		return rawResult.substring(begin, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
