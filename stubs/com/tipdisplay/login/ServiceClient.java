/*
 * Stand-in for the logon client library (outside code no registry serves), written from its caller
 * LogonManager. fetchProfile stands in for the vendor's licence/logon server and always refuses;
 * loadTips parses the tips XML:  <tips><tip url="http://...">Tip text</tip>...</tips>  (url optional).
 */
package com.tipdisplay.login;

import com.tipdisplay.login.model.ProfileData;
import com.tipdisplay.login.model.Tip;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceClient {
  private ServiceClient() {
  }

  /**
   * Asks the licence server for the device's profile. This stand-in has no server, no network and
   * no key: whatever is sent, the answer is a profile whose status is not valid (no user id, no
   * trial, no pro, no licence).
   */
  public static ProfileData fetchProfile(String vendor, int formatVersion, String action,
          String language, String serial, String login, String password, boolean trial,
          String machineKey, String machineValue, String model, String osVersion, String fingerprint,
          int hashLength, String platform) throws IOException {
    return new ProfileData(new ProfileData.Status(false, -1, false, false, false, null),
            new ProfileData.License(null));
  }

  /**
   * Reads the tips, in document order, each with its trimmed text and its url (null when it has
   * none). The plain format carries no versions or languages, so formatVersion, language and
   * userId select nothing. Malformed XML or another root than tips throws SAXException.
   */
  public static List<Tip> loadTips(InputStream stream, int formatVersion, String language,
          long userId) throws SAXException, IOException, ParserConfigurationException {
    final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    // reports a malformed document by its SAXException alone, printing nothing
    builder.setErrorHandler(new DefaultHandler());
    final Element root = builder.parse(stream).getDocumentElement();
    if (!"tips".equals(root.getTagName())) {
      throw new SAXException("Not a tips document: <" + root.getTagName() + ">");
    }
    final List<Tip> tips = new ArrayList<Tip>();
    final NodeList nodes = root.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      final Node node = nodes.item(i);
      if (node.getNodeType() != Node.ELEMENT_NODE || !"tip".equals(node.getNodeName())) {
        continue;
      }
      final Element element = (Element) node;
      final Tip tip = new Tip();
      tip.setText(element.getTextContent().trim());
      if (element.hasAttribute("url")) {
        tip.setUrl(element.getAttribute("url").trim());
      }
      tips.add(tip);
    }
    return tips;
  }
}
