/**
 * A reflection check the server asked for: per entry a type, a class and field or method, the
 * field value or method arguments, and the request or error code of each entry.
 */
final class ReflectionCheck extends LinkedNode {
	/**
	 * Each entry's results are kept per index in the parallel arrays.
	 */
	int id;
	int count;
	int[] types;
	int[] errors;
	int[] fieldValues;
	AsyncRequest[] fieldRequests;
	AsyncRequest[] methodRequests;
	byte[][][] methodArguments;
}
