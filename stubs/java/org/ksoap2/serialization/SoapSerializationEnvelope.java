// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject as a SOAP 1.2 request and reads the reply's body element back as one.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the method's parameters are in its namespace (a default xmlns) rather than unqualified. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		String parameterNamespace = dotNet ? body.namespace : "";
		writer.startDocument("utf-8", null);
		writer.setPrefix("soap12", ENV2003);
		writer.startTag(ENV2003, "Envelope");
		writer.startTag(ENV2003, "Body");
		writer.setPrefix(dotNet ? "" : "n0", body.namespace);
		writer.startTag(body.namespace, body.name);
		for (int i = 0; i < body.names.size(); i++) {
			writer.startTag(parameterNamespace, body.names.get(i));
			// A null value is written as the text "null" here, while ksoap2 marks such an element
			// nil instead.
			writer.text(String.valueOf(body.values.get(i)));
			writer.endTag(parameterNamespace, body.names.get(i));
		}
		writer.endTag(body.namespace, body.name);
		writer.endTag(ENV2003, "Body");
		writer.endTag(ENV2003, "Envelope");
		writer.endDocument();
	}

	/** Sets bodyIn to the Body's first element, its child elements' texts as properties. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body in the reply");
			}
		}
		parser.nextTag();
		// A SOAP Fault in the Body also becomes a plain SoapObject here, whereas ksoap2 reads it
		// into a SoapFault.
		SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			result.addProperty(name, parser.nextText());
		}
		bodyIn = result;
	}
}
