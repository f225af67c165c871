/*
 * Stand-in for ksoap2's MarshalBase64: once registered, byte[] property values are written as
 * base64 text. Only the member the app's WebService uses.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
