package okul;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs one background worker that sends queued query strings as HTTP GETs to a fixed base URL.
 * Requests go out one at a time, in enqueue order. Each response body, or "false" on any failure,
 * is handed to midlet.setResponse. The constructor starts the thread, enqueue appends under this
 * object's lock and notifies, and run waits on that same lock while the queue is empty.
 */
public class HttpRequestThread implements Runnable {

	private String baseUrl;
	/**
	 * Checked before each request and after each wake-up, so a waiting worker returns once it is
	 * woken with the flag set.
	 */
	private volatile boolean stopped = false;
	private Vector queue = new Vector();
	OkulMIDlet midlet;

	public HttpRequestThread(String url, OkulMIDlet midlet) {
		baseUrl = url;
		this.midlet = midlet;
		(new Thread(this)).start();
	}

	public synchronized void enqueue(String qs) throws IOException {
		queue.addElement(qs);
		notify();
	}

	public void run() {
		while (!stopped) {
			String qs;

			synchronized (this) {
				while (queue.size() == 0) {
					try {
						wait();
					} catch (InterruptedException ie) {
					}
					if (stopped) {
						return;
					}
				}
				qs = (String) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			// fetch runs outside the lock so enqueue can add items while a request is in flight.
			fetch(qs);
		}
	}

	private void fetch(String qs) {

		HttpConnection c = null;
		InputStream is = null;
		StringBuffer b = null;
		int ch;
		long len = 0;
		String str = null;

		try {
			// The query string is appended after "?" exactly as given, so callers must pass it
			// already URL-encoded.
			c = (HttpConnection) Connector.open(baseUrl + "?" + qs);
			is = c.openInputStream();
			len = c.getLength();
			// getLength returns -1 when the length is unknown; only a positive length presizes the
			// buffer.
			if (len > 0) {
				b = new StringBuffer((int) len);
			} else {
				b = new StringBuffer();
			}
			while ((ch = is.read()) != -1) {
				// Each byte becomes one char, with no charset decoding.
				b.append((char) ch);
			}
			str = b.toString();
		} catch (Exception e) {
			str = "false";
			System.out.println("hata=" + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// A failure while closing replaces even a fully read body with "false".
					str = "false";
					System.out.println("hata2=" + e.toString());
				}
			}
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					str = "false";
					System.out.println("hata3=" + e.toString());
				}
			}
		}
		midlet.setResponse(str);
	}

}
