package no.pelnora.m2.social;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Profile2;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.util.StringCodec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Directory backend of a Whydah circle: the application logs on to the Whydah token service at
 * the circle's app url with its app id and secret, the user signs in with the credentials' user
 * name and password, and users are searched through the user admin service. Accounts and keys
 * stay with Whydah and the device: the other directory operations are DummyDirectory's.
 */
public class WhydahConnector extends DummyDirectory {
	private static final Logger logger = LoggerFactory.getLogger(WhydahConnector.class);
	private String appToken;
	private String userToken;

	public WhydahConnector(NetspaceService app) {
		super(app);
	}

	private Profile2 circle() {
		return (Profile2) getContext().getPeerRegistry();
	}

	/**
	 * Sends the request; returns the body of a 2xx reply, otherwise null.
	 */
	private String send(HttpUriRequest request) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		String body = EntityUtils.toString(response.getEntity());
		int status = response.getStatusLine().getStatusCode();
		if (status / 100 != 2) {
			logger.warn("whydah " + request.getURI() + " answered " + status + " " + body);
			return null;
		}
		return body;
	}

	private String post(String path, String name, String xml) throws Exception {
		HttpPost post = new HttpPost(circle().getAppUrl() + path);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair(name, xml));
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return send(post);
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
		return m.find() ? m.group(1) : null;
	}

	private static String xml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Logs the application on once; true while it holds an application token.
	 */
	@Override
	public boolean openDirectory() {
		try {
			if (appToken == null) {
				appToken = find(post("/logon", "applicationcredential", "<applicationcredential><params><applicationID>"
						+ circle().getAppId() + "</applicationID><applicationSecret>" + circle().getAppSecret()
						+ "</applicationSecret></params></applicationcredential>"), "<applicationtokenID>([^<]*)<");
			}
		} catch (Exception e) {
			logger.warn("whydah logon failed: " + e.getMessage());
		}
		return appToken != null;
	}

	/**
	 * Signs the user in; the password is the credentials' password as text.
	 */
	@Override
	public Response verify(String localUserCode, byte[] publicData) {
		try {
			userToken = find(post("/user/" + appToken + "/usertoken", "usercredential", "<usercredential><params><username>"
					+ xml(localUserCode) + "</username><password>" + xml(StringCodec.decode(publicData))
					+ "</password></params></usercredential>"), "id=\"([^\"]*)\"");
		} catch (Exception e) {
			userToken = null;
		}
		return userToken != null ? new DirectoryResponse() : new DirectoryResponse(1, "Wrong user name or password");
	}

	/**
	 * Finds users matching the query; at most maxResultSize from the offset.
	 */
	@Override
	public Response pagingSearch(String query, byte[] privateData, long offset, int maxResultSize) {
		DirectoryResponse r = new DirectoryResponse();
		try {
			String body = send(new HttpGet(circle().getAppUrl() + "/" + appToken + "/" + userToken + "/users/find/"
					+ URLEncoder.encode(query, "UTF-8")));
			if (body == null) {
				return new DirectoryResponse(1, "Search failed");
			}
			JsonParser p = new JsonFactory().createJsonParser(body);
			Contact c = null;
			long n = 0;
			for (JsonToken t = p.nextToken(); t != null; t = p.nextToken()) {
				if (t == JsonToken.START_OBJECT) {
					c = new Contact();
				} else if (t == JsonToken.END_OBJECT) {
					if (c != null && c.getJid().length() > 0 && n++ >= offset && r.getItems().size() < maxResultSize) {
						r.getItems().add(c);
					}
					c = null;
				} else if (t == JsonToken.VALUE_STRING && c != null) {
					String f = p.getCurrentName(), v = p.getText();
					if (f.equals("username")) c.setJid(v);
					else if (f.equals("firstName")) c.setFirstName(v);
					else if (f.equals("lastName")) c.setLastName(v);
					else if (f.equals("email")) c.setEmail(v);
					else if (f.equals("cellPhone")) c.setPhone(v);
				}
			}
		} catch (Exception e) {
			return new DirectoryResponse(99, e.getMessage());
		}
		return r;
	}

	@Override
	public boolean isConnectable() {
		return true;
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public String getServiceName() {
		return "whydah";
	}

	@Override
	public void closeDirectory() {
		appToken = null;
		userToken = null;
	}
}
