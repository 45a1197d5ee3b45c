/*
 * Sends one HTTP call for a RestResource through a CXF WebClient and records what came back.
 * invoke resets the resource's response and builds a new client through getClient, which sets the
 * base address and this object's interceptor lists. configureClient then sets the path, content
 * and accept types, request headers and request-context entries, after which the method switch
 * picks one doX call. On success, the client's response fills body, status and headers in
 * buildRestResponse; on any exception, the response is marked as an error and the messages become
 * its body. Both paths end in setupResult, which copies request, response and resource details
 * into the returned RestExecutionResult.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.Constants;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.http.HeaderValue;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.utils.CastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.cxf.attachment.ByteDataSource;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.jaxrs.client.ClientConfiguration;
import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.jaxrs.ext.form.Form;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.ContentDisposition;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient {

	/**
	 * These lists are added to every client that getClient builds. The getters below create empty
	 * lists on first use, so they never return null.
	 */
	private List<Interceptor<Message>> inInterceptors;
	private List<Interceptor<Message>> outInterceptors;
	
	private List<Interceptor<Message>> inFaultInterceptors;
	private List<Interceptor<Message>> outFaultInterceptors;
	
	public static final Logger log = LoggerFactory.getLogger(RestClient.class);

	/**
	 * Copies the request and response into each result. It must be set through setCloner before
	 * invoke, which uses it on both the success and the failure path.
	 */
	private RestBeanUtilCloner cloner;

	/**
	 * Success is true only when the call and the response building threw nothing. A null client
	 * response still counts as success and leaves status 0 and no headers.
	 */
	public RestExecutionResult invoke(RestResource resource) {
		RestExecutionResult result = new RestExecutionResult();

		RestResponse restResponse = resource.getResponse();
		// Status, headers, parts and error mark of an earlier run do not stay on this run's response.
		restResponse.setStatusCode(0);
		restResponse.setError(false);
		restResponse.getHeaders().clear();
		restResponse.getAttachmentsInfo().getAttachments().clear();

		WebClient client = getClient(resource);

		// This runs before the switch because the path, types, headers and request context must be
		// on the client before any call sends.
		configureClient(client, result, resource);
		
		RestRequest request = resource.getRequest();
		HttpMethod method = resource.getMethod();

		try {
			switch (method) {
			case GET:
				doGet(client);
				break;

			case POST:
				doPost(client, resource, request, restResponse);
				break;

			case PUT:
				doPut(client, request);
				break;

			case DELETE:
				doDelete(client);
				break;

			case OPTIONS:
				doOptions(client);
				break;

			case HEAD:
				doHead(client);
				break;

			// A method with no case here sends no request, but the response reading below still
			// runs.
			default:
				break;
			}

			Response response = client.getResponse();

			if (response != null) {
				buildRestResponse(response, restResponse);
			} else {
				log.debug(I18nHelper.str("client.response.is.null.not.building.rest.response.contents"));
			}
			
			resource.setResponse(restResponse);
			result.setSuccess(true);
		} catch (Exception e) {
			// If there's an error then we make this result fail as well as
			// letting others in the chain know
			restResponse.setError(true);

			StringBuilder builder = new StringBuilder();

			log.error(I18nHelper.str("error.when.sending.request.to.rest.resource"), e);
			
			builder.append(ExceptionUtils.getMessage(e));

			String rootCauseMsg = ExceptionUtils.getRootCauseMessage(e);
			// The body becomes the exception message, a newline, then the localized root-cause
			// label followed by the innermost cause's message.
			builder.append("\n").append(I18nHelper.str("root.cause.is")).append(rootCauseMsg);

			restResponse.setBody(builder.toString());

			result.setSuccess(false);

			long endTime = result.getEndTime();

			// Keeps an end time already recorded on the result; only an unset value of zero is
			// filled with the current clock.
			if (endTime == 0) {
				result.setEndTime(System.currentTimeMillis());
			}
		}

		setupResult(result, resource);
		
		return result;
	}

	/**
	 * A new factory, and so a new client, is made on every call. Only the base URL is set as the
	 * address here; configureClient adds the resource path later.
	 */
	protected WebClient getClient(RestResource resource) {
		WebClientFactory clientFactory = new WebClientFactory(resource.getRequest());

		clientFactory.setAddress(resource.getBaseUrl());
		
		configureInterceptors(clientFactory);
		
		return clientFactory.createWebClient();
	}

	protected void doGet(WebClient client) {
		log.debug(I18nHelper.str("sending.get.request"));

		client.get();
	}

	/**
	 * Chooses the body by exact content-type match. URL-encoded sends the form map,
	 * multipart/form-data or multipart mixed sends a list of parts, and any other type posts the
	 * raw request body string.
	 */
	protected void doPost(WebClient client, RestResource resource, RestRequest restRequest, RestResponse restResponse) {
		String contentType = resource.getContentType();

		log.debug(I18nHelper.str("post.request.with.content.type"), contentType);
		
		if (contentType.equals("application/x-www-form-urlencoded")) {
			Map<String, String> formValues = restRequest.getFormParamValues();

			if (formValues != null && !formValues.isEmpty()) {
				Form form = new Form();

				for (String key : formValues.keySet()) {
					form.set(key, formValues.get(key));
				}

				log.debug(I18nHelper.str("sending.post.request.with.form.values"), formValues.size());
				
				client.form(form);
			}
		} else if (contentType.equals("multipart/form-data") || contentType.equals(Constants.MULTIPART_MIXED)) {
			List<Attachment> atts = new ArrayList<Attachment>();
			
			boolean isFormUpload = contentType.equals("multipart/form-data");
			
			/*
			 * If the request is for sending form data the the form data is 
			 * added as additional parts of the multipart message
			 */
			if (isFormUpload) {
				// Form fields come first in the part list, in the map's key order, ahead of the
				// root body and the files. getFormValuesAsParts returns null for an empty map, and
				// isNotEmpty treats that as empty.
				List<Attachment> formParamAtts = getFormValuesAsParts(restRequest.getFormParamValues());
				
				if (CollectionUtils.isNotEmpty(formParamAtts)) {
					log.debug(I18nHelper.str("message.has.form.parameters"), formParamAtts.size());
					atts.addAll(formParamAtts);
				}
			}
			
			AttachmentsInfo attachmentsInfo = restRequest.getAttachmentsInfo();
			Set<com.branevel.examine.domain.http.Attachment> attachments = attachmentsInfo.getAttachments();

			// getAttachments also puts the request body in as a root part, so with no files the
			// parts hold only form fields. For example, two form fields and one file give the
			// parts field, field, root, file.
			if (attachments != null && !attachments.isEmpty()) {
				log.debug(I18nHelper.str("request.message.has.file.attachments"), attachments.size());
				atts.addAll(getAttachments(restRequest, isFormUpload));
			}

			String acceptType = resource.getAcceptType();
			// If the accepted type is set to multipart then we
			// expect a multipart response as well
			if (acceptType.contains("multipart")) {
				log.debug(I18nHelper.str("response.content.type.is.set.to") + acceptType);

				// Any accept type containing multipart, such as multipart/mixed, reads the reply
				// as parts. getAttachmentsInfo gives null when none come back, and RestMessage's
				// getter then creates an empty info on the next read.
				Collection<? extends Attachment> responseAttachments = client.postAndGetCollection(atts, Attachment.class);
				AttachmentsInfo responseAttInfo = getAttachmentsInfo(responseAttachments);
				
				restResponse.setAttachmentsInfo(responseAttInfo);
			} else {
				log.debug(I18nHelper.str("sending.post.request.with.attachments"), atts.size());
				
				client.post(atts);
			}
		} else {
			log.debug(I18nHelper.str("sending.post.request.without.attachments"));

			client.post(restRequest.getBody());
		}
	}

	protected void doPut(WebClient client, RestRequest request) {
		log.debug(I18nHelper.str("sending.put.request"));
		log.trace(I18nHelper.str("with.request.contents"), request.getBody());
		
		client.put(request.getBody());
	}

	protected void doDelete(WebClient client) {
		log.debug(I18nHelper.str("sending.delete.request"));
		
		client.delete();
	}

	protected void doOptions(WebClient client) {
		log.debug(I18nHelper.str("sending.options.request"));
		
		client.options();
	}

	protected void doHead(WebClient client) {
		log.debug(I18nHelper.str("sending.head.request"));
		
		client.head();
	}

	/**
	 * A String entity is used as is. An InputStream is read fully in the platform default charset
	 * and then closed, and a read error leaves the body empty. Any other entity type leaves the
	 * body as it was.
	 */
	protected void buildRestResponse(Response response, RestResponse restResponse) {
		Object entity = response.getEntity();

		if (entity != null) {
			if (entity instanceof String) {
				restResponse.setBody((String) entity);

				log.debug(I18nHelper.str("setting.string.response.body"), entity);
			} else if (entity instanceof InputStream) {
				String val = "";

				try {
					val = IOUtils.toString((InputStream) entity);

					log.debug(I18nHelper.str("converting.response.input.stream.to.string"), val);
				} catch (IOException e) {
					log.error(I18nHelper.str("error.converting.response.input.stream.to.string.form"), e);
				} finally {
					IOUtils.closeQuietly((InputStream) entity);
				}

				restResponse.setBody(val);
			}
		}

		int status = response.getStatus();

		log.debug(I18nHelper.str("setting.response.status"), status);
		
		restResponse.setStatusCode(status);
		
		processResponseHeaders(response, restResponse);
	}

	/**
	 * The result keeps the cloner's copies rather than the resource's own request and response,
	 * because the next invoke clears and refills that same response object.
	 */
	protected void setupResult(RestExecutionResult result, RestResource resource) {
		log.debug(I18nHelper.str("setting.cloned.copies.of.request.and.response.in.execution.result"));
		
		// A cloned copy of the request and response is set with the execution
		// result
		RestRequest clonedReq = cloner.getClonedRequest(resource.getRequest());
		result.setRequest(clonedReq);

		RestResponse clonedRes = cloner.getClonedResponse(resource.getResponse());
		result.setResponse(clonedRes);

		result.setResourceName(resource.getName());
		result.setMethod(resource.getMethod().toString());

		URI uri = new ResourceUriBuilder().buildURI(resource);
		
		// Only the path part of the built URI is stored; the base URL goes separately into
		// baseUri.
		result.setResourceUri(uri.getPath());
		result.setBaseUri(resource.getBaseUrl());
	}

	/**
	 * Each map entry becomes a part named after its key, with a form-data Content-Disposition and
	 * the value's bytes in the platform default encoding. For example, key q with value abc gives
	 * disposition form-data; name="q". The method returns null for a null or empty map.
	 */
	private List<Attachment> getFormValuesAsParts(Map<String, String> formParamValues) {
		List<Attachment> formAtts = null;

		if (formParamValues != null && !formParamValues.isEmpty()) {
			formAtts = new ArrayList<Attachment>();
			Set<String> keys = formParamValues.keySet();

			for (String key : keys) {
				MetadataMap<String, String> headersMap = new MetadataMap<String, String>(1);

				String val = formParamValues.get(key);

				ContentDisposition cd = new ContentDisposition("form-data; name=\"" + key + "\"");
				headersMap.putSingle("Content-Disposition", cd.toString());

				ByteDataSource ds = new ByteDataSource(val.getBytes());
				formAtts.add(new Attachment(key, ds, headersMap));
			}
		}

		return formAtts;
	}

	/**
	 * Builds the full URI from the resource and sets it on the client together with the content
	 * and accept types. The request context then stores the resource, its test case and this run's
	 * result, each keyed by its fully qualified class name.
	 */
	protected void configureClient(WebClient client, RestExecutionResult result, RestResource resource) {
		URI uri = new ResourceUriBuilder().buildURI(resource);

		log.info(I18nHelper.str("sending.request.to.resource.endpoint"), uri);
		
		WebClient webClient = client.path(uri).type(resource.getContentType()).accept(resource.getAcceptType());

		setupRequestHeaders(resource.getRequest(), webClient);

		ClientConfiguration config = WebClient.getConfig(client);
		Map<String, Object> reqCtx = config.getRequestContext();

		reqCtx.put(RestResource.class.getName(), resource);
		reqCtx.put(TestCase.class.getName(), resource.getTestCase());
		reqCtx.put(ExecutionResult.class.getName(), result);
	}

	/**
	 * Each header is set once with all its values. For example, name X with values a and b becomes
	 * header(X, a, b).
	 */
	protected void setupRequestHeaders(RestRequest req, WebClient client) {
		Set<ProtocolHeader> headers = req.getHeaders();

		for (ProtocolHeader header : headers) {
			String name = header.getName();
			HeaderValue headerValue = header.getValue();

			List<String> values = headerValue.getValues();

			client.header(name, values.toArray());
		}
	}

	/**
	 * Appends rather than replaces, so the same interceptor instances go into every client this
	 * object builds.
	 */
	protected void configureInterceptors(WebClientFactory clientFactory) {
		// Setup in/out interceptors
		clientFactory.getOutInterceptors().addAll(getOutInterceptors());
		clientFactory.getOutFaultInterceptors().addAll(getOutFaultInterceptors());

		clientFactory.getInInterceptors().addAll(getInInterceptors());
		clientFactory.getInFaultInterceptors().addAll(getInFaultInterceptors());
	}

	// Builds the multipart parts: the request body as the root part followed
	// by the file attachments, if any.
	protected List<Attachment> getAttachments(RestRequest request, boolean isFormUpload) {
		List<Attachment> atts = new ArrayList<Attachment>();
		atts.add(new Attachment("root", "text/plain", request.getBody()));

		AttachmentsInfo attachmentsInfo = request.getAttachmentsInfo();
		
		if (attachmentsInfo != null) {
			Set<com.branevel.examine.domain.http.Attachment> attachments = attachmentsInfo.getAttachments();

			if (attachments != null) {
				for (com.branevel.examine.domain.http.Attachment attachment : attachments) {
					// Parts the adapter returns as null are left out, so the list can be shorter
					// than the attachment count plus one.
					Attachment att = AttachmentAdapter.toMultipartAttachment(attachment, isFormUpload);
					
					if (att != null) {
						atts.add(att);
					}
				}
			}
		}
		
		return atts;
	}

	/**
	 * Clears the headers first so only this response's headers remain. Each metadata entry's
	 * object list is cast to strings and kept as one header carrying all its values.
	 */
	protected void processResponseHeaders(Response response, RestResponse res) {
		Set<ProtocolHeader> responseHeaders = res.getHeaders();
		responseHeaders.clear();
		
		MultivaluedMap<String, Object> headers = response.getMetadata();
		
		if (headers != null && !headers.isEmpty()) {
			for (String name : headers.keySet()) {
				List<String> values = CastUtils.cast((List<?>) headers.get(name));
				
				ProtocolHeader hdr = new ProtocolHeader(name, new HeaderValue(values));
	
				responseHeaders.add(hdr);
			}
		}
	}

	/**
	 * Returns null rather than an empty info when no parts come back; otherwise every part read by
	 * the adapter is added.
	 */
	private AttachmentsInfo getAttachmentsInfo(Collection<? extends Attachment> atts) {
		AttachmentsInfo attInfo = null;
		
		if (atts != null && !atts.isEmpty()) {
			attInfo = new AttachmentsInfo();
			
			for (org.apache.cxf.jaxrs.ext.multipart.Attachment att : atts) {
				com.branevel.examine.domain.http.Attachment attachment = AttachmentAdapter.readMultipartAttachment(att);
				
				attInfo.getAttachments().add(attachment);
			}
		}
		
		return attInfo;
	}

	public void setCloner(RestBeanUtilCloner cloner) {
		this.cloner = cloner;
	}

	// Getters/Setters for interceptors
	public void setInInterceptors(List<Interceptor<Message>> inInterceptors) {
		this.inInterceptors = inInterceptors;
	}

	public void setOutInterceptors(List<Interceptor<Message>> outInterceptors) {
		this.outInterceptors = outInterceptors;
	}

	public void setInFaultInterceptors(List<Interceptor<Message>> inFaultInterceptors) {
		this.inFaultInterceptors = inFaultInterceptors;
	}

	public void setOutFaultInterceptors(List<Interceptor<Message>> outFaultInterceptors) {
		this.outFaultInterceptors = outFaultInterceptors;
	}

	/**
	 * Creates and stores an empty list on the first call, so a null passed to the setter is
	 * replaced as well. configureInterceptors depends on these getters never returning null.
	 */
	public List<Interceptor<Message>> getInInterceptors() {
		if (inInterceptors == null) {
			inInterceptors = new ArrayList<Interceptor<Message>>();
		}
		
		return inInterceptors;
	}

	public List<Interceptor<Message>> getOutInterceptors() {
		if (outInterceptors == null) {
			outInterceptors = new ArrayList<Interceptor<Message>>();
		}

		return outInterceptors;
	}

	public List<Interceptor<Message>> getInFaultInterceptors() {
		if (inFaultInterceptors == null) {
			inFaultInterceptors = new ArrayList<Interceptor<Message>>();
		}
		
		return inFaultInterceptors;
	}

	public List<Interceptor<Message>> getOutFaultInterceptors() {
		if (outFaultInterceptors == null) {
			outFaultInterceptors = new ArrayList<Interceptor<Message>>();
		}
		
		return outFaultInterceptors;
	}
	
}
