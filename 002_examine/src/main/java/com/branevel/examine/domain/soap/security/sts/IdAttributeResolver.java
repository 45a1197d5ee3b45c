package com.branevel.examine.domain.soap.security.sts;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.implementations.ResolverFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Resolves a same-document reference ("#id") also when the DOM does not know the referenced attribute
 * as an ID: PicketLink signs each issued token by a reference to its "ID" attribute on a freshly built
 * document, which XML signature resolvers since Java 7u25 no longer find by the attribute's name.
 */
public class IdAttributeResolver extends ResolverFragment
{
	private static final String[] ID_ATTRIBUTES = { "ID", "Id" };

	@Override
	public XMLSignatureInput engineResolveURI(ResourceResolverContext context) throws ResourceResolverException
	{
		String uri = context.uriToResolve;
		if (uri.startsWith("#") && context.attr.getOwnerDocument().getElementById(uri.substring(1)) == null)
		{
			markId(context.attr.getOwnerDocument().getDocumentElement(), uri.substring(1));
		}
		return super.engineResolveURI(context);
	}

	private static boolean markId(Element element, String id)
	{
		for (String name : ID_ATTRIBUTES)
		{
			if (id.equals(element.getAttributeNS(null, name)))
			{
				element.setIdAttributeNS(null, name, true);
				return true;
			}
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && markId((Element) child, id))
			{
				return true;
			}
		}
		return false;
	}
}
