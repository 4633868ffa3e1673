/*
 * Database error type that can be built empty, with a message, or wrapping another exception.
 */
package xl2.odb;

import xl2.util.NestedException;

public class XL2Exception extends NestedException {

	//
	// Public methods

		public XL2Exception() {
			super();
		}

		public XL2Exception(String m) {
			super(m);
		}

		public XL2Exception(Exception x) {
			super(x);
		}

}
