/*
 * Parses the XML document at a URL into two static registries of HttpItem entries, one for the
 * body section and one for the print section. Each registry is an ordered list plus a map by id.
 * For each section, loadItens reads the file elements into FileDataVO prefix/size pairs, then
 * builds one HttpItem per colection from its name and index range, plus the section's four pairs.
 * A section is replaced only when it has exactly four file elements and at least one colection;
 * otherwise its earlier entries stay. dispose empties all four collections.
 */
package com.garbenia.games.android.managers.bitmaps.loader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HttpContent {

	/**
	 * Body items in document order; ITEM_MAP_BODY holds the same objects keyed by id.
	 */
	private static List<HttpItem> ITEMS_BODY = new ArrayList<HttpItem>();
	private static List<HttpItem> ITEMS_PRINT = new ArrayList<HttpItem>();

	private static Map<String, HttpItem> ITEM_MAP_BODY = new HashMap<String, HttpItem>();
	private static Map<String, HttpItem> ITEM_MAP_PRINT = new HashMap<String, HttpItem>();

	/**
	 * Adds to the list and the map together so both keep the same items.
	 */
	private static void addItemBody(HttpItem item) {
		ITEMS_BODY.add(item);
		ITEM_MAP_BODY.put(item.id, item);
	}
	private static void addItemPrint(HttpItem item) {
		ITEMS_PRINT.add(item);
		ITEM_MAP_PRINT.put(item.id, item);
	}
	/**
	 * Turns off one parser feature; if the parser does not know it, the exception is swallowed and
	 * parsing goes on with that parser's default.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not recognised by this parser implementation
		}
	}
	public static void loadItens(final String url) {
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		Document doc = null;
		XPath xPath;
		XPathExpression expr0, expr1, expr2, expr3, expr4;
		XPathExpression expr40, expr5, expr6, expr7;

		dbFactory = DocumentBuilderFactory.newInstance();
		// do not expand entity references from the remote document
		dbFactory.setExpandEntityReferences(false);
		// Stops the parser from fetching external general and parameter entities and external DTDs
		// named in the document.
		disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

		try {
			dBuilder = dbFactory.newDocumentBuilder();
			// parse takes the string as a URI and reads it. Parser, XPath, SAX and IO exceptions
			// are caught below and only printed, so the caller gets no signal that loading failed.
			doc = dBuilder.parse(url);
			doc.getDocumentElement().normalize();

			NodeList nList0, nList1;
			Node nNode, nFile;
			int idx;
			xPath = XPathFactory.newInstance().newXPath();
			expr0 = xPath.compile("/root/body/files/file");
			expr1 = xPath.compile("/root/body/colections/colection");
			// These expressions are relative and are evaluated against each colection or file
			// node, not the whole document.
			expr2 = xPath.compile("name");
			expr3 = xPath.compile("initIDX");
			expr4 = xPath.compile("endIDX");
			expr40 = xPath.compile("/root/print/files/file");
			expr5 = xPath.compile("/root/print/colections/colection");
			expr6 = xPath.compile("filePrefix");
			expr7 = xPath.compile("size");

			nList0 = (NodeList) expr0.evaluate(doc, XPathConstants.NODESET);
			// Exactly four file elements are required because each HttpItem copies four
			// prefix/size pairs; any other count skips the body section.
			if (nList0.getLength()==4) {	
				List<FileDataVO> fileList = new ArrayList<FileDataVO>();
				for (idx=0; idx<nList0.getLength(); idx++) {
					nFile = nList0.item(idx);
					// XPath string evaluation yields an empty string when the child element is
					// missing, so a missing filePrefix or size becomes an empty field.
					fileList.add((new FileDataVO((String) expr6.evaluate(nFile,
							XPathConstants.STRING),(String) expr7.evaluate(nFile,
							XPathConstants.STRING))));
				}							
				nList1 = (NodeList) expr1.evaluate(doc, XPathConstants.NODESET);
				if (nList1.getLength()>0) {
					// Cleared only once at least one colection is found, so a document with no
					// colections leaves the earlier body items in place.
					ITEMS_BODY.clear();
					ITEM_MAP_BODY.clear();
					for (idx = 0; idx < nList1.getLength(); idx++) {
						nNode = nList1.item(idx);

						String name = (String) expr2.evaluate(nNode,
								XPathConstants.STRING);
						String initIDX = (String) expr3.evaluate(nNode,
								XPathConstants.STRING);
						String endIDX = (String) expr4.evaluate(nNode,
								XPathConstants.STRING);
						// Ids are 1-based positions, so the third colection gets id "3".
						// Integer.valueOf throws NumberFormatException for an empty or non-numeric
						// initIDX or endIDX; it is not caught here, so it escapes loadItens with
						// the section only partly rebuilt. For example, "10" and "25" give
						// fileIdxInit 10 and fileIdxEnd 25.
						addItemBody(new HttpItem(String.valueOf(idx + 1),name,
								fileList.get(0).getFilePrefix(), fileList.get(0).getSize(), 
								fileList.get(1).getFilePrefix(), fileList.get(1).getSize(),
								fileList.get(2).getFilePrefix(), fileList.get(2).getSize(),
								fileList.get(3).getFilePrefix(), fileList.get(3).getSize(),
								Integer.valueOf(initIDX), Integer.valueOf(endIDX)));
					}
				}
				fileList.clear();
			}
			// The print section repeats the body steps with its own file list and colections,
			// using the same relative expressions.
			nList0 = (NodeList) expr40.evaluate(doc, XPathConstants.NODESET);
			if (nList0.getLength()==4) {	
				List<FileDataVO> fileList = new ArrayList<FileDataVO>();
				for (idx=0; idx<nList0.getLength(); idx++) {
					nFile = nList0.item(idx);
					fileList.add((new FileDataVO((String) expr6.evaluate(nFile,
							XPathConstants.STRING),(String) expr7.evaluate(nFile,
							XPathConstants.STRING))));
				}							
				nList1 = (NodeList) expr5.evaluate(doc, XPathConstants.NODESET);
				if (nList1.getLength()>0) {
					ITEMS_PRINT.clear();
					ITEM_MAP_PRINT.clear();
					for (idx = 0; idx < nList1.getLength(); idx++) {
						nNode = nList1.item(idx);

						String name = (String) expr2.evaluate(nNode,
								XPathConstants.STRING);
						String initIDX = (String) expr3.evaluate(nNode,
								XPathConstants.STRING);
						String endIDX = (String) expr4.evaluate(nNode,
								XPathConstants.STRING);
						addItemPrint(new HttpItem(String.valueOf(idx + 1),name,
								fileList.get(0).getFilePrefix(), fileList.get(0).getSize(), 
								fileList.get(1).getFilePrefix(), fileList.get(1).getSize(),
								fileList.get(2).getFilePrefix(), fileList.get(2).getSize(),
								fileList.get(3).getFilePrefix(), fileList.get(3).getSize(),
								Integer.valueOf(initIDX), Integer.valueOf(endIDX)));
					}
				}
				fileList.clear();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	public static void dispose() {
		ITEMS_BODY.clear();
		ITEM_MAP_BODY.clear();
		ITEMS_PRINT.clear();
		ITEM_MAP_PRINT.clear();
	}
	/**
	 * One colection entry: its id and name, the section's four prefix/size pairs shared by every
	 * item from the same load, and its start and end file indices; toString returns only the name.
	 */
	public static class HttpItem {
		public String id, text;
		public String filePrefix1, size1;
		public String filePrefix2, size2;
		public String filePrefix3, size3;
		public String filePrefix4, size4;
		public Integer fileIdxInit, fileIdxEnd;

		public HttpItem(String id, String text, String filePrefix1, String size1,
				String filePrefix2, String size2, String filePrefix3, String size3,
				String filePrefix4, String size4, Integer fileIdxInit, Integer fileIdxEnd) {
			this.id = id;
			this.text = text;
			this.filePrefix1 = filePrefix1;
			this.size1 = size1;
			this.filePrefix2 = filePrefix2;
			this.size2 = size2;
			this.filePrefix3 = filePrefix3;
			this.size3 = size3;
			this.filePrefix4 = filePrefix4;
			this.size4 = size4;
			this.fileIdxInit = fileIdxInit;
			this.fileIdxEnd = fileIdxEnd;			
		}
		@Override
		public String toString() {
			return text;
		}
	}
}
