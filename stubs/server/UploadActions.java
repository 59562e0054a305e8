/*
 * Part of the backend stand-in (see BackendServer): image uploads (the Qiniu form upload) and serving them back.
 */
package server;

public class UploadActions {

	void register(BackendServer server) {
	}
}
