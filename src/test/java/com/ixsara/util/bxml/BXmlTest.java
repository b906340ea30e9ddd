/*
 * Reads an XML text through StringUtil and BXmlDriver and checks the element-only model:
 * whitespace between tags adds no children, entities are decoded while inner spaces stay, an empty
 * element gives "", a missing one gives null, and lookup by name finds only direct children.
 */
package com.ixsara.util.bxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsara.util.StringUtil;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BXmlTest {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<missionlist>\n"
			+ "  <m>\n    <id>0</id>\n    <missionname> 城 &amp; 堡 &lt;1&gt; </missionname>\n    <matrix>13,1,14,2</matrix>\n    <intro/>\n  </m>\n"
			+ "  <m>\n    <sub><id>9</id></sub>\n    <id>1</id>\n  </m>\n</missionlist>\n";

	@Test
	public void readsElementOnlyModelText() throws Exception {
		String text = StringUtil.getInputStreamText(new ByteArrayInputStream(XML.getBytes("UTF-8")), "UTF-8");
		BXmlElement list = BXmlDriver.loadXML(text).getElement("missionlist");
		// Two m elements; the indentation text between them is not counted.
		assertEquals(2, list.getChildren().size());
		BXmlElement first = list.getChildrenElement(0);
		assertEquals("0", first.getElement("id").getChildContents());
		assertEquals(" 城 & 堡 <1> ", first.getElement("missionname").getChildContents());
		assertEquals("13,1,14,2", first.getElement("matrix").getChildContents());
		assertEquals("", first.getElement("intro").getChildContents());
		assertNull(first.getElement("mapid"));
		BXmlElement second = list.getChildrenElement(1);
		// The direct id, 1, is found, not the 9 nested inside sub.
		assertEquals("1", second.getElement("id").getChildContents());
		assertEquals("9", second.getElement("sub").getChildrenElement(0).getChildContents());
	}
}
