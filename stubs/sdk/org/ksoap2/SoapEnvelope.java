// Stand-in for ksoap2 (not served by any registry): a SOAP envelope holding the outgoing and incoming bodies.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
