/*
 * Converts WS-Addressing endpoint references between CXF JAXB objects and XML text. getEprAsXml
 * marshals an EndpointReferenceType into a DOM through convertToXML, then outputSource and
 * transform write it as indented XML, which is decoded to a string. getEPRFromXml reverses this
 * with the static JAXBContext built in the static block. Reference parameters and metadata travel
 * as XML fragments: the parsers wrap a fragment in a root element, read it with dom4j, convert it
 * to DOM and store each top-level node in the type's any list, and getXml serializes only the
 * Element entries back. The static JAXBContext and the lazily created TransformerFactory are the
 * only shared state.
 */
package com.branevel.examine.domain.soap.addressing;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.staxutils.W3CDOMStreamWriter;
import org.apache.cxf.ws.addressing.ContextUtils;
import org.apache.cxf.ws.addressing.EndpointReferenceType;
import org.apache.cxf.ws.addressing.MetadataType;
import org.apache.cxf.ws.addressing.ObjectFactory;
import org.apache.cxf.ws.addressing.ReferenceParametersType;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EPRUtils
{
   private static final Logger logger = LoggerFactory.getLogger(EPRUtils.class);
   /**
    * Set once in the static block and stays null if ContextUtils.getJAXBContext throws, because
    * that failure is only logged; only getEPRFromXml reads it.
    */
   private static JAXBContext jaxbCtx;
   /**
    * Created by the first transform call and reused by later ones.
    */
   private static TransformerFactory transformerFactory;

   static
   {
      try
      {
         jaxbCtx = ContextUtils.getJAXBContext();
      }
      catch (JAXBException e)
      {
         // The error is logged rather than rethrown, so the class still loads.
         logger.error(I18nHelper.str("error.occurred.when.initializing.epr.jaxbcontext"), e);
      }
   }
      
   public static Source convertToXML(EndpointReferenceType epr)
   {
       try
       {
           final JAXBContext jaxbContext = JAXBContext
                   .newInstance(ObjectFactory.class);
           final Marshaller jm = jaxbContext.createMarshaller();
           // Fragment mode stops the marshaller from writing an XML declaration before the
           // element.
           jm.setProperty(Marshaller.JAXB_FRAGMENT, true);
           final QName qname = new QName("http://www.w3.org/2005/08/addressing","EndpointReference");
           // The JAXBElement supplies the root element name, the WS-Addressing EndpointReference
           // QName, for the marshalled value.
           final JAXBElement<EndpointReferenceType> jaxEle = new JAXBElement<EndpointReferenceType>(qname,EndpointReferenceType.class, epr);
           // Marshalling into this writer builds an in-memory DOM document, which getDocument then
           // returns for wrapping as a DOMSource.
           W3CDOMStreamWriter writer = new W3CDOMStreamWriter();
           jm.marshal(jaxEle, writer);

           return new DOMSource(writer.getDocument());
       }
       catch (JAXBException e1)
       {
           // Conversion failed; null is returned
       }
       catch (ParserConfigurationException e)
       {
           // Conversion failed; null is returned
       }

       // Both failure paths end here, so callers must check for null, as getEprAsXml does.
       return null;
   }
      
   public static String getEprAsXml(EndpointReferenceType epr)
   {
      // Stays null when epr is null or convertToXML fails.
      String xml = null;
      
      if(epr!=null)
      {
         Source xmlSrc = convertToXML(epr);
         if(xmlSrc!=null)
         {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If the transform fails, the error is only logged and the stream may hold no bytes,
            // giving an empty string rather than null.
            outputSource(xmlSrc, baos);
            // The transformer writes UTF-8 by default, so the bytes are decoded as UTF-8.
            xml = new String(baos.toByteArray(), Charset.forName("UTF-8"));
         }
      }
      return xml;
   }
   
    /**
     * Transform errors are logged, not thrown, and the stream is not closed here.
     */
    public static void outputSource(Source source,
                                      OutputStream os)
    {
        StreamResult result =  new StreamResult(os);
        transform(source, result);
    }
    
    private static void transform(Source source,
                                    Result output)
    {
        if (transformerFactory == null)
        {
            transformerFactory =
                TransformerFactory.newInstance();
        }
        try
        {
            // A new Transformer is made on every call.
            Transformer transformer =
                  transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets two spaces per nesting level through the Apache XSLT indent-amount output
            // property; INDENT alone turns indentation on but does not set the width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(2));
            transformer.transform(source, output);
        }
        catch (TransformerConfigurationException ex)
        {
            logger.error(I18nHelper.str("error.obtaining.transformerfactory"), ex);
        }
        catch (TransformerException ex)
        {
            logger.error(I18nHelper.str("error.obtaining.transformer"), ex);
        }
    }
    
   /**
    * Returns null for null or empty input and when unmarshalling fails.
    */
   public static EndpointReferenceType getEPRFromXml(String xml)
   {
      EndpointReferenceType eprType = null;
      
      if (StringUtils.isNotEmpty((xml)))
      {
         try
         {
            Unmarshaller unmarshaller = jaxbCtx.createUnmarshaller();
            // Unmarshalling by declared type binds the root element to EndpointReferenceType
            // whatever its name, so output from getEprAsXml parses back.
            JAXBElement<EndpointReferenceType> jaxbEl = unmarshaller.unmarshal(new StreamSource(new StringReader(xml)), EndpointReferenceType.class);
            
            eprType = jaxbEl.getValue();
         }
         catch (JAXBException e)
         {
            logger.error(I18nHelper.str("error.occurred.when.creating.endpointreferencetype"), e);
         }
      }
      return eprType;
   }

   /**
    * Always returns a non-null type; empty input leaves its any list empty, and a parse failure is
    * logged and returns whatever was added before it.
    */
   public static ReferenceParametersType getReferenceParametersType(String xml)
   {
      ReferenceParametersType type = new ReferenceParametersType();

      if(StringUtils.isNotEmpty(xml))
      {
         // Need to have root element.
         String rootElStart="<root>";
         String rootElEnd="</root>";

         // A parser needs a single root, so "<a/><b/>" becomes "<root><a/><b/></root>"; the
         // wrapper itself is never added to the result.
         xml = rootElStart+xml+rootElEnd;

         logger.trace(I18nHelper.str("creating.referenceparameterstype.from.xml"), xml);

         try
         {
            SAXReader saxReader = createSAXReader();
            Document doc = saxReader.read(new StringReader(xml));
            if(doc!=null)
            {
               DOMWriter writer = new DOMWriter();
               org.w3c.dom.Document domDoc = writer.write(doc);
               // Child nodes include text and comment nodes, so "<a/> <b/>" adds three nodes;
               // getXml later skips everything that is not an Element.
               NodeList childNodes = domDoc.getDocumentElement().getChildNodes();
               for(int i=0; i<childNodes.getLength(); i++)
               {
                  Node node = childNodes.item(i);
                  type.getAny().add(node);
               }
            }
         }
         catch (DocumentException e)
         {
            logger.error(I18nHelper.str("error.occurred.when.creating.referenceparameterstype"), e);
         }
      }
      return type;
   }

   /**
    * Works the same way as getReferenceParametersType, but fills a MetadataType.
    */
   public static MetadataType getMetaDataType(String xml)
   {
      MetadataType type = new MetadataType();

      if(StringUtils.isNotEmpty(xml))
      {
         // Need to have root element.
         String rootElStart="<root>";
         String rootElEnd="</root>";

         // Wraps the fragment so it has the single root the parser requires; only the wrapper's
         // children are kept.
         xml = rootElStart+xml+rootElEnd;

         logger.trace(I18nHelper.str("creating.metadatatype.from.xml"), xml);

         try
         {
            SAXReader saxReader = createSAXReader();
            Document doc = saxReader.read(new StringReader(xml));
            if(doc!=null)
            {
               DOMWriter writer = new DOMWriter();
               org.w3c.dom.Document domDoc = writer.write(doc);
               NodeList childNodes = domDoc.getDocumentElement().getChildNodes();
               for(int i=0; i<childNodes.getLength(); i++)
               {
                  Node node = childNodes.item(i);
                  type.getAny().add(node);
               }
            }
         }
         catch (DocumentException e)
         {
            logger.error(I18nHelper.str("error.occurred.when.creating.metadatatype"), e);
         }
      }
      return type;
   }
   
   /**
    * Both fragment parsers use this reader.
    */
   private static SAXReader createSAXReader()
   {
      SAXReader saxReader = new SAXReader();
      try
      {
         // setFeature throws SAXException when the underlying parser does not recognise a feature;
         // the catch below lets the remaining setup continue.
         saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (SAXException e)
      {
         // Feature not supported by the underlying parser; the entity resolver below still applies
      }
      // Any external entity or DTD the parser still requests resolves to empty content, so no
      // external resource is read.
      saxReader.setEntityResolver(new EntityResolver()
      {
         @Override
         public InputSource resolveEntity(String publicId, String systemId)
         {
            return new InputSource(new StringReader(""));
         }
      });
      return saxReader;
   }

   /**
    * Returns "" for a null refType or an empty list; otherwise returns the serialized Element
    * entries concatenated with no wrapper.
    */
   public static String getXml(ReferenceParametersType refType)
   {
      String xml = "";
      
      if(refType!=null)
      {
         List<Object> elems = refType.getAny();
         xml = convertElementsToString(elems);
      }
      return xml;
   }

   public static String getXml(MetadataType metadataType)
   {
      String xml = "";

      if(metadataType!=null)
      {
         List<Object> elems = metadataType.getAny();
         xml = convertElementsToString(elems);
      }
      return xml;
   }

   /**
    * For example, the list [<a/>, whitespace text, <b/>] yields "<a/><b/>". The output has no
    * root, which matches the fragment form the parse methods accept.
    */
   private static String convertElementsToString(List<Object> elems)
   {
      StringBuilder sb = new StringBuilder();
      if(elems!=null && !elems.isEmpty())
      {
         for(Object o : elems)
         {
            if(o instanceof Element)
            {
               org.w3c.dom.Document domDoc = newDomDocument();
               // A node from another document cannot be appended directly, so it is deep-imported,
               // which also copies its descendants, into a fresh document that DOMReader can read
               // as a whole.
               domDoc.appendChild(domDoc.importNode((Element) o, true));
               DOMReader reader = new DOMReader();
               Document doc = reader.read(domDoc);
               sb.append(doc.getRootElement().asXML());
            }
         }

      }
      return sb.toString();
   }

   private static org.w3c.dom.Document newDomDocument()
   {
      try
      {
         return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      }
      catch (ParserConfigurationException e)
      {
         // Turns the checked exception into an unchecked one so callers need no handler.
         throw new IllegalStateException(e);
      }
   }

}
