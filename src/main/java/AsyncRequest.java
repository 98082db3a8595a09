/**
 * Request record whose volatile result and state are visible across threads; next chains requests.
 */
public class AsyncRequest {
	Object attachment;
	public volatile Object result;
	public volatile int state = 0;
	int priority;
	public int id;
	int flags;
	AsyncRequest next;
}
