package un.broker.asysad;

import so.kernel.core.xml.Document2XMLSpec;

/** The XML form of the declaration, read by the XML import (KR_Import) and written by the exports (KR_Export). */
public class X_asysad
{
	/** The whole declaration tree under the root element SAD. */
	public static Document2XMLSpec getDocumentToXMLSpec()
	{
		return new Document2XMLSpec("SAD");
	}
}
