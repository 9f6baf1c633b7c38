package cn.xs8.app.content;

/**
 * The server's reply envelope. response is the JSON text of the payload.
 */
public class JsonData {
	public static class Response {
		private int err_code;
		private String err_msg;
		private String response;

		public int getErr_code() {
			return err_code;
		}

		public String getErr_msg() {
			return err_msg;
		}

		public String getResponse() {
			return response;
		}

		public void setErr_code(int err_code) {
			this.err_code = err_code;
		}

		public void setErr_msg(String err_msg) {
			this.err_msg = err_msg;
		}

		public void setResponse(String response) {
			this.response = response;
		}
	}
}
