package unnamed;

/** Callbacks of a request queued on the Dispatcher; the response is another HttpRequest (code, headers, body). */
public interface HttpListener {
   void onDownloaded(HttpRequest request, HttpRequest response);

   void onFailed(HttpRequest request, HttpRequest response);

   /** Called with phase 3 once the response headers are in; false skips the body and fails the request. */
   boolean acceptDownload(HttpRequest request, HttpRequest response, int phase);
}
